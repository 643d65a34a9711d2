/*
 * Outcome codes for a download; the constructor ignores its integer, so the numbers are not
 * stored.
 */
package com.ixvetor.artwork.download;

public enum AsyncDownloaderStatus {
	eStatusNetworkError(-1),
	eStatusNetworkOK(0),
	eStatusCancelled(1);
	
	AsyncDownloaderStatus(int iVal) { }
}
