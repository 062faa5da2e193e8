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
