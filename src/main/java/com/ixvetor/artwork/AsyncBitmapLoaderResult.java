/*
 * Record of one load attempt: the file path, the decoded bitmap (null when not decoded) and a
 * status that changeStatus can overwrite after creation.
 */
package com.ixvetor.artwork;

import android.graphics.Bitmap;

public class AsyncBitmapLoaderResult {

   private Bitmap m_objBitmap;
   private String m_strFileName;
   private AsyncBitmapLoaderStatus m_eStatus;

   public AsyncBitmapLoaderResult(String a_strFileName, Bitmap a_objBitmap, AsyncBitmapLoaderStatus a_eStatus) {
      m_strFileName = a_strFileName;
      m_objBitmap = a_objBitmap;
      m_eStatus = a_eStatus;
   }

   public AsyncBitmapLoaderStatus getM_eStatus() {
      return m_eStatus;
   }

   public Bitmap getM_objBitmap() {
      return m_objBitmap;
   }

   public String getM_strFileName() {
      return m_strFileName;
   }

   /**
    * Used on cancellation to replace the status set in the background.
    */
   public void changeStatus(AsyncBitmapLoaderStatus a_eStatus) {
      m_eStatus = a_eStatus;
   }


}
