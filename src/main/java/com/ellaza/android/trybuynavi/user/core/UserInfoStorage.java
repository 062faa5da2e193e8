/*
 * Keeps user state in one private SharedPreferences file reached through the application instance.
 * Login data lives under fixed keys that are written and erased together, and both save and erase
 * first copy the account being replaced into the old-account key. Synchro entries use
 * caller-supplied keys plus two fixed ones, all sharing one prefix, so eraseAllSynchroInfo clears
 * them in one pass. Each write commits synchronously.
 */
package com.ellaza.android.trybuynavi.user.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.user.bean.UserInfoBean;

/**
 * 用户信息存储：登录信息、上一个登录账号，以及各同步任务的同步时间、数量和上限
 * （同步相关的键以userSharedPreferencesSynchro开头，由调用者给出）
 */
public class UserInfoStorage {

	private static final String PREFERENCES_NAME = "userSharedPreferences";

	private static final String KEY_UID = "userSharedPreferencesUid";
	private static final String KEY_TOKEN = "userSharedPreferencesToken";
	private static final String KEY_ACCOUNT = "userSharedPreferencesAccount";
	/** 上一个登录过的账号，注销后保留，用于登录页回填和换账号判断 */
	private static final String KEY_OLD_ACCOUNT = "userSharedPreferencesOldAccount";

	private static final String KEY_SYNCHRO_PREFIX = "userSharedPreferencesSynchro";
	private static final String KEY_USER_SYNCHRO_TIME = "userSharedPreferencesSynchroUserTime";
	private static final String KEY_SYNCHRO_OVERFLOW = "userSharedPreferencesSynchroOverflow";

	private static SharedPreferences getPreferences() {
		return NaviApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取已保存的登录信息，没有令牌时返回null
	 */
	public static UserInfoBean loadLoginInfo() {
		SharedPreferences sp = getPreferences();
		String token = sp.getString(KEY_TOKEN, null);
		// A present token is enough: uid and account come back null if they were never stored, and
		// the password is always null.
		if (token == null || token.length() == 0) {
			return null;
		}
		return new UserInfoBean(sp.getString(KEY_UID, null), token, sp.getString(KEY_ACCOUNT, null), null);
	}

	/**
	 * 保存登录信息；此前已有另一登录账号时，把它记为上一个账号
	 */
	public static void saveLoginInfo(UserInfoBean userInfo) {
		SharedPreferences sp = getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		String current = sp.getString(KEY_ACCOUNT, null);
		// Copies the account being replaced even when it equals the new one; with no current
		// account, the old-account key keeps its earlier value.
		if (current != null) {
			editor.putString(KEY_OLD_ACCOUNT, current);
		}
		editor.putString(KEY_UID, userInfo.getUid());
		editor.putString(KEY_TOKEN, userInfo.getToken());
		editor.putString(KEY_ACCOUNT, userInfo.getAccount());
		editor.commit();
	}

	/**
	 * 清除登录信息，账号记为上一个账号
	 */
	public static void eraseLoginInfo() {
		SharedPreferences sp = getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		String current = sp.getString(KEY_ACCOUNT, null);
		// The old account survives logout, so loadOldUserAccount can still return it afterwards.
		if (current != null) {
			editor.putString(KEY_OLD_ACCOUNT, current);
		}
		editor.remove(KEY_UID);
		editor.remove(KEY_TOKEN);
		editor.remove(KEY_ACCOUNT);
		editor.commit();
	}

	public static String loadOldUserAccount() {
		return getPreferences().getString(KEY_OLD_ACCOUNT, null);
	}

	/**
	 * 清除所有同步信息（同步时间、数量、上限）
	 */
	public static void eraseAllSynchroInfo() {
		SharedPreferences sp = getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key with the prefix, which includes the fixed user synchro time and the
		// overflow flag because both names start with it; login keys stay.
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith(KEY_SYNCHRO_PREFIX)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/**
	 * The key is used as given; eraseAllSynchroInfo clears it only if it starts with the synchro
	 * prefix.
	 */
	public static void saveSynchroTime(String key, String synchroTime) {
		getPreferences().edit().putString(key, synchroTime).commit();
	}

	/**
	 * 未同步过时为"0"
	 */
	public static String loadSynchroTime(String key) {
		return getPreferences().getString(key, "0");
	}

	public static void saveSynchroCount(String key, int count) {
		getPreferences().edit().putInt(key, count).commit();
	}

	/**
	 * 0 when nothing was stored under the key.
	 */
	public static int loadSynchroCount(String key) {
		return getPreferences().getInt(key, 0);
	}

	public static void saveSynchroCountLimit(String key, int limit) {
		getPreferences().edit().putInt(key, limit).commit();
	}

	/**
	 * 0 when no limit was stored under the key.
	 */
	public static int loadSynchroCountLimit(String key) {
		return getPreferences().getInt(key, 0);
	}

	public static void saveUserSynchroTime(long time) {
		getPreferences().edit().putLong(KEY_USER_SYNCHRO_TIME, time).commit();
	}

	/**
	 * 未同步过时为0
	 */
	public static long loadUserSynchroTime() {
		return getPreferences().getLong(KEY_USER_SYNCHRO_TIME, 0L);
	}

	/**
	 * 记下收藏超出上限而未能同步
	 */
	public static void markSynchroOverflow() {
		// Only sets the flag; within this class, only eraseAllSynchroInfo removes it.
		getPreferences().edit().putBoolean(KEY_SYNCHRO_OVERFLOW, true).commit();
	}
}
