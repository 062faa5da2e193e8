/*
 * Builds map screen views from a ViewPara's action type, inflating a layout chosen by that number.
 * Any action type it does not handle yields null, and the other two createView overloads always
 * return null.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellaza.android.framework.core.view.factory.ViewFactoryAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;

public class MapViewFactory extends ViewFactoryAbs {
	/**
	 * Action-type codes for the bubble layouts, compared against viewPara.actionType in
	 * createView.
	 */
	public static final int MAP_BUBBLE = 2021;
	public static final int MAP_BUBBLE_LEFT_RIGHT = 2023;
	public static final int MAP_INFO_BUBBLE = 2022;
	@Override
	public View createView(Context context, ViewPara viewPara) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each branch inflates without attaching to a parent, so the caller decides where the view
		// goes.
		if (viewPara.actionType == 1000) {
			view = inflater.inflate(R.layout.map_splash, null, false);
		} else if (viewPara.actionType == 1021) {
			view = inflater.inflate(R.layout.map, null, false);
		} else if (viewPara.actionType == MAP_BUBBLE) {
			view = inflater.inflate(R.layout.map_bubble_left, null, false);
		}else if (viewPara.actionType == MAP_INFO_BUBBLE) {
			view = inflater.inflate(R.layout.map_bubble, null, false);
		}
		else if (viewPara.actionType == 1003) {
			// 从布局中取出相机的 SurfaceView 单独返回
			LinearLayout root = (LinearLayout) inflater.inflate(R.layout.map_ar_camera, null, false);
			SurfaceView surfaceView = (SurfaceView) root.findViewById(R.id.surface_camera);
			// The surface is detached from its inflated root because a view that still has a
			// parent cannot be added to another ViewGroup.
			root.removeView(surfaceView);
			view = surfaceView;
		} else if (viewPara.actionType == MAP_BUBBLE_LEFT_RIGHT) {
			view = inflater.inflate(R.layout.map_bubble_left_right, null, false);
		} 

		return view;
	}

	@Override
	public View createView(Context context, ViewPara viewPara, Object data) {
		return null;
	}


	@Override
	public View createView(Context context, ViewGroup layout,
			ViewPara viewPara) {
		return null;
	}
}
