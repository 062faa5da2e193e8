package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import java.util.Vector;

/**
 * Map screen: browses the map, shows navigation guidance, and handles GPS, voice and TMC prompts.
 */
public class MMapActivity extends MSubActivity implements View.OnClickListener, GpsResultListener,MAitalkListener {

	private MapView mMapView;
	private ViewGroup mOverLayer;
	private ViewGroup mTipOverLayer;
	private ViewGroup street_view;
	private RelativeLayout rl_map_gps_stateinfo;
	private RelativeLayout rl_navi_north_icon;
	private RelativeLayout ll_navi_zoomandscale;
	private Button btn_next;
	private Button btn_prev;
	private Button btn_view;
	private Button btn_map_search;
	private Button btn_map_nearby;
	private Button btn_map_route;
	private Button btn_map_service;
	private Button btn_map_function;
	private Button btn_navi_currentroad;
	private String[] routes;
	private SearchResult srFavorite;
	private SearchResult srUsefulAddr;

	/**
	 * Mode code that setAppTitle maps to a screen title.
	 */
	public int map_action = 0;
	private boolean bSimulationNavi = false;
	private boolean bRealTimeNavi = false;
	/**
	 * Sky height from the engine, refreshed whenever setElevation runs.
	 */
	private int skyHeight;

	private ImageView btn_map_view_route;
	private ImageView iv_navi_turntype;
	private ImageButton btn_close_expandview;
	private ImageButton btn_map_gps_stateinfo;
	private ImageButton btn_map_tmc_manager;
	private ImageButton btn_map_callcenter;
	private ImageButton iv_view_back;
	private MNaviImageButton btn_navi_north_icon;
	private ImageView iv_navi_current_point;
	private ImageView iv_navi_current_way;
	private ImageView btn_zoomout;
	private ImageView btn_zoomin;
	private MNaviImageView iv_map_cursor;
	private MNaviImageView iv_navi_car_icon;
	MNaviImageView iv_navi_gpstest;
	private RelativeLayout.LayoutParams cursorRL;
	private RelativeLayout.LayoutParams wayCurRL;
	private RelativeLayout.LayoutParams myCurRL;
	private RelativeLayout.LayoutParams viewRouteRL;
	private RelativeLayout.LayoutParams carIconMainRL;
	private RelativeLayout.LayoutParams gpsNoticeRL;
	private RelativeLayout.LayoutParams scaleRL;
	private int cursor_width;
	private int cursor_height;
	private int viaPointTotalX;
	private int myPointLeft;
	private int myPointHalfWidth;
	private View ll_navi_car_icon_main; 	
	private View ll_navi_left;
	private View ll_navi_midle;
	private SurfaceView cameraView;
	private ImageButton btn_navi_arpic;
	private boolean bViewRoute;
	private ImageButton btn_navi_ar;
	private ImageButton btn_map_aitalk;
	private TextView tv_navi_ardis;
	private ProgressBar pb_navi_ar;
	
	private LinearLayout ll_navi_ardis;
	private LinearLayout ll_navi_artime;
	private TextView tv_navi_ardistance;
	private TextView tv_navi_artime;
	private TextView tv_navi_arroad;
	private TextView ll_navi_top;
	private TextView tv_weather;
	private TextView tv_navi_distanceremain;
	private TextView tv_navi_totaldistance;
	private TextView tv_navi_retimes;
	private TextView tv_map_scale;
	private TextView tv_3d;
	private TextView tv_map_gps_statenum;
	private TextView tv_view_title;
	private TextView tv_gps_notice;
	private LinearLayout ll_navi_highwayguide;
	private LinearLayout ll_navi_other;
	private LinearLayout ll_navi_scale;
	private LinearLayout ll_prev_next;
	private LinearLayout ll_view_title;
	private LinearLayout ll_navi_right;
	private LinearLayout ll_map_bottom;
	private LinearLayout ll_map_fun;
	private LinearLayout ll_map_operation;
	private LinearLayout ll_navi_ad;
	private LinearLayout ll_navi_view;
	private LinearLayout ll_expandview_align;
	private RelativeLayout.LayoutParams mapBottomRL;
	private MNaviImageView iv_navi_camera_icon;
	private RelativeLayout.LayoutParams arRl;
	private RelativeLayout.LayoutParams rightRl;
	private RelativeLayout.LayoutParams topRl;
	private RelativeLayout.LayoutParams midleRl;
	private RelativeLayout.LayoutParams adRl;
	private RelativeLayout.LayoutParams viewRl;
	private RelativeLayout.LayoutParams bottomRl;
	private RelativeLayout.LayoutParams alignRl;
	private RelativeLayout.LayoutParams expandRl;
	private RelativeLayout.LayoutParams zoomRL;

