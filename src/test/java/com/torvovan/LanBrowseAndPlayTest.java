package com.torvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Browsing and playing on the simulated LAN the way the app's classes call the control point:
 * discovery, McntJniControllerAPI's selection and SetURI, paged browsing from "0", transport
 * polling and PlayerHandler's volume calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LanBrowseAndPlayTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DeviceItem server, renderer;

	/** 8 kHz mono 8-bit PCM of the given length, with RIFF INFO title and track. */
	private static void wav(File f, String title, String track, int seconds) throws IOException {
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write("INFO".getBytes(StandardCharsets.US_ASCII));
		for (String[] t : new String[][] { { "INAM", title }, { "ITRK", track }, { "IART", "Quartet" } }) {
			byte[] v = (t[1] + "\0").getBytes(StandardCharsets.UTF_8);
			info.write(t[0].getBytes(StandardCharsets.US_ASCII));
			info.write(le(v.length));
			info.write(v);
			if (v.length % 2 == 1)
				info.write(0);
		}
		int data = 8000 * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		out.write(le(4 + 8 + 16 + 8 + info.size() + 8 + data));
		out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		out.write(le(16));
		out.write(new byte[] { 1, 0, 1, 0 });
		out.write(le(8000));
		out.write(le(8000));
		out.write(new byte[] { 1, 0, 8, 0 });
		out.write("LIST".getBytes(StandardCharsets.US_ASCII));
		out.write(le(info.size()));
		info.writeTo(out);
		out.write("data".getBytes(StandardCharsets.US_ASCII));
		out.write(le(data));
		out.write(new byte[data]);
		FileOutputStream fo = new FileOutputStream(f);
		out.writeTo(fo);
		fo.close();
	}

	private static byte[] le(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/** Runs the main looper until a posted callback has answered. */
	private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		for (int i = 0; i < 500 && ref.get() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no callback", ref.get());
		return ref.get();
	}

	/** The app's paging loop: pages of 100 from start 0, advancing by nCnt up to nTotalCnt. */
	private static List<ContentItem> browseAll(String id) {
		List<ContentItem> items = new ArrayList<ContentItem>();
		int start = 0;
		while (true) {
			BrowseList page = McntJniController.browse(id, start, 100);
			if (page == null)
				return null;
			for (ContentItem item : page.arItems)
				items.add(new ContentItem(item));
			start += page.nCnt;
			if (page.nCnt == 0 || start >= page.nTotalCnt)
				return items;
		}
	}

	private static List<String> titles(List<ContentItem> items) {
		List<String> t = new ArrayList<String>();
		for (ContentItem item : items)
			t.add(item.getTitle());
		return t;
	}

	@Before
	public void discover() throws Exception {
		File album = folder.newFolder("Strings");
		wav(new File(album, "b.wav"), "Allegro", "1", 3);
		wav(new File(album, "a.wav"), "Adagio", "2", 2);
		new File(album, "notes.txt").createNewFile();
		new File(album, "cover.jpg").createNewFile();
		folder.newFolder("Empty");
		System.setProperty("ixvetor.lan.dir", folder.getRoot().getPath());
		System.setProperty("ixvetor.lan.renderer.name", "Kitchen");

		// MainActivity's start-up: init, open, start, events, search
		McntJniController.init();
		assertEquals(0, McntJniController.open(true, "com.torvovan", folder.getRoot() + "/mconnect.db"));
		assertEquals(0, McntJniController.start());
		McntJniController.enableEvent(true);
		McntJniController.searchDevice();

		DeviceItem[] list = McntJniController.getDeviceList();
		for (DeviceItem d : list) {
			if (d.nDevType == 0)
				server = d;
			else if (d.nDevType == 1)
				renderer = d;
		}
		assertNotNull(server);
		assertNotNull(renderer);
		assertEquals("Kitchen", renderer.strName);
		assertNotSame(list[0], McntJniController.getDeviceList()[0]);
	}

	@After
	public void stop() {
		McntJniController.stop();
	}

	@Test
	public void browsesTheServerFolderFromRoot() throws Exception {
		final AtomicReference<Boolean> selected = new AtomicReference<Boolean>();
		McntJniControllerAPI.McntDlnaControllerSelectServerUdn(new McntJniControllerCallBack.BooleanCallResponseCallback() {
			@Override
			public void onReturnCallback(boolean ok) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				selected.set(ok);
			}
		}, server.strUdn);
		assertTrue(await(selected));

		List<ContentItem> root = browseAll("0");
		assertEquals(Arrays.asList("Empty", "Strings"), titles(root));
		ContentItem strings = root.get(1);
		assertEquals(1, strings.getItemClass());
		assertEquals(3, strings.getItemCnt());

		List<ContentItem> tracks = browseAll(strings.getId());
		assertEquals(Arrays.asList("Adagio", "Allegro", "cover"), titles(tracks));
		ContentItem adagio = tracks.get(0);
		assertEquals(8, adagio.getItemClass());
		assertEquals("Quartet", adagio.getArtist());
		assertEquals("0:00:02.000", adagio.getDuration());
		assertEquals(8000, adagio.getSampleRate());
		assertEquals(8, adagio.getBitRate());
		assertEquals(7, tracks.get(2).getItemClass());

		// paging in twos, and the track-number sort the content fragment asks for
		BrowseList page = McntJniController.browse(strings.getId(), 2, 2);
		assertEquals(1, page.nCnt);
		assertEquals("cover", page.arItems[0].getTitle());
		assertEquals(3, page.nTotalCnt);
		assertTrue(McntJniController.getSortList(server.strUdn).contains("upnp:originalTrackNumber"));
		BrowseList sorted = McntJniController.browseBySort(strings.getId(), "+upnp:originalTrackNumber", 0, 100);
		assertEquals(Arrays.asList("Allegro", "Adagio", "cover"), titles(Arrays.asList(sorted.arItems)));

		assertNull(McntJniController.browse("../..", 0, 100));
		assertEquals(0, McntJniController.isConnection(server.strUdn));
		assertEquals(-1, McntJniController.isConnection("uuid:gone"));
	}

	@Test
	public void playsATrackOnTheRendererUntilItEnds() throws Exception {
		McntJniController.selectServerUdn(server.strUdn);
		ContentItem strings = browseAll("0").get(1);
		ContentItem allegro = browseAll(strings.getId()).get(1);
		assertEquals(0, McntJniController.selectRenderUdn(renderer.strUdn));

		// PlayerViewControllerService: metadata, then SetURI, then avPlay on success
		final AtomicReference<String> meta = new AtomicReference<String>();
		McntJniControllerAPI.GetItemMetaDataString2(new McntJniControllerCallBack.StringCallResponseCallback() {
			@Override
			public void onReturnCallback(String data) {
				meta.set(data);
			}
		}, allegro, "wav");
		assertTrue(await(meta).contains("<dc:title>Allegro</dc:title>"));
		final AtomicReference<Boolean> set = new AtomicReference<Boolean>();
		McntJniControllerAPI.SetURI(new McntJniControllerCallBack.BooleanCallResponseCallback() {
			@Override
			public void onReturnCallback(boolean ok) {
				set.set(ok);
			}
		}, allegro.getURI(), meta.get());
		assertTrue(await(set));
		assertEquals(0, McntJniController.avPlay());

		PlayInfo info = new PlayInfo();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, McntJniController.getPlayInfo(info));
		assertEquals(1, info.getTpState());
		assertEquals(1, info.getnCurrSec());
		assertEquals(3, info.getnDuraSec());

		McntJniController.avPause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		McntJniController.getPlayInfo(info);
		assertEquals(3, info.getTpState());
		assertEquals(1, info.getnCurrSec());

		McntJniController.avSeek(2);
		McntJniController.avPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		McntJniController.getPlayInfo(info);
		// MainActivity's end-of-track test: stopped or playing with cur >= dur > 0
		assertEquals(0, info.getTpState());
		assertTrue(info.getnCurrSec() >= info.getnDuraSec() && info.getnDuraSec() > 0);

		// a URI the renderer can't fetch is refused
		assertEquals(-1, McntJniController.setURI(allegro.getURI() + ".missing", meta.get()));
	}

	@Test
	public void volumeGoesThroughPlayerHandlerAndEvents() throws Exception {
		McntJniController.selectRenderUdn(renderer.strUdn);
		PlayerHandler handler = new PlayerHandler();
		final AtomicReference<Integer> max = new AtomicReference<Integer>();
		handler.getMaxVolume(new McntJniController.GetMaxVolumeCallback() {
			@Override
			public void ReturnGetMaxVolume(int v) {
				max.set(v);
			}
		});
		assertEquals(100, (int) await(max));
		final AtomicReference<Integer> set = new AtomicReference<Integer>();
		handler.setVolume(new McntJniController.SetVolumeCallback() {
			@Override
			public void ReturnSetVolume(int r) {
				set.set(r);
			}
		}, 37);
		assertEquals(41014, (int) await(set));
		McntJniController.setMute(true);

		VolumeCheck check = new VolumeCheck();
		assertEquals(37, McntJniController.changeEvent(check));
		assertEquals(37, check.getVolume());
		assertEquals(1, check.getMute());
		assertEquals(-1, McntJniController.setVolume(101));
	}
}
