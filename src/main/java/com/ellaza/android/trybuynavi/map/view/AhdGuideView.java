/*
 * Shows a swipeable first-run guide over the map as pages in a ViewFlipper, and hides itself for
 * good once the user swipes forward past the last page. init locks the activity to portrait, then
 * reads a preference key made of a fixed prefix plus the application version, so each new version
 * shows the guide again. If that key is already true, the view goes GONE at once and orientation
 * is released. onTouchEvent compares the ACTION_DOWN and ACTION_UP positions to pick a direction,
 * and the static isGuideLoaded flag lets other code see that the guide is finished.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;

public class AhdGuideView extends RelativeLayout{
	private Context mContext ;
	/**
	 * Zero-based page position, changed only by completed swipes in onTouchEvent.
	 */
	private int index = 0;	//从0开始计数
	/**
	 * Static, so it is shared by every instance; only the one-argument constructor resets it to 3,
	 * and the XML constructor keeps whatever value it already holds.
	 */
	public static int guideSize = 3;
	private ViewFlipper viewFlipper;
	//滑动
	private float startX;
	//动画
	private Animation enter_lefttoright, exit_lefttoright,
			enter_righttoleft, exit_righttoleft;
	SharedPreferences setting;
	private MapViewEvent mapViewEvent;
	private String FLAG = "ahd_guideview_flag";

	public static boolean isGuideLoaded = false;
	
	public AhdGuideView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		init();
	}
	
	public AhdGuideView(Context context){
		super(context);
		mContext = context;
		guideSize = 3;
		init();
	}
	
	/**
	 * Both casts need an Activity context; any other Context throws ClassCastException here.
	 */
	private void init(){
		((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		NaviApplication app = (NaviApplication) mContext.getApplicationContext();
		// Appending the version means a guide finished in one version does not suppress it in the
		// next.
		FLAG += app.getVersion();//两个版本号区分对待
				
		setting = PreferenceManager.getDefaultSharedPreferences(mContext);
		//读取用户信息
		if(setting.getBoolean(FLAG, false)){
			setVisibility(View.GONE);
			isGuideLoaded = true;
			((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}else{
			LayoutInflater ll = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
			// Inflated without attaching so the title bar can be hidden before the page tree is
			// added.
			View view = ll.inflate(R.layout.ahd_guide, this, false);
			// the layout's title bar serves 软件's 新功能介绍 page; over the map nothing handles it
			view.findViewById(R.id.option_top_layout).setVisibility(View.GONE);
			addView(view);
			// 动画初始化
			enter_lefttoright = AnimationUtils.loadAnimation(mContext, R.anim.enter_lefttoright);
			exit_lefttoright = AnimationUtils.loadAnimation(mContext, R.anim.exit_lefttoright);
			enter_righttoleft = AnimationUtils.loadAnimation(mContext, R.anim.enter_righttoleft);
			exit_righttoleft = AnimationUtils.loadAnimation(mContext, R.anim.exit_righttoleft);

			viewFlipper = (ViewFlipper) findViewById(R.id.ahd_flipper);
		}
	}

	/**
	 * 响应左右滑动事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Only the press position is stored; the direction is decided on release.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			startX = event.getX();
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			float endX = event.getX();
			// A rightward swipe steps back only when not on the first page; at index 0 the release
			// is consumed and nothing changes.
			if(endX > startX && index > 0){
				viewFlipper.setInAnimation(enter_lefttoright);
				viewFlipper.setOutAnimation(exit_lefttoright);
				viewFlipper.showPrevious();
				index--;
			}else if(endX <= startX){
				// With guideSize 3, the index reaches 3 after three forward swipes from the first
				// page, so the fourth forward swipe hides the view, commits the flag and releases
				// the orientation lock.
				if(index == guideSize ){
					setVisibility(View.GONE);
					isGuideLoaded = true;
					SharedPreferences.Editor edit = setting.edit();
					edit.putBoolean(FLAG, true);
					edit.commit();
					((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				viewFlipper.setInAnimation(enter_righttoleft);
				viewFlipper.setOutAnimation(exit_righttoleft);
				viewFlipper.showNext();
				index++;
			}
			// Only ACTION_UP is always consumed here; every other action falls through to the
			// default handling.
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		this.mapViewEvent = mapViewEvent;
	}
}