	private void initFuncView() {
		ll_navi_top = (TextView) findViewById(R.id.ll_navi_top);
		ll_navi_left = (View) findViewById(R.id.ll_navi_left);
		ll_navi_midle = (View) findViewById(R.id.ll_navi_midle);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		iv_navi_turntype = (ImageView) findViewById(R.id.iv_navi_turntype);
		tv_navi_distanceremain = (TextView) findViewById(R.id.tv_navi_distanceremain);
		tv_navi_totaldistance = (TextView) findViewById(R.id.tv_navi_totaldistance);
		tv_navi_retimes = (TextView) findViewById(R.id.tv_navi_retimes);
		iv_navi_camera_icon = (MNaviImageView) findViewById(R.id.iv_navi_camera_icon);
		iv_navi_camera_icon.setType(2);
		iv_navi_camera_icon.setMapActivity(this);
		ll_navi_highwayguide = (LinearLayout) findViewById(R.id.ll_navi_highwayguide);
		ll_navi_other = (LinearLayout) findViewById(R.id.ll_navi_other);
		btn_navi_north_icon = (MNaviImageButton) findViewById(R.id.btn_navi_north_icon);
		btn_map_gps_stateinfo = (ImageButton) findViewById(R.id.btn_map_gps_stateinfo);
		btn_map_tmc_manager = (ImageButton) findViewById(R.id.btn_map_tmc_manager);
		tv_map_scale = (TextView) findViewById(R.id.tv_map_scale);
		btn_map_view_route = (ImageView) findViewById(R.id.btn_map_view_route);
		viewRouteRL = (RelativeLayout.LayoutParams) btn_map_view_route
				.getLayoutParams();
		btn_map_search = (Button) findViewById(R.id.btn_map_search);
		btn_map_nearby = (Button) findViewById(R.id.btn_map_nearby);
		btn_map_route = (Button) findViewById(R.id.btn_map_route);
		btn_map_service = (Button) findViewById(R.id.btn_map_service);
		btn_map_function = (Button) findViewById(R.id.btn_map_function);
		btn_map_callcenter = (ImageButton) findViewById(R.id.btn_map_callcenter);
		// Collapse the call-center button when the feature is switched off
		if(!NaviSwitch.bHaveCallCenter){
			// The call-center button is shrunk to 0x0 instead of being hidden, so it still exists
			// for views placed relative to it.
			RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(0, 0);
			btn_map_callcenter.setLayoutParams(r);
		}
		btn_zoomout = (ImageView) findViewById(R.id.btn_zoomout);
		btn_zoomin = (ImageView) findViewById(R.id.btn_zoomin);
		ll_navi_scale = (LinearLayout) findViewById(R.id.ll_navi_scale);
		scaleRL = (RelativeLayout.LayoutParams) ll_navi_scale.getLayoutParams();
		btn_navi_currentroad = (Button) findViewById(R.id.btn_navi_currentroad);
		tv_3d = (TextView) findViewById(R.id.tv_3d);
		tv_map_gps_statenum = (TextView) findViewById(R.id.tv_map_gps_statenum);
		ll_prev_next = (LinearLayout) findViewById(R.id.ll_prev_next);
		ll_view_title = (LinearLayout) findViewById(R.id.ll_view_title);
		btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_view = (Button) findViewById(R.id.btn_view);
		iv_view_back = (ImageButton) findViewById(R.id.ib_view_back);
		tv_view_title = (TextView) findViewById(R.id.tv_view_title);
		tv_view_title.setTextColor(Color.WHITE);
		
		ll_navi_right = (LinearLayout) findViewById(R.id.ll_navi_right);
		ll_navi_zoomandscale =  (RelativeLayout) findViewById(R.id.ll_navi_zoomandscale);
		zoomRL = (RelativeLayout.LayoutParams) ll_navi_zoomandscale.getLayoutParams();
		ll_map_bottom = (LinearLayout) findViewById(R.id.ll_map_bottom);
		mapBottomRL = (RelativeLayout.LayoutParams)ll_map_bottom.getLayoutParams();
		ll_map_fun = (LinearLayout) findViewById(R.id.ll_map_fun);
		ll_map_operation = (LinearLayout) findViewById(R.id.ll_map_operation);
		btn_navi_currentroad = (Button) findViewById(R.id.btn_navi_currentroad);
		rl_map_gps_stateinfo = (RelativeLayout) findViewById(R.id.rl_map_gps_stateinfo);
		rl_navi_north_icon = (RelativeLayout) findViewById(R.id.rl_navi_north_icon);
		ll_navi_ad = (LinearLayout) findViewById(R.id.ll_navi_ad);
		ll_navi_view = (LinearLayout) findViewById(R.id.ll_navi_view);
		iv_navi_current_point = (ImageView) findViewById(R.id.iv_navi_current_point);
		myCurRL = (RelativeLayout.LayoutParams) iv_navi_current_point.getLayoutParams();
		iv_navi_current_way = (ImageView) findViewById(R.id.iv_navi_current_way);
		wayCurRL = (RelativeLayout.LayoutParams) iv_navi_current_way.getLayoutParams();
		// Only the layout widths of these two views are used, read from their layout params, as
		// horizontal offsets.
		RelativeLayout.LayoutParams viaPointTotalXRL = (RelativeLayout.LayoutParams) findViewById(
				R.id.viaPointTotalX).getLayoutParams();
		viaPointTotalX = viaPointTotalXRL.width;
		RelativeLayout.LayoutParams myPointRL = (RelativeLayout.LayoutParams) findViewById(
				R.id.myPointLeft).getLayoutParams();
		myPointLeft = myPointRL.width;
		// measure(0, 0) asks for the unconstrained size before layout has run. Half the width is
		// kept, e.g. a 30-pixel icon gives 15.
		iv_navi_current_point.measure(0, 0);
		myPointHalfWidth = iv_navi_current_point.getMeasuredWidth() / 2;
		btn_close_expandview = (ImageButton) findViewById(R.id.btn_close_expandview);
		ll_expandview_align = (LinearLayout) findViewById(R.id.ll_expandview_align);
		// These are the views' own layout param objects, not copies, so later changes move the
		// views once they are laid out again.
		rightRl = (RelativeLayout.LayoutParams) ll_navi_right.getLayoutParams();
		topRl = (RelativeLayout.LayoutParams) ll_navi_top.getLayoutParams();
		midleRl = (RelativeLayout.LayoutParams) ll_navi_midle.getLayoutParams();
		adRl = (RelativeLayout.LayoutParams) ll_navi_ad.getLayoutParams();
		viewRl = (RelativeLayout.LayoutParams) ll_navi_view.getLayoutParams();
		bottomRl = (RelativeLayout.LayoutParams) ll_map_bottom.getLayoutParams();
		alignRl = (RelativeLayout.LayoutParams) ll_expandview_align.getLayoutParams();
		expandRl = (RelativeLayout.LayoutParams) btn_close_expandview.getLayoutParams();		
		tv_gps_notice = (TextView)findViewById(R.id.tv_gps_notice);
		gpsNoticeRL = (RelativeLayout.LayoutParams) tv_gps_notice.getLayoutParams();
		iv_navi_gpstest = (MNaviImageView) findViewById(R.id.iv_navi_gpstest);
		iv_navi_gpstest.setType(3);
		iv_navi_gpstest.setMapActivity(this);
		btn_map_aitalk = (ImageButton) findViewById(R.id.btn_map_aitalk);
		btn_map_aitalk.setOnClickListener(this);
		btn_close_expandview.setOnClickListener(this);
		btn_navi_north_icon.setOnClickListener(this);
		btn_map_gps_stateinfo.setOnClickListener(this);
		btn_map_tmc_manager.setOnClickListener(this);
		btn_map_view_route.setOnClickListener(this);
		btn_map_search.setOnClickListener(this);
		btn_map_nearby.setOnClickListener(this);
		btn_map_route.setOnClickListener(this);
		btn_map_service.setOnClickListener(this);
		btn_map_function.setOnClickListener(this);
		btn_map_callcenter.setOnClickListener(this);
		btn_zoomout.setOnClickListener(this);
		btn_zoomin.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_view.setOnClickListener(this);
		iv_navi_turntype.setOnClickListener(this);
		btn_navi_currentroad.setOnClickListener(this);
		iv_view_back.setOnClickListener(this);
		layer_3d_ctl = findViewById(R.id.layer_3d_ctl);
		icon_3d_center = (ImageView) findViewById(R.id.icon_3d_center);
		icon_3d_up = (ImageView) findViewById(R.id.icon_3d_up);
		icon_3d_down = (ImageView) findViewById(R.id.icon_3d_down);
		icon_3d_left = (ImageView) findViewById(R.id.icon_3d_left);
		icon_3d_right = (ImageView) findViewById(R.id.icon_3d_right);
		layer_3d_ctl.setOnClickListener(this);
		// The indices 0..4 stand for left, up, right, down and center. Each listener gets the
		// index of its own arrow.
		icon_3d_center.setOnTouchListener(new TouchListener(4));
		icon_3d_left.setOnTouchListener(new TouchListener(0));
		icon_3d_up.setOnTouchListener(new TouchListener(1));
		icon_3d_right.setOnTouchListener(new TouchListener(2));
		icon_3d_down.setOnTouchListener(new TouchListener(3));
		btn_navi_ar = (ImageButton) findViewById(R.id.btn_navi_ar);
		arRl = (RelativeLayout.LayoutParams) btn_navi_ar.getLayoutParams();
		btn_navi_ar.setOnClickListener(this);
		// The AR button is hidden when NaviSwitch.isArpic is off, but its layout params are still
		// captured above.
		if(!NaviSwitch.isArpic){
			btn_navi_ar.setVisibility(View.GONE);
		}
		cameraView = (SurfaceView) findViewById(R.id.surface_camera);
		cameraView.getHolder().addCallback(new SufaceListener());
        // Push buffers are needed for a camera preview surface on older Android releases and are
        // ignored on newer ones.
        cameraView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		btn_navi_arpic = (ImageButton) findViewById(R.id.btn_navi_arpic); 
		tv_navi_ardis = (TextView) findViewById(R.id.tv_navi_ardis);
		pb_navi_ar = (ProgressBar) findViewById(R.id.pb_navi_ar);
		ll_navi_ardis = (LinearLayout) findViewById(R.id.ll_navi_ardis);
		ll_navi_artime = (LinearLayout) findViewById(R.id.ll_navi_artime);
		tv_navi_ardistance = (TextView) findViewById(R.id.tv_navi_ardistance);
		tv_navi_artime = (TextView) findViewById(R.id.tv_navi_artime);
		tv_navi_arroad = (TextView) findViewById(R.id.tv_navi_arroad);
		street_view = (ViewGroup) findViewById(R.id.street_view);
	}

