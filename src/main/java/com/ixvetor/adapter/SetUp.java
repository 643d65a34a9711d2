/*
 * Plain holder for one setup row: a row-type number and its text.
 */
package com.ixvetor.adapter;

public class SetUp 
{
	public int image;
	public String servername;

	public SetUp(int image, String servername)
	{
		this.image = image;
		this.servername = servername;
	}
}
