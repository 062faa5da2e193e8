package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The map screen's compass button (btn_navi_north_icon in layer_map_controller); MMapActivity
 * swaps its image for the north-up, heading-up and 3D modes.
 */
public class MNaviImageButton extends ImageButton {

	public MNaviImageButton(Context context) {
		super(context);
	}

	public MNaviImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MNaviImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
