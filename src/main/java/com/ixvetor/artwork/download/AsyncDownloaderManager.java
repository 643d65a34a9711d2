/*
 * A process-wide queue that starts AsyncDownloader tasks with at most 20 running at once, and
 * tells a single listener about each successful download. downloadFile adds a task and its
 * parameter array to two parallel lists, then excuteNextTask starts entries from the end of the
 * lists while slots are free. onComplete arrives through the observer callback, frees a slot and
 * refills. The counter and lists are not synchronized; onComplete reaches them on the UI thread
 * through onPostExecute.
 */
package com.ixvetor.artwork.download;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncDownloaderManager implements AsyncDownloaderObserver {
	private static volatile AsyncDownloaderManager _sharedAsyncDownloaderManager = null;
	/**
	 * Double-checked locking on the volatile field creates the single instance once, even when
	 * several threads ask for it at the same time.
	 */
	public static AsyncDownloaderManager getAsyncDownloaderManager() {
		if(_sharedAsyncDownloaderManager == null) {
			synchronized (AsyncDownloaderManager.class) {
				if(_sharedAsyncDownloaderManager == null) {
					_sharedAsyncDownloaderManager = new AsyncDownloaderManager();
				}
			}
		}
		return _sharedAsyncDownloaderManager;
	}

	private final int m_iMaxTaskCount = 20;
	private int m_iCurrTaskCount = 0;
	private ArrayList<AsyncDownloader> m_arrTask = null;
	/**
	 * Keyed by the URL's hashCode. Entries are removed as soon as a task starts, so these maps
	 * only hold URLs that are still waiting.
	 */
	private HashMap<Integer, AsyncDownloader> m_mapTask = null;
	private ArrayList<String[]> m_arrParam = null;
	private HashMap<Integer, String[]> m_mapParam = null;
	
	
	private AsyncDownloaderManager() {
		this.m_arrTask = new ArrayList<AsyncDownloader>();
		this.m_mapTask = new HashMap<Integer, AsyncDownloader>();

		this.m_arrParam = new ArrayList<String[]>();
		this.m_mapParam = new HashMap<Integer, String[]>();
	}
	
	/**
	 * Only a URL still waiting in the queue is skipped; a URL whose task is already running gets
	 * queued again. Tasks are built with m_bPost false, so the null body is never written.
	 */
	public void downloadFile(String a_strURL, String a_strFileName) {
		AsyncDownloader OldAD = m_mapTask.get(a_strURL.hashCode());
		if(OldAD == null) {
			enqueueTask(a_strURL, a_strFileName);
			enqueueParam(a_strURL, a_strFileName);
			excuteNextTask();
		}
	}
	
	private AsyncDownloaderManagerListener m_objListener = null;
	/**
	 * Only one listener is kept, so a second call replaces the first.
	 */
	public void addListener(AsyncDownloaderManagerListener a_objListener) {
		m_objListener = a_objListener;
	}
	
	public void removeListener(AsyncDownloaderManagerListener a_objListener) {
		if((m_objListener != null) && (m_objListener.equals(a_objListener))) {
			m_objListener = null;
		}
	}
	
	public void removeListener() {
		if(m_objListener != null) {
			m_objListener = null;
		}
	}

	private void excuteNextTask() {
		// Newest first: with A, B and C queued and one slot free, C starts first.
		while((m_iMaxTaskCount - m_iCurrTaskCount) > 0) {
			int pivot = m_arrTask.size();
			if(pivot == 0) {
				break;
			}
			
			AsyncDownloader task = m_arrTask.get(pivot-1);
			String[] param = m_arrParam.get(pivot-1);
			
			excuteTask(task, param);
			m_iCurrTaskCount++;
		}
	}
	
	// 태스크 실행
	private void excuteTask(AsyncDownloader a_objTask, String[] a_objParam) {
		if(a_objTask == null) { return; }
		if(a_objParam == null) { return; }
		
		// Each queued entry holds its own new AsyncDownloader, since an AsyncTask can be executed
		// only once.
		a_objTask.execute(a_objParam);
		
		// 실행 시킨 후 바로 삭제
		dequeueTask(a_objParam[0]);
		dequeueParam(a_objParam[0]);
	}

	//1. 태스크를 큐에 넣는다.
	private void enqueueTask(String a_strURL, String a_strFileName) {
		AsyncDownloader AD = new AsyncDownloader(this, false);
		m_mapTask.put(a_strURL.hashCode(), AD);
		m_arrTask.add(AD);
	}

	//1. 파라매터를 큐에 넣는다.
	private void enqueueParam(String a_strURL, String a_strFileName) {
		String[] requestParam = new String[3];
		requestParam[0] = a_strURL;
		requestParam[1] = null;
		requestParam[2] = a_strFileName;
		
		m_mapParam.put(a_strURL.hashCode(), requestParam);
		m_arrParam.add(requestParam);
	}
	
	/**
	 * Removes the last list element, which excuteNextTask has just started, plus the map entry for
	 * the URL. dequeueParam does the same for parameters, which keeps the two lists aligned by
	 * index.
	 */
	private void dequeueTask(String a_strURL) {
		if(m_arrTask.size() > 0){
	        AsyncDownloader excutedTask = m_arrTask.get(m_arrTask.size() - 1);
	        m_arrTask.remove(excutedTask);
	        m_mapTask.remove(a_strURL.hashCode());
		}
	}
	
	private void dequeueParam(String a_strURL) {
		if(m_arrParam.size() > 0){
	        String[] Param = m_arrParam.get(m_arrParam.size() - 1);
	        m_arrParam.remove(Param);
	        m_mapParam.remove(a_strURL.hashCode());
		}
    }
	@Override
	public void onPreExecute() { }

	@Override
	public void onProgress(Integer... values) { }

	@Override
	public void onComplete(AsyncDownloaderResult a_objResult) {
		// Frees a slot and starts queued tasks into the free slots.
		m_iCurrTaskCount--;
		excuteNextTask();
		if(m_objListener != null) {
			// Failed downloads free their slot but never reach the listener. The count passed is
			// the number of tasks still waiting after the refill above.
			if(a_objResult.getM_eStatus() == AsyncDownloaderStatus.eStatusNetworkOK) {
				m_objListener.downloadComplete(a_objResult, m_arrTask.size());
			}
		}
	}

	@Override
	public void onCancelled(AsyncDownloaderResult a_objResult) { }
	
}
