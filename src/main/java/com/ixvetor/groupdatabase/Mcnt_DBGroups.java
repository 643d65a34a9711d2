/*
 * Stores named device groups in a local SQLite file with two tables: groups, each with an
 * autoincrement id and a name, and devices, each row tagged with its group's id and an order
 * number within that group. Most public methods first resolve a group name to its id through
 * getGroupID. When the name is null or not found they return false or -1; otherwise they run raw
 * SQL on the single writable handle opened in the constructor. Devices are appended with the next
 * order number and listed in that order. They are updated by group and order number or by udn, and
 * deleted per group or by name. deleteGroup removes a group's devices before the group row.
 */
package com.ixvetor.groupdatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvovan.DeviceItem;

import java.util.ArrayList;

public class Mcnt_DBGroups extends SQLiteOpenHelper {

	/**
	 * Database file name given to SQLiteOpenHelper; the schema version is fixed at 1 in the
	 * constructor.
	 */
	private static String DB_FILE = "mcntCtrlGroupsHDDB.db";
	//单个分组内设备表
	private static String DB_DEVICE = "_devices";
    /**
     * Column names of the device table; cnt is its autoincrement primary key and is the first
     * column of any SELECT *, which the udn-based methods rely on when they read column 0.
     */
    private static String DB_DEVICE_CNT = "cnt";
    private static String DB_DEVICE_TYPE = "type";
	private static String DB_DEVICE_UDN = "udn";
	private static String DB_DEVICE_NAME = "name";
	private static String DB_DEVICE_ICON = "iconUrl";
    private static String DB_DEVICE_FWVERSION = "ver";
    private static String DB_DEVICE_MODEL = "model";
	private static String DB_DEVICE_IP = "ipAddress";
	private static String DB_DEVICE_MODE = "mode";
	/**
	 * Stored as INTEGER 1 for disabled and 0 otherwise; readers treat only the value 1 as
	 * disabled.
	 */
	private static String DB_DEVICE_DISABLED = "disbled";
	/**
	 * Holds an id from the group table; no foreign key links the tables, so deleteGroup removes
	 * these rows itself.
	 */
	private static String DB_DEVICE_GROUPID = "groupId";
	/**
	 * Position of a device within its group, read back in ascending order and used by
	 * updateDeviceToGroup to pick the row.
	 */
	private static String DB_DEVICE_ORDERNUM = "orderNum";

	//分组列表
	private static String DB_GROUP = "_groups";
    /**
     * The group name is not declared unique, so when names repeat getGroupID takes whichever
     * matching row the query returns first.
     */
    private static String DB_GROUP_ID = "id";
    private static String DB_GROUP_NAME = "name";
	
	/**
	 * Single writable handle opened in the constructor and used by every method; close() closes it
	 * directly.
	 */
	private SQLiteDatabase _db ;
	public Mcnt_DBGroups(Context context) {
        super(context, DB_FILE, null, 1);
		// Opening the writable database creates the tables through onCreate when the file is new.
		_db = this.getWritableDatabase();	
	}
	
	@Override
    public synchronized void close() {
		// Closes the held handle itself instead of calling super.close().
		_db.close();			
    }
	
