// Stand-in for the phone's media provider (MediaStore), over a folder of this machine (see the class comment).
package com.ixvetor.stub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

/**
 * Stands in for the phone's media provider (authority "media", android.provider.MediaStore),
 * which nothing answers under Robolectric. It scans the folder named by the system property
 * ixvetor.media.dir (with its subfolders) into an in-memory SQLite database with the MediaStore
 * tables the app reads: audio/media (tags of WAV and MP3 files, else the file name),
 * audio/albums (with album_art: a cover.jpg/folder.jpg beside the songs or the ID3 picture),
 * audio/genres and their members, audio/playlists (one per .m3u/.m3u8 file) and their members,
 * images/media and video/media with their buckets, and audio/albumart/N as a file. Queries run
 * as SELECT projection FROM table WHERE (selection) ORDER BY sortOrder, as the platform builds
 * them, so the selections that close the parenthesis to add a GROUP BY work as on a phone.
 * It is read-only, and scans once when created.
 *
 * Register it in a test or in the start command (with -Dixvetor.media.dir=FOLDER):
 *   Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
 */
public class MediaStoreProvider extends ContentProvider {
	public static final String DIR_PROPERTY = "ixvetor.media.dir";

	private static final String MEDIA_COLUMNS = "_data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT,"
			+ " title TEXT, title_key TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
			+ " bucket_id TEXT, bucket_display_name TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
			+ " album TEXT, album_id INTEGER, album_key TEXT, duration INTEGER, track INTEGER, year INTEGER,"
			+ " is_music INTEGER, description TEXT, mini_thumb_magic INTEGER";
	private static final String MEDIA_NAMES = "_data, _display_name, _size, mime_type, title, title_key, date_added,"
			+ " date_modified, datetaken, bucket_id, bucket_display_name, artist, artist_id, artist_key, album,"
			+ " album_id, album_key, duration, track, year, is_music, description, mini_thumb_magic";

	private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, ARTISTS = 5, GENRES = 6,
			GENRE_MEMBERS = 7, PLAYLISTS = 8, PLAYLIST_MEMBERS = 9, IMAGES = 10, IMAGES_ID = 11, VIDEO = 12,
			VIDEO_ID = 13, ALBUMART = 14;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = MediaStore.AUTHORITY;
		sMatcher.addURI(a, "*/audio/media", AUDIO);
		sMatcher.addURI(a, "*/audio/media/#", AUDIO_ID);
		sMatcher.addURI(a, "*/audio/albums", ALBUMS);
		sMatcher.addURI(a, "*/audio/albums/#", ALBUMS_ID);
		sMatcher.addURI(a, "*/audio/artists", ARTISTS);
		sMatcher.addURI(a, "*/audio/genres", GENRES);
		sMatcher.addURI(a, "*/audio/genres/#/members", GENRE_MEMBERS);
		sMatcher.addURI(a, "*/audio/playlists", PLAYLISTS);
		sMatcher.addURI(a, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
		sMatcher.addURI(a, "*/images/media", IMAGES);
		sMatcher.addURI(a, "*/images/media/#", IMAGES_ID);
		sMatcher.addURI(a, "*/video/media", VIDEO);
		sMatcher.addURI(a, "*/video/media/#", VIDEO_ID);
		sMatcher.addURI(a, "*/audio/albumart/#", ALBUMART);
	}

