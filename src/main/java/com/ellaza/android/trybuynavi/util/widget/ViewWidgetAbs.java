package com.ellaza.android.trybuynavi.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the composite widgets built from one layout: initView runs the steps in order
 * (create the content, find its views, style them, register listeners).
 */
public abstract class ViewWidgetAbs extends LinearLayout {
	private View mContent;

	public ViewWidgetAbs(Context context) {
		super(context);
	}

	public ViewWidgetAbs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void initView() {
		onCreateView();
		onFindView();
		onInitStyleView();
		onRegisterView();
	}

	/** Inflates the layout as this widget's content, filling it. */
	protected void createViewFromId(int layoutId) {
		mContent = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return mContent;
	}

	protected abstract void onCreateView();

	protected abstract void onFindView();

	protected void onInitStyleView() {
	}

	protected void onRegisterView() {
	}
}
