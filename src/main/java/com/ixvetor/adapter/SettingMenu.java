/*
 * Plain pair of an int image value and a display name, both set once in the constructor.
 */
package com.ixvetor.adapter;

public class SettingMenu 
{
	public int image;
	public String servername;

	public SettingMenu(int image, String servername)
	{
		this.image = image;
		this.servername = servername;
	}
}
