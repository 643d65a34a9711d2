/*
 * Plain holder filled through setters after default construction; the title starts as null and the
 * id as 0 until they are set, and the local flag has a setter but no getter.
 */
package com.torvovan;

/**
 * A playlist of the phone's MediaStore: its title and its row position in the playlists cursor.
 */
public class ContentPlaylist {

	private boolean bPlayListLocal;
	private String szTitle;
	private int nPlaylistId;

	public void setPlayListLocal(boolean local) {
		bPlayListLocal = local;
	}

	public String getTitle() {
		return szTitle;
	}

	public void setTitle(String title) {
		szTitle = title;
	}

	public int getPlaylistId() {
		return nPlaylistId;
	}

	public void setPlaylistId(int playlistId) {
		nPlaylistId = playlistId;
	}
}
