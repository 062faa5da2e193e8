package com.ellaza.android.trybuynavi;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.trybuynavi.datamodel.Weather_data;
import com.ellaza.android.trybuynavi.download.DownLoadManager;
import java.util.HashMap;

public class MMapActivity extends MSubActivity implements
		View.OnClickListener, GpsResultListener, MAitalkListener {

	private ImageView btn_zoomin;
	private ImageView btn_zoomout;
	private Button btn_map_function;
	private ImageButton btn_map_gps_stateinfo;
	private Button btn_map_nearby;
	private Button btn_map_route;
	private Button btn_map_search;
	private Button btn_map_service;
	private Button btn_navi_currentroad;
	private MNaviImageButton btn_navi_north_icon;
	private Animation notice_out;
	private LinearLayout ll_map_fun;
	private LinearLayout ll_navi_scale;
	private LinearLayout ll_navi_view;
	private View ll_navi_midle;
	private TextView tv_weather;
	private View winTitle;

	private long startUnLockTime;
	private int width;

	private int height;

	private LayoutInflater mInflater;

	private ImageButton btn_map_aitalk;
	private ImageButton btn_map_tmc_manager;

	public int map_action = 0;

	private boolean bSimulationNavi = false;
	private boolean bRealTimeNavi = false;

	private RelativeLayout.LayoutParams rightRl;
	private RelativeLayout.LayoutParams topRl;
	private RelativeLayout.LayoutParams midleRl;
	private RelativeLayout.LayoutParams adRl;
	private RelativeLayout.LayoutParams zoomRL;
	private RelativeLayout.LayoutParams scaleRL;
	private RelativeLayout.LayoutParams gpsNoticeRL;
	private RelativeLayout.LayoutParams bottomRl;
	private RelativeLayout.LayoutParams expandRl;
	private RelativeLayout.LayoutParams alignRl;
	private RelativeLayout.LayoutParams viewRl;
	private RelativeLayout.LayoutParams mapBottomRL;
	private RelativeLayout.LayoutParams viewRouteRL;
	private RelativeLayout.LayoutParams arRl;

	private boolean bViewRoute;

	private boolean isVertical = true;

	private boolean bViewMap;

	private String oldWeather;
	
	private View.OnClickListener lis;

	private Animation.AnimationListener animationListener;

	private boolean isGone;

	private Handler mHandler;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		DebugManager.println("MMapActivity", "[P0]onCreate");
		DownLoadManager.setMvActivity(this);
		super.onCreate(savedInstanceState);

		bViewRoute = false;
		bViewMap = false;
		setAutoScale(false);
		MapbarJNI.getInstance(this).setMapActivity(this);
		MapbarJNI.getInstance(this).enableSound(false);
		// Fixes the screen size and the shared map buffer before the layout is inflated.
		initSize();
		mInflater = LayoutInflater.from(MMapActivity.this);
		setContentView(R.layout.layer_map_controller);
		initFuncView();

		Window win = this.getWindow();
		try{
			// If the title's parent cannot be found, winTitle stays null and later title show/hide
			// is skipped.
			winTitle = ((View) win.getDecorView().findViewById(
					android.R.id.title).getParent());
		}catch(Exception e){}
		
		getFromWhere();
	
		// Uses winTitle, so it must run after the lookup above.
		setViewOrientation();

		initView();
		initAnimation();

		readCollectionData();
		readTermData();
		initRouteInfo();

		// The route is hidden for actions 11, 12, 19 and 20 and shown for all others.
		if (map_action != 11
				&& map_action != 12
				&& map_action != 19
				&& map_action != 20) {
			MapbarJNI.getInstance(this).showRoute(true);
		} else {
			MapbarJNI.getInstance(this).showRoute(false);
		}

		initMapParameter();

		setMapParameter();

		// Outside the current country the map lock is always cleared before lockMap applies it.
		if (GpsInfo.bInCurrentCountry == false) {
			ResultContainer.bLockMap = false;
		}

		lockMap(ResultContainer.bLockMap);

		if (Configs.SETTINGS_SHOW_EXPANDVIEW == 1
				|| Configs.SETTINGS_MAPTYPE == 0
				|| Configs.SETTINGS_MAPTYPE == 3) {
			// 隐藏扩展信息
			MapbarJNI.getInstance(this).showExpandView(false, 0, 0);
		}

		setExpandViewEnable(false);
		showExpandView(false);
		setCarAndCell();
		showTrack();
		refresh();

		startUnLockTime = System.currentTimeMillis();

		setAppTitle();
		MapbarJNI.getInstance(MMapActivity.this).getMAitalkManager()
				.setOnAitalkListener(this);
        // Without full function, cell location is forced to 1 and the tmc and aitalk buttons are
        // hidden.
        if(!ResultContainer.bFullFunction){
        	GpsInfo.bCellConnected = false;
    		Configs.SETTINGS_CELLLOCATION = 1;
    		btn_map_tmc_manager.setVisibility(View.GONE);
    		btn_map_aitalk.setVisibility(View.GONE);//没有功能去掉该控件
        }
        MapbarJNI.getInstance(MMapActivity.this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
        // When expired but still in use, these buttons get lis as their click handler.
        if(ResultContainer.bHaveExpired&&ResultContainer.bContinueUse){
      	  btn_map_aitalk.setOnClickListener(lis);
            btn_map_tmc_manager.setOnClickListener(lis);
            btn_navi_north_icon.setOnClickListener(lis);
            btn_map_gps_stateinfo.setOnClickListener(lis);
            btn_map_search.setOnClickListener(lis);
            btn_map_nearby.setOnClickListener(lis);
            btn_navi_currentroad.setOnClickListener(lis);
            btn_map_service.setOnClickListener(lis);
            btn_map_function.setOnClickListener(lis);
            btn_map_route.setOnClickListener(lis);
      }
	}

	private void showTrack() {
		String track = ResultContainer.getHistoryShowTrack(this);
		if (!TextUtils.isEmpty(track))
			MapbarJNI.getInstance(MMapActivity.this).showTrack(track);

	}

	/**
	 * GPS dialog show
	 */
	@Override
	public void showGpsNotice() {
		// The notice is sent at most once, then the flag is cleared. It is skipped while viewing a
		// route or when GPS is connected.
		if (bViewRoute == false && GpsInfo.mConnected == false
				&& ResultContainer.bShowGpsNotice == true) {
			mHandler.sendEmptyMessage(17);
			ResultContainer.bShowGpsNotice = false;
		}
	}

	public void refreshWeather(Weather_data weather) {
		// A null weather changes nothing.
		if (weather != null) {
			StringBuffer strWeather = new StringBuffer();
			strWeather.append(weather.state);
			strWeather.append(" " + weather.qiwen);
			strWeather.append(" " + weather.fengli);
			strWeather.append(" " + weather.ziwaixian);

			// The text is set only when the formatted string differs from the last one.
			if (oldWeather == null
					|| !oldWeather.equals(strWeather.toString())) {
				oldWeather = strWeather.toString();
				tv_weather.setText(strWeather.toString());
			}

			// Leaves the view as it is while navigating with the map locked.
			if (!((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap)) {
				ll_navi_view.setVisibility(View.VISIBLE);
			}
		}

	}

	public void getWeather(Point ctrPt) {
		if (Configs.SETTINGS_WEATHER == 1) {
			int cityId = MapbarJNI.getInstance(this).getCityIDByPoint(ctrPt.x,
					ctrPt.y);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(
					cityId);
			// An unknown city hides the weather view.
			if (cityName == null) {
				ll_navi_view.setVisibility(View.GONE);
			} else {
				if (ResultContainer.hm_getTheWeather == null) {
					ResultContainer.hm_getTheWeather = new HashMap<String, Weather_data>();
				}
				Weather_data olddata = ResultContainer.hm_getTheWeather
						.get(cityName);
				String nowTime = ResultContainer.simpleDateFormat
						.format(System.currentTimeMillis());
				// A cached entry is reused only while its getTime equals the current time
				// formatted by simpleDateFormat. Otherwise the view is hidden until native code
				// returns new weather.
				if (olddata != null && olddata.getTime.equals(nowTime)) {
					refreshWeather(olddata);
				} else {
					ll_navi_view.setVisibility(View.GONE);
					MapbarJNI.getInstance(this).getWeather(cityName, nowTime);
				}
			}

		}
	}

	private void initAnimation() {
		notice_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// The view does not keep the faded state once the animation ends.
		notice_out.setFillAfter(false);
		notice_out.setAnimationListener(animationListener);
	}

	private boolean initSize() {
		boolean isChanged = false;
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		// A square screen counts as landscape.
		if (width < height) {
			isVertical = true;
		} else {
			isVertical = false;
		}

		if (width != ResultContainer.SCREEN_WIDTH
				|| height != ResultContainer.SCREEN_HEIGHT) {
			// keep the map size even
			ResultContainer.SCREEN_WIDTH = (width / 2) * 2;
			ResultContainer.SCREEN_HEIGHT = (height / 2) * 2;

			// The buffer is reallocated and handed to initMap only when the pixel count changes,
			// so a rotation that swaps width and height keeps the old array; resetSize below still
			// runs on every size change.
			if (ResultContainer.SCREEN_WIDTH * ResultContainer.SCREEN_HEIGHT != ResultContainer.mMapImageRGB.length) {
				ResultContainer.mMapImageRGB = new int[ResultContainer.SCREEN_WIDTH
						* ResultContainer.SCREEN_HEIGHT];
				MapbarJNI
						.getInstance(this)
						.initMap(
								ResultContainer.mMapImageRGB,
								ResultContainer.SCREEN_WIDTH,
								ResultContainer.SCREEN_HEIGHT);
			}

			MapbarJNI.getInstance(this).resetSize(ResultContainer.SCREEN_WIDTH,
					ResultContainer.SCREEN_HEIGHT);

			isChanged = true;
		}

		return isChanged;
	}

	private void setZoomAndScaleOrientation() {
		// zoomin,zoomout and scale change to portrait or landscape when
		// expandview is showing, prepare data
		if (!isVertical && !bViewRoute
				&& ll_navi_midle.getVisibility() == View.GONE) {
			btn_zoomin
					.setImageResource(R.drawable.zoomin_land_show_background);
			btn_zoomout
					.setImageResource(R.drawable.zoomout_land_show_background);

			zoomRL.bottomMargin = 0;

			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			scaleRL.addRule(RelativeLayout.BELOW, 0);
			scaleRL.addRule(RelativeLayout.LEFT_OF, R.id.btn_zoomout);

			// measure(0, 0) is an UNSPECIFIED spec, so the measured heights are the views' wanted
			// sizes before any layout pass.
			btn_zoomin.measure(0, 0);
			btn_zoomout.measure(0, 0);
			ll_navi_scale.measure(0, 0);
			// Sets the scale's top margin so its bottom lines up with the bottom of zoomout, e.g.
			// 60 + 60 - 30 = 90.
			scaleRL.topMargin = btn_zoomin.getMeasuredHeight()
					+ btn_zoomout.getMeasuredHeight()
					- ll_navi_scale.getMeasuredHeight();

		} else if (!isVertical && !bViewRoute
				&& ll_navi_midle.getVisibility() == View.VISIBLE
				&& isGone == false) {
			btn_zoomin
					.setImageResource(R.drawable.zoomin_land_show_background);
			btn_zoomout
					.setImageResource(R.drawable.zoomout_land_show_background);

			zoomRL.bottomMargin = 0;

			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			scaleRL.addRule(RelativeLayout.BELOW, 0);
			scaleRL.addRule(RelativeLayout.LEFT_OF, R.id.btn_zoomout);

			btn_zoomin.measure(0, 0);
			btn_zoomout.measure(0, 0);
			ll_navi_scale.measure(0, 0);
			scaleRL.topMargin = btn_zoomin.getMeasuredHeight()
					+ btn_zoomout.getMeasuredHeight()
					- ll_navi_scale.getMeasuredHeight();

		} else {
			btn_zoomin.setImageResource(R.drawable.zoomin_show_background);
			btn_zoomout.setImageResource(R.drawable.zoomout_show_background);

			if (isVertical && !bViewRoute) {
				// Relies on ll_map_fun having been measured already, as setViewOrientation does in
				// portrait.
				zoomRL.bottomMargin = ll_map_fun.getMeasuredHeight();
			} else {
				zoomRL.bottomMargin = 0;
			}
			if (bViewRoute) {
				zoomRL.addRule(RelativeLayout.BELOW, R.id.ll_view_title);
			}

			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scaleRL.addRule(RelativeLayout.BELOW, R.id.btn_zoomout);
			scaleRL.addRule(RelativeLayout.LEFT_OF, 0);
			scaleRL.topMargin = 2;
		}
	}

	private void setViewOrientation() {
		if (!isVertical) { // 横屏
			// An anchor of 0 removes that rule, so each branch clears the other orientation's
			// rules.
			rightRl.addRule(RelativeLayout.BELOW, 0);
			topRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			midleRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			adRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			viewRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_navi_right);
			bottomRl.addRule(RelativeLayout.RIGHT_OF, R.id.ll_expandview_align);
			gpsNoticeRL.addRule(RelativeLayout.RIGHT_OF,
					R.id.ll_expandview_align);
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			expandRl.addRule(RelativeLayout.LEFT_OF, R.id.ll_expandview_align);
			// In landscape the bar is as wide as the screen height; -1 is MATCH_PARENT in
			// portrait.
			mapBottomRL.width = height;
			viewRouteRL.bottomMargin = 6;
			// Scales with the shorter side, e.g. 480*75/320 = 112 in landscape, 480*120/320 = 180
			// in portrait.
			arRl.bottomMargin = Math.min(width, height) * 75 / 320;
			if (winTitle != null) {
				winTitle.setVisibility(View.GONE);
				Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight;
			}

			// Native expand view size changes only when the orientation changes. Landscape gives
			// it half the width, e.g. 800x480 becomes 400x480.
			if (isVertical != ResultContainer.isVertical) {
				MapbarJNI.getInstance(this).initExpandViewSize(
						ResultContainer.SCREEN_WIDTH / 2,
						ResultContainer.SCREEN_HEIGHT);
				ResultContainer.isVertical = isVertical;
			}
			// Multiplying before dividing keeps integer precision, e.g. min side 480 gives
			// 480*4/320 = 6 (portrait: 9).
			ResultContainer.offsetDiff_on25DType = Math.min(width, height) * 4/ 320;
		} else { // 竖屏
			rightRl.addRule(RelativeLayout.BELOW, R.id.ll_navi_midle);
			topRl.addRule(RelativeLayout.LEFT_OF, 0);
			midleRl.addRule(RelativeLayout.LEFT_OF, 0);
			adRl.addRule(RelativeLayout.LEFT_OF, 0);
			viewRl.addRule(RelativeLayout.LEFT_OF, 0);
			bottomRl.addRule(RelativeLayout.RIGHT_OF, 0);
			gpsNoticeRL.addRule(RelativeLayout.RIGHT_OF, 0);
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			alignRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			expandRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			expandRl.addRule(RelativeLayout.ABOVE, R.id.ll_expandview_align);
			mapBottomRL.width = -1;
			// Measured here because the layout pass has not run yet.
			ll_map_fun.measure(0, 0);
			viewRouteRL.bottomMargin = ll_map_fun.getMeasuredHeight()
					+ 6;
			arRl.bottomMargin = Math.min(width, height) * 120 / 320;
			if (winTitle != null) {
				winTitle.setVisibility(View.VISIBLE);
				// The title bar height counts only when isNotSetMapParameter() is false.
				if (!isNotSetMapParameter()) {
					Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight
							+ ResultContainer.titleBarHeight;
				} else {
					Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight;
				}
			}

			// Portrait gives the expand view half the height, e.g. 480x800 becomes 480x400.
			if (isVertical != ResultContainer.isVertical) {
				MapbarJNI.getInstance(this).initExpandViewSize(
						ResultContainer.SCREEN_WIDTH,
						ResultContainer.SCREEN_HEIGHT / 2);
				ResultContainer.isVertical = isVertical;
			}
			ResultContainer.offsetDiff_on25DType = Math.min(width, height) * 6/ 320;
		}
	}
}
