/*
 * Describes one entry of a playlist menu: its type, icon resource, title and sort option. The
 * TYPE_ constants are the values for type, and the copy constructor copies all four fields into a
 * new instance.
 */
package com.ixvetor.playlist;

public class PlaylistSort 
{
	private String title = null;
	private int icon = 0;
	private int type = 0;
	/**
	 * Stays -1 only if no constructor runs; both constructors assign it.
	 */
	private int sortoption = -1;

	public static final int TYPE_MENU = 0xAA00;
	public static final int TYPE_CREATEPLAYLIST = 0xAA01;
	public static final int TYPE_SORT_AZ = 0xAA10;
	public static final int TYPE_SORT_DATE = 0xAA11;
	public static final int TYPE_CANCEL = 0xAAAA;

	public PlaylistSort(int _type, int _icon, String _title, int _sortoption)
	{
		setIcon(_icon);
		setType(_type);
		setTitle(_title);
		setSortOption(_sortoption);
	}
	
	public PlaylistSort(PlaylistSort sort)
	{
		setIcon(sort.icon);
		setTitle(sort.title);
		setType(sort.type);
		setSortOption(sort.sortoption);
	}
	
	public void setTitle(String _title) { title = _title; }
	public void setIcon(int _icon) { icon = _icon; }
	public void setType(int _type) { type = _type; }
	
	public void setSortOption(int _sortoption) { sortoption = _sortoption; }
	
	public String getTitle() { return title; }
	public int getIcon() { return icon; }
	public int getType() { return type; }
	public int getSortOption() { return sortoption; }
}
