/*
 * Routes media-button key presses and the player's own action broadcasts to the static Controls
 * methods. Media-button intents act only on key-down events, and the play/pause and headset-hook
 * keys toggle by reading MainActivity.actMain.bPlaying. The delete action stops
 * PlayerViewControllerService and then posts APP_FINISH to MainActivity's main handler, which ends
 * the app.
 */
package com.ixvetor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixvetor.MainActivity;

public class NotificationBroadcast extends BroadcastReceiver
{

	public NotificationBroadcast() {
		super();
	}

	/**
	 * Uses the runtime class, so a subclass would report its own fully qualified name rather than
	 * this one.
	 */
	public String ComponentName() {
		return this.getClass().getName();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		if (intentAction.equals("android.intent.action.MEDIA_BUTTON")) {

			KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

			// A button press arrives as a down event followed by an up event, so reacting to
			// ACTION_DOWN alone runs each command once per press.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					// The headset hook and play/pause keys share one toggle: pause when the
					// activity reports it is playing, otherwise play.
					if(MainActivity.actMain.bPlaying)
						Controls.pauseControl(context);
					else
						Controls.playControl(context);
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					Controls.nextControl(context);
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					Controls.previousControl(context);
					break;
				default:
					break;
				}

			}
		} else if (intentAction.equals("com.ixvetor.audioplayer.play")) {
			Controls.playControl(context);
		} else if (intentAction.equals("com.ixvetor.audioplayer.pause")) {
			Controls.pauseControl(context);
		} else if (intentAction.equals("com.ixvetor.audioplayer.next")) {
			Controls.nextControl(context);
		} else if (intentAction.equals("com.ixvetor.audioplayer.delete")) {
			// The explicit intent names the player service class, so stopService targets that
			// service whether or not it is running.
			Intent PlayerIntent = new Intent(context,PlayerViewControllerService.class);
			context.stopService(PlayerIntent);
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.APP_FINISH);
		} else if (intentAction.equals("com.ixvetor.audioplayer.previous")) {
			Controls.previousControl(context);
		}
	}
}
