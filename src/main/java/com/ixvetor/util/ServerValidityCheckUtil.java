/*
 * Checks which remote servers behind a list of content items answer an HTTP GET, and drops the
 * items whose server does not. run first calls doCategorizeList, which skips items with local mode
 * 1 and groups the IDs of the others by scheme plus host and port, in first-seen order. It then
 * probes each distinct server with 500 ms timeouts and removes the IDs of failed servers from the
 * list passed to the constructor, so the caller's list object is changed in place. Finally it
 * sends empty message 0 to the Handler, after which getCheckResult returns the pruned list.
 */
package com.ixvetor.util;

import android.content.Context;
import android.os.Handler;

import com.torvovan.ContentItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerValidityCheckUtil extends Thread {
	private Context m_ctx;
	private ArrayList<String> m_arrUri;
	private boolean m_bCheckResult;
	private Handler m_handler;
	private ArrayList<ContentItem> m_musicObjs;
	private static final int TIMEOUT = 500;
	private HashMap<String, ArrayList<String>> m_mapCategorizedMusicList;
	
	public ServerValidityCheckUtil() {

	}
	public ServerValidityCheckUtil(Context a_ctx, Handler a_handler, ArrayList<ContentItem> a_musicObjs) {
		m_ctx = a_ctx;
		m_handler = a_handler;
		m_musicObjs = a_musicObjs;
		m_bCheckResult = false;
	}
	
	public void run() {
		doCategorizeList();
		
		// Each server is probed once, however many items share it.
		for (String serverUri : m_arrUri) {
			m_bCheckResult = false;
			
			String serverIP;
			serverIP = parseIpAndPort(serverUri); 
			HttpGet httpGet = new HttpGet(serverIP);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			try {
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				System.out.println("## statusCode CHECk : " + statusCode);
				// A 404 still proves the server is running, so it counts as reachable just like
				// 200.
				if (statusCode == 200 || statusCode == 404) {
					m_bCheckResult = true;
				} 
			} catch (IOException e) {
				System.out.println("TIMEOUT");
				m_bCheckResult = false;
				e.printStackTrace();
			} finally {
				// Only this server's IDs are removed; items on other servers and local items stay.
				if (m_bCheckResult != true) {
					ArrayList<String> arrID = m_mapCategorizedMusicList.get(serverUri);
					for (int i = 0; i < m_musicObjs.size(); i++) {
						for (int j = 0; j < arrID.size(); j++) {
							if (m_musicObjs.get(i).getId().equals(arrID.get(j))) {
								// Removal shifts later items left, so the index is stepped back
								// and the item now at i is checked too; break stops matching the
								// removed item against further IDs.
								m_musicObjs.remove(i);
								// recheck the item that moved into this index
								i--;
								break;
							}
						}
					}
				}
			}
		}
		m_handler.sendEmptyMessage(0);
	}

	/**
	 * Regrouping here sets the flag to true again if any local item remains in the list.
	 */
	public ArrayList<ContentItem> getCheckResult() {
		doCategorizeList();
		return m_musicObjs;
	}
	
	/**
	 * After run, this reflects only the last server probed. If there were no remote items, it is
	 * true when any local item exists.
	 */
	public boolean getBCheckResult() {
		System.out.println("CHECK !!! " + m_bCheckResult);
		return m_bCheckResult;
	}

	private void doCategorizeList() {
		m_arrUri = new ArrayList<String>();
		m_mapCategorizedMusicList = new HashMap<String, ArrayList<String>>();
		
		for (ContentItem music : m_musicObjs) {
			//local music is always on
			@SuppressWarnings("unused")
			int test = music.getLocalMode();
			if (music.getLocalMode() == 1) {
				m_bCheckResult = true;
				continue;
			} 
			
			String uri = parseIpAndPort(music.getURI());
			String id = music.getId();
			
			if (m_arrUri.size() == 0) {
				m_arrUri.add(uri);
				m_mapCategorizedMusicList.put(uri, new ArrayList<String>());
			}
			
			// For a new server, the first non-matching entry appends it to m_arrUri. The loop then
			// reaches that new last entry and records the ID there. For example, item A on s1 and
			// then item B on s2 give m_arrUri [s1, s2], with s1 mapped to [A] and s2 mapped to
			// [B].
			for (int i = 0 ; i < m_arrUri.size(); i++) {
				String tempUri = m_arrUri.get(i);
				
				if (tempUri.equals(uri)) {
					m_mapCategorizedMusicList.get(tempUri).add(id);
				} else {
					if (!m_arrUri.contains(uri)) {
						m_arrUri.add(uri);
						m_mapCategorizedMusicList.put(uri, new ArrayList<String>());
					}
				}
			}
		}
	}
	
	private String parseIpAndPort(String a_serverUri) {
		String[] splitedUri = a_serverUri.split("/");
		return "http://" + splitedUri[2];
	}
}
