/*
 * Starts and stops one background test HTTP listener serving from a testServer folder on external
 * storage; the held thread reference acts as the running flag, so each method acts only in its
 * matching state.
 */
package com.ixvetor.http;

import android.os.Environment;

import java.io.IOException;

/**
 * Class for start and stop CDHttpServer (test server)
 * */
public class CDHttpServer {

	private RequestListenerThread thread = null;
	
	public boolean startServer(int port) {
		try {
			boolean bRet = true;
			if(thread == null) {
				thread = new RequestListenerThread(port, Environment.getExternalStorageDirectory().getPath() + "/testServer");
				// Daemon, so a listener that is never stopped does not keep the process alive.
				thread.setDaemon(true);
				thread.start();
			}
			else
				bRet = false;
			
			return bRet;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setFile(String str){
		if(thread!=null){
			thread.setResponseFilePath(str);
			return true;
		}
		return false;
	}
	
	public boolean stopServer() {
		if(thread != null) {
			thread.stopThread();
			thread = null;
			return true;
		}
		return false;
	}
}
