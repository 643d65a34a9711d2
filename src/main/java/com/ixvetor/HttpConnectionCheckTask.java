/*
 * Checks connectivity by connecting to CHECK_URL in a background AsyncTask and passing true to the
 * callback only when the server answers HTTP 200. getHttpCheck only starts the task. The result
 * arrives later through onReturnCallback on the main thread.
 */
package com.ixvetor;

import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnectionCheckTask {
	public final static int PARSINGASYNC = 0;
	public final static int ACCESSTOKENASYNC = 1;
	public final static int BOOKMARKASYNC = 2;

	/**
	 * The address whose HTTP 200 counts as "online", read once here: the system property
	 * com.ixvetor.check_url points it elsewhere (a stand-in server); unset, it is the public site.
	 */
	public static String CHECK_URL = System.getProperty("com.ixvetor.check_url", "https://www.google.com/");

	private ResultCallBackHttpCheck.OnResponseCallBackHttpCheck mCallBack;

	public HttpConnectionCheckTask(ResultCallBackHttpCheck.OnResponseCallBackHttpCheck _mCallBack) {
		mCallBack = _mCallBack;
	}

	public Boolean getHttpCheck() {
		// From API 11 the thread-pool executor runs the check alongside other AsyncTasks instead
		// of queuing it behind them.
		if (Build.VERSION.SDK_INT >= 11) {
			new httpCheckAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CHECK_URL);
		} else {
			new httpCheckAsync().execute(CHECK_URL);
		}
		// Always true; it means only that the task was started.
		return true;
	}

	private class httpCheckAsync extends AsyncTask<String, Object, Boolean> {
		private String strUrl = null;

		protected Boolean doInBackground(String... strArg) {
			strUrl = strArg[0];
			try {
				URL url = new URL(strUrl);
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				// Only the connect phase is limited to 3000 ms; reading the response code has no
				// timeout set here.
				urlc.setConnectTimeout(3000);
				urlc.connect();
				if (urlc.getResponseCode() == 200) { //successfully connected
					return true;
				}
			} catch (MalformedURLException e1) {

			}
			catch (IOException|ExceptionInInitializerError e) {

			}

			// Any non-200 status, bad URL or I/O failure ends here as false.
			return false;
		}

		protected void onPostExecute(Boolean result) {
			mCallBack.onReturnCallback(result);
			super.onPostExecute(result);
		}
	}
}
