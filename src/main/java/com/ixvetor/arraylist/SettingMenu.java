/*
 * Mutable holder for an index, an image int and a server name, exposed through getters and
 * setters.
 */
package com.ixvetor.arraylist;

public class SettingMenu {
   
   public int    index;
   public int    image;
   public String servername;
   
   public int getIndex() {
      return index;
   }
   
   public void setIndex( int idx )
   {
      index = idx;
   }

   public int getImage() {
      return image;
   }
   
   public void setImage( int img )
   {
      image = img;
   }
   
   public String getName() {
      return servername;
   }
   
   public void setName( String name )
   {
      servername = name;
   }
   
   /**
    * Assigns through the setters, so any check added to a setter also applies at construction.
    */
   public SettingMenu( int idx, int aImage, String aServername)
   {
      setIndex(idx);
      setImage( aImage );
      setName( aServername );
   }
}
