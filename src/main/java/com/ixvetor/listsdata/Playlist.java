/*
 * Keeps an ordered, mutable list of ContentItem entries with a title whose hash code serves as the
 * playlist id. The title constructor and setTitle keep the id in step, and setPlaylistId may
 * override it until the title changes.
 */
package com.ixvetor.listsdata;

import com.torvovan.ContentItem;

import java.util.ArrayList;

public class Playlist extends ContentList {
	private ArrayList<ContentItem> m_arrContentItem;
	
	/**
	 * Constructor
	 * @param a_strTitle Title for this Playlist; its hash code becomes the playlist ID.
	 */

	public Playlist(String a_strTitle)
	{
        m_arrContentItem = new ArrayList<ContentItem>();
        m_strTitle = a_strTitle;
        m_nPlaylistId = m_strTitle.hashCode();	
        m_eType = ContentListType.ePlaylistType;
	}
	

	/**
	 * Leaves the item list and title null, so the list methods need an object built with the title
	 * constructor.
	 */
	public Playlist()
	{
	}
	
	@Override
	public ContentItem getItem(int a_iIndex) 
	{
        ContentItem resultObj = null;

        // Past-the-end indexes return null; negative ones reach ArrayList.get and throw.
        if (m_arrContentItem.size() - 1 >= a_iIndex)
                resultObj = m_arrContentItem.get(a_iIndex);
        return resultObj;
	}

	@Override
	public void addItem(ContentItem a_objItem) 
	{
        m_arrContentItem.add(a_objItem);
	}

	@Override
	public void clearList()
	{
        m_arrContentItem.clear();

	}

	@Override
	public void deleteItem(ContentItem a_objItem)
	{
        // Removes the first entry equal to the argument by ContentItem's equals; an absent item
        // leaves the list unchanged.
        m_arrContentItem.remove(a_objItem);
	}

	@Override
	public void deleteItemAt(int a_iIndex) 
	{
        m_arrContentItem.remove(a_iIndex);
	}

	@Override
	public int getPlaylistId() 
	{
        return m_nPlaylistId;
	}

	@Override
	public void setPlaylistId(int a_playlistID) 
	{
        m_nPlaylistId = a_playlistID;

	}

	@Override
	public ContentListType getType() {
		return m_eType;
	}

	@Override
	public void setType(ContentListType a_eType) 
	{
        m_eType = a_eType;
	}

	@Override
	public String getTitle() 
	{
        return m_strTitle;
	}

	@Override
	public void setTitle(String a_strTitle) 
	{
        m_strTitle = a_strTitle;
        // A null title throws NullPointerException here; for example, "a" gives id 97.
        m_nPlaylistId = m_strTitle.hashCode();
	}
	
	@Override
	public ArrayList<ContentItem> getAllItem() 
	{
        // Returns the live list, not a copy.
        return m_arrContentItem;
	}
	
	@Override
	public boolean getPlayListLocal() {
		return m_bLocalPlaylist;
	}

	@Override
	public void setPlayListLocal(boolean a_disabled) {
		this.m_bLocalPlaylist = a_disabled;
		
	}

	@Override
	public boolean getDisabled() {
		return m_bDisabled;
	}

	@Override
	public void setDisabled(boolean a_disabled) {
		this.m_bDisabled = a_disabled;
		
	}

	@Override
	public int getItemCount() 
	{
        return m_arrContentItem.size();
	}
	
}
