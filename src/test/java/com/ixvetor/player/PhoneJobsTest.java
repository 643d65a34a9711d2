package com.ixvetor.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;

/** Jobs I1, I3, I4 (playback on the phone, its notification, media buttons) and H1-H2 from the app's start. */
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
