/*
 * Holds a title and detail text pair; the copy constructor copies both String references from
 * another instance.
 */
package com.renlatra.sidemenu;

public class TIDALDescription {
	private String textTitle = null;
	private String textDetail = null;
	
	public TIDALDescription() {

	}
	
	public TIDALDescription(TIDALDescription item) {
		setTitle(item.textTitle);
		setDetail(item.textDetail);
	}
	
	public void setTitle(String title) {
		textTitle = title;
	}
	
	public void setDetail(String detail) {
		textDetail = detail;
	}
	
	public String getTitle() {
		return textTitle;
	}
	
	public String getDetail() {
		return textDetail;
	}
}
