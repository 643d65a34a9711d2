/*
 * Checks playback on the phone player through the app's own screens. Each test starts the app with
 * PlayerJobsTest.start, plays "One" on the phone, and ends with PlayerJobsTest.exit, which stops
 * the HTTP server and the engine. The helpers reach private state by reflection: MainActivity's
 * service field, and that service's MediaPlayer, whose Robolectric shadow reports the playback
 * state. The tests cover media buttons and the notification, repeat off ending playback, videos
 * and photos handed to other apps as ACTION_VIEW intents collected in s.outside, and a ranged GET
 * answered by the app's server.
 */
package com.ixvetor.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;

/** Playback on the phone (repeat off, videos and photos to other apps, its notification, media buttons) and the phone's HTTP server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PhoneJobsTest {
	Start s;

	@Before
	public void setUp() throws Exception {
		// start() must finish and settle before play() taps through the player list and the song
		// list.
		s = PlayerJobsTest.start();
		PlayerJobsTest.play(s, PlayerJobsTest.PHONE, "One");
	}

	@After
	public void tearDown() {
		// Stops the app's HTTP server and the engine, so the next test can start them again.
		PlayerJobsTest.exit();
	}

	String title() {
		return ((TextView) s.top().findViewById(R.id.txt_player_Title)).getText().toString();
	}

	PlayerViewControllerService service() throws Exception {
		// Reads MainActivity's private "service" field; renaming that field makes this throw
		// NoSuchFieldException.
		Field f = MainActivity.class.getDeclaredField("service");
		f.setAccessible(true);
		return (PlayerViewControllerService) f.get(MainActivity.actMain);
	}

	MediaPlayer player() throws Exception {
		Field f = PlayerViewControllerService.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		// Returns null once the service has let go of its player, which is what the delete tap is
		// checked for further down.
		return (MediaPlayer) f.get(service());
	}

	/** The song's name in the notification the app shows. */
	String notified() {
		// get(0) throws when no notification is posted, so call this only while something is
		// playing.
		Notification n = Start.notifications().get(0);
		// RemoteViews.apply inflates the notification's layout into a throwaway FrameLayout, so
		// its song-name TextView can be read like any other view.
		return ((TextView) n.contentView.apply(s.top(), new FrameLayout(s.top())).findViewById(R.id.textSongName)).getText().toString();
	}

	@Test
	public void playsOnThePhoneWithANotificationAndMediaButtons() throws Exception {
		assertEquals("One", title());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		assertNotNull(service().getBaseContext()); // it plays in the bound, running service
		assertEquals("One", notified());
		// The service registers the media-button receiver on a later start: the next song's.
		s.tap("btn_player_next");
		// The song list runs One, Three, Two, so the on-screen Next goes from One to Three, and
		// MEDIA_NEXT then goes from Three to Two.
		s.tap("key:MEDIA_NEXT");
		assertEquals("Two", title());
		assertEquals("Two", notified());
		s.tap("key:MEDIA_PLAY_PAUSE");
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		// Deleting closes the player screen, releases the MediaPlayer and removes the
		// notification, which the three checks below confirm.
		s.tap("btnDelete");
		assertNull(s.top());
		assertNull(player());
		assertTrue(Start.notifications().isEmpty());
	}

	@Test
	public void repeatOffStopsAfterTheLastSong() throws Exception {
		// Prev on the first song wraps round to the last one, Two.
		s.tap("btn_player_prev");
		assertEquals("Two", title());
		assertEquals(0, MainActivity.actMain.nRepeat);
		// 14000 ms is longer than the 12000 ms that every song reports, so Two runs to its end;
		// with nRepeat 0 nothing follows and the content is cleared.
		s.settle(14000);
		assertNull(MainActivity.actMain.dataContent);
		assertNull(player());
	}

	/** The right pane's Back. */
	void back() throws Exception {
		ArrayList<View> found = new ArrayList<>();
		// Collects every view in the right pane whose text contains "Back" and clicks only the
		// ones on screen; if more than one is shown, all of them are clicked.
		s.top().findViewById(R.id.FragmentContainerRight).findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) if (v.isShown()) v.performClick();
		s.settle(800);
	}

	/** The phone hands a video, then a photo (started with Play once the gallery is left), to other apps. */
	@Test
	public void videosAndPhotosGoToOtherApps() throws Exception {
		s.tap("btn_player_stop");
		back();
		back();
		s.tap("My videos");
		s.settle(2000);
		s.tap("v1");
		back();
		s.tap("My photos");
		s.settle(2000);
		s.tap("Pictures");
		s.settle(2000);
		s.tap("imageThumb");
		s.tap("back");
		s.tap("btn_player_stop");
		s.tap("btn_player_play");
		// Exactly two intents are expected: the video first, then the photo.
		assertEquals(2, s.outside.size());
		String server = "http://127.0.0.1:" + MainActivity.nPort + "/";
		assertEquals(Intent.ACTION_VIEW, s.outside.get(0).getAction());
		assertEquals("video/*", s.outside.get(0).getType());
		assertTrue(s.outside.get(0).getDataString().startsWith(server));
		// The URL path carries the file's path on the phone, so it ends with the folder and file
		// name that start() wrote.
		assertTrue(s.outside.get(0).getData().getPath().endsWith("/Movies/v1.mp4"));
		assertEquals(Intent.ACTION_VIEW, s.outside.get(1).getAction());
		assertEquals("image/*", s.outside.get(1).getType());
		assertTrue(s.outside.get(1).getData().getPath().endsWith("/Pictures/p1.png"));
	}

	@Test
	public void theAppsServerAnswersARangeRequestForAPhoneFile() throws Exception {
		// This is the same WAV that start() wrote: 12 s × 8000 bytes plus a 44-byte header, 96044
		// bytes in all.
		File one = new File(new File(System.getProperty(com.ixvetor.stub.MediaStoreProvider.DIR_PROPERTY), "Music"), "One.wav");
		// The file's full path is URL-encoded, so it travels as a single path segment after the
		// port.
		String url = "http://127.0.0.1:" + MainActivity.nPort + "/" + URLEncoder.encode(one.getPath(), "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Range", "bytes=100-");
		// "bytes=100-" asks for the 100th byte onward, so a 206 Partial Content reply is expected.
		assertEquals(206, c.getResponseCode());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			// Reads until read returns -1; k is the number of bytes filled in each pass.
			for (int k; (k = in.read(buf)) != -1;) got.write(buf, 0, k);
		}
		// The body must equal the file's bytes from index 100 to the end; for 96044 bytes that is
		// 95944.
		assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(one.toPath()), 100, (int) one.length()), got.toByteArray());
	}
}
