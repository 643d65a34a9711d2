/*
 * Instances are menu rows holding a type, an icon, a title and an option code. The static
 * getSortArrayList does the sorting itself and answers through its callback before returning.
 */
package com.torvovan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A row of the browse sort menu, and the sort of a browse result. Options: 0 as browsed,
 * 2 by track number, 5 by title.
 */
public class SortOption {

	public interface ResponseSortOptionArrayListCallback {
		void onResponse(ArrayList<ContentItem> res);
	}

	private int nType;
	private int nIcon;
	private String szTitle;
	private int nSortOption;

	public SortOption(int type, int icon, String title, int sortOption) {
		nType = type;
		nIcon = icon;
		szTitle = title;
		nSortOption = sortOption;
	}

	public int getIcon() {
		return nIcon;
	}

	public String getTitle() {
		return szTitle;
	}

	public int getSortOption() {
		return nSortOption;
	}

	/**
	 * Answers at once with a sorted copy of list (an empty list for null). The sort is stable, so
	 * items with equal keys keep their browse order; items without a track number go last.
	 */
	public static void getSortArrayList(ResponseSortOptionArrayListCallback callback, int option,
			ArrayList<ContentItem> list) {
		// Copies first, so the caller's list is never reordered; an option other than 2 or 5
		// returns the copy in its original order.
		ArrayList<ContentItem> res = new ArrayList<ContentItem>();
		if (list != null)
			res.addAll(list);
		if (option == 2) {
			Collections.sort(res, new Comparator<ContentItem>() {
				@Override
				public int compare(ContentItem a, ContentItem b) {
					// Uses Integer.compare rather than subtraction, because a missing number is
					// Integer.MAX_VALUE and a difference could overflow.
					return Integer.compare(trackNumber(a), trackNumber(b));
				}
			});
		} else if (option == 5) {
			Collections.sort(res, new Comparator<ContentItem>() {
				@Override
				public int compare(ContentItem a, ContentItem b) {
					// Null titles count as empty and so sort first.
					return text(a.getTitle()).compareToIgnoreCase(text(b.getTitle()));
				}
			});
		}
		callback.onResponse(res);
	}

	/**
	 * Maps null to an empty string so the comparators here and in SortSession never meet null.
	 */
	static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Parses the leading number: "3/12" gives 3 and " 7 " gives 7. Null or unparseable text gives
	 * Integer.MAX_VALUE, which puts the item last.
	 */
	private static int trackNumber(ContentItem item) {
		String s = item.getOriginalTrackNumber();
		if (s != null) {
			// "3/12" as some tags write it
			int slash = s.indexOf('/');
			if (slash >= 0)
				s = s.substring(0, slash);
			try {
				return Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
			}
		}
		return Integer.MAX_VALUE;
	}
}
