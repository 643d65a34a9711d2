/*
 * Exercises TIDALSession's static calls against a RenlatraServer started from its catalogue before
 * each test and stopped after it. Sorting and sec2String run on in-memory data and answer before
 * they return. Sign-in, playlist edits, favourites and stream URLs go over HTTP and answer
 * asynchronously, so the Result helper hands each answer back to the test thread with a timeout.
 * Any test that edits playlists or favourites must call signIn first, because signIn copies the
 * user id, session id and country code into MainActivity's static fields, and every later call is
 * passed those fields.
 */
package com.renlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvetor.MainActivity;
import com.renlatra.stub.RenlatraServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * TIDALSession's own rules: local sorting and time formatting, and the ETag chaining and stream
 * URL calls against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TIDALSessionTest {

	/**
	 * Started fresh for every test. The stream URL test also stops it and starts it again partway
	 * through.
	 */
	private RenlatraServer server;

	@Before
	public void setUp() throws Exception {
		server = new RenlatraServer(new File(RenlatraServer.CATALOGUE));
		server.start(0);
		// API_URL is static, so setUp points it at this test's server every time. The URL is read
		// from the server only after start, so it names the running server.
		TIDALSession.API_URL = server.apiUrl();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits for one asynchronous callback value. */
	static class Result<T> {
		/**
		 * Capacity 8 limits how many answers may wait unread. put uses add, which throws once
		 * eight values are waiting.
		 */
		private final BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(8);
		/**
		 * ArrayBlockingQueue refuses null elements. A null callback value is therefore stored as
		 * this marker, and take turns it back into null.
		 */
		private static final Object NULL = new Object();

		void put(T value) {
			queue.add(value == null ? NULL : value);
		}

		@SuppressWarnings("unchecked")
		T take() throws InterruptedException {
			// Waits up to 15 seconds. A callback that never comes fails the test with "no
			// callback" instead of hanging it.
			Object o = queue.poll(15, TimeUnit.SECONDS);
			assertNotNull("no callback", o);
			return o == NULL ? null : (T) o;
		}
	}

	/**
	 * Logs in and keeps the user id, session id and country code from the reply in MainActivity's
	 * statics. Later calls in the same test read them from there.
	 */
	static void signIn() throws Exception {
		final Result<String> login = new Result<String>();
		TIDALSession.getPostLogin(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				login.put(res);
			}
		}, "listener@example.com", "secret");
		// The login reply is parsed as JSON. getString throws if any of the three keys is missing,
		// so a bad reply fails the test at sign-in.
		JSONObject json = new JSONObject(login.take());
		MainActivity.tidal_userId = json.getString("userId");
		MainActivity.tidal_sessionId = json.getString("sessionId");
		MainActivity.tidal_countryCode = json.getString("countryCode");
	}

	private static TIDALItem album(String title, String artist, String released, String added) {
		TIDALItem item = new TIDALItem();
		item.setTitle(title);
		item.setArtist_name(artist);
		item.setReleaseDate(released);
		item.setCreated(added);
		return item;
	}

	/**
	 * The StringBuilder is read as soon as getSortingArrayList returns. This relies on the sorting
	 * callback running before that return; an answer that came later would leave the string empty.
	 */
	private static String titles(int type, int sortBy, ArrayList<TIDALItem> items) {
		final StringBuilder out = new StringBuilder();
		TIDALSession.getSortingArrayList(new TIDALCallBack.TIDALResponseSortingCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> sorted) {
				for (TIDALItem i : sorted)
					out.append(i.getTitle());
			}
		}, type, sortBy, items);
		return out.toString();
	}

	@Test
	public void sortCodesOrderTheListByTheirField() {
		// Built in the order b, c, a. By title the order is a, b, c. Artist order (Anna, Milo,
		// Zed) and ascending date added (01, 02, 03) both give c, a, b, so this data can't tell
		// those two codes apart. Newest release first (2021, 2019, 2018) gives c, b, a.
		ArrayList<TIDALItem> items = new ArrayList<TIDALItem>(Arrays.asList(
				album("b", "Zed", "2019-03-08", "2024-01-03"),
				album("c", "Anna", "2021-10-15", "2024-01-01"),
				album("a", "Milo", "2018-01-26", "2024-01-02")));

		// The same list is passed to every call. The last expectation, cba, is the order left by
		// the release-date call, not the built order b, c, a. The sort therefore reorders this
		// list in place, and these assertions depend on running in this sequence.
		assertEquals("abc", titles(TIDALSession.TIDALTYPE_ALBUMS, 43776, items));
		assertEquals("cab", titles(TIDALSession.TIDALTYPE_ALBUMS, 43520, items));
		assertEquals("cab", titles(TIDALSession.TIDALTYPE_ALBUMS, 44082, items));
		// Release date puts the newest first.
		assertEquals("cba", titles(TIDALSession.TIDALTYPE_ALBUMS, 44100, items));
		// Playlists know no artist order: the list stays as it was.
		assertEquals("cba", titles(TIDALSession.TIDALTYPE_PLAYLISTS, 44082, items));
	}

	@Test
	public void sec2StringShowsHoursOnlyFromOneHour() {
		// 125 seconds is 2 min 5 s and prints as mm:ss. 3725 seconds is 1 h 2 min 5 s and gains an
		// hours field. Zero still prints 00:00, and an empty string gives null rather than a time.
		assertEquals("02:05", TIDALSession.sec2String("125"));
		assertEquals("01:02:05", TIDALSession.sec2String("3725"));
		assertEquals("00:00", TIDALSession.sec2String("0"));
		assertNull(TIDALSession.sec2String(""));
	}

	/**
	 * Browses the playlist's items and returns their track ids in playlist order, read from
	 * items[i].item.id. Edits can then be checked against what the server actually holds.
	 */
	private static String[] order(String uuid) throws Exception {
		final Result<String> res = new Result<String>();
		TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String r) {
				res.put(r);
			}
		}, TIDALSession.TIDALTYPE_PLAYLISTS, uuid, "items", 100, 0, MainActivity.tidal_countryCode);
		JSONArray items = new JSONObject(res.take()).getJSONArray("items");
		String[] ids = new String[items.length()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = items.getJSONObject(i).getJSONObject("item").getString("id");
		return ids;
	}

	/**
	 * Wraps a Result as a boolean callback. One Result can serve several calls in turn, because
	 * each take consumes exactly one answer.
	 */
	private static TIDALCallBack.TIDALResponseBooleanCallback to(final Result<Boolean> r) {
		return new TIDALCallBack.TIDALResponseBooleanCallback() {
			@Override
			public void onResponse(boolean ok) {
				r.put(ok);
			}
		};
	}

	@Test
	public void playlistEditsFetchTheCurrentETagFirst() throws Exception {
		signIn();
		final Result<String> created = new Result<String>();
		TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
			@Override
			public void onResponse(String uuid) {
				created.put(uuid);
			}
		}, MainActivity.tidal_userId, "Mine", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		// The new playlist's uuid is used both to edit it and to browse it.
		String uuid = created.take();

		final Result<String> firstTag = new Result<String>();
		TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
			@Override
			public void onResponse(String eTag, int count) {
				firstTag.put(eTag);
			}
		}, uuid, MainActivity.tidal_countryCode);
		// Taken before any edit, so it is out of date once the adds, the move and the delete below
		// have changed the playlist.
		String staleTag = firstTag.take();
		assertNotNull(staleTag);

		Result<Boolean> ok = new Result<Boolean>();
		// These calls pass no ETag. They succeed one after another even though each one changes
		// the playlist.
		TIDALSession.getPostPlaylistAdd(to(ok), false, uuid, uuid, "301", 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		assertTrue(ok.take());
		TIDALSession.getPostPlaylistAdd(to(ok), false, uuid, uuid, "302", 1, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		assertTrue(ok.take());
		// Moves the item at index 1 to index 0, so [301, 302] becomes [302, 301].
		TIDALSession.getPostPlaylistMoveItem(to(ok), uuid, 1, 0, MainActivity.tidal_countryCode);
		assertTrue(ok.take());
		assertEquals(Arrays.asList("302", "301"), Arrays.asList(order(uuid)));

		// Deleting index 0 removes 302 and leaves [301]. Index 5 is past the end of a one-item
		// list, so the next delete answers false.
		TIDALSession.getPostPlaylistDeleteItem(to(ok), uuid, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		assertTrue(ok.take());
		assertEquals(Arrays.asList("301"), Arrays.asList(order(uuid)));
		TIDALSession.getPostPlaylistDeleteItem(to(ok), uuid, 5, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		assertFalse(ok.take());

		// An edit made with an ETag from before the changes is refused by the server.
		TIDALSession.getPostPlaylistAdd(to(ok), false, uuid, uuid, staleTag, "303", 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		// The answer is ignored but still awaited. This ensures the server has handled the stale
		// edit before the list is read, and leaves no answer behind in ok's queue.
		ok.take();
		assertEquals(Arrays.asList("301"), Arrays.asList(order(uuid)));
	}

	/**
	 * Counts the user's favourite tracks through the favourite check. The count shows whether an
	 * add or a delete took effect on the server.
	 */
	private static int favouriteTracks() throws InterruptedException {
		final Result<ArrayList<TIDALItem>> list = new Result<ArrayList<TIDALItem>>();
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> items) {
				list.put(items);
			}
		}, TIDALSession.TIDALTYPE_TRACKS, MainActivity.tidal_userId, TIDALSession.TIDAL_TYPE_TRACKS, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		return list.take().size();
	}

	@Test
	public void favouriteAddSendsTheIdAndDeleteRemovesIt() throws Exception {
		signIn();
		Result<Boolean> ok = new Result<Boolean>();
		TIDALSession.getPostFavoriteAdd(to(ok), TIDALSession.TIDALTYPE_TRACKS, MainActivity.tidal_userId, "305", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		assertTrue(ok.take());
		assertEquals(1, favouriteTracks());

		TIDALSession.getPostFavoriteDelete(to(ok), TIDALSession.TIDALTYPE_TRACKS, MainActivity.tidal_userId, "305", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		assertTrue(ok.take());
		assertEquals(0, favouriteTracks());
	}

	/**
	 * Asks for the given id's stream URL with MainActivity's country code. The quality argument
	 * stays fixed, and the answer may be the text "null".
	 */
	private static String streamUrl(String id) throws InterruptedException {
		final Result<String> url = new Result<String>();
		TIDALSession.getStreamURL(new TIDALCallBack.TIDALResponseStreamURLCallback() {
			@Override
			public void onResponse(String res) {
				url.put(res);
			}
		}, id, 2, MainActivity.tidal_countryCode);
		return url.take();
	}

	@Test
	public void streamUrlIsPlayableOrTheTextNull() throws Exception {
		signIn();
		String url = streamUrl("301");
		// Opens the returned URL directly. "RIFF" in the first four bytes shows that it serves a
		// RIFF audio file, not an error body.
		InputStream in = new URL(url).openStream();
		byte[] head = new byte[4];
		assertEquals(4, in.read(head));
		in.close();
		assertEquals("RIFF", new String(head, "US-ASCII"));

		// An unknown id and a stopped server both give the four-letter text "null", not a null
		// reference, so callers must compare the string.
		assertEquals("null", streamUrl("999"));
		server.stop();
		assertEquals("null", streamUrl("301"));
		// Started again so that tearDown's stop finds a running server.
		server.start(0);
	}
}
