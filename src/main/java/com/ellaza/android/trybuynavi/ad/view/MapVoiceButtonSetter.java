/*
 * Holds one static check method that does nothing and changes no state.
 */
package com.ellaza.android.trybuynavi.ad.view;

/**
 * 地图上的语音活动按钮：目前没有语音活动，检查时无事可做
 */
public class MapVoiceButtonSetter {

	public static void check() {
	}
}
