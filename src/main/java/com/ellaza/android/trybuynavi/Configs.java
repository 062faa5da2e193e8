/*
 * Holds the app's global state as public static fields: paths, the version text, screen measures,
 * request codes, colour and language tables, the current settings, and data handed over from
 * external calls. Classes read and write these fields directly, so a value set by one screen is
 * what the next screen sees.
 */
package com.ellaza.android.trybuynavi;

import android.graphics.Color;
import android.os.Environment;

import com.ellaza.android.POIObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 全局配置：数据路径、版本、各项设置的当前值（由 SettingsUtils 读写）以及外部调用带来的数据.
 */
public class Configs {

	/** 导航数据目录，以 "/" 结尾；DisclaimerActivity 找到数据后会改写它. */
	public static String MAPBAR_DATA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mapbar/";

	/** "V" 加 versionName，由 DisclaimerActivity 写入. */
	public static String MAPBAR_VERSION = "";

	/** 为 true 时退出会结束进程. */
	public static boolean PROCESS_IS_KILL = false;

	/** 状态栏加标题栏的高度（像素），由 MMapActivity 计算. */
	public static int HEIGHT_STATEBAR_TITLEBAR = 0;

	/** 两点相距小于此值（米）时视为同一点. */
	public static int DISTANCE_MIN = 50;

	/** 位置短信最多保留的条数. */
	public static int MAX_MESSAGE_COUNT = 50;

	/** 选择城市、选择类型两种请求码. */
	public static final int GET_CITY_TERMDATA = 101;
	/**
	 * Must differ from GET_CITY_TERMDATA, because a result handler tells the city chooser from the
	 * category chooser by this code.
	 */
	public static final int GET_INFOTYPE_TERMDATA = 102;

	/** 记录上次算路开始时间的偏好键. */
	public static final String IF_SHOW_CONTINUE_TIME = "if_show_continue_time";

	public static boolean IS_INIT_COUPON_TYPES = false;

	/** 卫星信号条的颜色，按卫星序号取. */
	public static final int[] COLORS = { Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xFB, 0x8C, 0x00),
			Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x00, 0xAC, 0xC1), Color.rgb(0x6D, 0x4C, 0x41),
			Color.rgb(0xC0, 0xCA, 0x33), Color.rgb(0x39, 0x49, 0xAB), Color.rgb(0xD8, 0x1B, 0x60), Color.rgb(0x00, 0x89, 0x7B),
			Color.rgb(0x54, 0x6E, 0x7A), Color.rgb(0xF4, 0x51, 0x1E), Color.rgb(0x7C, 0xB3, 0x42), Color.rgb(0x5E, 0x35, 0xB1),
			Color.rgb(0xFF, 0xB3, 0x00) };

	/** 语言类型（SETTINGS_LANGUAGE_TYPE）对应的 Locale 语言和欢迎语音的后缀；0 为简体中文. */
	public static final String[] LANGUAGE_LOCALE = { "zh", "en" };
	/**
	 * Indexed by SETTINGS_LANGUAGE_TYPE just like LANGUAGE_LOCALE, so both arrays must keep the
	 * same length and order; type 1 gives "en" from each.
	 */
	public static final String[] WELCOME_SOUND_PATH = { "cn", "en" };

	// 各项设置，默认值与 SettingsUtils 的默认设置相同
	public static int SETTINGS_COUNTRY = 0;
	public static int SETTINGS_LANGUAGE = 0;
	/**
	 * Used as an index into LANGUAGE_LOCALE and WELCOME_SOUND_PATH, so only 0 and 1 are valid
	 * while two entries are defined.
	 */
	public static int SETTINGS_LANGUAGE_TYPE = 0;
	public static int SETTINGS_ROUTE = 1;
	public static int SETTINGS_ROUTE_TEMP = 1;
	public static int SETTINGS_TRACK = 1;
	public static int SETTINGS_MAPTYPE = 2;
	public static int SETTINGS_DAYTYPE = 2;
	public static int SETTINGS_LIGHT = 0;
	public static int SETTINGS_CAMERA = 0;
	public static int SETTINGS_SOUND = 0;
	public static int SETTINGS_NET = 0;
	public static int SETTINGS_NAVI_SOUND = 0;
	public static int SETTINGS_HIDE_DISCLAIMER = 0;
	public static int SETTINGS_SHOW_EXPANDVIEW = 0;
	public static int SETTINGS_SCREEN_CUTMODE = 0;
	public static int SETTINGS_SCREEN_MODE = 2;
	public static int SETTINGS_ROUTE_DEFAULT = 0;
	public static int SETTINGS_WEATHER = 0;
	public static int SETTINGS_CELLLOCATION = 0;
	public static int SETTINGS_AITALK = 0;
	/** 上次提示数据升级的日期，例如 20121024；0 为从未提示. */
	public static int SETTINGS_DATAUPDATE = 0;
	public static int SETTINGS_CMRUPDATE = 0;

	// 外部调用（DisclaimerActivity.getOutCallAction）交给地图界面的数据
	public static POIObject outCallStartpoi;
	public static POIObject outCallEndpoi;
	/**
	 * These fields stay null until an external call fills them, and nothing here clears them, so
	 * they keep the last call's data until a reader resets them.
	 */
	public static Vector<POIObject> pointList;
	public static ArrayList<HashMap<String, String>> poisNamesAndAddrs;
	public static String phoneNum;
	public static String[] result;

	// 新版界面的状态
	public static boolean isPush = false;
	public static String pushContent;
	public static boolean isDataViewShowing = false;
	public static boolean isAdViewIsRunning = false;
}
