package com.ellaza.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Settings 内容提供者的常量定义
 */
public final class Settings implements BaseColumns {

	public static final String AUTHORITY = "com.ellaza.android.trybuyprovider.Settings";

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of settings.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.settings";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single setting.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.settings";

	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = "type DESC";

	/**
	 * 扩展字段1
	 */
	public static final String RESERVED1 = "reserved1";

	/**
	 * 状态
	 */
	public static final String STATE = "state";

	public static final String TYPE = "type";
}