	private Handler m3DCtlHandler;
	private ImageView icon_3d_left;
	private ImageView icon_3d_up;
	private ImageView icon_3d_right;
	private ImageView icon_3d_down;
	private ImageView icon_3d_center;
	private View layer_3d_ctl;

	/**
	 * This only applies when NaviSwitch.b25DMap is off. In route view the 3D control is always
	 * hidden. Otherwise it is hidden only if it is showing while the map type is above 0 or the
	 * map is locked.
	 */
	private void set3DCtlVisibility() {
		if (!NaviSwitch.b25DMap) {
			if (bViewRoute) {
				layer_3d_ctl.setVisibility(View.GONE);
			} else {
				if (Configs.SETTINGS_MAPTYPE > 0
						|| ResultContainer.bLockMap) {
					if (layer_3d_ctl.getVisibility() == View.VISIBLE) {
						layer_3d_ctl.setVisibility(View.GONE);
						// Pending message 4 is dropped so the control's handler cannot act after
						// the layer is gone.
						m3DCtlHandler.removeMessages(4);
						// Rotation goes back to north-up only outside simulated and real-time
						// navigation, which keep their own heading.
						if (!bSimulationNavi && !bRealTimeNavi) {
							setRotate(0);
						}
					}
				}

			}
		}

	}

