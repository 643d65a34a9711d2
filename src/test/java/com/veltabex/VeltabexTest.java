/*
 * Signs in to a VeltabexServer and marks one track and one album as favourites. It then checks
 * that Veltabex_Album's favourite check reports each only under its own kind, and that deleting
 * the track favourite clears it. The login and call helpers turn the service's boolean callbacks
 * into return values by waiting on a one-slot queue.
 */
package com.veltabex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.veltabex.album.Veltabex_Album;
import com.veltabex.server.VeltabexServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * A rule the veltabex screens rest on, against the stand-in service: the favourite check follows
 * the user's favourites and keeps tracks and albums apart. (Sign-in, the hi-res choices and the
 * stream reports are walked from the app's start in VeltabexJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class VeltabexTest {

    /**
     * Passed as the app id on every login and favourite call.
     */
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
        // If no answer arrives within 10 seconds, poll returns null and unboxing it throws. A
        // silent service therefore ends the test with an error instead of a hang.
        return result.poll(10, TimeUnit.SECONDS);
    }

    /**
     * The lambda receives the callback and issues the request, so any call that answers with a
     * boolean can be awaited the same way.
     */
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

    @Test
    public void favouriteCheckFollowsTheUsersFavourites() throws Exception {
        assertTrue(login("listener@example.com", "harbour"));
        final Veltabex_Album album = new Veltabex_Album();

        // Kind 3 with 70011 and kind 0 with 9002 create the track and album favourites, as the
        // checks below show.
        assertTrue(call(cb -> VeltabexSession.favoriteService_create(cb, 3, APP_ID, "70011")));
        assertTrue(call(cb -> VeltabexSession.favoriteService_create(cb, 0, APP_ID, "9002")));
        // The favourite check loads asynchronously. The loop polls for up to 5 seconds until the
        // track shows, and the album check is read from the same load.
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
