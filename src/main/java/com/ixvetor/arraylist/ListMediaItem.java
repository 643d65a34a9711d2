/*
 * Plain holder pairing an image int with a server name string.
 */
package com.ixvetor.arraylist;

public class ListMediaItem {
   public int    image;
   public String servername;
    
   public ListMediaItem( int aImg, String strServerName)
   {
      image = aImg;
      servername = strServerName;
   }
}
