/*
 * Stores bookmarks in a SQLite table through SQLiteOpenHelper. The constructor opens one writable
 * database, and every call uses it, so an instance must be kept for as long as it is used.
 * createBookMark inserts a PlaylistDBInfo under a fresh timestamp key from newDate, getBookMark
 * reads every row back, and updateBookMark and deleteBookMark find a row by that key.
 */
package com.torvovan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Favourite folders of media servers (and of the phone's storage) in a local SQLite file. Each row
 * is keyed by the date it was added, which createBookMark assigns as objectReleaseDate.
 */
public class DlnaBookMarkDB extends SQLiteOpenHelper {

	private static String DB_FILE = "mcntBookmarkDB.db";
	private static String DB_BOOKMARK = "_bookmark";
	private static String DB_BOOKMARK_DATE = "releaseDate";
	private static String DB_BOOKMARK_ID = "objectId";
	private static String DB_BOOKMARK_NAME = "name";
	private static String DB_BOOKMARK_SERVER = "serverName";
	private static String DB_BOOKMARK_UDN = "udn";
	private static String DB_BOOKMARK_SORT = "sortOption";

	private SQLiteDatabase _db;

	public DlnaBookMarkDB(Context context) {
		super(context, DB_FILE, null, 1);
		// getWritableDatabase creates the file and runs onCreate on first use, so the table exists
		// before any other method runs.
		_db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// releaseDate is the text primary key, which is why newDate must never hand out the
			// same value twice.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_BOOKMARK + " ("
					+ DB_BOOKMARK_DATE + " TEXT PRIMARY KEY, "
					+ DB_BOOKMARK_ID + " TEXT, "
					+ DB_BOOKMARK_NAME + " TEXT, "
					+ DB_BOOKMARK_SERVER + " TEXT, "
					+ DB_BOOKMARK_UDN + " TEXT, "
					+ DB_BOOKMARK_SORT + " INTEGER )");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean createBookMark(PlaylistDBInfo info) {
		String date = newDate(_db, DB_BOOKMARK, DB_BOOKMARK_DATE);
		ContentValues values = new ContentValues();
		values.put(DB_BOOKMARK_DATE, date);
		values.put(DB_BOOKMARK_ID, info.objectId);
		values.put(DB_BOOKMARK_NAME, info.objectName);
		values.put(DB_BOOKMARK_SERVER, info.objectServerName);
		values.put(DB_BOOKMARK_UDN, info.objectUdn);
		values.put(DB_BOOKMARK_SORT, info.sortOption);
		// insert returns -1 on failure, for example a clash on the primary key; info then keeps
		// its old objectReleaseDate.
		if (_db.insert(DB_BOOKMARK, null, values) == -1)
			return false;
		info.objectReleaseDate = date;
		return true;
	}

	/** Clears arList and fills it with every bookmark, oldest first. */
	public void getBookMark(ArrayList<PlaylistDBInfo> arList) {
		arList.clear();
		// Ordering by the date text is ordering by time, because every key has the same 17 digits
		// with the most significant field first.
		Cursor cursor = _db.query(DB_BOOKMARK, new String[] { DB_BOOKMARK_DATE, DB_BOOKMARK_ID,
				DB_BOOKMARK_NAME, DB_BOOKMARK_SERVER, DB_BOOKMARK_UDN, DB_BOOKMARK_SORT },
				null, null, null, null, DB_BOOKMARK_DATE + " ASC");
		try {
			while (cursor.moveToNext()) {
				PlaylistDBInfo info = new PlaylistDBInfo();
				info.objectReleaseDate = cursor.getString(0);
				info.objectId = cursor.getString(1);
				info.objectName = cursor.getString(2);
				info.objectServerName = cursor.getString(3);
				info.objectUdn = cursor.getString(4);
				info.sortOption = cursor.getInt(5);
				arList.add(info);
			}
		} finally {
			cursor.close();
		}
	}

	/** Stores the sort option of the bookmark with info's objectReleaseDate. */
	public boolean updateBookMark(PlaylistDBInfo info) {
		ContentValues values = new ContentValues();
		values.put(DB_BOOKMARK_SORT, info.sortOption);
		// Only sortOption is written, and the other columns keep their values. String.valueOf
		// turns a null date into the text null, which matches no row, so the result is then false.
		return _db.update(DB_BOOKMARK, values, DB_BOOKMARK_DATE + "=?",
				new String[] { String.valueOf(info.objectReleaseDate) }) > 0;
	}

	public boolean deleteBookMark(String releaseDate) {
		return _db.delete(DB_BOOKMARK, DB_BOOKMARK_DATE + "=?", new String[] { String.valueOf(releaseDate) }) > 0;
	}

	/**
	 * The current time as yyyyMMddHHmmssSSS, or one millisecond after the newest date in the
	 * column when that is not earlier, so dates are unique and order rows by when they were added.
	 */
	static String newDate(SQLiteDatabase db, String table, String column) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		long now = System.currentTimeMillis();
		// MAX over the text column gives the newest key for the same fixed-width reason as the
		// ordering in getBookMark; on an empty table it returns NULL, which the isNull check
		// skips.
		Cursor cursor = db.rawQuery("SELECT MAX(" + column + ") FROM " + table, null);
		try {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				Date last = format.parse(cursor.getString(0));
				// Keeps keys increasing when two bookmarks land in the same millisecond or the
				// clock has gone back: if the newest key ends in 123 milliseconds and now is no
				// later, the new key ends in 124.
				if (last.getTime() >= now)
					now = last.getTime() + 1;
			}
		} catch (ParseException e) {
			// An unparsable stored value leaves now at the current time.
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return format.format(new Date(now));
	}
}
