/*
 * Records one download attempt: its source URL, target file path and status. It has no setters, so
 * all three are fixed by the constructor, and the eStatusNetworkOK default on m_eStatus is always
 * overwritten there.
 */
package com.ixvetor.artwork.download;

public class AsyncDownloaderResult {
	private String m_strURL = null;
	
	public String getM_strURL() {
		return m_strURL;
	}

	private String m_strFileName = null;
	
	public String getM_strFileName() {
		return m_strFileName;
	}

	private AsyncDownloaderStatus m_eStatus = AsyncDownloaderStatus.eStatusNetworkOK; 
	
	public AsyncDownloaderStatus getM_eStatus() {
		return m_eStatus;
	}

	public AsyncDownloaderResult(String a_strURL, String a_strFileName, AsyncDownloaderStatus a_eStatus) {
		m_strURL = a_strURL;
		m_strFileName = a_strFileName;		
		m_eStatus = a_eStatus;
	}
}
