/*
 * Describes one media device (name, address, UDN, icon, type, channel mode, play state) and can
 * also act as a group holding other Grouplist entries. Its id is the device name's hash code as
 * text, kept in step by setSzDevName. Only the title constructor creates the child list and sets
 * the group type; the others fill device fields from values or a DeviceItem and leave the list
 * null, so list methods need a title-built object.
 */
package com.ixvetor.listsdata;

import com.torvovan.DeviceItem;

import java.util.ArrayList;

public class Grouplist extends ContentGroupList {

	/**
	 * Device type codes stored in nDevType.
	 */
	public static final int DEV_TYPE_DMS = 0;
	public static final int DEV_TYPE_DMR = 1;
	public static final int DEV_TYPE_DMR_NOAV = 2;
	public static final int DEV_TYPE_ETC = 3;
	
	/**
	 * Channel modes stored in nDevMode by setSzDevMode.
	 */
	public static final int DEV_MODE_STEREO = 0;
	public static final int DEV_MODE_LEFT = 1;
	public static final int DEV_MDOE_RIGHT = 2;
	public static final int DEV_TIMEOUT= 11;
	

	private String szDevName;
	private String szDevUdn;
	private String szDevIpAddress;
	private String szId;
	private String szDevIconUrl;
	/**
	 * Starts as the empty string, so getDiscoveryId returns null only after it is set to null.
	 */
	private String szMusicId = "";
	private int nDevType;
	private int nDisabled;
	private int nPlayState;
	private int miAddedID = 0;
	private int nDevMode;
	private ArrayList<Grouplist> m_arrContentItem;
	
	public Grouplist(){}

	public Grouplist(String p_strTitle)
	{
        m_arrContentItem = new ArrayList<Grouplist>();
		szDevName = p_strTitle;
		// Example: title "ab" hashes to 97*31+98 = 3105, so the id is "3105"; a null title throws
		// NullPointerException.
		m_strId = String.valueOf(szDevName.hashCode());	
		m_eType = ContentListType.eGrouplistType;
	}
	
	public Grouplist(String szDevName, String szDevIpAddress
			, String szDevUdn, String szDevIconUrl)
	{
		setSzDevName(szDevName);
		setSzDevIpAddress(szDevIpAddress);
		setSzDevUdn(szDevUdn);
		setSzDevIconUrl(szDevIconUrl);	
	}
	
	public Grouplist(int nDevType, String szDevName, String szDevIpAddress
			, String szDevUdn, String szDevIconUrl, int devmode)
	{
		setnDevType(nDevType);
		setSzDevName(szDevName);
		setSzDevIpAddress(szDevIpAddress);
		setSzDevIconUrl(szDevIconUrl);
		setSzDevUdn(szDevUdn);			
		setSzDevMode(devmode);	
	}	
	
	public Grouplist(DeviceItem item)
	{
		setnDevType(item.getDevType());
		setSzDevName(item.getDevName());
		setSzDevIpAddress(item.getDevIpAddress());
		setSzDevIconUrl(item.getDevIconUrl());
		setSzDevUdn(item.getDevUdn());	
		setSzDevMode(item.getDevMode());
		setPlayState(item.getPlayState());
	}
		
	@Override
	public Grouplist getItem(int a_iIndex) 
	{
        Grouplist resultObj = null;

        // Indexes past the end return null; a negative index passes this check and ArrayList.get
        // throws IndexOutOfBoundsException.
        if (m_arrContentItem.size() - 1 >= a_iIndex)
                resultObj = m_arrContentItem.get(a_iIndex);
        return resultObj;
	}

	@Override
	public void addItem(Grouplist a_objItem) 
	{
        m_arrContentItem.add(a_objItem);
	}

	@Override
	public void clearList()
	{
        m_arrContentItem.clear();

	}

	@Override
	public void deleteItem(Grouplist a_objItem)
	{
        // Neither this class nor its parent overrides equals, so this removes the first entry that
        // is the same object.
        m_arrContentItem.remove(a_objItem);
	}

	@Override
	public void deleteItemAt(int a_iIndex) 
	{
        // Removes by position and shifts later entries down; an out-of-range index throws.
        m_arrContentItem.remove(a_iIndex);
	}

	@Override
	public String getMStrId() 
	{
        return m_strId;
	}

	@Override
	public void setMStrId(String a_strID) 
	{
        m_strId = a_strID;

	}

	public String getSzId() {
		return szId;
	}

	public void setSzId(String szId) {
		this.szId = szId;
	}	
	
	public String getDiscoveryId() {
		return szMusicId;
	}
	
	public void setDiscoveryId(String Musicid) {
		szMusicId = Musicid;
	}	
	
	@Override
	public ContentListType getMType() {
		return m_eType;
	}

	@Override
	public void setMType(ContentListType a_eType) 
	{
        m_eType = a_eType;
	}

	@Override
	public void setSzDevName(String a_strTitle) 
	{
	       szDevName = a_strTitle;
	       // Recomputes the id so it always matches the name; equal names give equal ids, and
	       // distinct names can still share one.
	       m_strId = String.valueOf(szDevName.hashCode());
	}
	
	@Override
	public ArrayList<Grouplist> getAllItem() 
	{
        // Returns the live list, so caller edits change this group directly.
        return m_arrContentItem;
	}

	@Override
	public int getItemCount() 
	{
        return m_arrContentItem.size();
	}
	

	public int getPlayState() {
		return nPlayState;
	}

	public void setPlayState(int nplaystate) {
		this.nPlayState = nplaystate;
	}	
	
	public int getnDevType() {
		return nDevType;
	}

	public void setnDevType(int nDevType) {
		this.nDevType = nDevType;
	}	
	
	public int getDisabled() {
		return nDisabled;
	}

	public void setDisabled(int nDevType) {
		this.nDisabled = nDevType;
	}		

	public int getMiAddedID() {
		return miAddedID;
	}

	public void setMiAddedID(int miAddedID) {
		this.miAddedID = miAddedID;
	}

	public String getSzDevUdn() {
		return szDevUdn;
	}

	public void setSzDevUdn(String szDevUdn) {
		this.szDevUdn = szDevUdn;
	}

	public String getSzDevIconUrl() {
		return szDevIconUrl;
	}

	public void setSzDevIconUrl(String szDevIconUrl) {
		this.szDevIconUrl = szDevIconUrl;
	}	
	
	@Override
	public String getSzDevName() {
		return szDevName;
	}

	public String getSzDevIpAddress() {
		return szDevIpAddress;
	}

	public void setSzDevIpAddress(String szDevIpAddress) {
		this.szDevIpAddress = szDevIpAddress;
	}
	
	public int getnDevMode() {
		return nDevMode;
	}

	public void setSzDevMode(int szDevmaster) {
		this.nDevMode = szDevmaster;
	}		
}
