/*
 * Stand-in for the drive SDK's sample object classes (com.microsoft.live.sample.skydrive), which no
 * registry serves: typed views of the JSON items that LiveConnectClient lists.
 */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public class SkyDriveAlbum extends SkyDriveObject {
    SkyDriveAlbum(JSONObject object) {
        super(object);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
