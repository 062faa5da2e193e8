/*
 * Serves one SQLite table of saved places through a content provider, with a collection URI ending
 * in favorite and single-row URIs ending in favorite/#. The schema is generated from
 * Favorite.project when the database is first created, and five empty often-address rows are
 * seeded then. query, update and delete share where() to scope single-row URIs by _id, insert
 * accepts only the collection URI, and each successful insert and every update or delete notifies
 * observers so cursors registered in query can reload.
 */
package com.ellaza.android.trybuynavi.util.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderConfigs.Favorite;

/**
 * 收藏、常用地址、历史、导航快捷的存储
 */
public class FavoriteProvider extends ContentProvider {

	private static final String DATABASE_NAME = "favorite.db";
	/**
	 * Raising the version runs onUpgrade, which drops the table and with it every saved row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String FAVORITE_TABLE_NAME = "table_favorite";

	private static final int FAVORITE = 1;
	private static final int FAVORITE_ID = 2;

	/**
	 * Maps the collection path to FAVORITE and a numeric id path to FAVORITE_ID; other URIs give
	 * NO_MATCH and are rejected.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(FavoriteProviderConfigs.AUTHORITY, "favorite", FAVORITE);
		sUriMatcher.addURI(FavoriteProviderConfigs.AUTHORITY, "favorite/#", FAVORITE_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(FAVORITE_TABLE_NAME).append(" (").append(Favorite._ID)
					.append(" INTEGER PRIMARY KEY");
			// Column 0 of the projection is taken to be _ID, already added as the key, so the loop
			// starts at 1.
			String[] project = Favorite.project;
			for (int i = 1; i < project.length; i++) {
				String col = project[i];
				sb.append(',').append(col);
				if ("poiflag".equals(col) || "poimark".equals(col) || "state".equals(col)
						|| "isstation".equals(col)) {
					sb.append(" INTEGER DEFAULT 0");
				} else if (col.endsWith("time")) {
					sb.append(" INTEGER DEFAULT 0");
				} else if ("synchrostate".equals(col)) {
					// a row written without a state is new to the server
					sb.append(" TEXT DEFAULT 'add'");
				} else {
					sb.append(" TEXT DEFAULT ''");
				}
			}
			sb.append(");");
			db.execSQL(sb.toString());
			// the five often address slots (category 3, trench 1 home, 2 office, 3~5 addresses) exist
			// from the start with no place: setupOftenAddress and erasureOftenAddress rewrite them
			String[] slots = { "家", "公司", "常用地址1", "常用地址2", "常用地址3" };
			for (int trench = 1; trench <= slots.length; trench++) {
				POIObject poi = new POIObject();
				poi.setCustomName(slots[trench - 1]);
				ContentValues cont = new ContentValues();
				// Seed rows are built from an empty POIObject carrying only its custom name;
				// written straight to the database, they bypass the provider's insert, so no
				// updatetime is added there and no observers are notified.
				FavoriteProviderUtil.convertUniquenessData(cont, poi);
				FavoriteProviderUtil.convertGeneralData(cont, poi);
				cont.put("poiflag", 3);
				cont.put("state", trench);
				db.insert(FAVORITE_TABLE_NAME, "poiname", cont);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/** 单条的URI把_id并入条件 */
	private static String where(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			return selection;
		case FAVORITE_ID:
			String id = Favorite._ID + "=" + ContentUris.parseId(uri);
			// The caller's selection is parenthesised so an OR in it cannot widen the match beyond
			// the row, e.g. _id=7 AND (poiflag=3).
			return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(FAVORITE_TABLE_NAME, projection, where(uri, selection), selectionArgs, null, null,
				sortOrder);
		// Cursors watch the query URI, so notifyChange from writes makes them reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return sUriMatcher.match(uri) == FAVORITE_ID ? "vnd.android.cursor.item/vnd.favorite"
				: "vnd.android.cursor.dir/vnd.favorite";
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (sUriMatcher.match(uri) != FAVORITE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Values are copied before updatetime is added, so the caller's object is unchanged; a
		// timestamp the caller supplied is kept.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		if (!values.containsKey("updatetime")) {
			values.put("updatetime", System.currentTimeMillis());
		}
		// poiname is the null-column hack, letting an empty set of values still insert a row.
		long rowId = mOpenHelper.getWritableDatabase().insert(FAVORITE_TABLE_NAME, "poiname", values);
		// A failed insert returns -1, which falls through to the SQLException.
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(Favorite.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(FAVORITE_TABLE_NAME, where(uri, selection),
				selectionArgs);
		// Observers are notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(FAVORITE_TABLE_NAME, values, where(uri, selection),
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
