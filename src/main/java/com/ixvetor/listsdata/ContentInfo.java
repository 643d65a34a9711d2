/*
 * Extends ContentItem with a numbering flag, play time, folder name and item class type, and
 * offers constructors that fill the inherited fields from loose values or from another item.
 * Fields of this class that a constructor does not set keep Java defaults: false, 0 or null.
 */
package com.ixvetor.listsdata;

import com.torvovan.ContentItem;

public class ContentInfo extends ContentItem {
	private boolean nNumberCheck;
	private int nNumber;
	private String playtime;	
	private String foldername;	
	private int itemclasstype;


	public boolean getNumberCheck() {
		return nNumberCheck;
	}

	public void setNumberCheck(boolean check) {
		nNumberCheck = check;
	}

	public int getNumber() {
		return nNumber;
	}

	public void setNumber(int number) {
		nNumber = number;
	}

	public String getPlayTime() {
		return playtime;
	}

	public void setPlayTime(String playTime) {
		this.playtime = playTime;
	}

	@Override
	public String getFolderName() {
		return foldername;
	}

	@Override
	public void setFolderName(String foldername) {
		this.foldername = foldername;
	}


	public int getItemClassType() {
		return itemclasstype;
	}

	public void setItemClssType(int itemclasstype) {
		this.itemclasstype = itemclasstype;
	}

	/**
	 * Builds a bare numbered entry with no content data; tf is unboxed, so passing null throws
	 * NullPointerException.
	 */
	public ContentInfo(int number, Boolean tf){
		setNumber(number);	
		setNumberCheck(tf);
	}

	/**
	 * The play time string is stored both as play time and as the inherited duration; name becomes
	 * the URI and displayType the publisher.
	 */
	public ContentInfo(int local, int nItemClass, String musicID, String album, String albumart, String musicTitle, String artist, String playTime, String name, String displayType){		
		setLocalMode(local);	
		setItemClass(nItemClass);
		setId(musicID);					
		setAlbum(album);
		setAlbumArt(albumart);
		setTitle(musicTitle);
		setArtist(artist);
		setURI(name);
		setPlayTime(playTime);
		setDuration(playTime);
		setPublisher(displayType);
	}

	public ContentInfo(int local, int nItemClass, String szId, String szTitle, String szAlbum, String szArtist, String szAlbumArt, String szURI, String szDisplayType) 
	{
		setLocalMode(0);
		setItemClass(nItemClass);
		setId(szId);				
		setAlbumArt(szAlbumArt);
		setAlbum(szAlbum);
		setTitle(szTitle);
		setArtist(szArtist);
		setURI(szURI);
	}

	/**
	 * Copies the content fields including item count, and forces local mode to 0.
	 */
	public ContentInfo(ContentItem data) 
	{
		setLocalMode(0);
		setItemClass(data.getItemClass());
		setId(data.getId());				
		setAlbumArt(data.getAlbumArt());
		setAlbum(data.getAlbum());
		setTitle(data.getTitle());
		setItemCnt(data.getItemCnt());
		setArtist(data.getArtist());
		setURI(data.getURI());
		setPublisher(data.getPublisher());
	}

	/**
	 * Unlike the ContentItem copy, this skips the item count and the source's number, play time,
	 * folder name and class type.
	 */
	public ContentInfo(ContentInfo data) 
	{
		setLocalMode(0);
		setItemClass(data.getItemClass());
		setId(data.getId());				
		setAlbumArt(data.getAlbumArt());
		setAlbum(data.getAlbum());
		setTitle(data.getTitle());
		setArtist(data.getArtist());
		setURI(data.getURI());
		setPublisher(data.getPublisher());	

	}


}
