/*
 * Constants for player message codes and icon states. ICON_PAUSE and ICON_MUTE_ON share 1, and
 * ICON_PLAY and ICON_MUTE_OFF share 0, so each value only means something next to its own icon.
 */
package com.ixvetor;

public class PLAYERUTIL {
	public static final int STOPMUSICERROR = 0xAAA1;
	public static final int STOPMUSICINIT = 0xAAAA;
	public static final int PLAY_POSITION_INIT = 0xAAA2;
	public static final int PLAY_POSITION_CHANGE = 0xAAA3;
	public static final int VOLUME_CHANGE = 0xAAA4;
	public static final int VOLUME_MUTE = 0xAAA5;
	public static final int META_CHANGE = 0xAAA6;
	public static final int BTN_PLAYPAUSE_PLAY_IMG = 0xAAA0;
	public static final int ICON_PLAY = 0;
	public static final int ICON_PAUSE = 1;
	public static final int ICON_MUTE_ON = 1;
	public static final int ICON_MUTE_OFF = 0;
}
