/*
 * Process-wide singleton that decodes image files through AsyncBitmapLoader tasks, keeps decoded
 * bitmaps in memory keyed by the file name's hashCode, and reports to one listener. A file load
 * runs loadBitmapFromFile, then queues the task and its parameters. excuteNextTask starts the
 * queued tasks, and bitmapLoadingComplete caches the bitmap and notifies the listener. Cache
 * lookups never start a file load. The collections are not synchronized; loader results arrive
 * through AsyncTask's onPostExecute on the main thread.
 */
package com.ixvetor.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCacheManager implements AsyncBitmapLoaderObserver {

   ////////////////////
   // sharedManager  //
   ////////////////////
   private static volatile BitmapCacheManager _sharedBitmapCacheManager = null;

   /**
    * Double-checked locking: the volatile field plus the second null check inside the lock ensure
    * only one instance is created even if two threads call this at once.
    */
   public static BitmapCacheManager getBitmapCacheManager() {
      if (_sharedBitmapCacheManager == null) {
         synchronized (BitmapCacheManager.class) {
            if (_sharedBitmapCacheManager == null) {
               _sharedBitmapCacheManager = new BitmapCacheManager();
            }
         }
      }
      return _sharedBitmapCacheManager;
   }

   ///////////////
   // Attribute //
   ///////////////
   private BitmapCacheManagerListener m_objListener;
   private final int m_iMaxTaskCount = 20;
   private int m_iCurrTaskCount = 0;

   /**
    * Each cache, task queue and parameter queue is kept twice: a list for order and count, and a
    * map keyed by file name hashCode for lookup. Both must be changed together.
    */
   private ArrayList<Bitmap> m_arrBitmapCache;
   private HashMap<Integer, Bitmap> m_mapBitmapCache;
   private ArrayList<AsyncBitmapLoader> m_arrLoader;
   private HashMap<Integer, AsyncBitmapLoader> m_mapLoader;
   private ArrayList<String[]> m_arrLoaderParam;
   private HashMap<Integer, String[]> m_mapLoaderParam;

   ///////////////////
   // constructor   //
   ///////////////////
   private BitmapCacheManager() {
      m_arrBitmapCache = new ArrayList<Bitmap>();
      m_mapBitmapCache = new HashMap<Integer, Bitmap>();
      m_arrLoader = new ArrayList<AsyncBitmapLoader>();
      m_mapLoader = new HashMap<Integer, AsyncBitmapLoader>();
      m_arrLoaderParam = new ArrayList<String[]>();
      m_mapLoaderParam = new HashMap<Integer, String[]>();
   }

   //////////////
   // methods  //
   //////////////

   public void addListener(BitmapCacheManagerListener a_objListener) {
      m_objListener = a_objListener;
   }

   public void removeListener(BitmapCacheManagerListener a_objListener) {
      // Clears the listener only when the given one equals the current one, so a stale listener
      // cannot remove its replacement.
      if (m_objListener != null) {
         if (m_objListener.equals(a_objListener)) {
            m_objListener = null;
         }
      }
   }

   public Bitmap getCachedBitmap(String a_stFileName) {
      return m_mapBitmapCache.get(a_stFileName.hashCode());
   }

   public int getCachedBitmapCount() {
      return m_arrBitmapCache.size();
   }

   public void loadBitmapFromFileAsynchronously(String a_stFileName) {
      loadBitmapFromFile(a_stFileName);
   }

   public void removeAllCachedData() {
      m_arrBitmapCache.clear();
      m_mapBitmapCache.clear();
   }

   public void loadBitmapFromCacheAsynchronously(String a_strFileName) {

      // Answers synchronously from memory: the listener is called before this method returns, and
      // a miss is reported as eBitmapFileNotFound without reading the file.
      Bitmap cachedBmp = getCachedBitmap(a_strFileName);

      if (cachedBmp != null) {
         if (m_objListener != null) {
            m_objListener.loadBitmapComplete(a_strFileName, cachedBmp);
         }
      } else {
         // 캐쉬에 Bitmap이 없으면 파일을 로딩하지 않고 실패를 알린다.
         if (m_objListener != null) {
            m_objListener.loadBitmapFailed(a_strFileName, BitmapCacheError.eBitmapFileNotFound);
         }
      }
   }

   public void loadBitmap(ArrayList<String> a_arrFileName) {
      for (int i = 0; i < a_arrFileName.size(); i++) {
         loadBitmapFromCacheAsynchronously(a_arrFileName.get(i));
      }
   }

   ////////////////////////
   // protected methods  //
   ////////////////////////
   protected void addBitmapToCache(String a_stFileName, Bitmap a_objBitmap) {

      // The first bitmap stored for a name is kept and later ones are ignored, so the list size
      // stays equal to the number of map entries.
      Bitmap OldBitmap = m_mapBitmapCache.get(a_stFileName.hashCode());
      if (OldBitmap == null) {
         m_mapBitmapCache.put(a_stFileName.hashCode(), a_objBitmap);
         m_arrBitmapCache.add(a_objBitmap);
      }
   }

   protected void loadBitmapFromFile(String a_strFileName) {

      AsyncBitmapLoader bitmapLoaderTask;
      String[] params;

      // No dithering, purgeable pixels, and inSampleSize 2, which decodes at half width and half
      // height; for example, a 1000×800 file becomes 500×400.
      BitmapFactory.Options BOF = new BitmapFactory.Options();
      BOF.inDither = false;
      BOF.inPurgeable = true;
      BOF.inSampleSize = 2;

      bitmapLoaderTask = new AsyncBitmapLoader(this, BOF);
      params = new String[1];
      params[0] = a_strFileName;

      // Task and parameters are queued under the same name so they line up at the same list index
      // for excuteNextTask.
      enqueueTask(a_strFileName, bitmapLoaderTask);
      enqueueParam(a_strFileName, params);
      excuteNextTask();
   }

   private void enqueueTask(String a_strFileName, AsyncBitmapLoader task) {
      m_mapLoader.put(a_strFileName.hashCode(), task);
      m_arrLoader.add(task);
   }

   private void enqueueParam(String a_strFileName, String[] a_arrParam) {
      m_mapLoaderParam.put(a_strFileName.hashCode(), a_arrParam);
      m_arrLoaderParam.add(a_arrParam);
   }

   private void dequeueTask(String a_strFileName) {
      if (m_arrLoader.size() > 0) {//큐에 대기한 태스크가 있으면
         AsyncBitmapLoader task = m_mapLoader.get(a_strFileName.hashCode());

         m_mapLoader.remove(a_strFileName.hashCode());
         m_arrLoader.remove(task);
      }
   }

   private void dequeueParam(String a_strFileName) {
      if (m_arrLoaderParam.size() > 0) {//큐에 대기한 파라미터 있으면
         String[] param = m_mapLoaderParam.get(a_strFileName.hashCode());

         m_mapLoaderParam.remove(a_strFileName.hashCode());
         m_arrLoaderParam.remove(param);
      }
   }

   /**
    * Takes tasks from the end of the list, so the most recently queued file starts first.
    */
   private void excuteNextTask() {
      int pivot;

      while (m_iMaxTaskCount - m_iCurrTaskCount > 0) {
         pivot = m_arrLoader.size();//컬렉션 크기를 구함
         if (pivot == 0) {//컬렉션의 크기가 0이면
            break;
         } else {
            AsyncBitmapLoader task = m_arrLoader.get(pivot - 1);
            String[] param = m_arrLoaderParam.get(pivot - 1);

            excuteTask(task, param);
            // excuteTask already lowered the counter after starting the task, so this increment
            // brings it back; the loop therefore ends only when the queue is empty.
            m_iCurrTaskCount++;
         }
      }
   }

   private void excuteTask(AsyncBitmapLoader a_objTask, String[] a_arrParam) {
      // An AsyncTask can be executed only once, so tasks already running or finished are not
      // started again.
      if (a_objTask.getStatus() != AsyncTask.Status.RUNNING && a_objTask.getStatus() != AsyncTask.Status.FINISHED) {
         a_objTask.execute(a_arrParam);//스레드 실행
         dequeueTask(a_arrParam[0]);
         dequeueParam(a_arrParam[0]);
         m_iCurrTaskCount--;
      }
   }

   ///////////////////////////////////////////
   // AsyncBitmapLoaderObserver delegates  //
   ///////////////////////////////////////////
   @Override
   public void bitmapLoadingComplete(AsyncBitmapLoaderResult a_objResult) {

      // With no listener set, the result is dropped and the bitmap is not cached.
      if (m_objListener != null) {
         if (a_objResult.getM_eStatus() == AsyncBitmapLoaderStatus.eLoadingFileNotFound) {
            m_objListener.loadBitmapFailed(a_objResult.getM_strFileName(), BitmapCacheError.eBitmapFileNotFound);
         } else if (a_objResult.getM_eStatus() == AsyncBitmapLoaderStatus.eLoadingFileInValidDate) {
            //파일 유효기간 초과
            m_objListener.loadBitmapFailed(a_objResult.getM_strFileName(), BitmapCacheError.eBitmapFileInValidDate);
         } else if (a_objResult.getM_eStatus() == AsyncBitmapLoaderStatus.eLoadingComplete) {
            // decodeFile returns null for a file it cannot decode as an image; this is reported as
            // not found and nothing is cached.
            if (a_objResult.getM_objBitmap() == null) {
               m_objListener.loadBitmapFailed(a_objResult.getM_strFileName(), BitmapCacheError.eBitmapFileNotFound);
               return;
            }
            addBitmapToCache(a_objResult.getM_strFileName(), a_objResult.getM_objBitmap());
            m_objListener.loadBitmapComplete(a_objResult.getM_strFileName(), a_objResult.getM_objBitmap());
         }
      }
   }

   @Override
   public void bitmapLoadingCancelled(AsyncBitmapLoaderResult a_objResult) {

   }
}
