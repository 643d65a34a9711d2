/*
 * Stand-in for the com.dropbox drive's servers, which can't be had here: answers the calls the
 * app's browser makes through the drive's SDK (files/list_folder, files/get_temporary_link) over a
 * folder of this machine for the tokens it issued, and serves the files' bytes. Its web sign-in
 * (1/connect, which the SDK's AuthActivity opens in a browser) is a plain stand-in: the folder's
 * one account allows at once, and the page redirects to the app's db-<app key> scheme with a new
 * token. Point the app at it with the setting ixvetor.dropbox.url = base().
 */
package com.dropbox.stub;

import com.ixvetor.stub.FolderServer;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class DropboxServer {
    private final FolderServer files;
    /** The Authorization headers of the tokens issued. */
    private final Set<String> issued = Collections.synchronizedSet(new HashSet<>());

    public DropboxServer(File root) throws IOException {
        files = new FolderServer(root);
        files.server.createContext("/2/files/list_folder", ex -> answer(ex, true));
        files.server.createContext("/2/files/get_temporary_link", ex -> answer(ex, false));
        files.server.createContext("/1/connect", this::connect);
    }

    public String base() {
        return files.base;
    }

    public void stop() {
        files.stop();
    }

    /** The web sign-in the SDK opens (k: app key, state: its nonce): redirects back to the app with a token. */
    private void connect(HttpExchange ex) throws IOException {
        Map<String, String> q = FolderServer.query(ex.getRequestURI().getRawQuery());
        if (q.get("k") == null || q.get("state") == null) {
            FolderServer.reply(ex, 400, "text/plain", "k and state are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        issued.add("Bearer " + token);
        ex.getResponseHeaders().add("Location", "db-" + q.get("k") + "://1/connect?oauth_token=oauth2%3A&oauth_token_secret="
                + token + "&uid=1&state=" + URLEncoder.encode(q.get("state"), "UTF-8"));
        FolderServer.reply(ex, 302, "text/plain", new byte[0]);
    }

    private void answer(HttpExchange ex, boolean list) throws IOException {
        if (!issued.contains(ex.getRequestHeaders().getFirst("Authorization"))) {
            FolderServer.reply(ex, 401, "application/json", ("{\"error_summary\":\"invalid_access_token/\","
                    + "\"error\":{\".tag\":\"invalid_access_token\"}}").getBytes(StandardCharsets.UTF_8));
            return;
        }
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
