/*
 * Two export choices, to an existing playlist or a new one, plus their labels read from the
 * ExportOptions string-array resource.
 */
package com.ixvetor;

import android.content.Context;

public class ExportOption {
	public static final int g_ExportToExistPlaylist = 0;
	public static final int g_ExportToNewPlaylist = 1;

	public static String[] toArray(Context a_context) {
		return a_context.getResources().getStringArray(R.array.ExportOptions);
	}
}
