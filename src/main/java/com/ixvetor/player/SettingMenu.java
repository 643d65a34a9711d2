/*
 * Plain data holder for one settings row: an index that picks the row layout in SettingAdapter, an
 * image resource id and a display name.
 */
package com.ixvetor.player;

public class SettingMenu {
	
	public int nIndex;
	public int image;
	public String servername;
	
	public int getIndex(){return nIndex;}
	public void setIndex(int _index){nIndex=_index;}
	 
	public int getImage(){return image;}
	public void setImagge(int img){image=img;}
	
	public String getName(){return servername;}
	public void setName(String name){servername=name;}
	 	 
	 public SettingMenu(){}
	 
	 /**
	  * Routes all three values through their setters.
	  */
	 public SettingMenu(int index, int aImage, String aServername){
	  setIndex(index);
	  this.setImagge(aImage);
	  this.setName(aServername);
	 }

}
