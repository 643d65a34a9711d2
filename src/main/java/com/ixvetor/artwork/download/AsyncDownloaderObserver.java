/*
 * Callbacks that AsyncDownloader forwards from its AsyncTask lifecycle: start, per-chunk progress,
 * final result and cancellation.
 */
package com.ixvetor.artwork.download;

public interface AsyncDownloaderObserver {
	public void onPreExecute();
	public void onProgress(Integer... values);
	public void onComplete(AsyncDownloaderResult a_objResult);
	public void onCancelled(AsyncDownloaderResult a_objResult);
}
