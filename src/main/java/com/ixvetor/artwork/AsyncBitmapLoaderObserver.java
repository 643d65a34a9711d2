/*
 * Callbacks a loader uses to report finished or cancelled image decodes.
 */
package com.ixvetor.artwork;

public interface AsyncBitmapLoaderObserver {

   public void bitmapLoadingComplete(AsyncBitmapLoaderResult a_objResult);
   public void bitmapLoadingCancelled(AsyncBitmapLoaderResult a_objResult);
}
