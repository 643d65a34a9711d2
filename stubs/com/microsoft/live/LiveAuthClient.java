/*
 * Stand-in for the com.zalmetro drive's SDK (com.microsoft.live), which no registry serves: only
 * the members the app calls. The drive is a folder of this machine (setting ixvetor.onedrive.dir);
 * sign-in is a plain stand-in.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Sign-in: initialize restores the session of an earlier login in this process; login always
 * succeeds (no account service here); logout ends the session. Results come on the main thread.
 */
public class LiveAuthClient {
    private static LiveConnectSession session;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The context and client id are ignored here, while the real client uses the id to reach the
     * account service's sign-in.
     */
    public LiveAuthClient(Context context, String clientId) {
    }

    public void initialize(Iterable<String> scopes, final LiveAuthListener listener) {
        final LiveConnectSession s = session;
        main.post(() -> listener.onAuthComplete(s != null ? LiveStatus.CONNECTED : LiveStatus.NOT_CONNECTED, s, null));
    }

    public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
        session = new LiveConnectSession(scopes);
        final LiveConnectSession s = session;
        main.post(() -> listener.onAuthComplete(LiveStatus.CONNECTED, s, null));
    }

    public void logout(final LiveAuthListener listener) {
        session = null;
        main.post(() -> listener.onAuthComplete(LiveStatus.UNKNOWN, null, null));
    }
}
