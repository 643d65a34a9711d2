/*
 * Checks on a background thread whether a URL answers a GET with status 200, using 5-second
 * connect and read timeouts. It then signals by sending empty message 0 to the handler given at
 * construction. The caller reads the outcome with getCheckResult after that message arrives; a
 * timeout, an I/O failure or any non-200 status leaves it false.
 */
package com.ixvetor.http;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class onCheckPlaylistTask extends Thread {
    private static final int TIMEOUT = 5000;
    private Handler m_handler;
    private String m_musicObjs;
    private boolean m_bCheckResult;

    public onCheckPlaylistTask(){};
    public onCheckPlaylistTask(Context context, Handler handler, String checkUrl){
        m_handler = handler;
        m_musicObjs = checkUrl;
        m_bCheckResult = false;
    }

    @Override
    public void run(){

        String serverUri;
        serverUri = m_musicObjs;
        // Reset at each run, so an earlier result never survives a failed check.
        m_bCheckResult = false;

        String serverIP = serverUri;
        HttpGet httpGet = new HttpGet(serverIP);
        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

        HttpClient client = new DefaultHttpClient(httpParameters);

        HttpResponse getResponse = null;

        try {
            getResponse = client.execute(httpGet);
            final int statusCode = getResponse.getStatusLine().getStatusCode();
            if(statusCode == HttpStatus.SC_OK){
                m_bCheckResult = true;
            }
        } catch(IOException e){
            m_bCheckResult = false;
        }finally {
            // execute either returns a response or throws, so this only repeats the false value
            // already set in the catch.
            if (null == getResponse) {
                m_bCheckResult = false;
            }
        }

        // The message is sent whatever the outcome; run needs the handler from the three-argument
        // constructor.
        m_handler.sendEmptyMessage(0);
    }

    public boolean getCheckResult(){
        return m_bCheckResult;
    }

}
