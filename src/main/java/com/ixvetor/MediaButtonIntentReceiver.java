package com.ixvetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

// Receives media button events and stops them from reaching other receivers.
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String v_IntentAction = intent.getAction();
		
		// Wait for media button to be pressed.
		if (Intent.ACTION_MEDIA_BUTTON.equals(v_IntentAction)) {
			KeyEvent v_Event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			
			if (v_Event != null) {
				v_Event.getAction();
				// Aborting only affects ordered broadcasts; every non-null key event is consumed,
				// whatever key or action.
				abortBroadcast();
			}
		}
	}
}
