/*
 * Mutable record of one device row, read by the lists through the getters. The strings and
 * nDevType are public fields. nDevMode, bDisabled and nPlayState are package-private, and apart
 * from setPlayState they change only through the constructors or code in com.torvovan.
 */
package com.torvovan;

/**
 * A device found by the control point (nDevType 0 media server, 1 renderer), or a row the app
 * builds itself (-1 header, 1 local, 4/5 the drives). playState: 0 group row, 1 local player,
 * 2 remote renderer.
 */
public class DeviceItem {

	public int nDevType;
	public String strUdn;
	public String strName;
	public String strIconUrl;
	public String strIpAddress;
	public String strDevModel;
	public String strDevVer;
	public String strDevManaufacturer;
	public String strDevDescription;
	public String strDevSerialNumber;

	int nDevMode;
	boolean bDisabled;
	int nPlayState;

	public DeviceItem() {
	}

	/**
	 * All fields are Strings, ints or a boolean, so the copy shares nothing changeable with item;
	 * nPlayState is copied here, unlike in the field constructor.
	 */
	public DeviceItem(DeviceItem item) {
		nDevType = item.nDevType;
		strUdn = item.strUdn;
		strName = item.strName;
		strIconUrl = item.strIconUrl;
		strIpAddress = item.strIpAddress;
		strDevModel = item.strDevModel;
		strDevVer = item.strDevVer;
		strDevManaufacturer = item.strDevManaufacturer;
		strDevDescription = item.strDevDescription;
		strDevSerialNumber = item.strDevSerialNumber;
		nDevMode = item.nDevMode;
		bDisabled = item.bDisabled;
		nPlayState = item.nPlayState;
	}

	/**
	 * Leaves the manufacturer, description and serial number null and nPlayState at 0 until they
	 * are set; fwVersion goes into strDevVer, which getFWVersion reads back.
	 */
	public DeviceItem(int type, String name, String ip, String udn, String iconUrl, String fwVersion,
			String model, int mode, boolean disabled) {
		nDevType = type;
		strName = name;
		strIpAddress = ip;
		strUdn = udn;
		strIconUrl = iconUrl;
		strDevVer = fwVersion;
		strDevModel = model;
		nDevMode = mode;
		bDisabled = disabled;
	}

	public int getDevType() {
		return nDevType;
	}

	public String getDevName() {
		return strName;
	}

	public void setDevName(String name) {
		strName = name;
	}

	public String getDevUdn() {
		return strUdn;
	}

	public String getDevIconUrl() {
		return strIconUrl;
	}

	public void setDevIconUrl(String iconUrl) {
		strIconUrl = iconUrl;
	}

	public String getDevIpAddress() {
		return strIpAddress;
	}

	public String getDevModel() {
		return strDevModel;
	}

	public String getFWVersion() {
		return strDevVer;
	}

	public int getDevMode() {
		return nDevMode;
	}

	public boolean getDisabled() {
		return bDisabled;
	}

	public int getPlayState() {
		return nPlayState;
	}

	/**
	 * Apart from the name and icon setters, the only setter here, so a row's play state can change
	 * after the row is built.
	 */
	public void setPlayState(int playState) {
		nPlayState = playState;
	}
}
