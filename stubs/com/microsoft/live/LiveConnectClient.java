/*
 * Stand-in for the com.zalmetro drive's SDK (com.microsoft.live), which no registry serves: only
 * the members the app calls. The drive is a folder of this machine (setting ixvetor.onedrive.dir);
 * sign-in is a plain stand-in.
 */
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import com.ixvetor.stub.FolderServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

/**
 * API calls on the drive folder. "me/skydrive" is the root; an item's id is its type and its path
 * below the root ("folder.Music/Live"). "<id>/files" lists a folder; each file's source is a URL
 * on a local file server over the same folder. Results come on the main thread.
 */
public class LiveConnectClient {
    private static FolderServer files;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The session is ignored, so requests carry no access token, unlike the real client's
     * requests.
     */
    public LiveConnectClient(LiveConnectSession session) {
    }

    public void getAsync(final String path, final LiveOperationListener listener) {
        new Thread(() -> {
            final LiveOperation op = new LiveOperation(path);
            try {
                op.result = list(path);
                main.post(() -> listener.onComplete(op));
            } catch (IOException | JSONException e) {
                final LiveOperationException error = new LiveOperationException(e.getMessage());
                main.post(() -> listener.onError(error, op));
            }
        }).start();
    }

    /**
     * onDownloadProgress is never called here, while the real client reports progress as the
     * download runs.
     */
    public void downloadAsync(final String url, final LiveDownloadOperationListener listener) {
        new Thread(() -> {
            final LiveDownloadOperation op = new LiveDownloadOperation();
            try {
                op.stream = new URL(url).openStream();
                main.post(() -> listener.onDownloadCompleted(op));
            } catch (IOException e) {
                final LiveOperationException error = new LiveOperationException(e.getMessage());
                main.post(() -> listener.onDownloadFailed(error, op));
            }
        }).start();
    }

    private static synchronized FolderServer files() throws IOException {
        File root = new File(System.getProperty("ixvetor.onedrive.dir", "onedrive"));
        if (files == null || !files.root.equals(root)) {
            if (files != null) files.stop();
            files = new FolderServer(root);
        }
        return files;
    }

    private static JSONObject list(String path) throws IOException, JSONException {
        // Only folder listings are answered. Paths the real API serves, such as "me" or an item's
        // own id, fail here as request_url_invalid.
        if (!path.endsWith("/files")) throw new IOException("request_url_invalid: " + path);
        String id = path.substring(0, path.length() - "/files".length());
        FolderServer server = files();
        File dir = id.equals("me/skydrive") ? server.root
                : new File(server.root, id.substring(id.indexOf('.') + 1));
        File[] children = dir.listFiles();
        if (!id.equals("me/skydrive") && !id.startsWith("folder.") || children == null) {
            throw new IOException("resource_not_found: " + id);
        }
        JSONArray data = new JSONArray();
        for (File f : children) {
            String rel = server.relPath(f).replaceAll("/$", "");
            String type = f.isDirectory() ? "folder" : type(f.getName());
            JSONObject item = new JSONObject().put("id", type + "." + rel).put("name", f.getName())
                    .put("type", type);
            if (f.isFile()) {
                String source = server.mediaUrl(rel);
                item.put("source", source).put("size", f.length())
                        .put("album", f.getParentFile().getName());
                if (type.equals("photo")) {
                    // Each photo gets a single "normal" image, while the real API lists several
                    // sizes of each photo.
                    item.put("images", new JSONArray().put(new JSONObject().put("type", "normal").put("source", source)));
                }
            }
            data.put(item);
        }
        return new JSONObject().put("data", data);
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.matches("mp3|wav|flac|m4a|aac|ogg|wma")) return "audio";
        if (ext.matches("jpg|jpeg|png|gif|bmp")) return "photo";
        if (ext.matches("mp4|mkv|avi|mov|wmv|3gp")) return "video";
        return "file";
    }
}
