/*
 * Names the keys of option settings in the default SharedPreferences and reads one of them back as
 * text.
 */
package com.ellaza.android.trybuynavi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 选项设置在默认SharedPreferences中的键
 */
public class OptionConfigShareUtil {

	/** 夜间模式 */
	public static final String NIGHT_MODE = "option_night_mode";
	/** 显示模式 */
	public static final String DISPLAY_MODE = "option_display_mode";
	/** 新版显示模式 */
	public static final String DISPLAY_MODE_NEW = "option_display_mode_new";
	/** 电子眼开关 */
	public static final String SPEED_CAMERA_SWITCH = "option_speed_camera_switch";
	/** 路口放大开关 */
	public static final String INTER_ENLARGE_SWITCH = "option_inter_enlarge_switch";

	/**
	 * 读出一项设置，没有保存过时为null
	 */
	public static String readConfigShare(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			return sp.getString(key, null);
		} catch (ClassCastException e) {
			return String.valueOf(sp.getAll().get(key));
		}
	}
}
