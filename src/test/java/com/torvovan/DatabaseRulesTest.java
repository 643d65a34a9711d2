/*
 * Checks the rules of two on-device stores under Robolectric. MconnectDB keeps named playlists of
 * ContentItem rows, and DlnaBookMarkDB keeps bookmarks keyed by the date string that
 * createBookMark assigns. Each test drives create, add, save, rename, load, update and delete in a
 * fixed sequence and asserts each boolean they return. Later steps depend on the state earlier
 * steps leave behind, so the order of steps is part of what is tested.
 */
package com.torvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a row with item class 8, a URI made from the title and a fixed content UDN. The load
	 * check can then compare more than the title after a round trip.
	 */
	private static ContentItem track(String title) {
		ContentItem item = new ContentItem(0, 8, "id-" + title, "Album", null, title, "Artist", "0:03:00.000",
				"http://127.0.0.1/" + title, null);
		item.setContentUdn("uuid:server");
		return item;
	}

	private static ArrayList<String> titles(ArrayList<ContentItem> items) {
		ArrayList<String> t = new ArrayList<String>();
		for (ContentItem item : items)
			t.add(item.getTitle());
		return t;
	}

	@Test
	public void playlistsAreKeyedByName() {
		MconnectDB db = new MconnectDB(context);
		assertTrue(db.createPlaylistWithName("Morning"));
		// Playlist names are unique, so a second create with the same name answers false.
		assertFalse(db.createPlaylistWithName("Morning"));
		assertTrue(db.createPlaylistWithName("Evening"));

		assertTrue(db.addPlaylistWaitWithName("Morning", new ArrayList<ContentItem>(Arrays.asList(track("a"), track("b")))));
		// Adding appends rather than replaces: a and b, then c, loads as a, b, c.
		assertTrue(db.addPlaylistWaitWithName("Morning", new ArrayList<ContentItem>(Arrays.asList(track("c")))));
		ArrayList<ContentItem> loaded = db.loadPlaylistWithName("Morning");
		assertEquals(Arrays.asList("a", "b", "c"), titles(loaded));
		// URI, UDN and item class survive storage, not only the title.
		assertEquals("http://127.0.0.1/b", loaded.get(1).getURI());
		assertEquals("uuid:server", loaded.get(1).getContentUdn());
		assertEquals(8, loaded.get(1).getItemClass());

		// save replaces the whole list
		ArrayList<ContentItem> edited = new ArrayList<ContentItem>(Arrays.asList(loaded.get(2), loaded.get(0)));
		assertTrue(db.savePlaylistWaitWithName("Morning", edited));
		assertEquals(Arrays.asList("c", "a"), titles(db.loadPlaylistWithName("Morning")));

		// rename refuses a taken name, then moves the items with the playlist
		assertFalse(db.editPlaylistName("Morning", "Evening"));
		assertTrue(db.editPlaylistName("Morning", "Day"));
		// After the rename, the old name loads null, while a newly created empty playlist loads an
		// empty list. Null therefore means no such playlist.
		assertNull(db.loadPlaylistWithName("Morning"));
		assertEquals(Arrays.asList("c", "a"), titles(db.loadPlaylistWithName("Day")));
		assertTrue(db.createPlaylistWithName("Morning"));
		assertEquals(0, db.loadPlaylistWithName("Morning").size());

		assertTrue(db.deletePlaylistWithName("Day"));
		// A second delete of the same name answers false, and adding to a deleted name also fails
		// rather than recreating the playlist.
		assertFalse(db.deletePlaylistWithName("Day"));
		assertFalse(db.addPlaylistWaitWithName("Day", new ArrayList<ContentItem>(Arrays.asList(track("x")))));
		ArrayList<String> names = new ArrayList<String>();
		for (PlaylistDBInfo info : db.getPlaylist())
			names.add(info.objectName);
		// Evening was made before the new Morning and also sorts first by name, so this data
		// doesn't show which order getPlaylist uses.
		assertEquals(Arrays.asList("Evening", "Morning"), names);
	}

	@Test
	public void bookmarksAreKeyedByTheirDate() {
		DlnaBookMarkDB db = new DlnaBookMarkDB(context);
		PlaylistDBInfo first = new PlaylistDBInfo();
		first.objectId = "Music/Jazz";
		first.objectName = "Jazz";
		first.objectServerName = "NAS";
		first.objectUdn = "uuid:nas";
		PlaylistDBInfo second = new PlaylistDBInfo(first);
		second.objectName = "Jazz again";
		// createBookMark fills in objectReleaseDate, which is the key. The two copies start with
		// the same value and end with different ones.
		assertTrue(db.createBookMark(first));
		assertTrue(db.createBookMark(second));
		assertNotEquals(first.objectReleaseDate, second.objectReleaseDate);

		ArrayList<PlaylistDBInfo> list = new ArrayList<PlaylistDBInfo>();
		// getBookMark fills the list it is given. Later calls reuse the list, and the size of 1
		// after the delete shows it is refilled rather than appended to.
		db.getBookMark(list);
		assertEquals(2, list.size());
		// Index 1 holds the second bookmark made, so rows come back in creation order here.
		PlaylistDBInfo stored = list.get(1);
		assertEquals("Jazz again", stored.objectName);
		assertEquals("uuid:nas", stored.objectUdn);

		stored.sortOption = 5;
		assertTrue(db.updateBookMark(stored));
		PlaylistDBInfo gone = new PlaylistDBInfo(stored);
		gone.objectReleaseDate = "19700101000000000";
		// No bookmark has this date. Update matches on the date, so nothing is written and it
		// answers false.
		assertFalse(db.updateBookMark(gone));
		db.getBookMark(list);
		assertEquals(0, list.get(0).sortOption);
		assertEquals(5, list.get(1).sortOption);

		// Delete takes the date key, and a second delete of the same key answers false.
		assertTrue(db.deleteBookMark(first.objectReleaseDate));
		assertFalse(db.deleteBookMark(first.objectReleaseDate));
		db.getBookMark(list);
		assertEquals(1, list.size());
		assertEquals(second.objectReleaseDate, list.get(0).objectReleaseDate);
	}
}
