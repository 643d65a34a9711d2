/*
 * Splash screen that waits one second on a worker thread, then branches on screen size. Where
 * smallestScreenWidthDp is at least 600 it starts MainActivity with a fade and closes itself two
 * seconds later through the handler. On smaller screens it finishes at once.
 */
package com.ixvetor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MainIndexLoading extends Activity {
	Handler handler;
	MainActivity actMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainindexloading);

		actMain = new MainActivity();
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Configuration config = getResources().getConfiguration();
					if (config.smallestScreenWidthDp >= 600) {
						startActivity(new Intent(MainIndexLoading.this, MainActivity.class));
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						handler.sendEmptyMessageDelayed(0, 2000);

					} else {
						finish();
					}    	

				} catch (Exception e) {e.printStackTrace();}
			}
		});	
		thread.start();

		// This handler is assigned after the thread starts, and the one-second sleep lets the
		// assignment land before the thread uses it. The no-argument Handler binds to the main
		// looper, so finish runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finish();
			}
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
