/*
 * Checks player selection, the player screen, the queue and the relay of a streamed track, driving
 * the app through taps on the Start helper. The static helpers start, play and exit are shared
 * with PhoneJobsTest. start writes three 12-second WAVs, a video and a photo into a fresh temp
 * folder, points MediaStoreProvider at that folder, makes every MediaPlayer report 12000 ms, and
 * launches the app. renderer() reads the engine's PlayInfo through McntJniController, and the
 * tests compare its state and time with what the screen shows. Queue checks read
 * MainActivity.mQueueManager directly.
 */
package com.ixvetor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;
import com.ixvetor.stub.MediaStoreProvider;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;
import com.torvovan.PlayInfo;
import com.veltabex.VeltabexSession;

/** Choosing a player, the player screen, the queue and the relay of a streamed track, from the app's start, on the simulated renderer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PlayerJobsTest {
	/**
	 * The exact row labels tapped in the player list; the chosen one is also shown in
	 * btn_center_navibar.
	 */
	static final String RENDERER = "Renderer (127.0.0.1)", PHONE = "Local Player : robolectric";
	Start s;

	/** A mono 8-bit 8 kHz WAV of the given length. */
	static void wav(File f, int seconds) throws Exception {
		// One byte per sample at 8000 samples a second: 12 s gives n = 96000 data bytes.
		int n = 8000 * seconds;
		// RIFF/WAV header fields are little-endian, and the 44 in the size is the standard PCM
		// header.
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		// The header in order: RIFF size 36 + n (file length minus 8), a 16-byte fmt chunk, PCM
		// format 1, 1 channel, 8000 Hz, a byte rate of 8000 (rate × 1 channel × 1 byte), block
		// align 1, 8 bits, then a data chunk of n bytes.
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(n);
		// 8-bit PCM is unsigned and centred on 128; an amplitude of 60 keeps every sample between
		// 68 and 188, inside a byte.
		for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(i / 10.0)));
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(b.array());
		}
	}

	/** Three 12-second songs on the phone (listed One, Three, Two), a video and a photo, then the app started. */
	static Start start() throws Exception {
		// A new temp directory on each call, so tests don't see one another's files; Music, Movies
		// and Pictures sit side by side in it.
		File music = new File(Files.createTempDirectory("media").toFile(), "Music");
		music.mkdirs();
		for (String name : new String[] { "One", "Two", "Three" }) wav(new File(music, name + ".wav"), 12);
		new File(music.getParentFile(), "Movies").mkdirs();
		// 64 zero bytes; only the file's path and name are used by the tests.
		Files.write(new File(music.getParentFile(), "Movies/v1.mp4").toPath(), new byte[64]);
		new File(music.getParentFile(), "Pictures").mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(music.getParentFile(), "Pictures/p1.png"))) {
			// A 4×4 PNG, so the photo is a real image file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The media folder is passed to MediaStoreProvider through this property before the
		// provider is registered and the app launched.
		System.setProperty(MediaStoreProvider.DIR_PROPERTY, music.getParent());
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Every data source reports a duration of 12000 ms, so a song ends after 12 s of settled
		// time, and the player shows "00:12".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		Start s = new Start();
		s.launch();
		// Lets the launch finish its startup work before the first tap.
		s.settle(2500);
		return s;
	}

	/** Chooses a player, then plays a song from the phone's song list. */
	static void play(Start s, String player, String song) throws Exception {
		// Open the Play-to tab, choose the player, then go through the phone's storage to its full
		// song list and tap the song.
		s.tap("BottomTabBarBtnPlayto");
		s.tap(player);
		s.tap("Local Storage : robolectric");
		s.tap("My music");
		s.tap("All song");
		s.tap(song);
		s.settle(1500);
	}

	@Before
	public void setUp() throws Exception {
		s = start();
	}

	/** What the app's exit does to the engine, so the next test class starts it with its own settings. */
	@After
	public void tearDown() {
		exit();
	}

	/**
	 * Static, so PhoneJobsTest's tearDown can call it as well.
	 */
	static void exit() {
		MainActivity.actMain.mHttpServer.stopServer();
		McntJniController.stop();
	}

	String text(int id) {
		return ((TextView) s.top().findViewById(id)).getText().toString();
	}

	static PlayInfo renderer() {
		PlayInfo info = new PlayInfo();
		// getPlayInfo fills info and returns a code; anything other than 0 fails the test here.
		assertEquals(0, McntJniController.getPlayInfo(info));
		return info;
	}

	@Test
	public void playersAreListedRefreshedChosenAndDescribed() throws Exception {
		s.tap("BottomTabBarBtnPlayto");
		assertNotNull(s.find(PHONE));
		assertNotNull(s.find(RENDERER));
		// The renderer drops off the network while still listed: choosing it fails.
		McntJniController.removeAllDevice();
		s.tap(RENDERER);
		assertNotNull(s.find("Device not ready or disconnected. Please refresh and try again."));
		s.tap("dialog_list_btn_cancel");
		// After the failed choice, the phone stays the chosen player.
		assertEquals(PHONE, text(R.id.btn_center_navibar));
		s.tap("Refresh");
		// The 3000 ms settle gives the refresh time to find the renderer again.
		s.settle(3000);
		assertNotNull(s.find(RENDERER));
		s.tap(RENDERER);
		assertEquals(RENDERER, text(R.id.btn_center_navibar));
		s.tap("Device");
		assertEquals("DeviceInfoViewController", s.top().getClass().getSimpleName());
		assertNotNull(s.find("IP : 127.0.0.1"));
	}

	@Test
	public void tappingTheDevicesHeaderLeavesNoSpinner() throws Exception {
		s.tap("BottomTabBarBtnPlayto");
		s.tap("Devices");
		assertNull(s.find("progress_loading"));
		assertEquals(PHONE, text(R.id.btn_center_navibar));
	}

	@Test
	public void playerControlsTheRenderer() throws Exception {
		play(s, RENDERER, "One");
		assertEquals("One", text(R.id.txt_player_Title));
		assertEquals("WAV", text(R.id.txt_player_info_format));
		assertEquals(1, renderer().getTpState());
		// 12000 ms is shown as minutes and seconds.
		assertEquals("00:12", text(R.id.txt_player_dur));

		s.tap("btn_player_play");
		assertEquals(3, renderer().getTpState());
		s.tap("btn_player_play");
		assertEquals(1, renderer().getTpState());

		SeekBar seek = (SeekBar) s.find("timeline");
		// The timeline's progress is in seconds here; calling onStopTrackingTouch by hand plays
		// the end of a drag, which is when the seek is sent. The check is ">=" because playback
		// may already have passed 6.
		seek.setProgress(6);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertTrue(renderer().getnCurrSec() >= 6);

		// In list order One, Three, Two, Next from One gives Three and Prev brings back One.
		s.tap("btn_player_next");
		assertEquals("Three", text(R.id.txt_player_Title));
		s.tap("btn_player_prev");
		assertEquals("One", text(R.id.txt_player_Title));

		s.tap("btn_player_stop");
		assertEquals(0, renderer().getTpState());
		s.tap("btn_player_play");
		assertEquals(1, renderer().getTpState());

		s.tap("Mute");
		assertTrue(s.find("Mute").isSelected());
		s.tap("Volume");
		SeekBar volume = (SeekBar) s.find("seekVolume_local");
		volume.setProgress(35);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		// The volume reaches the engine only once the drag ends, so the listener is called just as
		// for the timeline.
		assertEquals(35, McntJniController.getVolume());

		// Repeat all: at the end of One the next song starts by itself.
		s.tap("btn_player_repeat");
		// One tap moves nRepeat from 0 to 1.
		assertEquals(1, MainActivity.actMain.nRepeat);
		// 14000 ms covers One's 12000 ms, so its end and the automatic start of Three both fall
		// inside this settle.
		s.settle(14000);
		assertEquals("Three", text(R.id.txt_player_Title));
		assertEquals(1, renderer().getTpState());

		s.tap("btn_playseekbaronoff");
		assertEquals(View.GONE, s.top().findViewById(R.id.layout_playseekbar).getVisibility());
		s.tap("btn_playseekbaronoff");
		assertEquals(View.VISIBLE, s.top().findViewById(R.id.layout_playseekbar).getVisibility());

		s.tap("Full screen");
		assertEquals("FullActivity", s.top().getClass().getSimpleName());
		s.tap("imageView1");
		assertEquals(View.VISIBLE, s.top().findViewById(R.id.layout_full).getVisibility());
		assertEquals(text(R.id.txt_player_Title), ((TextView) s.top().findViewById(R.id.FragmentContainerFull)
				.findViewById(R.id.txt_player_Title)).getText().toString());
		s.tap("Normal");
		assertEquals(View.VISIBLE, s.top().findViewById(R.id.layout_normal).getVisibility());

		// Shuffle puts the playing song first in the new order.
		int playing = MainActivity.mQueueManager.playIndex;
		s.tap("btn_player_random");
		assertTrue(MainActivity.CURRENT_RANDOM_MODE);
		// With shuffle on, playIndex points into arrQueueRandomList, whose first entry is the
		// queue index of the song that was playing.
		assertEquals(0, MainActivity.mQueueManager.playIndex);
		assertEquals(playing, (int) MainActivity.mQueueManager.arrQueueRandomList.get(0));
	}

	@Test
	public void shuffledQueuePlaysARowAddedAfterTheShuffle() throws Exception {
		play(s, RENDERER, "One");
		s.tap("btn_player_stop");
		s.tap("btn_player_random");
		s.tap("Add"); // Two once more, to the end of the queue
		s.tap("dialog_list_btn_queue_playlist");
		s.tap("Two");
		s.tap("btn_browser_add");
		s.tap("BottomTabBarBtnQueue");
		// The queue keeps its own order, so the added Two comes after One, Three, Two.
		assertEquals("One Three Two Two", titles());
		// Taps the added row; the check below shows that queue index 3 is the one being played.
		s.tap("Two#2");
		assertEquals("Two", text(R.id.txt_player_Title));
		// The shuffled list maps playIndex to a queue index, and 3 is the fourth row, added after
		// the shuffle.
		assertEquals(3, (int) MainActivity.mQueueManager.arrQueueRandomList.get(MainActivity.mQueueManager.playIndex));
	}

	static String titles() {
		StringBuilder b = new StringBuilder();
		// Titles joined by spaces; trim removes the one after the last title.
		for (ContentItem c : MainActivity.mQueueManager.arrQueueList) b.append(c.getTitle()).append(' ');
		return b.toString().trim();
	}

	@Test
	public void queueIsShownPlayedReorderedTrimmedAndSaved() throws Exception {
		play(s, RENDERER, "One");
		s.tap("btn_player_stop");
		s.tap("BottomTabBarBtnQueue");
		ListView list = (ListView) s.top().findViewById(R.id.FragmentContainerRight).findViewById(android.R.id.list);
		// All three phone songs were queued by playing One.
		assertEquals(3, list.getAdapter().getCount());
		s.tap("Two");
		assertEquals("Two", text(R.id.txt_player_Title));
		assertEquals(1, renderer().getTpState());
		s.tap("btn_player_stop");

		// Dragging One below Two keeps Two the playing song.
		Field f = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mDropListener");
		f.setAccessible(true);
		((DropListener) f.get(list)).drop(0, 2);
		assertEquals("Three Two One", titles());
		assertEquals(1, MainActivity.mQueueManager.playIndex);

		// Deleting Three, above the playing song, moves the play index up with it.
		s.tap("Edit");
		s.tap("Three");
		s.tap("btn_playlist_delete");
		s.tap("btn_alertdelete_remove");
		assertEquals("Two One", titles());
		// Two goes from index 1 to 0.
		assertEquals(0, MainActivity.mQueueManager.playIndex);

		s.tap("Add");
		// Creates the playlist "Mine" from the Add dialog.
		s.tap("dialog_list_btn_new_playlist");
		((EditText) s.find("dialog_playlist_edittext")).setText("Mine");
		s.tap("dialog_playlist_btn_positive");
		s.tap("One");
		// Selecting One and then tapping btn_playlist_delete is what stores One in Mine, as the
		// size check shows.
		s.tap("btn_playlist_delete");
		assertEquals(1, MainActivity.mconnectDB.loadPlaylistWithName("Mine").size());

		// Then Two to the same playlist, chosen from the existing ones.
		s.tap("Add");
		s.tap("dialog_list_btn_exist_playlist");
		s.tap("Mine");
		s.tap("Two");
		s.tap("btn_playlist_delete");
		ArrayList<ContentItem> saved = MainActivity.mconnectDB.loadPlaylistWithName("Mine");
		assertEquals(2, saved.size());
		assertEquals("One", saved.get(0).getTitle());
		assertEquals("Two", saved.get(1).getTitle());
	}

	/** Songs added to the queue without playing (play index -1) are reordered by a drag. */
	@Test
	public void aQueueNotYetPlayedIsReordered() throws Exception {
		s.tap("Local Storage : robolectric");
		s.tap("My music");
		s.tap("All song");
		// The navibar button opens the add dialog, and its queue choice with select-all puts all
		// three songs in the queue without playing.
		s.tap("btn_right2_navibar");
		s.tap("dialog_list_btn_queue_playlist");
		s.tap("btn_browser_selectall");
		s.tap("btn_browser_add");
		s.tap("BottomTabBarBtnQueue");
		s.tap("Edit");
		// A gesture on Three's drag handle: Three moves to the top, and playIndex stays at -1
		// because nothing has been played.
		s.tap("drag:drag_handle>Three");
		assertEquals("Three One Two", titles());
		assertEquals(-1, MainActivity.mQueueManager.playIndex);
	}

	/**
	 * Polls up to 40 times, each with a 100 ms real sleep and a 100 ms settle, so work on other
	 * threads has time to post; the assertion names what never appeared.
	 */
	void waitFor(String what) throws Exception {
		for (int i = 0; i < 40 && s.find(what) == null; i++) {
			Thread.sleep(100);
			s.settle(100);
		}
		assertNotNull(what, s.find(what));
	}

	/** A streaming service's track (mode 7; Start's veltabex stand-in) gets a phone URL; the app's server sends the renderer on to the stream. */
	@Test
	public void aServicesTrackReachesTheRendererThroughTheAppsServer() throws Exception {
		s.tap("BottomTabBarBtnPlayto");
		s.tap(RENDERER);
		s.tap("BottomTabBarBtnBrowser");
		s.tap("Veltabex");
		// The sign-in page, the album and the track each load in the background, hence the waits.
		waitFor("Sign in");
		((EditText) s.find("edit_veltabex_login_id")).setText("listener@example.com");
		((EditText) s.find("edit_veltabex_login_password")).setText("harbour");
		s.tap("btn_veltabex_login");
		waitFor("Low Tide");
		s.tap("Low Tide");
		waitFor("Morning Ferry");
		s.tap("Morning Ferry");
		// Waits up to 20 settles of 100 ms for the renderer to reach state 1, as seen after Play
		// in the other tests.
		for (int i = 0; i < 20 && renderer().getTpState() != 1; i++) s.settle(100);
		assertEquals(1, renderer().getTpState());
		assertEquals(6, renderer().getnDuraSec()); // read from the service's stream
		assertEquals("Morning Ferry", text(R.id.txt_player_Title));

		// What the renderer was given and got: the app's server answers with the stream's address.
		HttpURLConnection c = (HttpURLConnection) new URL(MainActivity.getPath(7, "70011.wav")).openConnection();
		// Redirects are not followed, so the 301 and its Location header stay visible.
		c.setInstanceFollowRedirects(false);
		assertTrue(c.getURL().toString().startsWith("http://127.0.0.1:" + MainActivity.nPort + "/veltabex/"));
		assertEquals(301, c.getResponseCode());
		// The Location is the service's API_URL with "/v1" replaced by the file's path.
		assertEquals(VeltabexSession.API_URL.replace("/v1", "/file/70011.wav"), c.getHeaderField("Location"));
	}
}
