/*
 * Builds and holds two device lists for a picker, players (renderers) and servers (media sources),
 * and tracks which player and which server are selected. Each list is rebuilt from fixed rows plus
 * the native list from McntJniController.getDeviceList: updateDevices rebuilds both lists, while
 * updateServerDevice and updatePlayerDevice rebuild one each. After a rebuild, header rows carry
 * nDevType -1, local rows 1 and native devices 0. The lookup methods rely on that marking to tell
 * local rows from remote ones. The set methods find a row by UDN and, for remote rows, ask native
 * code to select it before storing it in selectPlayer or selectServer.
 */
package com.ixvetor.manager;

import android.os.Build;

import com.torvovan.DeviceItem;
import com.torvovan.McntJniController;
import com.ixvetor.MainActivity;
import com.ixvetor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceManager {
	private static final String TAG = "DeviceManager";
		
	public static final String RENDERERKEY = "com.ixvetor.key";
	
	// device info
	ArrayList<DeviceItem> 	arPlayer;
	/**
	 * Rebuilt by the update methods; header rows are counted in sizes and indexes, so index 0 of
	 * each list is a header.
	 */
	ArrayList<DeviceItem> 	arServer;
	public DeviceItem 		selectPlayer;
	public DeviceItem 		selectServer;
	/**
	 * True when selectPlayer is the local device, false after a remote selection or resetPlayer.
	 */
	public boolean			bLocalPlayer;
	/**
	 * Set true by the constructor and removeAllDevices, and false by every rebuild method.
	 */
	public boolean			bChangedDevices;
	/**
	 * Copied into the local rows only when they are built, so it must be set before a rebuild or
	 * getLocalServer for them to carry it.
	 */
	public String 			strAndroidIp;
	String strLocalPlayerName = "My " + android.os.Build.MODEL;
	/**
	 * isEnableServerWithUdn accepts this display name as well as "Local" for local storage.
	 */
	public String strLocalServerName = "Local Storage : " + android.os.Build.MODEL;
	
	public DeviceManager() {		
		arPlayer = new ArrayList<DeviceItem>();
		arServer = new ArrayList<DeviceItem>();
		// Placeholders only; both are replaced below once the lists exist.
		selectPlayer = new DeviceItem();
		selectServer = new DeviceItem();
		updateDevices();
		
		bLocalPlayer = true;
		// updateDevices always puts a header at arPlayer index 0 and the local player at index 1,
		// so get(1) is the local player; the server selection starts at local storage.
		selectPlayer = arPlayer.get(1);
		selectServer = getLocalServer();
		bChangedDevices = true;
	}
	
	/**
	 * Only native state and the flag change here; the lists keep their rows until an update method
	 * runs.
	 */
	public void removeAllDevices() {
		McntJniController.removeAllDevice();
		bChangedDevices = true;
	}
	
	/**
	 * Does not touch the lists; found devices reach them only through a later update call that
	 * reads getDeviceList.
	 */
	public void searchDevices() {
		McntJniController.searchDevice();
	}
	
	/**
	 * With both cloud flags on, arServer becomes [cloud header, Dropbox, OneDrive, local header,
	 * Local Storage, native servers...] and arPlayer becomes [devices header, Local Player, native
	 * renderers...]. Header names hold String.valueOf of the resource id, that is its decimal
	 * digits, not the text.
	 */
	public void updateDevices() {
		arPlayer.clear();
		arServer.clear();
		
		// Add Local Device(Player)
		DeviceItem tmpLocalStorage = new DeviceItem();
		tmpLocalStorage.nDevType = -1;
		tmpLocalStorage.strUdn = "header";
		tmpLocalStorage.strName = String.valueOf(R.string.devices);
		
		arPlayer.add( tmpLocalStorage );
		
		DeviceItem LocalDevP = new DeviceItem();
		LocalDevP.nDevType = 1;
		LocalDevP.strUdn = "Local";			//id
		LocalDevP.strName = "Local Player : "+android.os.Build.MODEL;		//title
		LocalDevP.strIconUrl = "local";			//icon
		LocalDevP.strIpAddress = strAndroidIp;		//ipaddress
		LocalDevP.strDevModel = android.os.Build.MODEL;	//device model
		LocalDevP.strDevVer = "OS Version : "+android.os.Build.VERSION.SDK_INT;				//device version
		arPlayer.add(LocalDevP);
		
		DeviceItem tmpCloud = new DeviceItem();
		tmpCloud.nDevType = -1;
		tmpCloud.strUdn = "header";
		tmpCloud.strName = String.valueOf(R.string.cloud);
		arServer.add( tmpCloud );
		
		if(MainActivity.bDropbox ) {
			DeviceItem tmpItemDropbox = new DeviceItem();
			tmpItemDropbox.nDevType = 4;
			tmpItemDropbox.strName = "Dropbox";
			tmpItemDropbox.strIconUrl = "4";
			tmpItemDropbox.strUdn = "Dropbox";
			arServer.add( tmpItemDropbox );
		}
		
		if(MainActivity.bOneDrive ) {
			DeviceItem tmpItemOneDrive = new DeviceItem();
			tmpItemOneDrive.nDevType = 5;
			tmpItemOneDrive.strName = "OneDrive";
			tmpItemOneDrive.strIconUrl = "5";
			tmpItemOneDrive.strUdn = "OneDrive";
			arServer.add( tmpItemOneDrive );
		}
		
		DeviceItem tmpLocalRenderer = new DeviceItem();
		tmpLocalRenderer.nDevType = -1;
		tmpLocalRenderer.strUdn = "header";
		tmpLocalRenderer.strName = String.valueOf(R.string.local_storage_home_network);
		arServer.add( tmpLocalRenderer );
		
		DeviceItem tmpItem = new DeviceItem();
		tmpItem.nDevType = 1;
		tmpItem.strName = "Local Storage : "+android.os.Build.MODEL;
		tmpItem.strIconUrl = "1";
		tmpItem.strUdn = "Local";
		arServer.add(tmpItem);
		
		// Add Device: renderers (type 1) go to the player list, servers (type 0) to the server list
		DeviceItem[] result = McntJniController.getDeviceList();
		
		// Native entries whose type is neither 0 nor 1 are dropped; kept ones are rewritten to 0,
		// so in both lists 0 means remote and 1 means local.
		if ((result != null) && (result.length > 0)) {
			List<DeviceItem> listTmp = Arrays.asList(result);
			for (int i = 0; i < listTmp.size(); i++) {
				final DeviceItem deviceItem = listTmp.get(i);
				if (deviceItem.nDevType == 1) {
					deviceItem.nDevType = 0;
					arPlayer.add(deviceItem);
				} else if (deviceItem.nDevType == 0) {
					deviceItem.nDevType = 0;
					arServer.add(deviceItem);
				}
			}
		}
		
		bChangedDevices = false;
	}

	/**
	 * Returns a new item with the same name, icon and "Local" UDN as the Local Storage row, plus
	 * the current IP, so UDN lookups treat it like that row.
	 */
	public DeviceItem getLocalServer() {
		DeviceItem tmpItem = new DeviceItem();
		tmpItem.nDevType = 1;
		tmpItem.strName = "Local Storage : "+android.os.Build.MODEL;
		tmpItem.strIconUrl = "1";
		tmpItem.strUdn = "Local";
		tmpItem.strIpAddress = strAndroidIp;
		return tmpItem;
	}
	
	/**
	 * Same server layout and order as updateDevices, but only native type 0 entries are added;
	 * arPlayer is left as it was even though the flag is cleared.
	 */
	public void updateServerDevice() {
		arServer.clear();
		
		DeviceItem tmpCloud = new DeviceItem();
		tmpCloud.nDevType = -1;
		tmpCloud.strName = String.valueOf(R.string.cloud);
		arServer.add( tmpCloud );
		
		if(MainActivity.bDropbox ) {
			DeviceItem tmpItemDropbox = new DeviceItem();
			tmpItemDropbox.nDevType = 4;
			tmpItemDropbox.strName = "Dropbox";
			tmpItemDropbox.strIconUrl = "4";
			tmpItemDropbox.strUdn = "Dropbox";
			arServer.add( tmpItemDropbox );
		}
		
		if(MainActivity.bOneDrive ) {
			DeviceItem tmpItemOneDrive = new DeviceItem();
			tmpItemOneDrive.nDevType = 5;
			tmpItemOneDrive.strName = "OneDrive";
			tmpItemOneDrive.strIconUrl = "5";
			tmpItemOneDrive.strUdn = "OneDrive";
			arServer.add( tmpItemOneDrive );
		}

		DeviceItem tmpLocalRenderer = new DeviceItem();
		tmpLocalRenderer.nDevType = -1;
		tmpLocalRenderer.strName = String.valueOf(R.string.local_storage_home_network);
		arServer.add( tmpLocalRenderer );
		
		DeviceItem tmpItem = new DeviceItem();
		tmpItem.nDevType = 1;
		tmpItem.strName = "Local Storage : "+android.os.Build.MODEL;
		tmpItem.strIconUrl = "1";
		tmpItem.strUdn = "Local";
		arServer.add(tmpItem);

		// Add Device
		DeviceItem[] result = McntJniController.getDeviceList();
		
		if ((result != null) && (result.length > 0)) {
			List<DeviceItem> listTmp = Arrays.asList(result);
			for (int i = 0; i < listTmp.size(); i++) {
				final DeviceItem deviceItem = listTmp.get(i);
				if (deviceItem.nDevType == 0) {
					deviceItem.nDevType = 0;
					arServer.add(deviceItem);
				}
			}
		}
		
		bChangedDevices = false;
	}
	
	/**
	 * Keeps Local Player at index 1, which the constructor and setLocalPlayer read by position.
	 */
	public void updatePlayerDevice() {
		arPlayer.clear();
		
		// Add Local Device(Player)
		DeviceItem tmpLocalStorage = new DeviceItem();
		tmpLocalStorage.nDevType = -1;
		tmpLocalStorage.strUdn = "header";
		tmpLocalStorage.strName = String.valueOf(R.string.devices);
		
		arPlayer.add( tmpLocalStorage );
		
		DeviceItem LocalDevP = new DeviceItem();
		LocalDevP.nDevType = 1;
		LocalDevP.strUdn = "Local";			//id
		LocalDevP.strName = "Local Player : "+android.os.Build.MODEL;		//title
		LocalDevP.strIconUrl = "local";			//icon
		LocalDevP.strIpAddress = strAndroidIp;		//ipaddress
		LocalDevP.strDevModel = android.os.Build.MODEL;	//device model
		LocalDevP.strDevVer = "OS Version : "+android.os.Build.VERSION.SDK_INT;				//device version
		arPlayer.add(LocalDevP);
		
		// Add Device
		DeviceItem[] result = McntJniController.getDeviceList();
		if ((result != null) && (result.length > 0)) {
			List<DeviceItem> listTmp = Arrays.asList(result);
			for (int i = 0; i < listTmp.size(); i++) {
				final DeviceItem deviceItem = listTmp.get(i);
				if (deviceItem.nDevType == 1) {
					deviceItem.nDevType = 0;
					arPlayer.add(deviceItem);
				}
			}
		}
		
		bChangedDevices = false;
	}
	
	/**
	 * Includes header rows, so two fewer than the selectable rows when no cloud flag is set.
	 */
	public int getServerCount() {
		return arServer.size();
	}


	/**
	 * The match is a substring match and the first hit decides. The local storage row counts as
	 * available without asking native code; other rows need isConnection >= 0.
	 */
	public boolean isServerWithUdn(String strUdn) {
		if( strUdn == null || strUdn.length() == 0 )
			return false;
		
		// Cloud rows come first, so a short search string can match Dropbox or OneDrive before
		// Local or a native UDN.
		for (int i = 0; i < arServer.size(); i++) {
			DeviceItem info = arServer.get(i);
			
			if (info.strUdn.contains(strUdn)) {
				
				if (info.nDevType == 1) {
					return true;
				}
				// Remote Server
				if (McntJniController.isConnection(info.strUdn) >= 0) {
					return true;
				}
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike isServerWithUdn, this is an exact, case-sensitive match against the list and never
	 * asks native code whether the server is reachable.
	 */
	public boolean isEnableServerWithUdn(String strUdn) {
		if( strUdn == null || strUdn.length() == 0 )
			return false;
		
		if( strUdn.equals("Local") || strUdn.equals( strLocalServerName ))
			return true;
		
		for (int i = 0; i < arServer.size(); i++) {
			DeviceItem info = new DeviceItem(arServer.get(i));
			if (info.strUdn.equals(strUdn)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * The match ignores case. The local storage row selects with an empty UDN; a remote row is selected only if
	 * selectServerUdn succeeds. selectServer is left unchanged on any false return.
	 */
	public boolean setServerWithUdn(String strUdn) {
		if( strUdn == null || strUdn.length() == 0 )
			return false;
		
		for (int i = 0; i < arServer.size(); i++) {
			DeviceItem info = new DeviceItem(arServer.get(i));
			if (info.strUdn.equalsIgnoreCase(strUdn)) {
				
				if (info.nDevType == 1) {
					selectServer = info;
					McntJniController.selectServerUdn("");
					return true;
				}

				// Remote Server
				if (McntJniController.selectServerUdn(strUdn) >= 0) {
					selectServer = info;
					return true;
				}

				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Native code is checked and asked to select the renderer before the list is searched. If no
	 * row then matches, the native selection has changed while selectPlayer has not, and false is
	 * returned.
	 */
	public boolean setPlayerWithUdn(String strUdn) {
		if (McntJniController.isConnection(strUdn) >= 0) {
			if (McntJniController.selectRenderUdn(strUdn) >= 0) {
				for (int i = 0; i < arPlayer.size(); i++) {
					DeviceItem item = new DeviceItem(arPlayer.get(i));
					if (item.strUdn.equals(strUdn)) {
						// The local row skips the device information query and is stored as found.
						if (strUdn.equals("Local")) {
							bLocalPlayer = true;
							selectPlayer = item;
						} else {
							bLocalPlayer = false;
							selectPlayer = new DeviceItem(item);
							// A negative result from getDeviceInformation falls back to the list
							// row, so selectPlayer is never left half-filled by a failed query.
							if (McntJniController.getDeviceInformation(selectPlayer, strUdn) < 0) {
								selectPlayer = item;
							}
						}

						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Only the upper bound is checked; a negative nCnt reaches ArrayList.get, which throws.
	 */
	public DeviceItem getServerDevice(int nCnt) {
		if (nCnt >= arServer.size())
			return null;
		
		return arServer.get(nCnt);
	}
	
	public DeviceItem getCurrentServerDevice() {
		return selectServer;
	}

	public int getPlayerCount() {
		return arPlayer.size();
	}
	
	/**
	 * Returns the live list, not a copy, so the next rebuild clears and refills what the caller
	 * holds.
	 */
	public ArrayList<DeviceItem> getPlayer( ){
		return arPlayer;
	}
	
	public DeviceItem getCurrentPlayerDevice() {
		return selectPlayer;
	}
	
	/**
	 * An empty item becomes the selection and native code gets an empty renderer UDN; bLocalPlayer
	 * is false, so neither local nor remote is selected.
	 */
	public void resetPlayer() {
		bLocalPlayer = false;
		selectPlayer = new DeviceItem();
		McntJniController.selectRenderUdn("");
	}
	
	/**
	 * Reads index 1 by position, so it needs a list built by updateDevices or updatePlayerDevice.
	 */
	public void setLocalPlayer() {
		bLocalPlayer = true;
		selectPlayer = arPlayer.get(1);
		McntJniController.selectRenderUdn("");
	}
	
	public DeviceItem getPlayerDevice(int nCnt) {
		if (nCnt >= arPlayer.size())
			return null;
		
		return arPlayer.get(nCnt);
	}
	
	/**
	 * Unlike the index overload, this selects as well as looks up. The loop does not break, so the
	 * last matching row wins, and any non-empty input returns true even when nothing matched and
	 * selectPlayer is unchanged.
	 */
	public boolean getPlayerDevice(String strUdn) {
		if( strUdn == null || strUdn.length() == 0 )
			return false;
		
		for (int i = 0; i < arPlayer.size(); i++) {
			DeviceItem item = new DeviceItem(arPlayer.get(i));
			if (item.strUdn.equals(strUdn)) {
				selectPlayer = item;
			}
		}
		
		return true;
	}
	
}
