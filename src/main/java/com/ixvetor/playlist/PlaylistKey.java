/*
 * Holds a playlist id and name as strings; the id starts as "0" and the name as empty until set.
 */
package com.ixvetor.playlist;

public class PlaylistKey
{
	//////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////	
	public PlaylistKey() {};
	/**
	 * Sets both fields through the setters; the no-argument constructor keeps the defaults.
	 */
	public PlaylistKey(String id, String name)
	{
		setPlaylistKeyId(id);
		setPlaylistKeyName(name);
	}
	
	//////////////////////////////////////////////////////
	// Members
	//////////////////////////////////////////////////////
	private String szId = "0";
	private String szTitle = "";

	//////////////////////////////////////////////////////
	// Public Methods...
	//////////////////////////////////////////////////////
	public String getPlaylistKeyId() { return szId; }
	public void setPlaylistKeyId(String id) { szId = id; }
	
	public String getPlaylistKeyName() { return szTitle; }
	public void setPlaylistKeyName(String name) { szTitle= name; }
}
