/*
 * Receives each successful download from AsyncDownloaderManager, together with how many queued
 * downloads have not started yet.
 */
package com.ixvetor.artwork.download;

public interface AsyncDownloaderManagerListener {
	public void downloadComplete(AsyncDownloaderResult a_objResult, int a_iRemainCount);

}
