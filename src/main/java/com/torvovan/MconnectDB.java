/*
 * Every public method first resolves the name to the row id through getPlaylistId and returns
 * false or null when none matches. Item rows point at that id through playlistId and keep their
 * position in orderNum. All work runs on the one writable database opened in the constructor, and
 * multi-row writes go through insertItems inside a transaction. Items are stored column by column
 * from a ContentItem's getters and rebuilt with its setters in the same column order.
 */
package com.torvovan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The user's playlists in a local SQLite file, addressed by name: _playlists holds the names and
 * the date each was made, _playlistItems the items of each in order.
 */
public class MconnectDB extends SQLiteOpenHelper {

	private static String DB_FILE = "mcntPlaylistDB.db";
	private static String DB_PLAYLIST = "_playlists";
	private static String DB_PLAYLIST_ID = "id";
	private static String DB_PLAYLIST_NAME = "name";
	private static String DB_PLAYLIST_DATE = "releaseDate";

	private static String DB_ITEM = "_playlistItems";
	private static String DB_ITEM_PLAYLISTID = "playlistId";
	private static String DB_ITEM_ORDERNUM = "orderNum";
	// columns of one ContentItem, in the order readItem reads them
	private static String[] DB_ITEM_COLUMNS = { "localMode", "itemClass", "id", "title", "album", "artist",
			"albumArt", "albumArtUri", "uri", "contentURL", "contentUdn", "duration", "protocol", "size",
			"genre", "date", "trackNumber", "folderName", "serverName", "publisher" };

	/**
	 * Opened writable once in the constructor and used by every method; the first open runs
	 * onCreate.
	 */
	private SQLiteDatabase _db;

