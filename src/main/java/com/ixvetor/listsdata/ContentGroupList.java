/*
 * Abstract contract for a named list of Grouplist entries with an id and a list type; Grouplist is
 * the shown implementation, where the id is derived from the device name.
 */
package com.ixvetor.listsdata;

import java.util.ArrayList;

public abstract class ContentGroupList {
	protected String m_strTitle;
	protected String m_strId;
	protected ContentListType m_eType;

	public abstract Grouplist getItem(int p_iIndex);

	public abstract void addItem(Grouplist p_objItem);

	public abstract void clearList();

	public abstract void deleteItem(Grouplist p_objItem);

	public abstract void deleteItemAt(int p_iIndex);

	public abstract String getMStrId();

	public abstract void setMStrId(String p_strID);

	public abstract ContentListType getMType();

	public abstract void setMType(ContentListType p_eType);

	/**
	 * Title setter named after the device name; in Grouplist it also recomputes the id.
	 */
	public abstract void setSzDevName(String p_strTitle);

	public abstract ArrayList<Grouplist> getAllItem();

	public abstract int getItemCount();

	public abstract String getSzDevName();
}
