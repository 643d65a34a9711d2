/*
 * Stand-in for the com.zalmetro drive's SDK (com.microsoft.live), which no registry serves: only
 * the members the app calls. The drive is a folder of this machine (setting ixvetor.onedrive.dir);
 * sign-in is a plain stand-in.
 */
package com.microsoft.live;

public interface LiveOperationListener {
    void onComplete(LiveOperation operation);

    void onError(LiveOperationException exception, LiveOperation operation);
}
