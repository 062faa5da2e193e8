package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;

import com.ellaza.android.aitalk.MAitalkResult;
import com.ellaza.android.aitalk.MAitalkSlot;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

/**
 * Carries out on the map what the voice screen heard. A place chosen by voice (a POI with arg1 1)
 * is routed to; a spoken command is read from the words heard: going home or to the company routes
 * to that often-used address, the others reach the bars as navi view event 25 with their
 * {@link VoiceType}. The word lists help the voice screen trim and read what it heard.
 */
public class VoiceInstruction {

	public enum VoiceType {
		zoomin, zoomout, route, nearby, search, user, home, company
	}

	/** filler said at the end (or anywhere) of a sentence */
	public static final String[] END_WITH = { "吧", "啊", "呢", "吗", "了", "。", "？", "！" };
	/** lead-in words before a place */
	public static final String[] START_WITH = { "我要去", "我想去", "导航到", "导航去", "带我去", "去", "到" };
	/** the ways of saying "the first one" */
	public static final String[] SELECT_FIRST_KEY = { "第一个", "第一条", "第一", "首个", "头一个" };
	/** Chinese numerals and their digits, in the same order */
	public static final String[] CHINESE_NUM = { "一", "二", "两", "三", "四", "五", "六", "七", "八", "九", "十" };
	public static final String[] ARABIC_NUM = { "1", "2", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
	/** keyword search sentences: the words said with a place (地名) before or after them */
	public static final String[] SEARCH_KEY = { "我要去+地名", "我想去+地名", "导航到+地名", "带我去+地名",
			"查找+地名", "搜索+地名", "地名+在哪里", "地名+在哪儿", "地名+在哪", "地名+怎么走" };
	/** nearby search sentences: the words said before a kind of place (类型名) */
	public static final String[] NEARBY_KEY = { "附近的+类型名", "周边的+类型名", "附近+类型名", "周边+类型名" };
	/** city change sentences: the words before the city (城市名) and, third, words said after it */
	public static final String[] CHANGECITY_KEY = { "切换城市到+城市名", "切换到+城市名", "我在+城市名+市" };
	/** words in a keyword that make its first two characters no city (a road named after one) */
	public static final String[] KEYWORD_EXCEPTION_INDEXOF = { "路", "街", "大道", "胡同", "巷" };
	/** words in a keyword that keep the city's name in it (the city's own station, university...) */
	public static final String[] KEYWORD_EXCEPTION_CITYINDEXOF = { "大学", "站", "机场", "银行", "医院",
			"饭店", "酒店", "宾馆", "大厦", "广场", "公园" };
	/** sample sentences floated across the voice screen, in rows of 7, 6, 6, 8 and the rest */
	public static final String[] ANIMATION_KEY = { "放大", "缩小", "回家", "去公司", "附近的加油站", "附近的银行",
			"周边的停车场", "我要去天安门", "导航到首都机场", "北京西站在哪", "附近的酒店", "附近的餐馆", "切换到上海",
			"附近的医院", "附近的超市", "附近的地铁站", "附近的厕所", "我要去火车站", "周边的景点", "我要去机场",
			"附近的药店", "附近的网吧", "附近的电影院", "附近的KTV", "附近的4S店", "附近的洗车", "切换到广州",
			"附近的ATM", "附近的咖啡", "附近的公园", "我的位置" };

	/** words of each command, looked for in what was heard */
	private static final String[][] KEYS = { { "放大" }, { "缩小" }, { "路线", "路径" },
			{ "周边", "附近" }, { "搜索", "查找" }, { "我的", "用户", "账号" }, { "回家" },
			{ "公司", "上班" } };

	private static VoiceInstruction instance = null;

	private VoiceInstruction() {
	}

	public static synchronized VoiceInstruction getInstance() {
		if (instance == null) {
			instance = new VoiceInstruction();
		}
		return instance;
	}

	public void dealVoiceInstruction(Context context, MapViewEvent mapViewEvent, ViewPara viewPara) {
		Object obj = viewPara.getObj();
		if (obj instanceof POIObject && viewPara.arg1 == 1) {
			routeTo((POIObject) obj);
		} else if (obj instanceof MAitalkResult) {
			VoiceType type = typeOf((MAitalkResult) obj);
			if (type == VoiceType.home || type == VoiceType.company) {
				POIObject often = FavoriteProviderUtil.queryOftenAddressByTrench(context,
						type == VoiceType.home ? 1 : 2, true);
				if (often != null) {
					routeTo(often);
				}
			} else if (type != null) {
				NaviManager.getNaviManager().sendNaviViewEvents(25, type);
			}
		}
	}

	private void routeTo(POIObject destination) {
		ViewPara vp = new ViewPara();
		vp.setObj(new POIObject[] { destination });
		NaviManager.getNaviManager().startRoute(vp);
	}

	/** the command in the best words of the first slot; null when none is recognised */
	private static VoiceType typeOf(MAitalkResult result) {
		if (result.mSlotList == null || result.mSlotList.isEmpty()) {
			return null;
		}
		MAitalkSlot slot = result.mSlotList.get(0);
		if (slot.mItemTexts == null || slot.mItemTexts.length == 0 || slot.mItemTexts[0] == null) {
			return null;
		}
		String heard = slot.mItemTexts[0];
		VoiceType[] types = VoiceType.values();
		for (int i = 0; i < KEYS.length; i++) {
			for (String key : KEYS[i]) {
				if (heard.contains(key)) {
					return types[i];
				}
			}
		}
		return null;
	}
}
