/*
 * Checks whole user paths through the app on the simulated tablet. Each test drives a Start host
 * by taps, then reads the screen, MainActivity's statics, saved preferences or the intents sent to
 * other apps. JUnit builds a new instance per test method, so each test gets a fresh host. Every
 * test begins with launch(), or seeds a preference first and then launches.
 */
package com.ixvetor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ConnectException;
import java.net.Socket;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The start, the shell and the settings, walked from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ShellJobsTest {

	private final Start host = new Start();

	/** The launcher opens MainActivity with its tabs, the Browser's sources and the HTTP server. */
	@Test
	public void launchShowsTabsAndStartsTheServer() throws Exception {
		assertEquals("com.ixvetor.MainActivity", host.launch().getClass().getName());
		for (String tab : new String[] {"BottomTabBarBtnBrowser", "BottomTabBarBtnPlaylist", "BottomTabBarBtnQueue",
				"BottomTabBarBtnPlayer", "BottomTabBarBtnPlayto"}) {
			assertNotNull(tab, host.find(tab));
		}
		assertNotNull(host.find("TIDAL"));
		// The port is read through reflection and must lie in 10000–19999. Opening a socket on it
		// throws and fails the test unless the HTTP server accepts connections.
		int port = Class.forName("com.ixvetor.MainActivity").getField("nPort").getInt(null);
		assertTrue(port >= 10000 && port < 20000);
		new Socket("127.0.0.1", port).close();
	}

	/** The right-hand tabs replace each other. */
	@Test
	public void tabsSwitch() throws Exception {
		host.launch();
		host.tap("BottomTabBarBtnQueue");
		// find only sees shown views, so the Browser's row label is gone once the Queue pane
		// replaces the Browser pane.
		assertNull(host.find("TIDAL"));
		host.tap("BottomTabBarBtnBrowser");
		assertNotNull(host.find("TIDAL"));
	}

	/** Back asks; the dialog's negative button saves and closes the app (the positive one only dismisses). */
	@Test
	public void backExits() throws Exception {
		host.launch();
		host.tap("back");
		host.tap("dialog_exit_btn_negative");
		// top() is null because settle() removes finishing activities from the host's stack, and
		// the exit left none.
		assertNull(host.top());
	}

	/** The settings list opens the market page and the app information. */
	@Test
	public void settingsRows() throws Exception {
		host.launch();
		host.tap("btn_left_navibar");
		host.tap("Rate on appstore");
		// The last intent sent outside the app is the one this row started.
		Intent market = host.outside.get(host.outside.size() - 1);
		assertEquals("market://details?id=com.ixvetor", market.getDataString());
		host.tap("App info");
		assertEquals("com.ixvetor.activity.InfomationActivity", host.top().getClass().getName());
	}

	/** A saved preference, as MainActivity.put stores it: one file per key. */
	private static SharedPreferences pref(String file) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
	}

	private String playerTitle() {
		return ((TextView) host.find("btn_center_navibar")).getText().toString();
	}

	/** Started again after exiting, the app finds the renderer it saved among the discovered ones and chooses it. */
	@Test
	public void reconnectsToTheLastRenderer() throws Exception {
		host.launch();
		host.tap("Play to");
		host.tap("Renderer (127.0.0.1)");
		host.tap("back");
		host.tap("dialog_exit_btn_negative");
		host.tap("relaunch");
		assertEquals("Renderer (127.0.0.1)", playerTitle());
		assertEquals("uuid:" + UUID.nameUUIDFromBytes("renderer 127.0.0.1".getBytes()), MainActivity.deviceManager.getCurrentPlayerDevice().strUdn);
	}

	/** A saved renderer that is not found gives way to the phone after about 12 s. */
	@Test
	public void fallsBackToThePhone() throws Exception {
		// The unknown UDN is written under the file and key "com.ixvetor.key" before launch, so
		// the app looks for it from its first start.
		pref("com.ixvetor.key").edit().putString("com.ixvetor.key", "uuid:gone").commit();
		host.launch();
		// settle(6000) advances the looper 6 s in three 2 s steps, and the app is still waiting.
		// Another 8 s brings the total to 14 s, past the fallback.
		host.settle(6000);
		assertEquals("Waiting for previous renderer...", playerTitle());
		host.settle(8000);
		assertEquals("Local Player : robolectric", playerTitle());
	}

	/** Browser's refresh after the address changed restarts the HTTP server on a new port; Wi-Fi off stops it and tells. */
	@Test
	public void refreshRebindsAfterWifiChange() throws Exception {
		host.launch();
		int before = MainActivity.nPort;
		host.tap("wifi:127.0.0.2");
		host.tap("Refresh");
		// A refresh after the address changed must pick a different port.
		assertNotEquals(before, MainActivity.nPort);
		assertEquals("http://127.0.0.2:" + MainActivity.nPort + "/", MainActivity.strAddress);
		new Socket("127.0.0.1", MainActivity.nPort).close();
		host.tap("wifi:off");
		host.tap("Refresh");
		assertNotNull(host.find("Wifi network is disconnected"));
		// With Wi-Fi off, the old port must refuse connections; ConnectException is the expected
		// outcome, and any other failure propagates.
		try {
			new Socket("127.0.0.1", MainActivity.nPort).close();
			fail("the HTTP server still answers");
		} catch (ConnectException expected) {
		}
	}

	/** Cloud set-up toggles hide the Browser's rows, the sort choice is taken; both are saved on exit. */
	@Test
	public void settingsAreKept() throws Exception {
		host.launch();
		host.tap("btn_left_navibar");
		host.tap("Cloud setup");
		host.tap("btn_togle_dropbox");
		host.tap("btn_togle_tidal");
		host.tap("btn_left_navibar");
		assertNull(host.find("Dropbox"));
		assertNull(host.find("TIDAL"));
		assertNotNull(host.find("OneDrive"));
		host.tap("Sort tracks");
		host.tap("Title");
		host.tap("btn_left_navibar");
		host.tap("back");
		host.tap("dialog_exit_btn_negative");
		// Each default given to a getter is the opposite of the expected value, so a value that
		// was never written fails the check.
		assertFalse(pref("cloud_dropbox").getBoolean("dropboxMode", true));
		assertTrue(pref("cloud_onedrive").getBoolean("onedriveMode", false));
		assertFalse(pref("com.renlatra.menu").getBoolean("com.renlatra.menu", true));
		// After choosing Title, the saved sort option is 5.
		assertEquals(5, pref("com.conversdigial.sortoption").getInt("com.conversdigial.sortoption", 0));
	}

	/** App info, Contact: the message goes to an e-mail app through the chooser. */
	@Test
	public void contactByMail() throws Exception {
		host.launch();
		host.tap("btn_left_navibar");
		host.tap("App info");
		host.tap("button_contact");
		((EditText) host.find("edt_message")).setText("Hello");
		host.tap("btn_send");
		// The chooser is the last intent started outside the app, and the mail intent sits in its
		// EXTRA_INTENT.
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The mail must carry exactly one recipient address.
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
	}
}
