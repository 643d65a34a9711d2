/*
 * Contract for a string-keyed bitmap cache that is filled from a Bitmap or a File and can be
 * cleared.
 */
package com.ixvetor.http;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageCache {

	public Bitmap getBitmap(String key);
	
	public void addBitmap(String key, File dstFile);
	
	public void addBitmap(String key, Bitmap bm);
	
	public void clear();
}
