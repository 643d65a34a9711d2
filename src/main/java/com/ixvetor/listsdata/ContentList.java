/*
 * Abstract contract for an ordered list of ContentItem with a title, a numeric playlist id, a list
 * type, and disabled and local flags; Playlist is the shown implementation, which derives the id
 * from the title's hash code.
 */
package com.ixvetor.listsdata;

import com.torvovan.ContentItem;

import java.util.ArrayList;

public abstract class ContentList 
{
	protected String m_strTitle;
	/**
	 * In Playlist this follows the title, but setPlaylistId can override it until the next title
	 * change.
	 */
	protected int m_nPlaylistId;
	protected ContentListType m_eType;
	protected boolean m_bDisabled;
	protected boolean m_bLocalPlaylist;

	
	public abstract ContentItem getItem(int p_iIndex);
	public abstract void addItem(ContentItem p_objItem );	
	public abstract void clearList();
	public abstract void deleteItem(ContentItem p_objItem);
	public abstract void deleteItemAt(int p_iIndex);
	public abstract int getPlaylistId();
	public abstract void setPlaylistId(int p_playListID);
	public abstract ContentListType getType();
	public abstract void setType(ContentListType p_eType);
	public abstract String getTitle();
	public abstract void setTitle(String p_strTitle);
	public abstract ArrayList<ContentItem> getAllItem();
	public abstract boolean getDisabled();
	public abstract void setDisabled(boolean a_disabled);
	public abstract int getItemCount();
	
	public abstract boolean getPlayListLocal();
	public abstract void setPlayListLocal(boolean p_local);
}
