package com.ellaza.android.trybuynavi.service;

import android.net.Uri;
import android.provider.BaseColumns;

/** 搜索建议表 */
public final class SuggestionProviderConfigs {

	// Authority of the suggestion provider, public so that other apps can
	// access it.
	public static final String AUTHORITY = "com.ellaza.android.trybuynavi.service.SuggestionProvider";

	/** 搜索历史类型用于区分搜索关键字前缀 */
	public final static int SUGGESTION_TYPE_SEARCH_KEY = 3;

	/** 搜索屏打开时初始数据用，数据库中无此值数据 */
	public static final int SUGGESTION_TYPE_WEATHER_CITY = 4;

	/** 搜索屏购物关键字初始数据用 */
	public static final int SUGGESTION_TYPE_SEARCH_KEY_STATIC = 5;

	/** 搜索屏火车关键字初始数据用 */
	public static final int SUGGESTION_TYPE_SEARCH_KEY_TRAINS = 6;
	
	/** 搜索历史类型用于区分搜索关键字前缀 ------优惠券key*/
	public final static int SUGGESTION_TYPE_SEARCH_KEY_SALES = 7;

	/** 搜索历史类型用于区分上一下页关键字 */
	public final static int SUGGESTION_TYPE_SEARCH_ROUND = 8;
	
	/** 搜索历史类型用于区分关键字 */
	public final static int SUGGESTION_TYPE_SEARCH_KEYWORD = 9;
	
	/* 历史搜索标识 */
	public final static int SUGGESTION_TYPE_SEARCH_ROUTE = 10;
	
	public final static int SUGGESTION_TYPE_TUANGOU_KEY = 11;
	
	public final static int SUGGESTION_TYPE_DOWNLOAD = 12;
	
	/**
	 * 搜索建议表字段定义
	 */
	public static final class Suggestion implements BaseColumns {
		private Suggestion() {
		}

		/**
		 * 取得建议或历史表的URI
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/suggestion");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of suggestions.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.suggestion";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * suggestion.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.suggestion";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "updatetime";

		/**
		 * 表字段： 是否为建议（高亮露出）<br>
		 * <b>类型:</b> INTEGER<br>
		 * <b>取值:</b><br>
		 * 1：为建议，并且按照此列按照从小到大的数值排列<br>
		 * 其他：不为建议<br>
		 */
		public static final String INDEX = "mark";

		/**
		 * 表字段： 关键字<br>
		 * <b>类型:</b> TEXT<br>
		 * <b>取值:</b> 类似于TIANAN或自定义输入的中文<br>
		 */
		public static final String KEYWORD = "keyword";

		/**
		 * 表字段： 关键字地址<br>
		 * <b>类型:</b> TEXT<br>
		 * <b>取值:</b> 112.112,35.35类似搜索的地址GEO<br>
		 */
		public static final String LOCATION = "location";

		/**
		 * 表字段： 使用次数<br>
		 * <b>类型:</b> INTEGER<br>
		 * <b>取值:</b> 使用次数<br>
		 */
		public static final String USENUM = "num";
		
		/**
		 * 表字段： 父级标记<br>
		 * <b>类型:</b> INTEGER<br>
		 * <b>取值:</b> -1：父分类<br>其他：子分类<br>
		 */
		public static final String PARENT_FLAG = "parentflag";

		/**
		 * 表字段： 最后使用时间<br>
		 * <b>类型:</b> INTEGER<br>
		 * <b>取值:</b> 最后使用时间（毫秒值）<br>
		 */
		public static final String UPDATE_TIME = "updatetime";

		/** 表字段： 同步后服务器分配的编号（TEXT） */
		public static final String SERVER_ID = "serverid";

		/** 表字段： 同步状态（TEXT）：add、modify、synchronized，空为未同步 */
		public static final String SYNCHRO_STATE = "synchrostate";

		/**
		 * 表字段： 组合的字段<br>
		 * <b>类型:</b> TEXT<br>
		 * <b>取值:</b> 所有字段以顺序的数组形式返回<br>
		 */
		public static final String[] project = new String[] { _ID, INDEX,
				KEYWORD, USENUM, LOCATION, PARENT_FLAG, UPDATE_TIME };
	}
}
