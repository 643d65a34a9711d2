/*
 * Holds an int type and a string id, with setters named after their fields and a copy constructor
 * that copies both.
 */
package com.veltabex;

public class FavoriteIds {

	int type;
	String strId;
	
	
	public FavoriteIds() {
	}
	
	
	public int getType(){
		return type;
	}
	public void type(int type){
		this.type = type;
	}
	
	public String getFavoriteId(){
		return strId;
	}
	public void favoriteid(String id){
		this.strId = id;
	}	

	public FavoriteIds(FavoriteIds fav){
		this.type = fav.getType();
		this.strId = fav.getFavoriteId();
	}
}
