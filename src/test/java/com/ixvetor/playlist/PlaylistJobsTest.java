/*
 * Drives the Playlist tab (my playlists, the add picker, device playlists, favourite folders) and
 * the Browser tab, starting from the app's launch. setUp writes tagged WAVs and an .m3u file into
 * a phone folder and a server folder, restarts McntJniController so that it reads the new server
 * folder, launches, and waits for the Playlist tab. Most helpers search only the right pane
 * (FragmentContainerRight) and skip hidden views; tapRight climbs from a found view to its list
 * row or to the nearest clickable view. Waits poll with real sleeps because loaders run on other
 * threads. Results are read back from the screen, MainActivity's queue manager and the playlist
 * database.
 */
package com.ixvetor.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;
import com.ixvetor.browser.BrowseJobsTest;
import com.ixvetor.draganddroplist.DragSortListView;
import com.ixvetor.stub.MediaStoreProvider;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;
import com.torvovan.PlaylistDBInfo;
import com.torvovan.SortSession;

/**
 * The Playlist tab's jobs (my playlists, the picker, device playlists, favourite folders)
 * from the app's start, over the phone's library (ixvetor.media.dir) and a simulated media server
 * (ixvetor.lan.dir) made of small generated files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PlaylistJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File lan, media;
	private Start s;

	@Before
	public void setUp() throws Exception {
		lan = tmp.newFolder("lan");
		media = tmp.newFolder("media");
		// The four strings are used below as title, artist, album and genre; the server files are
		// named so that their order (Zulu, Alpha) is not alphabetical, which the sort checks need.
		BrowseJobsTest.wav(new File(lan, "Rock/1.wav"), "Zulu", "Ann", "One", "Rock");
		BrowseJobsTest.wav(new File(lan, "Rock/2.wav"), "Alpha", "Ann", "One", "Rock");
		BrowseJobsTest.wav(new File(media, "Music/c.wav"), "Gamma", "Bob", "Two", "Jazz");
		BrowseJobsTest.wav(new File(media, "Music/d.wav"), "Delta", "Ann", "One", "Rock");
		BrowseJobsTest.wav(new File(media, "Music/e.wav"), "Echo", "Ann", "One", "Rock");
		// Lists e.wav before c.wav, so the device playlist "Mix" holds Echo and then Gamma.
		java.nio.file.Files.write(new File(media, "Music/Mix.m3u").toPath(), "e.wav\nc.wav\n".getBytes());
		System.setProperty("ixvetor.lan.dir", lan.getPath());
		McntJniController.stop(); // the stand-in's statics outlive a test: start() reads the new folder
		System.setProperty(MediaStoreProvider.DIR_PROPERTY, media.getPath());
		// Every song reports 12000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		s = new Start();
		s.launch();
		// Opens the Playlist tab and waits until its "Favorite folders" row is shown.
		tap("BottomTabBarBtnPlaylist", "Favorite folders");
	}

	/** Taps, then waits (real time: loaders run on threads) until text shows. */
	private void tap(String what, String thenShown) throws Exception {
		// Waits up to 40 rounds of 100 ms sleep plus 100 ms settle, then fails, naming both the
		// text and the tap.
		s.tap(what);
		for (int i = 0; i < 40 && s.find(thenShown) == null; i++) {
			Thread.sleep(100);
			s.settle(100);
		}
		assertNotNull(thenShown + " after " + what, s.find(thenShown));
	}

	private void type(String text) {
		((EditText) s.find("dialog_playlist_edittext")).setText(text);
	}

	/** The shown view in the right pane with this id name, else with this text. */
	private View right(String name) {
		View root = s.top().findViewById(R.id.FragmentContainerRight);
		View v = find(root, name, false);
		// A match by id name is preferred, so a view whose id name equals the wanted text is found
		// before a TextView showing that text.
		return v != null ? v : find(root, name, true);
	}

	/**
	 * Depth-first, parents before children; a hidden view hides its whole subtree.
	 */
	private static View find(View v, String name, boolean byText) {
		if (!v.isShown()) return null;
		if (!byText && v.getId() != View.NO_ID && name.equals(idName(v))) return v;
		if (byText && v instanceof TextView && name.equals(((TextView) v).getText().toString().trim())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), name, byText);
				if (f != null) return f;
			}
		return null;
	}

	private static String idName(View v) {
		try {
			// getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for ids
			// that aren't resource ids, and null is returned then.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Taps a view or list row of the right pane (the Playlist or Browser tab). */
	private void tapRight(String name) throws Exception {
		View v = right(name);
		// When nothing is found and the pane shows a list, the list is scrolled to its last row so
		// that rows past the screen get laid out, and the search is tried again.
		if (v == null && right("list") instanceof AdapterView) { // a row below the list's end
			AdapterView<?> list = (AdapterView<?>) right("list");
			list.setSelection(list.getCount() - 1);
			s.settle(100);
			v = right(name);
		}
		assertNotNull(name, v);
		// Starting from the found view, the first ancestor whose parent is an AdapterView gets an
		// item click at its own position; failing that, the first clickable view on the way is
		// clicked. The walk ends at the root.
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int pos = list.getPositionForView(row);
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (row.isClickable()) {
				row.performClick();
				break;
			}
		}
		s.settle(800);
	}

	/** Taps the info button of the right pane's row showing text. */
	private void info(String row) throws Exception {
		View v = right(row);
		assertNotNull(row, v);
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		button(v).performClick();
		s.settle(800);
	}

	private static View button(View v) {
		if (v instanceof Button) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = button(((ViewGroup) v).getChildAt(i));
				if (b != null) return b;
			}
		return null;
	}

	/** The texts with this id on the right pane's shown page, top to bottom. */
	private List<String> rows(int textId) {
		List<String> out = new ArrayList<String>();
		collect(s.top().findViewById(R.id.FragmentContainerRight), textId, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		if (!v.isShown()) return;
		if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = ((ViewGroup) v).getChildAt(i);
				// A ViewPager keeps neighbouring pages attached; its children's layout params
				// carry the page position in a non-public field, so any child not on the current
				// page is skipped.
				if (v instanceof ViewPager // a page off screen
						&& (Integer) ReflectionHelpers.getField(c.getLayoutParams(), "position") != ((ViewPager) v).getCurrentItem()) continue;
				collect(c, id, out);
			}
	}

	/** My Playlists' "New playlist" from the page's menu, typed and confirmed. */
	private void create(String name) throws Exception {
		// The Info menu of My playlists offers "New playlist", which opens the name dialog.
		tap("Info", "New playlist");
		tap("New playlist", "dialog_playlist_edittext");
		type(name);
		s.tap("dialog_playlist_btn_positive");
	}

	/** The notice shown, closed. */
	private String notice() throws Exception {
		// Reads the message and closes the dialog, so the next tap does not land on it.
		String text = ((TextView) s.find("dialog_list_message")).getText().toString();
		s.tap("dialog_list_btn_cancel");
		return text;
	}

	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static List<String> queue() {
		List<String> out = new ArrayList<String>();
		for (ContentItem item : MainActivity.mQueueManager.getQueueData()) out.add(item.getTitle());
		return out;
	}

	private static List<String> saved(String playlist) {
		List<String> out = new ArrayList<String>();
		for (ContentItem item : MainActivity.mconnectDB.loadPlaylistWithName(playlist)) out.add(item.getTitle());
		return out;
	}

	/** Waits until the right pane shows text. */
	private void waitRight(String text) throws Exception {
		for (int i = 0; i < 40 && right(text) == null; i++) {
			Thread.sleep(100);
			s.settle(100);
		}
		assertNotNull(text, right(text));
	}

	@Test
	public void pagesSortAndCreateWithNameChecks() throws Exception {
		assertNotNull(right("Device playlists"));
		tapRight("My playlists");
		// Created as b, a, c; then an empty name and a second "a" are each refused with a notice.
		for (String name : new String[] { "b", "a", "c" }) create(name);
		create("");
		assertEquals(str(R.string.please_enter_playlist_name), notice());
		create("a");
		assertEquals(str(R.string.same_playlist_name_exists), notice());
		// Until a sort is chosen, the list keeps the order of creation.
		assertEquals(Arrays.asList("b", "a", "c"), rows(R.id.text_track_title));
		tap("Info", "Title");
		s.tap("Title");
		assertEquals(Arrays.asList("a", "b", "c"), rows(R.id.text_track_title));
		tap("Info", "Date added (Descending)");
		s.tap("Date added (Descending)");
		// Newest first: c was created last and b first.
		assertEquals(Arrays.asList("c", "a", "b"), rows(R.id.text_track_title));
		assertEquals(12, SortSession.getValue(s.top(), "com.sort.option.myplaylist", 0)); // the choice is kept
	}

	@Test
	public void addFromThePhoneThenPlayReorderSelectDelete() throws Exception {
		tapRight("My playlists");
		create("Road");
		tapRight("Road");
		s.tap("btn_right2_navibar"); // the picker
		tap("Local Storage : robolectric", "All song");
		tap("All song", "Gamma");
		// Tapping rows in the picker selects them; btn_browser_add adds them in list order.
		for (String t : new String[] { "Delta", "Echo", "Gamma" }) s.tap(t);
		s.tap("btn_browser_add");
		assertEquals(Arrays.asList("Delta", "Echo", "Gamma"), rows(R.id.song_title_textview));
		assertEquals(Arrays.asList("Delta", "Echo", "Gamma"), saved("Road"));
		tapRight("Echo");
		assertEquals(Arrays.asList("Delta", "Echo", "Gamma"), queue());
		// Echo is the second row, so it plays at index 1.
		assertEquals(1, MainActivity.mQueueManager.playIndex);

		tapRight("btn_right1_navibar"); // edit mode
		((DragSortListView) right("list")).moveItem(2, 0); // a drag of Gamma to the top
		s.settle(300);
		// The saved order follows the list: Gamma, Delta, Echo.
		assertEquals(Arrays.asList("Gamma", "Delta", "Echo"), saved("Road"));
		tapRight("Delta");
		tapRight("btn_playlist_delete");
		s.tap("btn_alertdelete_remove");
		assertEquals(Arrays.asList("Gamma", "Echo"), rows(R.id.song_title_textview));
		assertEquals(Arrays.asList("Gamma", "Echo"), saved("Road"));
		tapRight("btn_right1_navibar");
		// Select all, then delete and confirm, empties the playlist.
		tapRight("btn_playlist_selectall");
		tapRight("btn_playlist_delete");
		s.tap("btn_alertdelete_remove");
		assertEquals(Arrays.asList(), saved("Road"));
	}

	/** The phone's pages of the picker, opened from a new playlist "Road". */
	private void picker() throws Exception {
		tapRight("My playlists");
		create("Road");
		tapRight("Road");
		s.tap("btn_right2_navibar");
		tap("Local Storage : robolectric", "All song");
	}

	/** The texts with this id on the top screen, top to bottom. */
	private List<String> shown(int textId) {
		List<String> out = new ArrayList<String>();
		Start.collect(s.top().getWindow().getDecorView(), textId, out);
		return out;
	}

	@Test
	public void pickerPagesOfAPhoneWithoutSongsFinishLoading() throws Exception {
		// An empty folder; the provider is registered again so it reads that folder.
		System.setProperty(MediaStoreProvider.DIR_PROPERTY, tmp.newFolder("none").getPath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		picker();
		for (String page : new String[] { "All song", "Album", "Genre", "My folder" }) {
			s.tap(page);
			// Each page must finish loading with no spinner left, even with nothing to show.
			assertNull(page, s.find("progress_loading"));
			s.tap("back");
		}
	}

	@Test
	public void pickerAlbumOfAnArtistHoldsOnlyThatArtistsSongs() throws Exception {
		// Foxtrot is on an album also named "One" but by Bob, so Ann's "One" must leave it out.
		BrowseJobsTest.wav(new File(media, "Music/f.wav"), "Foxtrot", "Bob", "One", "Jazz");
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		picker();
		tap("Artist", "Ann");
		tap("Ann", "One");
		tap("One", "Delta");
		assertEquals(Arrays.asList("Delta", "Echo"), shown(R.id.song_title_textview));
	}

	@Test
	public void addFromAServerThenPlayRenameRemove() throws Exception {
		tapRight("My playlists");
		create("Road");
		create("Trip");
		tapRight("Road");
		s.tap("btn_right2_navibar");
		// The server's Rock folder is shown with its count of two songs.
		tap("Media Server (lan)", "Rock [2]");
		tap("Rock [2]", "Zulu");
		s.tap("Zulu");
		s.tap("btn_browser_add");
		assertEquals(Arrays.asList("Zulu"), rows(R.id.song_title_textview));
		// Back to My playlists; Trip's row shows the list has reloaded.
		tapRight("btn_left_navibar");
		waitRight("Trip");

		info("Road");
		// Play from the row's info menu replaces the queue with the playlist's songs.
		s.tap("btn_alert_play");
		assertEquals(Arrays.asList("Zulu"), queue());
		info("Road");
		s.tap("btn_alert_edit");
		// Renaming Road to an existing name is refused; "Drive" is then accepted and keeps Road's
		// songs.
		type("Trip");
		s.tap("dialog_playlist_btn_positive");
		assertEquals(str(R.string.same_playlist_name_exists), notice());
		info("Road");
		s.tap("btn_alert_edit");
		type("Drive");
		s.tap("dialog_playlist_btn_positive");
		assertEquals(Arrays.asList("Drive", "Trip"), rows(R.id.text_track_title));
		assertEquals(Arrays.asList("Zulu"), saved("Drive"));
		info("Drive");
		s.tap("btn_alert_addto"); // Remove
		s.tap("btn_alertdelete_remove");
		assertEquals(Arrays.asList("Trip"), rows(R.id.text_track_title));
	}

	@Test
	public void serverPickerPausedBeforeItsRowsArriveKeepsThem() throws Exception {
		tapRight("My playlists");
		create("Road");
		tapRight("Road");
		s.tap("btn_right2_navibar");
		// The tap's background tasks are held and run by hand, so the pause and resume below
		// happen before the rows reach the screen.
		List<Runnable> held = s.holdTasks(() -> s.tap("Media Server (lan)"));
		for (Runnable r : held) r.run(); // the page is read; its rows wait on the main thread
		android.app.Instrumentation screen = new android.app.Instrumentation();
		screen.callActivityOnPause(s.top()); // e.g. a folder opened above it, then closed
		screen.callActivityOnResume(s.top());
		s.settle(800);
		// The rows still show after the resume.
		assertNotNull(s.find("Rock [2]"));
	}

	@Test
	public void devicePlaylistFromAnM3uFile() throws Exception {
		tapRight("Device playlists");
		// The device playlist is named after Mix.m3u without its extension.
		assertEquals(Arrays.asList("Mix"), rows(R.id.text_track_title));
		tapRight("Mix");
		assertEquals(Arrays.asList("Echo", "Gamma"), rows(R.id.playlist_item_title_txt));
		tapRight("Gamma");
		assertEquals(Arrays.asList("Echo", "Gamma"), queue());
		// Gamma is second in the file, so it plays at index 1.
		assertEquals(1, MainActivity.mQueueManager.playIndex);
		tapRight("btn_left_navibar");
		waitRight("Mix");
		// The queue is emptied so the check below shows that Play from the info menu fills it
		// again.
		MainActivity.mQueueManager.getQueueData().clear();
		info("Mix");
		s.tap("btn_alert_play");
		assertEquals(Arrays.asList("Echo", "Gamma"), queue());
	}

	@Test
	public void favouriteFoldersOfThePhoneAndAServer() throws Exception {
		s.tap("BottomTabBarBtnBrowser");
		tap("Local Storage : robolectric", "My music");
		info("My music");
		s.tap("btn_alert_play"); // Add to favorite folder
		tapRight("btn_left_navibar");
		tap("Media Server (lan)", "Rock [2]");
		info("Rock [2]");
		s.tap("btn_alert_play");
		tap("BottomTabBarBtnPlaylist", "Favorite folders");
		// Favourites are listed in the order they were added.
		assertEquals(Arrays.asList("My music", "Rock"), rows(R.id.text_folder_title));

		tapRight("My music");
		waitRight("All song");
		tapRight("btn_left_navibar");
		tapRight("Rock");
		waitRight("Alpha");
		// Without a sort of its own, Rock shows the server's order: Zulu, then Alpha.
		assertEquals(Arrays.asList("Zulu", "Alpha"), rows(R.id.song_title_textview));
		tapRight("btn_left_navibar");
		info("Rock");
		// The server favourite's info menu shows the server's address.
		assertNotNull(s.find("IP : 127.0.0.1"));
		s.tap("Title"); // this favourite's own sort
		tapRight("Rock");
		waitRight("Alpha");
		// After the Title sort the order is Alpha, Zulu.
		assertEquals(Arrays.asList("Alpha", "Zulu"), rows(R.id.song_title_textview));
		tapRight("btn_left_navibar");

		info("My music");
		s.tap("text_sort_name"); // its one row: Delete
		s.tap("btn_alertdelete_remove");
		assertEquals(Arrays.asList("Rock"), rows(R.id.text_folder_title));
	}

	/** A server favourite searched plays the row tapped, not the row at its place in the whole list. */
	@Test
	public void searchedServerFavouritePlaysTheTappedSong() throws Exception {
		s.tap("BottomTabBarBtnBrowser");
		tap("Media Server (lan)", "Rock [2]");
		info("Rock [2]");
		s.tap("btn_alert_play");
		tap("BottomTabBarBtnPlaylist", "Favorite folders");
		tapRight("Rock");
		waitRight("Alpha");
		((EditText) right("edit_search_query")).setText("alp");
		s.settle(300);
		assertEquals(Arrays.asList("Alpha"), rows(R.id.song_title_textview));
		tapRight("Alpha");
		assertEquals("Alpha", queue().get(MainActivity.mQueueManager.playIndex));
	}

	/** The info button of a phone favourite's rows adds that row as a favourite too. */
	@Test
	public void phoneFavouriteRowsAddFavourites() throws Exception {
		s.tap("BottomTabBarBtnBrowser");
		tap("Local Storage : robolectric", "My music");
		info("My music");
		s.tap("btn_alert_play");
		tap("BottomTabBarBtnPlaylist", "Favorite folders");
		tapRight("My music");
		// The favourite opens the My music page, whose rows (Album and the others) can be added as
		// favourites themselves.
		waitRight(str(R.string.album));
		info(str(R.string.album)); // the page's own rows
		s.tap("btn_alert_play");
		tapRight(str(R.string.album));
		waitRight("One");
		info("One"); // an album of the phone
		s.tap("btn_alert_play");
		tapRight("btn_left_navibar");
		tapRight("btn_left_navibar");
		waitRight("One");
		// Three favourites: the folder, its Album page, and the album One found inside it.
		assertEquals(Arrays.asList("My music", str(R.string.album), "One"), rows(R.id.text_folder_title));
	}

	/** A phone favourite opens the page its path names, in the language it was saved in. */
	@Test
	public void phoneFavouritesMatchedByTheirPath() throws Exception {
		// Each case holds a saved path built from the app's own strings, the row name to tap, and
		// the simple name of the page it must open.
		String dev = MainActivity.deviceManager.strLocalServerName, music = dev + "/" + str(R.string.my_music);
		String[][] cases = { { music, "My music", "P_BrowserLocalserver" },
				{ music + "/" + str(R.string.all_song), "All song", "P_BrowserLocalServerAllsong" },
				{ music + "/" + str(R.string.artist) + "/Ann", "Ann", "P_BrowserLocalServerArtistAlbum" },
				{ music + "/" + str(R.string.album) + "/One", "One", "P_BrowserLocalFolderAllSong" },
				{ music + "/" + str(R.string.genre) + "/Rock", "Rock", "P_BrowserLocalServerGenresAllSong" },
				{ dev + "/" + str(R.string.my_photos), "My photos", "P_BrowserLocalServerGallery" },
				{ dev + "/" + str(R.string.my_folder), "My folder", "P_BrowserLocalServerFolderViewController" } };
		for (String[] c : cases) {
			PlaylistDBInfo bookmark = new PlaylistDBInfo();
			bookmark.objectId = c[0];
			bookmark.objectName = c[1];
			bookmark.objectServerName = dev;
			bookmark.objectUdn = "Local";
			// Written straight to the bookmark database, so the Playlist tab knows of them only
			// after the refresh message below.
			assertTrue(MainActivity.dbBookmark.createBookMark(bookmark));
		}
		PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
		s.settle(500);
		for (String[] c : cases) {
			tapRight(c[1]);
			// The path is the failure message, naming the case that opened the wrong page.
			assertEquals(c[0], c[2], page());
			tapRight("btn_left_navibar");
		}
	}

	private void favourite(String id, String name, String udn) {
		PlaylistDBInfo bookmark = new PlaylistDBInfo();
		bookmark.objectId = id;
		bookmark.objectName = name;
		bookmark.objectServerName = MainActivity.deviceManager.strLocalServerName;
		bookmark.objectUdn = udn;
		bookmark.sortOption = -300; // as a phone folder's Favorite button keeps it
		assertTrue(MainActivity.dbBookmark.createBookMark(bookmark));
		// Tells the Playlist tab to reload its favourites from the database.
		PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
	}

	/** Opens a favourite and picks a sort while its first query waits. */
	private void resortedWhileLoading(String row, String sort) throws Exception {
		// The favourite's first query is held while the sort menu is used, then all held tasks run
		// at once, so the first query finishes after the resort.
		List<Runnable> held = s.holdTasks(() -> {
			tapRight(row);
			tapRight("btn_right1_navibar");
			s.tap(sort);
		});
		for (Runnable r : held) r.run();
		s.settle(800);
	}

	@Test
	public void phoneFavouriteVideoAndPhotoFoldersResorted() throws Exception {
		String dev = MainActivity.deviceManager.strLocalServerName;
		File movies = new File(media, "Movies"), v1 = new File(movies, "v1.mp4"), v2 = new File(movies, "v2.mp4");
		// The video favourite keeps the Movies folder's path as its udn; the photo favourite keeps
		// "Local".
		favourite(dev + "/" + str(R.string.my_videos) + "/video/Movies", "Movies", movies.getPath());
		favourite(dev + "/" + str(R.string.my_photos) + "/Pictures", "Pictures", "Local");
		s.settle(500);
		tapRight("Movies"); // no video there yet
		assertNull(right("progress_loading"));
		tapRight("btn_left_navibar");

		BrowseJobsTest.empty(v1);
		BrowseJobsTest.empty(v2);
		// v2 is a minute older, so sorted by date ascending the rows read v2, v1.
		v2.setLastModified(v1.lastModified() - 60000); // by date: v2, v1
		BrowseJobsTest.png(new File(media, "Camera/Pictures/z.png")); // another Pictures, first on the disk
		BrowseJobsTest.png(new File(media, "Pictures/p1.png"));
		BrowseJobsTest.png(new File(media, "Pictures/p2.png"));
		// The provider is registered again so it picks up the new files.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		resortedWhileLoading("Movies", "Title");
		assertEquals(Arrays.asList("v1", "v2"), rows(R.id.textLabel)); // the first query's rows are not added too
		tapRight("btn_right2_navibar");
		s.tap("dialog_list_btn_queue_playlist");
		tapRight("v1");
		// Selecting v1 in queue mode enables the add button.
		assertTrue(right("btn_browser_add").isEnabled());
		tapRight("btn_right1_navibar");
		s.tap("Date added (Ascending)");
		s.settle(800);
		// Date added (Ascending) puts the older v2 first.
		assertEquals(Arrays.asList("v2", "v1"), rows(R.id.textLabel));
		assertFalse(right("btn_browser_add").isEnabled()); // the choice is not moved onto v2
		tapRight("btn_left_navibar");

		resortedWhileLoading("Pictures", "Title");
		// Sorted by title the gallery queues p1, p2, then z, from the other Pictures folder.
		s.tap("imageThumb"); // the first photo: the gallery shows them in the list's order
		assertEquals(Arrays.asList("p1", "p2", "z"), queue());
	}

	/** The simple name of the page the Playlist tab shows. */
	private String page() {
		View pane = s.top().findViewById(R.id.FragmentContainerRight);
		String name = null;
		for (Fragment f : ((FragmentActivity) s.top()).getSupportFragmentManager().getFragments())
			for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>())
				if (c.getView() != null && c.getView().isShown() && isIn(c.getView(), pane)) name = c.getClass().getSimpleName();
		return name;
	}

	private static boolean isIn(View v, View root) {
		// Walks up the parents until it reaches root or a parent that isn't a View.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == root) return true;
		return false;
	}


}