	private static final Map<String, String> sMimeTypes = new HashMap<String, String>();
	static {
		String[] pairs = { "mp3", "audio/mpeg", "wav", "audio/x-wav", "flac", "audio/flac", "m4a", "audio/mp4",
				"aac", "audio/aac", "ogg", "audio/ogg", "wma", "audio/x-ms-wma", "jpg", "image/jpeg",
				"jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
				"webp", "image/webp", "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp",
				"mkv", "video/x-matroska", "avi", "video/avi", "webm", "video/webm", "mov", "video/quicktime" };
		for (int i = 0; i < pairs.length; i += 2)
			sMimeTypes.put(pairs[i], pairs[i + 1]);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		for (String table : new String[] { "audio", "images", "video" })
			mDb.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, " + MEDIA_COLUMNS + ")");
		mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, artist TEXT,"
				+ " album_art TEXT, numsongs INTEGER, minyear INTEGER, maxyear INTEGER)");
		mDb.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT,"
				+ " number_of_albums INTEGER, number_of_tracks INTEGER)");
		mDb.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
		mDb.execSQL("CREATE TABLE audio_genres_map (audio_id INTEGER, genre_id INTEGER)");
		mDb.execSQL("CREATE VIEW audio_genres_members AS SELECT audio.*, genre_id FROM audio"
				+ " JOIN audio_genres_map ON audio._id = audio_id");
		mDb.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
				+ " date_added INTEGER, date_modified INTEGER)");
		mDb.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
				+ " audio_id INTEGER, play_order INTEGER)");
		mDb.execSQL("CREATE VIEW audio_playlists_members AS SELECT audio_playlists_map._id AS _id, playlist_id,"
				+ " audio_id, play_order, " + MEDIA_NAMES + " FROM audio_playlists_map"
				+ " JOIN audio ON audio._id = audio_id");
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir != null)
			scan(new File(dir));
		return true;
	}

	private void scan(File root) {
		List<File> files = new ArrayList<File>();
		listFiles(root, files);
		Collections.sort(files);
		Map<String, Long> albums = new HashMap<String, Long>();
		Map<String, Long> artists = new HashMap<String, Long>();
		Map<String, Long> genres = new HashMap<String, Long>();
		List<File> playlists = new ArrayList<File>();
		mDb.beginTransaction();
		try {
			for (File f : files) {
				String name = f.getName();
				int dot = name.lastIndexOf('.');
				String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
				if (ext.equals("m3u") || ext.equals("m3u8")) {
					playlists.add(f);
					continue;
				}
				String mime = sMimeTypes.get(ext);
				if (mime == null)
					continue;
				File parent = f.getParentFile();
				ContentValues v = new ContentValues();
				v.put("_data", f.getAbsolutePath());
				v.put("_display_name", name);
				v.put("_size", f.length());
				v.put("mime_type", mime);
				v.put("date_added", f.lastModified() / 1000);
				v.put("date_modified", f.lastModified() / 1000);
				v.put("datetaken", f.lastModified());
				v.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.US).hashCode()));
				v.put("bucket_display_name", parent.getName());
				String fileTitle = dot < 0 ? name : name.substring(0, dot);
				if (mime.startsWith("image/")) {
					v.put("title", fileTitle);
					mDb.insert("images", null, v);
					continue;
				}
				MediaTags tags = MediaTags.read(f);
				String title = empty(tags.title) ? fileTitle : tags.title;
				v.put("title", title);
				v.put("title_key", key(title));
				v.put("duration", tags.duration);
				String artist = empty(tags.artist) ? MediaStore.UNKNOWN_STRING : tags.artist;
				String album = empty(tags.album) ? parent.getName() : tags.album;
				v.put("artist", artist);
				v.put("album", album);
				if (mime.startsWith("video/")) {
					mDb.insert("video", null, v);
					continue;
				}
				Long albumId = albums.get(album);
				if (albumId == null) {
					ContentValues a = new ContentValues();
					a.put("album", album);
					a.put("album_key", key(album));
					a.put("artist", artist);
					a.put("album_art", findCover(parent));
					albumId = mDb.insert("albums", null, a);
					albums.put(album, albumId);
				}
				if (tags.picture != null)
					savePicture(albumId, tags.picture);
				Long artistId = artists.get(artist);
				if (artistId == null) {
					ContentValues a = new ContentValues();
					a.put("artist", artist);
					a.put("artist_key", key(artist));
					artistId = mDb.insert("artists", null, a);
					artists.put(artist, artistId);
				}
				v.put("album_id", albumId);
				v.put("album_key", key(album));
				v.put("artist_id", artistId);
				v.put("artist_key", key(artist));
				v.put("track", tags.track);
				v.put("year", tags.year);
				String folder = parent.getName().toLowerCase(Locale.US);
				v.put("is_music", folder.equals("ringtones") || folder.equals("notifications")
						|| folder.equals("alarms") ? 0 : 1);
				long audioId = mDb.insert("audio", null, v);
				if (!empty(tags.genre)) {
					Long genreId = genres.get(tags.genre);
					if (genreId == null) {
						ContentValues g = new ContentValues();
						g.put("name", tags.genre);
						genreId = mDb.insert("genres", null, g);
						genres.put(tags.genre, genreId);
					}
					ContentValues m = new ContentValues();
					m.put("audio_id", audioId);
					m.put("genre_id", genreId);
					mDb.insert("audio_genres_map", null, m);
				}
			}
			mDb.execSQL("UPDATE albums SET numsongs = (SELECT COUNT(*) FROM audio WHERE album_id = albums._id),"
					+ " minyear = (SELECT MIN(year) FROM audio WHERE album_id = albums._id),"
					+ " maxyear = (SELECT MAX(year) FROM audio WHERE album_id = albums._id)");
			mDb.execSQL("UPDATE artists SET"
					+ " number_of_tracks = (SELECT COUNT(*) FROM audio WHERE artist_id = artists._id),"
					+ " number_of_albums = (SELECT COUNT(DISTINCT album_id) FROM audio WHERE artist_id = artists._id)");
			for (File p : playlists)
				addPlaylist(p);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	private static void listFiles(File dir, List<File> out) {
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			if (f.isDirectory())
				listFiles(f, out);
			else
				out.add(f);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String key(String s) {
		return s.trim().toLowerCase(Locale.US);
	}

	private static String findCover(File dir) {
		File[] list = dir.listFiles();
		if (list == null)
			return null;
		Arrays.sort(list);
		for (File f : list) {
			String n = f.getName().toLowerCase(Locale.US);
			if (n.equals("cover.jpg") || n.equals("folder.jpg") || n.equals("albumart.jpg")
					|| n.equals("cover.png") || n.equals("folder.png"))
				return f.getAbsolutePath();
		}
		return null;
	}

	/** The ID3 picture of an album without a cover file is kept in the cache folder. */
	private void savePicture(long albumId, byte[] picture) {
		Cursor c = mDb.rawQuery("SELECT album_art FROM albums WHERE _id = ?", new String[] { String.valueOf(albumId) });
		boolean has = c.moveToFirst() && c.getString(0) != null;
		c.close();
		if (has)
			return;
		File out = new File(getContext().getCacheDir(), "albumart/" + albumId + ".jpg");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			os.write(picture);
		} catch (IOException e) {
			return;
		}
		ContentValues a = new ContentValues();
		a.put("album_art", out.getAbsolutePath());
		mDb.update("albums", a, "_id = ?", new String[] { String.valueOf(albumId) });
	}

	private void addPlaylist(File file) {
		String name = file.getName();
		ContentValues p = new ContentValues();
		p.put("name", name.substring(0, name.lastIndexOf('.')));
		p.put("_data", file.getAbsolutePath());
		p.put("date_added", file.lastModified() / 1000);
		p.put("date_modified", file.lastModified() / 1000);
		long playlistId = mDb.insert("audio_playlists", null, p);
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			return;
		}
		int order = 0;
		for (String line : lines) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			File song = new File(line);
			if (!song.isAbsolute())
				song = new File(file.getParentFile(), line);
			Cursor c = mDb.rawQuery("SELECT _id FROM audio WHERE _data = ?", new String[] { song.getAbsolutePath() });
			if (c.moveToFirst()) {
				ContentValues m = new ContentValues();
				m.put("playlist_id", playlistId);
				m.put("audio_id", c.getLong(0));
				m.put("play_order", order++);
				mDb.insert("audio_playlists_map", null, m);
			}
			c.close();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		String where = null, id = null;
		String order = null;
		switch (sMatcher.match(uri)) {
		case AUDIO_ID:
			where = "_id = ?";
			id = uri.getLastPathSegment();
		case AUDIO:
			table = "audio";
			order = "title_key";
			break;
		case ALBUMS_ID:
			where = "_id = ?";
			id = uri.getLastPathSegment();
		case ALBUMS:
			table = "albums";
			order = "album_key";
			break;
		case ARTISTS:
			table = "artists";
			order = "artist_key";
			break;
		case GENRES:
			table = "genres";
			break;
		case GENRE_MEMBERS:
			table = "audio_genres_members";
			where = "genre_id = ?";
			id = uri.getPathSegments().get(3);
			order = "title_key";
			break;
		case PLAYLISTS:
			table = "audio_playlists";
			break;
		case PLAYLIST_MEMBERS:
			table = "audio_playlists_members";
			where = "playlist_id = ?";
			id = uri.getPathSegments().get(3);
			order = "play_order";
			break;
		case IMAGES_ID:
			where = "_id = ?";
			id = uri.getLastPathSegment();
		case IMAGES:
			table = "images";
			break;
		case VIDEO_ID:
			where = "_id = ?";
			id = uri.getLastPathSegment();
		case VIDEO:
			table = "video";
			break;
		default:
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(projection == null ? "*" : join(projection)).append(" FROM ").append(table);
		if (where != null || selection != null) {
			sql.append(" WHERE ");
			if (where != null)
				sql.append(where);
			if (where != null && selection != null)
				sql.append(" AND ");
			if (selection != null)
				sql.append('(').append(selection).append(')');
		}
		if (sortOrder != null)
			order = sortOrder;
		if (order != null)
			sql.append(" ORDER BY ").append(order);
		if (id != null) { // the uri's id binds first, before the selection's own args
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			args[0] = id;
			if (selectionArgs != null)
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			selectionArgs = args;
		}
		return mDb.rawQuery(sql.toString(), selectionArgs);
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(p);
		}
		return sb.toString();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (sMatcher.match(uri) != ALBUMART)
			throw new FileNotFoundException(uri.toString());
		Cursor c = mDb.rawQuery("SELECT album_art FROM albums WHERE _id = ?", new String[] { uri.getLastPathSegment() });
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (path == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only media store stand-in");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store stand-in");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store stand-in");
	}
}
