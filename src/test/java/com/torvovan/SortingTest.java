/*
 * Checks two sorters: SortOption.getSortArrayList on ContentItem browse results, and
 * SortSession.getSortingArrayList on playlist rows read from MconnectDB. Each helper copies the
 * titles or names from the callback into the result field and returns that field. Both helpers
 * therefore rely on the callback firing before the sorter returns.
 */
package com.torvovan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortingTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private List<String> result;

	private static ContentItem item(String title, String track) {
		ContentItem item = new ContentItem();
		item.setTitle(title);
		item.setOriginalTrackNumber(track);
		return item;
	}

	private List<String> browseSorted(int option, ArrayList<ContentItem> items) {
		// Reset so that a call whose callback never fires returns null instead of the previous
		// call's list.
		result = null;
		SortOption.getSortArrayList(new SortOption.ResponseSortOptionArrayListCallback() {
			@Override
			public void onResponse(ArrayList<ContentItem> res) {
				result = new ArrayList<String>();
				for (ContentItem item : res)
					result.add(item.getTitle());
			}
		}, option, items);
		return result;
	}

	private List<String> playlistsSorted(int option, ArrayList<PlaylistDBInfo> rows) {
		result = null;
		SortSession.getSortingArrayList(new SortSession.ResponseSortingCallback() {
			@Override
			public void onResponse(ArrayList<PlaylistDBInfo> res) {
				result = new ArrayList<String>();
				for (PlaylistDBInfo info : res)
					result.add(info.objectName);
			}
		}, option, rows);
		return result;
	}

	@Test
	public void browseResultsSortByTrackNumberOrTitle() {
		// The track numbers mix a plain number, an n/total form and null.
		ArrayList<ContentItem> items = new ArrayList<ContentItem>(Arrays.asList(item("beta", "10"),
				item("Alpha", "2/12"), item("gamma", null), item("delta", "1")));
		assertEquals(Arrays.asList("beta", "Alpha", "gamma", "delta"), browseSorted(0, items));
		// Option 0 keeps the built order. Option 2 orders by the number before the slash (1, 2,
		// 10) as numbers, since text order would put 10 before 2, and places the null track last.
		// Option 5 orders by title.
		assertEquals(Arrays.asList("delta", "Alpha", "beta", "gamma"), browseSorted(2, items));
		assertEquals(Arrays.asList("Alpha", "beta", "delta", "gamma"), browseSorted(5, items));
		// A null list still gets an answer, an empty one.
		assertEquals(Arrays.asList(), browseSorted(5, null));
	}

	@Test
	public void playlistsSortByDateAddedOrName() {
		MconnectDB db = new MconnectDB(context);
		// Created in this order. Option 11 returns creation order, option 12 its reverse, and
		// option 5 name order.
		for (String name : new String[] { "b-second", "c-first", "a-third" })
			db.createPlaylistWithName(name);
		ArrayList<PlaylistDBInfo> rows = db.getPlaylist();
		assertEquals(Arrays.asList("b-second", "c-first", "a-third"), playlistsSorted(11, rows));
		assertEquals(Arrays.asList("a-third", "c-first", "b-second"), playlistsSorted(12, rows));
		assertEquals(Arrays.asList("a-third", "b-second", "c-first"), playlistsSorted(5, rows));
	}
}
