/*
 * Declares the content-provider contract for stored location messages: the authority, the messages
 * URI, the MIME types and the column names that the helper queries, inserts and updates must use.
 */
package com.ellaza.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LocationSms {
	/**
	 * 声名URI
	 */
	public static final String AUTHORITY = "com.ellaza.java.trybuyprovider.locationSms";

	/**
	 * message Columns
	 */
	public static final class Messages implements BaseColumns {
		/**
		 * URI
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/messages");
		/**
		 * These are the directory and single-row MIME types, following the vnd.android.cursor.dir
		 * and vnd.android.cursor.item convention.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.message";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.message";
		/**
		 * 号码列
		 */
		public static final String NUM = "number";
		/**
		 * 名字列
		 */
		public static final String NAME = "name";
		/**
		 * 内容列
		 */
		public static final String CONTENT = "content";
		/**
		 * 日期列
		 */
		public static final String DATE = "rec_date";
		/**
		 * 状态列
		 */
		public static final String STATE = "state";
		/**
		 * 类别列
		 */
		public static final String TYPE = "type";
		/**
		 * 描述列
		 */
		public static final String OTHER = "other";
		/**
		 * Sorts on the rec_date column, descending, so the newest rows come first.
		 */
		public static final String DEFAULT_SORT_ORDER = DATE + " DESC";

		private Messages() {

		}
	}

}
