/*
 * Process-wide static state for the map's activity button: a list of configurations, a rotating
 * index, and the user's switch cached from the default SharedPreferences. isShow combines the
 * switch with the current configuration. nextToLoad moves the index, so the next read returns the
 * following entry.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellaza.android.trybuynavi.NaviApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的活动按钮：活动配置的列表、当前的活动和用户的开关
 */
public class MapActivityButtonSetter {

	/**
	 * 一个活动的配置：标题、网页、按钮图片
	 */
	public static class ConfigurationContent {
		private String activityTitle;
		private String pageUrl;
		private String imageUrl;
		private boolean hideTittleBar = true;
		private boolean mapAdCheckBoxShow = true;

		public String getActivityTitle() {
			return activityTitle;
		}

		public void setActivityTitle(String activityTitle) {
			this.activityTitle = activityTitle;
		}

		public String getPageUrl() {
			return pageUrl;
		}

		public void setPageUrl(String pageUrl) {
			this.pageUrl = pageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public boolean isHideTittleBar() {
			return hideTittleBar;
		}

		public boolean isMapAdCheckBoxShow() {
			return mapAdCheckBoxShow;
		}

		public void setMapAdCheckBoxShow(boolean mapAdCheckBoxShow) {
			this.mapAdCheckBoxShow = mapAdCheckBoxShow;
		}
	}

	/**
	 * Locked by synchronizing on the list itself; current is also changed only inside those
	 * blocks.
	 */
	private static final List<ConfigurationContent> contents = new ArrayList<ConfigurationContent>();
	private static int current = 0;
	/** 用户的开关（设置页的特权活动），与设置页的其他开关一样存在默认设置里；本进程还没读过时为null */
	private static Boolean open;
	private static final String SETTING_PRIVILEGE = "SETTINGGPPRIVILEGE";

	public static void open() {
		keep(true);
	}

	public static void close() {
		keep(false);
	}

	public static boolean isOpen() {
		if (open == null) {
			// A missing key reads as true, and the value is read once per process and then cached.
			open = settings().getBoolean(SETTING_PRIVILEGE, true);
		}
		return open;
	}

	private static void keep(boolean on) {
		// The cache is set before the write, so isOpen reflects the change at once.
		open = on;
		settings().edit().putBoolean(SETTING_PRIVILEGE, on).commit();
	}

	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(NaviApplication.getInstance());
	}

	/**
	 * 开关打开并且有带按钮图片的活动时显示按钮
	 */
	public static boolean isShow() {
		ConfigurationContent c = getConfigurationContent();
		// An entry with a null or empty image address hides the button even while the switch is
		// on.
		return isOpen() && c != null && c.getImageUrl() != null && c.getImageUrl().length() > 0;
	}

	/**
	 * 当前的活动，没有活动时为null
	 */
	public static ConfigurationContent getConfigurationContent() {
		synchronized (contents) {
			// The index wraps: with 3 entries and current 4, entry 1 is returned.
			return contents.isEmpty() ? null : contents.get(current % contents.size());
		}
	}

	/**
	 * 打开给定网页的活动配置；网页为空时用当前活动的网页
	 */
	public static ConfigurationContent getConfigurationContent(String pageUrl) {
		// A new object is always returned, so changing it never touches the stored list. An empty
		// pageUrl takes the current entry's page, or null when there is no entry.
		ConfigurationContent c = new ConfigurationContent();
		ConfigurationContent cur = getConfigurationContent();
		if (cur != null) {
			c.setActivityTitle(cur.getActivityTitle());
			c.setImageUrl(cur.getImageUrl());
		}
		c.setPageUrl(pageUrl != null && pageUrl.length() > 0 ? pageUrl : (cur != null ? cur.getPageUrl() : null));
		return c;
	}

	/**
	 * 下一次显示下一个活动
	 */
	public static void nextToLoad() {
		synchronized (contents) {
			current++;
		}
	}
}
