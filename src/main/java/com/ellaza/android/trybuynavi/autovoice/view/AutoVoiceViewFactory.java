/*
 * Inflates autovoice_ui only for a ViewPara with actionType 1; every other action type, and both
 * other overloads, return null.
 */
package com.ellaza.android.trybuynavi.autovoice.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.framework.core.view.factory.ViewFactoryAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;

public class AutoVoiceViewFactory extends ViewFactoryAbs {

	@Override
	public View createView(Context context, ViewPara viewPara) {
		 LayoutInflater  linflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Inflated without a parent, so the caller must attach it; AutoVoiceViewHandler.showView
		 // does this with fill-parent params.
		 return  viewPara.actionType == 1 ? linflater.inflate(R.layout.autovoice_ui, null):null;
	}
	@Override
	public View createView(Context context, ViewGroup parent, ViewPara viewPara) {
		return null;
	}
	@Override
	public View createView(Context context, ViewPara viewPara, Object data) {
		return null;
	}
}
