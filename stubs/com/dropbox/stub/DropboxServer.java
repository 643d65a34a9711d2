/*
 * Stand-in for the com.dropbox drive's servers, which can't be had here: answers the calls the
 * app's browser makes through the drive's SDK (files/list_folder, files/get_temporary_link) over a
 * folder of this machine, and serves the files' bytes. Point the app at it with the setting
 * ixvetor.dropbox.url = base().
 */
package com.dropbox.stub;

import com.ixvetor.stub.FolderServer;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxServer {
    private final FolderServer files;

    public DropboxServer(File root) throws IOException {
        files = new FolderServer(root);
        files.server.createContext("/2/files/list_folder", ex -> answer(ex, true));
        files.server.createContext("/2/files/get_temporary_link", ex -> answer(ex, false));
    }

    public String base() {
        return files.base;
    }

    public void stop() {
        files.stop();
    }

    private void answer(HttpExchange ex, boolean list) throws IOException {
        try {
            File f = resolve(new JSONObject(FolderServer.body(ex)).getString("path"));
            if (f == null || (list ? !f.isDirectory() : !f.isFile())) {
                error(ex, list ? "path/not_found/" : "path/not_file/");
                return;
            }
            JSONObject result = new JSONObject();
            if (list) {
                JSONArray entries = new JSONArray();
                File[] children = f.listFiles();
                if (children != null) {
                    for (File c : children) entries.put(metadata(c));
                }
                result.put("entries", entries).put("cursor", "none").put("has_more", false);
            } else {
                result.put("metadata", metadata(f)).put("link", files.mediaUrl(files.relPath(f)));
            }
            FolderServer.reply(ex, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            FolderServer.reply(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The drive's paths are case-insensitive: "" is the root, "/a/b" a path below it. */
    private File resolve(String path) {
        File f = files.root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File[] children = f.listFiles();
            f = null;
            if (children == null) return null;
            for (File c : children) {
                if (c.getName().equalsIgnoreCase(part)) f = c;
            }
            if (f == null) return null;
        }
        return f;
    }

    private JSONObject metadata(File f) throws JSONException {
        String path = "/" + files.relPath(f).replaceAll("/$", "");
        JSONObject m = new JSONObject()
                .put(".tag", f.isDirectory() ? "folder" : "file")
                .put("name", f.getName())
                .put("id", "id:" + Integer.toHexString(path.toLowerCase(Locale.ROOT).hashCode()))
                .put("path_lower", path.toLowerCase(Locale.ROOT))
                .put("path_display", path);
        if (f.isFile()) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = iso.format(new Date(f.lastModified()));
            m.put("client_modified", modified).put("server_modified", modified)
                    .put("rev", String.format("%012x", f.lastModified())).put("size", f.length());
        }
        return m;
    }

    private static void error(HttpExchange ex, String summary) throws IOException {
        String body = "{\"error_summary\":\"" + summary + "\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\""
                + summary.split("/")[1] + "\"}}}";
        FolderServer.reply(ex, 409, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
