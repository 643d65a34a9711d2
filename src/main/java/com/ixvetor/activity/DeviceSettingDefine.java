/*
 * Holds the XML header format, filled with api and operation values, and its closing tag.
 */
package com.ixvetor.activity;

public class DeviceSettingDefine {
	
	public final String _header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Syncros api=\"%s\" operation=\"%s\">";
	
	public final String _body_tail = "</Syncros>";

}
