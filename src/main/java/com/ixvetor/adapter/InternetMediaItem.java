package com.ixvetor.adapter;

/**
 * Holder pairing an int image value with a server name.
 */
public class InternetMediaItem {
	public String servername;
	public int image;
	public InternetMediaItem(int aImage, String aServername) {
     	image = aImage;
     	servername = aServername;
     	
	}
}
