/*
 * A page exposes a settable listener so its holder hears when the user backs out.
 */
package com.ellaza.android.trybuynavi.ad.view;

/**
 * 活动网页的界面：返回事件交给外部的监听
 */
public interface ChinesePokerInterface {

	interface OnActionListener {
		void onBack();
	}

	void setOnActionListener(OnActionListener listener);

	OnActionListener getOnActionListener();
}
