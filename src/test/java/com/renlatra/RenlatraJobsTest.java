/*
 * Drives the streaming service's pages of the launched app under Robolectric against a local HTTP
 * server loaded from a catalogue file: sign-in, browsing, playback, favourites, playlists, search
 * and settings. setUp starts that server and points the service API URL and the connection check
 * at it before launch. tearDown finishes the app, then stops the controller and the server, so the
 * next test starts from nothing. The helpers tap and then poll for an expected text, and info
 * climbs from a track title to the row that holds its info button.
 */
package com.renlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixvetor.HttpConnectionCheckTask;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;
import com.ixvetor.http.HttpFileHandler;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;
import com.torvovan.PlayInfo;
import com.renlatra.stub.RenlatraServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The renlatra service's jobs, search included, from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class RenlatraJobsTest {

	/**
	 * Created and started for each test and stopped in tearDown; one test stops it early to cut
	 * the service off.
	 */
	private RenlatraServer server;
	private Start s;

	@Before
	public void setUp() throws Exception {
		// The catalogue file supplies the albums, tracks and playlists the assertions name.
		server = new RenlatraServer(new File(RenlatraServer.CATALOGUE));
		server.start(0);
		// Both URLs are read back from the running server, so they can only be set after start and
		// must be set before launch.
		TIDALSession.API_URL = server.apiUrl();
		HttpConnectionCheckTask.CHECK_URL = server.baseUrl();
		// Phone-side playback reports 6000 ms and no preparation delay for every source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		s = new Start();
		s.launch();
	}

	@After
	public void tearDown() throws Exception {
		// the user leaves the app; the LAN it started (and the renderer chosen) ends with it
		MainActivity.actMain.AppFinish();
		// The settle lets the app finish its shutdown before the controller and then the server
		// are stopped.
		s.settle(100);
		McntJniController.stop();
		server.stop();
	}

	/** Taps, then waits (the service answers on other threads) until text shows. */
	private void tap(String what, String thenShown) throws Exception {
		s.tap(what);
		await(thenShown);
	}

	private void await(String thenShown) throws Exception {
		// Up to 40 rounds of a 100 ms sleep and a settle, then the assertion fails and names the
		// awaited text.
		for (int i = 0; i < 40 && s.find(thenShown) == null; i++) {
			Thread.sleep(100);
			s.settle(100);
		}
		assertNotNull(thenShown, s.find(thenShown));
	}

	private void signIn(String password, String thenShown) throws Exception {
		// The same user id every time, which is what the stored id checks and the automatic
		// sign-in rely on.
		s.tap("type:edit_tidal_login_id=listener@example.com");
		s.tap("type:edit_tidal_login_password=" + password);
		tap("button_tidal_login", thenShown);
	}

	/** Signs in through the login screen; What's New opens. */
	private void open() throws Exception {
		// Opening the service row shows the login screen; a correct sign-in lands on What's New.
		tap("TIDAL", "button_tidal_login");
		signIn("secret", "What's New");
	}

	private void menu(String row, String thenShown) throws Exception {
		// The left navibar button opens the side menu, whose row is then tapped.
		tap("btn_left2_navibar", row);
		tap(row, thenShown);
	}



	@Test
	public void wrongPasswordRefusedThenSignInThenAutoLogin() throws Exception {
		tap("TIDAL", "button_tidal_login");
		signIn("wrong", "Username or password is wrong");
		// A refused sign-in stores no id.
		assertNull(TIDALSession.getValue(s.top(), TIDALSession.PREF_NAME_ID, null));
		s.tap("Ok");
		signIn("secret", "What's New");
		assertEquals(Arrays.asList("New This Week", "Morning Coffee"), s.rows(R.id.text_tidal_title).subList(0, 2));
		await("TRACKS");
		// Once the TRACKS section has loaded, no loading spinner may remain.
		assertNull(s.find("progress_loading"));
		assertEquals("listener@example.com", TIDALSession.getValue(s.top(), TIDALSession.PREF_NAME_ID, null));
		// Leave the service; opening it again signs in with the stored id and password.
		tap("btn_left1_navibar", "btn_alert_nagative");
		tap("btn_alert_nagative", "TIDAL");
		// Clearing the session id means reopening has to sign in again, which it does from the
		// stored id and password.
		MainActivity.tidal_sessionId = null;
		tap("TIDAL", "What's New");
		assertNotNull(MainActivity.tidal_sessionId);
	}

	@Test
	public void sideMenuBrowsesTheCatalogue() throws Exception {
		open();
		// Each menu row must land on a page that shows a known catalogue title; Relax and Jazz
		// then open their own lists.
		menu("TIDAL Rising", "Saudade Street");
		menu("TIDAL Discovery", "Low Tide");
		menu("Playlists", "Relax");
		tap("Relax", "text_tidal_title");
		menu("Genres", "Jazz");
		tap("Jazz", "text_tidal_title");
	}

	@Test
	public void menuPagesEndTheirSpinnerWhenTheServiceIsUnreachable() throws Exception {
		open();
		// With the server stopped after sign-in, every page's request fails.
		server.stop();
		// The page's own title in the navibar shows the page has opened.
		menu("Playlists", "Playlists");
		s.settle(1000);
		// After a second of settling, the failed load must have ended its spinner.
		assertNull(s.find("progress_loading"));
		menu("My Playlists", "My Playlists");
		s.settle(1000);
		assertNull(s.find("progress_loading"));
		menu("TIDAL Discovery", "TIDAL Discovery");
		s.settle(1000);
		assertNull(s.find("progress_loading"));
	}

	@Test
	public void playAnAlbumTrackOnThePhoneThenOnTheRendererThroughTheAppsRelay() throws Exception {
		open();
		tap("Harbour Songs", "Foghorn Waltz");
		tap("Foghorn Waltz", "txt_player_Title");
		// Polls up to 40 times until the player's metadata has a URI.
		for (int i = 0; i < 40 && MainActivity.mMetaInfo.getTrackURI() == null; i++) s.settle(100);
		// Queued in mode 6; the stream URL the service gave is what the phone plays.
		assertEquals(6, MainActivity.mQueueManager.getQueueData().get(0).getLocalMode());
		// The URI points into the server's media path.
		assertTrue(MainActivity.mMetaInfo.getTrackURI().startsWith(server.baseUrl() + "media/"));
		assertEquals("Foghorn Waltz", ((TextView) s.find("txt_player_Title")).getText().toString());
		// On the renderer, the app's HTTP server relays the stream URL (proxy mode 6) and the renderer reads the relay.
		s.tap("BottomTabBarBtnPlayto");
		s.tap("Renderer (127.0.0.1)");
		s.tap("BottomTabBarBtnBrowser");
		tap("Harbour Lights", "txt_player_Title");
		PlayInfo info = new PlayInfo();
		// Polls up to 20 rounds of 300 ms until getPlayInfo returns 0 and the transport state is
		// 1; both must hold.
		for (int i = 0; i < 20 && (McntJniController.getPlayInfo(info) != 0 || info.getTpState() != 1); i++) s.settle(300);
		assertEquals(6, HttpFileHandler.mode);
		assertEquals(server.baseUrl() + "media/314.wav", HttpFileHandler.strProxyURL);
		// avUri is a private static field, read by reflection; it must start with the app's own
		// address, so the renderer reads the relay instead of the service URL.
		Field uri = McntJniController.class.getDeclaredField("avUri");
		uri.setAccessible(true);
		assertTrue(String.valueOf(uri.get(null)).startsWith(MainActivity.strAddress));
		assertEquals(1, info.getTpState());
		// This duration comes from the renderer's play info, not from the 6000 ms phone-side media
		// info.
		assertEquals(215, info.getnDuraSec());
		assertEquals("Harbour Lights", ((TextView) s.find("txt_player_Title")).getText().toString());
	}

	@Test
	public void favouriteTracksOnTheAlbumAndArtistPagesThenSortMyFavoritesAndGoToAlbum() throws Exception {
		open();
		tap("Harbour Songs", "Harbour Lights");
		info("Harbour Lights", "Favorite");
		s.tap("Favorite");
		// A favourite is confirmed by an "Added" toast.
		assertEquals("Added", ShadowToast.getTextOfLatestToast());
		info("Harbour Lights", "Go to Artist");
		tap("Go to Artist", "Quiet Harbour");
		// The artist page's navibar title is the artist's name.
		assertEquals("Quiet Harbour", s.rows(R.id.txt_center_navibar).get(0));
		assertTrue(s.rows(R.id.text_track_title).contains("Harbour Lights"));
		await("APPEARS ON");
		// APPEARS ON lists the artist's album once its section has loaded.
		assertEquals(Arrays.asList("Harbour Songs"), s.rows(R.id.text_tidal_title));
		info("Foghorn Waltz", "Favorite");
		s.tap("Favorite");
		// My Favorites' tracks come by date added; the sort dialog orders them A-Z.
		menu("My Favorites", "Tracks");
		tap("Tracks", "Foghorn Waltz");
		assertNull(s.find("progress_loading"));
		// Harbour Lights was added first, so it leads the date-added order.
		assertEquals(Arrays.asList("Harbour Lights", "Foghorn Waltz"), s.rows(R.id.text_track_title));
		tap("Sort", "A-Z");
		s.tap("A-Z#2"); // the choice, after its header
		assertEquals(Arrays.asList("Foghorn Waltz", "Harbour Lights"), s.rows(R.id.text_track_title));
		info("Foghorn Waltz", "Go to Album");
		tap("Go to Album", "Harbour Lights");
		assertEquals("Harbour Songs", s.rows(R.id.txt_center_navibar).get(0));
		// The album page lists the tracks in album order whichever sort the favourites used.
		assertEquals(Arrays.asList("Foghorn Waltz", "Harbour Lights"), s.rows(R.id.text_track_title));
	}

	@Test
	public void trackAndAlbumInfoThenTrackRadioReplacesTheQueue() throws Exception {
		open();
		tap("Harbour Songs", "Foghorn Waltz");
		info("Foghorn Waltz", "Track Info");
		tap("Track Info", "03:07");
		// Details come in the order title, artist, duration, album.
		assertEquals(Arrays.asList("Foghorn Waltz", "Quiet Harbour", "03:07", "Harbour Songs"), s.rows(R.id.textDetail));
		tap("btn_left1_navibar", "button_final_info");
		tap("button_final_info", "Album Info");
		tap("Album Info", "Released");
		assertEquals(Arrays.asList("Harbour Songs", "Quiet Harbour"), s.rows(R.id.textDetail).subList(0, 2));
		tap("btn_left1_navibar", "Foghorn Waltz");
		// The album's tracks are queued; the track's radio then takes the queue's place.
		tap("button_final_playall", "txt_player_Title");
		info("Foghorn Waltz", "Track Radio");
		s.tap("Track Radio");
		// The settle gives the radio's tracks time to arrive.
		s.settle(1000);
		List<String> queue = new ArrayList<String>();
		for (ContentItem c : MainActivity.mQueueManager.getQueueData()) queue.add(c.getTitle());
		// The radio's tracks replace the album's queue instead of being added to it, and the first
		// of them plays.
		assertEquals(Arrays.asList("Harbour Lights", "Saudade Street", "Rua Nova", "Late Tram"), queue);
		assertEquals(6, MainActivity.mQueueManager.getQueueData().get(0).getLocalMode());
		assertEquals("Harbour Lights", ((TextView) s.find("txt_player_Title")).getText().toString());
	}

	/** Taps the info button in the row of this track title. */
	private void info(String title, String thenShown) throws Exception {
		View row = s.find(title);
		while (((View) row.getParent()).findViewById(R.id.button_track_info) == null) row = (View) row.getParent();
		((View) row.getParent()).findViewById(R.id.button_track_info).performClick();
		s.settle(1000);
		// The settle covers the click and the menu's opening, then the awaited menu row must show.
		await(thenShown);
	}

	@Test
	public void createFillReorderTrimRenameAndDeleteMyPlaylist() throws Exception {
		open();
		tap("Harbour Songs", "Foghorn Waltz");
		// A new online playlist from a track's "Add to Playlist", then a second track into it.
		info("Foghorn Waltz", "Add to Playlist");
		tap("Add to Playlist", "New playlist");
		tap("New playlist", "dialog_playlist_edittext");
		s.tap("type:dialog_playlist_edittext=Road Mix");
		s.tap("dialog_playlist_btn_positive");
		info("Harbour Lights", "Add to Playlist");
		tap("Add to Playlist", "Road Mix");
		// Tapping an existing playlist's row adds the track to it.
		s.tap("Road Mix");
		menu("My Playlists", "Road Mix");
		tap("Road Mix", "Harbour Lights");
		assertNull(s.find("progress_loading"));
		// The playlist lists its tracks in the order they were added.
		assertEquals(Arrays.asList("Foghorn Waltz", "Harbour Lights"), s.rows(R.id.text_track_title));
		// Edit mode shows the drag handles; the first row is dragged below the second.
		s.tap("btn_right1_navibar");
		s.tap("drag:drag_handle>Harbour Lights");
		assertEquals(Arrays.asList("Harbour Lights", "Foghorn Waltz"), s.rows(R.id.text_track_title));
		s.tap("btn_right1_navibar");
		// Delete one item from the track's menu.
		info("Harbour Lights", "Delete");
		s.tap("Delete");
		// The settle gives the delete request time to reach the server.
		s.settle(1000);
		// Rename, then delete the playlist, from the playlist's menu.
		tap("button_final_info", "Edit");
		tap("Edit", "dialog_playlist_edittext");
		s.tap("type:dialog_playlist_edittext=Harbour Mix");
		s.tap("dialog_playlist_btn_positive");
		// The navibar takes the new name at once.
		assertEquals("Harbour Mix", s.rows(R.id.txt_center_navibar).get(0));
		// Opened again, the server's copy shows the move and the delete.
		tap("btn_left1_navibar", "Harbour Mix");
		tap("Harbour Mix", "Foghorn Waltz");
		// Only Foghorn Waltz remains, so the server holds the delete of Harbour Lights.
		assertEquals(Arrays.asList("Foghorn Waltz"), s.rows(R.id.text_track_title));
		tap("button_final_info", "Delete");
		tap("Delete", "btn_alert_nagative");
		s.tap("btn_alert_nagative");
		await("My Playlists");
		// Deleting returns to My Playlists, and the deleted name is gone.
		assertEquals(Arrays.asList("My Playlists"), s.rows(R.id.txt_center_navibar));
		assertNull(s.find("Harbour Mix"));
	}

	/** Names a new playlist with the keyboard's Done key instead of the New button. */
	private void newPlaylistByDone(String track, String name) throws Exception {
		info(track, "Add to Playlist");
		tap("Add to Playlist", "New playlist");
		tap("New playlist", "dialog_playlist_edittext");
		s.tap("type:dialog_playlist_edittext=" + name);
		((TextView) s.find("dialog_playlist_edittext")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		s.settle(1000);
		menu("My Playlists", name);
		tap(name, "Foghorn Waltz");
		// The playlist must hold the single track it was made from.
		assertEquals(Arrays.asList("Foghorn Waltz"), s.rows(R.id.text_track_title));
	}

	@Test
	public void newPlaylistNamedWithTheDoneKeyHoldsTheTrack() throws Exception {
		open();
		tap("Harbour Songs", "Foghorn Waltz");
		newPlaylistByDone("Foghorn Waltz", "Road Mix");
		// and from a track of that playlist
		newPlaylistByDone("Foghorn Waltz", "Night Mix");
	}

	@Test
	public void searchFromWhatsNew() throws Exception {
		open();
		// The search dialog reuses the playlist dialog's edit text and buttons.
		tap("Search", "dialog_playlist_edittext");
		s.tap("type:dialog_playlist_edittext=Harbour");
		tap("dialog_playlist_btn_positive", "Harbour Songs");
		// The navibar title shows the query after a "Search:" prefix.
		assertEquals("Search:Harbour", s.rows(R.id.txt_center_navibar).get(0));
		assertEquals(Arrays.asList("Quiet Harbour", "Harbour Songs"), s.rows(R.id.text_tidal_title).subList(0, 2));
	}

	@Test
	public void settingsQualityThenLogout() throws Exception {
		open();
		menu("Settings", "HiFi");
		s.tap("HiFi");
		// Choosing HiFi sets the streaming mode to 2.
		assertEquals(2, MainActivity.tidal_streamingMode);
		s.tap("button_settings_logout");
		s.settle(1000);
		// Logging out removes the stored id.
		assertNull(TIDALSession.getValue(s.top(), TIDALSession.PREF_NAME_ID, null));
	}
}
