/*
 * Camera preview surface that measures itself to the largest box of the set aspect ratio inside
 * the size its parent offers. Changing the ratio asks for a new layout.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览: 可按给定宽高比测量的SurfaceView
 */
public class VideoPreview extends SurfaceView {
	/** 不限定宽高比 */
	public static final float DONT_CARE = 0.0f;

	private float mAspectRatio = DONT_CARE;

	public VideoPreview(Context context) {
		super(context);
	}

	public VideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(float aspectRatio) {
		if (mAspectRatio != aspectRatio) {
			mAspectRatio = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For 1000x600 at ratio 4/3, 600*4/3=800 is less than 1000, so the width becomes 800. The
		// +.5f rounds, and the measure-spec modes are ignored.
		if (mAspectRatio != DONT_CARE) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (width > height * mAspectRatio) {
				width = (int) (height * mAspectRatio + .5f);
			} else {
				height = (int) (width / mAspectRatio + .5f);
			}
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
