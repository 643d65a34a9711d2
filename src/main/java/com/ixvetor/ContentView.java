/*
 * Holds a browse id and name pair in plain mutable fields; the no-argument constructor leaves the
 * id at "0", which getBrwoseId then returns.
 */
package com.ixvetor;

public class ContentView {
	private String	szId = "0";
	private String	szTitle = "";
	
	
	public ContentView() {
	}
	
	public ContentView( String strID, String strName ) {
		setBrowseId( strID );
		setBrowseName( strName );
	}
	
	public String getBrwoseId() {
		return szId;
	}
	
	public void setBrowseId( String strID ) {
		szId = strID;
	}
	
	public String getBrowseName() {
		return szTitle;
	}
	
	public void setBrowseName( String strName ) {
		szTitle = strName;
	}
}
