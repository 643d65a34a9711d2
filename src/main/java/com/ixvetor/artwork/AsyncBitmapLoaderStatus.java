/*
 * Outcomes of one load attempt; the constructor ignores its int argument.
 */
package com.ixvetor.artwork;

public enum AsyncBitmapLoaderStatus {

   eLoadingComplete(0),
   eLoadingFileNotFound(1),
   eLoadingFileInValidDate(2),
   eLoadingFileCancelled(3);

   AsyncBitmapLoaderStatus(int iVal) {
   }
}
