package com.ellaza.android.trybuynavi.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计分析：事件和页面统计交给友盟统计
 */
public class MapNaviAnalysis {

	/**
	 * 记录一次事件
	 * 
	 * @param context
	 * @param eventId
	 *            事件编号
	 * @param label
	 *            事件说明
	 */
	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}

	/**
	 * 页面离开
	 * 
	 * @param context
	 * @param pageName
	 *            页面名称
	 */
	public static void onPause(Context context, String pageName) {
		MobclickAgent.onPause(context);
	}
}
