/*
 * Plain holder filled through setters after default construction, so every field is 0 or null
 * until it is set. setDeviceItem keeps the DeviceItem it is given rather than a copy, so later
 * changes to that device show through getDeviceItem.
 */
package com.torvovan;

/**
 * A row of the bookmark screen's option menu: its type code, icon, title, the sort it selects and
 * the server it belongs to.
 */
public class DeviceInfomation {

	private int nType;
	private int nIcon;
	private String szTitle;
	private int nSortOption;
	private DeviceItem mDeviceItem;

	public int getType() {
		return nType;
	}

	public void setType(int type) {
		nType = type;
	}

	public int getIcon() {
		return nIcon;
	}

	public void setIcon(int icon) {
		nIcon = icon;
	}

	public String getTitle() {
		return szTitle;
	}

	public void setTitle(String title) {
		szTitle = title;
	}

	public int getSortOption() {
		return nSortOption;
	}

	public void setSortOption(int sortOption) {
		nSortOption = sortOption;
	}

	public DeviceItem getDeviceItem() {
		return mDeviceItem;
	}

	public void setDeviceItem(DeviceItem deviceItem) {
		mDeviceItem = deviceItem;
	}
}