	/**
	 * ResultContainer.mapRotate is written together with the engine call so the stored value
	 * always matches what is drawn.
	 */
	public void setRotate(int rotate) {
		ResultContainer.mapRotate = rotate;
		MapbarJNI.getInstance(MMapActivity.this).setRotate(rotate);
	}

	public void setElevation(int elevation) {
		if (elevation == 0) {
			elevation = MapbarJNI.getInstance(MMapActivity.this).getElevation();

		}
		// Clamp the elevation to 35..80 and update the zoom buttons accordingly
		if (elevation >= 80) {	
			elevation = 80;
			check3DZoomBtnAvail(false, true);
		} else if (elevation <= 35) {
			elevation = 35;
			check3DZoomBtnAvail(true, false);
		} else {
			check3DZoomBtnAvail(true, true);
		}
			
		// Changing the elevation resets the zoom to level 1, both on the view and in
		// ResultContainer, so the two stay in step.
		setZoomLevel(1);
		ResultContainer.zoomLevel = 1;
		ResultContainer.mapElevation = elevation;
		// The engine gets the clamped value before setOffsetForLockMap runs and before the sky
		// height is read, so both see the new tilt.
		MapbarJNI.getInstance(MMapActivity.this).setElevation(elevation);
		setOffsetForLockMap();

		// The sky height depends on the elevation just applied, so it has to be read after
		// setElevation.
		skyHeight = MapbarJNI.getInstance(MMapActivity.this).getSkyHeight();

	}

	
	private void setAppTitle() {
		DebugManager.println("MMapActivity", "[P0]setAppTitle");
		if (!bSimulationNavi) {
			// map_action selects the title, and unknown values show the app name. Nothing is set
			// during simulated navigation.
			switch (map_action) {
			case 3:
			case 17:
				setTitle(R.string.title_view_map);
				break;
			case 4:
				setTitle(R.string.title_view_route_map);
				break;
			case 6:
				setTitle(R.string.title_simulation);
				break;
			case 7:
				setTitle(R.string.title_view_track_map);
				break;
			case 11:
				setTitle(R.string.title_bus_search_line);
				break;
			case 12:
			case 19:
				setTitle(R.string.title_bus_search_transfer);
				break;
			case 20:
				setTitle(R.string.title_service_getcenter);
				break;
			default:
				setTitle(R.string.app_name);
				break;
			}
			DebugManager.println("MMapActivity", "[P1]setAppTitle");
		}
	}
	
