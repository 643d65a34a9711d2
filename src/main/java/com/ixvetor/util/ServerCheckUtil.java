/*
 * Runs on its own thread to test whether one URL answers an HTTP GET with status 200, using 500 ms
 * connect and read timeouts. The constructor stores the URL, and starting the thread runs the
 * request and records the outcome in a boolean flag. When the request ends, the thread sends an
 * empty message 0 to the supplied Handler. The receiver then calls getCheckResult on the same
 * object to read the outcome.
 */
package com.ixvetor.util;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerCheckUtil extends Thread {
	private Context m_ctx;
	private String m_arrUri;
	private boolean m_bCheckResult;
	private Handler m_handler;
	private String m_musicObjs;
	/**
	 * Milliseconds, applied separately to connecting and to waiting for response data, so a dead
	 * server is reported within about half a second per phase.
	 */
	private static final int TIMEOUT = 500;
	
	public ServerCheckUtil() {

	}
	public ServerCheckUtil(Context a_ctx, Handler a_handler, String checkUrl) {
		m_ctx = a_ctx;
		m_handler = a_handler;
		m_musicObjs = checkUrl;
		m_bCheckResult = false;
	}
	
	public void run() {
		String serverUri;
		serverUri = m_musicObjs;
		
			m_bCheckResult = false;
			String serverIP;
			serverIP = serverUri; 
			HttpGet httpGet = new HttpGet(serverIP);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			try {
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				System.out.println("## statusCode : " + statusCode);
				// Only an exact 200 counts as success; redirects, 404 and server errors all leave
				// the flag false.
				if (statusCode == 200) {
					m_bCheckResult = true;
				} 
			} catch (IOException e) {
				System.out.println("TIMEOUT");
				m_bCheckResult = false;
				e.printStackTrace();
			} finally {
				if (m_bCheckResult != true) {
					m_bCheckResult = false;
				}
			}
		// The message has what 0 and no payload, so the outcome must be read through
		// getCheckResult.
		m_handler.sendEmptyMessage(0);
	}

	/**
	 * Returns false until run has completed a successful request.
	 */
	public boolean getCheckResult() {
		return m_bCheckResult;
	}
}
