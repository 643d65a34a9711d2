package com.torvovan;

/**
 * Stands in for the native UPnP/DLNA control-point library (first step: the calls and their
 * state; the simulated LAN follows).
 */
public class McntJniController {

	public interface SetVolumeCallback {
		void ReturnSetVolume(int result);
	}

	public interface GetVolumeCallback {
		void ReturnGetVolume(int volume);
	}

	public interface GetMaxVolumeCallback {
		void ReturnGetMaxVolume(int maxVolume);
	}

	private static boolean initialized, opened, running, events;
	private static String serverUdn = "", renderUdn = "";
	private static int volume, maxVolume = 100;
	private static boolean mute;

	public static synchronized int init() { initialized = true; return 0; }
	public static synchronized int open(boolean b, String appId, String dbPath) { if (!initialized) return -1; opened = true; return 0; }
	public static synchronized int start() { if (!opened) return -1; running = true; return 0; }
	public static synchronized int stop() { running = false; return 0; }
	public static synchronized boolean isRunning() { return running; }
	public static synchronized int enableEvent(boolean enable) { events = enable; return 0; }
	public static synchronized int changeEvent(VolumeCheck out) { return -1; }
	public static synchronized int searchDevice() { return running ? 0 : -1; }
	public static synchronized int removeAllDevice() { return 0; }
	public static synchronized DeviceItem[] getDeviceList() { return new DeviceItem[0]; }
	public static synchronized int isConnection(String udn) { return -1; }
	public static synchronized int getDeviceInformation(DeviceItem out, String udn) { return -1; }
	public static synchronized int getDeviceInformationServer(DeviceItem out, String udn) { return -1; }
	public static synchronized int selectServerUdn(String udn) { return -1; }
	public static synchronized int selectRenderUdn(String udn) { return -1; }
	public static synchronized BrowseList browse(String objectId, int start, int count) { return null; }
	public static synchronized BrowseList browseBySort(String objectId, String sortCriteria, int start, int count) { return null; }
	public static synchronized String getSortList(String udn) { return ""; }
	public static synchronized String getItemMetaDataString(ContentItem item, String protocolInfo, String extra) { return ""; }
	public static synchronized int setURI(String uri, String metadata) { return -1; }
	public static synchronized int avPlay() { return -1; }
	public static synchronized int avPause() { return -1; }
	public static synchronized int avStop() { return -1; }
	public static synchronized int avSeek(int seconds) { return -1; }
	public static synchronized int getPlayInfo(PlayInfo out) { return -1; }
	public static synchronized int getVolume() { return volume; }
	public static synchronized int getMaxVolume() { return maxVolume; }
	public static synchronized int setVolume(int v) { if (v < 0 || v > maxVolume) return -1; volume = v; return 0; }
	public static synchronized int setMute(boolean m) { mute = m; return 0; }
}
