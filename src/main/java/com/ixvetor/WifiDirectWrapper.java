/*
 * Reads this device's IPv4 address on the connected Wi-Fi network as dotted text. The constructor
 * keeps only the context; getLocalIpAddress asks WifiManager on each call.
 */
package com.ixvetor;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDeviceList;

/**
 * Wi-Fi Direct helper of MainActivity: it reports the device's address on the Wi-Fi network.
 * MainActivity implements IwifiDirectInterface for the Wi-Fi Direct results.
 */
public class WifiDirectWrapper {

	public interface IwifiDirectInterface {
		void onSucess(String actionName);

		void onFailure(int reason);

		void onConnectError(int reason);

		void onPeersAvailable(WifiP2pDeviceList peerList);
	}

	private Context mContext;

	public WifiDirectWrapper(Context context, String tag, IwifiDirectInterface listener) {
		mContext = context;
	}

	/**
	 * The IPv4 address of this device on the connected Wi-Fi, or "N/A" with none.
	 */
	public String getLocalIpAddress() {
		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		// A missing manager, missing connection info or an address of 0 all mean there is no
		// address to show.
		if (info == null || info.getIpAddress() == 0) {
			return "N/A";
		}
		int ip = info.getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
