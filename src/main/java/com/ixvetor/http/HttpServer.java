/*
 * Starts and stops a single RequestListenerThread serving from a testServer folder on external
 * storage. startServer returns false if a thread is already running or its constructor throws
 * IOException, and stopServer returns false if none is running.
 */
package com.ixvetor.http;

import android.os.Environment;

import java.io.IOException;

public class HttpServer {

	RequestListenerThread mThread = null;
	public boolean startServer(int port)
	{
		boolean bRet = false;
		try{

			if(mThread == null)
			{
				mThread = new RequestListenerThread(port,Environment.getExternalStorageDirectory().getPath()+"/testServer");
				mThread.setDaemon(true);
				mThread.start();
				bRet = true;
			}else
				bRet = false;

		}catch (IOException e) {

		}
		return bRet;
	}

	public boolean stopServer()
	{
		boolean bRet = false;
		if(mThread != null)
		{
			mThread.stopThread();
			mThread = null;
			bRet = true;
		}else
			bRet =false;

		return bRet;

	}
}
