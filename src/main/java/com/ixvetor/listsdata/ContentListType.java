/*
 * Kinds of content list, each carrying a string tag "0", "1" or "2".
 */
package com.ixvetor.listsdata;

public enum ContentListType {
	ePlaylistType("0"),eQueuelistType("1"),eGrouplistType("2");
	
	private String m_strTag;

	ContentListType(String a_strTag){
		this.m_strTag = a_strTag;
	}
	
	public String getTag(){
		return m_strTag;
	}
}
