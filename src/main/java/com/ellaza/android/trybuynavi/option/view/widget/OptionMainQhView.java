/*
 * A LinearLayout subclass that only forwards the three standard view constructors to its parent
 * and adds no behaviour of its own.
 */
package com.ellaza.android.trybuynavi.option.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OptionMainQhView extends LinearLayout {

	public OptionMainQhView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OptionMainQhView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptionMainQhView(Context context) {
		super(context);
	}
}
