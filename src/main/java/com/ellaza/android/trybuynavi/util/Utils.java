/*
 * Gathers small helpers for the newer screens; the sound player plays only positions already put
 * into godSoundMap, whose values are sound ids from the shared SoundPool sp.
 */
package com.ellaza.android.trybuynavi.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ellaza.android.trybuynavi.option.bean.UmengFeedBackBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 新界面共用的小工具：assets 文本、上帝视角的音效、地图菜单图标、意见反馈页、距离文字、从链接取 nid
 */
public class Utils {
	/** 上帝视角的音效：位置 -> SoundPool 里的声音 */
	public static HashMap<Integer, Integer> godSoundMap = new HashMap<Integer, Integer>();
	/**
	 * Plays at most four sounds at once on the music stream and is shared by every caller.
	 */
	public static SoundPool sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

	/** 地图菜单（R.array.menu_map 的顺序：搜索、路线、图层、更多、清除图层、退出）的图标 */
	private static final int[] MAP_MENU_ICONS = { android.R.drawable.ic_menu_search,
			android.R.drawable.ic_menu_directions, android.R.drawable.ic_menu_mapmode,
			android.R.drawable.ic_menu_more, android.R.drawable.ic_menu_delete,
			android.R.drawable.ic_menu_close_clear_cancel };

	/**
	 * 读 assets 里的文本文件（UTF-8）；读不到时返回 null
	 */
	public static String getDataFromLoacl(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across reads is decoded whole.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 播放上帝视角某个位置的音效（没有加载的位置不出声），音量跟媒体音量 */
	public static void ahdGodSoundPlayer(Context context, int position) {
		Integer soundId = godSoundMap.get(position);
		if (soundId == null) {
			return;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume is the music stream's level over its maximum, e.g. 7 of 15 gives about 0.47; the
		// float cast keeps the division from truncating to 0, and a zero maximum keeps full
		// volume.
		float volume = 1f;
		if (am != null && am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) > 0) {
			volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		sp.play(soundId, volume, volume, 1, 0, 1f);
	}

	public static int getMapMenuIcon(int index) {
		// Out-of-range indexes give 0, which is not a valid drawable id.
		return index >= 0 && index < MAP_MENU_ICONS.length ? MAP_MENU_ICONS[index] : 0;
	}

	/** 打开意见反馈页，带上反馈类型和出错 POI 的信息 */
	public static void startFeedBackActivity(Context context, UmengFeedBackBean bean) {
		Intent intent = new Intent();
		intent.setClassName(context, Config.FEEDBACK_ACTIVITY);
		intent.putExtra("fbType", bean.getFbType());
		intent.putExtra("poiName", bean.getPoiName());
		intent.putExtra("poiAddr", bean.getPoiAddr());
		intent.putExtra("poiPhone", bean.getPoiPhone());
		intent.putExtra("poiCity", bean.getPoiCity());
		intent.putExtra("poiCoordinate", bean.getPoiCoordinate());
		// NEW_TASK lets a non-activity context start the page.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 距离文字：不到 1 公里用米，否则公里保留一位，如 850 -> "850米"，1234 -> "1.2公里" */
	public static String formatKM(int meter) {
		if (meter < 1000) {
			return meter + "米";
		}
		// Rounded to tenths of a kilometre: 1234 gives 12 tenths, shown as 1.2; 1960 gives 20,
		// shown as 2 without a decimal.
		int tenths = (int) Math.round(meter / 100.0);
		return (tenths % 10 == 0 ? String.valueOf(tenths / 10) : String.valueOf(tenths / 10.0)) + "公里";
	}

	/** 从 POI 链接（…&nid=123&…）取 nid；没有时为 "" */
	public static String checkNidFromLink(String link) {
		if (link == null) {
			return "";
		}
		int start = link.indexOf("nid=");
		if (start < 0) {
			return "";
		}
		// Skip the four characters of "nid="; the value runs to the next '&' or the end.
		start += 4;
		int end = link.indexOf('&', start);
		return end < 0 ? link.substring(start) : link.substring(start, end);
	}
}
