/*
 * A GridView that measures tall enough for all of its rows, so it can sit inside a scrolling
 * parent.
 */
package com.ellaza.android.trybuynavi.nearby.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在滚动列表里的网格：按全部内容的高度测量，不自己滚动
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit lets the grid take its full content height. The shift by 2
		// keeps the size clear of the mode bits that MeasureSpec packs into the top of the int.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
