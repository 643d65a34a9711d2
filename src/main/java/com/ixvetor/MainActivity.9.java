package com.ixvetor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import com.torvovan.DLog;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.veltabex.sidemenu.Veltabex_LeftSideViewController;
import com.veltabex.sidemenu.Veltabex_LeftSideViewControllerAdatper;
import com.renlatra.sidemenu.LeftSideViewController;
import com.renlatra.sidemenu.LeftSideViewControllerAdatper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface {
	public static Context mContext = null;
	public static Handler mMainHandler = null;

	private DrawerLayout dlDrawer;
	static public String tidal_username=null;
	static public String veltabex_username;
	public static int nTidalMenuIndex = 1;
	public static int nVeltabexMenuIndex;
    static public String strPath = null;
    static public String strAddress;


	private ArrayList<LeftSideViewController> arrMenu = null;
	private ArrayList<Veltabex_LeftSideViewController> arrMenuVeltabex = null;

	private LeftSideViewControllerAdatper adpaterMenu = null;
	private Veltabex_LeftSideViewControllerAdatper adapterMenuVeltabex = null;

	public boolean bTidalMode = true;




	public String sec2string(int nTotSec) {
		String strTime = "00:00";

		if (nTotSec <= 0) {
			strTime = "00:00";
		} else {
			// Once there is at least one hour, minutes wrap at 60, e.g. 3725 gives "1:02:05".
			// Under an hour there are no hours, e.g. 125 gives "02:05". Zero or a negative value
			// gives "00:00".
			int nHour = nTotSec / 3600;
			int nMin, nSec;


			if (nHour > 0) {
				nMin = (nTotSec / 60) % 60;
				nSec = nTotSec % 60;
				strTime = String.format("%01d:%02d:%02d", nHour, nMin, nSec);
			} else {
				nMin = nTotSec / 60;
				nSec = nTotSec % 60;
				strTime = String.format("%02d:%02d", nMin, nSec);
			}
		}
		return strTime;
	}

	private int getPlaylistEditSettingValue() {
		SharedPreferences SP = getSharedPreferences("MConnectPrefName", Context.MODE_PRIVATE);
		return SP.getInt("PlaylistEditMode", 0);
	}

	private void setPlaylistEditSettingValue(int a_bEditMdoe) {
		SharedPreferences SP = getSharedPreferences("MConnectPrefName", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putInt("PlaylistEditMode", a_bEditMdoe);
		// commit writes synchronously, so a read that follows sees the new value.
		SPE.commit();
	}

	private void setRandomModeBoolean(boolean random) {
		SharedPreferences SP = getSharedPreferences("Random", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putBoolean("RandomMode", random);
		SPE.commit();
	}

	private boolean getDropboxSettingValue() {
		SharedPreferences SP = getSharedPreferences("cloud_dropbox", Context.MODE_PRIVATE);
		// With nothing stored yet, Dropbox reads as on, as does OneDrive below.
		return SP.getBoolean("dropboxMode", true);
	}

	private void setDropboxSettingValue(boolean value) {
		SharedPreferences SP = getSharedPreferences("cloud_dropbox", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putBoolean("dropboxMode", value);
		SPE.commit();
	}

	private boolean getOneDriveSettingValue() {
		SharedPreferences SP = getSharedPreferences("cloud_onedrive", Context.MODE_PRIVATE);
		return SP.getBoolean("onedriveMode", true);
	}

	private void setOneDriveSettingValue(boolean value) {
		SharedPreferences SP = getSharedPreferences("cloud_onedrive", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putBoolean("onedriveMode", value);
		SPE.commit();
	}

	private boolean getRandomModeBoolean() {
		SharedPreferences SP = getSharedPreferences("Random", Context.MODE_PRIVATE);
		return SP.getBoolean("RandomMode", false);
	}

	private void setRepeatModeValue(int repeat) {
		SharedPreferences SP = getSharedPreferences("Repeat", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("RepeatMode", repeat);
		SPE.commit();
	}

	private int getRepeatModeValue() {
		SharedPreferences SP = getSharedPreferences("Repeat", Context.MODE_PRIVATE);
		return SP.getInt("RepeatMode", 0);
	}

	public static void put(String key, String value) {
		if (mContext != null) {
			// Each key gets its own preference file named after the key. The typed put and
			// getValue overloads share that file, so a key must keep one type.
			SharedPreferences pref = mContext.getSharedPreferences(key, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.commit();
		}

	}

	public static String getValue(String key, String dftValue) {
		String value = dftValue;
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key,
					MODE_PRIVATE);

			try {
				// Reading a key stored with another type throws, and the catch then leaves
				// dftValue in place.
				value = pref.getString(key, dftValue);
			} catch (Exception e) {
			}
		} else
			value = null;
		return value;
	}

	public static void put(String key, int value) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(key, value);
			editor.commit();
		}

	}

	public static int getValue(String key, int dftValue) {
		int value = dftValue;
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key,
					MODE_PRIVATE);

			try {
				value = pref.getInt(key, dftValue);
			} catch (Exception e) {
			}
		} else
			value = 0;
		return value;
	}

	public static void put(String key, boolean value) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}

	}

	public static boolean getValue(String key, boolean dftValue) {
		boolean value = dftValue;
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key,
					Context.MODE_PRIVATE);

			try {
				value = pref.getBoolean(key, dftValue);
			} catch (Exception e) {
			}
		} else
			value = true;
		return value;
	}

	public void setMenuSetting() {
		arrMenu = new ArrayList<LeftSideViewController>();

		// List order fixes the row positions the click listener reads. The names are passed when
		// the rows are built, so assigning tidal_username or veltabex_username later does not change
		// the rows until this runs again.
		LeftSideViewController sideMenu = new LeftSideViewController(45056, -1, tidal_username);
		arrMenu.add(sideMenu);

		sideMenu = new LeftSideViewController(45057, R.drawable.list_ic_tidal_new, "What's New");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45058, R.drawable.list_ic_tidal_rising, "TIDAL Rising");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45059, R.drawable.list_ic_tidal_discovery, "TIDAL Discovery");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45060, R.drawable.list_ic_tidal_playlists, "Playlists");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45061, R.drawable.list_ic_tidal_genres, "Genres");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45062, R.drawable.list_ic_tidal_mymusic, "My Favorites");
		arrMenu.add(sideMenu);

		sideMenu = new LeftSideViewController(45063, R.drawable.list_ic_tidal_mymusic, "My Playlists");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45064, R.drawable.list_ic_tidal_settings, "Settings");
		arrMenu.add(sideMenu);

		arrMenuVeltabex = new ArrayList<Veltabex_LeftSideViewController>();

		Veltabex_LeftSideViewController sidemenu = new Veltabex_LeftSideViewController(720905, -1, veltabex_username);

		arrMenuVeltabex.add(sidemenu);

		sidemenu = new Veltabex_LeftSideViewController(45056, R.drawable.list_ic_veltabex_search, "Search");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(45057, R.drawable.list_ic_veltabex_discover, "Discover");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(45058, R.drawable.list_ic_veltabex_playlists, "Playlists");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(45059, R.drawable.list_ic_veltabex_favourites, "Favourites");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(45060, R.drawable.list_ic_veltabex_purchases, "Purchases");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(45064, R.drawable.list_ic_veltabex_preferences, "Settings");
		arrMenuVeltabex.add(sidemenu);
	}




	/*
     * File create and path functions.
     */

    public static boolean makeFile(String filepath) {
        // strPath is set before any check, so getPath() sees the new path even when the file
        // cannot be created.
        strPath = mContext.getExternalFilesDir("proxy") + "/"
                + filepath;
        File dir = new File(mContext.getExternalFilesDir("proxy")
                + "/");

        // Both branches end the same way once the directory exists. The result is true if the file
        // already exists or was just created, and false otherwise.
        if (!dir.exists()) {
            dir.mkdirs();
            if (dir.isDirectory()) {
                File file = new File(strPath);
                if (file != null) {
                    if (!file.exists()) {
                    	DLog.i("ProxyFolder", "!file.exists");
                        try {
                            if (file.createNewFile()) {
                                return true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else
                        return true;
                } else
                    return false;
            } else
                return false;
        } else {
            if (dir.isDirectory()) {
                File file = new File(strPath);
                if (file != null) {
                    if (!file.exists()) {
                    	DLog.i("ProxyFolder", "!file.exists");
                        try {
                            if (file.createNewFile()) {
                                return true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else
                        return true;
                } else
                    return false;
            }
        }
        return false;
    }

    public static String getDevicesUUID() {
        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // "" + value turns a null id into the text "null", so hashCode never meets null. The int
        // hashes are widened to long with sign extension before the shift and OR. The same three
        // ids always give the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    public static String getPath() {

        String _strPath = strPath;
        try {
            // Result is strAddress followed by the URL-encoded strPath, so "/" becomes "%2F" and a
            // space becomes "+". If encoding throws, the bare strPath is returned without
            // strAddress.
            _strPath = strAddress + URLEncoder.encode(strPath, "UTF-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return _strPath;
    }

    public static String getPath(int devicemode, String path) {

        String _strPath = path;
        String pathRoot;

        if(devicemode == 6)
            pathRoot = "tidal/";
        else if(devicemode == 7)
            pathRoot = "veltabex/";
        else if(devicemode == 4)
            pathRoot = "dropbox/";
        else if(devicemode == 5)
            pathRoot = "onedrive/";
        else
            pathRoot = "dlna/";

        try {
            // devicemode picks the prefix: 6 gives "tidal/", 7 "veltabex/", 4 "dropbox/", 5
            // "onedrive/", and any other value "dlna/". For example, mode 4 with "a b" gives
            // strAddress + "dropbox/a+b".
            _strPath = strAddress + pathRoot + URLEncoder.encode(path, "UTF-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return _strPath;
    }

    public static boolean setDelete() {
        boolean flag = false;
        File file = new File(mContext.getExternalFilesDir("proxy")
                + "/");
        if (file.isDirectory()) {
            File[] childFileList = file.listFiles();
            // Subdirectories are emptied recursively, because File.delete removes only an empty
            // directory.
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    DeleteDir(childFile.getAbsolutePath());
                } else {
                    childFile.delete();
                }
            }
            // flag reports only that the proxy path was a directory, not that every delete
            // succeeded.
            file.delete();
            flag = true;
        }
        return flag;
    }


    public static void DeleteDir(String path) {
        File file = new File(path);
        File[] childFileList = file.listFiles();
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath());
            } else {
                childFile.delete();
            }
        }
        file.delete();
    }






	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (bTidalMode) {

				// position indexes arrMenu or arrMenuVeltabex according to bTidalMode, so the list on
				// screen must be built from the matching array.
				LeftSideViewController cell = arrMenu.get(position);
				switch (cell.getMenuID()) {

					case 45057:
						nTidalMenuIndex = 1;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45057);
						break;
					case 45058:
						nTidalMenuIndex = 2;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45058);
						break;
					case 45059:
						nTidalMenuIndex = 3;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45059);
						break;
					// The user-name row only resets the index and leaves the drawer open.
					case 45056:
						nTidalMenuIndex = 1;
                        break;
					case 45060:
						nTidalMenuIndex = 4;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45060);
						break;
					case 45061:
						nTidalMenuIndex = 5;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45061);
						break;
					case 45062:
						nTidalMenuIndex = 6;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45062);
						break;
					case 45063:
						nTidalMenuIndex = 7;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45063);
						break;
					// Settings raises bTidalProgress and keeps nTidalMenuIndex unchanged, unlike
					// the other entries.
					case 45064:
						Browser.bTidalProgress = true;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45064);
						break;

				}
				if (adpaterMenu != null) {
					adpaterMenu.notifyDataSetChanged();
				}
			} else {
				Veltabex_LeftSideViewController cell = arrMenuVeltabex.get(position);
				// The Veltabex user-name row uses 720905, which matches no case, so tapping it only
				// refreshes the list. The other ids overlap with the TIDAL ones but go to
				// VELTABEX_HANDLER.
				switch (cell.getMenuID()) {
					case 45056:
						nVeltabexMenuIndex = 1;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(45056);
						break;

					case 45057:
						nVeltabexMenuIndex = 2;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(45057);
						break;

					case 45058:
						nVeltabexMenuIndex = 3;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(45058);
						break;
					case 45059:
						nVeltabexMenuIndex = 4;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(45059);
						break;
					case 45060:
						nVeltabexMenuIndex = 5;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(45060);
						break;
					case 45064:
						nVeltabexMenuIndex = 6;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(45064);

						break;
				}
				if (adapterMenuVeltabex != null) {
					adapterMenuVeltabex.notifyDataSetChanged();
				}
			}

		}
	}

	public void onSucess(String actionName) {
	}

	public void onFailure(int reason) {
	}



	public void onConnectError(int reason) {
	}

	public void onPeersAvailable(WifiP2pDeviceList peerList) {
	}

	public static void noticePopUpWithTitle(int notice, int message, String strmessage){
		Message msg = new Message();
		// The handler receives what 19, with notice in arg1, message in arg2 and the text in obj.
		// mMainHandler must be set before this is called.
		msg.what = 19;
		msg.arg1 = notice;
		msg.arg2 = message;
		msg.obj = strmessage;
		mMainHandler.sendMessage( msg );
	}

}
