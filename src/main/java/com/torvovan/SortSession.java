/*
 * The preference helpers keep each sort choice as an int under its key in one private preferences
 * file, PREFS. Both list methods run the same sort and call back before returning; a null list is
 * handed on as null rather than empty.
 */
package com.torvovan;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The kept sort choices of the playlist screens, and the sort of playlists and bookmarks.
 * Options: 11 date added ascending, 12 date added descending, 5 by name. The date added is the
 * objectReleaseDate the databases assign.
 */
public class SortSession {

	private static final String PREFS = "com.torvovan.sort";

	public interface ResponseSortingCallback {
		void onResponse(ArrayList<PlaylistDBInfo> res);
	}

	public interface ResponseSortingBookmarkCallback {
		void onResponse(ArrayList<PlaylistDBInfo> res);
	}

	public static int getValue(Context context, String key, int def) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, def);
	}

	public static void put(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		// apply writes to disk in the background, while getValue sees the new value at once from
		// memory.
		editor.apply();
	}

	public static void getSortingArrayList(ResponseSortingCallback callback, int option,
			ArrayList<PlaylistDBInfo> list) {
		callback.onResponse(sort(option, list));
	}

	public static void getSortingBookMarkList(ResponseSortingBookmarkCallback callback, int option,
			ArrayList<PlaylistDBInfo> list) {
		callback.onResponse(sort(option, list));
	}

	private static ArrayList<PlaylistDBInfo> sort(int option, ArrayList<PlaylistDBInfo> list) {
		if (list == null)
			return null;
		// Sorts a copy and leaves the caller's list unchanged; options other than 11, 12 and 5
		// return the copy as it is.
		ArrayList<PlaylistDBInfo> res = new ArrayList<PlaylistDBInfo>(list);
		Comparator<PlaylistDBInfo> byDate = new Comparator<PlaylistDBInfo>() {
			@Override
			public int compare(PlaylistDBInfo a, PlaylistDBInfo b) {
				// Compares the date strings as text, with nulls counting as empty, so a row
				// without a date sorts first under 11 and last under 12.
				return SortOption.text(a.objectReleaseDate).compareTo(SortOption.text(b.objectReleaseDate));
			}
		};
		if (option == 11) {
			Collections.sort(res, byDate);
		} else if (option == 12) {
			Collections.sort(res, Collections.reverseOrder(byDate));
		} else if (option == 5) {
			Collections.sort(res, new Comparator<PlaylistDBInfo>() {
				@Override
				public int compare(PlaylistDBInfo a, PlaylistDBInfo b) {
					return SortOption.text(a.objectName).compareToIgnoreCase(SortOption.text(b.objectName));
				}
			});
		}
		return res;
	}
}
