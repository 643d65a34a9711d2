/*
 * Drives the app through Start on a landscape tablet configuration, tapping by label, id or typed
 * text. Each test signs in through the login screen, and the tap helper waits until an expected
 * label shows. Results are read from the rows on screen, from MainActivity's statics and from the
 * stream reports the server records. setUp points both the API and health-check URLs at the server
 * before Start launches, and a test that swaps the catalogue must point them again in the same
 * way.
 */
package com.veltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixvetor.HttpConnectionCheckTask;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;
import com.torvovan.McntJniController;
import com.veltabex.server.VeltabexServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The veltabex service's jobs, search included, from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class VeltabexJobsTest {

	private VeltabexServer server;
	/**
	 * Launched fresh in setUp, after the URLs and the shadow player are set.
	 */
	private Start s;

	@Before
	public void setUp() throws Exception {
		server = new VeltabexServer(new File("stubs/veltabex/catalogue.json"));
		VeltabexSession.API_URL = server.start(0);
		// The health URL is derived by replacing /v1 with /health, so the API URL must contain
		// /v1.
		HttpConnectionCheckTask.CHECK_URL = VeltabexSession.API_URL.replace("/v1", "/health");
		// Every source the shadow player opens reports 6000 ms of duration and no preparation
		// delay, so tracks can play without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		VeltabexSession.veltabexReset();
		s = new Start();
		s.launch();
	}

	@After
	public void tearDown() {
		server.stop();
		McntJniController.stop(); // the simulated LAN's statics outlive the test
	}

	/** Taps, then waits (the service answers on other threads) until text shows. */
	private void tap(String what, String thenShown) throws Exception {
		s.tap(what);
		// Tries at most 40 rounds of a 100 ms sleep plus a 100 ms settle, about 8 seconds. On
		// failure the screen is printed first, so the log shows what was displayed.
		for (int i = 0; i < 40 && s.find(thenShown) == null; i++) {
			Thread.sleep(100);
			s.settle(100);
		}
		if (s.find(thenShown) == null) s.print();
		assertNotNull(thenShown + " after " + what, s.find(thenShown));
	}

	/**
	 * Only fills the two fields. The caller taps btn_veltabex_login and waits for the outcome.
	 */
	private void signIn(String user, String password) throws Exception {
		s.tap("type:edit_veltabex_login_id=" + user);
		s.tap("type:edit_veltabex_login_password=" + password);
	}

	/**
	 * Signs in, opens Search from the navigation bar and searches for harbour. It returns once the
	 * results title shows.
	 */
	private void searchHarbour() throws Exception {
		tap("Veltabex", "Sign in");
		signIn("listener@example.com", "harbour");
		tap("btn_veltabex_login", "Low Tide");
		s.tap("btn_left2_navibar");
		tap("Search", "OK");
		s.tap("type:dialog_playlist_edittext=harbour");
		tap("OK", "Search : harbour");
	}

	private String firstReport() throws Exception {
		// Polls for up to 2 seconds for the first stream report and returns null if none came.
		for (int i = 0; i < 40 && server.getReports().isEmpty(); i++) Thread.sleep(50);
		return server.getReports().isEmpty() ? null : server.getReports().get(0);
	}



	@Test
	public void wrongPasswordRefusedThenDiscoverWithGenreFilter() throws Exception {
		tap("Veltabex", "Sign in");
		signIn("listener@example.com", "wrong");
		// The refusal text is matched exactly as the app shows it, and no user id is stored.
		tap("btn_veltabex_login", "Username or password id wrong - Please try again.");
		assertNull(MainActivity.veltabex_userId);
		s.tap("Ok");
		signIn("listener@example.com", "harbour");
		tap("btn_veltabex_login", "Low Tide");
		for (String tab : new String[]{"New Releases", "Veltabex Playlists", "Streaming charts", "Download charts",
				"Selected by Veltabex", "Selected by the Media"})
			assertNotNull(tab, s.find(tab));
		assertTrue(s.rows(R.id.textLabel).containsAll(Arrays.asList("Low Tide", "Evening Selection", "Blue Hours", "Harbour Lights")));
		s.tap("Filter");
		tap("ELECTRO", "Signal Path");
		// tap returns at the first Signal Path row. The extra wait lets the filtered list finish
		// replacing the old rows before they are read.
		Thread.sleep(500);
		s.settle(300);
		assertEquals(Arrays.asList("Signal Path", "Signal Path", "Signal Path"), s.rows(R.id.textLabel));
	}

	@Test
	public void playlistMadeFromAnAlbumsTracksThenEditedPlayedAndDeleted() throws Exception {
		tap("Veltabex", "Sign in");
		signIn("listener@example.com", "harbour");
		tap("btn_veltabex_login", "Low Tide");
		tap("Low Tide", "Morning Ferry");
		tap("button_track_info", "Add to Playlist");
		tap("Add to Playlist", "New playlist");
		tap("New playlist", "New");
		s.tap("type:dialog_playlist_edittext=Road");
		s.tap("dialog_playlist_btn_positive");
		// the album's menu adds all its tracks to the playlist made from its first
		s.tap("Info");
		tap("Add to Playlist", "Road");
		s.tap("Road");
		s.tap("btn_left2_navibar");
		tap("Playlists", "Road");
		tap("Road", "4 Tracks");
		tap("btnInfo", "Delete from Playlist");
		tap("Delete from Playlist", "3 Tracks");
		tap("btn_right1_navibar", "Edit playlist name");
		s.tap("type:dialog_playlist_edittext=Trip");
		tap("dialog_playlist_btn_positive", "Trip");
		s.tap("playButton");
		assertEquals("Morning Ferry", ((TextView) s.find("txt_player_Title")).getText().toString());
		s.tap("Info");
		tap("Delete", "Yes");
		tap("Yes", "Playlists");
		assertNull(s.find("Trip"));
	}

	@Test
	public void playAllOnAnAlbumWhoseFirstTrackIsNotPlayableStartsAtTheNext() throws Exception {
		String catalogue = new String(Files.readAllBytes(new File("stubs/veltabex/catalogue.json").toPath()), StandardCharsets.UTF_8);
		File noRights = File.createTempFile("catalogue", ".json");
		noRights.deleteOnExit();
		// The text to replace must match the catalogue exactly. If its spacing or field order
		// changes, nothing is replaced, Morning Ferry stays playable, and the assertion below
		// fails.
		Files.write(noRights.toPath(), catalogue.replace("\"Morning Ferry\", \"duration\": 6, \"hires\": true, \"streamable\": true, \"sampleable\": true, \"downloadable\": true",
				"\"Morning Ferry\", \"duration\": 6, \"hires\": true, \"streamable\": false, \"sampleable\": false, \"downloadable\": false").getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = new VeltabexServer(noRights);
		// The new server may listen at another address, so both static URLs are set again before
		// sign-in.
		VeltabexSession.API_URL = server.start(0);
		HttpConnectionCheckTask.CHECK_URL = VeltabexSession.API_URL.replace("/v1", "/health");
		tap("Veltabex", "Sign in");
		signIn("listener@example.com", "harbour");
		tap("btn_veltabex_login", "Low Tide");
		tap("Low Tide", "Morning Ferry");
		s.tap("playButton");
		// Morning Ferry can't be played from this catalogue, so the first track that plays is the
		// next one.
		assertEquals("Salt on the Window", ((TextView) s.find("txt_player_Title")).getText().toString());
	}

	@Test
	public void artistPageOpenedFromAnAlbumHidesItsSpinnerOnceLoaded() throws Exception {
		tap("Veltabex", "Sign in");
		signIn("listener@example.com", "harbour");
		tap("btn_veltabex_login", "Low Tide");
		tap("Low Tide", "Morning Ferry");
		tap("button_track_info", "Go to Artist");
		tap("Go to Artist", "Harbour Lights");
		s.settle(300);
		// The settle gives the page time to hide progress_loading after its content has shown.
		assertNull(s.find("progress_loading"));
	}

	@Test
	public void favouriteFromAnAlbumThenArtistFavouritesAndPurchases() throws Exception {
		tap("Veltabex", "Sign in");
		signIn("listener@example.com", "harbour");
		tap("btn_veltabex_login", "Low Tide");
		tap("Low Tide", "Morning Ferry");
		tap("button_track_info", "Add to Favourites");
		s.tap("Add to Favourites");
		// The menu now offers delete, which shows the add took effect.
		tap("button_track_info", "Delete from Favourites");
		tap("Go to Artist", "Harbour Lights");
		assertEquals("The Quiet Harbour", ((TextView) s.find("titleLabel")).getText().toString());
		s.tap("btn_left2_navibar");
		tap("Favourites", "Morning Ferry");
		// Only the track added above is listed as a favourite.
		assertEquals(Arrays.asList("Morning Ferry"), s.rows(R.id.textLabel));
		s.tap("btn_left2_navibar");
		tap("Purchases", "Oscillator");
		assertEquals(Arrays.asList("Blue Hours", "Oscillator"), s.rows(R.id.textLabel));
	}

	@Test
	public void playingATrackReportsItsStreamStartAndEnd() throws Exception {
		tap("Veltabex", "Sign in");
		signIn("listener@example.com", "harbour");
		tap("btn_veltabex_login", "Low Tide");
		tap("Low Tide", "Morning Ferry");
		s.tap("Morning Ferry");
		assertEquals("Morning Ferry", ((TextView) s.find("txt_player_Title")).getText().toString());
		s.tap("btn_player_stop");
		// Waits up to 2 seconds for both the start report and the end report.
		for (int i = 0; i < 40 && server.getReports().size() < 2; i++) Thread.sleep(50);
		assertEquals("start 70011", server.getReports().get(0));
		// The end report carries the track id and a number, and only its form is checked.
		assertTrue(server.getReports().get(1), server.getReports().get(1).matches("end 70011 \\d+"));
	}

	@Test
	public void qualityPerNetworkFollowsTheAccountAndLogout() throws Exception {
		tap("Veltabex", "Sign in");
		signIn("listener@example.com", "harbour");
		tap("btn_veltabex_login", "Low Tide");
		s.tap("btn_left2_navibar");
		tap("Settings", "Lossless streaming");
		tap("HiRes - 24 bit / up to 192 kHz", "Yes"); // the mobile network's row asks first
		s.tap("Yes");
		// Once the hi-res choice is confirmed, 27 is stored as the mobile mode.
		assertEquals(27, MainActivity.veltabex_streamingMode_Mobile);
		tap("button_settings_logout", "btn_alert_positive");
		tap("btn_alert_positive", "Connect library");
		// Logging out puts the mobile mode back to the default.
		assertEquals(VeltabexSession.DEFAULT_STREAMING_MODE, MainActivity.veltabex_streamingMode_Mobile);
		tap("Veltabex", "Sign in");
		signIn("basic@example.com", "signal");
		tap("btn_veltabex_login", "Low Tide");
		s.tap("btn_left2_navibar");
		tap("Settings", "MP3 streaming");
		s.tap("HiRes - 24 bit / up to 192 kHz"); // an account without hi-res saves nothing
		assertEquals(VeltabexSession.DEFAULT_STREAMING_MODE, MainActivity.veltabex_streamingMode_Mobile);
		s.tap("CD - 16 bit / 44.1 kHz");
		// The CD row is accepted for this account and stores 6.
		assertEquals(6, MainActivity.veltabex_streamingMode_Mobile);
	}

	@Test
	public void searchTheCatalogue() throws Exception {
		searchHarbour();
		// The result rows fill in after the title shows, so the wait lets all four arrive.
		Thread.sleep(500);
		s.settle(300);
		assertEquals(Arrays.asList("Low Tide", "Harbour Lights", "Morning Ferry", "Salt on the Window"), s.rows(R.id.textLabel));
		// The MORE page lists Lighthouse Keeper after the two tracks already shown.
		tap("MORE", "Lighthouse Keeper");
		assertEquals(Arrays.asList("Morning Ferry", "Salt on the Window", "Lighthouse Keeper"), s.rows(R.id.textLabel));
	}

	@Test
	public void aTrackFoundStillPlaysItselfAfterGoingToItsAlbum() throws Exception {
		searchHarbour();
		tap("btnInfo", "Go to Album");
		tap("Go to Album", "Lighthouse Keeper");
		tap("btn_left1_navibar", "Search : harbour");
		// Going to the album and back must not replace the result list with the album's tracks, so
		// this tap still starts track 70011.
		s.tap("Morning Ferry");
		assertEquals("start 70011", firstReport());
	}

	@Test
	public void aTrackOnTheMorePageStillPlaysItselfAfterGoingToItsAlbum() throws Exception {
		searchHarbour();
		tap("MORE", "Lighthouse Keeper");
		tap("btnInfo", "Go to Album");
		tap("Go to Album", "3 Tracks");
		tap("btn_left1_navibar", "Search : harbour");
		// The same check, made from the MORE page.
		s.tap("Morning Ferry");
		assertEquals("start 70011", firstReport());
	}
}
