package com.veltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.torvovan.ContentItem;
import com.veltabex.album.Veltabex_Album;
import com.veltabex.server.VeltabexServer;
import com.veltabex.settings.Veltabex_Menu_Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The rules the veltabex screens rest on, against the stand-in service: what sign-in fills
 * decides the hi-res choices, the favourite check follows the user's favourites, and playback
 * reports stream start and end.
 */
@RunWith(RobolectricTestRunner.class)
public class VeltabexTest {

    private static final String APP_ID = "YOUR_VELTABEX_APP_ID";

    private VeltabexServer server;

    @Before
    public void setUp() throws Exception {
        server = new VeltabexServer(new File("stubs/veltabex/catalogue.json"));
        VeltabexSession.API_URL = server.start(0);
        VeltabexSession.veltabexReset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean login(String user, String password) throws InterruptedException {
        final BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        VeltabexSession.userService_login(new VeltabexCallBack.ResponseBooleanCallback() {
            @Override
            public void onResponse(boolean res) {
                result.add(res);
            }
        }, APP_ID, user, password, "device-1");
        return result.poll(10, TimeUnit.SECONDS);
    }

    private static boolean call(Consumer<VeltabexCallBack.ResponseBooleanCallback> request) throws InterruptedException {
        final BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        request.accept(new VeltabexCallBack.ResponseBooleanCallback() {
            @Override
            public void onResponse(boolean res) {
                result.add(res);
            }
        });
        return result.poll(10, TimeUnit.SECONDS);
    }

    /** Taps a row of the service's settings list, as the user does. */
    private static void tapSettingsRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView openSettings() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Veltabex_Menu_Settings settings = new Veltabex_Menu_Settings();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        return (ListView) settings.getView().findViewById(R.id.list);
    }

    @Test
    public void signInDecidesTheHiResChoices() throws Exception {
        assertFalse(login("listener@example.com", "wrong"));
        assertNull(MainActivity.veltabex_userId);

        // an account without hi-res: the Wi-Fi 24-bit/192 row (6) saves nothing, CD (8) is saved
        assertTrue(login("basic@example.com", "signal"));
        assertFalse(MainActivity.veltabex_userHires);
        ListView list = openSettings();
        tapSettingsRow(list, 6);
        assertEquals(VeltabexSession.DEFAULT_STREAMING_MODE, MainActivity.veltabex_streamingMode_Wifi);
        tapSettingsRow(list, 8);
        assertEquals(6, MainActivity.veltabex_streamingMode_Wifi);
        assertEquals(6, VeltabexSession.getValue(list.getContext(), "com.veltabex.streaming_wifi3", 5));

        // a hi-res account may choose 24-bit/192 on Wi-Fi
        assertTrue(login("listener@example.com", "harbour"));
        assertEquals("1001", MainActivity.veltabex_userId);
        assertEquals("streaming-lossless", MainActivity.veltabex_userLabel);
        list = openSettings();
        tapSettingsRow(list, 6);
        assertEquals(27, MainActivity.veltabex_streamingMode_Wifi);
        assertEquals(27, VeltabexSession.getValue(list.getContext(), "com.veltabex.streaming_wifi3", 5));
    }

    /** Stopping a track of the service reports the end of its stream with the position reached. */
    @Test
    public void stopReportsTheStreamEnd() throws Exception {
        assertTrue(login("listener@example.com", "harbour"));
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.dataContent = new ContentItem(7, "Morning Ferry", "70011");
        main.sldSeekPosition = 4;
        main.clickStop();
        for (int i = 0; i < 100 && server.getReports().isEmpty(); i++)
            Thread.sleep(50);
        assertEquals(Arrays.asList("end 70011 4"), server.getReports());
    }

    @Test
    public void favouriteCheckFollowsTheUsersFavourites() throws Exception {
        assertTrue(login("listener@example.com", "harbour"));
        final Veltabex_Album album = new Veltabex_Album();

        assertTrue(call(cb -> VeltabexSession.favoriteService_create(cb, 3, APP_ID, "70011")));
        assertTrue(call(cb -> VeltabexSession.favoriteService_create(cb, 0, APP_ID, "9002")));
        album.getFavoriteCheck(APP_ID);
        for (int i = 0; i < 100 && !album.getFavoriteCheckTrack("70011"); i++)
            Thread.sleep(50);
        assertTrue(album.getFavoriteCheckTrack("70011"));
        assertTrue(album.getFavoriteCheckAlbum("9002"));
        // the check keeps the kinds apart
        assertFalse(album.getFavoriteCheckAlbum("70011"));
        assertFalse(album.getFavoriteCheckTrack("70012"));

        assertTrue(call(cb -> VeltabexSession.favoriteService_delete(cb, 3, APP_ID, "70011")));
        album.getFavoriteCheck(APP_ID);
        for (int i = 0; i < 100 && !album.getFavoriteCheckAlbum("9002"); i++)
            Thread.sleep(50);
        assertFalse(album.getFavoriteCheckTrack("70011"));
        assertTrue(album.getFavoriteCheckAlbum("9002"));
    }
}
