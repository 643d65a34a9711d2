/*
 * Stand-in for the veltabex streaming service that com.veltabex.VeltabexSession talks to, which
 * can't be had here. An HTTP server on 127.0.0.1 answering the session's calls (the paths and JSON
 * shapes the session and its callers use) with real state: the catalogue comes from a data file
 * (stubs/veltabex/catalogue.json); favourites, the user's playlists and the stream reports are kept
 * and changed by the calls; purchases come from the data file. A call without app_id is refused,
 * as the session's calls all carry one. Sign-in is a plain check of the user and password in the
 * data file. File URLs point at WAV files (a tone as long as the track) that the server makes and
 * serves itself.
 */
package com.veltabex.server;

import com.ixvetor.stub.FolderServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VeltabexServer {

    private final JSONObject catalogue;
    private final Map<String, JSONObject> genres = new HashMap<>();
    private final Map<String, JSONObject> artists = new LinkedHashMap<>();
    private final Map<String, JSONObject> albums = new LinkedHashMap<>();
    private final Map<String, JSONObject> tracks = new LinkedHashMap<>();
    private final Map<String, String> trackAlbum = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** user id -> "albums"/"tracks"/"artists" -> ids, in the order they were added */
    private final Map<String, Map<String, Set<String>>> favourites = new HashMap<>();
    private final Map<String, Playlist> playlists = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private int nextId = 1;

    private HttpServer server;

    static class Playlist {
        String id, name, ownerId, ownerName, genre;
        List<String> featured = new ArrayList<>();
        /** entries of {playlist_track_id, track_id} */
        List<String[]> entries = new ArrayList<>();
    }

    public VeltabexServer(File catalogueFile) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8));
        for (JSONObject g : list(catalogue.getJSONArray("genres")))
            genres.put(g.getString("id"), g);
        for (JSONObject a : list(catalogue.getJSONArray("artists")))
            artists.put(a.getString("id"), a);
        for (JSONObject al : list(catalogue.getJSONArray("albums"))) {
            albums.put(al.getString("id"), al);
            for (JSONObject t : list(al.getJSONArray("tracks"))) {
                tracks.put(t.getString("id"), t);
                trackAlbum.put(t.getString("id"), al.getString("id"));
            }
        }
        for (JSONObject u : list(catalogue.getJSONArray("users")))
            users.put(u.getString("username"), u);
        for (JSONObject p : list(catalogue.getJSONArray("playlists"))) {
            Playlist pl = new Playlist();
            pl.id = p.getString("id");
            pl.name = p.getString("name");
            pl.ownerName = "veltabex";
            pl.genre = p.optString("genre", null);
            for (int i = 0; i < p.getJSONArray("featured").length(); i++)
                pl.featured.add(p.getJSONArray("featured").getString(i));
            for (int i = 0; i < p.getJSONArray("tracks").length(); i++)
                pl.entries.add(new String[]{String.valueOf(nextId++), p.getJSONArray("tracks").getString(i)});
            playlists.put(pl.id, pl);
        }
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL of the service. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "{\"status\":\"error\",\"message\":\"" + e + "\"}");
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    public void stop() {
        server.stop(0);
    }

    /** The stream reports received so far: "start <track>" and "end <track> <duration>". */
    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized void serve(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = FolderServer.query(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            q.putAll(FolderServer.query(FolderServer.body(ex)));

        if (path.equals("/health")) {
            send(ex, 200, "{\"status\":\"ok\"}");
            return;
        }
        if (path.startsWith("/file/") && path.endsWith(".wav")) {
            JSONObject t = tracks.get(path.substring(6, path.length() - 4));
            if (t == null) {
                send(ex, 404, "{}");
                return;
            }
            byte[] wav = wav(t.getInt("duration"));
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            ex.sendResponseHeaders(200, wav.length);
            OutputStream os = ex.getResponseBody();
            os.write(wav);
            os.close();
            return;
        }
        if (path.startsWith("/image/") && path.endsWith(".png")) {
            JSONObject al = albums.get(path.substring(7, path.length() - 4));
            if (al == null) {
                send(ex, 404, "{}");
                return;
            }
            byte[] png = cover(al.getString("id"));
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            OutputStream os = ex.getResponseBody();
            os.write(png);
            os.close();
            return;
        }
        if (!path.startsWith("/v1/")) {
            send(ex, 404, "{}");
            return;
        }
        String method = path.substring(4);
        if (q.get("app_id") == null) {
            send(ex, 400, "{\"status\":\"error\",\"message\":\"An app_id is required\"}");
            return;
        }
        JSONObject user = userOf(q.get("user_auth_token"));
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 50;

        switch (method) {
            case "user/login": {
                JSONObject u = users.get(q.get("username"));
                if (u == null || !u.getString("password").equals(q.get("password"))) {
                    send(ex, 401, "{\"status\":\"error\",\"message\":\"Invalid username or password\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.getString("username"));
                JSONObject out = new JSONObject();
                out.put("user_auth_token", token);
                out.put("user", new JSONObject()
                        .put("id", u.getString("id"))
                        .put("login", u.getString("username"))
                        .put("label", u.getString("label"))
                        .put("description", u.getString("description"))
                        .put("hires", u.getBoolean("hires")));
                send(ex, 200, out.toString());
                return;
            }
            case "album/getFeatured": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject al : albums.values())
                    if (contains(al.getJSONArray("featured"), q.get("type")) && genreMatches(al.getString("genre"), q.get("genre_id")))
                        items.add(album(al));
                send(ex, 200, new JSONObject().put("albums", envelope(items, offset, limit)).toString());
                return;
            }
            case "playlist/getFeatured": {
                List<JSONObject> items = new ArrayList<>();
                for (Playlist pl : playlists.values())
                    if (pl.featured.contains(q.get("type")) && genreMatches(pl.genre, q.get("genre_id")))
                        items.add(playlist(pl));
                send(ex, 200, new JSONObject().put("playlists", envelope(items, offset, limit)).toString());
                return;
            }
            case "album/get": {
                JSONObject al = albums.get(q.get("album_id"));
                if (al == null) {
                    send(ex, 404, "{\"status\":\"error\",\"message\":\"No such album\"}");
                    return;
                }
                JSONObject out = album(al);
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject t : list(al.getJSONArray("tracks")))
                    items.add(track(t));
                out.put("tracks", envelope(items, 0, items.size()));
                send(ex, 200, out.toString());
                return;
            }
            case "artist/get": {
                JSONObject a = artists.get(q.get("artist_id"));
                if (a == null) {
                    send(ex, 404, "{\"status\":\"error\",\"message\":\"No such artist\"}");
                    return;
                }
                JSONObject out = artist(a);
                out.put("biography", new JSONObject().put("content", a.getString("biography")));
                String extra = q.containsKey("extra") ? q.get("extra") : "";
                List<JSONObject> albumItems = new ArrayList<>();
                List<JSONObject> trackItems = new ArrayList<>();
                for (JSONObject al : albums.values()) {
                    if (!al.getString("artist").equals(a.getString("id")))
                        continue;
                    albumItems.add(album(al));
                    for (JSONObject t : list(al.getJSONArray("tracks")))
                        trackItems.add(track(t));
                }
                if (Arrays.asList(extra.split(",")).contains("albums"))
                    out.put("albums", envelope(albumItems, offset, limit));
                if (Arrays.asList(extra.split(",")).contains("tracks"))
                    out.put("tracks", envelope(trackItems, offset, limit));
                send(ex, 200, out.toString());
                return;
            }
            case "artist/getSimilarArtists": {
                JSONObject a = artists.get(q.get("artist_id"));
                List<JSONObject> items = new ArrayList<>();
                if (a != null)
                    for (int i = 0; i < a.getJSONArray("similar").length(); i++)
                        items.add(artist(artists.get(a.getJSONArray("similar").getString(i))));
                send(ex, 200, new JSONObject().put("artists", envelope(items, offset, limit)).toString());
                return;
            }
            case "album/search":
            case "track/search":
            case "artist/search": {
                String text = q.containsKey("query") ? q.get("query").trim().toLowerCase() : "";
                List<JSONObject> items = new ArrayList<>();
                if (method.startsWith("album")) {
                    for (JSONObject al : albums.values())
                        if (matches(text, al.getString("title"), artists.get(al.getString("artist")).getString("name")))
                            items.add(album(al));
                } else if (method.startsWith("track")) {
                    for (JSONObject t : tracks.values())
                        if (matches(text, t.getString("title"), artists.get(albums.get(trackAlbum.get(t.getString("id"))).getString("artist")).getString("name")))
                            items.add(track(t));
                } else {
                    for (JSONObject a : artists.values())
                        if (matches(text, a.getString("name")))
                            items.add(artist(a));
                }
                String key = method.substring(0, method.indexOf('/')) + "s";
                send(ex, 200, new JSONObject().put(key, envelope(items, offset, limit)).toString());
                return;
            }
        }

        // everything below belongs to a signed-in user
        if (user == null) {
            send(ex, 401, "{\"status\":\"error\",\"message\":\"User authentication is required\"}");
            return;
        }
        String userId = user.getString("id");
        Map<String, Set<String>> favs = favouritesOf(userId);

        switch (method) {
            case "favorite/getUserFavorites": {
                String type = q.get("type");
                if (!favs.containsKey(type)) {
                    send(ex, 400, "{\"status\":\"error\",\"message\":\"Unknown type\"}");
                    return;
                }
                List<JSONObject> items = new ArrayList<>();
                for (String id : favs.get(type))
                    items.add(object(type, id));
                send(ex, 200, new JSONObject().put(type, envelope(items, offset, limit)).toString());
                return;
            }
            case "favorite/getUserFavoriteIds": {
                JSONObject out = new JSONObject();
                for (Map.Entry<String, Set<String>> e : favs.entrySet())
                    out.put(e.getKey(), new JSONArray(e.getValue()));
                send(ex, 200, out.toString());
                return;
            }
            case "favorite/create":
            case "favorite/delete": {
                String type = q.get("type");
                String id = q.get("id");
                if (!favs.containsKey(type) || id == null || object(type, id) == null) {
                    send(ex, 400, "{\"status\":\"error\",\"message\":\"Unknown item\"}");
                    return;
                }
                if (method.endsWith("create"))
                    favs.get(type).add(id);
                else
                    favs.get(type).remove(id);
                send(ex, 200, "{\"status\":\"success\"}");
                return;
            }
            case "purchase/getUserPurchases": {
                JSONObject bought = user.getJSONObject("purchases");
                List<JSONObject> albumItems = new ArrayList<>();
                for (int i = 0; i < bought.getJSONArray("albums").length(); i++)
                    albumItems.add(album(albums.get(bought.getJSONArray("albums").getString(i))));
                List<JSONObject> trackItems = new ArrayList<>();
                for (int i = 0; i < bought.getJSONArray("tracks").length(); i++)
                    trackItems.add(track(tracks.get(bought.getJSONArray("tracks").getString(i))));
                send(ex, 200, new JSONObject()
                        .put("albums", envelope(albumItems, offset, limit))
                        .put("tracks", envelope(trackItems, offset, limit)).toString());
                return;
            }
            case "playlist/getUserPlaylists": {
                String owner = q.containsKey("user_id") ? q.get("user_id") : userId;
                List<JSONObject> items = new ArrayList<>();
                for (Playlist pl : playlists.values())
                    if (owner.equals(pl.ownerId))
                        items.add(playlist(pl));
                send(ex, 200, new JSONObject().put("playlists", envelope(items, offset, limit)).toString());
                return;
            }
            case "playlist/get": {
                Playlist pl = playlists.get(q.get("playlist_id"));
                if (pl == null) {
                    send(ex, 404, "{\"status\":\"error\",\"message\":\"No such playlist\"}");
                    return;
                }
                JSONObject out = playlist(pl);
                if (q.containsKey("extra") && q.get("extra").contains("tracks")) {
                    List<JSONObject> items = new ArrayList<>();
                    for (String[] entry : pl.entries)
                        items.add(track(tracks.get(entry[1])).put("playlist_track_id", entry[0]));
                    out.put("tracks", envelope(items, offset, limit));
                }
                send(ex, 200, out.toString());
                return;
            }
            case "playlist/create": {
                if (q.get("name") == null || q.get("name").isEmpty()) {
                    send(ex, 400, "{\"status\":\"error\",\"message\":\"A name is required\"}");
                    return;
                }
                Playlist pl = new Playlist();
                pl.id = String.valueOf(4000 + nextId++);
                pl.name = q.get("name");
                pl.ownerId = userId;
                pl.ownerName = user.getString("username");
                playlists.put(pl.id, pl);
                addTracks(pl, q.get("track_ids"));
                send(ex, 200, playlist(pl).toString());
                return;
            }
        }

        // the remaining calls change one of the user's own playlists
        Playlist pl = playlists.get(q.get("playlist_id"));
        if (pl == null || !userId.equals(pl.ownerId)) {
            if (method.startsWith("playlist/")) {
                send(ex, 404, "{\"status\":\"error\",\"message\":\"No such playlist of the user\"}");
                return;
            }
        }
        switch (method) {
            case "playlist/addTracks":
                addTracks(pl, q.get("track_ids"));
                send(ex, 200, playlist(pl).toString());
                return;
            case "playlist/deleteTracks": {
                List<String> gone = Arrays.asList(q.containsKey("playlist_track_ids") ? q.get("playlist_track_ids").split(",") : new String[0]);
                List<String[]> kept = new ArrayList<>();
                for (String[] entry : pl.entries)
                    if (!gone.contains(entry[0]))
                        kept.add(entry);
                pl.entries = kept;
                send(ex, 200, playlist(pl).toString());
                return;
            }
            case "playlist/delete":
                playlists.remove(pl.id);
                send(ex, 200, "{\"status\":\"success\"}");
                return;
            case "playlist/update":
                if (q.get("name") != null && !q.get("name").isEmpty())
                    pl.name = q.get("name");
                send(ex, 200, playlist(pl).toString());
                return;
            case "track/getFileUrl": {
                JSONObject t = tracks.get(q.get("track_id"));
                if (t == null) {
                    send(ex, 404, "{\"status\":\"error\",\"message\":\"No such track\"}");
                    return;
                }
                String base = getBaseUrl();
                send(ex, 200, new JSONObject()
                        .put("track_id", t.getString("id"))
                        .put("format_id", q.get("format_id"))
                        .put("url", base.substring(0, base.length() - 3) + "/file/" + t.getString("id") + ".wav").toString());
                return;
            }
            case "track/reportStreamingStart":
                reports.add("start " + q.get("track_id"));
                send(ex, 200, "{\"status\":\"success\"}");
                return;
            case "track/reportStreamingEnd":
                reports.add("end " + q.get("track_id") + " " + q.get("duration"));
                send(ex, 200, "{\"status\":\"success\"}");
                return;
        }
        send(ex, 404, "{\"status\":\"error\",\"message\":\"Unknown method\"}");
    }

    // ------------------------------------------------------------------ state

    private JSONObject userOf(String token) {
        String name = token == null ? null : tokens.get(token);
        return name == null ? null : users.get(name);
    }

    private Map<String, Set<String>> favouritesOf(String userId) {
        Map<String, Set<String>> favs = favourites.get(userId);
        if (favs == null) {
            favs = new LinkedHashMap<>();
            favs.put("albums", new LinkedHashSet<String>());
            favs.put("tracks", new LinkedHashSet<String>());
            favs.put("artists", new LinkedHashSet<String>());
            favourites.put(userId, favs);
        }
        return favs;
    }

    private void addTracks(Playlist pl, String trackIds) {
        if (trackIds == null)
            return;
        for (String id : trackIds.split(","))
            if (tracks.containsKey(id))
                pl.entries.add(new String[]{String.valueOf(nextId++), id});
    }

    // ------------------------------------------------------------------ JSON the callers parse

    private JSONObject object(String type, String id) throws JSONException {
        if (type.equals("albums"))
            return albums.containsKey(id) ? album(albums.get(id)) : null;
        if (type.equals("tracks"))
            return tracks.containsKey(id) ? track(tracks.get(id)) : null;
        return artists.containsKey(id) ? artist(artists.get(id)) : null;
    }

    private JSONObject artist(JSONObject a) throws JSONException {
        int count = 0;
        for (JSONObject al : albums.values())
            if (al.getString("artist").equals(a.getString("id")))
                count++;
        return new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")).put("albums_count", count);
    }

    private JSONObject albumRef(JSONObject al) throws JSONException {
        JSONObject a = artists.get(al.getString("artist"));
        return new JSONObject()
                .put("id", al.getString("id"))
                .put("veltabex_id", al.getString("id"))
                .put("title", al.getString("title"))
                .put("tracks_count", al.getJSONArray("tracks").length())
                .put("artist", new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")))
                .put("genre", genres.get(al.getString("genre")))
                .put("image", new JSONObject().put("large", imageUrl(al.getString("id"))));
    }

    private String imageUrl(String albumId) {
        String base = getBaseUrl();
        return base.substring(0, base.length() - 3) + "/image/" + albumId + ".png";
    }

    private JSONObject album(JSONObject al) throws JSONException {
        JSONObject out = albumRef(al);
        long duration = 0;
        boolean streamable = false, sampleable = false, downloadable = false;
        for (JSONObject t : list(al.getJSONArray("tracks"))) {
            duration += t.getInt("duration");
            streamable |= t.getBoolean("streamable");
            sampleable |= t.getBoolean("sampleable");
            downloadable |= t.getBoolean("downloadable");
        }
        JSONArray awards = new JSONArray();
        for (int i = 0; i < al.getJSONArray("awards").length(); i++)
            awards.put(new JSONObject().put("name", al.getJSONArray("awards").getString(i)));
        return out.put("media_count", 1)
                .put("duration", duration)
                .put("released_at", al.getLong("released_at"))
                .put("streamable", streamable)
                .put("sampleable", sampleable)
                .put("downloadable", downloadable)
                .put("hires", al.getBoolean("hires"))
                .put("label", new JSONObject().put("name", al.getString("label")))
                .put("description", al.getString("description"))
                .put("maximum_technical_specifications", al.getString("maximum_technical_specifications"))
                .put("awards", awards);
    }

    private JSONObject track(JSONObject t) throws JSONException {
        JSONObject al = albums.get(trackAlbum.get(t.getString("id")));
        int number = 1;
        for (JSONObject other : list(al.getJSONArray("tracks"))) {
            if (other.getString("id").equals(t.getString("id")))
                break;
            number++;
        }
        return new JSONObject()
                .put("id", t.getString("id"))
                .put("veltabex_id", t.getString("id"))
                .put("title", t.getString("title"))
                .put("duration", t.getInt("duration"))
                .put("media_number", 1)
                .put("track_number", number)
                .put("streamable", t.getBoolean("streamable"))
                .put("sampleable", t.getBoolean("sampleable"))
                .put("downloadable", t.getBoolean("downloadable"))
                .put("hires", t.getBoolean("hires"))
                .put("album", albumRef(al));
    }

    private JSONObject playlist(Playlist pl) throws JSONException {
        long duration = 0;
        boolean hires = !pl.entries.isEmpty();
        JSONArray covers = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (String[] entry : pl.entries) {
            if (seen.add(trackAlbum.get(entry[1])))
                covers.put(imageUrl(trackAlbum.get(entry[1])));
            duration += tracks.get(entry[1]).getInt("duration");
            hires &= tracks.get(entry[1]).getBoolean("hires");
        }
        JSONObject out = new JSONObject()
                .put("id", pl.id)
                .put("name", pl.name)
                .put("tracks_count", pl.entries.size())
                .put("duration", duration)
                .put("released_at", 0)
                .put("hires", hires)
                .put("owner", new JSONObject().put("id", pl.ownerId == null ? "0" : pl.ownerId).put("name", pl.ownerName))
                .put("images300", covers);
        if (pl.genre != null)
            out.put("genre", genres.get(pl.genre));
        // the app reads the first cover unchecked, so an empty playlist has none
        if (covers.length() == 0)
            out.remove("images300");
        return out;
    }

    private static JSONObject envelope(List<JSONObject> items, int offset, int limit) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, offset); i < items.size() && i < offset + limit; i++)
            page.put(items.get(i));
        return new JSONObject().put("total", items.size()).put("offset", offset).put("limit", limit).put("items", page);
    }

    // ------------------------------------------------------------------ small helpers

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            out.add(array.getJSONObject(i));
        return out;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            if (array.getString(i).equals(value))
                return true;
        return false;
    }

    /** No genre, "" or "0" means all genres. */
    private static boolean genreMatches(String genre, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals("0") || wanted.equals(genre);
    }

    private static boolean matches(String text, String... fields) {
        if (text.isEmpty())
            return false;
        for (String f : fields)
            if (f.toLowerCase().contains(text))
                return true;
        return false;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** A 16-bit mono 8 kHz WAV of a 440 Hz tone lasting the given seconds. */
    private static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * Math.max(1, seconds);
        int dataLen = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataLen);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataLen, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);          // PCM
        writeInt(out, 1, 2);          // mono
        writeInt(out, rate, 4);
        writeInt(out, rate * 2, 4);   // bytes per second
        writeInt(out, 2, 2);          // block align
        writeInt(out, 16, 2);         // bits per sample
        writeAscii(out, "data");
        writeInt(out, dataLen, 4);
        for (int i = 0; i < samples; i++)
            writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        return out.toByteArray();
    }

    /** A 64x64 PNG in a colour of its own for each album. */
    private static byte[] cover(String albumId) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = albumId.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                image.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? rgb : ~rgb & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write((value >> (8 * i)) & 0xff);
    }
}
