/*
 * Holds one right side-menu entry with an ID, an icon resource and a display name, laid out like
 * the left-menu entry. Veltabex_RightSideViewControllerAdatper picks the row layout from the ID
 * and the icon styling from the icon value.
 */
package com.veltabex.sidemenu;

public class Veltabex_RightSideViewController
{
	/**
	 * Values 45056 to 45060 also appear among the left-menu constants, and RIGHT_FAVORITE equals
	 * MENU_LOGIN, so an ID is only meaningful together with its menu.
	 */
	public static final int RIGHT_ADD_TO_PLAYLIST = 45056;
	public static final int RIGHT_TRACK_RADIO = 45057;
	public static final int RIGHT_TRACK_INFO = 45058;
	public static final int RIGHT_GO_TO_ARTIST = 45059;
	public static final int RIGHT_GO_TO_ALBUM = 45060;
	public static final int RIGHT_ALBUM_INFO = 45061;
	public static final int RIGHT_ARTIST_RADIO = 45062;
	public static final int RIGHT_DESCRIPTION = 45063;
	public static final int RIGHT_DELETE = 45064;
	public static final int RIGHT_FAVORITE = 720905;
	public static final int RIGHT_EDIT = 45072;
	/**
	 * RIGHT_CANCEL is the only ID for which the adapter uses a separate row layout.
	 */
	public static final int RIGHT_CANCEL = 45073;
	public static final int RIGHT_DELETE_PLAYLISTS = 45080;
	
	private String MenuName = null;
	/**
	 * In the adapter, -1 selects the icon_tidal image with blue text instead of a drawable
	 * resource.
	 */
	private int    MenuIcon = 0;
	public int MenuID = 0;
	
	public Veltabex_RightSideViewController() {
        
    }
	
	public Veltabex_RightSideViewController(int menuid, int menuicon, String menuName)
    {
        setMenuIcon(menuicon);
        setMenuName(menuName);
        setMenuID(menuid);
    }
    
    public Veltabex_RightSideViewController(Veltabex_RightSideViewController item)
    {
    	setMenuIcon(item.MenuIcon);
    	setMenuName(item.MenuName);
    	setMenuID(item.MenuID);
    }
    
    public void setMenuID(int menuid) {
    	MenuID = menuid;
    }
    
    public void setMenuName(String menuname) {
    	MenuName = menuname;
    }
    
    public void setMenuIcon(int menuicon) {
    	MenuIcon = menuicon;
    }
    
    public int getMenuID()
    {
    	return MenuID;
    }
    
    public String getMenuName() {
    	return MenuName;
    }
    
    public int getMenuIcon() {
    	return MenuIcon;
    }
	
}
