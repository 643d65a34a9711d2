// Stand-in for the native UPnP/DLNA control-point library and the LAN it reaches (see the class comment).
package com.torvovan;

import android.os.SystemClock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the native UPnP/DLNA control-point library, which can't be had, over a simulated
 * LAN on this machine: one media server (type 0) whose ContentDirectory is a folder, served over
 * HTTP, and one renderer (type 1) that fetches the URI it is given to learn the duration and then
 * plays it on a clock. Settings (system properties, read at start()):
 *   ixvetor.lan.dir          the server's folder (default ~/ixvetor-lan)
 *   ixvetor.lan.host         the address both devices report and the server listens on (127.0.0.1)
 *   ixvetor.lan.server.name, ixvetor.lan.renderer.name, ixvetor.lan.model,
 *   ixvetor.lan.manufacturer, ixvetor.lan.version, ixvetor.lan.icon (an image file for the icon)
 *   ixvetor.lan.maxvolume (100), ixvetor.lan.volume (the renderer's volume at start, 20)
 */
public class McntJniController {

	public interface SetVolumeCallback {
		void ReturnSetVolume(int result);
	}

	public interface GetVolumeCallback {
		void ReturnGetVolume(int volume);
	}

	public interface GetMaxVolumeCallback {
		void ReturnGetMaxVolume(int maxVolume);
	}

	private static final String SORT_CAPS = "dc:title,upnp:originalTrackNumber,upnp:artist,upnp:album,dc:date";

	private static boolean initialized, opened, running, events, found;
	private static File root;
	private static String host, serverName, rendererName, model, manufacturer, version, iconPath;
	private static String serverUdn, rendererUdn;
	private static HttpServer http;
	private static String selectedServer = "", selectedRenderer = "";

	// renderer
	private static String avUri, avMeta;
	private static int tpState;
	private static long posMs, durMs, playStart;
	private static int volume, maxVolume;
	private static boolean mute;

	public static synchronized int init() {
		initialized = true;
		return 0;
	}

	public static synchronized int open(boolean enable, String appId, String dbPath) {
		if (!initialized)
			return -1;
		opened = true;
		return 0;
	}

	public static synchronized int start() {
		if (!opened)
			return -1;
		if (running)
			return 0;
		root = new File(System.getProperty("ixvetor.lan.dir", new File(System.getProperty("user.home"), "ixvetor-lan").getPath()));
		host = System.getProperty("ixvetor.lan.host", "127.0.0.1");
		serverName = System.getProperty("ixvetor.lan.server.name", "Media Server (" + root.getName() + ")");
		rendererName = System.getProperty("ixvetor.lan.renderer.name", "Renderer (" + host + ")");
		model = System.getProperty("ixvetor.lan.model", System.getProperty("os.name"));
		manufacturer = System.getProperty("ixvetor.lan.manufacturer", System.getProperty("java.vendor"));
		version = System.getProperty("ixvetor.lan.version", System.getProperty("os.version"));
		iconPath = System.getProperty("ixvetor.lan.icon");
		maxVolume = Integer.parseInt(System.getProperty("ixvetor.lan.maxvolume", "100"));
		volume = Math.min(maxVolume, Integer.parseInt(System.getProperty("ixvetor.lan.volume", "20")));
		mute = false;
		serverUdn = "uuid:" + UUID.nameUUIDFromBytes(("server " + root.getAbsolutePath()).getBytes());
		rendererUdn = "uuid:" + UUID.nameUUIDFromBytes(("renderer " + host).getBytes());
		try {
			http = HttpServer.create(new InetSocketAddress(host, 0), 0);
			http.createContext("/", new ContentHandler(root, iconPath));
			http.start();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		running = true;
		return 0;
	}

	public static synchronized int stop() {
		if (!running)
			return -1;
		http.stop(0);
		http = null;
		running = false;
		found = false;
		selectedServer = "";
		selectedRenderer = "";
		return 0;
	}

	public static synchronized boolean isRunning() {
		return running;
	}

	public static synchronized int enableEvent(boolean enable) {
		if (!running)
			return -1;
		events = enable;
		return 0;
	}

	/** The renderer's volume and mute, or -1 without events or a selected renderer. */
	public static synchronized int changeEvent(VolumeCheck out) {
		if (!events || !rendererSelected())
			return -1;
		out.volume = volume;
		out.mute = mute ? 1 : 0;
		return volume;
	}

	public static synchronized int searchDevice() {
		if (!running)
			return -1;
		found = true;
		return 0;
	}

	public static synchronized int removeAllDevice() {
		found = false;
		return 0;
	}

	/** Fresh objects on every call; the server is there while its folder is. */
	public static synchronized DeviceItem[] getDeviceList() {
		ArrayList<DeviceItem> list = new ArrayList<DeviceItem>();
		if (serverPresent())
			list.add(device(serverUdn));
		if (running && found)
			list.add(device(rendererUdn));
		return list.toArray(new DeviceItem[list.size()]);
	}

	public static synchronized int isConnection(String udn) {
		return present(udn) ? 0 : -1;
	}

	public static synchronized int getDeviceInformation(DeviceItem out, String udn) {
		if (!present(udn))
			return -1;
		copy(device(udn), out);
		return 0;
	}

	public static synchronized int getDeviceInformationServer(DeviceItem out, String udn) {
		if (!serverPresent() || !serverUdn.equals(udn))
			return -1;
		copy(device(udn), out);
		return 0;
	}

	/** "" deselects. */
	public static synchronized int selectServerUdn(String udn) {
		if (udn == null || udn.length() == 0) {
			selectedServer = "";
			return 0;
		}
		if (!serverPresent() || !serverUdn.equals(udn))
			return -1;
		selectedServer = udn;
		return 0;
	}

	/** "" deselects. */
	public static synchronized int selectRenderUdn(String udn) {
		if (udn == null || udn.length() == 0) {
			selectedRenderer = "";
			return 0;
		}
		if (!running || !found || !rendererUdn.equals(udn))
			return -1;
		selectedRenderer = udn;
		return 0;
	}

	/** BrowseDirectChildren of the selected server; count 0 asks for all. Null on a bad id. */
	public static synchronized BrowseList browse(String objectId, int start, int count) {
		ArrayList<ContentItem> children = children(objectId);
		return children == null ? null : page(children, start, count);
	}

	/** Like browse, sorted by sortCriteria ("+upnp:originalTrackNumber,-dc:title" ...). */
	public static synchronized BrowseList browseBySort(String objectId, String sortCriteria, int start, int count) {
		ArrayList<ContentItem> children = children(objectId);
		if (children == null)
			return null;
		Comparator<ContentItem> order = null;
		for (String key : sortCriteria == null ? new String[0] : sortCriteria.split(",")) {
			key = key.trim();
			if (key.length() == 0)
				continue;
			boolean desc = key.charAt(0) == '-';
			if (key.charAt(0) == '+' || desc)
				key = key.substring(1);
			if (!Arrays.asList(SORT_CAPS.split(",")).contains(key))
				return null;
			Comparator<ContentItem> c = new PropertyOrder(key, desc);
			order = order == null ? c : new ThenOrder(order, c);
		}
		if (order != null)
			Collections.sort(children, order);
		return page(children, start, count);
	}

	public static synchronized String getSortList(String udn) {
		return serverPresent() && serverUdn.equals(udn) ? SORT_CAPS : "";
	}

	/** DIDL-Lite of one item, with protocolInfo for its res. */
	public static synchronized String getItemMetaDataString(ContentItem item, String protocolInfo, String extra) {
		String cls = item.getItemClass() == 7 ? "object.item.imageItem.photo"
				: item.getItemClass() == 9 ? "object.item.videoItem" : "object.item.audioItem.musicTrack";
		StringBuilder sb = new StringBuilder();
		sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
				.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
				.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		sb.append("<item id=\"").append(xml(item.getId())).append("\" parentID=\"-1\" restricted=\"1\">");
		element(sb, "dc:title", item.getTitle());
		element(sb, "upnp:artist", item.getArtist());
		element(sb, "upnp:album", item.getAlbum());
		element(sb, "upnp:genre", item.getGenre());
		element(sb, "upnp:originalTrackNumber", item.getOriginalTrackNumber());
		element(sb, "dc:date", item.getDate());
		element(sb, "upnp:albumArtURI", item.getAlbumArtUri() != null ? item.getAlbumArtUri() : item.getAlbumArt());
		element(sb, "upnp:class", cls);
		sb.append("<res protocolInfo=\"").append(xml(protocolInfo)).append('"');
		if (item.getDuration() != null && item.getDuration().length() != 0)
			sb.append(" duration=\"").append(xml(item.getDuration())).append('"');
		if (item.getSize() != null && item.getSize().length() != 0)
			sb.append(" size=\"").append(xml(item.getSize())).append('"');
		sb.append('>').append(xml(item.getURI())).append("</res></item></DIDL-Lite>");
		return sb.toString();
	}

	/**
	 * SetAVTransportURI on the selected renderer: fetches the URI to read its duration (the DIDL
	 * res@duration when the file doesn't tell). -1 when there is no renderer or the URI can't be read.
	 */
	public static synchronized int setURI(String uri, String metadata) {
		if (!rendererSelected() || uri == null)
			return -1;
		long dur;
		try {
			URLConnection conn = new URL(uri).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			try {
				dur = new MediaTags(in, conn.getContentLengthLong(), false).durationMs;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		if (dur == 0 && metadata != null) {
			Matcher m = Pattern.compile("duration=\"(\\d+):(\\d+):(\\d+)(?:\\.(\\d+))?\"").matcher(metadata);
			if (m.find())
				dur = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
						+ Long.parseLong(m.group(3))) * 1000;
		}
		avUri = uri;
		avMeta = metadata;
		durMs = dur;
		posMs = 0;
		tpState = 0;
		return 0;
	}

	public static synchronized int avPlay() {
		if (!rendererSelected() || avUri == null)
			return -1;
		if (tpState != 1) {
			if (durMs > 0 && posMs >= durMs)
				posMs = 0;
			playStart = SystemClock.elapsedRealtime() - posMs;
			tpState = 1;
		}
		return 0;
	}

	public static synchronized int avPause() {
		if (!rendererSelected() || tpState != 1)
			return -1;
		posMs = position();
		tpState = 3;
		return 0;
	}

	public static synchronized int avStop() {
		if (!rendererSelected() || avUri == null)
			return -1;
		tpState = 0;
		posMs = 0;
		return 0;
	}

	public static synchronized int avSeek(int seconds) {
		if (!rendererSelected() || avUri == null || seconds < 0 || (durMs > 0 && seconds * 1000L > durMs))
			return -1;
		posMs = seconds * 1000L;
		playStart = SystemClock.elapsedRealtime() - posMs;
		return 0;
	}

	/** State (0 stopped, 1 playing, 3 paused) and times in seconds; a track that ran out is stopped at its end. */
	public static synchronized int getPlayInfo(PlayInfo out) {
		if (!rendererSelected())
			return -1;
		if (tpState == 1) {
			posMs = position();
			if (durMs > 0 && posMs >= durMs) {
				posMs = durMs;
				tpState = 0;
			}
		}
		out.tpState = tpState;
		out.nCurrSec = (int) (posMs / 1000);
		out.nDuraSec = (int) (durMs / 1000);
		return 0;
	}

	public static synchronized int getVolume() {
		return rendererSelected() ? volume : -1;
	}

	public static synchronized int getMaxVolume() {
		return rendererSelected() ? maxVolume : -1;
	}

	public static synchronized int setVolume(int level) {
		if (!rendererSelected() || level < 0 || level > maxVolume)
			return -1;
		volume = level;
		return 0;
	}

	public static synchronized int setMute(boolean on) {
		if (!rendererSelected())
			return -1;
		mute = on;
		return 0;
	}

	private static long position() {
		return tpState == 1 ? SystemClock.elapsedRealtime() - playStart : posMs;
	}

	private static boolean serverPresent() {
		return running && found && root.isDirectory();
	}

	private static boolean present(String udn) {
		return (serverPresent() && serverUdn.equals(udn)) || (running && found && rendererUdn.equals(udn));
	}

	private static boolean rendererSelected() {
		return running && found && rendererUdn.equals(selectedRenderer);
	}

	private static String baseUrl() {
		return "http://" + host + ":" + http.getAddress().getPort();
	}

	private static DeviceItem device(String udn) {
		boolean server = udn.equals(serverUdn);
		DeviceItem d = new DeviceItem();
		d.nDevType = server ? 0 : 1;
		d.strUdn = udn;
		d.strName = server ? serverName : rendererName;
		d.strIconUrl = iconPath == null ? null : baseUrl() + "/icon";
		d.strIpAddress = host;
		d.strDevModel = model;
		d.strDevVer = version;
		d.strDevManaufacturer = manufacturer;
		d.strDevDescription = server ? "Media server of " + root.getAbsolutePath() : "Media renderer";
		d.strDevSerialNumber = udn.substring(udn.length() - 12);
		return d;
	}

	private static void copy(DeviceItem from, DeviceItem to) {
		to.nDevType = from.nDevType;
		to.strUdn = from.strUdn;
		to.strName = from.strName;
		to.strIconUrl = from.strIconUrl;
		to.strIpAddress = from.strIpAddress;
		to.strDevModel = from.strDevModel;
		to.strDevVer = from.strDevVer;
		to.strDevManaufacturer = from.strDevManaufacturer;
		to.strDevDescription = from.strDevDescription;
		to.strDevSerialNumber = from.strDevSerialNumber;
	}

	private static BrowseList page(ArrayList<ContentItem> children, int start, int count) {
		BrowseList list = new BrowseList();
		int from = Math.max(0, Math.min(start, children.size()));
		int to = count <= 0 ? children.size() : Math.min(children.size(), from + count);
		list.arItems = children.subList(from, to).toArray(new ContentItem[to - from]);
		list.nCnt = to - from;
		list.nTotalCnt = children.size();
		return list;
	}

	/** The container's children, folders first, then files, each by name; null for a bad id. */
	private static ArrayList<ContentItem> children(String objectId) {
		if (!serverPresent() || !serverUdn.equals(selectedServer) || objectId == null)
			return null;
		File dir = file(root, objectId);
		if (dir == null || !dir.isDirectory())
			return null;
		ArrayList<ContentItem> items = new ArrayList<ContentItem>();
		for (File f : listed(dir)) {
			ContentItem item = item(f);
			if (item != null)
				items.add(item);
		}
		return items;
	}

	private static File[] listed(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			files = new File[0];
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return files;
	}

	private static ContentItem item(File f) {
		if (f.getName().startsWith("."))
			return null;
		ContentItem item = new ContentItem();
		item.nLocalMode = 0;
		item.szId = id(f);
		item.szTitle = f.getName();
		item.szDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(f.lastModified()));
		if (f.isDirectory()) {
			item.nItemClass = 1;
			int n = 0;
			for (File c : listed(f))
				if (c.isDirectory() || itemClass(c.getName()) != 0)
					n++;
			item.nItemCnt = n;
			return item;
		}
		int cls = itemClass(f.getName());
		if (cls == 0)
			return null;
		item.nItemClass = cls;
		item.nItemCnt = -1;
		item.szURI = url(f);
		item.szSize = String.valueOf(f.length());
		item.szProtocol = "http-get:*:" + mimeType(f.getName()) + ":*";
		int dot = f.getName().lastIndexOf('.');
		item.szTitle = f.getName().substring(0, dot);
		if (cls == 7) {
			item.szAlbumArt = item.szURI;
		} else {
			File cover = cover(f.getParentFile());
			if (cover != null)
				item.szAlbumArt = url(cover);
		}
		if (cls == 8) {
			try {
				InputStream in = new FileInputStream(f);
				try {
					MediaTags tags = new MediaTags(in, f.length(), true);
					if (tags.title != null)
						item.szTitle = tags.title;
					item.szArtist = tags.artist;
					item.szAlbum = tags.album;
					item.szGenre = tags.genre;
					item.szPublisher = tags.publisher;
					item.szOriginalTrackNumber = tags.track;
					if (tags.date != null)
						item.szDate = tags.date;
					item.nSampleRate = tags.sampleRate;
					item.nBitRate = tags.bits;
					if (tags.durationMs > 0)
						item.szDuration = duration(tags.durationMs);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// an unreadable file is listed by its name alone
			}
		}
		return item;
	}

	private static File cover(File dir) {
		for (String name : new String[] { "cover.jpg", "folder.jpg", "cover.png", "folder.png" }) {
			File f = new File(dir, name);
			if (f.isFile())
				return f;
		}
		return null;
	}

	static int itemClass(String name) {
		String mime = mimeType(name);
		return mime.startsWith("image/") ? 7 : mime.startsWith("audio/") ? 8 : mime.startsWith("video/") ? 9 : 0;
	}

	static String mimeType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String[][] types = { { "mp3", "audio/mpeg" }, { "flac", "audio/flac" }, { "wav", "audio/wav" },
				{ "m4a", "audio/mp4" }, { "aac", "audio/aac" }, { "ogg", "audio/ogg" }, { "wma", "audio/x-ms-wma" },
				{ "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "png", "image/png" }, { "gif", "image/gif" },
				{ "bmp", "image/bmp" }, { "mp4", "video/mp4" }, { "mkv", "video/x-matroska" },
				{ "avi", "video/x-msvideo" }, { "mov", "video/quicktime" } };
		for (String[] t : types)
			if (t[0].equals(ext))
				return t[1];
		return "application/octet-stream";
	}

	/** "H:MM:SS.mmm" as res@duration. */
	private static String duration(long ms) {
		return String.format(Locale.US, "%d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}

	/** Ids are paths below the folder, "0" the folder itself. */
	private static String id(File f) {
		String rel = root.toURI().relativize(f.toURI()).getPath();
		return rel.endsWith("/") ? rel.substring(0, rel.length() - 1) : rel;
	}

	static File file(File root, String id) {
		File f = id.equals("0") ? root : new File(root, id);
		try {
			String path = f.getCanonicalPath();
			String top = root.getCanonicalPath();
			return path.equals(top) || path.startsWith(top + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static String url(File f) {
		StringBuilder sb = new StringBuilder(baseUrl()).append("/content");
		try {
			for (String part : id(f).split("/"))
				sb.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String xml(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void element(StringBuilder sb, String name, String value) {
		if (value != null && value.length() != 0)
			sb.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append('>');
	}

	/** The server's HTTP side: /content/<id> serves the file, /icon the icon. */
	private static class ContentHandler implements HttpHandler {
		private final File root;
		private final String icon;

		ContentHandler(File root, String icon) {
			this.root = root;
			this.icon = icon;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
			File f = null;
			if (path.startsWith("/content/"))
				f = file(root, path.substring("/content/".length()));
			else if (path.equals("/icon") && icon != null)
				f = new File(icon);
			if (f == null || !f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Type", mimeType(f.getName()));
			boolean head = ex.getRequestMethod().equals("HEAD");
			ex.sendResponseHeaders(200, head ? -1 : f.length());
			if (!head) {
				OutputStream out = ex.getResponseBody();
				InputStream in = new FileInputStream(f);
				try {
					byte[] buf = new byte[65536];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} catch (IOException e) {
					// the client went away
				} finally {
					in.close();
				}
			}
			ex.close();
		}
	}

	/** Orders items by one ContentDirectory property; items without it go last. */
	private static class PropertyOrder implements Comparator<ContentItem> {
		private final String key;
		private final boolean desc;

		PropertyOrder(String key, boolean desc) {
			this.key = key;
			this.desc = desc;
		}

		@Override
		public int compare(ContentItem a, ContentItem b) {
			String x = value(a), y = value(b);
			if (x == null || y == null)
				return x == null ? (y == null ? 0 : 1) : -1;
			int r;
			if (key.equals("upnp:originalTrackNumber"))
				r = Integer.compare(number(x), number(y));
			else
				r = x.compareToIgnoreCase(y);
			return desc ? -r : r;
		}

		private String value(ContentItem item) {
			String v = key.equals("dc:title") ? item.szTitle : key.equals("upnp:artist") ? item.szArtist
					: key.equals("upnp:album") ? item.szAlbum : key.equals("dc:date") ? item.szDate
					: item.szOriginalTrackNumber;
			return v == null || v.length() == 0 ? null : v;
		}

		private static int number(String s) {
			Matcher m = Pattern.compile("\\d+").matcher(s);
			return m.find() ? Integer.parseInt(m.group()) : Integer.MAX_VALUE;
		}
	}

	private static class ThenOrder implements Comparator<ContentItem> {
		private final Comparator<ContentItem> first, second;

		ThenOrder(Comparator<ContentItem> first, Comparator<ContentItem> second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public int compare(ContentItem a, ContentItem b) {
			int r = first.compare(a, b);
			return r != 0 ? r : second.compare(a, b);
		}
	}

	/**
	 * Reads the head of a WAV, FLAC or MP3 stream: duration, sample format and (when tags is set)
	 * the title, artist, album, genre, date, track number and publisher.
	 */
	static class MediaTags {
		String title, artist, album, genre, date, track, publisher;
		int sampleRate, bits;
		long durationMs;

		private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
		private static final Charset UTF8 = Charset.forName("UTF-8");

		MediaTags(InputStream stream, long length, boolean tags) throws IOException {
			DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
			byte[] magic = new byte[4];
			in.mark(16);
			in.readFully(magic);
			String m = new String(magic, LATIN1);
			if (m.equals("RIFF")) {
				wav(in, tags);
			} else if (m.equals("fLaC")) {
				flac(in, tags);
			} else {
				in.reset();
				mp3(in, length, tags);
			}
		}

		private void wav(DataInputStream in, boolean tags) throws IOException {
			in.skipBytes(4);
			byte[] wave = new byte[4];
			in.readFully(wave);
			if (!new String(wave, LATIN1).equals("WAVE"))
				return;
			long byteRate = 0;
			try {
				while (true) {
					byte[] id = new byte[4];
					in.readFully(id);
					long size = le32(in);
					String chunk = new String(id, LATIN1);
					if (chunk.equals("fmt ")) {
						byte[] fmt = new byte[(int) size];
						in.readFully(fmt);
						sampleRate = le(fmt, 4, 4);
						byteRate = le(fmt, 8, 4) & 0xffffffffL;
						bits = le(fmt, 14, 2);
					} else if (chunk.equals("data")) {
						if (byteRate > 0)
							durationMs = size * 1000 / byteRate;
						if (!tags)
							return;
						skip(in, size);
					} else if (chunk.equals("LIST") && tags) {
						byte[] list = new byte[(int) size];
						in.readFully(list);
						if (new String(list, 0, 4, LATIN1).equals("INFO"))
							info(list);
					} else {
						skip(in, size);
					}
					if ((size & 1) != 0)
						in.skipBytes(1);
				}
			} catch (EOFException e) {
				// end of the chunks
			}
		}

		private void info(byte[] list) {
			for (int p = 4; p + 8 <= list.length;) {
				String id = new String(list, p, 4, LATIN1);
				int size = le(list, p + 4, 4);
				if (p + 8 + size > list.length)
					break;
				String v = new String(list, p + 8, size, UTF8).replace("\0", "").trim();
				if (id.equals("INAM")) title = v;
				else if (id.equals("IART")) artist = v;
				else if (id.equals("IPRD")) album = v;
				else if (id.equals("IGNR")) genre = v;
				else if (id.equals("ICRD")) date = v;
				else if (id.equals("ITRK") || id.equals("IPRT")) track = v;
				p += 8 + size + (size & 1);
			}
		}

		private void flac(DataInputStream in, boolean tags) throws IOException {
			boolean last = false;
			while (!last) {
				int head = in.readInt();
				last = (head & 0x80000000) != 0;
				int type = (head >>> 24) & 0x7f;
				int size = head & 0xffffff;
				if (type == 0) {
					byte[] b = new byte[size];
					in.readFully(b);
					sampleRate = ((b[10] & 0xff) << 12) | ((b[11] & 0xff) << 4) | ((b[12] & 0xf0) >> 4);
					bits = (((b[12] & 0x01) << 4) | ((b[13] & 0xf0) >> 4)) + 1;
					long samples = ((long) (b[13] & 0x0f) << 32) | ((b[14] & 0xffL) << 24) | ((b[15] & 0xff) << 16)
							| ((b[16] & 0xff) << 8) | (b[17] & 0xff);
					if (sampleRate > 0)
						durationMs = samples * 1000 / sampleRate;
					if (!tags)
						return;
				} else if (type == 4 && tags) {
					byte[] b = new byte[size];
					in.readFully(b);
					int p = 4 + le(b, 0, 4);
					int n = le(b, p, 4);
					p += 4;
					for (int i = 0; i < n && p + 4 <= b.length; i++) {
						int len = le(b, p, 4);
						String c = new String(b, p + 4, len, UTF8);
						p += 4 + len;
						int eq = c.indexOf('=');
						if (eq > 0)
							tag(c.substring(0, eq).toUpperCase(Locale.US), c.substring(eq + 1));
					}
				} else {
					skip(in, size);
				}
			}
		}

		private void tag(String key, String v) {
			if (key.equals("TITLE")) title = v;
			else if (key.equals("ARTIST")) artist = v;
			else if (key.equals("ALBUM")) album = v;
			else if (key.equals("GENRE")) genre = v;
			else if (key.equals("DATE")) date = v;
			else if (key.equals("TRACKNUMBER")) track = v;
			else if (key.equals("ORGANIZATION") || key.equals("PUBLISHER")) publisher = v;
		}

		private void mp3(DataInputStream in, long length, boolean tags) throws IOException {
			long audioStart = 0;
			in.mark(10);
			byte[] h = new byte[10];
			in.readFully(h);
			if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
				int size = ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f);
				audioStart = 10 + size;
				if (tags) {
					byte[] tag = new byte[size];
					in.readFully(tag);
					id3(tag, h[3]);
				} else {
					skip(in, size);
				}
			} else {
				in.reset();
			}
			// the first frame header
			int b0 = in.read(), b1;
			while (true) {
				b1 = in.read();
				if (b0 < 0 || b1 < 0)
					return;
				if (b0 == 0xff && (b1 & 0xe0) == 0xe0)
					break;
				b0 = b1;
				audioStart++;
			}
			int b2 = in.read(), b3 = in.read();
			int ver = (b1 >> 3) & 3; // 3 MPEG1, 2 MPEG2, 0 MPEG2.5
			int layer = (b1 >> 1) & 3; // 1 layer III
			int ri = (b2 >> 2) & 3;
			if (ri == 3 || ver == 1 || layer != 1)
				return;
			int[] rates = { 44100, 48000, 32000 };
			sampleRate = rates[ri] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2);
			int[] v1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
			int[] v2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
			int bi = (b2 >> 4) & 0xf;
			if (bi == 0 || bi == 15)
				return;
			int kbps = ver == 3 ? v1[bi] : v2[bi];
			int samplesPerFrame = ver == 3 ? 1152 : 576;
			boolean mono = ((b3 >> 6) & 3) == 3;
			int side = ver == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);
			byte[] x = new byte[side + 12];
			in.readFully(x);
			String xing = new String(x, side, 4, LATIN1);
			if ((xing.equals("Xing") || xing.equals("Info")) && (x[side + 7] & 1) != 0) {
				long frames = ((x[side + 8] & 0xffL) << 24) | ((x[side + 9] & 0xff) << 16) | ((x[side + 10] & 0xff) << 8)
						| (x[side + 11] & 0xff);
				durationMs = frames * samplesPerFrame * 1000 / sampleRate;
			} else if (length > audioStart) {
				durationMs = (length - audioStart) * 8 / kbps;
			}
		}

		private void id3(byte[] tag, int version) {
			for (int p = 0; p + 10 <= tag.length;) {
				String id = new String(tag, p, 4, LATIN1);
				if (id.charAt(0) == 0)
					break;
				int size = version >= 4
						? ((tag[p + 4] & 0x7f) << 21) | ((tag[p + 5] & 0x7f) << 14) | ((tag[p + 6] & 0x7f) << 7) | (tag[p + 7] & 0x7f)
						: ((tag[p + 4] & 0xff) << 24) | ((tag[p + 5] & 0xff) << 16) | ((tag[p + 6] & 0xff) << 8) | (tag[p + 7] & 0xff);
				if (size <= 0 || p + 10 + size > tag.length)
					break;
				if (id.charAt(0) == 'T') {
					String v = text(tag, p + 10, size);
					if (id.equals("TIT2")) title = v;
					else if (id.equals("TPE1")) artist = v;
					else if (id.equals("TALB")) album = v;
					else if (id.equals("TCON")) genre = v;
					else if (id.equals("TYER") || id.equals("TDRC")) date = v;
					else if (id.equals("TRCK")) track = v;
					else if (id.equals("TPUB")) publisher = v;
				}
				p += 10 + size;
			}
		}

		private static String text(byte[] b, int p, int size) {
			int enc = b[p];
			Charset cs = enc == 1 ? Charset.forName("UTF-16") : enc == 2 ? Charset.forName("UTF-16BE")
					: enc == 3 ? UTF8 : LATIN1;
			return new String(b, p + 1, size - 1, cs).replace("\0", "").trim();
		}

		private static long le32(DataInputStream in) throws IOException {
			byte[] b = new byte[4];
			in.readFully(b);
			return le(b, 0, 4) & 0xffffffffL;
		}

		private static int le(byte[] b, int p, int n) {
			int v = 0;
			for (int i = n - 1; i >= 0; i--)
				v = (v << 8) | (b[p + i] & 0xff);
			return v;
		}

		private static void skip(InputStream in, long n) throws IOException {
			while (n > 0) {
				long s = in.skip(n);
				if (s <= 0) {
					if (in.read() < 0)
						throw new EOFException();
					s = 1;
				}
				n -= s;
			}
		}
	}
}
