/*
 * Turns media-control events into the same actions as the on-screen player, all through the single
 * MainActivity.actMain instance, so that instance must be set before any control arrives. Play and
 * pause both simulate a click instead of setting a state, so a play event that arrives while the
 * player is already playing pauses it.
 */
package com.ixvetor.player;

import android.content.Context;

import com.ixvetor.MainActivity;
import com.ixvetor.R;

/**
 * What the headset, lock-screen and notification controls do to the running player. The player has
 * one play/pause button, so play and pause both press it and it acts on the state the player is
 * in; next and previous move through the queue as the player's own buttons do.
 */
public class Controls {

	public static void playControl(Context context) {
		pressPlayButton();
	}

	public static void pauseControl(Context context) {
		pressPlayButton();
	}

	public static void nextControl(Context context) {
		MainActivity.actMain.nextMedia(true);
	}

	public static void previousControl(Context context) {
		MainActivity.actMain.prevMedia(true);
	}

	private static void pressPlayButton() {
		MainActivity.actMain.findViewById(R.id.btn_player_play).performClick();
	}
}
