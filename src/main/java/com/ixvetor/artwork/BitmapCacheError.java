/*
 * Failure reasons given to listeners; the int code is ignored.
 */
package com.ixvetor.artwork;

public enum BitmapCacheError {

   eBitmapFileNotFound(0),
   eBitmapFileInValidDate(1),
   eBitmapUnKnownException(2);

   BitmapCacheError(int a_iCode) {
   }
}
