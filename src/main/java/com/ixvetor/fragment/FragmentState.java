/*
 * Holds integer state codes for fragment screens, grouped by the high hex digit: 0xC for playlists
 * and 0xD for browser and server screens. Within 0xD, the second digit picks a server and the low
 * digits a view of it.
 */
package com.ixvetor.fragment;

/**
 * State codes for fragments.
 */
public class FragmentState
{
    public static final int PLAYERVIEW = 0xA000;
    public static final int QUEUE = 0xB000;
    public static final int PLAYTO = 0xE000;

    /**
     * Playlists
     */
    public static final int PLAYLIST = 0xC001;
    public static final int PLAYLIST_EDIT = 0xC002;
    public static final int PLAYLIST_LIBRARY = 0xC003;

    /**
     * Browser
     */
    public static final int BROWSER = 0xD000;


    /**
     * Servers
     */
    public static final int BROWSER_LOCALSERVER = 0xD400;
    public static final int BROWSER_ONEDRIVESERVER = 0xD300;
    public static final int BROWSER_DEEZERSERVER = 0xD100;
    public static final int BROWSER_DROPBOXSERVER = 0xD200;
    /**
     * Codes 0xD401 to 0xD407 are views under the local server code 0xD400, and each value in this
     * class occurs only once.
     */
    public static final int BROWSER_LOCALSERVERALLSONG = 0xD403;
    public static final int BROWSER_LOCALSERVERARTIST = 0xD404;
    public static final int BROWSER_LOCALSERVERGENRES = 0xD406;
    public static final int BROWSER_LOCALSERVERPLAYLISTS = 0xD407;
    public static final int BROWSER_LOCALSERVERALBUME = 0xD405;
    public static final int BROWSER_LOCALFOLDER = 0xD402;
    public static final int BROWSER_BROWSECONTENTSERVER = 0xD500;
    public static final int BROWSER_LOCALALLSERVER = 0xD401;


}
