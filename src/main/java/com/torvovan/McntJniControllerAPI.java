/*
 * Each public call starts its own thread, makes one McntJniController call there and posts the
 * result through mainHandler, so the caller returns at once and the callback always runs on the
 * main thread. A native status of 0 becomes true and any other value false. GetItemMetaDataString2
 * first chooses a protocolInfo string: the item's stored one, or one built from mimeType.
 */
package com.torvovan;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Callback wrappers over McntJniController: each call runs on a worker thread and its result is
 * posted to the main thread.
 */
public class McntJniControllerAPI {

	/**
	 * Bound to the main looper, so every posted callback runs on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** True when the server is selected. */
	public static void McntDlnaControllerSelectServerUdn(final McntJniControllerCallBack.BooleanCallResponseCallback callback,
			final String udn) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				postBoolean(callback, McntJniController.selectServerUdn(udn) == 0);
			}
		}).start();
	}

	/**
	 * The item's DIDL-Lite; its protocolInfo is the item's own, else made from format ("mp3",
	 * "FLAC" ...).
	 */
	public static void GetItemMetaDataString2(final McntJniControllerCallBack.StringCallResponseCallback callback,
			final ContentItem item, final String format) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String protocol = item.getProtocol();
				// A null or empty protocol is rebuilt; for example, format "FLAC" gives
				// "http-get:*:audio/flac:*".
				if (protocol == null || protocol.length() == 0)
					protocol = "http-get:*:" + mimeType(item.getItemClass(), format) + ":*";
				final String meta = McntJniController.getItemMetaDataString(item, protocol, "");
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onReturnCallback(meta);
					}
				});
			}
		}).start();
	}

	/** True when the renderer took the URI. */
	public static void SetURI(final McntJniControllerCallBack.BooleanCallResponseCallback callback, final String uri,
			final String metadata) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				postBoolean(callback, McntJniController.setURI(uri, metadata) == 0);
			}
		}).start();
	}

	private static void postBoolean(final McntJniControllerCallBack.BooleanCallResponseCallback callback,
			final boolean result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onReturnCallback(result);
			}
		});
	}

	private static String mimeType(int itemClass, String format) {
		// Lower-cased with Locale.US so that "MP3" and "mp3" match. A null format counts as empty
		// and falls through to the itemClass checks.
		String f = format == null ? "" : format.toLowerCase(Locale.US);
		if (f.equals("mp3"))
			return "audio/mpeg";
		if (f.equals("flac"))
			return "audio/flac";
		if (f.equals("wav"))
			return "audio/wav";
		if (f.equals("aac") || f.equals("m4a") || f.equals("alac"))
			return "audio/mp4";
		if (f.equals("jpg") || f.equals("jpeg"))
			return "image/jpeg";
		if (f.equals("png"))
			return "image/png";
		if (f.equals("mp4"))
			return "video/mp4";
		if (itemClass == 7)
			return "image/*";
		if (itemClass == 9)
			return "video/*";
		return "audio/*";
	}
}
