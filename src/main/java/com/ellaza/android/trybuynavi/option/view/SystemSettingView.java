/*
 * Settings screen layout that mirrors stored options in its child widgets and hands user input
 * back to callers. Each state setter maps an enum value either to a checked radio button or to an
 * on/off switch image, looking the child up by id on every call. Each listener setter attaches a
 * caller's callback to those same ids. The view keeps no state of its own, so callers must track
 * the current values and call the setters again after a change, and the ids must exist in the
 * inflated layout before any setter is used.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ellaza.android.trybuynavi.R;

/**
 * 系统设置界面
 */
public class SystemSettingView extends LinearLayout {
	
	
	/**
	 * 设置白天黑夜模式
	 * 
	 * @param dayNightType
	 */
	public void setDayNightType(DayNightType dayNightType) {
		// A null argument throws NullPointerException at the switch; every constant has its own
		// case, so a non-null value never reaches default.
		switch (dayNightType) {
		case TYPE_AUTO:
			RadioButton mRadioAuto = ((RadioButton) findViewById(R.id.system_setting_radio_auto));
			// Checking a button inside its RadioGroup also fires any listener already set through
			// setDayNightControlListener, so call this before attaching the listener if the
			// callback should not run.
			mRadioAuto.setChecked(true);
			break;
		case TYPE_DAY:
			RadioButton mRadioDay = ((RadioButton) findViewById(R.id.system_setting_radio_day));
			mRadioDay.setChecked(true);
			break;
		case TYPE_NIGHT:
			RadioButton mRadioNight = ((RadioButton) findViewById(R.id.system_setting_radio_night));
			mRadioNight.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置路况开关
	 * 
	 * @param routeInfoType
	 */
	public void setRouteInfoType(RouteInfoType routeInfoType) {
		ImageView mImageRouteInfo;
		switch (routeInfoType) {
		case TYPE_OFF:
			mImageRouteInfo = ((ImageView) findViewById(R.id.system_setting_btn_route_info));
			// The on/off state is shown only by the drawable; nothing here records which one is
			// set.
			mImageRouteInfo.setImageResource(R.drawable.switch_off);
			break;
		case TYPE_ON:
			mImageRouteInfo = ((ImageView) findViewById(R.id.system_setting_btn_route_info));
			mImageRouteInfo.setImageResource(R.drawable.switch_on);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置上帝模式
	 * 
	 * @param godPleaseType
	 */
	public void setGodPleaseType(GodPleaseType godPleaseType) {
		ImageView mImageGodPlease;
		switch (godPleaseType) {
		case TYPE_OFF:
			mImageGodPlease = ((ImageView) findViewById(R.id.system_setting_btn_god_please));
			mImageGodPlease.setImageResource(R.drawable.switch_off);
			break;
		case TYPE_ON:
			mImageGodPlease = ((ImageView) findViewById(R.id.system_setting_btn_god_please));
			mImageGodPlease.setImageResource(R.drawable.switch_on);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 地图模式
	 * 
	 * @param naviViewType
	 */
	public void setMapModeType(NaviViewType naviViewType) {
		// Same radio pattern as setDayNightType, with the same listener effect for anything set
		// through setMapModeControl.
		switch (naviViewType) {
		case TYPE_3D:
			RadioButton mRadio3D = ((RadioButton) findViewById(R.id.system_setting_radio_3d));
			mRadio3D.setChecked(true);
			break;
		case TYPE_CAR:
			RadioButton mRadioCar = ((RadioButton) findViewById(R.id.system_setting_radio_car));
			mRadioCar.setChecked(true);
			break;
		case TYPE_NORTH:
			RadioButton mRadioNorth = ((RadioButton) findViewById(R.id.system_setting_radio_north));
			mRadioNorth.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 路口放大
	 * 
	 * @param crossingZoom
	 */
	public void setCrossingZoom(CrossingZoom crossingZoom) {
		switch (crossingZoom) {
		case TYPE_OFF:
			ImageView mImageCrossingZoom = ((ImageView) findViewById(R.id.system_setting_btn_crossing_zoom));
			mImageCrossingZoom.setImageResource(R.drawable.switch_off);
			break;
		case TYPE_ON:
			ImageView mImageCrossingZoom1 = ((ImageView) findViewById(R.id.system_setting_btn_crossing_zoom));
			mImageCrossingZoom1.setImageResource(R.drawable.switch_on);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 路线全览
	 * 
	 * @param routeInfoOverView
	 */
	public void setRouteInfoOverView(RouteInfoOverView routeInfoOverView) {
		ImageView mImageRouteInfoOverview;
		switch (routeInfoOverView) {
		case TYPE_OFF:
			mImageRouteInfoOverview = ((ImageView) findViewById(R.id.system_setting_btn_route_info_overview));
			mImageRouteInfoOverview.setImageResource(R.drawable.switch_off);
			break;
		case TYPE_ON:
			mImageRouteInfoOverview = ((ImageView) findViewById(R.id.system_setting_btn_route_info_overview));
			mImageRouteInfoOverview.setImageResource(R.drawable.switch_on);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置所在城市
	 * 
	 * @param city
	 */
	public void setCityInfo(String city) {
		// A null or empty name leaves the button's current text unchanged.
		if (city==null||"".equals(city)) {
			return;
		}
		Button mButton = ((Button) findViewById(R.id.system_setting_city_btn));
		mButton.setText(city);
	}
	
	/**
	 * 设置白天黑夜模式
	 * 
	 * @param aListener
	 */
	public void setDayNightControlListener(RadioGroup.OnCheckedChangeListener aListener) {
		RadioGroup mRadioGroup = ((RadioGroup) findViewById(R.id.system_setting_control_day_night));
		// Replaces any listener the group had, since a RadioGroup holds only one.
		mRadioGroup.setOnCheckedChangeListener(aListener);
	}
	
	/**
	 * 设置所在城市
	 * 
	 * @param aListener
	 */
	public void setCityClickListener(View.OnClickListener aListener) {
		// The listener goes on the same button whose text setCityInfo changes.
		findViewById(R.id.system_setting_city_btn).setOnClickListener(aListener);
	}
	
	/**
	 * 设置路况开关
	 * 
	 * @param aListener
	 */
	public void setRouteInfoClickListener(View.OnClickListener aListener) {
		// Clicks arrive on the switch image whose drawable setRouteInfoType sets; the view does
		// not flip it itself, so the listener must call that setter to show the new state.
		findViewById(R.id.system_setting_btn_route_info).setOnClickListener(aListener);
	}
	
	/**
	 * 设置上帝模式
	 * 
	 * @param aListener
	 */
	public void setGodPleaseClickListener(View.OnClickListener aListener) {
		findViewById(R.id.system_setting_btn_god_please).setOnClickListener(aListener);
	}
	
	
	/**
	 * 设置地图模式
	 * 
	 * @param aListener
	 */
	public void setMapModeControl(RadioGroup.OnCheckedChangeListener aListener) {
		RadioGroup mRadioGroup = ((RadioGroup) findViewById(R.id.system_setting_control_map_mode));
		mRadioGroup.setOnCheckedChangeListener(aListener);
	}
	
	/**
	 * 设置路口放大
	 * 
	 * @param aListener
	 */
	public void setCrossingZoomClickListener(View.OnClickListener aListener) {
		findViewById(R.id.system_setting_btn_crossing_zoom).setOnClickListener(aListener);
	}
	
	/**
	 * 设置路线全览
	 * 
	 * @param aListener
	 */
	public void setRouteInfoOverViewClickListener(View.OnClickListener aListener) {
		findViewById(R.id.system_setting_btn_route_info_overview).setOnClickListener(aListener);
	}
	
	
	/**
	 * Constructor used when the view is inflated from XML.
	 */
	public SystemSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemSettingView(Context context) {
        super(context);
    }

    public void init() {
    	
    }
    
    
    /**
     * 白天黑夜模式类型
     */
    public static enum DayNightType {
		/**
		 * Three day/night choices, each matched to one radio button in setDayNightType.
		 */
		TYPE_DAY, TYPE_NIGHT, TYPE_AUTO,
	}
    
    /**
     * 路况开关类型
     */
    public static enum RouteInfoType {
    	/**
    	 * Off/on switch states, matched by name in setRouteInfoType to the two switch drawables.
    	 */
    	TYPE_OFF, TYPE_ON,
    }
    
    /**
     * 上帝模式类型
     */
    public static enum GodPleaseType {
    	TYPE_OFF, TYPE_ON,
    }
    
    
    /**
     * 地图模式类型
     */
    public static enum NaviViewType {
    	/**
    	 * Each value maps to one radio button in setMapModeType.
    	 */
    	TYPE_NORTH, TYPE_CAR, TYPE_3D,
    }
    
    /**
     * 路口放大类型
     */
    public static enum CrossingZoom {
    	TYPE_OFF, TYPE_ON,
    }
    
    
    /**
     * 路线全览类型
     */
    public static enum RouteInfoOverView {
    	TYPE_OFF, TYPE_ON,
    }
}
