/*
 * Holds one row of the settings list: an id, a title and an album-art index; the SETTING_
 * constants are the ids that PlayerSetupAdapter matches to pick each row's icon.
 */
package com.ixvetor.player;

public class PlayerSetup {

	private int nId = 0;
	private String strTitle = "";
	private int nIndexAlbumArt = -1; // No Album Art = -1
	
	
	/**
	 * Ids run 0 to 6, one per settings row.
	 */
	public static final int SETTING_DEVICESETUP			= 0;
	public static final int SETTING_FIRMWAREUPDATE		= 1;
	public static final int SETTING_CLOUDSETUP			= 2;
	public static final int SETTING_GAPLESS				= 3;
	public static  final int SETTING_RATEONAPPSTORE		= 4;
	public static  final int SETTING_CONTACTCONVERSDIGITAL			= 5;
	public static  final int SETTING_APPINFO			= 6;
	
	public PlayerSetup() {
		super();
		
	}
	
	/**
	 * Copies all three fields through the setters; the title String is shared, which is harmless
	 * because Strings are immutable.
	 */
	public PlayerSetup(PlayerSetup other) {
        this();
        setId(other.getId());
        setTitle(other.getTitle());
        setIndexAlbumArt(other.getIndexAlbumArt());
    }
	
	public void setId(int _id) {
		
		nId = _id;
	}
	
	public void setTitle(String _title) {
		strTitle = _title;
	}
	
	public void setIndexAlbumArt(int _albumart) {
		nIndexAlbumArt = _albumart;
	}
	
	public int getId() {
		return nId;
	}
	
	public String getTitle(){
		return strTitle;
	}
	
	public int getIndexAlbumArt() {
		return nIndexAlbumArt;
	}
	
}
