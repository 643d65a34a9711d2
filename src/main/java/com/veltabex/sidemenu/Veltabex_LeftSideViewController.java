/*
 * Holds one left side-menu entry: an ID matched against the MENU_ constants, an icon resource and
 * a display name, which Veltabex_LeftSideViewControllerAdatper reads to draw each row.
 */
package com.veltabex.sidemenu;

public class Veltabex_LeftSideViewController
{
	/**
	 * MENU_LOGIN has the same value as RIGHT_FAVORITE in the right menu, so compare an ID only
	 * against constants of the menu it came from.
	 */
	public static final int MENU_SEARCH = 45056;
	public static final int MENU_DISCOVER = 45057;
	public static final int MENU_PLAYLISTS = 45058;
	public static final int MENU_FAVOURITES = 45059;
	public static final int MENU_PURCHASES = 45060;
	public static final int MENU_LOGIN = 720905;
	public static final int MENU_SETTINGS = 45064;
	public static final int MENU_LOGOUT = 45065;
	
	private String MenuName = null;
	/**
	 * The adapter treats -1 here as the account row rather than as a drawable resource.
	 */
	private int    MenuIcon = 0;
	public int MenuID = 0;
	
	public Veltabex_LeftSideViewController() {
        
    }
	
	public Veltabex_LeftSideViewController(int menuid, int menuicon, String menuName)
    {
        setMenuIcon(menuicon);
        setMenuName(menuName);
        setMenuID(menuid);
    }
    
    /**
     * Copies the name reference and both int fields from item.
     */
    public Veltabex_LeftSideViewController(Veltabex_LeftSideViewController item)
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
