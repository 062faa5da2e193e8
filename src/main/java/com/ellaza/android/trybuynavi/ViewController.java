package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a screen's pages at the display size and shows one of them at a time.
 */
public class ViewController extends FrameLayout {

	private int mWidth, mHeight;

	public ViewController(Context context) {
		super(context);
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth > 0 && mHeight > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(mWidth, MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(mHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Replaces the page shown, from, by the page to (added when it is not yet a child); direction 0
	 * goes forward (to a detail), 1 back.
	 */
	public void setDisplayed(View from, View to, int direction) {
		if (to.getParent() != this) {
			if (to.getParent() instanceof android.view.ViewGroup) {
				((android.view.ViewGroup) to.getParent()).removeView(to);
			}
			addView(to);
		}
		to.setVisibility(View.VISIBLE);
		if (from != null && from != to) {
			removeView(from);
		}
	}
}
