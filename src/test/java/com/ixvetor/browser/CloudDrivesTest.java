package com.ixvetor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dropbox.stub.DropboxServer;
import com.ixvetor.HttpConnectionCheckTask;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;
import com.ixvetor.http.HttpFileHandler;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;
import com.torvovan.PlayInfo;
import com.zalmetro.LiveSdkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The cloud drives from the app's start: each drive signs in from the Browser tab, opens a folder,
 * plays a tapped song with its siblings queued on the simulated renderer through the app's relay,
 * and logs out. Both drives are the same temp folder: Music/a.wav (4 s), b.wav, notes.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class CloudDrivesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DropboxServer dropbox;
	private Start s;
	private final String checkUrl = HttpConnectionCheckTask.CHECK_URL;

	private static void wav(File f, int seconds) throws Exception {
		int n = 8000 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(n);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(b.array());
		}
	}

	@Before
	public void start() throws Exception {
		File music = folder.newFolder("Music");
		wav(new File(music, "a.wav"), 4);
		wav(new File(music, "b.wav"), 6);
		new File(music, "notes.txt").createNewFile();
		dropbox = new DropboxServer(folder.getRoot());
		System.setProperty("ixvetor.dropbox.url", dropbox.base());
		System.setProperty("ixvetor.onedrive.dir", folder.getRoot().getPath());
		HttpConnectionCheckTask.CHECK_URL = dropbox.base() + "/media/Music/notes.txt";
		// the phone's media player, which MetaInfo asks for a song's duration
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		s = new Start();
		s.launch();
		s.tap("BottomTabBarBtnPlayto");
		s.tap("Renderer (127.0.0.1)");
		s.tap("BottomTabBarBtnBrowser");
	}

	@After
	public void stop() throws Exception {
		// the user leaves the app; the LAN it started ends with it
		MainActivity.actMain.AppFinish();
		s.settle(100);
		McntJniController.stop();
		dropbox.stop();
		System.clearProperty("ixvetor.dropbox.url");
		System.clearProperty("ixvetor.onedrive.dir");
		HttpConnectionCheckTask.CHECK_URL = checkUrl;
	}

	private String title() {
		return ((TextView) s.find("txt_center_navibar")).getText().toString();
	}

	/** Waits for a row the drive lists in the background. */
	private void shows(String row) throws Exception {
		for (int i = 0; i < 20 && s.find(row) == null; i++) s.settle(300);
		assertNotNull(row, s.find(row));
	}

	/** Opens Music, plays a.wav: the queue is its two songs, the renderer reads a.wav through the relay. */
	private void playsAWav(int mode) throws Exception {
		shows("Music");
		s.tap("Music");
		assertEquals("Music", title());
		shows("notes.txt");
		shows("a.wav");
		s.tap("a.wav");
		Set<String> queued = new HashSet<>();
		for (ContentItem item : MainActivity.mQueueManager.getQueueData()) queued.add(item.getTitle());
		assertEquals(new HashSet<>(Arrays.asList("a.wav", "b.wav")), queued);
		assertEquals("a.wav", ((TextView) s.top().findViewById(R.id.txt_player_Title)).getText().toString());
		assertEquals(mode, HttpFileHandler.mode);
		assertTrue(HttpFileHandler.strProxyURL.endsWith("/media/Music/a.wav"));
		PlayInfo info = new PlayInfo();
		for (int i = 0; i < 20 && (McntJniController.getPlayInfo(info) != 0 || info.getTpState() != 1); i++)
			s.settle(300);
		assertEquals(1, info.getTpState());
		assertEquals(4, info.getnDuraSec());
	}

	/** Logs out through the navigation bar's dialog; the drive list comes back. */
	private void logsOut() throws Exception {
		s.tap("Logout");
		s.tap("btn_alert_nagative");
		assertNotNull(s.find("Local Storage : robolectric"));
	}

	@Test
	public void dropboxSignsInBrowsesPlaysAndLogsOut() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.example.browser_prefs", Context.MODE_PRIVATE);
		// No token, so the SDK's sign-in opens the drive's web page; Start, the browser,
		// brings the stand-in's token back through the SDK, and the app saves it
		s.tap("Dropbox");
		assertEquals("Dropbox", title());
		assertEquals(1, s.outside.size());
		String token = prefs.getString("access-token", null);
		assertNotNull(token);
		shows("Music");
		assertEquals(Arrays.asList("Music"), s.rows(R.id.txt_servername)); // the root opens once

		playsAWav(4);

		logsOut();
		assertNull(prefs.getString("access-token", null));
		s.tap("Dropbox");
		assertEquals(2, s.outside.size());
		assertNotEquals(token, prefs.getString("access-token", null));
	}

	/** A file whose name has no extension is a plain file: a tap on it opens nothing. */
	@Test
	public void dropboxFileWithoutAnExtensionIsNoFolder() throws Exception {
		new File(folder.getRoot(), "Music/README").createNewFile();
		s.tap("Dropbox");
		shows("Music");
		s.tap("Music");
		shows("README");
		s.tap("README");
		assertEquals("Music", title());
		assertNotNull(s.find("a.wav"));
	}

	@Test
	public void oneDriveSignsInBrowsesPlaysAndLogsOut() throws Exception {
		LiveSdkApplication app = (LiveSdkApplication) RuntimeEnvironment.getApplication();
		s.tap("OneDrive");
		assertEquals("OneDrive", title());
		assertNotNull(app.getConnectClient());

		playsAWav(5);

		logsOut();
		assertNull(app.getConnectClient());
	}
}
