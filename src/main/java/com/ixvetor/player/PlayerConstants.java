package com.ixvetor.player;

import android.os.Handler;

/**
 * Process-wide player state kept in static fields. The handlers start null.
 */
public class PlayerConstants
{
	/**
	 * Defaults describe a paused player with no pending song change.
	 */
	public static int SONG_NUMBER = 0;
	public static boolean SONG_PAUSED = true;
	public static boolean SONG_CHANGED = false;

	/**
	 * PROGRESSBAR_HANDLER : Update the value of progress bar in MainActivity
	 * SONG_CHANGE_HANDLER : Handler to notify client when song changed. PLAY_PAUSE_HANDLER : Handler to notify client of a play/pause mode when changed
	 */
	public static Handler PROGRESSBAR_HANDLER;
	public static Handler SONG_CHANGE_HANDLER;
	public static Handler PLAY_PAUSE_HANDLER;
}
