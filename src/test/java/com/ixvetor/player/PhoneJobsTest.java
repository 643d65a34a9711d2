package com.ixvetor.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;

/** Jobs I1-I4 (playback on the phone, repeat off, videos and photos to other apps, its notification, media buttons) and H1-H2 from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PhoneJobsTest {
	Start s;

	@Before
	public void setUp() throws Exception {
		s = PlayerJobsTest.start();
		PlayerJobsTest.play(s, PlayerJobsTest.PHONE, "One");
	}

	@After
	public void tearDown() {
		PlayerJobsTest.exit();
	}

	String title() {
		return ((TextView) s.top().findViewById(R.id.txt_player_Title)).getText().toString();
	}

	PlayerViewControllerService service() throws Exception {
		Field f = MainActivity.class.getDeclaredField("service");
		f.setAccessible(true);
		return (PlayerViewControllerService) f.get(MainActivity.actMain);
	}

	MediaPlayer player() throws Exception {
		Field f = PlayerViewControllerService.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(service());
	}

	@Test
	public void playsOnThePhoneWithANotificationAndMediaButtons() throws Exception {
		assertEquals("One", title());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		// The host runs the service the app started (Robolectric only records the start).
		Intent start = shadowOf(s.top().getApplication()).getNextStartedService();
		while (!"com.ixvetor.audioplayer.notification".equals(start.getAction()))
			start = shadowOf(s.top().getApplication()).getNextStartedService();
		PlayerViewControllerService system = Robolectric.buildService(PlayerViewControllerService.class, start)
				.create().startCommand(0, 1).get();
		s.settle(500);
		Notification n = shadowOf(system).getLastForegroundNotification();
		TextView song = (TextView) n.contentView.apply(s.top(), new FrameLayout(s.top())).findViewById(R.id.textSongName);
		assertEquals("One", song.getText().toString());

		// The system hands a media button to the receiver the service registered for it
		// (Robolectric would also offer an explicit broadcast to every matching filter).
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.setComponent(new ComponentName(s.top(), NotificationBroadcast.class))
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		new NotificationBroadcast().onReceive(s.top(), button);
		s.settle(1500);
		assertEquals("Three", title());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());

		button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		new NotificationBroadcast().onReceive(s.top(), button);
		s.settle(500);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
	}

	@Test
	public void repeatOffStopsAfterTheLastSong() throws Exception {
		s.tap("btn_player_prev");
		assertEquals("Two", title());
		assertEquals(0, MainActivity.actMain.nRepeat);
		s.settle(14000);
		assertNull(MainActivity.actMain.dataContent);
		assertNull(player());
	}

	/** The right pane's Back. */
	void back() throws Exception {
		ArrayList<View> found = new ArrayList<>();
		s.top().findViewById(R.id.FragmentContainerRight).findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) if (v.isShown()) v.performClick();
		s.settle(800);
	}

	/** Job I2: the phone hands a video, then a photo (started with Play once the gallery is left), to other apps. */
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
		assertEquals(2, s.outside.size());
		String server = "http://127.0.0.1:" + MainActivity.nPort + "/";
		assertEquals(Intent.ACTION_VIEW, s.outside.get(0).getAction());
		assertEquals("video/*", s.outside.get(0).getType());
		assertTrue(s.outside.get(0).getDataString().startsWith(server));
		assertTrue(s.outside.get(0).getData().getPath().endsWith("/Movies/v1.mp4"));
		assertEquals(Intent.ACTION_VIEW, s.outside.get(1).getAction());
		assertEquals("image/*", s.outside.get(1).getType());
		assertTrue(s.outside.get(1).getData().getPath().endsWith("/Pictures/p1.png"));
	}

	@Test
	public void theAppsServerAnswersARangeRequestForAPhoneFile() throws Exception {
		File one = new File(new File(System.getProperty(com.ixvetor.stub.MediaStoreProvider.DIR_PROPERTY), "Music"), "One.wav");
		String url = "http://127.0.0.1:" + MainActivity.nPort + "/" + URLEncoder.encode(one.getPath(), "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Range", "bytes=100-");
		assertEquals(206, c.getResponseCode());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int k; (k = in.read(buf)) != -1;) got.write(buf, 0, k);
		}
		assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(one.toPath()), 100, (int) one.length()), got.toByteArray());
	}
}
