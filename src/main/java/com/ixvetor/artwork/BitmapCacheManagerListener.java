/*
 * Per-file-name callbacks the cache manager uses to report a bitmap or a failure.
 */
package com.ixvetor.artwork;

import android.graphics.Bitmap;

public interface BitmapCacheManagerListener {
   void loadBitmapFailed(String a_stFileName, BitmapCacheError a_eError);
   void loadBitmapComplete(String a_strFileName, Bitmap m_objBitmap);
}
