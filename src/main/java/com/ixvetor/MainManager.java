/*
 * Process-wide static fields for the render name, the server name and a play-to index, starting at
 * null, null and -1.
 */
package com.ixvetor;

public class MainManager {
	
	public static String strRenderName = null;
	public static String strServerName = null;
	public static int playtoIndex = -1;
}
