/*
 * Drives the app end to end under Robolectric, from launch to the Browser tab's lists, queue and
 * player. setUp writes small WAV, PNG and blank MP4 files into two temporary folders, points the
 * server and library system properties at them, registers MediaStoreProvider and grants
 * permissions. Each test then launches a fresh Start, moves through the screens with tap and
 * waitFor, which poll in real time, and checks the shown rows, the titles in the static
 * MainActivity.mQueueManager queue and the player's text. right and find look only at shown views
 * in the right pane, and wav, png and empty build the files.
 */
package com.ixvetor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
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

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.Start;
import com.ixvetor.stub.MediaStoreProvider;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Browser tab's jobs, its filter included, from the app's start, over a simulated media server
 * (ixvetor.lan.dir) and the phone's library (ixvetor.media.dir) made of small generated files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class BrowseJobsTest {
	/**
	 * Each test gets fresh folders that are deleted afterwards, so files one test adds or deletes
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File lan, media;
	private Start s;

	@Before
	public void setUp() throws Exception {
		lan = tmp.newFolder("lan");
		media = tmp.newFolder("media");
		// The server's folder: in file order Zulu comes before Alpha; a photo and a video beside.
		wav(new File(lan, "Rock/1.wav"), "Zulu", "Ann", "One", "Rock");
		wav(new File(lan, "Rock/2.wav"), "Alpha", "Ann", "One", "Rock");
		png(new File(lan, "Rock/3.png"));
		empty(new File(lan, "Rock/4.mp4"));
		wav(new File(media, "Music/c.wav"), "Gamma", "Bob", "Two", "Jazz");
		wav(new File(media, "Music/d.wav"), "Delta", "Ann", "One", "Rock");
		png(new File(media, "Pictures/p1.png"));
		png(new File(media, "Pictures/p2.png"));
		empty(new File(media, "Movies/v1.mp4"));
		System.setProperty("ixvetor.lan.dir", lan.getPath());
		McntJniController.stop(); // the stand-in's statics outlive a test: start() reads the new folder
		System.setProperty(MediaStoreProvider.DIR_PROPERTY, media.getPath());
		// Registered only after DIR_PROPERTY is set; a test that deletes a library file registers
		// it again so the library reflects the change.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		// Points the native library folder at an empty temporary folder.
		app.getApplicationInfo().nativeLibraryDir = tmp.newFolder("lib").getPath();
		// Every data source is reported as 12000 ms long with no preparation delay, so playback
		// can start without real media decoding.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(12000, 0));
	}

	private void launch() throws Exception {
		// A new Start on each launch, so s always refers to this test's app.
		s = new Start();
		s.launch();
	}

	/** Taps, then waits (real time: the app's loaders sleep on threads) until text shows. */
	private void tap(String what, String thenShown) throws Exception {
		s.tap(what);
		waitFor(thenShown);
	}

	private void waitFor(String thenShown) throws Exception {
		// Up to 40 rounds of a 100 ms sleep plus settle(100), so a missing text fails after
		// roughly four seconds rather than hanging.
		for (int i = 0; i < 40 && s.find(thenShown) == null; i++) {
			Thread.sleep(100);
			s.settle(100);
		}
		// The message names the text that never appeared.
		assertNotNull(thenShown, s.find(thenShown));
	}



	/** The shown view with this id in the right pane (the Browser tab). */
	private View right(int id) {
		// Collected depth-first from the right pane, so the first shown match in tree order is
		// returned.
		List<View> found = new ArrayList<View>();
		find(s.top().findViewById(R.id.FragmentContainerRight), id, found);
		assertTrue("no shown view " + id, found.size() > 0);
		return found.get(0);
	}

	private static void find(View v, int id, List<View> out) {
		// A hidden subtree is skipped whole, so views with the same id in hidden fragments or tabs
		// are never matched.
		if (!v.isShown()) return;
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
	}

	private void click(int id) throws Exception {
		right(id).performClick();
		// Gives click handlers and the loads they start 800 ms to settle before the next step.
		s.settle(800);
	}

	private static List<String> queue() {
		// Titles in queue order, read straight from the app's static queue manager.
		List<String> out = new ArrayList<String>();
		for (ContentItem item : MainActivity.mQueueManager.getQueueData()) out.add(item.getTitle());
		return out;
	}

	@Test
	public void sourcesServerFolderAndPlayFromTheServer() throws Exception {
		launch();
		assertNotNull(s.find("Internet music"));
		assertNotNull(s.find("Local Storage : robolectric"));
		tap("Media Server (lan)", "Rock [4]");
		tap("Rock [4]", "Alpha");
		// Server rows keep file order, Zulu before Alpha, and the photo and video show their file
		// names without extension.
		assertEquals(Arrays.asList("Zulu", "Alpha", "3", "4"), s.rows(R.id.song_title_textview));
		tap("Alpha", "Alpha");
		// Tapping one song queues both server songs in list order but leaves out the photo and
		// video, and the player shows the tapped song.
		assertEquals(Arrays.asList("Zulu", "Alpha"), queue());
		assertEquals("Alpha", ((TextView) s.find("txt_player_Title")).getText().toString());
		assertEquals("Ann", ((TextView) s.find("txt_player_Artist")).getText().toString()); // kept by the browse's copy
	}

	@Test
	public void searchedRowPlaysTheTappedSong() throws Exception {
		launch();
		tap("Media Server (lan)", "Rock [4]");
		tap("Rock [4]", "Alpha");
		((EditText) right(R.id.edit_search_query)).setText("alp");
		s.settle(300);
		assertEquals(Arrays.asList("Alpha"), s.rows(R.id.song_title_textview));
		// The remaining row plays Alpha, not Zulu, which held that position before filtering.
		tap("Alpha", "Alpha");
		assertEquals("Alpha", ((TextView) s.find("txt_player_Title")).getText().toString());
	}

	@Test
	public void titleOrderAndAddSelectedAudioAndVideoToQueue() throws Exception {
		// The stored sort option is written before launch so the first browse already uses it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.conversdigial.sortoption", 0).edit()
				.putInt("com.conversdigial.sortoption", 5).commit();
		launch();
		tap("Media Server (lan)", "Rock [4]");
		tap("Rock [4]", "Alpha");
		// With that option the rows come in title order, the file-named photo and video ahead of
		// the songs.
		assertEquals(Arrays.asList("3", "4", "Alpha", "Zulu"), s.rows(R.id.song_title_textview));
		click(R.id.btn_right2_navibar);
		s.tap("dialog_list_btn_queue_playlist");
		click(R.id.btn_browser_selectall);
		click(R.id.btn_browser_add);
		// Selecting all and adding queues the video and both songs in the list's order.
		assertEquals(Arrays.asList("4", "Alpha", "Zulu"), queue()); // the photo is left out
	}
	@Test
	public void localMusicByCategoryAndFilter() throws Exception {
		launch();
		tap("Local Storage : robolectric", "My music");
		tap("My music", "All song");
		tap("All song", "Gamma");
		// The All song list is an indexable list, and its rows run Delta then Gamma even though
		// c.wav sorts before d.wav on disk.
		assertTrue(right(R.id.section_list_view) instanceof com.ixvetor.draganddroplist.IndexableListView);
		assertEquals(Arrays.asList("Delta", "Gamma"), s.rows(R.id.song_title_textview));
		tap("Gamma", "Gamma");
		assertEquals(Arrays.asList("Delta", "Gamma"), queue());
		assertEquals("Gamma", ((TextView) s.find("txt_player_Title")).getText().toString());
		((EditText) right(R.id.edit_search_query)).setText("EL");
		s.settle(300);
		assertEquals(Arrays.asList("Delta"), s.rows(R.id.song_title_textview));
		click(R.id.btn_left_navibar);
		tap("Artist", "Bob");
		// Ann's only library album is One, holding only Delta; the server's Ann songs are not in
		// the phone's library.
		tap("Ann", "One");
		tap("One", "Delta");
		assertEquals(Arrays.asList("Delta"), s.rows(R.id.song_title_textview));
		// Three steps back return from the song list to the category list.
		click(R.id.btn_left_navibar);
		click(R.id.btn_left_navibar);
		click(R.id.btn_left_navibar);
		tap("Genre", "Jazz");
		tap("Jazz", "Gamma");
		assertEquals(Arrays.asList("Gamma"), s.rows(R.id.song_title_textview));
	}

	@Test
	public void photosVideosAndMyFolder() throws Exception {
		launch();
		tap("Local Storage : robolectric", "My photos");
		tap("My photos", "Pictures");
		tap("Pictures", "recycler_view");
		android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) right(R.id.recycler_view);
		// Only the two files in Pictures are in the grid.
		assertEquals(2, grid.getAdapter().getItemCount());
		s.tap("imageThumb"); // the first photo
		assertEquals("com.torvovan.photo.GalleryViewController", s.top().getClass().getName());
		// Opening the first photo queues every photo of the folder, not just the tapped one.
		assertEquals(Arrays.asList("p1", "p2"), queue());
		s.tap("back");
		click(R.id.btn_left_navibar);
		click(R.id.btn_left_navibar);
		tap("My videos", "v1");
		tap("v1", "v1");
		assertEquals(Arrays.asList("v1"), queue());
		click(R.id.btn_left_navibar);
		tap("My folder", "Music");
		tap("Music#2", "Delta"); // the folder row, not the tab of the same name
		assertEquals(Arrays.asList("Delta", "Gamma"), s.rows(R.id.song_title_textview));
	}

	@Test
	public void noVideosFolderTabStopsLoading() throws Exception {
		// Deleted before launch, so the library holds no videos at all when the Folder tab loads.
		new File(media, "Movies/v1.mp4").delete();
		launch();
		tap("Local Storage : robolectric", "My videos");
		tap("My videos", "Folder");
		s.tap("Folder");
		s.settle(800);
		assertNull(s.find("progress_loading"));
	}

	/** The phone's video folders, listed by the Folder tab. */
	private void videoFolders() throws Exception {
		launch();
		tap("Local Storage : robolectric", "My videos");
		tap("My videos", "Folder");
		s.tap("Folder");
		s.settle(800);
	}

	/** Opens a folder and picks a sort while its first query waits. */
	private void resortedWhileLoading(String folder, String sort) throws Exception {
		// Tasks posted while the lambda runs are held instead of run, so the sort is picked while
		// the folder's first query is still pending; running them afterwards lets both queries
		// finish in posting order.
		List<Runnable> held = s.holdTasks(() -> {
			s.tap(folder);
			click(R.id.btn_right1_navibar);
			s.tap(sort);
		});
		for (Runnable r : held) r.run();
		s.settle(800);
	}

	@Test
	public void videoFolderEmptiedBeforeItOpensStopsLoading() throws Exception {
		videoFolders();
		new File(media, "Movies/v1.mp4").delete(); // gone from the phone's library meanwhile
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		s.tap("Movies");
		s.settle(800);
		assertNull(s.find("progress_loading"));
	}

	@Test
	public void videoFolderResortedWhileLoadingAndAfterAChoice() throws Exception {
		File v2 = new File(media, "Movies/v2.mp4");
		empty(v2);
		// One minute older, so date order is v2, v1 while title order is v1, v2, and the two sorts
		// are told apart.
		v2.setLastModified(new File(media, "Movies/v1.mp4").lastModified() - 60000); // by date: v2, v1
		videoFolders();
		resortedWhileLoading("Movies", "Title");
		assertEquals(Arrays.asList("v1", "v2"), s.rows(R.id.textLabel)); // the first query's rows are not added too
		click(R.id.btn_right2_navibar);
		s.tap("dialog_list_btn_queue_playlist");
		s.tap("v1");
		assertTrue(right(R.id.btn_browser_add).isEnabled());
		click(R.id.btn_right1_navibar);
		s.tap("Date added (Ascending)");
		s.settle(800);
		// Switching to date order puts v2 first.
		assertEquals(Arrays.asList("v2", "v1"), s.rows(R.id.textLabel));
		assertFalse(right(R.id.btn_browser_add).isEnabled()); // the choice is not moved onto v2
	}

	@Test
	public void photosResortedByTitleWhileLoading() throws Exception {
		png(new File(media, "Camera/Pictures/z.png")); // another folder called Pictures, first on the disk
		launch();
		tap("Local Storage : robolectric", "My photos");
		tap("My photos", "Pictures");
		resortedWhileLoading("Pictures", "Title");
		s.tap("imageThumb"); // the first photo: the gallery shows them in the list's order
		// The thumbnails show p1, p2, then z, from both folders called Pictures, and the gallery's
		// queue follows that title order.
		assertEquals(Arrays.asList("p1", "p2", "z"), queue());
	}

	/**
	 * Writes a RIFF WAVE file: a 16-byte PCM fmt chunk for mono 8-bit audio at 8000 Hz, 8000 zero
	 * data bytes (one second at that rate), then a LIST INFO chunk with title, artist, album and
	 * genre tags.
	 */
	public static void wav(File f, String title, String artist, String album, String genre) throws IOException {
		f.getParentFile().mkdirs();
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write("INFO".getBytes());
		for (String[] p : new String[][] { { "INAM", title }, { "IART", artist }, { "IPRD", album }, { "IGNR", genre } }) {
			// Pads each value with zero bytes to an even length that keeps at least one trailing
			// zero: "Zulu" (4) becomes 6 bytes, "Alpha" (5) becomes (5+2)&~1 = 6.
			byte[] v = Arrays.copyOf(p[1].getBytes(), (p[1].length() + 2) & ~1);
			info.write(p[0].getBytes());
			info.write(le(v.length));
			info.write(v);
		}
		byte[] list = info.toByteArray(), pcm = new byte[8000];
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
			o.write("RIFF".getBytes());
			// The RIFF size counts everything after this field: "WAVE" 4, the fmt chunk 24 (8
			// header + 16), the data header 8 plus its bytes, and the LIST header 8 plus its
			// bytes.
			o.write(le(4 + 24 + 8 + pcm.length + 8 + list.length));
			o.write("WAVEfmt ".getBytes());
			o.write(le(16));
			// Format tag 1 (PCM) and channel count 1, each as a little-endian 16-bit value.
			o.write(new byte[] { 1, 0, 1, 0 });
			o.write(le(8000));
			// Byte rate equals the sample rate, since each sample is one byte in one channel.
			o.write(le(8000));
			// Block align 1 and 8 bits per sample.
			o.write(new byte[] { 1, 0, 8, 0 });
			o.write("data".getBytes());
			o.write(le(pcm.length));
			o.write(pcm);
			o.write("LIST".getBytes());
			o.write(le(list.length));
			o.write(list);
		}
	}

	private static byte[] le(int v) {
		// Little-endian, low byte first: 8000 (0x1F40) becomes 40 1F 00 00.
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static void empty(File f) throws IOException {
		f.getParentFile().mkdirs();
		// Writes 64 zero bytes, so the file has content but no real video data.
		Files.write(f.toPath(), new byte[64]);
	}

	public static void png(File f) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A 4x4 bitmap compressed as PNG gives each photo file real image content.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
