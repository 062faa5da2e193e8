/*
 * Keeps a global offline-first flag; clean cancels the current query of the PoiQuery singleton.
 */
package com.ellaza.android.search;

import com.ellaza.poiquery.PoiQuery;

/**
 * 检索管理：离线优先的开关，退出时的清理
 */
public class SearchManager {
	/** true：先用离线数据检索，失败时可转在线 */
	public static boolean OFFLINE = false;

	/** 停止正在进行的检索 */
	public static void clean() {
		PoiQuery.getInstance().cancel();
	}
}
