/*
 * Builds the vertical button column on the left of the map screen and keeps its visibility in step
 * with the navigation state. The column holds the my-position, OBD, hotel, reality/AR,
 * delete-via-points and view-control buttons. The navigation manager drives it through
 * onNaviViewChangeEvent with integer event codes: a first switch adjusts buttons and flags, and a
 * second switch manages the two traffic progress bars, with some first-switch cases returning
 * early so the second is skipped. Flags such as isAr, isNavi, isRouteView and isNaviViewed carry
 * state from one event to the next. In landscape several controls are handed to the bottom bar, so
 * setBottomBar, setToolBar, setTmcProgress and setViewEvent must be called before events or clicks
 * arrive.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.android.framework.Global;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.MRoutePoisInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.autovoice.action.AutoVoiceAction;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.pnd.view.PndViewActivity;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.DialogUtil;
import com.ellaza.android.trybuynavi.util.MapNaviAnalysis;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;
import com.ellaza.android.trybuynavi.util.Utility;

/**
 * 地图界面左侧竖排按钮栏（定位、OBD、酒店、实景导航等）
 */
public class MapLeftBar extends LinearLayout implements View.OnClickListener, NaviViewEvents,
		NaviManager.NaviDataChange, NaviManager.ObdShowChanged {
	private ImageButton imbtn_mycar;
	private ImageButton imbtn_obd;
	private ImageButton imbtn_hotel;
	private ImageView btn_six_add_vertical;
	private View ll_view;
	private SharedPreferences sp;
	private FrameLayout frameLayout;
	private FrameLayout frameLayout2;
	/**
	 * Preference key for the one-time guide image; tapping the image stores false under it, so
	 * later instances hide the image at construction.
	 */
	private String SHOW_GOOBD_GUIDE = "show_goobd_guide";
	/**
	 * True only when the guide image was still enabled at construction and has not been tapped
	 * since; every path that hides the column buttons checks it before touching
	 * btn_six_add_vertical.
	 */
	boolean showGuideLeft;
	private ImageButton imbtn_del_via;
	private ImageButton imbtn_reality;
	private ImageButton imbtn_reality_s;
	private MapToolsBar toolBar;
	private MapTmcProgress tmcProgressLeft;
	private MapTmcProgress tmcProgressRight;
	private View map_leftbar;
	/**
	 * Camera preview supplied by setCarmeraView; while it is non-null and visible, the bar counts
	 * as being in real navigation and the setVisibility override ignores every change.
	 */
	private SurfaceView cameraView;
	private Context mContext;
	/**
	 * Zoom level saved on event 34 under EXIT_NAVI_LEVEL and read back here at construction; 0
	 * means nothing was saved yet, which event 28 turns into zoom 12.
	 */
	private int exitNaviZoom = 0;
	/**
	 * Set and cleared only by event 20; while true, most handlers hide the position, OBD and hotel
	 * buttons and keep the traffic bars closed.
	 */
	private boolean isAr = false;
	/**
	 * True from event 4 or 7 until a non-simulated event 5 or 6; it decides whether leaving AR
	 * restores the position button and whether event 28 may switch its icon.
	 */
	private boolean isNavi = false;
	
	/**
	 * True only between route-view events 1/17 and the next navigation event; event 40 touches the
	 * delete-via button only while this is set.
	 */
	private boolean isRouteView = false;
	/**
	 * Set by event 4 and cleared by event 34, so changeView(mp) and event 28 can tell whether a
	 * navigation view was shown since the last exit.
	 */
	private boolean isNaviViewed = false;
	private MapBottomBar bottomBar;
	private ViewEventAbs viewEvent;
	private Configuration config;
	/**
	 * Last value passed to setTmcProgressVisibility, replayed by event 19.
	 */
	private boolean isProgressShow=false;
	/**
	 * Returned by isShowTmc; set true when navigation starts (event 4, or event 8 outside AR) and
	 * false on events 1, 6, 7, 15 and 17.
	 */
	private boolean showTmc = false;

	public MapLeftBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MapLeftBar(Context context) {
		super(context);
		initView(context);
	}
	
	public void setBottomBar(MapBottomBar bottomBar) {
		this.bottomBar = bottomBar;
	}
	
	public void setToolBar(MapToolsBar toolBar) {
		this.toolBar = toolBar;
	}
	
	/**
	 * The left bar gets show type 1 and the right bar type 2. setTmcProgressVisibility later shows
	 * the left one in portrait and the right one in landscape. Both must be non-null, since later
	 * events call them without checks.
	 */
	public void setTmcProgress(MapTmcProgress left,MapTmcProgress right,MapTopInfoBar topInfoBar) {
		tmcProgressLeft = left;
		tmcProgressLeft.setShowType(1);
		tmcProgressLeft.setInfoBar(topInfoBar);
		tmcProgressRight = right;
		tmcProgressRight.setShowType(2);
		tmcProgressRight.setInfoBar(topInfoBar);
		updateTmcProgress4Oriention();
	}

	public boolean isAr() {
		return isAr;
	}

	/**
	 * Inflates the layout with no parent and then adds it as the only child, so its layout params
	 * are set by hand. The 60dp bottom margin matches the portrait margin that changeView()
	 * reapplies.
	 */
	private void initView(Context context) {
		mContext=context;
		map_leftbar = LayoutInflater.from(mContext).inflate(
				R.layout.map_leftbar, null);
		imbtn_mycar = (ImageButton) map_leftbar.findViewById(R.id.imbtn_mycar);
		imbtn_obd = (ImageButton) map_leftbar.findViewById(R.id.imbtn_obd);
		imbtn_hotel = (ImageButton) map_leftbar.findViewById(R.id.imbtn_hotel);
		btn_six_add_vertical = (ImageView) map_leftbar.findViewById(R.id.btn_six_add_vertical);
		ll_view = map_leftbar.findViewById(R.id.ll_view);
		imbtn_del_via = (ImageButton) map_leftbar.findViewById(R.id.imbtn_del_via);
		imbtn_reality = (ImageButton) map_leftbar.findViewById(R.id.imbtn_reality);
		imbtn_reality_s = (ImageButton) map_leftbar.findViewById(R.id.imbtn_reality_s);

		imbtn_mycar.setOnClickListener(this);
		imbtn_obd.setOnClickListener(this);
		imbtn_hotel.setOnClickListener(this);
		imbtn_reality.setOnClickListener(this);
		imbtn_reality_s.setOnClickListener(this);
		imbtn_del_via.setOnClickListener(this);
		sp=PreferenceManager.getDefaultSharedPreferences(mContext);
		// Both frame wrappers default to visible when the preference was never written; isObdShow
		// and isHotelShow can change them later.
		boolean b = sp.getBoolean("SETTINGGPOBD", true);
		boolean b_hotel = sp.getBoolean("SETTINGGPOBD", true);
		frameLayout=(FrameLayout) map_leftbar.findViewById(R.id.btn_obd);
		frameLayout2=(FrameLayout) map_leftbar.findViewById(R.id.btn_hotel);
		if(b){
		frameLayout.setVisibility(View.VISIBLE);
		}else{
		frameLayout.setVisibility(View.GONE);
		}
		if(b_hotel){
		frameLayout2.setVisibility(View.VISIBLE);
		}else{
		frameLayout2.setVisibility(View.GONE);
		}
		// The guide image is wired only while its preference is still true. The tap writes false
		// with commit before the hotel activity starts, so the next construction hides the image.
		boolean showGuide = sp.getBoolean(SHOW_GOOBD_GUIDE, true);
			if(showGuide){
				btn_six_add_vertical.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sp.edit().putBoolean(SHOW_GOOBD_GUIDE, false).commit();
						btn_six_add_vertical.setVisibility(GONE);
						showGuideLeft=false;
						Intent intent=new Intent();
						intent.setClass(mContext, PndViewActivity.class);
						mContext.startActivity(intent);
						MapbarExternal.onEvent(mContext, "try_buy_hotel", "首页酒店");
					}
				});
				showGuideLeft=true;
			}else{
				btn_six_add_vertical.setVisibility(View.GONE);
			}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, Utility.dipTopx(context, 60));
		map_leftbar.setLayoutParams(lp);

		addView(map_leftbar);
		context.getResources().getConfiguration();
		// Registers this bar for view events, data changes and OBD/hotel visibility callbacks on
		// the shared manager.
		NaviManager.getNaviManager().addNaviViewControllers(this);
		NaviManager.getNaviManager().addDataChangeListener(this);
		NaviManager.getNaviManager().setObdListener(this);
		exitNaviZoom = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt("EXIT_NAVI_LEVEL", 0);
	}
	
	@Override
	public void onNaviDataChange(NaviData naviData) {
	}
	
	/**
	 * Must be set before any click on the reality, delete-via or voice buttons, since those paths
	 * send actions through it.
	 */
	public void setViewEvent(ViewEventAbs viewEvent){
		this.viewEvent = viewEvent;
	}

	/**
	 * Captures the parent view through its drawing cache and returns a processed drawable, or null
	 * when no cache bitmap was produced.
	 */
	private Drawable truncateScreen() {
		View rootView = viewEvent.getParentView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap bm = rootView.getDrawingCache();
		BitmapDrawable drawable = null;
		if (bm == null) {
			return drawable;
		}
		bm = Utility.getBitmapBg(bm);
		drawable = new BitmapDrawable(bm);
		rootView.setDrawingCacheEnabled(false);
		return drawable;
	}

	/**
	 * Returns true when the screen is already portrait. Otherwise it stores voice_key in the
	 * global data, requests portrait and returns false, so the caller opens nothing on this click.
	 */
	private boolean isPortrait() {
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		} else {
			Global.addData("voice_key", 8);
			((Activity) mContext)
					.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imbtn_mycar:
			locationMyposition(view);
			break;
		case R.id.imbtn_voice:
			// 进入语音全局页之前，先确认屏幕为竖屏，否则切换为竖屏
			if(isPortrait()){
				ViewPara ap = new ViewPara();
				ap.actionType = 1;
				viewEvent.sendActionAndPushHistory(ap,
						AutoVoiceAction.class);
			}
			break;
		case R.id.imbtn_del_via:
			delViaStartRoute();
			break;
		// 现实导航按钮
		case R.id.imbtn_reality:
		case R.id.imbtn_reality_s:
			((NaviApplication) mContext.getApplicationContext())
					.setTrackMode(false);
				// Without a camera view, action 1003 opens the AR screen, both reality icons
				// switch to the back-to-map image, and event 20 with the ar type follows;
				// onNaviViewChangeEvent handles that code.
				if (cameraView == null) {
					ViewPara viewPara2 = new ViewPara();
					viewPara2.setActionType(1003);
					
					viewEvent.sendActionAndPushHistory(viewPara2);
					imbtn_reality.setImageResource(R.drawable.btn_tomap_bg);
					imbtn_reality_s.setImageResource(R.drawable.btn_tomap_bg);
					NaviManager.getNaviManager().sendNaviViewEvents(
							20,
							NaviManager.NaviViewType.ar);
				} else {
					// A visible preview means AR is on, so this click returns to maps and resets
					// viewEvent; a hidden one re-enters AR.
					if (cameraView.getVisibility() == View.VISIBLE) {
								NaviManager.getNaviManager().sendNaviViewEvents(
										20,
										NaviManager.NaviViewType.maps);
						viewEvent.reset();
					} else {
						NaviManager.getNaviManager().sendNaviViewEvents(
								20,
								NaviManager.NaviViewType.ar);
					}
				}
			break;
		case R.id.imbtn_hotel:
			Intent intent=new Intent();
			intent.setClass(mContext, PndViewActivity.class);
			mContext.startActivity(intent);
			MapNaviAnalysis.onEvent(mContext, "try_buy_hotel", "首页酒店");
			break;
		case R.id.imbtn_obd:
			goObdApp();
			break;
		default:
			break;
		}
	}

	/**
	 * 全览路线
	 */
	public void lookAllRoute() {
		// isShowBusOrWalk is a static field of MapBottomBar, so the choice between a bus/walk
		// overview and a driving overview follows whatever last set it; events 14, 40 and 37 are
		// then sent in that order.
		if (MapBottomBar.isShowBusOrWalk) {
			// 全览公交路线
			NaviManager.getNaviManager().showFullBusWalk();
		} else {
			// 全览驾车路线
			NaviManager.getNaviManager().viewRoute();
		}
		NaviManager.getNaviManager().sendNaviViewEvents(
				14, false);
		NaviManager.getNaviManager().sendNaviViewEvents(
				40, true);
		NaviManager.getNaviManager().sendNaviViewEvents(
				37);
	}

	/**
	 * 自己位置，地图定位状态控制
	 * 每点击一次自己位置，都定位到自己位置，并显示定位精度
	 * @param paramView
	 */
	public void locationMyposition(View paramView) {
		// Outcomes in order: with the cursor off centre and a route present, relock the map on the
		// car; with no fix, or a fix at longitude or latitude 0, show the positioning toast; off
		// centre without a route, centre on my position and show its accuracy; already centred,
		// send event 32 and re-enable location.
		NaviApplication mp = (NaviApplication) mContext
				.getApplicationContext();

		// 坐标不在中心且存在路线时，锁定地图回到车标
		if (!(NaviManager.getNaviManager().isCursorCener())
				&& NaviManager.getNaviManager().getNaviController().isRouteExist()) {

			// 导航、路线界面
			NaviManager.getNaviManager().getNaviController().setMapOperationType(0);
			// 设置车标
			NaviManager.getNaviManager().getNaviController()
					.setCarImage(true);
			NaviManager.getNaviManager().disEnableLoc();
			
			// changeView(mp) acts only after a navigation view was shown, so on a plain route
			// screen this step changes nothing.
			changeView(mp);
			
			// 地图锁定
			NaviManager.getNaviManager().getNaviController().doLockMap(true);
			// 取消图标定位
			NaviManager.getNaviManager().disEnableLoc();
			
			// 首先判断gps有没有定位上
		} else if (!mp.isLocated()) {
			// 如果没有GPS就提示
			DialogUtil.showToast(
					mContext,
					R.string.mapview_toast_positioning);

		} else if (mp.getMyPosPoi().getLon() == 0
				|| mp.getMyPosPoi().getLat() == 0) {
			// 坐标无效时同样提示正在定位
			DialogUtil.showToast(mContext, R.string.mapview_toast_positioning);

		} else {
			// Turns on track mode, sends event 29 with 2 and sets display mode 2 before
			// recentring, then names the bubble POI with the mypoi string.
			if (!(NaviManager.getNaviManager().isCursorCener())) {
				POIObject tpoi = mp.getMyPosPoi();
				tpoi.setName(mContext.getString(R.string.mypoi));
				mp.setMyPosPoi(tpoi);
				((NaviApplication) mContext.getApplicationContext())
						.setTrackMode(true);
				NaviManager.getNaviManager().sendNaviViewEvents(
						29,
						2);
				((NaviApplication) mContext.getApplicationContext())
						.setDisplayMode(mContext,
								2);
				// Accuracy stays -1 when there is no location object, so no suffix is added.
				// Otherwise the float is truncated, so 25.7 becomes 25, and the formatted text is
				// appended in parentheses.
				int accuracy = -1;
				if (mp.getLocation() != null) {
					accuracy = (int) mp.getLocation().getAccuracy();
				}
				if (accuracy >= 0) {
					String precision = "";
					// If the format resource is missing, precision stays empty and the name gains
					// just "()".
					try {
						precision = String.format(
								mContext.getString(R.string.mapview_precision),
								accuracy
								);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
					tpoi.setName(tpoi.getName() + "(" + precision + ")");
				}
				NaviManager.getNaviManager().getNaviLocation().showMyLocTip();
				mp.setCenterPoi(mp.getMyPosPoi());
				mp.setBubblePoi(tpoi);
				// 设置地图操作状态为以我为中心
				NaviManager.getNaviManager().getNaviController().setMapOperationType(1);

				float zoomLevel = NaviManager.getNaviManager()
						.getNaviMapView().getController().getZoomLevel();
				// Zoom is raised to at least 12 before centring: 8.5 becomes 12, while 14.2 is
				// kept.
				if (zoomLevel < 12) {
					zoomLevel = 12;
				}
				NaviManager.getNaviManager()
						.getNaviMapView()
						.getController()
						.setZoomAndCenter(zoomLevel,
								mp.getMyPosPoi().getPoint());
				
				NaviManager.getNaviManager().cursorInCenter();
				imbtn_mycar.setImageDrawable(null);
				imbtn_mycar.setImageResource(R.drawable.mylocation_normal);
				// The same icon goes on the active position button, which belongs to the bottom
				// bar in landscape.
				get_imbtn_mycar().setImageResource(R.drawable.mylocation_normal);
				NaviManager.getNaviManager().showButtonTip(imbtn_mycar,
						"再次点击进入罗盘模式");

				// Navi type 2 replaces the normal icon with the 3D one and turns on the 3D
				// compass.
				if (2 == NaviManager.getNaviManager().getNaviController()
						.getNaviType()) {
					imbtn_mycar.setImageDrawable(null);
					imbtn_mycar.setImageResource(R.drawable.mylocation_3d);
					get_imbtn_mycar().setImageResource(R.drawable.mylocation_3d);
					NaviManager.getNaviManager().getNaviLocation()
							.enableCompass3D();
				}
			} else {
				// When the cursor is already centred, the click sends event 32 with the active
				// position button and re-enables location.
				NaviManager.getNaviManager().sendNaviViewEvents(
						32,
						get_imbtn_mycar());
				NaviManager.getNaviManager().enableLoc();
			}
		}
	}
	/**
	 * 打开OBD应用，未安装时进入引导页
	 */
	public void goObdApp(){
		// A missing package is caught and leaves packageInfo null, which routes to the local guide
		// through install().
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo("com.ellaza.obd", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			install();
		}else{
			// Only the first character of versionName is read as the major version: "2.3.1" gives
			// 2 and opens MainActivity, while "1.8" gives 1 and opens the older guide activity.
			int version=Integer.valueOf(packageInfo.versionName.substring(0, 1));
			if(version>=2){
				callObd2d();
			}else{
				callObd();
			}
		}
	}
	/**
	 * 2.x及以上版本调用
	 */
	private void callObd2d(){
		Intent mIntent = new Intent();
		ComponentName comp = new ComponentName("com.ellaza.obd", "com.ellaza.android.obd.MainActivity");
		mIntent.setComponent(comp);
		// Starts in a new task, which Android requires when the starting context is not an
		// activity.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(mIntent);
	}
	/**
	 * 2.x以下版本调用
	 */
	private void callObd(){
			Intent mIntent = new Intent();
			ComponentName comp = new ComponentName("com.ellaza.obd", "com.ellaza.obd.Activity_Guide");
			mIntent.setComponent(comp);
			mIntent.setAction("com.ellaza.obd.Activity_Guide");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);
	}
	/**
	 * 用户没有安装obd时的显示
	 */
	private void install(){
		// Opens the Activity_Guide class of this package, not the OBD app's own guide.
		Intent intent=new Intent();
		intent.setClass(mContext, Activity_Guide.class);
		mContext.startActivity(intent);
	}
	/**
	 * 获得自车按钮
	 * @return
	 */
	public View getMyCarView() {
		return imbtn_mycar;
	}
	/**
	 * 得到view
	 */
	private ImageButton get_imbtn_mycar(){
		// In landscape the position button lives on the bottom bar, so bottomBar must be set
		// before this runs in that orientation.
		return isLandscape() ? bottomBar.get_imbtn_mycar() : imbtn_mycar;
	}
	/**
	 * 是否真实导航
	 */
	public boolean isRealNavi() {
		// True only when a camera view was supplied and is currently visible.
		if(cameraView==null){
			return false;
		} else {
			return cameraView != null && cameraView.getVisibility() == View.VISIBLE;
		}
	}
	/**
	 * Acts only once a navigation view was shown. It then hides both reality buttons while
	 * simulating and shows the reality layout otherwise.
	 */
	private void changeView(NaviApplication mp){
		if (isNaviViewed) {
			if (NaviManager.getNaviManager().getNaviController().isSimulating()) {
				imbtn_reality.setVisibility(GONE);
				imbtn_reality_s.setVisibility(GONE);
			}else{
				setRealityShow(true);
			}
		}}
	public void setCarmeraView(SurfaceView mCameraView) {
		cameraView = mCameraView;
	}
	
	/**
	 * 设置现实布局显示
	 * @param isShow
	 */
	private void setRealityShow(boolean isShow) {
		// Forces the bar visible first. Unless simulating, only AR shows a reality button
		// (imbtn_reality in portrait, imbtn_reality_s in landscape); outside AR both stay hidden.
		setVisibility(View.VISIBLE);
		config=mContext.getResources().getConfiguration();
		if(NaviManager.getNaviManager().getNaviController().isSimulating()){
			imbtn_reality.setVisibility(GONE);
			imbtn_reality_s.setVisibility(GONE);
		}else{
			if(isAr){
				if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
					imbtn_reality.setVisibility(GONE);
					imbtn_reality_s.setVisibility(isShow?VISIBLE:GONE);
				}else{
					imbtn_reality.setVisibility(isShow?VISIBLE:GONE);
					imbtn_reality_s.setVisibility(GONE);
				}
			}else{
				if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
					imbtn_reality_s.setVisibility(GONE);
					imbtn_reality.setVisibility(GONE);
				}else{
					imbtn_reality.setVisibility(GONE);
					imbtn_reality_s.setVisibility(GONE);
				}
			}
			// 视图控制布局
			imbtn_view_show(isShow?false:true);
			if (isShow) {
				// 自车位置
				imbtn_mycar.setVisibility(GONE);
				//obd
				imbtn_obd.setVisibility(GONE);
				imbtn_hotel.setVisibility(GONE);
				if(showGuideLeft){
					btn_six_add_vertical.setVisibility(GONE);
				}
			}
			// 删除途径点
			if (!isShow) {
				imbtn_del_via.setVisibility(GONE);
			}
			toolBar.setIfRealityNavi(isShow);
		}
	}
	
	private boolean isLandscape() {
		Configuration config = getResources().getConfiguration();
		return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * 设置自车位置和视图控制
	 * 
	 * @param isShow
	 *            false 暂停引导，搜索详情 车辆定位自车位置，地图放缩按钮，导航主界面 车辆定位自车位置按钮（视图控制）
	 */
	private void setMyCarShow(boolean isShow) {
		// Hides whichever reality button does not belong to the current orientation. With isShow
		// true it shows the position button and hides the view controls; with false it does the
		// reverse and also hides delete-via.
		setVisibility(View.VISIBLE);
		config=mContext.getResources().getConfiguration();
		if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
			imbtn_reality.setVisibility(GONE);
		}else{
			imbtn_reality_s.setVisibility(GONE);
		}
		imbtn_mycar_show(isShow);
		imbtn_view_show(isShow ? false : true);
		//删除途径点
		if (!isShow) {
			imbtn_del_via.setVisibility(GONE);
		}
	}
	/**
	 * 设置整体显示与消失
	 * @param ifViewAll	是否全览
	 */
	public void viewShowAllBtn(boolean ifViewAll){
		// The position button is shown only outside full view. The view controls, delete-via and
		// both reality buttons are hidden, and the tool bar leaves reality mode.
		setVisibility(View.VISIBLE);
		imbtn_mycar_show(!ifViewAll);
		imbtn_view_show(false);
		imbtn_del_via.setVisibility(GONE);
		imbtn_reality.setVisibility(GONE);
		toolBar.setIfRealityNavi(false);
		imbtn_reality_s.setVisibility(GONE);
	}

	/**
	 * 全览地图等按钮相关控制
	 */
	private void imbtn_view_show(boolean isShow) {
		// In landscape the view controls sit on the bottom bar, and showing them hides its
		// position button. In portrait ll_view is toggled, and showing it hides the column's own
		// buttons.
		if (isLandscape()) {
			bottomBar.imbtn_view_plus_show(isShow);
			if (isShow) {
				bottomBar.imbtn_mycar_show(false);
			}
		} else {
			ll_view.setVisibility(isShow ? VISIBLE : GONE);
			if(isShow&&(!NaviManager.getNaviManager().getNaviController().isSimulating())){
			}
			if (isShow) {
				// 自车位置
				imbtn_mycar.setVisibility(GONE);
				//obd
				imbtn_obd.setVisibility(GONE);
				imbtn_hotel.setVisibility(GONE);
				if(showGuideLeft){
					btn_six_add_vertical.setVisibility(GONE);
				}
			}
		}
	}

	/**
	 * get全览地图view的可见状态
	 * @return
	 */
	private int get_imbtn_view_visible() {
		// Reads the view-control state from the bottom bar in landscape and from ll_view in
		// portrait, so it matches whichever imbtn_view_show changed.
		if (isLandscape()) {
			return bottomBar.get_imbtn_view_plus_visible();
		} else {
			return ll_view.getVisibility();
		}
	}

	/**
	 * 自车位置按钮控制 条件#1： 横屏 条件#2： 上下结构显示
	 * 
	 * 方法： 横屏：MapViewBottombar 竖屏：整体layout
	 */
	private void imbtn_mycar_show(boolean isShow) {
		// In portrait the whole bar is shown or hidden, so the result still passes through the
		// setVisibility override below.
		if (isLandscape()) {
			bottomBar.imbtn_mycar_show(isShow);
		} else {
			setVisibility(isShow ? VISIBLE : View.GONE);
		}
	}
	

	@Override
	public void setVisibility(int visibility) {
		// A GONE request is dropped while the map is unlocked, and every request is dropped while
		// real navigation is on. For example, with the camera preview visible, even
		// setVisibility(VISIBLE) has no effect.
		if (visibility == View.GONE)// 地图未锁定时不隐藏
		{
			if (NaviManager.getNaviManager() != null
					&& !NaviManager.getNaviManager().getNaviController().isLockMap()) {
				return;
			}
		}

		if (!isRealNavi()) {
			super.setVisibility(visibility);
		}
	}
	
	/**
	 * 显示以我为中心，定位自车位置的图标
	 * @param route
	 */
	public void showMyPosAndRoute(boolean route){
		if(route){
			ll_view.setVisibility(View.VISIBLE);
		} else{
			ll_view.setVisibility(View.GONE);
		}
		
		boolean checkmyCar = true;
		
		// A visible small reality button is swapped for the large one and checkmyCar is cleared.
		// This forces the next branch even when the map is unlocked and the operation type is 0.
		if(imbtn_reality_s != null && imbtn_reality_s.getVisibility() == android.view.View.VISIBLE){
			imbtn_reality_s.setVisibility(View.GONE);
			imbtn_reality.setVisibility(View.VISIBLE);
			checkmyCar = false;
		}
		//将LeftBar中的自车图标显示
		if (isAr) {
			imbtn_mycar.setVisibility(View.GONE);
			//obd
			imbtn_obd.setVisibility(GONE);
			imbtn_hotel.setVisibility(GONE);
			if(showGuideLeft){
				btn_six_add_vertical.setVisibility(GONE);
			}
		} else if (!checkmyCar || NaviManager.getNaviManager().getNaviController().isLockMap()
				|| NaviManager.getNaviManager().getNaviController().getMapOperationType() != 0) {
			// Bottom view type 1, or an existing line with the bottom bar not visible in type 0,
			// hides the column buttons. Otherwise they stay hidden during a locked simulation or
			// with a route, and are shown only when no route exists.
			if (MapBottomBar.getViewType() == 1
					) {
				imbtn_mycar.setVisibility(View.GONE);
				//obd
				imbtn_obd.setVisibility(GONE);
				imbtn_hotel.setVisibility(GONE);
				if(showGuideLeft){
					btn_six_add_vertical.setVisibility(GONE);
				}
			} else if (NaviManager.getNaviManager().getLineSize() != 0
					&& !(bottomBar.getVisibility() == android.view.View.VISIBLE
					&& MapBottomBar.getViewType() == 0)){
				// 有线路且底栏未以该模式显示时隐藏
				imbtn_mycar.setVisibility(View.GONE);
				//obd
				imbtn_obd.setVisibility(GONE);
				imbtn_hotel.setVisibility(GONE);
				if(showGuideLeft){
					btn_six_add_vertical.setVisibility(GONE);
				}
			} else {
				// 模拟导航不显示
				// 是否显示我的位置
				if (NaviManager.getNaviManager().getNaviController().isSimulating() && NaviManager.getNaviManager().getNaviController().isLockMap()) {
					imbtn_mycar.setVisibility(View.GONE);
					//obd
					imbtn_obd.setVisibility(GONE);
					imbtn_hotel.setVisibility(GONE);
					if(showGuideLeft){
						btn_six_add_vertical.setVisibility(GONE);
					}
				} else {
					if(NaviManager.getNaviManager().getNaviController().isRouteExist()) {
						imbtn_mycar.setVisibility(View.GONE);
						//obd
						imbtn_obd.setVisibility(GONE);
						imbtn_hotel.setVisibility(GONE);
						if(showGuideLeft){
							btn_six_add_vertical.setVisibility(GONE);
						}
					} else {
						// 地图视图跑来会走这个
						imbtn_mycar.setVisibility(View.VISIBLE);
						//obd
						imbtn_obd.setVisibility(View.VISIBLE);
						Log.e("MapLeftbar", "imbtn_mycar");
						imbtn_hotel.setVisibility(View.VISIBLE);
						// The guide image reappears only if both the bottom bar and this bar still
						// want it.
						if (bottomBar.showGuide&&showGuideLeft) {
							btn_six_add_vertical.setVisibility(View.VISIBLE);
						}else{
							btn_six_add_vertical.setVisibility(View.GONE);
						}
					}
					
				}
				// Icon choice: navi type 2 gives the 3D icon, a centred cursor gives the normal
				// icon, and anything else gives the my-location icon.
				if(2 == NaviManager.getNaviManager().getNaviController().getNaviType()){
					imbtn_mycar.setImageDrawable(null);
					imbtn_mycar.setImageResource(R.drawable.mylocation_3d);
				} else if(NaviManager.getNaviManager().isCursorCener()) {
					imbtn_mycar.setImageDrawable(null);
					imbtn_mycar.setImageResource(R.drawable.mylocation_normal);
				} else {
					imbtn_mycar.setImageDrawable(null);
					imbtn_mycar.setImageResource(R.drawable.mylocation_my);
				}
			}
		}
			
	}
	
	/**
	 * 隐藏以我为中心，定位自车位置的图标
	 */
	public void hideMyPosAndRoute(){
		// Does nothing until a bottom bar is set. It hands the current ll_view state to the bottom
		// bar before hiding it, then swaps a visible large reality button for the small one,
		// mirroring showMyPosAndRoute.
		if (null != bottomBar) {
			if(null == imbtn_mycar || null == ll_view) {
				return;
			}
			bottomBar.showMyPosAndRoute(ll_view.getVisibility() == android.view.View.VISIBLE);
			ll_view.setVisibility(android.view.View.GONE);
			imbtn_mycar.setVisibility(View.GONE);
			//obd
			imbtn_obd.setVisibility(GONE);
			imbtn_hotel.setVisibility(GONE);
			if(showGuideLeft){
				btn_six_add_vertical.setVisibility(GONE);
			}
			if(imbtn_reality != null && 
					imbtn_reality.getVisibility() == android.view.View.VISIBLE){
				imbtn_reality.setVisibility(View.GONE);
				imbtn_reality_s.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Decides by the orientation in the context's configuration; any non-portrait value, landscape
	 * included, returns false.
	 */
	public boolean ifPortait() {
		 Configuration config = mContext.getResources().getConfiguration();
		  if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
             // 竖屏
			  return true;
		  } else { //横屏
			  return false;
	      }
	}

	private void delViaStartRoute() {
		// Rebuilds the request with only the route's start and end points, so every via point is
		// dropped. It needs an existing route with POI info, and track mode is turned off before
		// MapAction receives the request.
		MRouteInfo mRouteInfo = NaviManager.getNaviManager().getNaviController().getRouteInfo();
		MRoutePoisInfo mRoutePoisInfo = mRouteInfo.mRoutePoisInfo;
		POIObject[] pois = new POIObject[2];
		pois[0] = PoiTransferUtil.transferToPOI(mRoutePoisInfo.getStartPoi());
		pois[1] = PoiTransferUtil.transferToPOI(mRoutePoisInfo.getEndPoi());
		ViewPara vp = new ViewPara();
		vp.setActionType(1073742825);
		vp.arg1 = 1002;
		vp.setObj(pois);
		((NaviApplication) getContext().getApplicationContext())
				.setTrackMode(false);
		viewEvent.sendAction(vp, MapAction.class);
	}

	@Override
	public void onNaviViewChangeEvent(int naviView, Object obj) {
		// Codes that return early in this switch (1/17 in AR, 5/6 while simulating, 28 in AR) also
		// skip the second switch below.
		switch (naviView) {
		case 1:
		case 17:
			// Entering route view outside AR shows the full-view layout, asks the bottom bar for
			// its full-view button through event 40, and resets both progress bars.
			isRouteView = true;
			if (!isAr) {
				viewShowAllBtn(true);
				// 通知底bar显示出全览按钮
				NaviManager.getNaviManager().sendNaviViewEvents(
						40, Boolean.TRUE);

				tmcProgressLeft.reSet();
				tmcProgressRight.reSet();
				// 自车位置
				imbtn_mycar.setVisibility(GONE);
				//obd
				imbtn_obd.setVisibility(GONE);
				imbtn_hotel.setVisibility(GONE);
				if(showGuideLeft){
					btn_six_add_vertical.setVisibility(GONE);
				}
			} else {
				return;
			}
			break;
		case 4:
			// Starting navigation shows the reality layout unless simulating. It also marks that a
			// navigation view was seen, which changeView(mp) and event 28 rely on.
			isNavi = true;
			if (NaviManager.getNaviManager().getNaviController().isSimulating() == false) {
				setRealityShow(true);
			}
			isNaviViewed = true;
			isRouteView = false;
			// 自车位置按钮控制
			imbtn_mycar.setVisibility(GONE);
			//obd
			imbtn_obd.setVisibility(GONE);
			imbtn_hotel.setVisibility(GONE);
			if(showGuideLeft){
				btn_six_add_vertical.setVisibility(GONE);
			}
			// 删除途经点
			imbtn_del_via.setVisibility(GONE);
			break;
		case 5:
		case 6:
			// Outside simulation navigation ends. The column buttons reappear only in portrait
			// with no route left, and the progress bars close with isProgressShow cleared.
			if (!NaviManager.getNaviManager().getNaviController().isSimulating()) {
				isNavi = false;
				// 显示全览地图等按钮，自车位置，切换语音按钮
				viewShowAllBtn(false);
				isRouteView = false;
				if (!NaviManager.getNaviManager().getNaviController().isRouteExist()) {
					if (ifPortait()) {
						imbtn_mycar.setVisibility(View.VISIBLE);
						//obd
						imbtn_obd.setVisibility(View.VISIBLE);
						Log.e("MapLeftbar", "imbtn_mycarifPortait");
						imbtn_hotel.setVisibility(View.VISIBLE);
						if(showGuideLeft){
							btn_six_add_vertical.setVisibility(View.VISIBLE);
						}
					} else {
						// 地图视图跑来会走这个
						imbtn_mycar.setVisibility(View.GONE);
						//obd
						imbtn_obd.setVisibility(GONE);
						imbtn_hotel.setVisibility(GONE);
						if(showGuideLeft){
							btn_six_add_vertical.setVisibility(GONE);
						}
					}
					
				} else {
					// 路线进入导航的情况
					imbtn_mycar.setVisibility(GONE);
					//obd
					imbtn_obd.setVisibility(GONE);
					imbtn_hotel.setVisibility(GONE);
					if(showGuideLeft){
						btn_six_add_vertical.setVisibility(GONE);
					}
				}
				setTmcProgressVisibility(false);
			} else {
				return;
			}
			break;
		case 7:
			// Marks navigation active and hides the position button, view controls, delete-via and
			// both reality buttons; the second switch then closes only the right progress bar.
			isNavi = true;
			isRouteView = false;
			setVisibility(View.VISIBLE);
			// 自车位置
			imbtn_mycar_show(false);
			// 全览地图等按钮
			imbtn_view_show(false);
			// 删除途径点
			imbtn_del_via.setVisibility(GONE);
			imbtn_reality.setVisibility(GONE);
			imbtn_reality_s.setVisibility(GONE);
			break;
		case 15:
			// Shows the position button and hides the view controls; the second switch then closes
			// both progress bars.
			setMyCarShow(true);
			break;
		case 19:
			// Reapplies the orientation margins, then restores the progress bar only if it was
			// last shown and AR is off.
			changeView();
			if (isProgressShow && !isAr) {
				setTmcProgressVisibility(true);
			}
			break;
		case 20:
			// obj must be a NaviViewType. Entering AR shows the reality layout, the preview and
			// the back-to-map icon, hides the column buttons and closes both bars. Leaving AR
			// restores the reality icon and, during navigation, shows the position button only on
			// an unlocked map.
			if ((NaviManager.NaviViewType) obj == NaviManager.NaviViewType.ar) {
				isAr = true;
				setRealityShow(true);
				changeView();
				if (cameraView != null) {
					cameraView.setVisibility(View.VISIBLE);

				}
				imbtn_reality.setImageResource(R.drawable.btn_tomap_bg);
				imbtn_reality_s.setImageResource(R.drawable.btn_tomap_bg);
				imbtn_mycar.setVisibility(GONE);
				//obd
				imbtn_obd.setVisibility(GONE);
				imbtn_hotel.setVisibility(GONE);
				if(showGuideLeft){
					btn_six_add_vertical.setVisibility(GONE);
				}
				tmcProgressRight.close();
				tmcProgressLeft.close();
			} else {
				isAr = false;
				changeView();
				if (cameraView != null) {
					cameraView.setVisibility(View.GONE);

				}
				imbtn_reality.setImageResource(R.drawable.btn_reality_bg);
				imbtn_reality_s.setImageResource(R.drawable.btn_reality_bg);
				if(isNavi){
					if(NaviManager.getNaviManager().getNaviController().isLockMap()){
						imbtn_mycar_show(false);
					}else{
						imbtn_mycar_show(true);
					}
				}
			}
			break;
		case 27:
			if (!isAr) {
				// obj is a Boolean: true hides the bar and false shows it, still subject to the
				// setVisibility override.
				setVisibility(((Boolean) obj) ? GONE : VISIBLE);
			}
			this.config = mContext.getResources().getConfiguration();
			break;
		case 28:
			// A false payload outside navigation switches the active position button to the
			// my-location icon.
			if (!((Boolean) obj).booleanValue() && !isNavi) {
				get_imbtn_mycar().setImageResource(
						R.drawable.mylocation_my);
			} 
			if (!isAr) {
				setTmcProgressVisibility(((Boolean) obj).booleanValue());
				if (!ifPortait()) {
					imbtn_reality_s.setVisibility(View.GONE);
				}
				// A true payload restores a zoom. Before any navigation view, a saved 0 gives 12,
				// a saved level below 12 gives 11, and otherwise the saved level is used. After
				// one, the current level is truncated, so 10.7 gives 11 and 13.4 gives 13.
				if (((Boolean) obj).booleanValue()) {
					if (!isNaviViewed) {
						if(exitNaviZoom==0) {
							NaviManager.getNaviManager().getNaviController().zoomTo(12);
						} else  {
							if(exitNaviZoom<12) {
								NaviManager.getNaviManager().getNaviController().zoomTo(11);
							} else {
								NaviManager.getNaviManager().getNaviController().zoomTo(exitNaviZoom);
							}
						}
					} else {
						int nowLev = (int) NaviManager.getNaviManager()
								.getNaviMapView().getController()
								.getZoomLevel();
						if (nowLev < 12) {
							NaviManager.getNaviManager().getNaviController().zoomTo(11);
						} else {
							NaviManager.getNaviManager().getNaviController().zoomTo(nowLev);
						}
					}
				}
			} else {
				return;
			}
			break;
		case 36:
			int id = (Integer) obj;
			// obj is a drawable id. The my-location icon is applied only when the cursor is off
			// centre, so a centred position keeps its current icon.
			if (id != R.drawable.mylocation_my) {
				get_imbtn_mycar().setImageDrawable(null);
				get_imbtn_mycar().setImageResource(id);
			} else {
				if (!(NaviManager.getNaviManager().isCursorCener())) {
					get_imbtn_mycar().setImageResource(id);
				}
			}
			break;
		case 40:
			// Acts only on a Boolean payload while in route view. A route with at least one via
			// point keeps the view buttons hidden whatever the payload and shows 删除途经点.
			if (obj != null && obj instanceof Boolean && isRouteView) {
				imbtn_view_show(!((Boolean) obj));
				MRouteInfo mRouteInfo = NaviManager.getNaviManager().getNaviController().getRouteInfo();
				if (NaviManager.getNaviManager().getNaviController().isRouteExist() && mRouteInfo != null) {
					MRoutePoisInfo mRoutePoisInfo = mRouteInfo.mRoutePoisInfo;
					// 有途经点时隐藏全览地图等按钮
					if (mRoutePoisInfo != null && mRoutePoisInfo.getViaPois() != null
							&& mRoutePoisInfo.getViaPois().size() > 0) {
						imbtn_view_show(false);
						imbtn_del_via.setVisibility(VISIBLE);
					}
				}
			}
			// Outside route view the delete-via button is hidden whatever the payload.
			if (!isRouteView) {
				imbtn_del_via.setVisibility(GONE);
			}
			break;
		case 41:
			// A false payload closes both progress bars; true leaves them as they are.
			if (!((Boolean) obj)) {
				tmcProgressRight.close();
				tmcProgressLeft.close();
			}
			break;
		default:
			break;
		}
		// Second pass: manages the traffic progress bars and showTmc, saves the exit zoom, and
		// resets the position icon.
		switch (naviView) {
		case 1:
		case 6:
		case 15:
		case 17:
			showTmc = false;
			tmcProgressLeft.close();
			tmcProgressRight.close();
			break;
		case 4:
			showTmc = true;
			showTmcProcessByOrient();
			break;
		case 7:
			showTmc = false;
			tmcProgressRight.close();
			break;
		// 全程速度与进度条接口
		case 8:
			// Engine type 1 closes both bars. Otherwise, outside AR, portrait refreshes the left
			// bar, and the right bar is refreshed in either orientation.
			if(1 == NaviManager.getNaviManager().getNaviController().getEngineType()) {
				tmcProgressRight.close();
				tmcProgressLeft.close();
			} else {
				 if(!isAr) {
					 showTmc=true;
						Configuration config=mContext.getResources().getConfiguration();
						if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
							tmcProgressRight.updateRouteCaluInfo2UI();
						}else{
							tmcProgressLeft.updateRouteCaluInfo2UI();
						}
						tmcProgressRight.updateRouteCaluInfo2UI();
				 }
			}
			break;
		case 19:
			showTmcProcessByOrient();
			break;
		case 34:
			// 保存退出导航时的比例尺
			exitNaviZoom = (int) NaviManager.getNaviManager().getNaviMapView().getController().getZoomLevel();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("EXIT_NAVI_LEVEL", exitNaviZoom);
			editor.commit();
			isNaviViewed = false;
			break;
		case 45:
			get_imbtn_mycar().setImageResource(R.drawable.mylocation_normal);
			break;
		case 46:
			// Full view shows the bar and closes the traffic bar. Otherwise the bar is hidden,
			// only if the map is locked, and the traffic bar reopens outside AR.
			boolean showFull = ((Boolean) obj).booleanValue();
			setVisibility(showFull?View.VISIBLE:View.GONE);
			if (!isAr) {
				setTmcProgressVisibility(!showFull);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Records the request for event 19, then shows at most one bar: the left one in portrait, the
	 * right one in landscape.
	 */
	private void setTmcProgressVisibility(boolean show) {
		isProgressShow = show;
		if (!show) {
			tmcProgressRight.close();
			tmcProgressLeft.close();
		} else {
			if(ifPortait()){
				tmcProgressRight.close();
				tmcProgressLeft.show();
			}else{
				tmcProgressLeft.close();
				tmcProgressRight.show();
			}
		}
	}
	public boolean isShowTmc(){
		return showTmc;
	}
	private void showTmcProcessByOrient() {
	}

	private void updateTmcProgress4Oriention(){
	}

	/**
	 * Reapplies the bottom margin by orientation: in landscape 0dp in AR, where the position
	 * button is also hidden, or 48dp otherwise; in portrait 60dp, as at construction. Landscape
	 * always hides imbtn_reality, and outside AR hides imbtn_reality_s too.
	 */
	private void changeView(){
		config=mContext.getResources().getConfiguration();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
			imbtn_reality.setVisibility(View.GONE);
			if (isAr) {
				lp.setMargins(0, 0, 0, Utility.dipTopx(mContext, 0));
				imbtn_mycar_show(false);
			} else {
				imbtn_reality_s.setVisibility(GONE);
				lp.setMargins(0, 0, 0, Utility.dipTopx(mContext, 48));
			}
			map_leftbar.setLayoutParams(lp);
		}else if(config.orientation==Configuration.ORIENTATION_PORTRAIT){
			lp.setMargins(0, 0, 0, Utility.dipTopx(mContext, 60));
			map_leftbar.setLayoutParams(lp);
			// Portrait outside AR hides imbtn_reality, and hides imbtn_reality_s only during a
			// non-simulated navigation.
			if(!isAr){
				if (isNavi) {
					if (imbtn_reality_s.getVisibility() == View.VISIBLE&&!NaviManager.getNaviManager().getNaviController().isSimulating()) {
						imbtn_reality_s.setVisibility(GONE);
					}
				}
				imbtn_reality.setVisibility(GONE);
			}
		}
	}

	@Override
	public void isObdShow(boolean isShow) {
		// Toggles the frame that wraps the OBD button; this listener was registered with the
		// manager at construction.
		if(isShow){
		frameLayout.setVisibility(View.VISIBLE);
		}else{
		frameLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void isHotelShow(boolean isShow) {
		// Toggles the frame that wraps the hotel button, independently of the OBD frame.
		if(isShow){
		frameLayout2.setVisibility(View.VISIBLE);
		}else{
		frameLayout2.setVisibility(View.GONE);
		}
		
	}
}
