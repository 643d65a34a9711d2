/*
 * Stand-in for the renlatra streaming service's REST API (the server behind
 * com.renlatra.TIDALSession), which can't be had here. It listens on 127.0.0.1, reads its
 * catalogue (albums, tracks, artists, playlists, genres, moods, featured lists) from
 * catalogue.json beside this file, keeps sign-ins, favourites and user playlists in memory and
 * changes them on the calls, and serves generated WAV files as stream URLs. Point the app at it
 * with the system properties com.renlatra.api_url (apiUrl()) and com.ixvetor.check_url (baseUrl()).
 */
package com.renlatra.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class RenlatraServer implements HttpHandler {

	/** The data file, relative to the project folder. */
	public static final String CATALOGUE = "stubs/com/renlatra/stub/catalogue.json";

	private static final int SAMPLE_RATE = 8000;

	private final JSONObject catalogue;
	private final Map<String, JSONObject> artists = new LinkedHashMap<>();
	private final Map<String, JSONObject> albums = new LinkedHashMap<>();
	private final Map<String, JSONObject> tracks = new LinkedHashMap<>();
	private final Map<String, Playlist> playlists = new LinkedHashMap<>();

	/** sessionId -> user */
	private final Map<String, JSONObject> sessions = new HashMap<>();
	/** userId -> type (tracks, albums, artists, playlists) -> id -> date added */
	private final Map<String, Map<String, LinkedHashMap<String, String>>> favorites = new HashMap<>();

	private HttpServer server;

	private static class Playlist {
		String uuid, title, description, image, created, lastUpdated, type, creatorId, creatorName;
		List<String> items = new ArrayList<>();
		List<String> added = new ArrayList<>();
		int version = 1;

		String eTag() {
			return "\"" + version + "\"";
		}
	}

	public RenlatraServer(File catalogueFile) throws IOException, JSONException {
		catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8));
		index(catalogue.getJSONArray("artists"), "id", artists);
		index(catalogue.getJSONArray("albums"), "id", albums);
		index(catalogue.getJSONArray("tracks"), "id", tracks);
		JSONArray pls = catalogue.getJSONArray("playlists");
		for (int i = 0; i < pls.length(); i++) {
			JSONObject p = pls.getJSONObject(i);
			Playlist pl = new Playlist();
			pl.uuid = p.getString("uuid");
			pl.title = p.getString("title");
			pl.description = p.getString("description");
			pl.image = p.getString("image");
			pl.created = p.getString("created");
			pl.lastUpdated = pl.created;
			pl.type = "EDITORIAL";
			pl.creatorId = "0";
			pl.creatorName = "Editors";
			JSONArray t = p.getJSONArray("tracks");
			for (int j = 0; j < t.length(); j++) {
				pl.items.add(t.getString(j));
				pl.added.add(pl.created);
			}
			playlists.put(pl.uuid, pl);
		}
	}

	private static void index(JSONArray arr, String key, Map<String, JSONObject> into) throws JSONException {
		for (int i = 0; i < arr.length(); i++)
			into.put(arr.getJSONObject(i).getString(key), arr.getJSONObject(i));
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String apiUrl() {
		return baseUrl() + "v1/";
	}

	// ---------------------------------------------------------------------------------------
	// Transport

	private static class Reply {
		int code = 200;
		String body = "{}";
		String eTag = null;

		Reply(int code, Object body) {
			this.code = code;
			this.body = body.toString();
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath();
			if (ex.getRequestURI().getRawQuery() != null)
				raw += "?" + ex.getRequestURI().getRawQuery();

			if (raw.startsWith("/media/")) {
				serveMedia(ex, raw.substring(7));
				return;
			}

			// The client puts '&' where '?' belongs on many calls, so the path ends at the first of
			// either and every later '?' or '&' starts a parameter.
			int cut = raw.length();
			for (int i = 0; i < raw.length(); i++) {
				char c = raw.charAt(i);
				if (c == '?' || c == '&') {
					cut = i;
					break;
				}
			}
			Map<String, String> params = new HashMap<>();
			parseForm(raw.substring(Math.min(cut + 1, raw.length())).replace('?', '&'), params);
			parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);

			String path = raw.substring(0, cut);
			Reply reply;
			if (!path.startsWith("/v1/")) {
				reply = new Reply(200, "{}");
			} else {
				List<String> seg = new ArrayList<>();
				for (String s : path.substring(4).split("/"))
					if (s.length() > 0)
						seg.add(URLDecoder.decode(s, "UTF-8"));
				synchronized (this) {
					reply = route(ex.getRequestMethod(), seg, params, ex.getRequestHeaders());
				}
			}

			byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			if (reply.eTag != null)
				ex.getResponseHeaders().set("ETag", reply.eTag);
			ex.sendResponseHeaders(reply.code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		for (String kv : form.split("&")) {
			if (kv.length() == 0)
				continue;
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
		}
	}

	private static Reply error(int code, String message) throws JSONException {
		return new Reply(code, new JSONObject().put("status", code).put("subStatus", 0).put("userMessage", message));
	}

	// ---------------------------------------------------------------------------------------
	// Routes

	private Reply route(String method, List<String> s, Map<String, String> p, Headers headers) throws JSONException {
		// Only user routes and playlist writes read the session. Catalogue reads answer with no
		// session and ignore countryCode, which the real service requires on such calls.
		int n = s.size();
		String a = n > 0 ? s.get(0) : "";

		if (a.equals("login") && n == 2 && method.equals("POST"))
			return login(p);

		if (a.equals("featured") && n == 3)
			return page(list(catalogue.getJSONObject("featured").optJSONObject(s.get(1)), s.get(2)), p);
		if ((a.equals("rising") || a.equals("discovery")) && n == 3)
			return page(list(catalogue.getJSONObject(a), s.get(2)), p);

		if ((a.equals("genres") || a.equals("moods")) && n == 1)
			return new Reply(200, categories(catalogue.getJSONArray(a)));
		if ((a.equals("genres") || a.equals("moods")) && n == 3)
			return page(inCategory(a.equals("genres") ? "genre" : "mood", s.get(1), s.get(2)), p);

		if (a.equals("search") && n == 1)
			return search(p);

		if (a.equals("users") && n >= 3)
			return user(method, s, p, headers);

		if (a.equals("tracks") && n >= 2)
			return trackRoute(s, p);
		// Every video id gives 404 here, while the real service serves videos under this path.
		if (a.equals("videos"))
			return error(404, "Video not found");

		if (a.equals("albums") && n >= 2) {
			JSONObject al = albums.get(s.get(1));
			if (al == null)
				return error(404, "Album not found");
			if (n == 2)
				return new Reply(200, album(al));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject t : tracks.values())
				if (t.getString("album").equals(al.getString("id")))
					out.add(track(t));
			return page(out, p);
		}

		if (a.equals("artists") && n >= 2) {
			JSONObject ar = artists.get(s.get(1));
			if (ar == null)
				return error(404, "Artist not found");
			if (n == 2)
				return new Reply(200, artist(ar));
			if (s.get(2).equals("albums")) {
				String filter = p.get("filter");
				List<JSONObject> out = new ArrayList<>();
				for (JSONObject al : albums.values()) {
					if (!al.getString("artist").equals(ar.getString("id")))
						continue;
					String type = al.getString("type");
					boolean eps = type.equals("EP") || type.equals("SINGLE");
					if (filter == null ? type.equals("ALBUM")
							: filter.equals("EPSANDSINGLES") ? eps : filter.equals("COMPILATIONS") && type.equals("COMPILATION"))
						out.add(album(al));
				}
				return page(out, p);
			}
			List<JSONObject> out = byArtist(ar.getString("id"));
			if (s.get(2).equals("radio"))
				out.addAll(relatedTracks(ar.getString("id")));
			return page(out, p);
		}

		if (a.equals("playlists") && n >= 2)
			return playlistRoute(method, s, p, headers);

		return error(404, "Not found");
	}

	/**
	 * Only username and password are compared, and any token or client key sent with the login is
	 * ignored, where the real service also checks the application token.
	 */
	private Reply login(Map<String, String> p) throws JSONException {
		JSONArray users = catalogue.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("username").equals(p.get("username")) && u.getString("password").equals(p.get("password"))) {
				String sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, u);
				return new Reply(200, new JSONObject().put("userId", u.getString("userId"))
						.put("sessionId", sessionId).put("countryCode", u.getString("countryCode")));
			}
		}
		return error(401, "Username or password is wrong");
	}

	/** The signed-in user of this call: sessionId in the URL or in a "...-SessionId" header. */
	private JSONObject session(Map<String, String> p, Headers headers) {
		String id = p.get("sessionId");
		if (id == null)
			for (Map.Entry<String, List<String>> h : headers.entrySet())
				if (h.getKey() != null && h.getKey().toLowerCase(Locale.US).endsWith("-sessionid"))
					id = h.getValue().get(0);
		return id == null ? null : sessions.get(id);
	}

	private Reply trackRoute(List<String> s, Map<String, String> p) throws JSONException {
		JSONObject t = tracks.get(s.get(1));
		if (t == null)
			return error(404, "Track not found");
		if (s.size() == 2)
			return new Reply(200, track(t));
		if (s.get(2).equals("streamurl"))
			return new Reply(200, new JSONObject().put("url", baseUrl() + "media/" + t.getString("id") + ".wav")
					.put("trackId", t.getString("id")).put("soundQuality", p.containsKey("soundQuality") ? p.get("soundQuality") : "LOW"));
		if (s.get(2).equals("radio")) {
			List<JSONObject> out = relatedTracks(t.getString("artist"));
			out.addAll(0, byArtist(t.getString("artist")));
			for (int i = out.size() - 1; i >= 0; i--)
				if (out.get(i).getString("id").equals(t.getString("id")))
					out.remove(i);
			return page(out, p);
		}
		return error(404, "Not found");
	}

	private Reply playlistRoute(String method, List<String> s, Map<String, String> p, Headers headers) throws JSONException {
		Playlist pl = playlists.get(s.get(1));
		if (pl == null)
			return error(404, "Playlist not found");
		int n = s.size();

		if (method.equals("GET")) {
			if (n == 2)
				return new Reply(200, playlist(pl));
			List<JSONObject> out = new ArrayList<>();
			for (int i = 0; i < pl.items.size(); i++) {
				JSONObject t = track(tracks.get(pl.items.get(i)));
				out.add(s.get(2).equals("items") ? new JSONObject().put("type", "track").put("created", pl.added.get(i)).put("item", t) : t);
			}
			Reply r = page(out, p);
			r.eTag = pl.eTag();
			return r;
		}

		// Writes: only the owner, and only with the playlist's current ETag when one is sent.
		JSONObject user = session(p, headers);
		if (user == null)
			return error(401, "Session is not valid");
		if (!user.getString("userId").equals(pl.creatorId))
			return error(403, "Not your playlist");

		if (n == 2 && method.equals("DELETE")) {
			playlists.remove(pl.uuid);
			return new Reply(200, "{}");
		}
		if (n == 2 && method.equals("POST")) {
			if (p.containsKey("title"))
				pl.title = p.get("title");
			if (p.containsKey("description"))
				pl.description = p.get("description");
			return changed(pl);
		}

		String match = headers.getFirst("If-None-Match");
		if (match != null && !match.equals(pl.eTag()))
			return error(412, "The playlist has changed");

		if (n == 3 && method.equals("POST")) {
			List<String> add = new ArrayList<>();
			if (p.containsKey("trackIds")) {
				for (String id : p.get("trackIds").split(","))
					if (tracks.containsKey(id.trim()))
						add.add(id.trim());
			} else if (p.containsKey("fromPlaylistUuid") && albums.containsKey(p.get("fromPlaylistUuid"))) {
				// The client adds an album by sending its id as the source playlist.
				for (JSONObject t : tracks.values())
					if (t.getString("album").equals(p.get("fromPlaylistUuid")))
						add.add(t.getString("id"));
			} else if (p.containsKey("fromPlaylistUuid")) {
				Playlist from = playlists.get(p.get("fromPlaylistUuid"));
				if (from == null)
					return error(404, "Playlist not found");
				// itemIds lists item indexes; none listed ("," as the client sends) takes them all.
				List<Integer> pick = new ArrayList<>();
				for (String i : (p.containsKey("itemIds") ? p.get("itemIds") : "").split(","))
					if (i.trim().length() > 0)
						pick.add(parse(i, -1));
				for (int i = 0; i < from.items.size(); i++)
					if (pick.isEmpty() || pick.contains(i))
						add.add(from.items.get(i));
			}
			if (add.isEmpty())
				return error(400, "No items to add");
			int at = clamp(p.get("toIndex"), pl.items.size());
			String now = now();
			for (String id : add) {
				pl.items.add(at, id);
				pl.added.add(at, now);
				at++;
			}
			return changed(pl);
		}
		if (n == 4 && method.equals("POST")) {
			int from = clamp(s.get(3), -1);
			if (from < 0 || from >= pl.items.size())
				return error(404, "No such item");
			String id = pl.items.remove(from);
			String added = pl.added.remove(from);
			int to = clamp(p.get("toIndex"), pl.items.size());
			pl.items.add(to, id);
			pl.added.add(to, added);
			return changed(pl);
		}
		if (n == 4 && method.equals("DELETE")) {
			List<Integer> idx = new ArrayList<>();
			for (String i : s.get(3).split(",")) {
				int k = clamp(i.trim(), -1);
				if (k < 0 || k >= pl.items.size())
					return error(404, "No such item");
				idx.add(k);
			}
			Collections.sort(idx, Collections.<Integer>reverseOrder());
			for (int k : idx) {
				pl.items.remove(k);
				pl.added.remove(k);
			}
			return changed(pl);
		}
		return error(405, "Method not allowed");
	}

	private Reply changed(Playlist pl) throws JSONException {
		pl.version++;
		pl.lastUpdated = now();
		Reply r = new Reply(200, playlist(pl));
		r.eTag = pl.eTag();
		return r;
	}

	private static int clamp(String v, int dflt) {
		try {
			int i = Integer.parseInt(v.trim());
			return dflt >= 0 ? Math.max(0, Math.min(i, dflt)) : i;
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private Reply user(String method, List<String> s, Map<String, String> p, Headers headers) throws JSONException {
		JSONObject user = session(p, headers);
		String uid = s.get(1);
		if (user == null || !user.getString("userId").equals(uid))
			return error(401, "Session is not valid");

		if (s.get(2).equals("playlists") && s.size() == 3) {
			if (method.equals("POST")) {
				Playlist pl = new Playlist();
				pl.uuid = UUID.randomUUID().toString();
				pl.title = p.containsKey("title") ? p.get("title") : "";
				pl.description = p.containsKey("description") ? p.get("description") : "";
				pl.image = pl.uuid;
				pl.created = now();
				pl.lastUpdated = pl.created;
				pl.type = "USER";
				pl.creatorId = uid;
				pl.creatorName = user.getString("username");
				playlists.put(pl.uuid, pl);
				Reply r = new Reply(201, playlist(pl));
				r.eTag = pl.eTag();
				return r;
			}
			List<JSONObject> out = new ArrayList<>();
			for (Playlist pl : playlists.values())
				if (pl.creatorId.equals(uid))
					out.add(playlist(pl));
			return page(out, p);
		}

		if (s.get(2).equals("favorites") && s.size() >= 4) {
			String type = s.get(3);
			if (!favorites.containsKey(uid))
				favorites.put(uid, new HashMap<String, LinkedHashMap<String, String>>());
			if (!favorites.get(uid).containsKey(type))
				favorites.get(uid).put(type, new LinkedHashMap<String, String>());
			LinkedHashMap<String, String> fav = favorites.get(uid).get(type);

			if (method.equals("DELETE") && s.size() == 5) {
				if (fav.remove(s.get(4)) == null)
					return error(404, "Not a favourite");
				return new Reply(200, "{}");
			}
			if (method.equals("POST")) {
				String ids = p.get(type.equals("playlists") ? "uuids" : type.substring(0, type.length() - 1) + "Ids");
				if (ids == null)
					return error(400, "Nothing to add");
				for (String id : ids.split(","))
					if (object(type, id.trim()) != null && !fav.containsKey(id.trim()))
						fav.put(id.trim(), now());
				return new Reply(200, "{}");
			}
			List<JSONObject> out = new ArrayList<>();
			for (Map.Entry<String, String> e : fav.entrySet()) {
				JSONObject o = object(type, e.getKey());
				if (o != null)
					out.add(new JSONObject().put("created", e.getValue()).put("item", o));
			}
			if ("NAME".equals(p.get("order"))) {
				final String key = type.equals("artists") ? "name" : "title";
				Collections.sort(out, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject x, JSONObject y) {
						return x.optJSONObject("item").optString(key).compareToIgnoreCase(y.optJSONObject("item").optString(key));
					}
				});
			}
			if ("DESC".equals(p.get("orderDirection")))
				Collections.reverse(out);
			return page(out, p);
		}
		return error(404, "Not found");
	}

	private JSONObject object(String type, String id) throws JSONException {
		if (type.equals("tracks"))
			return tracks.containsKey(id) ? track(tracks.get(id)) : null;
		if (type.equals("albums"))
			return albums.containsKey(id) ? album(albums.get(id)) : null;
		if (type.equals("artists"))
			return artists.containsKey(id) ? artist(artists.get(id)) : null;
		if (type.equals("playlists"))
			return playlists.containsKey(id) ? playlist(playlists.get(id)) : null;
		return null;
	}

	private Reply search(Map<String, String> p) throws JSONException {
		String q = p.containsKey("query") ? p.get("query").trim().toLowerCase(Locale.ROOT) : "";
		String types = p.containsKey("types") ? p.get("types") : "ARTISTS,ALBUMS,TRACKS,PLAYLISTS";
		List<JSONObject> ar = new ArrayList<>(), al = new ArrayList<>(), tr = new ArrayList<>(), pl = new ArrayList<>();
		for (JSONObject a : artists.values())
			if (a.getString("name").toLowerCase(Locale.ROOT).contains(q))
				ar.add(artist(a));
		for (JSONObject a : albums.values())
			if (matches(q, a.getString("title"), a.getString("artist")))
				al.add(album(a));
		for (JSONObject t : tracks.values())
			if (matches(q, t.getString("title"), t.getString("artist")))
				tr.add(track(t));
		for (Playlist x : playlists.values())
			if (x.type.equals("EDITORIAL") && (x.title + " " + x.description).toLowerCase(Locale.ROOT).contains(q))
				pl.add(playlist(x));
		JSONObject out = new JSONObject();
		if (types.contains("ARTISTS"))
			out.put("artists", new JSONObject(page(ar, p).body));
		if (types.contains("ALBUMS"))
			out.put("albums", new JSONObject(page(al, p).body));
		if (types.contains("TRACKS"))
			out.put("tracks", new JSONObject(page(tr, p).body));
		if (types.contains("PLAYLISTS"))
			out.put("playlists", new JSONObject(page(pl, p).body));
		return new Reply(200, out);
	}

	private boolean matches(String q, String title, String artistId) throws JSONException {
		return title.toLowerCase(Locale.ROOT).contains(q)
				|| artists.get(artistId).getString("name").toLowerCase(Locale.ROOT).contains(q);
	}

	// ---------------------------------------------------------------------------------------
	// Lists

	private Reply page(List<JSONObject> all, Map<String, String> p) throws JSONException {
		int offset = Math.max(0, parse(p.get("offset"), 0));
		int limit = parse(p.get("limit"), 10);
		JSONArray items = new JSONArray();
		for (int i = offset; i < all.size() && i < offset + limit; i++)
			items.put(all.get(i));
		return new Reply(200, new JSONObject().put("limit", limit).put("offset", offset)
				.put("totalNumberOfItems", all.size()).put("items", items));
	}

	private static int parse(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** One featured/rising/discovery list of ids, as objects of its type. */
	private List<JSONObject> list(JSONObject group, String type) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		if (group == null || !group.has(type))
			return out;
		JSONArray ids = group.getJSONArray(type);
		for (int i = 0; i < ids.length(); i++) {
			JSONObject o = object(type, ids.getString(i));
			if (o != null)
				out.add(o);
		}
		return out;
	}

	private JSONArray categories(JSONArray list) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			String path = c.getString("path");
			out.put(new JSONObject().put("path", path).put("name", c.getString("name")).put("image", c.getString("image"))
					.put("hasPlaylists", String.valueOf(!inCategory("genre", path, "playlists").isEmpty() || !inCategory("mood", path, "playlists").isEmpty()))
					.put("hasArtists", "false")
					.put("hasAlbums", String.valueOf(!inCategory("genre", path, "albums").isEmpty()))
					.put("hasTracks", String.valueOf(!inCategory("genre", path, "tracks").isEmpty())));
		}
		return out;
	}

	private List<JSONObject> inCategory(String key, String path, String type) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		if (type.equals("playlists")) {
			JSONArray pls = catalogue.getJSONArray("playlists");
			for (int i = 0; i < pls.length(); i++)
				if (pls.getJSONObject(i).optString(key).equals(path) && playlists.containsKey(pls.getJSONObject(i).getString("uuid")))
					out.add(playlist(playlists.get(pls.getJSONObject(i).getString("uuid"))));
		} else if (key.equals("genre") && type.equals("albums")) {
			for (JSONObject a : albums.values())
				if (a.getString("genre").equals(path))
					out.add(album(a));
		} else if (key.equals("genre") && type.equals("tracks")) {
			for (JSONObject t : tracks.values())
				if (albums.get(t.getString("album")).getString("genre").equals(path))
					out.add(track(t));
		}
		return out;
	}

	private List<JSONObject> byArtist(String artistId) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : tracks.values())
			if (t.getString("artist").equals(artistId))
				out.add(track(t));
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return y.optInt("popularity") - x.optInt("popularity");
			}
		});
		return out;
	}

	/** Tracks of other artists in the genres of this artist's albums. */
	private List<JSONObject> relatedTracks(String artistId) throws JSONException {
		List<String> genres = new ArrayList<>();
		for (JSONObject a : albums.values())
			if (a.getString("artist").equals(artistId))
				genres.add(a.getString("genre"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : tracks.values())
			if (!t.getString("artist").equals(artistId) && genres.contains(albums.get(t.getString("album")).getString("genre")))
				out.add(track(t));
		return out;
	}

	// ---------------------------------------------------------------------------------------
	// Objects, with every key the screens read

	private JSONObject artistRef(String id) throws JSONException {
		JSONObject a = artists.get(id);
		return new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")).put("type", "MAIN");
	}

	private JSONObject artist(JSONObject a) throws JSONException {
		return new JSONObject().put("id", a.getString("id")).put("name", a.getString("name"))
				.put("url", baseUrl() + "artist/" + a.getString("id")).put("picture", a.getString("picture"))
				.put("popularity", a.getInt("popularity")).put("type", "ARTIST");
	}

	private JSONObject album(JSONObject a) throws JSONException {
		int duration = 0, count = 0;
		for (JSONObject t : tracks.values())
			if (t.getString("album").equals(a.getString("id"))) {
				duration += t.getInt("duration");
				count++;
			}
		// streamReady, allowStreaming and premiumStreamingOnly are fixed values and version is
		// always empty, for every album and track alike. On the real service these vary per item.
		return new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
				.put("duration", duration).put("numberOfTracks", count)
				.put("streamReady", true).put("streamStartDate", a.getString("releaseDate") + "T00:00:00.000+0000")
				.put("allowStreaming", true).put("premiumStreamingOnly", false)
				.put("releaseDate", a.getString("releaseDate")).put("copyright", a.getString("copyright"))
				.put("cover", a.getString("cover")).put("upc", a.getString("upc")).put("version", "")
				.put("url", baseUrl() + "album/" + a.getString("id")).put("explicit", a.getBoolean("explicit"))
				.put("popularity", a.getInt("popularity")).put("audioQuality", a.getString("audioQuality"))
				.put("type", a.getString("type"))
				.put("artist", artistRef(a.getString("artist")))
				.put("artists", new JSONArray().put(artistRef(a.getString("artist"))));
	}

	private JSONObject track(JSONObject t) throws JSONException {
		JSONObject al = albums.get(t.getString("album"));
		return new JSONObject().put("id", t.getString("id")).put("title", t.getString("title"))
				.put("duration", t.getInt("duration")).put("trackNumber", t.getInt("trackNumber"))
				.put("streamReady", true).put("streamStartDate", al.getString("releaseDate") + "T00:00:00.000+0000")
				.put("allowStreaming", true).put("premiumStreamingOnly", false).put("version", "")
				.put("url", baseUrl() + "track/" + t.getString("id")).put("explicit", al.getBoolean("explicit"))
				.put("popularity", t.getInt("popularity")).put("audioQuality", al.getString("audioQuality"))
				.put("artist", artistRef(t.getString("artist")))
				.put("artists", new JSONArray().put(artistRef(t.getString("artist"))))
				.put("album", new JSONObject().put("id", al.getString("id")).put("title", al.getString("title")).put("cover", al.getString("cover")));
	}

	private JSONObject playlist(Playlist pl) throws JSONException {
		int duration = 0;
		for (String id : pl.items)
			duration += tracks.get(id).getInt("duration");
		return new JSONObject().put("uuid", pl.uuid).put("title", pl.title).put("numberOfTracks", pl.items.size())
				.put("creator", new JSONObject().put("id", pl.creatorId).put("name", pl.creatorName).put("type", pl.type.equals("USER") ? "USER" : "EDITORIAL"))
				.put("description", pl.description).put("duration", duration).put("lastUpdated", pl.lastUpdated)
				.put("created", pl.created).put("type", pl.type).put("publicPlaylist", !pl.type.equals("USER"))
				.put("url", baseUrl() + "playlist/" + pl.uuid).put("image", pl.image).put("popularity", 0);
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	// ---------------------------------------------------------------------------------------
	// Audio: a mono 16-bit WAV of the track's length, a tone whose pitch follows the track id.

	private void serveMedia(HttpExchange ex, String name) throws IOException {
		JSONObject t = tracks.get(name.replace(".wav", ""));
		if (t == null || !name.endsWith(".wav")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int seconds = t.optInt("duration", 1);
		int dataLen = seconds * SAMPLE_RATE * 2;
		ex.getResponseHeaders().set("Content-Type", "audio/wav");
		// A Range header is ignored: every request gets the whole file with status 200, where the
		// real stream hosts answer byte ranges.
		ex.sendResponseHeaders(200, 44 + dataLen);
		OutputStream os = ex.getResponseBody();
		os.write(wavHeader(dataLen));
		double hz = 220 + (Integer.parseInt(t.optString("id")) % 12) * 40;
		byte[] buf = new byte[SAMPLE_RATE * 2];
		for (int s = 0; s < seconds; s++) {
			for (int i = 0; i < SAMPLE_RATE; i++) {
				short v = (short) (Math.sin(2 * Math.PI * hz * (s * SAMPLE_RATE + i) / SAMPLE_RATE) * 8000);
				buf[2 * i] = (byte) v;
				buf[2 * i + 1] = (byte) (v >> 8);
			}
			os.write(buf);
		}
		os.close();
		ex.close();
	}

	private static byte[] wavHeader(int dataLen) {
		byte[] h = new byte[44];
		put(h, 0, "RIFF");
		le(h, 4, 36 + dataLen, 4);
		put(h, 8, "WAVEfmt ");
		le(h, 16, 16, 4);
		le(h, 20, 1, 2);
		le(h, 22, 1, 2);
		le(h, 24, SAMPLE_RATE, 4);
		le(h, 28, SAMPLE_RATE * 2, 4);
		le(h, 32, 2, 2);
		le(h, 34, 16, 2);
		put(h, 36, "data");
		le(h, 40, dataLen, 4);
		return h;
	}

	private static void put(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++)
			b[at + i] = (byte) s.charAt(i);
	}

	private static void le(byte[] b, int at, int v, int n) {
		for (int i = 0; i < n; i++)
			b[at + i] = (byte) (v >> (8 * i));
	}
}
