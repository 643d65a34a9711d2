/*
 * Stand-in for the drive SDK's sample object classes (com.microsoft.live.sample.skydrive), which no
 * registry serves: typed views of the JSON items that LiveConnectClient lists.
 */
package com.microsoft.live.sample.skydrive;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SkyDrivePhoto extends SkyDriveObject {
    public static class Image {
        private final JSONObject mImage;

        Image(JSONObject image) {
            mImage = image;
        }

        public String getType() {
            return mImage.optString("type");
        }

        public String getSource() {
            return mImage.optString("source");
        }
    }

    SkyDrivePhoto(JSONObject object) {
        super(object);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        JSONArray array = mObject.optJSONArray("images");
        for (int i = 0; array != null && i < array.length(); i++) {
            images.add(new Image(array.optJSONObject(i)));
        }
        return images;
    }
}
