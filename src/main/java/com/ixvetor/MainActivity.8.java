package com.ixvetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.McntJniController;
import com.torvovan.McntJniControllerCallBack;
import com.torvovan.photo.GalleryViewController;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.http.HttpServer;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.player.MetaInfo;
import com.ixvetor.playto.Playto;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexSession;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALSession;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface {

	public static WifiDirectWrapper mWidiWrapper = null;

	public static Typeface SYSTEM_FONT = null;
	public static Typeface SYSTEM_BOLD_FONT = null;

	public static boolean CURRENT_RANDOM_MODE = false;

	public static boolean bTIDAL = true;
	public static boolean bDropbox = true;
	public static boolean bOneDrive = true;
	public static boolean bVeltabex = true;

	public static Context mContext = null;

	public static MetaInfo mMetaInfo = null;
	public static Handler mMainHandler = null;

	/**
	 * While true, the next connected Wi-Fi check does the full JNI init and then clears it.
	 */
	public static boolean bAppStart = false;

	public static DeviceManager deviceManager;
	/**
	 * Starts at 0, so the first random draw is never rejected.
	 */
	public static int nPort;
	public static String strAddress;

	public static boolean bWifiLAN = false;
	public AlertDialog.Builder mAlertNoticeMessage = null;
	public AlertDialog mAlertDlgNoticeMessage = null;

	public AlertDialog.Builder AdClose = null;
	public AlertDialog AdAlertClose = null;

	Button btnLeft;
	Button btnRight;

	public int nRepeat;

	Button btnViewControlSeekOpen;

	public static String tidal_countryCode = null;
	public static int tidal_streamingMode = 0;

	public static int veltabex_streamingMode_Wifi;

	public static int nBrowseSortOption = 0;

	public HttpServer mHttpServer;

	/**
	 * True when the last Wi-Fi check found a change in state or address.
	 */
	public static boolean bWifiChange = false;

	public void getWifiConnectionCheck(boolean ruuning, String ipaddress) {

		bWifiLAN = getWifiConnectionState();
		DLog.d("MainActivity", "=============== getWifiConnectionCheck ================");
		if (bWifiLAN) {
			DLog.d("MainActivity", " >> Wifi ON ");
			// WiFi Direct
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
				DLog.d("MainActivity", "----------- support wifi direct -------------");
				DLog.d("MainActivity", " >> IP Address : " + mWidiWrapper.getLocalIpAddress());

				// Skips all restarts when Wi-Fi is still on and the previous address is known and
				// equal to the current one; a previous value of "N/A" always counts as a change.
				if (!ipaddress.equals("N/A") && ruuning == bWifiLAN && ipaddress.equals(mWidiWrapper.getLocalIpAddress())) {
					DLog.d("MainActivity", " >> 와이파이 변경 사항 없습니다. ");
					bWifiChange = false;
					return;
				} else {

					// pick a new random port in 10000..19999 that differs from the current one
					int randomNum;
					do {
						// Math.random() is in [0, 1), so this yields 10000..19999; e.g. 0.4321 *
						// 10000 = 4321, giving port 14321.
						randomNum = (int) (Math.random() * (20000 - 10000)) + 10000;
					} while (nPort == randomNum);
					nPort = randomNum;

					bWifiChange = true;

					//Http
					if(mHttpServer != null){
						// The old server is stopped before its reference is replaced, so it is not
						// left running unreferenced on the previous port.
						mHttpServer.stopServer();
					}

					Playto.mMainHandler.sendEmptyMessage(43690);

					mHttpServer = new HttpServer();
					boolean bRet = mHttpServer.startServer(nPort);

					// The address and base URL change only when the server started; on failure
					// they keep their previous values.
					if (bRet) {

						deviceManager.strAndroidIp = mWidiWrapper.getLocalIpAddress();
						strAddress = "http://" + mWidiWrapper.getLocalIpAddress() + ":" + nPort + "/";
					}

					// A null or empty address becomes "N/A", and the JNI controller is then not
					// restarted for this change.
					if (deviceManager.strAndroidIp == null || deviceManager.strAndroidIp.length() == 0) {
						deviceManager.strAndroidIp = "N/A";
						return;
					}

					if (deviceManager.strAndroidIp.equals("N/A")) {
						return;
					}
				}

			}
			// Wifi
			else {
				if (!ipaddress.equals("N/A") && ruuning == bWifiLAN && ipaddress.equals(getLocalIpAddress())) {
					DLog.d("MainActivity", " >> 와이파이 변경 사항 없습니다. ");
					bWifiChange = false;
					return;
				} else {
					// pick a new random port in 10000..19999 that differs from the current one
					int randomNum;
					do {
						randomNum = (int) (Math.random() * (20000 - 10000)) + 10000;
					} while (nPort == randomNum);
					nPort = randomNum;

					if(mHttpServer != null){
						mHttpServer.stopServer();
					}

					Playto.mMainHandler.sendEmptyMessage(43690);

					mHttpServer = new HttpServer();
					boolean bRet = mHttpServer.startServer(nPort);
					// In this branch a failed server start still falls through to the JNI restart
					// below, with the old address.
					if (bRet) {
						deviceManager.strAndroidIp = getLocalIpAddress();
						if (deviceManager.strAndroidIp.equals("N/A")) {
							return;
						}
						strAddress = "http://"+getLocalIpAddress()+":" + nPort + "/";
					}
				}

			}

			// The first connected check after launch opens the database and starts discovery once;
			// later checks stop and restart the controller so it runs again after the address
			// change.
			bWifiChange = true;
			if (bAppStart) {
				McntJniController.init();
				String strDbPath = mContext.getExternalFilesDir(null).getPath() + "/" + "mconnect.db";
				int nRet = 0;
				nRet = McntJniController.open(true, "com.torvovan", strDbPath);

				// Start and discovery only follow a successful open (0), but bAppStart is cleared
				// either way.
				if (nRet == 0) {
					McntJniController.start();
					McntJniController.enableEvent(true);
					deviceManager.searchDevices();
				}
				bAppStart = false;
			} else {
				if (McntJniController.isRunning()) {
					McntJniController.stop();
				}
				McntJniController.start();
				McntJniController.enableEvent(true);
				McntJniController.searchDevice();
			}

		} else {

			// Wi-Fi off: returns quietly only when the previous state was also off with no
			// address; otherwise the server is stopped and the notice shown.
			if (ipaddress.equals("N/A") && ruuning == bWifiLAN) {
				DLog.d("MainActivity", " >> 와이파이 변경 사항 없습니다. ");
				bWifiChange = false;
				return;
			}

			bWifiLAN = false;
			strAddress = "N/A";
			deviceManager.strAndroidIp = strAddress;
			bWifiChange = true;
			if(mHttpServer != null){
				mHttpServer.stopServer();
			}
			Playto.mMainHandler.sendEmptyMessage(43690);

			// The dialog is built on the UI thread, so this method may be called from any thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only one notice dialog is kept; a visible one is dismissed before it is
					// replaced.
					if (mAlertDlgNoticeMessage != null && mAlertDlgNoticeMessage.isShowing()) {
						mAlertDlgNoticeMessage.dismiss();
					}

					mAlertNoticeMessage = new AlertDialog.Builder(MainActivity.this);
					mAlertDlgNoticeMessage = mAlertNoticeMessage.create();

					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vd = li.inflate(R.layout.dialog_noticemessage_okcancel_h, null);

					TextView txtTitle = (TextView) vd.findViewById(R.id.dialog_txt_title);
					TextView txtMessage = (TextView) vd.findViewById(R.id.dialog_txt_message);
					Button btnLeft = (Button) vd.findViewById(R.id.dialog_btn_left);
					Button btnRight = (Button) vd.findViewById(R.id.dialog_btn_right);

					txtTitle.setVisibility(View.VISIBLE);
					txtMessage.setVisibility(View.VISIBLE);
					btnLeft.setVisibility(View.VISIBLE);
					btnRight.setVisibility(View.GONE);

					txtTitle.setText(R.string.notice);
					txtMessage.setText(R.string.wifi_network_is_disconnected);
					btnLeft.setText(R.string.ok);

					txtTitle.setTypeface(SYSTEM_BOLD_FONT);
					txtMessage.setTypeface(SYSTEM_FONT);
					btnLeft.setTypeface(SYSTEM_FONT);

					btnLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAlertDlgNoticeMessage.dismiss();
						}
					});

					// setContentView follows show() because the dialog installs its own layout
					// when first shown, which would replace a view set earlier.
					mAlertDlgNoticeMessage.show();
					mAlertDlgNoticeMessage.setCanceledOnTouchOutside(false);
					mAlertDlgNoticeMessage.setContentView(vd);
				}
			});
		}

	}

	/**
	 * Returns the first non-loopback IPv4 address, replaced by one on an "eth" interface and,
	 * last, by wlan0's. Returns "N/A" when none is found or the interface list can't be read.
	 */
	public static String getLocalIpAddress() {
		DLog.d("MainActivity", "===========getLocalIpAddress==========");

		String LocalIP = "N/A";
		try {
			NetworkInterface intf = null;
			InetAddress inetAddress = null;

			NetworkInterface.getNetworkInterfaces();
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

			while (en.hasMoreElements()) {
				intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements())
				{
					inetAddress = enumIpAddr.nextElement();
					if (!(inetAddress.isLoopbackAddress())) {
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
							if (LocalIP.equals("N/A")) {
								LocalIP = inetAddress.getHostAddress().toString();
							} else {
								if (intf.getName().startsWith("eth")) {
									LocalIP = inetAddress.getHostAddress().toString();
								}
							}
							if (intf.getName().equals("wlan0")) {
								LocalIP = inetAddress.getHostAddress().toString();
							}
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		DLog.d("MainActivity", ">> [0] LocalIP : " + LocalIP);
		return LocalIP;
	}

	/**
	 * Returns only wlan0's IPv4 address, or "N/A"; addresses on other interfaces are only logged.
	 */
	public static String getLocalChangeIpAddress() {
		DLog.d("MainActivity", "===========getLocalIpAddress==========");
		String LocalIP = "N/A";
		try {
			NetworkInterface intf = null;
			InetAddress inetAddress = null;

			NetworkInterface.getNetworkInterfaces();
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

			while (en.hasMoreElements()) {
				intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements())
				{
					inetAddress = enumIpAddr.nextElement();
					if (!(inetAddress.isLoopbackAddress())) {
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
							if (LocalIP.equals("N/A")) {
								inetAddress.getHostAddress().toString();
								DLog.d("MainActivity", "IP_NONE N/A  [  " + intf.getName() + " ]" + " : " + inetAddress.getHostAddress().toString());
							} else {
								if (intf.getName().startsWith("eth")) {
									DLog.d("MainActivity", "WIFI_DEVICE_PREFIX [  " + intf.getName() + " ]" + " : " + inetAddress.getHostAddress().toString());
								} else {
									DLog.d("MainActivity", "WI-FI Direct [  " + intf.getName() + " ]" + " : " + inetAddress.getHostAddress().toString());
								}
							}
							if (intf.getName().equals("wlan0")) {
								LocalIP = inetAddress.getHostAddress().toString();
							}
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		DLog.d("MainActivity", ">> [0] LocalIP : " + LocalIP);
		return LocalIP;
	}

	public void startPlayToDevice(final McntJniControllerCallBack.BooleanCallResponseCallback callback, final String strDeviceUdn) {
		if (callback == null) {
			return;
		}

		if (strDeviceUdn == null || strDeviceUdn.length() == 0) {
			callback.onReturnCallback(false);
			return;
		}

		boolean bRet = startPlayToDevice(strDeviceUdn);
		callback.onReturnCallback(bRet);
	}

	/**
	 * data is only null-checked; the item played always comes from mMetaInfo.
	 */
	public void startPlayer(final Object data) {
		if (data == null) {
			return;
		}

		final ContentItem _data = mMetaInfo.getTrackMeta();

		// Item class 7 opens the gallery, local mode 6 takes the TIDAL route and mode 7 the Veltabex
		// route; the URL from each callback is written into the item and the metadata before
		// playback is handed on.
		if ( _data.getItemClass() == 7) {
			Intent it = new Intent(this, GalleryViewController.class);
			startActivity(it);
		} else if (_data.getLocalMode() == 6) {
			// Item class 9 uses the video URL, which also becomes the proxy URL.
			if (_data.getItemClass() == 9) {
				TIDALSession.getVideoStreamURL(new TIDALCallBack.TIDALResponseStreamURLCallback() {

					@Override
					public void onResponse(String res) {

						_data.setURI(res);
						mMetaInfo.setTrackURI(res);
						mMetaInfo.setTrackProxyUrl(res);
						mMetaInfo.setTIDALCodecInfo(res);

						startPlayer(_data);
						mMainHandler.sendEmptyMessage(43969);

					}
				}, _data.getId(), tidal_streamingMode, tidal_countryCode);
			} else {
				TIDALSession.getStreamURL(new TIDALCallBack.TIDALResponseStreamURLCallback() {

					@Override
					public void onResponse(String res) {

						_data.setURI(res);
						mMetaInfo.setTrackURI(res);
						mMetaInfo.setTIDALCodecInfo(res);

						startPlayer(_data);
						mMainHandler.sendEmptyMessage(43969);
					}
				}, _data.getId(), tidal_streamingMode, tidal_countryCode);
			}
		} else if (_data.getLocalMode() == 7) {
			VeltabexSession.track_getFileUrl(new VeltabexCallBack.ResponseStringCallback() {
				@Override
				public void onResponse(String res) {
					_data.setURI(res);
					mMetaInfo.setTrackURI(res);
					mMetaInfo.setTIDALCodecInfo(res);
					startPlayer(_data);
					mMainHandler.sendEmptyMessage(43969);
				}
			}, "VELTABEX_APP_ID", veltabex_streamingMode_Wifi, _data.getId());

		} else {
			// 로컬
			DLog.d("MainActivity", ">> 일반 재생  ");
			startPlayer(_data);
			mMainHandler.sendEmptyMessage(43969);
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		int key_code = keyCode;
		switch (key_code) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			setVolumeUp();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			setVolumeDown();
			break;
		// Back never leaves directly; it always opens the exit dialog and is consumed.
		case KeyEvent.KEYCODE_BACK:

			if (AdAlertClose != null && AdAlertClose.isShowing()) {
				AdAlertClose.dismiss();
			}

			AdClose = new AlertDialog.Builder(MainActivity.this);
			AdAlertClose = AdClose.create();
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vde = li.inflate(R.layout.layout_dialog_exit, null);

			Button btnOK = (Button) vde.findViewById(R.id.dialog_exit_btn_positive);
			Button btnCancel = (Button) vde.findViewById(R.id.dialog_exit_btn_negative);

			// The negative button saves settings and the last player device, then exits; the
			// positive button only dismisses.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("StringFormatInvalid")
				@Override
				public void onClick(View v) {

					setRandomModeBoolean(CURRENT_RANDOM_MODE);
					setRepeatModeValue(nRepeat);
					setDropboxSettingValue(bDropbox);
					setOneDriveSettingValue(bOneDrive);

					put("com.renlatra.menu", bTIDAL);
					put("com.veltabex.menu", bVeltabex);

					// The seek bar state is saved only when that button exists.
					if (btnViewControlSeekOpen != null) {
						put("com.torvovan.ui.seekbar", btnViewControlSeekOpen.isSelected());
					}

					put("com.conversdigial.sortoption", nBrowseSortOption);

					// save current device
					if (deviceManager != null) {
						String strUdn = deviceManager.getCurrentPlayerDevice().strUdn;
						put("com.ixvetor.key", strUdn); //<----- 마지막 장치
					}

					AppFinish();
				}
			});

			btnOK.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("StringFormatInvalid")
				@Override
				public void onClick(View v) {
					AdAlertClose.dismiss();
				}
			});


			AdAlertClose.show();
			AdAlertClose.setContentView(vde);
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ending the process after destroy means none of the static fields here carry over into
		// the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Stops the HTTP server, playback and the player service before finishing; onDestroy then ends
	 * the process.
	 */
	public void AppFinish() {

		if(mHttpServer != null){
			mHttpServer.stopServer();
		}

		clickStop();
		Intent inService = new Intent().setAction("com.ixvetor.player.PlayerViewControllerService");
		inService.setPackage("com.ixvetor");
		stopService(inService);
		moveTaskToBack(true);
		finish();
	}

	private View.OnClickListener clickStop = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickStop();
		}
	};

	/**
	 * Holds the fragment last opened in any container.
	 */
	public static Fragment m_currFragment = null;

	@Override
	public void openFragmentLeft(Fragment a_newFragment, String tag, Bundle a_objBundle, boolean a_bPopBackStack) { // left

		FragmentManager FM = getSupportFragmentManager();
		if (FM.getBackStackEntryCount() >= 1 && a_bPopBackStack) {
			getSupportFragmentManager().popBackStack();
		}

		m_currFragment = a_newFragment;
		// Arguments are set before the transaction, since a fragment's arguments can't be changed
		// once it is added.
		if (a_objBundle != null) {
			m_currFragment.setArguments(a_objBundle);
		}

		FragmentTransaction Ft = this.getSupportFragmentManager().beginTransaction();
		Ft.add(R.id.FragmentContainerLeft, a_newFragment, tag); // add
		Ft.hide(a_newFragment);
		Ft.commit();

	}

	@Override
	public void openFragmentFull(Fragment a_newFragment, String tag, Bundle a_objBundle, boolean a_bPopBackStack) { // full

		m_currFragment = a_newFragment;
		if (a_objBundle != null) {
			m_currFragment.setArguments(a_objBundle);
		}

		FragmentTransaction Ft = getSupportFragmentManager().beginTransaction();
		Ft.add(R.id.FragmentContainerFull, a_newFragment, tag);
		Ft.show(a_newFragment);
		Ft.commit();

	}

	@Override
	public void openFragmentRight(Fragment a_newFragment, String tag, Bundle a_objBundle, boolean a_bPopBackStack) { // right

		FragmentManager FM = getSupportFragmentManager();
		if (FM.getBackStackEntryCount() >= 1 && a_bPopBackStack) {
			getSupportFragmentManager().popBackStack();
		}

		m_currFragment = a_newFragment;
		if (a_objBundle != null) {
			m_currFragment.setArguments(a_objBundle);
		}

		FragmentTransaction Ft = this.getSupportFragmentManager().beginTransaction();
		Ft.add(R.id.FragmentContainerRight, a_newFragment, tag); // add
		Ft.hide(a_newFragment);
		Ft.commit();
	}
}
