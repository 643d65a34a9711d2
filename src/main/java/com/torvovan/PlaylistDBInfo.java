/*
 * Plain record of public fields, filled by the database code and read by the sort helpers.
 */
package com.torvovan;

/**
 * A row of MconnectDB's playlists (objectName) or of DlnaBookMarkDB's bookmarks. objectReleaseDate
 * is set by the database: for bookmarks it is the key, for both it orders rows by date added.
 */
public class PlaylistDBInfo {

	public String objectName;
	public String objectId;
	public String objectServerName;
	public String objectUdn;
	public String objectReleaseDate;
	public int sortOption;

	public PlaylistDBInfo() {
	}

	/**
	 * Copies each field, sharing the String references, so the copy can be changed or re-sorted
	 * apart from the original.
	 */
	public PlaylistDBInfo(PlaylistDBInfo info) {
		objectName = info.objectName;
		objectId = info.objectId;
		objectServerName = info.objectServerName;
		objectUdn = info.objectUdn;
		objectReleaseDate = info.objectReleaseDate;
		sortOption = info.sortOption;
	}
}
