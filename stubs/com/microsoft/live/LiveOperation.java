/*
 * Stand-in for the com.zalmetro drive's SDK (com.microsoft.live), which no registry serves: only
 * the members the app calls. The drive is a folder of this machine (setting ixvetor.onedrive.dir);
 * sign-in is a plain stand-in.
 */
package com.microsoft.live;

import org.json.JSONObject;

/** A finished API call: its path and the JSON it answered. */
public class LiveOperation {
    private final String path;
    JSONObject result;

    LiveOperation(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public JSONObject getResult() {
        return result;
    }
}