	@Override
    protected void finalize() throws Throwable {
        // Closes the handle when the garbage collector finalizes this object.
        close();
        super.finalize();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each CREATE is wrapped separately, so a failure on the device table still lets the group
		// table be created; IF NOT EXISTS keeps the call from onUpgrade harmless.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_DEVICE + " ("
                        + DB_DEVICE_CNT + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + DB_DEVICE_TYPE + " INTEGER, "
						+ DB_DEVICE_UDN + " TEXT, "
						+ DB_DEVICE_NAME + " TEXT, "
						+ DB_DEVICE_ICON + " TEXT, "
                        + DB_DEVICE_MODEL + " TEXT, "
                        + DB_DEVICE_FWVERSION + " TEXT, "
						+ DB_DEVICE_IP + " TEXT, "						
						+ DB_DEVICE_MODE + " INTEGER, " 
						+ DB_DEVICE_DISABLED + " INTEGER, " 
						+ DB_DEVICE_GROUPID + " INTEGER, "
						+ DB_DEVICE_ORDERNUM + " INTEGER )");
		} catch(SQLException e) {
			e.printStackTrace();			
		}
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_GROUP + " ("
                        + DB_GROUP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ DB_GROUP_NAME + " TEXT )");					
		} catch(SQLException e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops both tables and rebuilds them empty, so a version change discards all stored
		// groups and devices.
		try {
			db.execSQL("DROP TABLE IF EXISTS " + DB_DEVICE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_GROUP);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		onCreate(db);		
	}

	/**
	 * Fills arList with group names sorted ascending, reading column 1 of SELECT *, which is the
	 * name column; returns false for a null list or for a query or read error.
	 */
	public boolean getGrouplist(ArrayList<String> arList) {
		
		if (arList == null)
			return false;
		
		// Cleared before the query, so on failure the caller gets an empty or partly filled list.
		arList.clear();	
        String strQuery= "SELECT * FROM " + DB_GROUP + " ORDER BY " + DB_GROUP_NAME + " ASC";
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(strQuery, null);
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			if(cursor.moveToFirst()){
				do{
                    String strGroupName = cursor.getString(1);
					arList.add(strGroupName); 
				}while(cursor.moveToNext());
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
			cursor.close();
			return false;
		}
        cursor.close();
	
		return true;
	}	
	
	/**
	 * Returns the number of device rows in the named group, or -1 when the name is null, not
	 * found, or the query fails; an existing empty group gives 0.
	 */
	public int getGroupDeviveCnt(String strGroupName)
	{
		if (strGroupName == null)
			return -1;
        int nGroupID = getGroupID(strGroupName);
		if (nGroupID == -1)
			return -1;
		
		String strQuery = "SELECT count(*) FROM " + DB_DEVICE + " WHERE " + DB_DEVICE_GROUPID + " = " + nGroupID;

		int nCnt = -1;
        Cursor cursor = null;
		try {
            cursor = _db.rawQuery(strQuery, null);
		} catch(SQLException e) {
			e.printStackTrace();
			return nCnt;
		}

		try {
			// count(*) yields one row, so nCnt takes the count whenever the query runs.
			if (cursor.getCount()>0){
				cursor.moveToFirst();
			    nCnt = cursor.getInt(0);
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
			cursor.close();
			return -1;
		}
		cursor.close();

		
		return nCnt;
	}


	/**
	 * Appends a device to the end of the named group: reads the highest order number there and
	 * stores the new row at that value plus one.
	 */
	public boolean insertDeviceToGroup(String strGroupName,DeviceItem mInfo)
	{
		String strQuery;	
		if (strGroupName == null
				||mInfo == null)
			return false;
		
		int nGroupID = getGroupID(strGroupName);

		if (nGroupID == -1)
			return false;

		strQuery = "SELECT max(" + DB_DEVICE_ORDERNUM 
				+ ") FROM " + DB_DEVICE
				+ " WHERE " + DB_DEVICE_GROUPID + " = " + nGroupID;
		// With order numbers 1, 2 and 5 already in the group, max() returns 5 and the new device
		// gets 6.
		int nIndex = 0;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(strQuery, null);
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				nIndex = cursor.getInt(0);
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
			cursor.close();
			return false;
		}
        cursor.close();

		nIndex++;
		int nDisable = 0;
		if (mInfo.getDisabled())
			nDisable = 1;
		
		// Numeric fields are concatenated into the SQL, and text fields go through ? placeholders
		// bound in array order, so the array below must match the column list: udn, name, icon,
		// version, model, ip.
		strQuery = "INSERT INTO " + DB_DEVICE + "("
                + DB_DEVICE_TYPE + ", "
                + DB_DEVICE_UDN + ", "
				+ DB_DEVICE_NAME + ", "
				+ DB_DEVICE_ICON + ", "
                + DB_DEVICE_FWVERSION + ", "
                + DB_DEVICE_MODEL + ", "
				+ DB_DEVICE_IP + ", "
				+ DB_DEVICE_MODE + ", "
				+ DB_DEVICE_DISABLED + ", " 
				+ DB_DEVICE_GROUPID + ", " 
				+ DB_DEVICE_ORDERNUM + ") VALUES ("				
                + mInfo.getDevType() +", "			
				+ "?, "
				+ "?, "
				+ "?, "
                + "?, "
                + "?, "
				+ "?, "
				+ mInfo.getDevMode() + ", "
				+ nDisable + ", "
				+ nGroupID + ", "
				+ nIndex +")";
		try {
			_db.execSQL(strQuery, new Object[] {
					mInfo.getDevUdn(),
					mInfo.getDevName(),
					mInfo.getDevIconUrl(),
					mInfo.getFWVersion(),
					mInfo.getDevModel(),
					mInfo.getDevIpAddress() });	
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}						
		return true;		
	}

	/**
	 * Rebuilds arList with the named group's devices in ascending order number; the group id and
	 * order number columns are selected but not copied into the DeviceItem.
	 */
	public boolean getGroupDeviceList(String strGroupName, ArrayList<DeviceItem> arList)
	{
		if (strGroupName == null
				||arList == null)
			return false;
		
		int nGroupID = getGroupID(strGroupName);

		if (nGroupID == -1)
			return false;

		// The list is left untouched when the group is not found, but is cleared before the query
		// runs.
		arList.clear();
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery("SELECT " 
                + DB_DEVICE_TYPE + ", "
                + DB_DEVICE_UDN + ", "
                + DB_DEVICE_NAME + ", "
								+ DB_DEVICE_ICON + ", "
                + DB_DEVICE_FWVERSION + ", "
								+ DB_DEVICE_MODEL + ", "
                + DB_DEVICE_IP + ", "
								+ DB_DEVICE_MODE + ", "
								+ DB_DEVICE_DISABLED + ", "
								+ DB_DEVICE_GROUPID + ", "
                + DB_DEVICE_ORDERNUM 
								+" FROM " + DB_DEVICE
								+ " WHERE " + DB_DEVICE_GROUPID + " = " + nGroupID							
								+ " ORDER BY " + DB_DEVICE_ORDERNUM + " ASC"
					,null);
		} catch(SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			if(cursor.moveToFirst()){
				do{
                    int nType = cursor.getInt(0);
                    String deviceudn =cursor.getString(1);
                    String devicename =cursor.getString(2);
                    String deviceicon =cursor.getString(3);
                    String devicefwversion =cursor.getString(4);
                    String devicemodel =cursor.getString(5);
                    String deviceip =cursor.getString(6);
										int devicemode = cursor.getInt(7);
										int deviceDisabled = cursor.getInt(8);
										boolean bDis = false;
										if (deviceDisabled == 1)
											bDis = true;
                    // Constructor argument order differs from the column order: name and ip come
                    // before udn.
                    DeviceItem infoData = new DeviceItem(nType, devicename, deviceip, deviceudn, deviceicon,
                                                            devicefwversion, devicemodel, devicemode, bDis);
                    arList.add(infoData);

				}while(cursor.moveToNext());			
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
			cursor.close();
			return false;
		}
        cursor.close();

		return true;		
	}

	/**
	 * Upserts by udn within the named group. If a row with the same udn exists, it rewrites name,
	 * icon, version, model, ip and the disabled flag, keeping type, mode and order. Otherwise it
	 * appends through insertDeviceToGroup.
	 */
	public boolean insertDeviceToGroupAvoidSameUdn(String strGroupName,DeviceItem mInfo)
	{
		String strQuery;
		boolean bRet = false;
		if (strGroupName == null
				||mInfo == null)
			return bRet;
		
		int nGroupID = getGroupID(strGroupName);
		if (nGroupID == -1)
			return bRet;
		
		strQuery = "SELECT * FROM " + DB_DEVICE
				+ " WHERE " + DB_DEVICE_GROUPID + " = " + nGroupID 
				+ " AND " + DB_DEVICE_UDN + " = ?";

		int nCnt = -1;
		Cursor cursor = null;
		try {
			// String.valueOf turns a null udn into the text null rather than binding SQL NULL.
			cursor = _db.rawQuery(strQuery, new String[] { String.valueOf(mInfo.getDevUdn()) });
		} catch(SQLException e) {
			e.printStackTrace();
			return bRet;
		}
		
		try {
			if (cursor.getCount()>0) {
				if (cursor.moveToFirst())
				{
					// Column 0 of SELECT * is cnt, the row's primary key, which targets the
					// UPDATE; when several rows share the udn, only the first returned is updated.
					nCnt = cursor.getInt(0);
				}
				if (nCnt!=-1) {
					int nDisable = 0;
					if (mInfo.getDisabled())
						nDisable = 1;
					strQuery = "UPDATE " + DB_DEVICE + " SET "
                      + DB_DEVICE_NAME + "=?, "
													+ DB_DEVICE_ICON + "=?, "
                          + DB_DEVICE_FWVERSION + "=?, "
                          + DB_DEVICE_MODEL + "=?, "
                          + DB_DEVICE_IP + "=?, "
													+ DB_DEVICE_DISABLED + "=" + nDisable
													+" WHERE " + DB_DEVICE_CNT + "=" + nCnt;
					_db.execSQL(strQuery, new Object[] {
							mInfo.getDevName(),
							mInfo.getDevIconUrl(),
							mInfo.getFWVersion(),
							mInfo.getDevModel(),
							mInfo.getDevIpAddress() });
					bRet = true;

				}
			} else {
				bRet = insertDeviceToGroup(strGroupName, mInfo);
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
		} finally {
			// Closes the cursor on every path once the query has succeeded, including when the
			// update throws; a printed exception leaves the result false.
			cursor.close();
		}
				
		return bRet;		
	}
	
	/**
	 * Rewrites name, icon, version, model, ip and the disabled flag on every device row with the
	 * item's udn, across all groups, returning true if at least one row was found.
	 */
	public boolean updateDeviceByUdn(DeviceItem mInfo)
	{
		String strQuery;
		boolean bRet = false;
		if (mInfo == null)
			return bRet;
		
		
		strQuery = "SELECT * FROM " + DB_DEVICE
				+ " WHERE " + DB_DEVICE_UDN + " = ?";


		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(strQuery, new String[] { String.valueOf(mInfo.getDevUdn()) });
		} catch(SQLException e) {
			e.printStackTrace();
			return bRet;
		}
		
		try {
			if ((cursor.getCount()>0)&&(cursor.moveToFirst())) {
				do{				
					// Each matching row is updated by its cnt key, one at a time, while the cursor
					// over the same table is still open.
					int nCnt = cursor.getInt(0);
					int nDisable = 0;
					if (mInfo.getDisabled())
						nDisable = 1;
					strQuery = "UPDATE " + DB_DEVICE + " SET "
                            + DB_DEVICE_NAME + "=?, "
														+ DB_DEVICE_ICON + "=?, "
                            + DB_DEVICE_FWVERSION + "=?, "
                            + DB_DEVICE_MODEL + "=?, "
                            + DB_DEVICE_IP + "=?, "
														+ DB_DEVICE_DISABLED + "=" + nDisable
														+" WHERE " + DB_DEVICE_CNT + "=" + nCnt;
					_db.execSQL(strQuery, new Object[] {
							mInfo.getDevName(),
							mInfo.getDevIconUrl(),
							mInfo.getFWVersion(),
							mInfo.getDevModel(),
							mInfo.getDevIpAddress() });
					bRet = true;
				} while (cursor.moveToNext());			
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
		} finally {
			cursor.close();
		}
				
		return bRet;		
	}

	/**
	 * Overwrites every field except group and order of the device at position nIndex in the named
	 * group; returns true even when no row has that order number, since execSQL reports no row
	 * count.
	 */
	public boolean updateDeviceToGroup(String strGroupName, int nIndex,DeviceItem mInfo)
	{
		
		String strQuery;
		if (strGroupName == null
				||mInfo == null)
			return false;
		
		int nGroupID = getGroupID(strGroupName);
		if (nGroupID == -1)
			return false;

		int nDisable = 0;
		if (mInfo.getDisabled())
			nDisable = 1;		
		strQuery = "UPDATE " + DB_DEVICE + " SET "
					+ DB_DEVICE_TYPE + "=" + mInfo.getDevType() + ", "
					+ DB_DEVICE_UDN + "=?, "
					+ DB_DEVICE_NAME + "=?, "	
						+ DB_DEVICE_ICON + "=?, "
					+ DB_DEVICE_FWVERSION + "=?, "
					+ DB_DEVICE_MODEL + "=?, "
					+ DB_DEVICE_IP + "=?, "	
					+ DB_DEVICE_MODE + "=" + mInfo.getDevMode() + ", "
					+ DB_DEVICE_DISABLED + "=" + nDisable
					+" WHERE " + DB_DEVICE_GROUPID + "=" + nGroupID			
					+" AND " + DB_DEVICE_ORDERNUM + "=" + nIndex;		
		try {
			_db.execSQL(strQuery, new Object[] {
					mInfo.getDevUdn(),
					mInfo.getDevName(),
					mInfo.getDevIconUrl(),
					mInfo.getFWVersion(),
					mInfo.getDevModel(),
					mInfo.getDevIpAddress() });					
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}				
		
		return true;		
	}
	
	/**
	 * Adds a group row, duplicates included. Any straight apostrophe in the name becomes a
	 * full-width one before the name is quoted into the SQL, so the stored name can differ from
	 * the one passed and lookups by the original name will not find it.
	 */
	public boolean createGroup(String strGroupName)
	{
		if (strGroupName == null)
		return false;
		String strGroup;
		if (strGroupName.matches(".*'.*"))
		{
			strGroup = strGroupName.replace("'", "＇");
		}else{
			strGroup = strGroupName;
		}
		try{
            _db.execSQL("INSERT INTO " + DB_GROUP + " ("
                                    + DB_GROUP_NAME + ") VALUES ('" 
                                    + strGroup + "')");
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes the group's device rows first, then the group row; if the second delete fails, the
	 * group remains but its devices are gone.
	 */
	public boolean deleteGroup(String strGroupName)
	{
		if (strGroupName == null)
			return false;

		int nGroupID = getGroupID(strGroupName);
		if (nGroupID == -1){
			return false;
		}
			
		try{
			_db.execSQL("DELETE FROM " + DB_DEVICE 
                                            + " WHERE " + DB_DEVICE_GROUPID + " = " + nGroupID);	
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
		
		try{
			_db.execSQL("DELETE FROM " + DB_GROUP 
                                            + " WHERE " + DB_GROUP_ID + " = " + nGroupID);	
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Removes all devices from the named group but keeps the group itself.
	 */
	public boolean clearGroup(String strGroupName)
	{
		if (strGroupName == null)
			return false;
		
		int nGroupId = getGroupID(strGroupName);
		if (nGroupId == -1)
			return false;

		try{
			_db.execSQL("DELETE FROM " + DB_DEVICE 
                                            + " WHERE " + DB_DEVICE_GROUPID + " = " + nGroupId);	
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
				
		return true;		
	}

	/**
	 * Deletes devices in the named group whose name equals devicename; once the group exists it
	 * returns true whether the delete succeeds or matches any rows.
	 */
	public boolean clearGroupData(String strGroupName,String devicename)
	{

		if (strGroupName == null)
			return false;

		int nGroupId = getGroupID(strGroupName);
		if (nGroupId == -1)
			return false;

		try{
			_db.execSQL("DELETE FROM " + DB_DEVICE
                    + " WHERE " + DB_DEVICE_GROUPID + "=" + nGroupId + " AND "
                    + DB_DEVICE_NAME + "=?", new Object[] { devicename });
		} catch(SQLException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * Looks up a group's id by exact name using a bound parameter; returns -1 for a null name, no
	 * match, or an error, which every caller checks as the not-found value.
	 */
	private int getGroupID(String strGroupName)
	{
		int nGroupID = -1;
		if (strGroupName == null)
			return nGroupID;

        String strQuery ="SELECT " + DB_GROUP_ID
                + " FROM " + DB_GROUP
                + " WHERE " + DB_GROUP_NAME + " = ?";
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(strQuery, new String[] { strGroupName });
			if(cursor==null)
				return nGroupID;
		} catch(SQLException e) {
			e.printStackTrace();
			return nGroupID;
		}

		try {
			if(cursor.getCount()>0) {
				cursor.moveToFirst();
				nGroupID = cursor.getInt(0);
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
			cursor.close();
			return -1;
		}
        cursor.close();
        return nGroupID;
	}
	
}
