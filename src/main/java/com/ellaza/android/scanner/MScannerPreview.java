/*
 * Adds nothing to VideoPreview; the constructor only forwards context and attributes so it can be
 * inflated from XML.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.util.AttributeSet;

import com.ellaza.android.trybuynavi.VideoPreview;

/**
 * 扫描界面的相机预览
 */
public class MScannerPreview extends VideoPreview {

	public MScannerPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
