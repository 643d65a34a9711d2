package com.ixvetor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.session.MediaSessionLegacyHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dropbox.stub.DropboxServer;
import com.ixvetor.stub.MediaStoreProvider;
import com.renlatra.stub.RenlatraServer;
import com.veltabex.server.VeltabexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: plays the host for the app on a tablet screen. It starts the stand-ins of
 * stubs/ (standIns()) and the launcher activity, allows the permissions the app asks for as its user would, gives the device a Wi-Fi
 * network whose address is this machine (127.0.0.1), opens the activities the app starts, lets
 * the main looper run and prints the screen. Taps come from -Dtaps, separated by ';': a view's
 * id name or its visible text (a list row by its text), "long:" before it for a long press,
 * "type:NAME=TEXT" to type TEXT into the field NAME, "drag:NAME>OTHER" to press NAME (a row's
 * drag handle) and move it onto the bottom of OTHER, "key:NAME" for the key KEYCODE_NAME, "back" for the
 * Back key ("Back" is a button's text), NAME#N for the N-th view of that name, "scroll:NAME" to scroll
 * the list NAME down by its height, "wifi:ADDRESS" or "wifi:off" to change the Wi-Fi, "relaunch" to
 * start the app again after it exited; a notification view's id name clicks it. The screen and the
 * notifications are printed after each. The services the app starts run as the system runs them.
 *
 *   mvn -q test -Dtest=Start -Dtaps="BottomTabBarBtnQueue;back"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class Start {

	/** Intents the app started for other apps, in order. */
	public final List<Intent> outside = new ArrayList<>();

	/** The activities on screen, the top one last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	@Test
	public void run() throws Exception {
		// The device's decoder learns a track's length from its file (a WAV header here).
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(wavMillis(ds), 0));
		launch();
		print();
		String taps = System.getProperty("taps", "");
		for (String tap : taps.split(";")) {
			if (tap.trim().isEmpty()) continue;
			System.out.println("\n>>> tap " + tap.trim());
			tap(tap.trim());
			print();
		}
	}

	/** The stand-in servers this JVM started (null where a -D setting named another). */
	public static RenlatraServer renlatra;
	public static VeltabexServer veltabex;
	public static DropboxServer dropbox;

	/**
	 * Starts the stand-ins of stubs/ and points the app at them with its settings (system
	 * properties); a setting given with -D is kept. The simulated LAN's folder (ixvetor.lan.dir),
	 * the media provider's (ixvetor.media.dir), the Dropbox stand-in's (ixvetor.dropbox.dir) and
	 * the OneDrive folder (ixvetor.onedrive.dir) default to content(). The renlatra, veltabex and
	 * Dropbox servers start once in a JVM on 127.0.0.1 (com.renlatra.api_url, com.ixvetor.check_url,
	 * com.veltabex.api_url, ixvetor.dropbox.url). The media provider is registered each call, as
	 * Robolectric forgets it after each test. Call it before the app's first screen (launch() does).
	 */
	public static synchronized void standIns() throws Exception {
		for (String dir : new String[] {"ixvetor.lan.dir", MediaStoreProvider.DIR_PROPERTY, "ixvetor.dropbox.dir", "ixvetor.onedrive.dir"}) {
			if (System.getProperty(dir) == null) System.setProperty(dir, content().getPath());
		}
		if (renlatra == null && System.getProperty("com.renlatra.api_url") == null) {
			renlatra = new RenlatraServer(new File(RenlatraServer.CATALOGUE));
			renlatra.start(0);
			System.setProperty("com.renlatra.api_url", renlatra.apiUrl());
			if (System.getProperty("com.ixvetor.check_url") == null) System.setProperty("com.ixvetor.check_url", renlatra.baseUrl());
		}
		if (veltabex == null && System.getProperty("com.veltabex.api_url") == null) {
			veltabex = new VeltabexServer(new File("stubs/veltabex/catalogue.json"));
			System.setProperty("com.veltabex.api_url", veltabex.start(0));
		}
		if (dropbox == null && System.getProperty("ixvetor.dropbox.url") == null) {
			dropbox = new DropboxServer(new File(System.getProperty("ixvetor.dropbox.dir")));
			System.setProperty("ixvetor.dropbox.url", dropbox.base());
		}
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	private static File content;

	/** A temporary folder with three generated songs of one album (WAV, tagged) and a photo. */
	public static synchronized File content() throws Exception {
		if (content != null) return content;
		File dir = new File(Files.createTempDirectory("ixvetor").toFile(), "Stand-in content");
		File album = new File(dir, "Music");
		album.mkdirs();
		String[] titles = {"Morning", "Noon", "Evening"};
		for (int i = 0; i < titles.length; i++) {
			wav(new File(album, (i + 1) + " " + titles[i] + ".wav"), 3 + i, 220 * (i + 2), titles[i], "Stand-in Band", "Tones", i + 1);
		}
		File photos = new File(dir, "Photos");
		photos.mkdirs();
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 128);
		ImageIO.write(img, "jpg", new File(photos, "Gradient.jpg"));
		return content = dir;
	}

	/** A mono 16-bit 8 kHz sine tone with a LIST INFO chunk (title, artist, album, track). */
	public static void wav(File f, int seconds, int hz, String title, String artist, String album, int track) throws Exception {
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write("INFO".getBytes(StandardCharsets.US_ASCII));
		String[][] tags = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"ITRK", String.valueOf(track)}};
		for (String[] t : tags) {
			byte[] v = (t[1] + "\0").getBytes(StandardCharsets.UTF_8);
			info.write(t[0].getBytes(StandardCharsets.US_ASCII));
			info.write(le(v.length, 4));
			info.write(v);
			if ((v.length & 1) != 0) info.write(0);
		}
		int rate = 8000, n = rate * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		out.write(le(4 + 24 + 8 + info.size() + 8 + 2 * n, 4));
		out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		out.write(le(16, 4)); out.write(le(1, 2)); out.write(le(1, 2));
		out.write(le(rate, 4)); out.write(le(rate * 2, 4)); out.write(le(2, 2)); out.write(le(16, 2));
		out.write("LIST".getBytes(StandardCharsets.US_ASCII));
		out.write(le(info.size(), 4));
		info.writeTo(out);
		out.write("data".getBytes(StandardCharsets.US_ASCII));
		out.write(le(2 * n, 4));
		for (int i = 0; i < n; i++) out.write(le((int) (8000 * Math.sin(2 * Math.PI * hz * i / rate)), 2));
		Files.write(f.toPath(), out.toByteArray());
	}

	/** A WAV source's length in ms (a file path or URL), 0 for anything else. */
	static int wavMillis(DataSource ds) {
		try {
			java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			String src = String.valueOf(f.get(ds));
			byte[] h = new byte[4096];
			int n;
			try (java.io.InputStream in = src.contains("://") ? new java.net.URL(src).openStream() : new java.io.FileInputStream(src)) {
				n = in.readNBytes(h, 0, h.length);
			}
			java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(h, 0, n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			int byteRate = 0;
			for (int i = 12; i + 8 <= n; i += 8 + ((b.getInt(i + 4) + 1) & ~1)) {
				String id = new String(h, i, 4, StandardCharsets.US_ASCII);
				if (id.equals("fmt ")) byteRate = b.getInt(i + 16);
				if (id.equals("data") && byteRate > 0) return (int) (b.getInt(i + 4) * 1000L / byteRate);
			}
		} catch (Exception e) {
			// not a WAV the host can read
		}
		return 0;
	}

	private static byte[] le(int v, int bytes) {
		byte[] b = new byte[bytes];
		for (int i = 0; i < bytes; i++) b[i] = (byte) (v >> (8 * i));
		return b;
	}

	/** Starts the stand-ins, the launcher activity and the activity it opens; returns the top activity. */
	public Activity launch() throws Exception {
		standIns();
		Application app = RuntimeEnvironment.getApplication();
		// An installed app has a folder for its native libraries: here the one the build makes.
		app.getApplicationInfo().nativeLibraryDir = new java.io.File("target/native").getAbsolutePath();
		wifi("127.0.0.1");
		// The user allows every permission the app asks for.
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (asked != null) shadowOf(app).grantPermissions(asked);
		bindable();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launcher);
		// The launcher opens the main screen from its own thread after a second.
		for (int i = 0; i < 50 && top() != null && !followStarted(); i++) {
			Thread.sleep(100);
			settle(100);
		}
		settle(500);
		return top();
	}

	/**
	 * The host's Wi-Fi, Wi-Fi Direct capable: connected with this address (launch() gives
	 * 127.0.0.1), or off when address is null.
	 */
	public static void wifi(String address) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = address == null
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(info);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		if (address != null) shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(address));
		shadowOf(wm).setConnectionInfo(wifiInfo);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.setup();
		settle(300);
	}

	/** Opens an activity of this app that the top activity started; prints any other intent. */
	private boolean followStarted() throws Exception {
		boolean opened = false;
		Intent next;
		while (top() != null && (next = shadowOf(top()).getNextStartedActivity()) != null) {
			ComponentName cn = next.getComponent();
			if (cn != null && cn.getPackageName().equals(top().getPackageName())) {
				open(next);
				opened = true;
			} else {
				outside.add(next);
				System.out.println("--- started outside the app: " + whole(next));
				browse(next);
			}
		}
		return opened;
	}

	/**
	 * The browser for the com.dropbox drive's web sign-in, whose host the Dropbox stand-in
	 * (ixvetor.dropbox.url) answers for: the user allows, and the page's redirect (the app's
	 * db-<app key> scheme, with the token the stand-in issued) goes to the activity that takes it.
	 */
	private void browse(Intent view) throws Exception {
		android.net.Uri page = view.getData();
		String drive = System.getProperty("ixvetor.dropbox.url");
		if (drive == null || page == null || !"www.dropbox.com".equals(page.getHost())) return;
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(drive + page.getEncodedPath() + "?" + page.getEncodedQuery()).openConnection();
		c.setInstanceFollowRedirects(false);
		String to = c.getHeaderField("Location");
		if (to == null) throw new AssertionError("the drive's sign-in page answered " + c.getResponseCode());
		System.out.println("--- the drive's sign-in page redirects to " + to);
		Intent back = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(to)).addCategory(Intent.CATEGORY_BROWSABLE);
		for (android.content.pm.ResolveInfo r : top().getPackageManager().queryIntentActivities(back, 0))
			for (ActivityController<? extends Activity> a : stack)
				if (a.get().getClass().getName().equals(r.activityInfo.name)) a.newIntent(back);
	}

	/** The app's running services by class name, and the last start id given. */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	/**
	 * A bind to one of the app's services gets that service's binder, as from the system: the
	 * service is created here, once, and a later start reaches the same instance.
	 */
	@SuppressWarnings("unchecked")
	private void bindable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (android.content.pm.ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			ServiceController<? extends Service> c = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create();
			services.put(info.name, c);
			Intent bind = new Intent().setClassName(app, info.name);
			binds.add(new Intent.FilterComparison(bind));
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, info.name), c.get().onBind(null));
		}
	}

	/** The intents that bind the app's services: Robolectric lists a bind among the starts. */
	private final java.util.Set<Intent.FilterComparison> binds = new java.util.HashSet<>();

	/** Runs the services the app started as the system does (created once, a start command per start) and ends those it stopped. */
	@SuppressWarnings("unchecked")
	private void services() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent in; (in = shadowOf(app).getNextStartedService()) != null;) {
			if (binds.contains(new Intent.FilterComparison(in))) continue;
			String cls = app.getPackageManager().resolveService(in, 0).serviceInfo.name;
			if (!services.containsKey(cls)) services.put(cls, Robolectric.buildService((Class<? extends Service>) Class.forName(cls), in).create());
			services.get(cls).withIntent(in).startCommand(0, ++startId);
		}
		for (Intent in; (in = shadowOf(app).getNextStoppedService()) != null;) {
			ServiceController<? extends Service> c = services.remove(app.getPackageManager().resolveService(in, 0).serviceInfo.name);
			if (c != null) c.destroy();
		}
	}

	/** Whether a thread runs an AsyncTask's background part or an HTTP call that the app enqueued. */
	private static boolean working() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement f : stack)
				if (f.getMethodName().equals("doInBackground") || f.getClassName().endsWith("RealCall$AsyncCall")) return true;
		return false;
	}

	/** An intent's action, data URI, type and extras, an intent among them (a chooser's) whole. */
	private static String whole(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getDataString() != null) s.append(" ").append(intent.getDataString());
		if (intent.getType() != null) s.append(" type=").append(intent.getType());
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object v = intent.getExtras().get(key);
				s.append(" ").append(key).append("=").append(v instanceof Intent ? "{" + whole((Intent) v) + "}"
						: v instanceof Object[] ? java.util.Arrays.toString((Object[]) v) : v);
			}
		}
		return s.toString();
	}

	/** Steps that a test runs on the host, such as taps. */
	public interface Steps {
		void run() throws Exception;
	}

	/**
	 * Runs steps while the AsyncTasks they start wait, and returns those tasks: run in order, on
	 * the test's thread, they post what they publish to the main thread.
	 */
	public List<Runnable> holdTasks(Steps steps) throws Exception {
		List<Runnable> held = new ArrayList<>();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			steps.run();
		} finally {
			org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
		}
		return held;
	}

	/** Runs the main looper for ms of clock time, letting background threads post back. */
	public void settle(long ms) throws Exception {
		for (int i = 0; i < 3; i++) {
			services();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 3));
			for (View root : windows()) scroll(root);
		}
		while (!stack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			done.pause().stop().destroy();
			if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Robolectric draws no frames: lets scrolling views (a drawer, a pager) move as a frame would. */
	private static void scroll(View v) {
		v.computeScroll();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i));
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Performs one tap (see the class comment), then lets the app run. */
	public void tap(String what) throws Exception {
		if (what.equals("back")) {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (what.startsWith("drag:")) {
			String[] ends = what.substring(5).split(">", 2);
			for (String end : ends) if (find(end) == null) throw new AssertionError("nothing on screen is called " + end);
			drag(find(ends[0]), find(ends[1]));
		} else if (what.startsWith("key:")) {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + what.substring(4));
			if (code == KeyEvent.KEYCODE_UNKNOWN) throw new AssertionError("no key is called " + what.substring(4));
			key(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			key(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (what.startsWith("wifi:")) {
			wifi(what.equals("wifi:off") ? null : what.substring(5));
		} else if (what.equals("relaunch")) {
			// The exited app's process is gone on a phone: its queued messages and dialogs with it.
			ShadowPausedLooper.resetLoopers();
			ShadowDialog.reset();
			launch();
		} else if (what.startsWith("scroll:")) {
			View v = find(what.substring(7));
			if (v == null) throw new AssertionError("nothing on screen is called " + what.substring(7));
			if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(v.getHeight()); else v.scrollBy(0, v.getHeight());
		} else if (what.startsWith("type:")) {
			String[] field = what.substring(5).split("=", 2);
			((TextView) find(field[0])).setText(field[1]);
		} else if (find(what) == null && statusBar(what)) {
			// clicked in a notification
		} else {
			boolean longPress = what.startsWith("long:");
			String name = longPress ? what.substring(5) : what;
			View v = find(name);
			if (v == null) throw new AssertionError("nothing on screen is called " + name);
			press(v, longPress);
		}
		settle(1000);
		quiet();
		followStarted();
		settle(500);
		quiet();
	}

	/**
	 * A key as the system hands it on: a media key to the media-button receiver the app registered
	 * (the sessions AudioManager and RemoteControlClient keep for it), any other to the top activity.
	 */
	@SuppressWarnings("unchecked")
	private void key(KeyEvent e) throws Exception {
		if (!KeyEvent.isMediaSessionKey(e.getKeyCode())) {
			top().dispatchKeyEvent(e);
			return;
		}
		Application app = RuntimeEnvironment.getApplication();
		java.lang.reflect.Field f = MediaSessionLegacyHelper.class.getDeclaredField("mSessions");
		f.setAccessible(true);
		Map<PendingIntent, ?> receivers = (Map<PendingIntent, ?>) f.get(MediaSessionLegacyHelper.getHelper(app));
		if (receivers.isEmpty()) {
			System.out.println("--- no media-button receiver registered: " + e);
			return;
		}
		// An explicit broadcast to that receiver (Robolectric would offer it to every matching filter).
		Intent button = new Intent(shadowOf(receivers.keySet().iterator().next()).getSavedIntent()).putExtra(Intent.EXTRA_KEY_EVENT, e);
		((BroadcastReceiver) Class.forName(button.getComponent().getClassName()).getDeclaredConstructor().newInstance()).onReceive(app, button);
	}

	/** Clicks the view with this id name in a shown notification as the status bar does: sends the PendingIntent set on it. */
	private boolean statusBar(String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		List<PendingIntent> sent = new ArrayList<>();
		for (Notification n : notifications()) {
			View v = n.contentView == null || id == 0 ? null
					: n.contentView.apply(app, new FrameLayout(app), (view, pi, response) -> sent.add(pi)).findViewById(id);
			if (v != null && v.performClick() && !sent.isEmpty()) {
				sent.get(0).send();
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets real time pass for the app's own threads (at most 3 s) until its tasks and HTTP calls
	 * have ended, running on the main looper what they post.
	 */
	private void quiet() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!working()) break;
			Thread.sleep(100);
		}
	}

	/**
	 * A finger pressed on the middle of from, moved to the bottom edge of to and lifted. A list
	 * animates the drop by posting itself at each frame, so the clock moves a frame per task.
	 */
	private void drag(View from, View to) {
		int[] a = new int[2], b = new int[2];
		from.getLocationOnScreen(a);
		to.getLocationOnScreen(b);
		float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f, y2 = b[1] + to.getHeight();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			top().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 30 * i, action, x, y + (y2 - y) * Math.min(i, 10) / 10, 0));
		}
		for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
	}

	/** A finger on v: the first clickable view from v up takes it, unless it is disabled. */
	private void press(View v, boolean longPress) {
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView && !longPress) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int pos = list.getPositionForView(row);
				boolean off = !list.isEnabled() || list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(pos);
				if (!off) list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (longPress ? row.isLongClickable() : row.isClickable()) {
				if (!row.isEnabled()) return;
				if (longPress) row.performLongClick(); else row.performClick();
				return;
			}
		}
		if (!v.isEnabled()) return;
		if (longPress) v.performLongClick(); else v.performClick();
	}

	/**
	 * The visible view with this id name, else with this text, in the top window first;
	 * NAME#N is the N-th of them in the printed order (top to bottom).
	 */
	public View find(String name) {
		View v = nth(name, 1);
		int hash = name.lastIndexOf('#');
		if (v == null && hash > 0 && name.substring(hash + 1).matches("[1-9][0-9]*"))
			v = nth(name.substring(0, hash), Integer.parseInt(name.substring(hash + 1)));
		return v;
	}

	private View nth(String name, int n) {
		for (View root : windows()) {
			List<View> all = new ArrayList<>();
			find(root, name, false, all);
			if (all.isEmpty()) find(root, name, true, all);
			if (all.size() >= n) return all.get(n - 1);
		}
		return null;
	}

	private void find(View v, String name, boolean byText, List<View> out) {
		if (!v.isShown()) return;
		if (!byText && name.equals(idName(v))) out.add(v);
		if (byText && v instanceof TextView && name.equals(String.valueOf(((TextView) v).getText()).trim())) out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), name, byText, out);
		}
	}

	/** The showing dialog's window first, then the top activity's. */
	private List<View> windows() {
		List<View> roots = new ArrayList<>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) roots.add(d.getWindow().getDecorView());
		if (top() != null) roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** The texts of the shown views with this id in the right pane, top to bottom. */
	public List<String> rows(int id) {
		List<String> out = new ArrayList<>();
		collect(top().findViewById(R.id.FragmentContainerRight), id, out);
		return out;
	}

	public static void collect(View v, int id, List<String> out) {
		if (!v.isShown()) return;
		if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** Prints each visible view: id name, class, text, [selected] / [checked]. */
	public void print() {
		Activity a = top();
		System.out.println("=== " + (a == null ? "(no activity)" : a.getClass().getName()));
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (i == 0 && roots.size() > 1) System.out.println("=== dialog");
			print(roots.get(i), "");
		}
		// The notifications shown, their views as the status bar draws them.
		Application app = RuntimeEnvironment.getApplication();
		for (Notification n : notifications()) {
			System.out.println("=== notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
			if (n.contentView != null) print(n.contentView.apply(app, new FrameLayout(app)), "  ");
		}
	}

	/** The notifications the app shows. */
	public static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = idName(v);
		String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).replace('\n', ' ') : "";
		boolean group = v instanceof ViewGroup;
		if (id != null || !text.isEmpty() || !group) {
			System.out.println(indent + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
					+ (text.isEmpty() ? "" : " \"" + text + "\"") + (v.isSelected() ? " [selected]" : "")
					+ (v instanceof Checkable && ((Checkable) v).isChecked() ? " [checked]" : ""));
			indent = indent + "  ";
		}
		if (group) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
