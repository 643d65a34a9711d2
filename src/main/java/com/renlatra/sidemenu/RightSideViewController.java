/*
 * A plain holder for one right side-menu action entry: an id, an icon resource and a display name,
 * with constants naming the action ids.
 */
package com.renlatra.sidemenu;

public class RightSideViewController {
	private String MenuName= null;
	/**
	 * An icon value of -1 makes RightSideViewControllerAdatper show the TIDAL icon in blue text.
	 */
	private int MenuIcon = 0;
	public int MenuID = 0;
	
	/**
	 * These values coincide with several LeftSideViewController menu ids, so an id only tells
	 * entries apart within the right menu.
	 */
	public final static int RIGHT_ADD_TO_PLAYLIST = 0xB000;
	public final static int RIGHT_TRACK_RADIO = 0xB001;
	public final static int RIGHT_TRACK_INFO = 0xB002;
	public final static int RIGHT_GO_TO_ARTIST = 0xB003;
	public final static int RIGHT_GO_TO_ALBUM = 0xB004;
	public final static int RIGHT_ALBUM_INFO = 0xB005;
	public final static int RIGHT_ARTIST_RADIO = 0xB006;
	public final static int RIGHT_DESCRIPTION = 0xB007;
	public final static int RIGHT_DELETE = 0xB008;
	
	public final static int RIGHT_FAVORITE = 0xB0009;
	public final static int RIGHT_EDIT = 0xB010;
	
	public RightSideViewController()
	{
		
	}

	public RightSideViewController(int menuid, int menuicon, String menuName)
	{
		setMenuIcon( menuicon );
		setMenuName( menuName );
		setMenuID(menuid);
	}

	/**
	 * Copies all three fields from item into the new entry.
	 */
	public RightSideViewController( RightSideViewController item )
	{
		setMenuIcon( item.MenuIcon );
		setMenuName( item.MenuName );
		setMenuID( item.MenuID );
	}
	
	public void setMenuID( int menuid )
	{
		MenuID = menuid;
	}
	
	public void setMenuName( String menuname )
	{
		MenuName = menuname;
	}
	
	public void setMenuIcon( int menuicon )
	{
		MenuIcon = menuicon;
	}

	public int getMenuID()
	{
		return MenuID;
	}
	
	public String getMenuName()
	{
		return MenuName;
	}

	public int getMenuIcon()
	{
		return MenuIcon;
	}

}
