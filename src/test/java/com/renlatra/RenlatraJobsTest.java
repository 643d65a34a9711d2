package com.renlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetor.HttpConnectionCheckTask;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;
import com.renlatra.stub.RenlatraServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs K1-K9 and N2 (the renlatra service) from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class RenlatraJobsTest {

	private RenlatraServer server;
	private Start s;

	@Before
	public void setUp() throws Exception {
		server = new RenlatraServer(new File(RenlatraServer.CATALOGUE));
		server.start(0);
		TIDALSession.API_URL = server.apiUrl();
		HttpConnectionCheckTask.CHECK_URL = server.baseUrl();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		s = new Start();
		s.launch();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps, then waits (the service answers on other threads) until text shows. */
	private void tap(String what, String thenShown) throws Exception {
		s.tap(what);
		for (int i = 0; i < 40 && s.find(thenShown) == null; i++) {
			Thread.sleep(100);
			s.settle(100);
		}
		assertNotNull(thenShown + " after " + what, s.find(thenShown));
	}

	private void signIn(String password, String thenShown) throws Exception {
		s.tap("type:edit_tidal_login_id=listener@example.com");
		s.tap("type:edit_tidal_login_password=" + password);
		tap("button_tidal_login", thenShown);
	}

	/** Signs in through the login screen; What's New opens. */
	private void open() throws Exception {
		tap("TIDAL", "button_tidal_login");
		signIn("secret", "What's New");
	}

	private void menu(String row, String thenShown) throws Exception {
		tap("btn_left2_navibar", row);
		tap(row, thenShown);
	}

	/** The texts of the shown views with this id in the right pane, top to bottom. */
	private List<String> rows(int id) {
		List<String> out = new ArrayList<String>();
		collect(s.top().findViewById(R.id.FragmentContainerRight), id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		if (!v.isShown()) return;
		if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	@Test
	public void k1_wrongPasswordRefusedThenSignInThenAutoLogin() throws Exception {
		tap("TIDAL", "button_tidal_login");
		signIn("wrong", "Username or password is wrong");
		assertNull(TIDALSession.getValue(s.top(), TIDALSession.PREF_NAME_ID, null));
		s.tap("Ok");
		signIn("secret", "What's New");
		assertEquals(Arrays.asList("New This Week", "Morning Coffee"), rows(R.id.text_tidal_title).subList(0, 2));
		assertEquals("listener@example.com", TIDALSession.getValue(s.top(), TIDALSession.PREF_NAME_ID, null));
		// Leave the service; opening it again signs in with the stored id and password.
		tap("btn_left1_navibar", "btn_alert_nagative");
		tap("btn_alert_nagative", "TIDAL");
		MainActivity.tidal_sessionId = null;
		tap("TIDAL", "What's New");
		assertNotNull(MainActivity.tidal_sessionId);
	}

	@Test
	public void k2k3_sideMenuBrowsesTheCatalogue() throws Exception {
		open();
		menu("TIDAL Rising", "Saudade Street");
		menu("TIDAL Discovery", "Low Tide");
		menu("Playlists", "Relax");
		tap("Relax", "text_tidal_title");
		menu("Genres", "Jazz");
		tap("Jazz", "text_tidal_title");
	}

	@Test
	public void k4_openAnAlbumAndPlayATrackOnThePhone() throws Exception {
		open();
		tap("Harbour Songs", "Foghorn Waltz");
		tap("Foghorn Waltz", "txt_player_Title");
		for (int i = 0; i < 40 && MainActivity.mMetaInfo.getTrackURI() == null; i++) s.settle(100);
		// Queued in mode 6; the stream URL the service gave is what the phone plays.
		assertEquals(6, MainActivity.mQueueManager.getQueueData().get(0).getLocalMode());
		assertTrue(MainActivity.mMetaInfo.getTrackURI().startsWith(server.baseUrl() + "media/"));
		assertEquals("Foghorn Waltz", ((TextView) s.find("txt_player_Title")).getText().toString());
	}

	@Test
	public void k5k6k7_favouriteATrackThenGoToItsArtistThenMyFavorites() throws Exception {
		open();
		tap("Harbour Songs", "Foghorn Waltz");
		tap("button_track_info", "Favorite");
		s.tap("Favorite");
		tap("button_track_info", "Go to Artist");
		tap("Go to Artist", "Quiet Harbour");
		assertEquals("Quiet Harbour", rows(R.id.txt_center_navibar).get(0));
		assertTrue(rows(R.id.text_track_title).contains("Harbour Lights"));
		menu("My Favorites", "Foghorn Waltz");
		assertEquals(Arrays.asList("Foghorn Waltz"), rows(R.id.text_track_title));
	}

	@Test
	public void n2_searchFromWhatsNew() throws Exception {
		open();
		tap("btn_right2_navibar", "dialog_playlist_edittext");
		s.tap("type:dialog_playlist_edittext=Harbour");
		tap("dialog_playlist_btn_positive", "Harbour Songs");
		assertEquals("Search:Harbour", rows(R.id.txt_center_navibar).get(0));
		assertEquals(Arrays.asList("Quiet Harbour", "Harbour Songs"), rows(R.id.text_tidal_title).subList(0, 2));
	}

	@Test
	public void k9_settingsQualityThenLogout() throws Exception {
		open();
		menu("Settings", "HiFi");
		s.tap("HiFi");
		assertEquals(2, MainActivity.tidal_streamingMode);
		s.tap("button_settings_logout");
		s.settle(1000);
		assertNull(TIDALSession.getValue(s.top(), TIDALSession.PREF_NAME_ID, null));
	}
}
