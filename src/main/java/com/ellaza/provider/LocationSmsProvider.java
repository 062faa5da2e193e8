/*
 * SQLite-backed content provider for one messages table, addressed by two URI shapes: the whole
 * table, and a single row by numeric id. where and args rewrite each request so a row URI becomes
 * an _id=? test in front of any caller selection, with the id as the first argument. query, update
 * and delete all go through both helpers, while insert accepts only the table URI. Each change
 * notifies observers of the affected URI, and query cursors watch the URI they were asked for.
 */
package com.ellaza.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.ellaza.provider.LocationSms.Messages;

/**
 * Stores the location messages (received, sent and MMS) behind LocationSms.Messages.CONTENT_URI:
 * the whole table at /messages, one row at /messages/#.
 */
public class LocationSmsProvider extends ContentProvider {

	private static final String DATABASE_NAME = "location_sms.db";
	/**
	 * Raising this number makes onUpgrade run, which drops the table together with its rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "messages";
	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(LocationSms.AUTHORITY, "messages", MESSAGES);
		// # matches only a numeric segment, so /messages/abc matches neither pattern and is
		// rejected.
		sUriMatcher.addURI(LocationSms.AUTHORITY, "messages/#", MESSAGE_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + Messages._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ Messages.NUM + " TEXT," + Messages.NAME + " TEXT," + Messages.CONTENT + " TEXT,"
					+ Messages.DATE + " INTEGER," + Messages.STATE + " INTEGER," + Messages.TYPE + " INTEGER,"
					+ Messages.OTHER + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all stored messages and recreates the empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the database only on the first get*Database call, so provider
		// startup does no disk work.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			return Messages.CONTENT_TYPE;
		case MESSAGE_ID:
			return Messages.CONTENT_ITEM_TYPE;
		default:
			// Unknown URIs fail here, and through where in query, update and delete.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** The selection narrowed to the row the URI names, if it names one (the id passed as an argument). */
	private static String where(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			return selection;
		case MESSAGE_ID:
			String id = Messages._ID + "=?";
			// The caller's selection is parenthesised so an OR inside it cannot bypass the id
			// test; for example, "state=1 OR type=2" on /messages/7 becomes "_id=? AND (state=1 OR
			// type=2)".
			return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (sUriMatcher.match(uri) != MESSAGE_ID) {
			return selectionArgs;
		}
		// The id goes first to match the placeholder order from where; for example, /messages/7
		// with {"1"} gives {"7","1"}, and null arguments give {"7"}.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = String.valueOf(ContentUris.parseId(uri));
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, all, 1, n);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Passes the projection through as given; an empty sortOrder falls back to
		// DEFAULT_SORT_ORDER.
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
				null, null, TextUtils.isEmpty(sortOrder) ? Messages.DEFAULT_SORT_ORDER : sortOrder);
		// Lets the cursor's observers refresh when notifyChange is later sent for this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Row URIs are refused because the database assigns the id.
		if (sUriMatcher.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Messages.CONTENT is the null-column hack, so an empty values set still inserts a row,
		// with CONTENT null.
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, Messages.CONTENT, values);
		// SQLiteDatabase.insert returns -1 on failure; returning null tells the caller nothing was
		// stored.
		if (rowId < 0) {
			return null;
		}
		// The new row's URI is built from CONTENT_URI plus the assigned id, not from the incoming
		// URI.
		Uri row = ContentUris.withAppendedId(Messages.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