	private void setFunViewVisible() {
		// This hides the navigation panels and map buttons and shows the ad area.
		ll_navi_top.setVisibility(View.GONE);
		ll_navi_left.setVisibility(View.GONE);
		ll_navi_midle.setVisibility(View.GONE);
		ll_navi_other.setVisibility(View.GONE);		
		// The weather view is shown only when there is weather text. It is never hidden here.
		if(this.tv_weather.getText().toString().length()>0){
			ll_navi_view.setVisibility(View.VISIBLE);
		}
        ll_navi_ad.setVisibility(View.VISIBLE);
		btn_map_callcenter.setVisibility(View.GONE);
		ll_navi_right.setVisibility(View.GONE);
		ll_map_bottom.setVisibility(View.GONE);
		btn_map_view_route.setVisibility(View.GONE);
		btn_navi_ar.setVisibility(View.GONE);
	}
	
	private void initView() {
		DebugManager.println("MMapActivity", "[P0]initView");
		mMapView = (MapView) findViewById(R.id.map_controller_mapview);
		mOverLayer = (ViewGroup) findViewById(R.id.overlayer);
		mTipOverLayer = (ViewGroup) findViewById(R.id.tipOverlayer);
		ll_navi_car_icon_main= findViewById(R.id.ll_navi_car_icon_main);
		iv_navi_car_icon = (MNaviImageView) findViewById(R.id.iv_navi_car_icon);
		iv_navi_car_icon.setType(0);
		iv_navi_car_icon.setMapActivity(this);
		carIconMainRL = (RelativeLayout.LayoutParams) ll_navi_car_icon_main
				.getLayoutParams();
		setCarBackground();
		mMapView.setMapActivity(this);
		mMapView.setMapSize(ResultContainer.SCREEN_WIDTH,
				ResultContainer.SCREEN_HEIGHT);
		mMapView.setGestureDetector();
		MapbarJNI.getInstance(MMapActivity.this).setAntialised(true);
		iv_map_cursor = (MNaviImageView) findViewById(R.id.iv_map_cursor);
		iv_map_cursor.setType(1);
		iv_map_cursor.setMapActivity(this);
		// Every cast to RelativeLayout.LayoutParams here requires the view's parent in the layout
		// to be a RelativeLayout.
		cursorRL = (RelativeLayout.LayoutParams) iv_map_cursor.getLayoutParams();
		// The cursor is measured unconstrained so its width and height are known before the first
		// layout pass.
		iv_map_cursor.measure(0, 0);
		cursor_width = iv_map_cursor.getMeasuredWidth();
		cursor_height = iv_map_cursor.getMeasuredHeight();
	}

