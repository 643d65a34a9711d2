/*
 * Declares TapListener, the callback that receives a MotionEvent for a tap.
 */
package com.ixvetor.playcontrol;

import android.view.MotionEvent;

/**
 * The player's surface. MainActivity holds a TapListener for it.
 */
public class PlayerSurfaceView {

	public interface TapListener {
		void onTap(MotionEvent event);
	}
}
