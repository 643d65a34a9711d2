/*
 * Reads the device's Wi-Fi hotspot state by looking up WifiManager methods by name through
 * reflection; any failure ends as FAILED or false.
 */
package com.ixvetor;

import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiApManager {

  public final static String WIFI_STATEAP_CHANGED_ACTION = "com.ixvetor.wifiap";

	/**
	 * Keep this order, since getWifiApState picks a constant by its ordinal.
	 */
	public enum WIFI_AP_STATE {
		WIFI_AP_STATE_DISABLING,
		WIFI_AP_STATE_DISABLED,
		WIFI_AP_STATE_ENABLING,
		WIFI_AP_STATE_ENABLED,
		WIFI_AP_STATE_FAILED
	}

	public WIFI_AP_STATE getWifiApState(WifiManager _wifiManager) {
		try {
			Method method = _wifiManager.getClass().getMethod("getWifiApState");

			int tmp = ((Integer) method.invoke(_wifiManager));
			// map state values offset by 10 back onto the enum ordinals
			if (tmp >= 10) {
				tmp = tmp - 10;
			}
			// A returned 13 becomes 3, WIFI_AP_STATE_ENABLED; an index outside 0 to 4 throws and
			// is caught as FAILED.
			return WIFI_AP_STATE.class.getEnumConstants()[tmp];
		} catch (Exception e) {
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	public static boolean isSharingWiFi( WifiManager manager ) {
		try {
			final Method method = manager.getClass().getDeclaredMethod( "isWifiApEnabled" );
			// Needed for getDeclaredMethod results that are not public.
			method.setAccessible( true );
			return (Boolean) method.invoke( manager );
		}
		catch ( final Throwable ignored ) {}

		return false;
	}
}