	public MconnectDB(Context context) {
		super(context, DB_FILE, null, 1);
		_db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The UNIQUE name lets the database itself refuse a duplicate name; insert then
			// returns -1.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_PLAYLIST + " ("
					+ DB_PLAYLIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DB_PLAYLIST_NAME + " TEXT UNIQUE, "
					+ DB_PLAYLIST_DATE + " TEXT )");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + DB_ITEM + " ("
					+ DB_ITEM_PLAYLISTID + " INTEGER, " + DB_ITEM_ORDERNUM + " INTEGER");
			// The first two item columns, localMode and itemClass, are INTEGER and the other
			// eighteen TEXT. A row therefore holds playlistId, orderNum, localMode, itemClass, id,
			// title and so on.
			for (int i = 0; i < DB_ITEM_COLUMNS.length; i++)
				sql.append(", ").append(DB_ITEM_COLUMNS[i]).append(i < 2 ? " INTEGER" : " TEXT");
			db.execSQL(sql.append(" )").toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** False when the name is taken. */
	public boolean createPlaylistWithName(String name) {
		// A null name is refused here too. The date string comes from DlnaBookMarkDB.newDate for
		// this table and column.
		if (name == null || getPlaylistId(name) != -1)
			return false;
		ContentValues values = new ContentValues();
		values.put(DB_PLAYLIST_NAME, name);
		values.put(DB_PLAYLIST_DATE, DlnaBookMarkDB.newDate(_db, DB_PLAYLIST, DB_PLAYLIST_DATE));
		return _db.insert(DB_PLAYLIST, null, values) != -1;
	}

	/** Appends items to the playlist; false when there is no playlist of that name. */
	public boolean addPlaylistWaitWithName(String name, ArrayList<ContentItem> items) {
		long id = getPlaylistId(name);
		if (id == -1 || items == null)
			return false;
		int order = 0;
		// New items go after the current last one. MAX(orderNum) is NULL for an empty playlist,
		// which leaves order at 0; with orders 0..4 stored, the first new item gets 5.
		Cursor cursor = _db.rawQuery("SELECT MAX(" + DB_ITEM_ORDERNUM + ") FROM " + DB_ITEM + " WHERE "
				+ DB_ITEM_PLAYLISTID + "=?", new String[] { String.valueOf(id) });
		try {
			if (cursor.moveToFirst() && !cursor.isNull(0))
				order = cursor.getInt(0) + 1;
		} finally {
			cursor.close();
		}
		return insertItems(id, order, items);
	}

	/** Replaces the playlist's items with items. */
	public boolean savePlaylistWaitWithName(String name, ArrayList<ContentItem> items) {
		long id = getPlaylistId(name);
		if (id == -1 || items == null)
			return false;
		// The delete and the reinsert run in one transaction, and insertItems opens a nested one.
		// When insertItems returns false without marking success, the outer endTransaction rolls
		// back the delete too, so the old items stay.
		_db.beginTransaction();
		try {
			_db.delete(DB_ITEM, DB_ITEM_PLAYLISTID + "=?", new String[] { String.valueOf(id) });
			if (!insertItems(id, 0, items))
				return false;
			_db.setTransactionSuccessful();
			return true;
		} finally {
			_db.endTransaction();
		}
	}

	/** The playlist's items in order, or null when there is no playlist of that name. */
	public ArrayList<ContentItem> loadPlaylistWithName(String name) {
		long id = getPlaylistId(name);
		if (id == -1)
			return null;
		ArrayList<ContentItem> items = new ArrayList<ContentItem>();
		// DB_ITEM_COLUMNS is the projection, so cursor column i is DB_ITEM_COLUMNS[i] and the
		// reads below follow that order. orderNum ASC restores the saved order.
		Cursor cursor = _db.query(DB_ITEM, DB_ITEM_COLUMNS, DB_ITEM_PLAYLISTID + "=?",
				new String[] { String.valueOf(id) }, null, null, DB_ITEM_ORDERNUM + " ASC");
		try {
			while (cursor.moveToNext()) {
				ContentItem item = new ContentItem();
				item.setLocalMode(cursor.getInt(0));
				item.setItemClass(cursor.getInt(1));
				item.setId(cursor.getString(2));
				item.setTitle(cursor.getString(3));
				item.setAlbum(cursor.getString(4));
				item.setArtist(cursor.getString(5));
				item.setAlbumArt(cursor.getString(6));
				item.setAlbumArtUri(cursor.getString(7));
				item.setURI(cursor.getString(8));
				item.setContentURL(cursor.getString(9));
				item.setContentUdn(cursor.getString(10));
				item.setDuration(cursor.getString(11));
				item.setProtocol(cursor.getString(12));
				item.setSize(cursor.getString(13));
				item.setGenre(cursor.getString(14));
				item.setDate(cursor.getString(15));
				item.setOriginalTrackNumber(cursor.getString(16));
				item.setFolderName(cursor.getString(17));
				item.setServerName(cursor.getString(18));
				item.setPublisher(cursor.getString(19));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/** One row per playlist: objectName the name, objectId its id, objectReleaseDate when it was made. */
	public ArrayList<PlaylistDBInfo> getPlaylist() {
		ArrayList<PlaylistDBInfo> list = new ArrayList<PlaylistDBInfo>();
		// Playlists come in id order, which is creation order because the id autoincrements.
		// objectId is that id read as text.
		Cursor cursor = _db.query(DB_PLAYLIST, new String[] { DB_PLAYLIST_ID, DB_PLAYLIST_NAME, DB_PLAYLIST_DATE },
				null, null, null, null, DB_PLAYLIST_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				PlaylistDBInfo info = new PlaylistDBInfo();
				info.objectId = cursor.getString(0);
				info.objectName = cursor.getString(1);
				info.objectReleaseDate = cursor.getString(2);
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** False when there is no playlist named oldName or newName is taken. */
	public boolean editPlaylistName(String oldName, String newName) {
		// A null newName is refused too. The id stays the same on rename, so the item rows, which
		// point at the id, stay attached.
		long id = getPlaylistId(oldName);
		if (id == -1 || newName == null || getPlaylistId(newName) != -1)
			return false;
		ContentValues values = new ContentValues();
		values.put(DB_PLAYLIST_NAME, newName);
		return _db.update(DB_PLAYLIST, values, DB_PLAYLIST_ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean deletePlaylistWithName(String name) {
		long id = getPlaylistId(name);
		if (id == -1)
			return false;
		// Item rows go first, then the playlist row; the result reports only whether the playlist
		// row was removed.
		_db.delete(DB_ITEM, DB_ITEM_PLAYLISTID + "=?", new String[] { String.valueOf(id) });
		return _db.delete(DB_PLAYLIST, DB_PLAYLIST_ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Looks up the row id by exact name. It returns -1 for a null or unknown name, which every
	 * caller treats as no such playlist.
	 */
	private long getPlaylistId(String name) {
		if (name == null)
			return -1;
		Cursor cursor = _db.query(DB_PLAYLIST, new String[] { DB_PLAYLIST_ID }, DB_PLAYLIST_NAME + "=?",
				new String[] { name }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Writes each item as one row, with consecutive orderNum values starting at order, all in one
	 * transaction.
	 */
	private boolean insertItems(long id, int order, ArrayList<ContentItem> items) {
		_db.beginTransaction();
		try {
			for (ContentItem item : items) {
				ContentValues values = new ContentValues();
				values.put(DB_ITEM_PLAYLISTID, id);
				// Numbers items in list order; for example, starting at 5 with three items gives
				// 5, 6 and 7.
				values.put(DB_ITEM_ORDERNUM, order++);
				// The eighteen texts follow DB_ITEM_COLUMNS from index 2, so their order must
				// match that array and the reads in loadPlaylistWithName.
				String[] texts = { item.getId(), item.getTitle(), item.getAlbum(), item.getArtist(),
						item.getAlbumArt(), item.getAlbumArtUri(), item.getURI(), item.getContentURL(),
						item.getContentUdn(), item.getDuration(), item.getProtocol(), item.getSize(),
						item.getGenre(), item.getDate(), item.getOriginalTrackNumber(), item.getFolderName(),
						item.getServerName(), item.getPublisher() };
				values.put(DB_ITEM_COLUMNS[0], item.getLocalMode());
				values.put(DB_ITEM_COLUMNS[1], item.getItemClass());
				for (int i = 0; i < texts.length; i++)
					values.put(DB_ITEM_COLUMNS[i + 2], texts[i]);
				// A failed insert returns before setTransactionSuccessful, so the rows this call
				// added are rolled back.
				if (_db.insert(DB_ITEM, null, values) == -1)
					return false;
			}
			_db.setTransactionSuccessful();
			return true;
		} finally {
			_db.endTransaction();
		}
	}
}
