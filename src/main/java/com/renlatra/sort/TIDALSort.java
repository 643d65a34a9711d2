/*
 * Immutable row value: the constructor sets the mode, icon resource id and title once, and the
 * getters only read them, so the rows held by TIDALSortAdapter never change.
 */
package com.renlatra.sort;

/**
 * One row of the sort dialog. Mode 1 marks a section header (shown with its icon), mode 0 the
 * cancel row, and any other mode is a sort code of TIDALSession.getSortingArrayList (icon -1).
 */
public class TIDALSort {
	private int nMode = 0;
	private int nIcon = -1;
	private String strTitle = null;

	public TIDALSort(int mode, int icon, String title)
	{
		nMode = mode;
		nIcon = icon;
		strTitle = title;
	}

	public int getMode()
	{
		return nMode;
	}

	public int getIcon()
	{
		return nIcon;
	}

	public String getTitle()
	{
		return strTitle;
	}
}
