/*
 * Holds the content authority, table URI and column list of the favorite table. That table keeps
 * saved places, often-used addresses, history and navigation shortcuts apart by the poiflag
 * column.
 */
package com.ellaza.android.trybuynavi.util.db;

import android.net.Uri;
import android.provider.BaseColumns;

/** 收藏、常用地址、历史、导航快捷表 */
public final class FavoriteProviderConfigs {

	/**
	 * The table URI below is built from this authority, so changing it changes CONTENT_URI too.
	 */
	public static final String AUTHORITY = "com.ellaza.android.trybuynavi.util.db.FavoriteProvider";

	/**
	 * 表字段定义。poiflag：1收藏，3常用地址，4历史，5导航快捷
	 */
	public static final class Favorite implements BaseColumns {
		/**
		 * Holds constants only; the private constructor keeps it from being instantiated.
		 */
		private Favorite() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorite");

		/**
		 * 所有字段。FavoriteProviderUtil.getOffenAddress按位置读取，顺序不可改变
		 */
		public static final String[] project = new String[] { _ID, "latitude", "longitude", "poiname",
				"poiaddress", "poiphone", "poidetail", "poicity", "poilink", "poitype", "poiflag", "poimark",
				"fromuser", "touser", "sendtime", "receivetime", "state", "updatetime", "oftenaddressname", "nid",
				"isstation", "navilatitude", "navilonitude", "synchrostate", "serverid" };
	}
}
