/*
 * Downloads one URL into a local file on a background thread and passes progress and outcome to an
 * optional AsyncDownloaderObserver. doInBackground takes a URL, a request body and a target path,
 * and skips the network when the file already exists. Otherwise it copies the response to the file
 * in 8 KB chunks. The AsyncTask callbacks run on the UI thread and forward to the observer. Each
 * outcome is wrapped in an AsyncDownloaderResult carrying the URL and path, which are also kept in
 * fields for getURL and getFileName.
 */
package com.ixvetor.artwork.download;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncDownloader extends AsyncTask<String, Integer, AsyncDownloaderResult> {
	private AsyncDownloaderObserver m_interfaceObj = null;
	private boolean m_bPost = false;
	/**
	 * Assigned only when doInBackground starts, so getURL and getFileName return null before then.
	 */
	private String m_strURL;
	private String m_strFileName;
	
	public AsyncDownloader(AsyncDownloaderObserver a_interfaceObj, boolean a_bPost) {
		this.m_interfaceObj = a_interfaceObj;
		this.m_bPost = a_bPost;
	}
	
	public String getURL() {
		return m_strURL;
	}
	
	public String getFileName() {
		return m_strFileName;
	}
	
    protected void onPreExecute() {
        super.onPreExecute();
        if(m_interfaceObj != null) {
        	m_interfaceObj.onPreExecute();
        }
    }

    /**
     * Reads three parameters in order: the URL, the body written when m_bPost is set, and the
     * target path; fewer than three throws ArrayIndexOutOfBoundsException. eStatusNetworkOK is
     * returned both for a finished transfer and for a file that already existed.
     */
    @Override
    protected AsyncDownloaderResult doInBackground(String... paramArray) {
        m_strURL = paramArray[0];
        String strBody =  paramArray[1];
        m_strFileName = paramArray[2];

        File DownloadFile = new File(m_strFileName);
        // an existing file is treated as already downloaded
        if (DownloadFile.exists() == false) {
            try {
                URL url = new URL(m_strURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);

                // With m_bPost set, the second parameter is written to the connection's output
                // stream; otherwise connect opens the connection explicitly.
                if (m_bPost)
                {
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(strBody);
                }
                else
                {
                    conn.connect();
                }

                int response = conn.getResponseCode();
                conn.getResponseMessage();
                // Any status other than 200 returns eStatusNetworkError before the file is
                // created, so no empty file is left behind.
                if (response != HttpURLConnection.HTTP_OK) {
                    return new AsyncDownloaderResult(m_strURL, m_strFileName, AsyncDownloaderStatus.eStatusNetworkError);
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int lengthOfFile = conn.getContentLength();

                // Once the file exists, a later run with the same path reports success without
                // downloading, unless the IOException branch deletes it.
                DownloadFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(DownloadFile, false);
                // download the file
                InputStream is = new BufferedInputStream(conn.getInputStream());

                byte[] data = new byte[8192];
                int count;
                while ((count = is.read(data)) != -1) {
                    fos.write(data, 0, count);
                    // Publishes each chunk's size, not a running total, alongside the total
                    // length. For example, a 20000-byte body might arrive as 8192, 8192 and 3616,
                    // so observers must add up the first values to get progress.
                    publishProgress(count, lengthOfFile);
                }

                fos.flush();
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // No file has been created yet when the URL is malformed, so nothing needs
                // deleting here.
                return new AsyncDownloaderResult(m_strURL, m_strFileName, AsyncDownloaderStatus.eStatusNetworkError);
            } catch (IOException e) {
                e.printStackTrace();
                // the file did not exist before this download, so any partial copy is removed
                DownloadFile.delete();
                return new AsyncDownloaderResult(m_strURL, m_strFileName, AsyncDownloaderStatus.eStatusNetworkError);
            }
        }

        return new AsyncDownloaderResult(m_strURL, m_strFileName, AsyncDownloaderStatus.eStatusNetworkOK);
    }


    protected void onProgressUpdate(Integer... progress) {
    	if(m_interfaceObj != null) {
    		m_interfaceObj.onProgress(progress);
    	}
    }

    protected void onPostExecute(AsyncDownloaderResult a_objResult) {
    	if(m_interfaceObj != null) {
    		m_interfaceObj.onComplete(a_objResult);
    	}
    }

    protected void onCancelled() {
    	if(m_interfaceObj != null) {
    		// m_strURL and m_strFileName are still null if the task is cancelled before
    		// doInBackground ran.
    		AsyncDownloaderResult Obj = new AsyncDownloaderResult(m_strURL, m_strFileName, AsyncDownloaderStatus.eStatusCancelled);
    		m_interfaceObj.onCancelled(Obj);
    	}
    }

}
