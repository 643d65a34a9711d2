/*
 * Stand-in for the drive SDK's sample object classes (com.microsoft.live.sample.skydrive), which no
 * registry serves: typed views of the JSON items that LiveConnectClient lists.
 */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

/** An audio file: a file with its album. */
public class SkyDriveAudio extends SkyDriveFile {
    SkyDriveAudio(JSONObject object) {
        super(object);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public String getAlbum() {
        return mObject.optString("album");
    }
}
