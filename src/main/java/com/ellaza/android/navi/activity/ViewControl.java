/*
 * Holds one full-size child at a time. displayNext drops the current child and adds the new one,
 * animated when the type is nonzero.
 */
package com.ellaza.android.navi.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * ActivityGroup 的内容区：一次显示一个嵌入界面的视图，displayNext 换成下一个.
 */
public class ViewControl extends FrameLayout {

	private LocalActivityManager mLocalActivityManager;

	public ViewControl(Context context) {
		super(context);
	}

	public void setLocalActivityManager(LocalActivityManager manager) {
		mLocalActivityManager = manager;
	}

	/**
	 * 显示 v，取代当前的视图.
	 * 
	 * @param type
	 *            0 直接替换；其他值时新视图从右侧滑入
	 */
	public void displayNext(View v, int type) {
		// Removing all children first means only v remains, so children never pile up.
		removeAllViews();
		addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (type != 0) {
			// X goes from one full parent width to 0, so v starts just off the right edge and
			// slides into place over 300 ms. The old view is already removed, so it does not slide
			// out.
			TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			in.setDuration(300);
			v.startAnimation(in);
		}
	}
}
