package com.ixvetor.adapter;

/**
 * Holder pairing an int image value with a server name, or with the string
 * resource of the name.
 */
public class InternetMediaItem {
	public String servername;
	public int image;
	public int nameRes;
	public InternetMediaItem(int aImage, String aServername) {
     	image = aImage;
     	servername = aServername;
     	
	}
	public InternetMediaItem(int aImage, int aNameRes) {
		image = aImage;
		nameRes = aNameRes;
	}
}
