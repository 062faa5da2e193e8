package com.ellaza.android.trybuynavi.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.trybuynavi.service.SuggestionProviderConfigs.Suggestion;

import java.util.HashMap;

public class SuggestionProvider extends ContentProvider {

	private static final String DATABASE_NAME = "suggestion.db";
	private static final int DATABASE_VERSION = 3;
	private static final String SUGGESTION_TABLE_NAME = "table_suggestion";

	private static HashMap<String, String> suggestionProjectionMap;

	private static final int SUGGESTION = 1;
	private static final int SUGGESTION_ID = 2;

	// URI 匹配器
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(SuggestionProviderConfigs.AUTHORITY, "suggestion",
				SUGGESTION);
		sUriMatcher.addURI(SuggestionProviderConfigs.AUTHORITY, "suggestion/#",
				SUGGESTION_ID);

		suggestionProjectionMap = new HashMap<String, String>();
		suggestionProjectionMap.put(Suggestion._ID, Suggestion._ID);
		suggestionProjectionMap.put(Suggestion.INDEX, Suggestion.INDEX);
		suggestionProjectionMap.put(Suggestion.KEYWORD, Suggestion.KEYWORD);
		suggestionProjectionMap.put(Suggestion.LOCATION, Suggestion.LOCATION);
		suggestionProjectionMap.put(Suggestion.USENUM, Suggestion.USENUM);
		suggestionProjectionMap.put(Suggestion.PARENT_FLAG,
				Suggestion.PARENT_FLAG);
		suggestionProjectionMap.put(Suggestion.UPDATE_TIME,
				Suggestion.UPDATE_TIME);
		suggestionProjectionMap.put(Suggestion.SERVER_ID, Suggestion.SERVER_ID);
		suggestionProjectionMap.put(Suggestion.SYNCHRO_STATE, Suggestion.SYNCHRO_STATE);
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(SUGGESTION_TABLE_NAME)
					.append(" (").append(Suggestion._ID)
					.append(" INTEGER PRIMARY KEY,").append(Suggestion.INDEX)
					.append(" NUMBER,").append(Suggestion.KEYWORD)
					.append(" TEXT,").append(Suggestion.USENUM)
					.append(" NUMBER,").append(Suggestion.LOCATION)
					.append(" LOCATION").append(",")
					.append(Suggestion.PARENT_FLAG).append(" NUMBER,")
					.append(Suggestion.UPDATE_TIME).append(" NUMBER,")
					.append(Suggestion.SERVER_ID).append(" TEXT,")
					.append(Suggestion.SYNCHRO_STATE).append(" TEXT")
					.append(");");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DatabaseUpdate", "升级数据库，从版本" + oldVersion + " 升级到 "
					+ newVersion + ", 该操作需要删除全部原有数据！");
			db.execSQL("DROP TABLE IF EXISTS table_locSms");
			db.execSQL("DROP TABLE IF EXISTS " + SUGGESTION_TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int count;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			count = db.delete(SUGGESTION_TABLE_NAME, where, whereArgs);
			break;
		case SUGGESTION_ID:
			String noteId = uri.getPathSegments().get(1);
			count = db.delete(SUGGESTION_TABLE_NAME,
					Suggestion._ID
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		/* Gets a handle to the content resolver object for the current context, and notifies it 
		 * that the incoming URI changed. The object passes this along to the resolver framework, 
		 * and observers that have registered themselves for the provider are notified.
		 */
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			type = Suggestion.CONTENT_TYPE;
			break;
		case SUGGESTION_ID:
			type = Suggestion.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (sUriMatcher.match(uri) != SUGGESTION) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		/* Sets default values for the columns that were not supplied */
		if (values.containsKey(Suggestion.INDEX) == false) {
			values.put(Suggestion.INDEX, 0);
		}
		if (values.containsKey(Suggestion.KEYWORD) == false) {
			values.put(Suggestion.KEYWORD, "");
		}
		if (values.containsKey(Suggestion.LOCATION) == false) {
			values.put(Suggestion.LOCATION, "");
		}
		if (values.containsKey(Suggestion.USENUM) == false) {
			values.put(Suggestion.USENUM, 1);
		}
		if (values.containsKey(Suggestion.PARENT_FLAG) == false) {
			values.put(Suggestion.PARENT_FLAG, -1);
		}
		if (values.containsKey(Suggestion.UPDATE_TIME) == false) {
			Long now = Long.valueOf(System.currentTimeMillis());
			values.put(Suggestion.UPDATE_TIME, now);
		}

		/** open database */
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		/** insert data into database */
		long rowId = db.insert(SUGGESTION_TABLE_NAME, Suggestion.KEYWORD,
				values);

		if (rowId > 0) {
			Uri smsUri = ContentUris.withAppendedId(Suggestion.CONTENT_URI,
					rowId);
			getContext().getContentResolver().notifyChange(smsUri, null);
			return smsUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			qb.setTables(SUGGESTION_TABLE_NAME);
			qb.setProjectionMap(suggestionProjectionMap);
			break;
		case SUGGESTION_ID:
			qb.setTables(SUGGESTION_TABLE_NAME);
			qb.setProjectionMap(suggestionProjectionMap);
			qb.appendWhere(Suggestion._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Suggestion.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get a handle to the readable database.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// Performs the query against the database
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Tells the Cursor what URI to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Sets the updated value to the current time.
		if (values.containsKey(Suggestion.UPDATE_TIME) == false) {
			Long now = Long.valueOf(System.currentTimeMillis());
			values.put(Suggestion.UPDATE_TIME, now);
		}

		// Gets a handle to the database.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			count = db.update(SUGGESTION_TABLE_NAME, values, where, whereArgs);
			break;
		case SUGGESTION_ID:
			String noteId = uri.getPathSegments().get(1);
			count = db.update(SUGGESTION_TABLE_NAME, values, Suggestion._ID
					+ "=" + noteId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		/* Gets a handle to the content resolver object for the current context, and notifies it 
		 * that the incoming URI changed. The object passes this along to the resolver framework, 
		 * and observers that have registered themselves for the provider are notified.
		 */
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
