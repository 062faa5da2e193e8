/*
 * The route page's title bar. It inflates route_title into itself, sets the fixed title text, and
 * lets the owner attach the back button's listener.
 */
package com.ellaza.android.trybuynavi.route.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

/**
 * 路线页的标题：返回按钮和标题文字
 */
public class RouteTitle extends LinearLayout {

	public RouteTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.route_title, this, true);
		((TextView) findViewById(R.id.text_title)).setText(R.string.route_title_text);
	}

	/**
	 * 返回按钮的监听
	 */
	public void addBackBtnListener(OnClickListener listener) {
		// Replaces any listener set on the back button before.
		findViewById(R.id.route_btn_left).setOnClickListener(listener);
	}
}
