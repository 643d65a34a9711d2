/*
 * A plain holder for one left side-menu entry: an id, an icon resource and a display name, with
 * constants naming the menu ids.
 */
package com.renlatra.sidemenu;

public class LeftSideViewController {
	private String MenuName			= null;
	/**
	 * An icon value of -1 tells LeftSideViewControllerAdatper to draw this entry as the user row.
	 */
	private int MenuIcon			= 0;
	public int MenuID = 0;
	
	public final static int MENU_USERINFO	= 0xB000;
	public final static int MENU_WHATSNEW	= 0xB001;
	public final static int MENU_RISING		= 0xB002;
	public final static int MENU_DISCOVERY	= 0xB003;
	public final static int MENU_PLAYLISTS	= 0xB004;
	public final static int MENU_GENRES		= 0xB005;
	public final static int MENU_MYFAVORITES= 0xB006;
	public final static int MENU_MYPLAYLISTS= 0xB007;
	public final static int MENU_SETTINGS= 0xB008;
	/**
	 * TIDAL_Settings sends this value to Browser.TIDAL_HANDLER on logout.
	 */
	public final static int MENU_LOGIN= 0xB0009;
	
	public LeftSideViewController()
	{
		
	}

	public LeftSideViewController(int menuid, int menuicon, String menuName)
	{
		setMenuIcon( menuicon );
		setMenuName( menuName );
		setMenuID(menuid);
	}

	/**
	 * Copies the three fields; the name String reference is shared, which is harmless since
	 * Strings are immutable.
	 */
	public LeftSideViewController( LeftSideViewController item )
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
