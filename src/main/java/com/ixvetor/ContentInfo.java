/*
 * Extends ContentItem with a folder name, an item class type, a number paired with a check flag,
 * and a play time, each held in its own field. The constructors fill inherited ContentItem
 * properties through its setters. None of the constructors set the folder name or the item class
 * type field.
 */
package com.ixvetor;

import com.torvovan.ContentItem;

public class ContentInfo extends ContentItem {
	private String    foldername;
	private int       itemclasstype;
	private boolean   nNumberCheck;
	private int       nNumber;
	private String    playtime;
	
	public boolean getNumberCheck() {
		return nNumberCheck;
	}
	
	public void setNumberCheck(boolean check) {
		this.nNumberCheck = check;
	}
	
	public int getNumber() {
		return nNumber;
	}
	
	public void setNumber(int number) {
		this.nNumber = number;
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
	 * Sets only the number and its flag; a null tf throws when it is unboxed.
	 */
	public ContentInfo(int number , Boolean tf) {
		setNumber(number);
		setNumberCheck(tf);
	}
	
	public ContentInfo ( 
			int local,
			int nItemClass, 
			String musicID, 
			String album, 
			String albumart,
			String musicTitle, 
			String artist, 
			String playTime,
			String name, 
			String displayType
			) {
		setLocalMode(local);
		setItemClass(nItemClass);
		setId(musicID);
		setAlbum(album);
		setAlbumArt(albumart);
		setTitle(musicTitle);
		setArtist(artist);
		// name becomes the URI, and playTime is stored both here and as the inherited duration;
		// displayType is kept as the publisher.
		setURI(name);
		setPlayTime(playTime);
		setDuration(playTime);
		setPublisher(displayType);
	}
	
	public ContentInfo ( 
			int local,
			int nItemClass, 
			String szId, 
			String szTitle, 
			String szAlbum,
			String szArtist, 
			String szAlbumArt, 
			String szURI, 
			String szDisplayType
			) {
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
	 * Copying from a ContentItem also carries over the item count, which the ContentInfo copy
	 * below does not. Both copies set local mode to 0 and leave this class's own fields unset.
	 */
	public ContentInfo ( ContentItem data ) {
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
	
	public ContentInfo(ContentInfo info) {
		setLocalMode(0);
		setItemClass(info.getItemClass());
		setId(info.getId());
		setAlbumArt(info.getAlbumArt());
		setAlbum(info.getAlbum());
		setTitle(info.getTitle());
		setArtist(info.getArtist());
		setURI(info.getURI());
		setPublisher(info.getPublisher());
	}
}