	/**
	 * The request is sent only after the user confirms. Declining turns TMC off.
	 */
	public void showTMCDialog(final String url,final int id,final String method,final byte[] postData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.tmc_connect_prompt));
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Each confirmed connection increments the shared counter before the
						// request is sent with the same url, id, method and body.
						TMCSettingActivity.CONNECT_TIME = TMCSettingActivity.CONNECT_TIME +1;
						MapbarJNI.getInstance(MMapActivity.this).requestHttp(url, id, method, postData);
					}
				});
				
		// Dismissing with Back is handled like the cancel button: TMC is switched off and its
		// button is reset.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				cancleTMC(); 
				setTmcBtnBackground(false);
				
			}
		});
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						cancleTMC();
						setTmcBtnBackground(false);
					}
				});
		builder.show();
	}

	private void cancleTMC(){
		TMCSettingActivity.setTmcOpenState(false,MMapActivity.this);
		TMCSettingActivity.setTmcOpenPrompt(false,MMapActivity.this);
		MapbarJNI.getInstance(MMapActivity.this).stop_TMC();
		// start_TMC takes its open flag from isTmcOpen, so the closed state has to be written
		// before the restart.
		MapbarJNI.getInstance(MMapActivity.this).start_TMC(TMCSettingActivity.isTmcOpen(MMapActivity.this),true,TMCSettingActivity.getRefreshFrequence(MMapActivity.this));
	}

	// 收藏夹
	private void readCollectionData() {
		DebugManager.println("MMapActivity", "[P0]readCollectionData");
		srFavorite = MapbarJNI.getInstance(this).getFavorite();
		readUsefulAdd();
	}
	
	/**
	 * srUsefulAddr stays null when the count is zero or negative, so callers must handle null.
	 */
	private void readUsefulAdd() {
		srUsefulAddr = null;
		int useFulAddrNum = MapbarJNI.getInstance(this).getUseFulAddrCount();
		if (useFulAddrNum > 0) {
			Vector<POIObject> vPois = new Vector<POIObject>();
			for (int i = 0; i < useFulAddrNum; i++) {
				POIObject mPoi = MapbarJNI.getInstance(this)
						.getUseFulAddrItem(i);
				// A missing item becomes an empty POIObject so the vector length always equals the
				// count passed to SearchResult.
				if (mPoi == null)
					mPoi = new POIObject();
				vPois.addElement(mPoi);
			}
			srUsefulAddr = new SearchResult(useFulAddrNum, vPois);
		}
	}

	private void readTermData() {
		DebugManager.println("MMapActivity", "[P0]readTermData");
		routes = getResources().getStringArray(R.array.settings_list_routes);
	}

	private void initMapParameter() {
		DebugManager.println("MMapActivity", "[P0]initMapParameter");
		// The car point falls back first to the origin point, then to the engine's cursor point,
		// and is kept as is when it is already valid.
		if (!isAvailPoint(ResultContainer.mCarPoint)) {
			if (isAvailPoint(ResultContainer.mOrigPoint)){
				ResultContainer.mCarPoint = ResultContainer.mOrigPoint.getPoint();
			}else{
				ResultContainer.mCarPoint = MapbarJNI.getInstance(this).getCursorPoint();
			}
		}
		// -1 marks a zoom level not yet set, so it is then taken from the engine.
		if(ResultContainer.zoomLevel == -1)
			ResultContainer.zoomLevel = MapbarJNI.getInstance(this).getZoomLevel();
	}

}
