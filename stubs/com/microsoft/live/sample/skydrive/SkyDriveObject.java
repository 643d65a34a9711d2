/*
 * Stand-in for the drive SDK's sample object classes (com.microsoft.live.sample.skydrive), which no
 * registry serves: typed views of the JSON items that LiveConnectClient lists.
 */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public abstract class SkyDriveObject {
    public interface Visitor {
        void visit(SkyDriveAlbum album);

        void visit(SkyDriveAudio audio);

        void visit(SkyDrivePhoto photo);

        void visit(SkyDriveFolder folder);

        void visit(SkyDriveFile file);

        void visit(SkyDriveVideo video);
    }

    protected final JSONObject mObject;

    protected SkyDriveObject(JSONObject object) {
        mObject = object;
    }

    /** The typed object for an item, or null for a type it doesn't know. */
    public static SkyDriveObject create(JSONObject object) {
        switch (object.optString("type")) {
            case "folder": return new SkyDriveFolder(object);
            case "album": return new SkyDriveAlbum(object);
            case "audio": return new SkyDriveAudio(object);
            case "photo": return new SkyDrivePhoto(object);
            case "video": return new SkyDriveVideo(object);
            case "file": return new SkyDriveFile(object);
            default: return null;
        }
    }

    public abstract void accept(Visitor visitor);

    public String getId() {
        return mObject.optString("id");
    }

    public String getName() {
        return mObject.optString("name");
    }

    public String getSource() {
        return mObject.optString("source");
    }
}
