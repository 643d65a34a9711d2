/*
 * Decodes an image file on a background thread, but only if the file exists and was modified less
 * than seven days ago. It then hands an AsyncBitmapLoaderResult with the path, bitmap and status
 * to the observer, both on completion and on cancellation. doInBackground reads only the first
 * parameter as the path, and the decode options come from the constructor.
 */
package com.ixvetor.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

public class AsyncBitmapLoader extends AsyncTask<String, Integer, AsyncBitmapLoaderResult> {

   ////////////////
   // attribute  //
   ////////////////

   private BitmapFactory.Options m_BOF;
   private AsyncBitmapLoaderObserver m_observer;

   ///////////////////
   // constructor   //
   ///////////////////
   public AsyncBitmapLoader(AsyncBitmapLoaderObserver a_objObserver, BitmapFactory.Options a_bof) {
      super();
      m_observer = a_objObserver;
      m_BOF = a_bof;
   }

   //////////////
   // methods  //
   //////////////
   @Override
   protected void onPreExecute() {
      super.onPreExecute();
   }

   @Override
   protected AsyncBitmapLoaderResult doInBackground(String... params) {

      AsyncBitmapLoaderStatus eStatus = AsyncBitmapLoaderStatus.eLoadingComplete;
      String filePath =  params[0];
      Bitmap loadedBitmap = null;

      File bitmapFile = new File(filePath);

      if (bitmapFile.exists() == false) {
         //해당 경로 파일 존재 X
         eStatus = AsyncBitmapLoaderStatus.eLoadingFileNotFound;
      } else {
         //해당 경로 파일 유효 시간 체크

         long lastModifiedDataToMillis = bitmapFile.lastModified(); // 파일의 최종수정일자를 Millis타임으로 가져옴
         long currentDateToMillis = System.currentTimeMillis(); // 현재시간 Millis타임

         int calDay = 7;
         // Whole days since the last change, truncated: a file changed 6.9 days ago gives 6 and is
         // still valid, while one changed 7.2 days ago gives 7 and is rejected.
         int fileGapDate = (int)((currentDateToMillis - lastModifiedDataToMillis) / (24 * 60 * 60 * 1000));

         if (fileGapDate >= calDay) {
            // 유효 기간 초과
            eStatus = AsyncBitmapLoaderStatus.eLoadingFileInValidDate;
         }
      }

      // The bitmap stays null for missing or expired files, so the observer gets a result with a
      // status but no image.
      if (eStatus != AsyncBitmapLoaderStatus.eLoadingFileNotFound && eStatus != AsyncBitmapLoaderStatus.eLoadingFileInValidDate) {
         loadedBitmap = BitmapFactory.decodeFile(filePath, m_BOF);
      }

      AsyncBitmapLoaderResult resultObj = new AsyncBitmapLoaderResult(filePath, loadedBitmap, eStatus);

      return resultObj;
   }

   @Override
   protected void onProgressUpdate(Integer... values) {
   }

   @Override
   protected void onPostExecute(AsyncBitmapLoaderResult a_objResult) {
      // 수행이 완료되면 호출되는 메소드
      if (m_observer != null) {
         m_observer.bitmapLoadingComplete(a_objResult);
      }
   }

   @Override
   protected void onCancelled(AsyncBitmapLoaderResult a_objResult) {
      if (m_observer != null) {
         // A cancelled result is reported with the eLoadingComplete status, not
         // eLoadingFileCancelled.
         a_objResult.changeStatus(AsyncBitmapLoaderStatus.eLoadingComplete);
         m_observer.bitmapLoadingCancelled(a_objResult);
      }
   }
}
