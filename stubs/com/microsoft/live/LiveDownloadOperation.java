/*
 * Stand-in for the com.zalmetro drive's SDK (com.microsoft.live), which no registry serves: only
 * the members the app calls. The drive is a folder of this machine (setting ixvetor.onedrive.dir);
 * sign-in is a plain stand-in.
 */
package com.microsoft.live;

import java.io.InputStream;

/** A download: the stream of the fetched bytes. */
public class LiveDownloadOperation {
    InputStream stream;

    public InputStream getStream() {
        return stream;
    }
}
