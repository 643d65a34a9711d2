package com.ixvetor;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs A (start and shell) and J (settings), walked from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ShellJobsTest {

	private final Start host = new Start();

	/** A1: the launcher opens MainActivity with its tabs, the Browser's sources and the HTTP server. */
	@Test
	public void launchShowsTabsAndStartsTheServer() throws Exception {
		assertEquals("com.ixvetor.MainActivity", host.launch().getClass().getName());
		for (String tab : new String[] {"BottomTabBarBtnBrowser", "BottomTabBarBtnPlaylist", "BottomTabBarBtnQueue",
				"BottomTabBarBtnPlayer", "BottomTabBarBtnPlayto"}) {
			assertNotNull(tab, host.find(tab));
		}
		assertNotNull(host.find("TIDAL"));
		int port = Class.forName("com.ixvetor.MainActivity").getField("nPort").getInt(null);
		assertTrue(port >= 10000 && port < 20000);
		new Socket("127.0.0.1", port).close();
	}

	/** A3: the right-hand tabs replace each other. */
	@Test
	public void tabsSwitch() throws Exception {
		host.launch();
		host.tap("BottomTabBarBtnQueue");
		assertNull(host.find("TIDAL"));
		host.tap("BottomTabBarBtnBrowser");
		assertNotNull(host.find("TIDAL"));
	}

	/** A5: Back asks; the dialog's negative button saves and closes the app (the positive one only dismisses). */
	@Test
	public void backExits() throws Exception {
		host.launch();
		host.tap("back");
		host.tap("dialog_exit_btn_negative");
		assertNull(host.top());
	}

	/** J3, J4: the settings list opens the market page and the app information. */
	@Test
	public void settingsRows() throws Exception {
		host.launch();
		host.tap("btn_left_navibar");
		host.tap("Rate on appstore");
		Intent market = host.outside.get(host.outside.size() - 1);
		assertEquals("market://details?id=com.ixvetor", market.getDataString());
		host.tap("App info");
		assertEquals("com.ixvetor.activity.InfomationActivity", host.top().getClass().getName());
	}
}
