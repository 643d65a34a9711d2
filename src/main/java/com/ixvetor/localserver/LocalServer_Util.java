/*
 * Helpers for the phone's media library: building the album-art content URI for a MediaStore album
 * id, decoding that art reduced toward a target size, and formatting a duration as play time.
 */
package com.ixvetor.localserver;

import java.io.FileDescriptor;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * Helpers for the phone's own library: album art of a MediaStore album id and
 * play-time strings.
 */
public class LocalServer_Util {
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

	/** The album-art uri of a MediaStore album id. */
	public static Uri getArtworkQuick(int albumId) {
		// Appends the album id as the last path segment of the album-art URI.
		return ContentUris.withAppendedId(sArtworkUri, albumId);
	}

	/**
	 * The album art of a MediaStore album id, decoded at no less than w by h (a power
	 * of two smaller than the stored picture where that fits), or null when the album
	 * has none.
	 */
	public static Bitmap getArtworkQuick(Context context, int albumId, int w, int h) {
		ParcelFileDescriptor fd = null;
		try {
			fd = context.getContentResolver().openFileDescriptor(getArtworkQuick(albumId), "r");
			if (fd == null)
				return null;
			FileDescriptor file = fd.getFileDescriptor();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads the picture's size without decoding its pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(file, null, options);
			int sample = 1;
			// Doubles sample while half the current size still meets both bounds. For example, a
			// 1000x1000 picture with w = h = 200 goes 1, 2, 4 (125 < 200 stops it) and decodes at
			// 250x250.
			while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFileDescriptor(file, null, options);
		} catch (Exception e) {
			return null;
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** A millisecond string as a play time, e.g. "185000" gives "00:03:05". */
	public static String milliSecToTime(String ms) {
		if (ms == null || ms.length() == 0)
			return nSecToTime(0);
		// A non-numeric string makes parseLong throw NumberFormatException; a null or empty string
		// gives "00:00:00".
		return nSecToTime((int) (Long.parseLong(ms) / 1000));
	}

	/** Seconds as a play time: "00:03:05", or "1:02:05" from one hour on. */
	public static String nSecToTime(int sec) {
		// For example, 3725 seconds gives hour 1, min 2, s 5, which formats as "1:02:05".
		int hour = sec / 3600;
		int min = sec / 60 % 60;
		int s = sec % 60;
		if (hour > 0)
			return String.format("%d:%02d:%02d", hour, min, s);
		return String.format("00:%02d:%02d", min, s);
	}
}
