/*
 * Runs the main map screen. It lays out overlays and controls around a MapView whose pixels come
 * from the shared MapbarJNI engine, and switches between plain browsing, overview modes (route,
 * bus, track, TMC and map-point picking, all flagged by bViewRoute), simulated navigation (stepped
 * by Handler message 1001) and real-time navigation (fed by GpsResultListener.onLocationChanged).
 * Most state lives in static fields of ResultContainer, Configs and GpsInfo, so center, zoom,
 * rotation, lock state and the selected POI carry over between activities. onCreate sizes the
 * shared pixel buffer, binds views, reads the current route and restores saved map parameters;
 * onResume then runs checkAction once to carry out the intent's map_action. Every redraw goes
 * through refreshWithNoThread, which paints the engine buffer and then rebuilds all marker
 * overlays, and lockMap is the switch between following the car and free browsing.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import java.util.Vector;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import java.util.List;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.graphics.Rect;
import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.MRect;
import com.ellaza.map.GridManager;
import android.graphics.drawable.Drawable;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.net.ConnectedReceiver;
import com.zz.m3d.m3d;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.tools.Utils;
import static com.ellaza.android.tools.Utils.formatStr;
import android.view.MotionEvent;
import android.widget.GridView;
import com.ellaza.android.trybuynavi.service.ServiceWebActivity;
import com.zz.m3d.RendererListener;
import java.util.Arrays;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.animation.TranslateAnimation;
import com.ellaza.android.SegmentGrabInfo;
import android.provider.Settings;
import com.ellaza.android.statistics.MapbarExternal;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Xml;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import com.ellaza.android.aitalk.MAitalkResult;
import com.ellaza.android.aitalk.MAitalkSlot;
import java.io.File;
import java.io.InputStream;
import org.xmlpull.v1.XmlPullParser;

/**
 * Map screen: browses the map, shows navigation guidance, and handles GPS, voice and TMC prompts.
 * Map screen activity. Handles car and cursor placement on the map, the route,
 * bus line, bus transfer, track and TMC views, and the related map centering
 * and zoom.
 * The map screen switches between browsing, real-time navigation and simulated navigation. It also
 * receives clicks, GPS results and speech callbacks.
 * Map screen: handles hardware keys, the exit and simulation-speed dialogs, the useful-address
 * picker and the option grid for a selected POI, and shows or hides the 3D street view.
 * The map screen. It routes taps on the map controls and handles GPS results and voice-input
 * callbacks.
 * 功能说明：地图显示
 */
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
	/**
	 * Fade-out loaded in initAnimation. It shares animationListener, whose checks only act on the
	 * slide animations, so the end of this fade changes no visibility.
	 */
	private Animation notice_out;
	private LinearLayout ll_map_fun;
	private LinearLayout ll_navi_scale;
	private LinearLayout ll_navi_view;
	private View ll_navi_midle;
	private TextView tv_weather;
	private View winTitle;

	/**
	 * Time in ms of the last user interaction or lock change. lockRunnable compares against it,
	 * hiding the function bar 5 s after it while locked and relocking 10 s after it while
	 * unlocked. Touches, zoom clicks, the menu key and simulation controls reset it.
	 */
	private long startUnLockTime;
	
	/**当前屏幕宽度 */
	private int width;

	/**
	 * Display height read in initSize. Together with width it decides isVertical and bounds the
	 * marker area used by isOutScreen and the car and cursor placement.
	 */
	private int height;

	private LayoutInflater mInflater;

	/**
	 * Voice input button. It is hidden in reduced-function mode, and onClick either opens the
	 * voice command screen or starts recognition directly, depending on SETTINGS_AITALK.
	 */
	private ImageButton btn_map_aitalk;
	/** 功能以及TMC **/
	private ImageButton btn_map_tmc_manager;

	/**
	 * Action code from the intent's ACTION_FLAG extra, carried out by checkAction. Examples from
	 * that switch: 3 view a POI, 4 and 18 route overview, 6 start simulation, 7 track, 11 bus
	 * line, 12 and 19 bus transfer, 16 TMC road, 20 pick a point, 21 contact search, and 2000-2009
	 * external requests. One-shot codes are reset to 0 once handled, but overview codes stay set
	 * because the view button and back key read them.
	 */
	public int map_action = 0;
	/**
	 * 是否正在模拟导航
	 */
	private boolean bSimulationNavi = false;
	/**
	 * 是否正在实时导航
	 */
	private boolean bRealTimeNavi = false;

	/**
	 * Layout params captured once in initFuncView. setViewOrientation and
	 * setZoomAndScaleOrientation edit their rules in place, so these objects must stay the ones
	 * attached to their views.
	 */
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
	
	/**  用于via和主界面切换 */
	private boolean bViewRoute;

	/**
	 * True when the display is taller than wide; recomputed by initSize on each size change.
	 */
	private boolean isVertical = true;

	/**
	 * Set while viewMap shows a single POI. lockRunnable does not relock while it is set, and
	 * onResume skips the address refresh; the view button clears it.
	 */
	private boolean bViewMap;

	/**
	 * Last weather text written, so the label is only updated when the text changes.
	 */
	private String oldWeather;
	
	/**
	 * Listener put on the side and bottom buttons in onCreate when ResultContainer.bHaveExpired
	 * and bContinueUse both hold, in place of this activity's onClick.
	 */
	private View.OnClickListener lis;
    
    // 弹出界面: a slide out leaves its panel gone; the function panel's slide (setFunVisibility) holds a
    // running simulation back until it has ended
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // dialog_left is the option panel's slide-out from setOptionVisibility. The panel is
            // set GONE only here, after it has slid off, so it does not vanish before the slide is
            // seen.
            if (animation == dialog_left) {
                ll_map_operation.setVisibility(View.GONE);
            }
            // dialog_up and dialog_down come from setFunVisibility. Clearing ll_map_bottom's
            // animation matters because setFunVisibility refuses to start while an animation is
            // still attached.
            if (animation == dialog_up || animation == dialog_down) {
                if (animation == dialog_down) {
                    ll_map_fun.setVisibility(View.GONE);
                }
                ll_map_bottom.clearAnimation();
                // setFunVisibility paused a running simulation with pauseSimNaviBackground(true)
                // before sliding; the simulation resumes here once the slide has ended.
                pauseSimNaviBackground(false);
            }
        }
    };

	/**
	 * True after lockRunnable auto-hid the function bar and side buttons.
	 * setFunVisibility(VISIBLE), showExpandView and stopSimulationNavi clear it, and
	 * setZoomAndScaleOrientation reads it to choose the landscape layout.
	 */
	private boolean isGone;

	/**
	 * The screen's timed steps: 1 routing watchdog gave up, 10 expand view back on, 11 start the
	 * simulation (action 6), 14 and 20 redraw once the screen has settled, 15 drag by arg1/arg2
	 * pixels, 17 GPS notice (for 5 s), 18 contact search result (arg1), 1001 simulation tick, 1004
	 * simulation end, 1005 next frame of an animated move.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The routing watchdog in sumRouteFromNav gave up after 5 s; only the progress
				// dialog is closed here, because bWaitForRouting was already cleared by the
				// watchdog thread.
				dissmissRouteProgress();
				break;
			case 10:
				setExpandViewEnable(true);
				break;
			case 11:
				// checkAction posts this 200 ms after handling action 6, so the screen has
				// finished its first layout before simulation starts.
				startSimulationNavi();
				break;
			case 14:
			case 20:
				refreshWithNoThread();
				break;
			case 15: {
				// The cursor moves against the finger by the same number of screen pixels.
				MapbarJNI jni = MapbarJNI.getInstance(MMapActivity.this);
				Point cur = jni.getCursorPoint();
				// arg1 and arg2 are the finger's pixel movement since the previous move event (see
				// move). Subtracting them in image space and converting back gives the new center.
				// Example: a drag of 10 px to the right turns cursor image x 240 into 230, so the
				// map content follows the finger.
				Point img = jni.toImagePoint(cur.x, cur.y);
				setCenterToCursor(jni.toMapPoint(img.x - msg.arg1, img.y - msg.arg2));
				refreshWithNoThread();
				break;
			}
			case 17:
				tv_gps_notice.setVisibility(View.VISIBLE);
				// The notice hides itself after 5 s. showGpsNotice clears
				// ResultContainer.bShowGpsNotice when sending, so this runs once until that flag
				// is set again.
				tv_gps_notice.postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_gps_notice.setVisibility(View.GONE);
					}
				}, 5000);
				break;
			case 18:
				// arg1 comes from connect4Contact: 0 means the response had no data, 1 that it
				// parsed to no POI, and 2 that at least one POI was found.
				if (msg.arg1 == 0) {
					Toast.makeText(MMapActivity.this, getString(R.string.network_failed),
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 1) {
					Toast.makeText(MMapActivity.this, getString(R.string.toast_text_noresult),
							Toast.LENGTH_SHORT).show();
				} else if (ResultContainer.mPOIObject != null) {
					viewMap();
				} else {
					ResultContainer.Come_From_Contact = true;
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(MMapActivity.this, SearchResultNetActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 1);
					startActivity(intentSearchResult);
					finish();
				}
				break;
			case 1001:
				// Each tick pulls one simulated step from the engine unless the user paused.
				// runSimulationNavi is called either way; it schedules the next tick, or posts
				// 1004 when an end was requested.
				if (bSimulationNavi && !bPauseSimulationNavi) {
					NaviRealtimeData data = MapbarJNI.getInstance(MMapActivity.this)
							.stepSimulationNavi();
					if (data != null) {
						stepNaviData(data);
					}
				}
				runSimulationNavi();
				break;
			case 1004:
				stopSimulationNavi();
				break;
			case 1005:
				// One frame of the eased move started by moveTo(Point); doMove reposts 1005 until
				// the move completes.
				doMove();
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Creation order matters. The screen size and shared pixel buffer are set before the
		// layout is bound, views are bound before their layout params are edited, and the intent
		// is read before anything that depends on map_action. The route and saved map parameters
		// are then applied and the map is locked or unlocked. onCreate is also called again, with
		// onResume, when a country switch reloads the map data in place.
		DebugManager.println("MMapActivity", "[P0]onCreate");
		DownLoadManager.setMvActivity(this);
		super.onCreate(savedInstanceState);

		bViewRoute = false;
		bViewMap = false;
		// Auto-scale starts off. A later setAutoScale(true) only takes effect while the map is
		// locked during navigation.
		setAutoScale(false);
		MapbarJNI.getInstance(this).setMapActivity(this);
		MapbarJNI.getInstance(this).enableSound(false);
		// initSize must run before initView, which sizes MapView from ResultContainer.SCREEN_WIDTH
		// and SCREEN_HEIGHT and draws from the shared pixel array that initSize reallocates.
		initSize();
		mInflater = LayoutInflater.from(MMapActivity.this);
		setContentView(R.layout.layer_map_controller);
		// initFuncView captures the layout params that setViewOrientation edits, so it has to run
		// before setViewOrientation.
		initFuncView();

		Window win = this.getWindow();
		// The window's title bar is found through the parent of android.R.id.title. If it is
		// absent, winTitle stays null and every title show or hide below is skipped.
		try{
			winTitle = ((View) win.getDecorView().findViewById(
					android.R.id.title).getParent());
		}catch(Exception e){}
		
		// Reads FROM_WHERE, ACTION_FLAG and citycode. It must come before initRouteInfo, the
		// showRoute choice and setMapParameter, which all test map_action.
		getFromWhere();
	
		setViewOrientation();

		initView();
		initAnimation();

		// Favourites and useful addresses are read once here; saveIt rereads the useful addresses
		// after a change.
		readCollectionData();
		readTermData();
		initRouteInfo();

		// Bus line, bus transfer and map-point actions (11, 12, 19, 20) hide the car route so only
		// their own lines are drawn.
		if (map_action != 11
				&& map_action != 12
				&& map_action != 19
				&& map_action != 20) {
			MapbarJNI.getInstance(this).showRoute(true);
		} else {
			MapbarJNI.getInstance(this).showRoute(false);
		}

		// Gives the car a fallback position and fills in the zoom level when none was saved, so
		// setMapParameter and lockMap have values to use.
		initMapParameter();

		setMapParameter();

		// Outside the country whose data is loaded the map cannot follow the car, so it starts
		// unlocked.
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

		// The expanded junction view starts hidden; navigation re-enables it through
		// sendMsgForExpandEnable.
		setExpandViewEnable(false);
		showExpandView(false);
		setCarAndCell();
		showTrack();
		refresh();

		// Starts the idle timer that lockRunnable measures from.
		startUnLockTime = System.currentTimeMillis();

		setAppTitle();
		MapbarJNI.getInstance(MMapActivity.this).getMAitalkManager()
				.setOnAitalkListener(this);
        // Reduced-function mode: cell positioning is dropped and Configs.SETTINGS_CELLLOCATION is
        // forced to 1, and the TMC and voice buttons are hidden.
        if(!ResultContainer.bFullFunction){
        	GpsInfo.bCellConnected = false;
    		Configs.SETTINGS_CELLLOCATION = 1;
    		btn_map_tmc_manager.setVisibility(View.GONE);
    		btn_map_aitalk.setVisibility(View.GONE);//没有功能去掉该控件
        }
        MapbarJNI.getInstance(MMapActivity.this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
        // With an expired licence that may still be used, the listed controls get the lis listener
        // instead of this activity's onClick.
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

	/**
	 * Shows again a track recorded earlier whose file name is stored in ResultContainer; an empty
	 * name shows nothing.
	 */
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
		// Only outside overview mode, while GPS is not connected and the one-shot flag is set;
		// message 17 then shows the notice for 5 s.
		if (bViewRoute == false && GpsInfo.mConnected == false
				&& ResultContainer.bShowGpsNotice == true) {
			mHandler.sendEmptyMessage(17);
			ResultContainer.bShowGpsNotice = false;
		}
	}

	/**
	 * Joins the state, temperature, wind and UV fields of Weather_data with spaces, and writes the
	 * label only when the text changed. The weather bar is shown unless the car is followed during
	 * navigation, where the guidance panels take its place.
	 */
	public void refreshWeather(Weather_data weather) {
		if (weather != null) {
			StringBuffer strWeather = new StringBuffer();
			strWeather.append(weather.state);
			strWeather.append(" " + weather.qiwen);
			strWeather.append(" " + weather.fengli);
			strWeather.append(" " + weather.ziwaixian);

			if (oldWeather == null
					|| !oldWeather.equals(strWeather.toString())) {
				oldWeather = strWeather.toString();
				tv_weather.setText(strWeather.toString());
			}

			if (!((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap)) {
				ll_navi_view.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Weather is cached per city name in ResultContainer.hm_getTheWeather together with the time
	 * string it was fetched for. A cached entry whose time string equals the current formatted
	 * time is shown at once; otherwise the bar is hidden and the engine is asked to fetch it for
	 * that city and time. A point in no city (null name) hides the bar. Nothing happens when
	 * SETTINGS_WEATHER is not 1.
	 */
	public void getWeather(Point ctrPt) {
		if (Configs.SETTINGS_WEATHER == 1) {
			int cityId = MapbarJNI.getInstance(this).getCityIDByPoint(ctrPt.x,
					ctrPt.y);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(
					cityId);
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
		notice_out.setFillAfter(false);
		notice_out.setAnimationListener(animationListener);
	}

	/**
	 * Reads the display size and sets isVertical. Only when the size differs from the stored one
	 * are both sides rounded down to even numbers, the shared pixel array reallocated if the area
	 * changed, and the engine resized. Returns true in that case, which lets
	 * onConfigurationChanged skip its relayout when nothing changed. Example: a 481x800 display
	 * stores 480x800 and needs a 384000-int array.
	 */
	private boolean initSize() {
		boolean isChanged = false;
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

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

			// A new array is created and handed to the engine with initMap only when the pixel
			// count changed; resetSize runs on any size change.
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

	/**
	 * Places the zoom buttons and the scale bar. In landscape outside overview, with the middle
	 * guidance panel either hidden or shown while the bar is not auto-hidden, the scale sits left
	 * of the zoom-out button and its top margin makes its bottom meet the buttons' bottom: zoomin
	 * height + zoomout height - scale height, e.g. 60 + 60 - 30 = 90 px. Otherwise the scale goes
	 * under the buttons, and in portrait browsing the buttons are lifted by the function bar
	 * height.
	 */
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

			// addRule with anchor 0 removes a rule in RelativeLayout, which is how the portrait
			// anchors are dropped here.
			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			scaleRL.addRule(RelativeLayout.BELOW, 0);
			scaleRL.addRule(RelativeLayout.LEFT_OF, R.id.btn_zoomout);

			// measure(0, 0) asks for unconstrained sizes, which are available before the first
			// layout pass.
			btn_zoomin.measure(0, 0);
			btn_zoomout.measure(0, 0);
			ll_navi_scale.measure(0, 0);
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
				zoomRL.bottomMargin = ll_map_fun.getMeasuredHeight();
			} else {
				zoomRL.bottomMargin = 0;
			}
			// In overview the zoom column is placed below the title strip that the overview shows.
			if (bViewRoute) {
				zoomRL.addRule(RelativeLayout.BELOW, R.id.ll_view_title);
			}

			scaleRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scaleRL.addRule(RelativeLayout.BELOW, R.id.btn_zoomout);
			scaleRL.addRule(RelativeLayout.LEFT_OF, 0);
			scaleRL.topMargin = 2;
		}
	}

	/**
	 * Re-anchors panels for the current orientation by editing the captured layout params.
	 * Landscape places the side column on the right with the guidance panels left of it, anchors
	 * the expanded view's close button bottom-left, hides the window title and tells the engine
	 * the expanded view fills the left half; portrait stacks the panels and gives the expanded
	 * view the top half. The engine is only told when the orientation differs from
	 * ResultContainer.isVertical, which is then updated.
	 */
	private void setViewOrientation() {
		if (!isVertical) { // 横屏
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
			// In landscape the bottom bar is as wide as the screen height, the short side.
			mapBottomRL.width = height;
			viewRouteRL.bottomMargin = 6;
			// The AR button's bottom margin scales with the short side: 75/320 of it in landscape,
			// e.g. 112 px for a 480-px short side.
			arRl.bottomMargin = Math.min(width, height) * 75 / 320;
			if (winTitle != null) {
				winTitle.setVisibility(View.GONE);
				Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight;
			}

			if (isVertical != ResultContainer.isVertical) {
				MapbarJNI.getInstance(this).initExpandViewSize(
						ResultContainer.SCREEN_WIDTH / 2,
						ResultContainer.SCREEN_HEIGHT);
				ResultContainer.isVertical = isVertical;
			}
			// The 2.5D cursor correction also scales with the short side: 4/320 in landscape and
			// 6/320 in portrait, e.g. 6 and 9 px for 480.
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
			// -1 is MATCH_PARENT, so the bottom bar spans the width in portrait.
			mapBottomRL.width = -1;
			ll_map_fun.measure(0, 0);
			// The route-view button sits above the function bar: its measured height plus 6 px.
			viewRouteRL.bottomMargin = ll_map_fun.getMeasuredHeight()
					+ 6;
			arRl.bottomMargin = Math.min(width, height) * 120 / 320;
			if (winTitle != null) {
				winTitle.setVisibility(View.VISIBLE);
				// The bar height used for map offsets includes the title bar only when the title
				// stays visible; overview actions hide it, so they count the status bar alone.
				if (!isNotSetMapParameter()) {
					Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight
							+ ResultContainer.titleBarHeight;
				} else {
					Configs.HEIGHT_STATEBAR_TITLEBAR = ResultContainer.statusBarHeight;
				}
			}

			if (isVertical != ResultContainer.isVertical) {
				MapbarJNI.getInstance(this).initExpandViewSize(
						ResultContainer.SCREEN_WIDTH,
						ResultContainer.SCREEN_HEIGHT / 2);
				ResultContainer.isVertical = isVertical;
			}
			ResultContainer.offsetDiff_on25DType = Math.min(width, height) * 6/ 320;
		}
	}
	// 显示 地图
	private MapView mMapView;
	/**
	 * Layer of marker images, emptied and rebuilt by showAllPoint on each redraw.
	 */
	private ViewGroup mOverLayer;
	/**
	 * Layer of tooltip views, emptied and rebuilt by showAllPoint on each redraw.
	 */
	private ViewGroup mTipOverLayer;
	/**
	 * Container for the street view (map type 3); refreshWithNoThread skips map drawing while it
	 * is visible.
	 */
	private ViewGroup street_view;
	private RelativeLayout rl_map_gps_stateinfo;
	private RelativeLayout rl_navi_north_icon;
	private RelativeLayout ll_navi_zoomandscale;
	private Button btn_next;
	private Button btn_prev;
	private Button btn_view;
	private String[] routes;
	
	/** 收藏点 */
	private SearchResult srFavorite;
	/**常用地址点 */
	private SearchResult srUsefulAddr;
	/**
	 * Height in pixels of the sky band the engine leaves at the top of the tilted 3D view.
	 * isOutScreen and isOutTouch treat it as outside the map, and the swipe in moveTo is clamped
	 * by it; it is reread after elevation or size changes.
	 */
	private int skyHeight;
	/** 预览路线 */
	private ImageView btn_map_view_route;
	private ImageView iv_navi_turntype;
	private ImageButton btn_close_expandview;
	private ImageButton btn_map_callcenter;
	private ImageButton iv_view_back;
	private ImageView iv_navi_current_point;
	private ImageView iv_navi_current_way;
	private MNaviImageView iv_map_cursor;
	private MNaviImageView iv_navi_car_icon;
	MNaviImageView iv_navi_gpstest;
	private RelativeLayout.LayoutParams cursorRL;
	private RelativeLayout.LayoutParams wayCurRL;
	private RelativeLayout.LayoutParams myCurRL;
	private RelativeLayout.LayoutParams carIconMainRL;
	/**
	 * Cursor icon size, measured once in initView and used to centre the cursor on its point.
	 */
	private int cursor_width;
	private int cursor_height;
	/**
	 * Pixel length of the progress track for the current maneuver, taken from the layout width of
	 * the viaPointTotalX placeholder; setNavInfo moves the position marker along it.
	 */
	private int viaPointTotalX;
	/**
	 * Left margin where the progress marker starts, taken from the layout width of the myPointLeft
	 * placeholder.
	 */
	private int myPointLeft;
	/**
	 * Half the marker width; the covered part of the track is drawn this wide at the start.
	 */
	private int myPointHalfWidth;
	private View ll_navi_car_icon_main;
	
	/** 更多功能 */
	private View ll_navi_left;
	private SurfaceView cameraView;
	private ImageButton btn_navi_arpic;
    // AR导航
    private ImageButton btn_navi_ar;
	private TextView tv_navi_ardis;
	private ProgressBar pb_navi_ar;
	
	private LinearLayout ll_navi_ardis;
	private LinearLayout ll_navi_artime;
	private TextView tv_navi_ardistance;
	private TextView tv_navi_artime;
	private TextView tv_navi_arroad;
	/** 基础任务栏 */
	private TextView ll_navi_top;
	private TextView tv_navi_distanceremain;
	private TextView tv_navi_totaldistance;
	private TextView tv_navi_retimes;
	private TextView tv_map_scale;
	private TextView tv_3d;
	private TextView tv_map_gps_statenum;
	private TextView tv_view_title;
	private TextView tv_gps_notice;
	
	/** 道路提示 */
	private LinearLayout ll_navi_highwayguide;
	private LinearLayout ll_navi_other;
	private LinearLayout ll_prev_next;
	private LinearLayout ll_view_title;
	private LinearLayout ll_navi_right;
	private LinearLayout ll_map_bottom;
	private LinearLayout ll_map_operation;
	private LinearLayout ll_navi_ad;
	private LinearLayout ll_expandview_align;
	
	/** 摄像头图标*/
	private MNaviImageView iv_navi_camera_icon;

	/**
	 * Binds every control of layer_map_controller, keeps their layout params for later in-place
	 * edits, measures the progress-track placeholders and sends clicks to onClick. The 3D pad
	 * arrows get TouchListener marks 0 to 4, which m3DCtlHandler turns into rotate or tilt steps.
	 * The camera surface gets SufaceListener, which opens the camera when the surface is created
	 * and releases it when it is destroyed.
	 */
	private void initFuncView() {
		ll_navi_top = (TextView) findViewById(R.id.ll_navi_top);
		ll_navi_left = findViewById(R.id.ll_navi_left);
		ll_navi_midle = findViewById(R.id.ll_navi_midle);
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
			// A 0x0 size takes the button out of the layout while keeping it bound.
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
		// The widths of two invisible placeholder views in the layout define the progress track
		// length and its start margin.
		RelativeLayout.LayoutParams viaPointTotalXRL = (RelativeLayout.LayoutParams) findViewById(
				R.id.viaPointTotalX).getLayoutParams();
		viaPointTotalX = viaPointTotalXRL.width;
		RelativeLayout.LayoutParams myPointRL = (RelativeLayout.LayoutParams) findViewById(
				R.id.myPointLeft).getLayoutParams();
		myPointLeft = myPointRL.width;
		// Measured before layout, so the size is the view's own unconstrained size.
		iv_navi_current_point.measure(0, 0);
		myPointHalfWidth = iv_navi_current_point.getMeasuredWidth() / 2;
		btn_close_expandview = (ImageButton) findViewById(R.id.btn_close_expandview);
		ll_expandview_align = (LinearLayout) findViewById(R.id.ll_expandview_align);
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
		// The centre mark 4 toggles continuous rotation on release; marks 0 to 3 repeat while
		// held.
		icon_3d_center.setOnTouchListener(new TouchListener(4));
		icon_3d_left.setOnTouchListener(new TouchListener(0));
		icon_3d_up.setOnTouchListener(new TouchListener(1));
		icon_3d_right.setOnTouchListener(new TouchListener(2));
		icon_3d_down.setOnTouchListener(new TouchListener(3));
		btn_navi_ar = (ImageButton) findViewById(R.id.btn_navi_ar);
		arRl = (RelativeLayout.LayoutParams) btn_navi_ar.getLayoutParams();
		btn_navi_ar.setOnClickListener(this);
		// The AR button is shown only when NaviSwitch.isArpic is on.
		if(!NaviSwitch.isArpic){
			btn_navi_ar.setVisibility(View.GONE);
		}
		cameraView = (SurfaceView) findViewById(R.id.surface_camera);
		cameraView.getHolder().addCallback(new SufaceListener());
        // Push buffers is the surface type camera preview requires on older Android versions.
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

	/**
	 * Repeats the pressed 3D control while bDo3DCtl holds: 0 left and 2 right turn the map, 4 keeps
	 * turning it, 1 up and 3 down tilt it.
	 */
	private Handler m3DCtlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once bDo3DCtl is cleared the message is dropped without rescheduling, which ends the
			// repeat.
			if (!bDo3DCtl) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Adding 355 and taking mod 360 turns 5 degrees without going negative: 0 becomes
				// 355.
				setRotate((ResultContainer.mapRotate + 355) % 360);
				break;
			case 2:
			case 4:
				// Right and continuous rotation turn 5 degrees the other way: 357 becomes 2.
				setRotate((ResultContainer.mapRotate + 5) % 360);
				break;
			case 1:
				// setElevation clamps the result to 35..80.
				setElevation(ResultContainer.mapElevation + 5);
				break;
			case 3:
				setElevation(ResultContainer.mapElevation - 5);
				break;
			}
			refreshWithNoThread();
			// Reposts the same code every 100 ms until bDo3DCtl is cleared or the message is
			// removed.
			sendEmptyMessageDelayed(msg.what, 100);
		}
	};
	private ImageView icon_3d_left;
	private ImageView icon_3d_up;
	private ImageView icon_3d_right;
	private ImageView icon_3d_down;
	private ImageView icon_3d_center;
	private View layer_3d_ctl;

	/**
	 * With 2.5D off, hides the 3D control pad in overview, and while browsing when the map type is
	 * not 0 or the map is locked. If it was showing, continuous rotation stops and the map turns
	 * back to rotation 0 unless a navigation is running.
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
						m3DCtlHandler.removeMessages(4);
						if (!bSimulationNavi && !bRealTimeNavi) {
							setRotate(0);
						}
					}
				}

			}
		}

	}

	/**
	 * Stored in ResultContainer.mapRotate so the rotation survives this activity and is restored
	 * by setMapParameter.
	 */
	public void setRotate(int rotate) {
		ResultContainer.mapRotate = rotate;
		MapbarJNI.getInstance(MMapActivity.this).setRotate(rotate);
	}

	/**
	 * 0 means keep the engine's current elevation. Zoom clicks in the tilted view change elevation
	 * by 5 (see setZoom), so the buttons are enabled by the clamped result. Example: 78 + 5 = 83
	 * is clamped to 80 and btn_zoomin, which adds 5, is disabled.
	 */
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
			
		// The tilted view works at a fixed zoom level 1; the stored zoomLevel is set to match.
		setZoomLevel(1);
		ResultContainer.zoomLevel = 1;
		ResultContainer.mapElevation = elevation;
		MapbarJNI.getInstance(MMapActivity.this).setElevation(elevation);
		// The vertical map offset depends on the tilt setup, so it is recomputed.
		setOffsetForLockMap();

		// The sky band grows or shrinks with the tilt.
		skyHeight = MapbarJNI.getInstance(MMapActivity.this).getSkyHeight();

	}

	
	/**
	 * Picks the window title from map_action; during simulation the title is left as it is.
	 */
	private void setAppTitle() {
		DebugManager.println("MMapActivity", "[P0]setAppTitle");
		if (!bSimulationNavi) {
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
	
	/**
	 * Overview layout: hides the guidance panels, side column, bottom bar, call centre, route and
	 * AR buttons, and keeps the ad strip and the weather bar when it has text.
	 */
	private void setFunViewVisible() {
		ll_navi_top.setVisibility(View.GONE);
		ll_navi_left.setVisibility(View.GONE);
		ll_navi_midle.setVisibility(View.GONE);
		ll_navi_other.setVisibility(View.GONE);		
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
	
	/**
	 * Binds the map view, the two overlay layers, car and cursor. setCarBackground runs here so
	 * car_width and car_height are set before the first showCarPoint, and MapView gets the
	 * even-rounded size from initSize.
	 */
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
		cursorRL = (RelativeLayout.LayoutParams) iv_map_cursor.getLayoutParams();
		iv_map_cursor.measure(0, 0);
		cursor_width = iv_map_cursor.getMeasuredWidth();
		cursor_height = iv_map_cursor.getMeasuredHeight();
	}

	/**
	 * Asks before a TMC network request. OK counts the connection in
	 * TMCSettingActivity.CONNECT_TIME and forwards url, id, method and body to the engine; cancel
	 * or back turns TMC off through cancleTMC and shows the closed icon.
	 */
	public void showTMCDialog(final String url,final int id,final String method,final byte[] postData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.tmc_connect_prompt));
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TMCSettingActivity.CONNECT_TIME = TMCSettingActivity.CONNECT_TIME +1;
						MapbarJNI.getInstance(MMapActivity.this).requestHttp(url, id, method, postData);
					}
				});
				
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

	/**
	 * Stores TMC and its prompt as off, then restarts the engine's TMC service from the stored
	 * state, now off, with the stored refresh frequency.
	 */
	private void cancleTMC(){
		TMCSettingActivity.setTmcOpenState(false,MMapActivity.this);
		TMCSettingActivity.setTmcOpenPrompt(false,MMapActivity.this);
		MapbarJNI.getInstance(MMapActivity.this).stop_TMC();
		MapbarJNI.getInstance(MMapActivity.this).start_TMC(TMCSettingActivity.isTmcOpen(MMapActivity.this),true,TMCSettingActivity.getRefreshFrequence(MMapActivity.this));
	}

	// 收藏夹
	private void readCollectionData() {
		DebugManager.println("MMapActivity", "[P0]readCollectionData");
		srFavorite = MapbarJNI.getInstance(this).getFavorite();
		readUsefulAdd();
	}
	
	/**
	 * Rebuilds srUsefulAddr from the engine's useful-address slots. A null slot becomes an empty
	 * POIObject so positions keep matching slot numbers, which the voice commands 7 and 8 rely on.
	 * With no slots srUsefulAddr stays null.
	 */
	private void readUsefulAdd() {
		srUsefulAddr = null;
		int useFulAddrNum = MapbarJNI.getInstance(this).getUseFulAddrCount();
		if (useFulAddrNum > 0) {
			Vector<POIObject> vPois = new Vector<POIObject>();
			for (int i = 0; i < useFulAddrNum; i++) {
				POIObject mPoi = MapbarJNI.getInstance(this)
						.getUseFulAddrItem(i);
				if (mPoi == null)
					mPoi = new POIObject();
				vPois.addElement(mPoi);
			}
			srUsefulAddr = new SearchResult(useFulAddrNum, vPois);
		}
	}

	private void readTermData() {
		DebugManager.println("MMapActivity", "[P0]readTermData");
		// Loads the route preference labels into routes.
		routes = getResources().getStringArray(R.array.settings_list_routes);
	}

	private void initMapParameter() {
		DebugManager.println("MMapActivity", "[P0]initMapParameter");
		// A car point that is null or has a zero coordinate gets a fallback: the route origin when
		// valid, else the engine's cursor point.
		if (!isAvailPoint(ResultContainer.mCarPoint)) {
			if (isAvailPoint(ResultContainer.mOrigPoint)){
				ResultContainer.mCarPoint = ResultContainer.mOrigPoint.getPoint();
			}else{
				ResultContainer.mCarPoint = MapbarJNI.getInstance(this).getCursorPoint();
			}
		}
		// -1 means no zoom level was saved yet, so the engine's current level is taken.
		if(ResultContainer.zoomLevel == -1)
			ResultContainer.zoomLevel = MapbarJNI.getInstance(this).getZoomLevel();
	}	
	/**
	 * When true at onResume, outCallAction becomes map_action and checkAction runs again, even if
	 * this instance already ran it.
	 */
	public static boolean outCall = false;
	
	/**
	 * 是否有路径
	 */
	private boolean bHaveRoute = false;
	/**
	 * Static, so the first-fix handling in onLocationChanged runs once per process rather than
	 * once per activity; contactsSearch polls it while waiting for a position.
	 */
	private static boolean bGPSConnected = false;
	/**
	 * 路线信息
	 */
	private RouteResultEx mRouteResultEx;
	/**
	 * Lock state saved before an overview starts; the back key restores it.
	 */
	private boolean oldLockMap;
	/**
	 * One flag per via point, set by delViaPoint once the distance travelled reaches that via
	 * point's route distance.
	 */
	private boolean [] isNotAvailVias;
	
	/** 显示POI提示点 */
	private List<POIObject> pointList;
	private Vector<POIObject> viaPois;
	/**
	 * Click handler for the single tooltip, set in pick mode so tapping the tip hands the point
	 * back to the calling screen.
	 */
	private View.OnClickListener mTipListener;
	/**
	 * Last car icon position written. showCarPoint relayouts only when position or size changes; a
	 * country switch zeroes it so the next pass lays out again.
	 */
	private int oldCarLeft;
	int oldCursorLeft;
	/**
	 * 是否有路径信息,可用路径信息初始化导航界面
	 */
	private void initRouteInfo()
	{
		// The engine's current route is the source of truth: its start and end become
		// ResultContainer's origin and destination, and the bottom route button and guidance
		// follow whether a route exists.
		DebugManager.println("MMapActivity", "[P0]initRouteInfo");
		isNotAvailVias = new boolean[3];
		viaPois = null;
		mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
		if (mRouteResultEx!=null)
		{
			if (mRouteResultEx.startPos!=null) {
				String name=mRouteResultEx.startPos.getName();
				String str =this.getString(R.string.default_text_position);
				// A start named with the default position text is renamed to the nearest POI, so
				// the guidance shows a place name.
				if (name!=null&&(str.equals(name)||str.equals(""))) {
					POIObject tmpPoi = ResultContainer.getNearbyPoint(this, new Point(mRouteResultEx.startPos.getLon(), mRouteResultEx.startPos.getLat()));
					if (tmpPoi!=null) {
						name = tmpPoi.getName();
						mRouteResultEx.startPos.setName(name);
					}
				}
			} 
			ResultContainer.mOrigPoint = mRouteResultEx.startPos;
			ResultContainer.mDecsPoint = mRouteResultEx.endPos;
			bHaveRoute = true;
		}
		else
		{
			// Without a route a pending destination is kept only for actions 5 and 10, which go on
			// to route to it.
			if ((map_action!=10) && (map_action!=5)) {
				ResultContainer.mDecsPoint = null;
			}
			bHaveRoute = false;
		}
		if (!bHaveRoute) {
			btn_map_route.setVisibility(View.GONE);
			showNaviInfo(false);
		} else {
			btn_map_route.setVisibility(View.VISIBLE);
			getViaPoint();
			showNaviInfo(true);
		}
	}
	/**
	 * Destinations are numbered from the origin at 0 to the final destination at num - 1, so only
	 * the ones in between are via points. Example: 4 destinations give via points 1 and 2. With 2
	 * or fewer viaPois stays null and the loop body does not run.
	 */
	private void getViaPoint() {
		viaPois = null;
		int num = MapbarJNI.getInstance(this).getDestinationNum();
		if (num>2) viaPois = new Vector<POIObject>();
		for (int i = 1; i < num-1; i++) {
			POIObject mPoi = MapbarJNI.getInstance(this).getRoutePoint(i);
			viaPois.addElement(mPoi);
		}
	}
	/**
	 * 检测是否有效坐标点
	 */
	private boolean isAvailPoint(Point pt)
	{
		// A zero coordinate on either axis is treated as unset.
		if (pt!=null && pt.x!=0 && pt.y!=0) {
			return true;
		} else {
			return false;
		}
	}
	protected void startAnimation(AnimationDrawable animation) {
		// AnimationDrawable.run advances the frames; it is only started when not already running.
		if (animation!=null && !animation.isRunning()) {
			animation.run();
		}
	}
	protected void stopAnimation(AnimationDrawable animation) {
		if (animation!=null && animation.isRunning()) {
			animation.stop();
		}
	}

	/**
	 * 显示或隐藏导航信息
	 */
	private void showNaviInfo(boolean bShow)
	{
		// With a route, fills the top bar with the destination, the total distance and time and
		// the first turn. The guidance panels replace weather, ad, TMC and GPS controls only while
		// the car is followed during navigation. Without a route the browsing controls come back.
		DebugManager.println("MMapActivity", "[P0]showNaviInfo");
		if (bShow && mRouteResultEx!=null) {
			setViaPointInfo();
			if ((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap) {
				ll_navi_top.setVisibility(View.VISIBLE);
				// The left turn panel is shown only when no highway guide items occupy its place.
				if (ll_navi_highwayguide.getChildCount()==0) {
					ll_navi_left.setVisibility(View.VISIBLE);
				}
				ll_navi_midle.setVisibility(View.VISIBLE);
				ll_navi_other.setVisibility(View.VISIBLE);
				ll_navi_view.setVisibility(View.GONE);
				ll_navi_ad.setVisibility(View.GONE);
				btn_map_tmc_manager.setVisibility(View.GONE);
				rl_map_gps_stateinfo.setVisibility(View.GONE);
			}
			ll_navi_top.setText(com.ellaza.android.tools.Utils.formatStr(mRouteResultEx.endPos.getName()));
			tv_navi_totaldistance.setText(getTranslatedDistance(mRouteResultEx.nTotalDistance));
			tv_navi_retimes.setText(com.ellaza.android.tools.Utils.formatTime(mRouteResultEx.nTotalTime));
			// Turn types outside 0..30 become 0 so ResParamer.turnIcons is not indexed out of
			// range; type 0 also blanks the turn distance.
			if (mRouteResultEx.turnType>30 || mRouteResultEx.turnType<0) mRouteResultEx.turnType = 0;
			iv_navi_turntype.setImageResource(ResParamer.turnIcons[mRouteResultEx.turnType]);
			if (mRouteResultEx.turnType == 0) {
				tv_navi_distanceremain.setText("");
			} else {
				tv_navi_distanceremain.setText(getTranslatedDistance(mRouteResultEx.distanceRemain));
			}
		} else {
			ll_navi_top.setVisibility(View.GONE);
			ll_navi_left.setVisibility(View.GONE);
			ll_navi_midle.setVisibility(View.GONE);
			ll_navi_other.setVisibility(View.GONE);
			if (tv_weather.getText().toString().length()>0) ll_navi_view.setVisibility(View.VISIBLE);
			ll_navi_ad.setVisibility(View.VISIBLE);
			if (ResultContainer.bFullFunction) {
				btn_map_tmc_manager.setVisibility(View.VISIBLE);
				btn_map_aitalk.setVisibility(View.VISIBLE);
			}
			rl_navi_north_icon.setVisibility(View.VISIBLE);
			rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Overview actions 4, 11, 12, 18, 19 and 20 set their own center and zoom. Saved parameters
	 * are therefore neither restored (setMapParameter) nor saved (onPause), lockMap does not
	 * recenter on the car, and the street and AR views stay off.
	 */
	private boolean isNotSetMapParameter() {
		return map_action==4||map_action==11
				||map_action==12||map_action==19
				||map_action==18||map_action==20;
	}
	
	/**
	 * 设置用户客户化的地图参数
	 */
	private void setMapParameter() {
		DebugManager.println("MMapActivity", "[P0]setMapParameter");
		if (!isNotSetMapParameter()) {
			// Zoom and center come from the last saveMapParameter; the center goes to the cursor
			// when one was saved, else the car is centered.
			if (ResultContainer.zoomLevel!=-1) setZoomLevel(ResultContainer.zoomLevel);
			if (ResultContainer.ctrPoint!=null) {
				setCenterToCursor(ResultContainer.ctrPoint);
			} else {
				setCenter(ResultContainer.mCarPoint);
			}
		}
		setRotate(ResultContainer.mapRotate);
		MapbarJNI.getInstance(this).setDayNightMode(Configs.SETTINGS_DAYTYPE);             //客户设置的白天或夜晚
		// Map type 0 is the tilted 3D view and type 3 the street view; the other types are flat.
		// Type 2 keeps the map still and turns the car icon (see setTurnImage), and the compass
		// icon is picked to match.
		if ((Configs.SETTINGS_MAPTYPE==0)) {
		    MapbarJNI.getInstance(this).enable3D(true);                        
	        setElevation(ResultContainer.mapElevation);
		} else {
		    MapbarJNI.getInstance(this).enable3D(false);	
			if (Configs.SETTINGS_MAPTYPE==3) {
				showM3dView(true);
			}
		}
		setCarIcon();
//是否发声导航
		if (Configs.SETTINGS_NAVI_SOUND==0) setSoundEnable(true);
		else setSoundEnable(false);
		if (Configs.SETTINGS_MAPTYPE==2) {
			btn_navi_north_icon.setImageResource(R.drawable.me_compass);
		} else if (Configs.SETTINGS_MAPTYPE==0) {
			btn_navi_north_icon.setImageResource(R.drawable.me_compass_3d);
			tv_3d.setVisibility(View.VISIBLE);
		} else {
			btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
		}
		setMapScale();
		setTmcBtnBackground(TMCSettingActivity.isTmcOpen(this));
		//tts设置
		if (Configs.SETTINGS_LANGUAGE_TYPE==0) {		
			if (ResultContainer.bFullFunction) {
				MapbarJNI.getInstance(this).enableNativeTTS(true,true);
			} else {
				MapbarJNI.getInstance(this).enableNativeTTS(true,false);
			}
		} else {
			MapbarJNI.getInstance(this).enableNativeTTS(false,false);
		}
	}

	private void setTmcBtnBackground(boolean bOpen) {
		if (bOpen) {
			btn_map_tmc_manager.setBackgroundResource(R.drawable.tmc_bg);
		} else {
			btn_map_tmc_manager.setBackgroundResource(R.drawable.tmc_close_bg);
		}
	}

	/**
	 * Network warning shown before TMC is switched on. OK clears ResultContainer.alertNet so that
	 * repeating onClick(view) passes the warning check and carries on.
	 */
	private void showAlert(final View view, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				ResultContainer.alertNet = false;
				MMapActivity.this.onClick(view);
				
			}
		});
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * 运行设置的动作
	 */
	public void checkAction()
	{
		// Carries out map_action once per resume (see onResume) and also when rotation reruns an
		// overview. One-shot codes reset map_action so a later resume does not repeat them;
		// overview codes keep it, since the view button and back key read it. Overview codes also
		// save the lock state in oldLockMap for the back key.
		DebugManager.println("MMapActivity", "[P0]checkAction");
		switch (map_action)
		{
		case 1://更改目的地
			map_action = 0;
			if (ResultContainer.mPOIObject!=null) {
				// setDecsPoint checks the point and reroutes; the selected POI is consumed either
				// way.
				setDecsPoint(ResultContainer.mPOIObject);
//				用完置空
				ResultContainer.mPOIObject = null;
			}
			break;

		case 2://更改起点
			map_action = 0;
			if (ResultContainer.mPOIObject!=null) {
				setOrigPoint(ResultContainer.mPOIObject);
//				用完置空
				ResultContainer.mPOIObject = null;
			}
			break;

		case 21://联系人地址搜索
			// Waits for a position on a background thread, then searches; see contactsSearch.
			contactsSearch();

			break;
		case 5://算路
			map_action = 0;
			startRoute();
//			用完置空
			ResultContainer.mPOIObject = null;
			break;
		case 10://联网算路
			map_action = 0;
			sumRoute();
			ResultContainer.mPOIObject = null;
			break;
			
		case 20: //地图取点
			oldLockMap = ResultContainer.bLockMap;
			getMapPoint();
			break;
		case 19: //公交详细路线
			oldLockMap = ResultContainer.bLockMap;
			viewBusPath(true);
			break;
		case 12:
			oldLockMap = ResultContainer.bLockMap;
			viewBusPath(false);
			break;
		case 18:
			oldLockMap = ResultContainer.bLockMap;
			viewRoute(true);
			break;
		case 4:	//路线总览
			oldLockMap = ResultContainer.bLockMap;
			viewRoute(false);
			break;
			
		case 17://途径点
			viewViaPoint();
			break;
		case 11://公交总览
			oldLockMap = ResultContainer.bLockMap;
			viewBusLine();
			break;
		case 16:
			oldLockMap = ResultContainer.bLockMap;
			viewTmcRoad();
			break;
		case 7:	//轨迹总览
			oldLockMap = ResultContainer.bLockMap;
			viewTrack();
			break;
		case 6:
			map_action = 0;
			// Simulation starts 200 ms later through message 11, after the screen has settled.
			mHandler.sendEmptyMessageDelayed(11, 200);
			break;
		case 3:	//看图
			viewMap();
			break;
		// External request. A single start POI is shown on the map, with its zoom applied when in
		// 1..11; a list is copied into search_result_vPois_byNet and handed to
		// SearchResultNetActivity, switching country data first when the first point lies abroad.
		case 2000:
			map_action = 0;
			if (Configs.outCallStartpoi!=null) {
				if (Configs.outCallStartpoi.zoom<=11 && Configs.outCallStartpoi.zoom>0) {
					setZoomLevel(Configs.outCallStartpoi.zoom);
				}
				ResultContainer.mPOIObject = Configs.outCallStartpoi;
				mTipListener = null;
				viewMap();
			} else if (Configs.pointList!=null && Configs.pointList.size()>0) {
				if (ResultContainer.search_result_vPois_byNet==null) {
					ResultContainer.search_result_vPois_byNet = new Vector<POIObject>();
				} else {
					ResultContainer.search_result_vPois_byNet.clear();
				}
				for (int i = 0; i < Configs.pointList.size(); i++) {
					ResultContainer.search_result_vPois_byNet.add(Configs.pointList.get(i));
				}
				Point pt;
				// The list was filled just above, so the first element's point is used.
				if (ResultContainer.search_result_vPois_byNet!=null) {
					pt = ResultContainer.search_result_vPois_byNet.elementAt(0).getPoint();
				} else {
					pt = ResultContainer.mPOIObject.getPoint();
				}
				boolean bIn = ResultContainer.isInCurrentCountry(this, pt.x, pt.y);
				// When the first point lies outside the current country, country data is switched
				// and onCreate/onResume are rerun. The cached car and cursor offsets are zeroed so
				// the layout is measured again. A point in no supported country keeps the current
				// one, with a toast that its map data is not available.
				if (!bIn) {
					//切换到该点所在的国家
					ResultContainer.saveLastCenterCarPoint(this);
					CountryInfo ci = MapbarJNI.getInstance(this).getCountryInfoByPoint(pt.x, pt.y);
					if (ci == null) {
						Toast.makeText(this, String.format(getString(R.string.toast_text_country_notavailable), ""), Toast.LENGTH_SHORT).show();
					} else {
						SettingsUtils.updateState(this, 22, ci.mIndex, 0);
						ResultContainer.setOtherCountryChange(this, ci);
						old_car_width = 0;
						oldCursorLeft = 0;
						oldCarLeft = 0;
						onCreate(null);
						onResume();
					}
				}
				if (ResultContainer.search_result_vPois_byNet!=null) {
					// Any open dialog is dismissed before finish so none outlives this activity.
					if (dxitAlertDialog!=null && dxitAlertDialog.isShowing()) {
						dxitAlertDialog.dismiss();
					}
					if (updateDialog!=null && updateDialog.isShowing()) {
						updateDialog.dismiss();
					}
					if (isNavi!=null && isNavi.isShowing()) {
						isNavi.dismiss();
					}
					ResultContainer.Come_From_Contact = true;
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(this, SearchResultNetActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 1);
					startActivity(intentSearchResult);
					finish();
				} else {
					viewMap();
				}
				outCall = false;
			} else {
				Toast.makeText(this, getString(R.string.toast_text_noresult), 2000).show();
			}
			break;
		case 2001:
			map_action = 0;
			// Opens the detail editor for outCallStartpoi through doOperate position 1.
			doOperate(1, Configs.outCallStartpoi);
			break;
		case 2002:
			map_action = 0;
			break;
		case 2003: {
			map_action = 0;
			Uri uri1 = Uri.parse("tel:" + Configs.phoneNum);
			Intent intentCall = new Intent(Intent.ACTION_DIAL, uri1);
			intentCall.setFlags(1082130432);
			startActivity(intentCall);
			break;
		}
		case 2004: {
			map_action = 0;
			// Send-SMS request: the dialog shows number and text. OK registers the ExternalToSms
			// receiver before sending, so the sent broadcast reports success or failure by toast.
			final String[] result = Configs.result;
			//result[0]为号码, result[1]为短信内容
			AlertDialog.Builder smsBuilder = new AlertDialog.Builder(this);
			smsBuilder.setMessage(result[0] + "\n" + result[1]);
			smsBuilder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					registerSmsReceive();
					PendingIntent sentPI = PendingIntent.getBroadcast(MMapActivity.this, 0, new Intent("ExternalToSms"), 0);
					SmsManager sm = SmsManager.getDefault();
					sm.sendTextMessage(result[0], null, result[1], sentPI, null);
				}
			});
			smsBuilder.setNegativeButton(getString(R.string.button_text_cancle), null);
			smsBuilder.show().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			break;
		}
		case 2005:
			map_action = 0;
			// Route request. With one start POI the route is cleared and either both origin and
			// destination, or only the destination, are set from it; with several candidates the
			// user picks the destination from a list.
			if (Configs.pointList==null && Configs.outCallStartpoi!=null) {
				deleteRoute();
				if (Configs.outCallEndpoi!=null) {
					setOrigPoint(Configs.outCallStartpoi);
					setDecsPoint(Configs.outCallEndpoi);
				} else {
					if (Configs.outCallStartpoi.getLat()!=0) {
						Configs.outCallStartpoi.getLon();
					}
					setDecsPoint(Configs.outCallStartpoi);
				}
			} else if (Configs.pointList!=null && Configs.pointList.size()>0) {
				//多个结果时弹出列表供选择目的地
				ListView listView = (ListView) mInflater.inflate(R.layout.layout_useful_list, null);
				String[] array = new String[Configs.pointList.size()];
				for (int i = 0; i < Configs.pointList.size(); i++) {
					array[i] = Configs.pointList.get(i).getName();
				}
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.useful_list_item, array);
				listView.setAdapter(adapter1);
				// The choice becomes the destination, and alertDialog, kept from builder.show
				// below, is dismissed.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
						if (MMapActivity.this.isNavi!=null && MMapActivity.this.isNavi.isShowing()) {
							MMapActivity.this.isNavi.dismiss();
						}
						MMapActivity.this.setDecsPoint(Configs.pointList.get(position));
						MMapActivity.this.alertDialog.dismiss();
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(R.string.dialog_title_chose);
				builder.setView(listView);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MMapActivity.this.setOptionVisibility(0);
					}
				});
				alertDialog = builder.show();
			}
			break;
		case 2006:
			map_action = 0;
			break;
		case 2007: {
			map_action = 0;
			// Bus request: origin and destination are stored and CityBusSearchActivity opens with
			// its default city.
			ResultContainer.mOrigPoint = Configs.outCallStartpoi;
			ResultContainer.mDecsPoint = Configs.outCallEndpoi;
			Intent intent1 = new Intent(this, CityBusSearchActivity.class);
			intent1.putExtra("sign", "defaultcity");
			startActivity(intent1);
			break;
		}
		case 2008:
		case 2009:
			break;
		default:
			//路线偏好变化后重新算路
			if(Configs.SETTINGS_ROUTE != Configs.SETTINGS_ROUTE_TEMP)
			{
				// SETTINGS_ROUTE_TEMP is changed elsewhere; the saved preference is synced to it
				// and an existing route recomputed.
				Configs.SETTINGS_ROUTE = Configs.SETTINGS_ROUTE_TEMP;
				SettingsUtils.updateState(this, 0, Configs.SETTINGS_ROUTE_TEMP, 0);
				if(bHaveRoute){
					startRoute();
				}
			}
			break;
		}
	}	


	/**
	 * Network request of the running contact search; back in the progress dialog cancels it.
	 */
	private NaviHttpHandler http;
	
	/** 联系人搜索线程 */
	private Thread contactSearchThread;

	/**
	 * Checks city and address, shows a cancelable progress dialog, then a background thread polls
	 * every second until a GPS or cell position exists before querying. Back in the dialog
	 * interrupts the sleep, which ends the thread through the caught exception.
	 */
	private void contactsSearch() {
		DebugManager.println("MMapActivity", "[P0]contactsSearch");
		if (ResultContainer.contacts_searchCityName==null) {
			Toast.makeText(this, this.getString(R.string.contacts_search_city_name), 4000).show();
		} else if (ResultContainer.contacts_searchAddress==null||ResultContainer.contacts_searchAddress.length()==0) {
			Toast.makeText(this, this.getString(R.string.contacts_search_address), 4000).show();
		} else {
			showContactsSearchDialog();
			contactSearchThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//等待定位成功后再搜索
						boolean isok = false;
						while (!isok) {
						if (!bGPSConnected&&!GpsInfo.bCellConnected)Thread.sleep(1000);
							else isok = true;
						}
						connect4Contact();
					} catch (Exception e) {
					}
				}
			});
			contactSearchThread.start();
		}
	}

	/**
	 * Builds the search query from the car's city name, its encoded position and the contact
	 * address, and posts it. The response is used only when dismissProgressDialog returns true;
	 * its outcome goes to mHandler message 18 so the UI work runs on the main thread.
	 */
	private void connect4Contact() {
		int cityId = MapbarJNI.getInstance(this).getCityIDByPoint(ResultContainer.mCarPoint.x, ResultContainer.mCarPoint.y);
		String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityId);
		final String address = ResultContainer.contacts_searchAddress;
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.example/")
		.append("search/?gb=02&")
		.append("&tp=50&ch=UTF-8&fd=2&pn=1&rn=50")
		.append("&ct=").append(DataAnalysis.encodeUTF8(cityName==null?"":cityName))
		.append("&up="+DataAnalysis.getEncryptNum(ResultContainer.mCarPoint.x)+","+DataAnalysis.getEncryptNum(ResultContainer.mCarPoint.y))
		.append("&q=").append(DataAnalysis.encodeUTF8(ResultContainer.contacts_searchAddress))
		.append("&mg=1");
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				if (dismissProgressDialog()) {
					int resultCode =0;
					if (data!=null) {
						Vector<POIObject> pois = DataAnalysis.getREQ_CONTACTS_SEARCH(new String(data));
						if (pois!=null && pois.size()>0) {
							if (pois.size() == 1) {
								// Single hit: its name moves to the address line and the searched
								// address becomes its name.
								POIObject poi = pois.elementAt(0);
								poi.setAddress(poi.getName());
								poi.setName(address);
								ResultContainer.mPOIObject = poi;
							} else {
								ResultContainer.search_result_vPois_byNet = pois;
							}
							resultCode = 2;
						} else {
							resultCode = 1;
						}
					}
					Message msg = mHandler.obtainMessage();
					msg.what = 18;
					msg.arg1 = resultCode;
					mHandler.sendMessage(msg);
				}
				
			}
		});
		http.execute(url.toString());
		ResultContainer.destroyAll();
	}
	
	private void setViaPointInfo() {
		// Puts the progress marker back at the start of the track.
		if (mRouteResultEx!=null) {
			myCurRL.leftMargin = myPointLeft;
			wayCurRL.width = myPointHalfWidth;
		}
	}

	/**
	 * List dialog kept so its item click can dismiss it.
	 */
	private Dialog alertDialog;
	/**
	 * Car icon size last applied by setCarBackground; zeroed before a country switch so the size
	 * is applied again.
	 */
	private int old_car_width;

	/**
	 * Reroute question from showRerouteAlert, dismissed when an external request replaces the
	 * screen.
	 */
	private AlertDialog isNavi;
	/**
	 * Exit confirmation from dialogShow, dismissed when an external request replaces the screen.
	 */
	private AlertDialog dxitAlertDialog;
	/**
	 * User pause of the simulation, set by pauseSimulationNavi; the background pause is tracked
	 * separately in bPauseSimNaviBackground.
	 */
	private boolean bPauseSimulationNavi = false;
	private Menu mMenu;
	private MenuInflater mMenuInflater;
	
	/**
	 * Vertical pixel shift added to every marker's top margin; isOutScreen subtracts it again
	 * before testing bounds.
	 */
	private int carOffset = 0;
	/**
	 * POI whose tooltip showTip draws; set by viewMap, route steps and map picking, or by
	 * showFavoritePoint for a favourite under the cursor.
	 */
	private POIObject mTipPOIObject;
	/**
	 * Cell-location tip made on the first cell fix; dropped when the car moves away from it or the
	 * map is dragged.
	 */
	private POIObject mCellTipPOIObject;
	
	/** 显示一般POI提示点*/
	private boolean bShowTip = false;
	
	/** 监视点坐标*/
	private Point monitorPos;
	
	/** 摄像头类型*/
	private int cameraIconId;
	
	/**
	 * Camera type whose icon is loaded, so the image is reloaded only on a change.
	 */
	private int oldCameraIconId;
	
	/** 摄像头距离*/
	private int cameraDistance;
	
	/** 摄像头倒计时角度*/
	public int sweepAngle;
	
	/**
	 * Camera distance when the current camera was first seen; a larger reading than the last one
	 * marks a new camera.
	 */
	private int totalCameraDis;
	
	private int tmpCameraDis;
	
	/** 是否展开功能空间*/
	private boolean isShowExpandView;
	
	/**
	 * Expanded-view state saved when the map unlocks, restored by lockMap for a paused simulation.
	 */
	private boolean oldIsshowExpand = false;

	/**
	 * Only the search key is consumed by the dialog; back still closes it and, as the existing
	 * note says, also stops the search.
	 */
	private void showContactsSearchDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.dialog_message24));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				// only the search key is consumed; back also cancels the running search
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					ret = true;
					break;
				case KeyEvent.KEYCODE_BACK:
					if (http != null) {
						http.cancel(true);
					}

					if (contactSearchThread != null) {
						contactSearchThread.interrupt();
					}
					break;
				}
				return ret;
			}
		});
		dialog.show();
	}

	/**
	 * Switches between following the car (locked) and browsing (unlocked). Locking recenters on
	 * the car unless an overview owns the view, hides the route button, cursor and POI options,
	 * and during navigation shows the guidance and re-enables the expanded view after 1 s.
	 * Unlocking hides guidance, remembers and turns off the expanded view, and brings back the
	 * side buttons. ResultContainer.bLockMap is stored before the calls at the end, which all read
	 * it.
	 */
	private void lockMap(boolean bLock) {
		DebugManager.println("MMapActivity", "[P0]lockMap");
		// Restarts the idle timer, so lockRunnable counts from this change.
		startUnLockTime = System.currentTimeMillis();
		if (bLock) {
			if (!isNotSetMapParameter()) {
				setCenter(ResultContainer.mCarPoint);
			}
			
			btn_map_view_route.setVisibility(View.GONE);
			iv_map_cursor.setVisibility(View.GONE);

			setOptionVisibility(View.GONE);

			if (!(bSimulationNavi || bRealTimeNavi)) {
				
				ll_navi_top.setVisibility(View.GONE);
				ll_navi_left.setVisibility(View.GONE);
				ll_navi_midle.setVisibility(View.GONE);
				ll_navi_other.setVisibility(View.GONE);
				
				if (tv_weather.getText().toString().length() > 0) {
					ll_navi_view.setVisibility(View.VISIBLE);
				}
				
				ll_navi_ad.setVisibility(View.VISIBLE);
			} else {
				ll_navi_top.setVisibility(View.VISIBLE);
				
				if (ll_navi_highwayguide.getChildCount() == 0) {
					ll_navi_left.setVisibility(View.VISIBLE);
				}
				
				ll_navi_midle.setVisibility(View.VISIBLE);
				ll_navi_other.setVisibility(View.VISIBLE);
				
				ll_navi_view.setVisibility(View.GONE);
				ll_navi_ad.setVisibility(View.GONE);
				
				sendMsgForExpandEnable(1000);
				pauseSimNaviBackground(false);
			}
		} else {
			if (!bViewRoute && Configs.SETTINGS_MAPTYPE != 3) { 
				btn_map_view_route.setVisibility(View.VISIBLE);
			}

			oldIsshowExpand = isShowExpandView;
			setExpandViewEnable(false);
			showExpandView(false);

			ll_navi_top.setVisibility(View.GONE);
			ll_navi_left.setVisibility(View.GONE);
			ll_navi_midle.setVisibility(View.GONE);
			ll_navi_other.setVisibility(View.GONE);

			if (ResultContainer.bFullFunction) {
				btn_map_tmc_manager.setVisibility(View.VISIBLE);
				btn_map_aitalk.setVisibility(View.VISIBLE);
			}
			rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
			rl_navi_north_icon.setVisibility(View.VISIBLE);
			if (bSimulationNavi || bRealTimeNavi) {
				setFunVisibility(View.VISIBLE);
			}
			
			if (tv_weather.getText().toString().length() > 0) {
				ll_navi_view.setVisibility(View.VISIBLE);
			}
			
			ll_navi_ad.setVisibility(View.VISIBLE);
		}
		ResultContainer.bLockMap = bLock;
		setOffsetForLockMap();

		setCarBackground();
		setAutoScale(bLock);
		set3DCtlVisibility();
		setZoomAndScaleOrientation();
		// A paused simulation gets back the expanded view it had before unlocking.
		if (bSimulationNavi && bPauseSimulationNavi) {
			showExpandView(oldIsshowExpand);
			setExpandViewEnable(oldIsshowExpand);
		}
		refreshWithNoThread();
	}

	private void lockRunnable() {
		// Called on every navigation step from stepNaviData. While locked, once 5 s pass without
		// interaction it slides the function bar away and hides compass, GPS, TMC and voice
		// buttons, once per cycle through isGone. While unlocked for 10 s it relocks onto the car.
		// Example: a drag at t = 0; steps at t = 9 s do nothing, the first step after 10 s calls
		// lockMap(true). Nothing happens while a single POI is viewed.
		DebugManager.println("MMapActivity", "[P0]lockRunnable");
		if (!bViewMap) {
			if (ResultContainer.bLockMap) {
				if (!isGone) {
					if ((System.currentTimeMillis() - startUnLockTime) > 5 * 1000) {
						setFunVisibility(View.GONE);
						isGone = true;
						setZoomAndScaleOrientation();
						rl_navi_north_icon.setVisibility(View.GONE);
						rl_map_gps_stateinfo.setVisibility(View.GONE);
						btn_map_tmc_manager.setVisibility(View.GONE);
						btn_map_aitalk.setVisibility(View.GONE);
					}
				}
			} else {
				if ((System.currentTimeMillis() - startUnLockTime) > 10 * 1000) {
					lockMap(true);
				}
			}
		}
	}

	/** 显示所有点信息 */
	private void showAllPoint() {
		DebugManager.println("MMapActivity", "[P0]showAllPoint");
		// Every redraw discards and recreates all marker and tip views. Within one layer later
		// views draw over earlier ones, so favourites are lowest and via points highest.
		mOverLayer.removeAllViews();
		mTipOverLayer.removeAllViews();
		showFavoritePoint();
		showUsefulAddrPoint();
		showPoint();
		showOrigDescPoint();
		showMonitorPoint();
		showViaPoint();
		if (pointList != null && pointList.size() > 0) {
			showTip(pointList);
		} else {
			showTip();
		}
		
		showCellTip();
		
		// Car and cursor are persistent views that are only moved, not recreated.
		showCarPoint();
		showCursor();
		showGpsTest();
	}
	
	/** 显示常用地址点 */
	private void showUsefulAddrPoint() {
		// Places each useful address centred on its point, with a home, company or generic icon by
		// its slot id; points with a zero coordinate or off screen are skipped.
		DebugManager.println("MMapActivity", "[P0]showUsefulAddrPoint");
		if (srUsefulAddr != null) {
			Vector<POIObject> vUsefulPois = srUsefulAddr.getPOIs();
			if (vUsefulPois == null || vUsefulPois.isEmpty()) {
				return;
			}

			int size = vUsefulPois.size();
			for (int i = 0; i < size; i++) {

				POIObject mPoi = vUsefulPois.elementAt(i);
				if (isAvailPoint(mPoi)) {
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), 
							mPoi.getLat());
					if (isOutScreen(mPoint)) {
						continue;
					}
					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(formatIconID(mPoi.getFavID()));

					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();

					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
							poi_width, poi_height);
					ml.leftMargin = mPoint.x - poi_width / 2;
					ml.topMargin = mPoint.y - poi_height / 2 + carOffset;

					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}
		}
	}

	/** 显示收藏点 */
	private void showFavoritePoint() {
		// Places favourites like useful addresses, and while no explicit tip is active also picks
		// a favourite under the cursor for the tooltip: one within 15 px of the cursor on both
		// axes. mTipPOIObject is cleared for each favourite checked, so a favourite no longer
		// under the cursor loses its tip, and the last match in the list wins. Example: cursor at
		// (240, 400); a favourite at (250, 390) qualifies, one at (256, 400) does not.
		DebugManager.println("MMapActivity", "[P0]showFavoritePoint");
		if (srFavorite != null) {
			Vector<POIObject> vFavoritePois = srFavorite.getPOIs();
			if (vFavoritePois == null || vFavoritePois.isEmpty()) {
				return;
			}
			POIObject tmpPoi = null;
			int size = vFavoritePois.size();
			for (int i = 0; i < size; i++) {
				POIObject mPoi = vFavoritePois.elementAt(i);

				if (isAvailPoint(mPoi)) {
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), 
							mPoi.getLat());
					if (isOutScreen(mPoint)) {
						continue;
					}

					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(R.drawable.me_myfav_icon);

					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();

					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
							poi_width, poi_height);
					ml.leftMargin = mPoint.x - poi_width / 2;
					ml.topMargin = mPoint.y - poi_height / 2 + carOffset;

					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
					
					if (!bShowTip) {
						mTipPOIObject = null;
						int tmpRec = 15;
						Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
						Point tmpPt = MapbarJNI.getInstance(this).toImagePoint(ctrPt.x, ctrPt.y);
						int tmpX = tmpPt.x;
						int tmpY = tmpPt.y;
						if (tmpX - tmpRec < mPoint.x && tmpY - tmpRec < mPoint.y
								&& tmpX + tmpRec > mPoint.x && tmpY + tmpRec > mPoint.y) {
							tmpPoi = mPoi;
						}
					}
				}
			}
			
			if (tmpPoi != null) {
				mTipPOIObject = tmpPoi;
			}
		}
	}

	/** 显示当前选中的POI点 */
	private void showPoint() {
		// A star marks the selected POI unless it is a stored favourite (favID other than -1) or a
		// via point, which have their own markers.
		DebugManager.println("MMapActivity", "[P0]showPoint");
		if (ResultContainer.mPOIObject != null
				&& ResultContainer.mPOIObject.getFavID() == -1
				&& !ResultContainer.is_Via_Point) {
			
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
			if (isOutScreen(mPoint)) {
				return;
			}
			MNaviImageView iv_poi = new MNaviImageView(this);
			iv_poi.setType(-1);
			iv_poi.setImageResource(R.drawable.star_on);
			
			iv_poi.measure(0, 0);
			int poi_width = iv_poi.getMeasuredWidth();
			int poi_height = iv_poi.getMeasuredHeight();

			RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
			ml.leftMargin = mPoint.x - poi_width / 2;
			ml.topMargin = mPoint.y - poi_height / 2 + carOffset;

			iv_poi.setLayoutParams(ml);
			mOverLayer.addView(iv_poi);
		}
	}

	/** 清除菜单 */
	private void cleanMenu() {
		// Clears the options menu when it was inflated.
		if (mMenuInflater != null) {
			mMenu.clear();
		}
	}

	/** 显示起点和终点旗子 */
	private void showOrigDescPoint() {
		// Draws start and end flags with the pole's foot on the point: left edge a fifth of the
		// icon width to the left, bottom edge on the point. The start flag appears where the car
		// icon does not already mark it: on cell positioning or abroad, or with no fix when origin
		// and car differ, or in any overview. Bus line and bus transfer data override the route's
		// ends with the line's first and last coordinate. Nothing is drawn while picking a map
		// point.
		DebugManager.println("MMapActivity", "[P0]showOrigDescPoint");
		if (!(map_action == 20)) {
			if (((GpsInfo.bCellConnected || !GpsInfo.bInCurrentCountry)
			        && !bSimulationNavi && ResultContainer.mOrigPoint != null)
					|| (!bSimulationNavi && !GpsInfo.bCellConnected && !GpsInfo.mConnected
							&& ResultContainer.mOrigPoint != null
							&& ResultContainer.mCarPoint != null && (ResultContainer.mOrigPoint
							.getLon() != ResultContainer.mCarPoint.x || ResultContainer.mOrigPoint
							.getLat() != ResultContainer.mCarPoint.y))
					|| (bViewRoute && (ResultContainer.mOrigPoint != null
							|| ResultContainer.busLine_info != null
							|| ResultContainer.busChange_itemInfo != null))) {
				Point orig = null;
				if (ResultContainer.mOrigPoint != null) {
					orig = ResultContainer.mOrigPoint.getPoint();
				}
				if (ResultContainer.busLine_info != null) {
					orig = ResultContainer.busLine_info.getLatlons()
							.elementAt(0);
				}
				if (ResultContainer.busChange_itemInfo != null) {
					orig = ResultContainer.busChange_itemInfo.getOrig()
							.getPoint();
				}
				if (orig.x != 0 && orig.y != 0) {
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(orig.x, orig.y);
					if (!isOutScreen(mPoint)) {
						MNaviImageView iv_poi = new MNaviImageView(this);
						iv_poi.setType(-1);
						iv_poi.setImageResource(R.drawable.ic_small_flag_orig);
						iv_poi.setId(R.drawable.ic_small_flag_orig);
						iv_poi.measure(0, 0);
						int poi_width = iv_poi.getMeasuredWidth();
						int poi_height = iv_poi.getMeasuredHeight();
						RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
						ml.leftMargin = mPoint.x - poi_width / 5;
						ml.topMargin = mPoint.y - poi_height + carOffset;
						iv_poi.setLayoutParams(ml);
						mOverLayer.addView(iv_poi);
					}
				}
			}

			if (ResultContainer.mDecsPoint != null
					|| ResultContainer.busLine_info != null
					|| ResultContainer.busChange_itemInfo != null) {
				Point decs = null;
				if (ResultContainer.mDecsPoint != null) {
					decs = ResultContainer.mDecsPoint.getPoint();
				}
				if (ResultContainer.busLine_info != null) {
					decs = ResultContainer.busLine_info.getLatlons().elementAt(
							ResultContainer.busLine_info.getLatlons().size()-1);
					
				}
				if (ResultContainer.busChange_itemInfo != null) {
					decs = ResultContainer.busChange_itemInfo.getDecs()
							.getPoint();
				}
				if (decs.x != 0 && decs.y != 0) {
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(decs.x, decs.y);
					// An off-screen destination ends the method, which has nothing after it.
					if (isOutScreen(mPoint)) {
						return;
					}
					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(R.drawable.ic_small_flag_desc);
					iv_poi.setId(R.drawable.ic_small_flag_desc);
					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();
					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
							poi_width, poi_height);
					ml.leftMargin = mPoint.x - poi_width / 5;
					ml.topMargin = mPoint.y - poi_height + carOffset;
					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}
		}
	}
	
	/** 显示监视点 */
	private void showMonitorPoint() {
		// During navigation, unless cameras are switched off (setting 1), shows the next camera:
		// the countdown icon is updated and an eye marker is placed with its bottom centre on the
		// camera. With no camera the icon is hidden.
		DebugManager.println("MMapActivity", "[P0]showMonitorPoint");
		if (Configs.SETTINGS_CAMERA != 1 && (bSimulationNavi || bRealTimeNavi)) {
			if (monitorPos != null && (monitorPos.x != 0 && monitorPos.y != 0)) {
				showCameraIcon();
				Point mPoint = MapbarJNI.getInstance(this).toImagePoint(monitorPos.x, monitorPos.y);
				if (isOutScreen(mPoint)) {
					return;
				}
				MNaviImageView iv_poi = new MNaviImageView(this);
				iv_poi.setType(-1);
				iv_poi.setImageResource(R.drawable.ic_small_eye);
				iv_poi.measure(0, 0);
				int poi_width = iv_poi.getMeasuredWidth();
				int poi_height = iv_poi.getMeasuredHeight();
				RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
						poi_width, poi_height);
				ml.leftMargin = mPoint.x - poi_width / 2;
				ml.topMargin = mPoint.y - poi_height + carOffset;
				iv_poi.setLayoutParams(ml);
				mOverLayer.addView(iv_poi);
			} else {
				if (iv_navi_camera_icon.getVisibility() == View.VISIBLE) {
					iv_navi_camera_icon.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * A distance larger than the previous one marks a new camera and becomes the total. sweepAngle
	 * = (total - current) * 360 / total; e.g. total 800 m and 200 m left give 270.
	 */
	private void showCameraIcon() {
		if (iv_navi_camera_icon.getVisibility() == View.GONE) {
			iv_navi_camera_icon.setVisibility(View.VISIBLE);
		}
		
		if (cameraDistance > tmpCameraDis) {
			totalCameraDis = cameraDistance;
		}
		
		tmpCameraDis = cameraDistance;
		
		int tmp = 0;
		if (totalCameraDis > 0) {
			tmp = (totalCameraDis - cameraDistance)*360 / totalCameraDis;
		}
		sweepAngle = tmp;
		
		if (oldCameraIconId != cameraIconId) {
			iv_navi_camera_icon.setImageResource(ResParamer.cameraIcons[cameraIconId]);
			oldCameraIconId = cameraIconId;
		}
		
	}
	
	private void showTip() {
		// Tip for the single selected POI with its click listener, if any.
		showTip(mTipPOIObject, null , mTipListener, 0);
	}
	
	private void showTip(List<POIObject> pointList) {
		showTip(pointList, null , null, 0);
	}
	
	/**
	 * Tooltips for a list of POIs: name, and the phone number as the second line. The loop stops
	 * at the first POI that is off screen or within 31 px of the right edge, so the POIs after it
	 * are not drawn either.
	 */
	private void showTip(List<POIObject> pointList, Animation animation, View.OnClickListener listener, int type) {
		if (pointList == null) {
			return;
		}
		for (POIObject Poi : pointList) {
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(Poi.getLon(), Poi.getLat());
	        if (isOutScreen(mPoint) || mPoint.x > (width - 31)) {
	        	return;
	        }
			
			View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
			String phoneNum = Poi.getPhone();
			((TextView)tipView.findViewById(R.id.tip_title)).setText(Poi.getName());
			TextView tv_addr = (TextView)tipView.findViewById(R.id.tip_address);
			tv_addr.setText(phoneNum);
				
			tipView.measure(0, 0);
			int tip_width  = tipView.getMeasuredWidth();
			int tip_height = tipView.getMeasuredHeight();
			
			// A tip that would cross the right edge is narrowed to twice the room right of the
			// point, keeping it centred; if 20 px or less remain nothing is drawn. Example: width
			// 480, point x 400, tip 200 wide becomes 160.
			if ((tip_width / 2 + mPoint.x) > width) {
				tip_width = (width - mPoint.x) * 2;
				if (tip_width <= 20) {
					return;
				}
			}
			
			RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(tip_width, tip_height);
			ml.leftMargin = mPoint.x - tip_width / 2;
			ml.topMargin = mPoint.y - tip_height + carOffset;
			
			tipView.setLayoutParams(ml);
			mTipOverLayer.addView(tipView);
			
			if (animation != null) {
				tipView.startAnimation(animation);
			}
			
			if (listener != null) {
				tipView.setOnClickListener(listener);
			}
		}
	}
	
	
	/**
	 * One tooltip above the point, its bottom on the point. Type 1 shows the coupon title instead
	 * of the address, and an empty second line is hidden.
	 */
	private void showTip(POIObject mPoi, Animation animation, View.OnClickListener listener, int type) {
		if (mPoi == null) {
			return;
		}
		Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
        if (isOutScreen(mPoint) || mPoint.x > (width - 31)) {
        	return;
        }
		
		View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
		String address = mPoi.getAddress();
		// type 1: coupon tip shows the coupon title instead of the address
		if (type == 1) {
			address = mPoi.couponTitle;
		}
		((TextView)tipView.findViewById(R.id.tip_title)).setText(mPoi.getName());
		TextView tv_addr = (TextView)tipView.findViewById(R.id.tip_address);
		if (address != null && address.length() > 0) {
			tv_addr.setText(address);
		} else {
			tv_addr.setVisibility(View.GONE);
		}
		
		tipView.measure(0, 0);
		int tip_width  = tipView.getMeasuredWidth();
		int tip_height = tipView.getMeasuredHeight();
		
		if ((tip_width / 2 + mPoint.x) > width) {
			tip_width = (width - mPoint.x) * 2;
			if (tip_width <= 20) {
				return;
			}
		}
		
		RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(tip_width, tip_height);
		ml.leftMargin = mPoint.x - tip_width / 2;
		ml.topMargin = mPoint.y - tip_height + carOffset;
		
		tipView.setLayoutParams(ml);
		mTipOverLayer.addView(tipView);
		
		if (animation != null) {
			tipView.startAnimation(animation);
		}
		
		if (listener != null) {
			tipView.setOnClickListener(listener);
		}
	}
	
	private void showCellTip() {
		showCellTip(mCellTipPOIObject);
	}
	
	/**
	 * The cell-position tip from onLocationChanged, whose address line carries the accuracy text;
	 * drawn like showTip but without click handling.
	 */
	private void showCellTip(POIObject mPoi) {
		if (mPoi == null) {
			return;
		}
		Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
        if (isOutScreen(mPoint) || mPoint.x > (width - 31)) {
        	return;
        }
		
		View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
		String address = mPoi.getAddress();
		((TextView)tipView.findViewById(R.id.tip_title)).setText(mPoi.getName());
		TextView tv_addr = (TextView)tipView.findViewById(R.id.tip_address);
		tv_addr.setText(address);
		
		tipView.measure(0, 0);
		int tip_width  = tipView.getMeasuredWidth();
		int tip_height = tipView.getMeasuredHeight();
		
		if ((tip_width / 2 + mPoint.x) > width) {
			tip_width = (width - mPoint.x) * 2;
			if (tip_width <= 20) {
				return;
			}
		}
		
		RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(tip_width, tip_height);
		ml.leftMargin = mPoint.x - tip_width / 2;
		ml.topMargin = mPoint.y - tip_height + carOffset;
		
		tipView.setLayoutParams(ml);
		mTipOverLayer.addView(tipView);
	}
	/**
	 * Car icon height, set by setCarBackground; it centres the car and offsets the 3D visibility
	 * test.
	 */
	public int car_height;
	private int car_width;
	private int oldCarWidth;
	private int oldCarHeight;
	/**
	 * Set when a track overview was shown, so onDestroy clears the drawn track.
	 */
	private boolean bViewTrack;

	/**
	 * End request from endSimulationNavi, consumed by the next runSimulationNavi.
	 */
	private boolean bStopSimulationNavi;
	/**
	 * True while an eased move from moveTo(Point) runs; a touch down stops it.
	 */
	private boolean bMovingMap;
	private int oldCarTop;
	int oldCursorTop;
	/**
	 * Reused point for the car visibility test, to avoid an allocation per redraw.
	 */
	private Point tempPoint = new Point();

	/**
	 * Map point the zoom buttons keep in place. viewMap and the first zoom click set it;
	 * setCenter, setCenterToCursor without the zoom flag and onResume clear it. While set,
	 * setCtrPointAddr describes it instead of the cursor.
	 */
	private Point zoomPt;

	/**
	 * Code of the calling screen from FROM_WHERE; back navigation and MapPointListener switch on
	 * it.
	 */
	public int nFromWhere;

	// City Bus Func
	private int cityBusCityCode = -1;

	/**
	 * Places the car icon: unlocked at the car's projected screen point, locked at screen centre
	 * plus the engine's map offset, and with no car point at screen centre. Example: 480x800
	 * locked with offset (0, 96) puts it at (240, 496). Layout is touched only when position or
	 * icon size changed. In overviews the car is hidden and not moved.
	 */
	private void showCarPoint() {
		DebugManager.println("MMapActivity", "[P0]showCarPoint");
		if (!bViewRoute) {
			Point pt = ResultContainer.mCarPoint;
			int carLeft = 0;
			int carTop = 0;
			if (pt != null) {
				if (!ResultContainer.bLockMap) {
					pt = MapbarJNI.getInstance(this).toImagePoint(pt.x, pt.y);
					carLeft = pt.x;
					carTop = pt.y;
				} else {
					carLeft = this.width / 2 + ResultContainer.MAPVIEW_OFFSET_X;
					carTop = this.height / 2 + ResultContainer.MAPVIEW_OFFSET_Y;
				}
			} else {
				carLeft = this.width / 2;
				carTop = this.height / 2;
			}

			if ((carLeft != oldCarLeft || carTop != oldCarTop || car_width != oldCarWidth
					|| car_height != oldCarHeight)) {
				setCarPosition(carLeft, carTop);
				oldCarLeft = carLeft;
				oldCarTop = carTop;
				oldCarWidth = car_width;
				oldCarHeight = car_height;
			}
		}
	}

	/**
	 * In the tilted 3D view the car is hidden when a point a quarter of its height above its
	 * centre lies outside the map area, so it does not draw over the sky; the icon is then centred
	 * on the given point.
	 */
	private void setCarPosition(int carLeft, int carTop) {
		DebugManager.println("MMapActivity", "[P0]setCarPosition");
		if ((Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute && !NaviSwitch.b25DMap)) {
			tempPoint.x = carLeft;
			tempPoint.y = carTop - car_height / 4;
			if (isOutScreen(tempPoint)) {
				setCarVisibility(View.GONE);
			} else {
				setCarVisibility(View.VISIBLE);
			}
		} else {
			setCarVisibility(View.VISIBLE);
		}

		carIconMainRL.leftMargin = carLeft - car_width / 2;
		carIconMainRL.topMargin = carTop - car_height / 2 + carOffset;
	}

	private void showGpsTest() {
		// Debug marker at the raw GPS or cell position, shown only when NaviSwitch.bGPSDebug is on
		// and the point is on screen.
		if (NaviSwitch.bGPSDebug) {
			iv_navi_gpstest.setVisibility(View.GONE);
			if (GpsInfo.mConnected || GpsInfo.bCellConnected) {
				Point pt = MapbarJNI.getInstance(this).getImagePoint(
						new Point(GpsInfo.mLongitude, GpsInfo.mLatitude));
				if (!isOutScreen(pt)) {
					iv_navi_gpstest.setVisibility(View.VISIBLE);
					iv_navi_gpstest.measure(0, 0);
					int gpstest_width = iv_navi_gpstest.getMeasuredWidth();
					int gpstest_height = iv_navi_gpstest.getMeasuredHeight();
					RelativeLayout.LayoutParams gpstestRL = (RelativeLayout.LayoutParams) iv_navi_gpstest
							.getLayoutParams();
					gpstestRL.leftMargin = pt.x - gpstest_width / 2;
					gpstestRL.topMargin = pt.y - gpstest_height / 2 + carOffset;
				}

			}
		}
	}

	/**
	 * No cursor while the car is followed during navigation. Otherwise the address label is
	 * refreshed, and while unlocked the cursor stays at screen centre shifted up by half the bars
	 * (or by the map offset in tilted 3D, less the 2.5D correction). Example: 480x800 with 76 px
	 * of bars gives (240, 362). It hides when the car is within 20 px on both axes; otherwise
	 * ResultContainer.cursorAngle gets GridManager's angle from cursor to car and the
	 * data-download check runs.
	 */
	private void showCursor() {

		DebugManager.println("MMapActivity", "[P0]showCursor");
		if (bSimulationNavi || bRealTimeNavi) {
			if (ResultContainer.bLockMap) {
				return;
			}
		}

		setCtrPointAddr(true);
		if (!ResultContainer.bLockMap) {
			Point pt = ResultContainer.mCarPoint;

			if (pt != null) {
				int tmp = -Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
				if (Configs.SETTINGS_MAPTYPE == 0 && !this.bViewRoute) {
					tmp = ResultContainer.MAPVIEW_OFFSET_Y;
				}

				if (NaviSwitch.b25DMap) {
					tmp -= ResultContainer.offsetDiff_on25DType;
				}

				int cursorLeft = this.width / 2;
				int cursorTop = this.height / 2 + tmp;

				if (cursorLeft != oldCursorLeft || cursorTop != oldCursorTop) {
					oldCursorLeft = cursorLeft;
					oldCursorTop = cursorTop;
					cursorRL.leftMargin = cursorLeft - cursor_width / 2;
					cursorRL.topMargin = cursorTop - cursor_height / 2;
				}

				pt = MapbarJNI.getInstance(this).toImagePoint(pt.x, pt.y);
				Point pt1 = new Point(cursorLeft, cursorTop);
				double x1 = pt.x - pt1.x;
				double y1 = pt.y - pt1.y;
				// Hide the cursor while the car is within 20 pixels of it
				if (-20 < x1 && 20 > x1 && -20 < y1 && 20 > y1) {
					iv_map_cursor.setVisibility(View.GONE);
				} else {
					iv_map_cursor.setVisibility(View.VISIBLE);
					int angle = (int) GridManager.toAngle(pt1.x, pt1.y, pt.x,
							pt.y);
					ResultContainer.cursorAngle = angle;
					checkdate(true);
				}
			}
		}
	}

	public int getCursorHalf() {
		// Half the cursor width, for callers aligning to the cursor.
		return cursor_width / 2;
	}

	/**
	 * Point at distance r from p1 on a line of slope -sin(angle), to the right of p1: dx = r /
	 * sqrt(sin^2 + 1), dy = -dx * sin. Math.sin takes the angle in radians.
	 */
	public Point toAngle(Point p1, int angle, int r) {
		double x = p1.x, y = p1.y;
		double sin = Math.sin(angle);
		double x1 = Math.sqrt(r * r / (sin * sin + 1)) + x;
		double y1 = y - (x1 - x) * sin;
		return new Point((int) x1, (int) y1);
	}

	/**
	 * Snapshot of cursor, zoom and rotation in ResultContainer, restored by setMapParameter on the
	 * next create; taken in onPause and before routing or simulation.
	 */
	private void saveMapParameter() {
		ResultContainer.ctrPoint = MapbarJNI.getInstance(this)
				.getCursorPoint();
		ResultContainer.zoomLevel = MapbarJNI.getInstance(this)
				.getZoomLevel();
		ResultContainer.mapRotate = MapbarJNI.getInstance(this).getRotate();
	}

	private void showViaPoint() {
		// Via markers have their bottom centre on the point; none while picking a map point.
		if (map_action == 20) {
			return;
		}
		if (bHaveRoute) {
			if (viaPois != null) {
				int size = viaPois.size();
				for (int i = 0; i < size; i++) {
					POIObject mPoi = viaPois.elementAt(i);
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(
							mPoi.getLon(), mPoi.getLat());
					if (!isOutScreen(mPoint)) {
						MNaviImageView iv_poi = new MNaviImageView(this);
						iv_poi.setType(-1);
						iv_poi.setImageResource(R.drawable.ic_viapoint);
						iv_poi.measure(0, 0);
						int iv_width = iv_poi.getMeasuredWidth();
						int iv_height = iv_poi.getMeasuredHeight();
						RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(iv_width, iv_height);
						ml.leftMargin = mPoint.x - iv_width / 2;
						ml.topMargin = mPoint.y - iv_height + carOffset;
						iv_poi.setLayoutParams(ml);
						mOverLayer.addView(iv_poi);
					}
				}
			}
		}
	}

	/**
	 * Steps for prev and next: route steps, bus transfer steps or bus line stations, depending on
	 * which overview set it.
	 */
	private Vector<POIObject> vRouteStep;

	/**
	 * Public way out of an overview. It also stops a simulation that was interrupted by the Home
	 * key, then restores 3D per map type, the main menu, route drawing, the car and the normal
	 * controls.
	 */
	public void checkViewRoute() {
		if (ResultContainer.isHomeKeyOn) {
			ResultContainer.isHomeKeyOn = false;
			this.bPauseSimulationNavi = true;
			this.bStopSimulationNavi = false;
			stopSimulationNavi();
		}

		if (bViewRoute) {
			bViewRoute = false;
			nFromWhere = 0;
			map_action = 0;
			ResultContainer.busLine_info = null;
			ResultContainer.busChange_itemInfo = null;

			if (Configs.SETTINGS_MAPTYPE == 0) {
				MapbarJNI.getInstance(MMapActivity.this).enable3D(true);
			} else {
				MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
			}

			if (mMenuInflater != null) {
				cleanMenu();
				mMenuInflater.inflate(R.menu.main_options_menu, mMenu);
			}

			MapbarJNI.getInstance(this).showRoute(true);
			setCarVisibility(View.VISIBLE);
			{
				ll_prev_next.setVisibility(View.GONE);
				ll_view_title.setVisibility(View.GONE);
				if (winTitle != null) {
					winTitle.setVisibility(View.VISIBLE);
				}
				btn_map_callcenter.setVisibility(View.VISIBLE);

				ll_navi_right.setVisibility(View.VISIBLE);
				ll_map_bottom.setVisibility(View.VISIBLE);
				btn_map_view_route.setVisibility(View.VISIBLE);
			}

			refreshWithNoThread();
		}
	}

	public boolean isViewRoute() {
		return bViewRoute;
	}

	/**
	 * Route overview: car hidden, flat map at rotation 0 offset by half the bars, map unlocked,
	 * zoom from the engine's fit of the route bounds. With showTip the stored step is centred with
	 * its tooltip; otherwise the bound's centre is shown and the step index reset to -1, so next
	 * starts at the first step.
	 */
	private void viewRoute(boolean showTip) {
		DebugManager.println("MMapActivity", "[P0]viewRoute");
		if (!bViewRoute) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);

			cleanMenu();
			// Set before lockMap so its unlock branch keeps the route button hidden and
			// setOffsetForLockMap picks the overview offset.
			bViewRoute = true;

			lockMap(false);
			setFunViewVisible();

			MapbarJNI.getInstance(this).viewRoute();
			MRect mRect = MapbarJNI.getInstance(this).getRouteBound();
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mRect.mLeft,
					mRect.mTop, mRect.mRight, mRect.mBottom);
			setZoomLevel(zoom);

			if (ResultContainer.routeInfo_routeStep != null) {
				vRouteStep = ResultContainer.routeInfo_routeStep;
			}

			{
				ll_prev_next.setVisibility(View.VISIBLE);
				ll_view_title.setVisibility(View.VISIBLE);
				tv_view_title.setText(R.string.title_view_route_map);
				if (winTitle != null) {
					winTitle.setVisibility(View.GONE);
				}
			}

			if (showTip) {
				showRouteInfoTip(false);
			} else
			{
				int ctrLon = (mRect.mLeft + mRect.mRight) / 2;
				int ctrLat = (mRect.mTop + mRect.mBottom) / 2;
				setCenterToCursor(new Point(ctrLon, ctrLat));
				bShowTip = false;
				mTipPOIObject = null;
				refreshWithNoThread();
				setCtrPointAddr();
				ResultContainer.routeInfo_currentPosition = -1;
				setPrevNextBtnVisible();
			}
		}
	}

	/**
	 * Bus transfer overview. Its bounds come from origin, every leg point and destination, with
	 * larger y to the north, so top is the maximum and bottom the minimum. Example: (100,50),
	 * (120,80), (90,60) give left 90, right 120, top 80, bottom 50 and centre (105, 65). Does
	 * nothing when already in overview or without transfer data.
	 */
	private void viewBusPath(boolean showTip) {
		DebugManager.println("MMapActivity", "[P0]viewBusLine");
		if (bViewRoute)
			return;
		if (ResultContainer.busChange_itemInfo == null)
			return;
		setCarVisibility(View.GONE);
		MapbarJNI.getInstance(this).enable3D(false);
		MapbarJNI.getInstance(this).setRotate(0);
		ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);

		cleanMenu();
		bViewRoute = true;

		lockMap(false);
		setFunViewVisible();

		int mLeft = 0;
		int mTop = 0;
		int mRight = 0;
		int mBottom = 0;

		Vector<Point> points = new Vector<Point>();
		BusChangeInfo bus = ResultContainer.busChange_itemInfo;
		points.add(bus.getOrig().getPoint());
		for (Vector<Point> point : bus.getLatlon()) {
			points.addAll(point);
		}
		points.add(bus.getDecs().getPoint());

		for (int i = 0; i < points.size(); i++) {
			Point p = points.elementAt(i);
			if (i == 0) {
				mLeft = p.x;
				mTop = p.y;
				mRight = p.x;
				mBottom = p.y;
			} else {
				mLeft = Math.min(mLeft, p.x);
				mTop = Math.max(mTop, p.y);
				mRight = Math.max(mRight, p.x);
				mBottom = Math.min(mBottom, p.y);
			}
		}
		int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mLeft, mTop,
				mRight, mBottom);
		setZoomLevel(zoom);

		vRouteStep = bus.getTransferStep();

		{
			ll_prev_next.setVisibility(View.VISIBLE);
			ll_view_title.setVisibility(View.VISIBLE);
			tv_view_title.setText(R.string.title_bus_search_transfer);
			if (winTitle != null) {
				winTitle.setVisibility(View.GONE);
			}
		}

		if (showTip) {
			showRouteInfoTip(false);
		} else {
			int ctrLon = (mLeft + mRight) / 2;
			int ctrLat = (mTop + mBottom) / 2;
			setCenterToCursor(new Point(ctrLon, ctrLat));
			bShowTip = false;
			mTipPOIObject = null;
			refreshWithNoThread();
			setCtrPointAddr();
			ResultContainer.routeInfo_currentPosition = -1;
			setPrevNextBtnVisible();
		}
	}

	/**
	 * Clamps the step index into 0..size-1 (-1 becomes 0, size becomes size-1), tooltips that
	 * step, and either animates there (prev and next) or jumps.
	 */
	private void showRouteInfoTip(boolean bMove) {
		if (ResultContainer.routeInfo_currentPosition < 0) {
			ResultContainer.routeInfo_currentPosition = 0;
		}
		if (ResultContainer.routeInfo_currentPosition >= vRouteStep
				.size()) {
			ResultContainer.routeInfo_currentPosition = vRouteStep.size() - 1;
		}
		POIObject poi = vRouteStep
				.elementAt(ResultContainer.routeInfo_currentPosition);
		bShowTip = true;
		mTipPOIObject = poi;
		showTip();
		if (bMove) {
			bMovingMap = false;
			moveTo(poi.getPoint());
		} else {
			setCenterToCursor(poi.getPoint());
			refreshWithNoThread();
			setCtrPointAddr();
		}
		setBtnViewVisible(true);
		setPrevNextBtnVisible();
	}

	private void setPrevNextBtnVisible() {
		// Prev is disabled at index 0 or -1; next is disabled on the last step or with no steps.
		// At -1 next stays enabled, and showRouteInfoTip turns the resulting 0 into the first
		// step.
		if (ResultContainer.routeInfo_currentPosition <= 0) {
			btn_prev.setEnabled(false);
		} else {
			btn_prev.setEnabled(true);
		}
		if (vRouteStep != null) {
			if (ResultContainer.routeInfo_currentPosition == vRouteStep.size() - 1) {
				btn_next.setEnabled(false);
			} else {
				btn_next.setEnabled(true);
			}
		} else {
			btn_next.setEnabled(false);
		}
	}

	private void setBtnViewVisible(boolean visible) {
		// The view button belongs to the overview bar only.
		if (bViewRoute) {
			btn_view.setEnabled(visible);
		}
	}

	private void viewBusLine() {
		// Bus line overview: fits and centres the line's bounds like viewBusPath and uses its
		// stations as steps, starting before the first.
		DebugManager.println("MMapActivity", "[P0]viewBusLine");
		if (bViewRoute)
			return;
		if (ResultContainer.busLine_info == null)
			return;
		setCarVisibility(View.GONE);
		MapbarJNI.getInstance(this).enable3D(false);
		MapbarJNI.getInstance(this).setRotate(0);
		ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);

		cleanMenu();
		bViewRoute = true;

		lockMap(false);
		setFunViewVisible();

		int mLeft = 0;
		int mTop = 0;
		int mRight = 0;
		int mBottom = 0;

		Vector<Point> points = ResultContainer.busLine_info.getLatlons();
		for (int i = 0; i < points.size(); i++) {
			Point p = points.elementAt(i);
			if (i == 0) {
				mLeft = p.x;
				mTop = p.y;
				mRight = p.x;
				mBottom = p.y;
			} else {
				mLeft = Math.min(mLeft, p.x);
				mTop = Math.max(mTop, p.y);
				mRight = Math.max(mRight, p.x);
				mBottom = Math.min(mBottom, p.y);
			}
		}
		int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mLeft, mTop,
				mRight, mBottom);
		int ctrLon = (mLeft + mRight) / 2;
		int ctrLat = (mTop + mBottom) / 2;
		setZoomLevel(zoom);
		setCenterToCursor(new Point(ctrLon, ctrLat));
		bShowTip = false;
		mTipPOIObject = null;
		refreshWithNoThread();
		setCtrPointAddr();
		vRouteStep = ResultContainer.busLine_viaStations;
		ResultContainer.routeInfo_currentPosition = -1;

		{
			ll_prev_next.setVisibility(View.VISIBLE);
			ll_view_title.setVisibility(View.VISIBLE);
			tv_view_title.setText(R.string.title_bus_search_line);
			if (winTitle != null) {
				winTitle.setVisibility(View.GONE);
			}
		}
		setPrevNextBtnVisible();
	}

	private void viewTrack() {
		// Track overview. Unlike the others it keeps the car and normal controls and does not set
		// bViewRoute. The zoom is one level wider than the fit, except at 11, the widest level.
		DebugManager.println("MMapActivity", "[P0]viewTrack");
		if (ResultContainer.my_TrackInfo != null
				&& !bViewRoute) {
			lockMap(false);
			MapbarJNI.getInstance(this).showTrack(
					ResultContainer.my_TrackInfo.filename);
			Rect mRect = ResultContainer.my_TrackInfo.boundingBox;
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mRect.left,
					mRect.top, mRect.right, mRect.bottom);
			int ctrLon = (mRect.left + mRect.right) / 2;
			int ctrLat = (mRect.top + mRect.bottom) / 2;
			if (zoom != 11) {
				zoom++;
			}
			setZoomLevel(zoom);
			setCenterToCursor(new Point(ctrLon, ctrLat));

			refreshWithNoThread();
			setCtrPointAddr();
			bViewTrack = true;
		}
	}

	private void viewTmcRoad() {
		// TMC road overview centred on ResultContainer.tmc_center_point; the stored zoom is
		// applied only when within 0..11.
		DebugManager.println("MMapActivity", "[P0]viewTmcRoad");
		if (ResultContainer.tmc_center_point != null
				&& !bViewRoute) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);

			cleanMenu();
			bViewRoute = true;

			lockMap(false);
			setFunViewVisible();

			{
				ll_view_title.setVisibility(View.VISIBLE);
				btn_view.setVisibility(View.GONE);
				tv_view_title.setText(R.string.title_tmc);
				if (winTitle != null) {
					winTitle.setVisibility(View.GONE);
				}
			}
			if (ResultContainer.tmc_zoom_level >= 0
					&& 11 >= ResultContainer.tmc_zoom_level) {
				setZoomLevel(ResultContainer.tmc_zoom_level);
			}
			setCenterToCursor(ResultContainer.tmc_center_point);
			refreshWithNoThread();
			setCtrPointAddr();

		}
	}

	/**
	 * Pick-a-point mode (action 20): flat overview centred on the city from the intent when the
	 * engine knows it. Taps then call showGetMapPositionTip through moveTo(MotionEvent).
	 */
	private void getMapPoint() {
		DebugManager.println("MMapActivity", "[P0]getMapPoint");
		if (!bViewRoute) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);

			cleanMenu();
			bViewRoute = true;

			lockMap(false);
			setFunViewVisible();

			{
				ll_view_title.setVisibility(View.VISIBLE);
				btn_view.setVisibility(View.GONE);
				tv_view_title.setText(R.string.title_service_getcenter);
				if (winTitle != null) {
					winTitle.setVisibility(View.GONE);
				}
			}
			Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(
					cityBusCityCode);
			if (pt != null && pt.x != 0 && pt.y != 0) {
				setCenterToCursor(pt);
				refreshWithNoThread();
				setCtrPointAddr();
			}
			Toast.makeText(this, getString(R.string.toast_text_getcenterpoint),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void viewMap() {
		// Shows ResultContainer.mPOIObject: unlocks, centres it under the cursor and tooltips it.
		// bViewMap stops lockRunnable from relocking.
		DebugManager.println("MMapActivity", "[P0]viewMap");

		lockMap(false);

		if (ResultContainer.mPOIObject != null) {
			bViewMap = true;
			bShowTip = true;
			mTipPOIObject = ResultContainer.mPOIObject;
			int lon = ResultContainer.mPOIObject.getLon();
			int lat = ResultContainer.mPOIObject.getLat();
			setCenterToCursor(new Point(lon, lat));
			// Set after setCenterToCursor, which clears zoomPt, so zooming keeps this POI in
			// place.
			zoomPt = new Point(lon, lat);
			refreshWithNoThread();
			setCtrPointAddr();
		}
	}

	private void setCarVisibility(int visibility) {
		DebugManager.println("MMapActivity", "[P0]setCarVisibility");
		ll_navi_car_icon_main.setVisibility(visibility);
	}

	private void setCarAndCell() {
		DebugManager.println("MMapActivity", "[P0]setCarVisibility");
		// Updates the GPS badge and car for the position source: on cell positioning outside
		// simulation the satellite count is hidden, and setCarBackground shrinks the car to 60%.
		if (GpsInfo.bCellConnected && !bSimulationNavi) {
			if (Configs.SETTINGS_COUNTRY != 0) {
				btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_oversea_bg);
			}
			tv_map_gps_statenum.setVisibility(View.GONE);
		} else {
			if (Configs.SETTINGS_COUNTRY != 0) {
				btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_oversea_bg);
			}
			tv_map_gps_statenum.setVisibility(View.VISIBLE);
		}
		setCarIcon();
		setCarBackground();
	}

	private void setCarIcon() {
		// 3D or flat car icon; the GPS variant is used only with a GPS fix outside simulation.
		if (Configs.SETTINGS_MAPTYPE == 0) {
			if (GpsInfo.mConnected && !bSimulationNavi) {
				iv_navi_car_icon.setImageResource(R.drawable.cars3d_gps0);
			} else {
				iv_navi_car_icon.setImageResource(R.drawable.cars3d0);
			}
		} else if (GpsInfo.mConnected && !bSimulationNavi) {
			iv_navi_car_icon.setImageResource(R.drawable.cars_gps0);
		} else {
			iv_navi_car_icon.setImageResource(R.drawable.cars0);
		}
	}
	private final static String TAG = "MMapActivity";
	private m3d mM3d;
	/**
	 * Guards the shared alerts so only one is open at a time; every button and cancel path clears
	 * it.
	 */
	private boolean isShowDialog;
	/**
	 * Shared negative button that only releases isShowDialog.
	 */
	private DialogInterface.OnClickListener mCancleClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			isShowDialog = false;
		}
	};
	private GpsManager mGpsManager;

	private int old_car_height;

	/**
	 * The halo behind the car is drawn only while locked. The size comes from the halo drawable
	 * for the map type, at 60% on cell positioning, e.g. 80x80 becomes 48x48. car_width and
	 * car_height change only when the size changes, and showCarPoint then relayouts because it
	 * compares them.
	 */
	private void setCarBackground() {
		// 设置车标头
		if (ResultContainer.bLockMap) {
			if (Configs.SETTINGS_MAPTYPE == 0) {
				ll_navi_car_icon_main.setBackgroundResource(R.drawable.car_halos1);
			} else {
				ll_navi_car_icon_main.setBackgroundResource(R.drawable.ic_car_halos);
			}
		} else {
			ll_navi_car_icon_main.setBackgroundResource(R.drawable.me_empdfty);
		}
		Drawable d;

		if (Configs.SETTINGS_MAPTYPE == 0) {
			d = getResources().getDrawable(R.drawable.car_halos1);
		} else {
			d = getResources().getDrawable(R.drawable.ic_car_halos);
		}
		int width, height;
		if (GpsInfo.bCellConnected && !bSimulationNavi) {
			width = (int) (d.getIntrinsicWidth() * 0.6);
			height = (int) (d.getIntrinsicHeight() * 0.6);
		} else {
			width = d.getIntrinsicWidth();
			height = d.getIntrinsicHeight();
		}
		if (old_car_width != width || old_car_height != height) {
			old_car_width = width;
			old_car_height = height;
			carIconMainRL.width = width;
			carIconMainRL.height = height;
			car_width = width;
			car_height = height;
		}
	}

	private boolean isAvailPoint(POIObject mPoi) {
		DebugManager.println(TAG, "[P0]isAvailPoint");
		if (mPoi == null || mPoi.getLon() == 0 || mPoi.getLat() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * True for null. The marker area is the screen minus the half covered by the expanded view
	 * plus 20 px (top in portrait, left in landscape) and minus the sky in the tilted view; y is
	 * tested after removing carOffset. Example: portrait 480x800 with the expanded view shown: y
	 * 410 is out, y 430 is in.
	 */
	public boolean isOutScreen(Point pt) {
		DebugManager.println(TAG, "[P0]isOutScreen");
		boolean bRet = true;
		if (pt != null) {
			int top = 0, right = width, bottom = height, left = 0;
			if (Configs.SETTINGS_SHOW_EXPANDVIEW == 0 && isShowExpandView) {
				if (isVertical)
					top = ResultContainer.SCREEN_HEIGHT / 2 + 20;
				else
					left = ResultContainer.SCREEN_WIDTH / 2 + 20;
			}
			if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
					&& !NaviSwitch.b25DMap)
				top += skyHeight;
			if (pt.x >= left && (pt.y - carOffset) >= top && pt.x <= right
					&& (pt.y - carOffset) <= bottom) {
				bRet = false;
			}
		}
		return bRet;
	}

	private int formatIconID(int usefulAddrID) {
		// Slot id 0 gets the home icon, 1 the company icon, any other the generic address icon.
		DebugManager.println(TAG, "[P0]formatIconID");
		if (usefulAddrID == 0)
			return R.drawable.ic_list_usefuladdr_home_small;
		else if (usefulAddrID == 1)
			return R.drawable.ic_list_usefuladdr_company_small;
		else
			return R.drawable.ic_list_usefuladdr_address_small;
	}

	private void setCenter(Point pt) {
		// Direct centering drops zoomPt, so later zooms centre on the new point.
		zoomPt = null;
		DebugManager.println(TAG, "[P0]setCenter");
		if (pt != null) {
			MapbarJNI.getInstance(this).setCenter(pt.x, pt.y);
		}
	}

	private void setCenterToCursor(Point pt) {
		setCenterToCursor(pt, false);
	}

	/**
	 * isZoomSet true keeps zoomPt, used when a zoom step re-centres on it.
	 */
	private void setCenterToCursor(Point pt, boolean isZoomSet) {
		if (!isZoomSet) {
			zoomPt = null;
		}
		if (pt != null) {
			MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
		}
	}

	private void setZoomLevel(int zoom) {
		// Keeps the scale label in step with the level.
		DebugManager.println(TAG, "[P0]setZoomLevel");
		MapbarJNI.getInstance(this).setZoomLevel(zoom);
		setMapScale();
	}

	public void setZoomIn() {
		// Goes through onClick so the same checks and side effects apply; a disabled button does
		// nothing.
		if (btn_zoomin.isEnabled()) {
			onClick(btn_zoomin);
		}
	}

	/**
	 * flag 0 zooms in, 1 out, any other value only refreshes button states, scale and markers. In
	 * the tilted 3D view a step changes elevation by 5 and re-centres on zoomPt; in street view
	 * message 600 goes to m3d with the direction; otherwise the level changes by one, lower being
	 * closer, and is animated by MapView.doZoom when NaviSwitch.isAnimationZoom. During an
	 * animation its target counts as current, so quick taps add up: at level 5 animating to 4, a
	 * second tap goes to 3.
	 */
	private void setZoom(int flag) {
		DebugManager.println(TAG, "[P0]setZoom");
		if (flag == 0) {
			startUnLockTime = System.currentTimeMillis();
			if (zoomPt == null)
				zoomPt = MapbarJNI.getInstance(this).getCursorPoint();
			if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
					&& !NaviSwitch.b25DMap) {
				int elevation = ResultContainer.mapElevation;
				elevation += 5;
				setElevation(elevation);
				setCenterToCursor(zoomPt, true);
				refreshWithNoThread();
			} else if (Configs.SETTINGS_MAPTYPE == 3 && mM3d != null) {
				mM3d.sendMessage(600, 0, 0);
			} else {
				// 地图放大
				int curZm = MapbarJNI.getInstance(this).getZoomLevel();
				if (mMapView.isZooming())
					curZm = mMapView.getZoomToLevel();

				checkZoomBtnAvail(curZm - 1);

				if (curZm > 0) {
					if (NaviSwitch.isAnimationZoom) {
						mMapView.doZoom(curZm, curZm - 1, zoomPt);
					} else {
						setZoomLevel(curZm - 1);
						refreshWithNoThread();
					}
				}
			}

		} else if (flag == 1) { // 缩小
			startUnLockTime = System.currentTimeMillis();
			if (zoomPt == null)
				zoomPt = MapbarJNI.getInstance(this).getCursorPoint();
			if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
					&& !NaviSwitch.b25DMap) {
				int elevation = ResultContainer.mapElevation;
				elevation -= 5;
				setElevation(elevation);
				setCenterToCursor(zoomPt, true);
				refreshWithNoThread();
			} else if (Configs.SETTINGS_MAPTYPE == 3 && mM3d != null) {
				mM3d.sendMessage(600, 1, 0);
			} else {
				int curZm = MapbarJNI.getInstance(this).getZoomLevel();
				if (mMapView.isZooming())
					curZm = mMapView.getZoomToLevel();

				checkZoomBtnAvail(curZm + 1);
				if (curZm < 11) {
					if (NaviSwitch.isAnimationZoom) {
						mMapView.doZoom(curZm, curZm + 1, zoomPt);
					} else {
						setZoomLevel(curZm + 1);
						refreshWithNoThread();
					}
				}
			}
		} else {
			checkZoomBtnAvail();
			setMapScale();
			showAllPoint();
		}
	}

	/**
	 * Called after a zoom in the flat views. A multitouch zoom updates the button states; the
	 * scale label drops its first ".0", the address refreshes and auto-scale is requested, which
	 * only applies while locked during navigation.
	 */
	public void onMapZoomChanged(int curZoom, int newScale,
			boolean bMultiTouchZoom) {
		if (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute || NaviSwitch.b25DMap) {
			if (bMultiTouchZoom) {
				checkZoomBtnAvail(curZoom);
			}
			tv_map_scale.setText(getTranslatedDistance(
					MapbarJNI.getInstance(this).getScale()).replaceFirst(
					"\\.0", ""));
			setBtnViewVisible(true);
			setCtrPointAddr();
			setAutoScale(true);
		}
	}

	private void checkZoomBtnAvail() {
		// Only the flat views, excluding type 4, use level-based button states.
		if ((Configs.SETTINGS_MAPTYPE != 0 || bViewRoute || NaviSwitch.b25DMap)
				&& Configs.SETTINGS_MAPTYPE != 4) {
			int curZoom = MapbarJNI.getInstance(this).getZoomLevel();
			checkZoomBtnAvail(curZoom);
		}
	}

	/**
	 * Level 11 is the widest and 0 the closest. bZoomIn here means the level can grow, which is
	 * btn_zoomout's job, and bZoomOut that it can shrink, btn_zoomin's job.
	 */
	private void checkZoomBtnAvail(int curZoom) {
		boolean bZoomIn = true, bZoomOut = true;
		if (curZoom >= 11)
			bZoomIn = false;
		if (curZoom <= 0)
			bZoomOut = false;

		btn_zoomout.setEnabled(bZoomIn);
		btn_zoomout.setFocusable(bZoomIn);
		btn_zoomin.setEnabled(bZoomOut);
		btn_zoomin.setFocusable(bZoomOut);
	}

	/**
	 * Same pairing as checkZoomBtnAvail(int), driven by the elevation limits from setElevation.
	 */
	private void check3DZoomBtnAvail(boolean bZoomOut, boolean bZoomIn) {
		btn_zoomout.setEnabled(bZoomIn);
		btn_zoomout.setFocusable(bZoomIn);
		btn_zoomin.setEnabled(bZoomOut);
		btn_zoomin.setFocusable(bZoomOut);
	}

	private void setMapScale() {
		DebugManager.println(TAG, "[P0]setMapScale");
		tv_map_scale.setText(getTranslatedDistance(
				MapbarJNI.getInstance(this).getScale()).replaceFirst("\\.0", ""));
	}

	private void getFromWhere() { // 获得来自哪里
		// Missing extras read as 0. A plain launch (both 0) drops any leftover selected POI.
		DebugManager.println(TAG, "[P0]getFromWhere");
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				nFromWhere = extras.getInt("FROM_WHERE");
				map_action = extras.getInt("ACTION_FLAG");
				cityBusCityCode = extras.getInt("citycode");
				if (nFromWhere == 0 && map_action == 0) {
					ResultContainer.mPOIObject = null;
				}
			}
		}
	}

	private void setSoundEnable(boolean bEnable) {
		// Stored as setting 11 (0 on, 1 off) only when it differs; the engine's sound is not
		// switched while a phone call is running.
		DebugManager.println(TAG, "[P0]setSoundEnable");
		ResultContainer.bSoundEnable = bEnable;
		int i = bEnable ? 0:1;
		if(Configs.SETTINGS_NAVI_SOUND != i)
			SettingsUtils.updateState(MMapActivity.this,
					11, i, 0);
		if (!ResultContainer.isPhoneRuning) {
			MapbarJNI.getInstance(this).enableSound(
					ResultContainer.bSoundEnable);
		}
	}

	public void refresh() {
		// Paints the engine buffer only when getMapBuffer reports 1.
		DebugManager.println(TAG, "[P0]refresh");
		if (MapbarJNI.getInstance(this).getMapBuffer() == 1) {
			mMapView.setBitmap(ResultContainer.mMapImageRGB);
		}
	}

	public void autoScaleRefresh() {
		// Outside navigation the stored zoom level is applied again before redrawing; during
		// navigation only the redraw happens.
		if (!bRealTimeNavi && !bSimulationNavi) {
			setZoomLevel(ResultContainer.zoomLevel);
			refreshWithNoThread();
		} else
			refreshWithNoThread();
	}

	/**
	 * Synchronous redraw on the calling thread. It is skipped while the camera or street view
	 * covers the map. getMapBuffer fills the shared pixel array that drawCanvas paints, and
	 * moveMapBack then rebuilds every marker.
	 */
	public void refreshWithNoThread() {
		if (cameraView.getVisibility() == View.VISIBLE
				|| street_view.getVisibility() == View.VISIBLE)
			return;
		MapbarJNI.getInstance(this).getMapBuffer();
		mMapView.drawCanvas(ResultContainer.mMapImageRGB);
		mMapView.invalidate();
		moveMapBack();
	}

	private void exit() {
		// Process-wide teardown run from onDestroy when Configs.PROCESS_IS_KILL is set: GPS,
		// recording, the last center, wake lock, logs and shared managers.
		DebugManager.println(TAG, "[P0]exit");
		if (mGpsManager != null)
			mGpsManager.destroy();
		boolean isRecording = MapbarJNI.getInstance(this).isRecording();
		if (isRecording) {
			MapbarJNI.getInstance(this).stopTrack();
		}
		ResultContainer.saveLastCenterCarPoint(this);
		SettingsUtils.releaseWakelock();
		DebugManager.close();

		MiniImageManager.deactivate();
		ConnectedReceiver.getInstance(this).destroy();
		GridManager.getInstance(this).destroy();
	}

	/**
	 * Vertical map offset that places the car below the centre. It applies outside overviews when
	 * locked or when the map type is not 1. Type 0 in portrait: SCREEN_HEIGHT/5 - bars/2, minus 10
	 * on 960-px screens and 4 on others without 2.5D; type 1, or landscape: SCREEN_HEIGHT/6 -
	 * bars/2, plus 8 for the tilted view. Example: type 0, 480x800, 76 px of bars: 160 - 38 - 4 =
	 * 118. Types 2 and 3, overviews and unlocked type 1 just undo half the bars.
	 */
	private void setOffsetForLockMap() {
		if (!bViewRoute
				&& (ResultContainer.bLockMap || Configs.SETTINGS_MAPTYPE != 1)) {
			if (Configs.SETTINGS_MAPTYPE < 2) { // 2D
				if (Configs.SETTINGS_MAPTYPE == 0 && isVertical) {
					int offset = ResultContainer.SCREEN_HEIGHT / 5
							- Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
					if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
							&& !NaviSwitch.b25DMap) {
						if (Math.max(width, height) == 960) {
							offset -= 10;
						} else {
							offset -= 4;
						}
					}
					ResultContainer.setMapViewOffset(this, 0, offset);
				} else {
					int offset = ResultContainer.SCREEN_HEIGHT / 6
							- Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
					if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
							&& !NaviSwitch.b25DMap) {
						offset += 8;
					}
					ResultContainer.setMapViewOffset(this, 0, offset);
				}
			} else { // 3D
				ResultContainer.setMapViewOffset(this, 0,
						-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			}
		} else {
			ResultContainer.setMapViewOffset(this, 0,
					-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
		}
	}

	public boolean isLockMap() {
		// Reports locked only while the expanded view is hidden.
		DebugManager.println(TAG, "[P0]isLockMap");
		return ResultContainer.bLockMap && !isShowExpandView;
	}

	/**
	 * Sets a new start. It is ignored while a GPS fix in the current country provides the start.
	 * Invalid points, and points near the destination or a via point, get an alert. Without a
	 * destination the point becomes the origin and the view centres on it; with one, the route is
	 * recalculated through sumRoute with tmpPoiAction 2.
	 */
	public void setOrigPoint(POIObject poi) {
		DebugManager.println(TAG, "[P0]setOrigPoint");

		if (GpsInfo.mConnected && GpsInfo.bInCurrentCountry)
			return;
		if (!ResultContainer.isAvailPoint(this, poi.getPoint()))
			showAlert(getString(R.string.dialog_message35));
		else if (ResultContainer.isNearbyDestPoint(this, poi.getPoint()))
			showAlert(getString(R.string.dialog_message34));
		else {
			final int tmp = ResultContainer.getNearbyViaPoint(this, poi
					.getPoint());
			if (tmp != -1) {
				showAlert(getString(R.string.dialog_message36) + tmp
						+ getString(R.string.dialog_message37));
			} else if (ResultContainer.mDecsPoint == null) {
				// Reaching here in the current country means there is no GPS fix, so without cell
				// positioning the chosen start also becomes the car position.
				if (GpsInfo.bInCurrentCountry && !GpsInfo.bCellConnected)
					ResultContainer.mCarPoint = poi.getPoint();
				ResultContainer.mOrigPoint = poi;
				if (GpsInfo.bCellConnected || !GpsInfo.bInCurrentCountry) {
					setCenterToCursor(poi.getPoint());
					lockMap(false);
				} else {
					setCenter(poi.getPoint());
					lockMap(true);
				}
				refreshWithNoThread();
				setCtrPointAddr();
				// A second redraw 200 ms later through message 20.
				mHandler.sendEmptyMessageDelayed(20, 200L);
			} else {
				ResultContainer.tmpPoiAction = 2;
				ResultContainer.mTmpPoi = poi;
				sumRoute();
			}
		}
	}

	public void setDecs(POIObject poi) {
		// Also clears the caller and action, so back and later resumes act as from a plain map.
		setDecsPoint(poi);
		nFromWhere = 0;
		map_action = 0;
	}

	public void setDecsPoint(POIObject poi) {
		// Checks the point like setOrigPoint, then reroutes through sumRoute with tmpPoiAction 1.
		DebugManager.println(TAG, "[P0]setDecsPoint");
		if (!ResultContainer.isAvailPoint(this, poi.getPoint()))
			showAlert(getString(R.string.dialog_message35));
		else if (ResultContainer.isNearbyOrigPoint(this, poi.getPoint()))
			showAlert(getString(R.string.dialog_message34));
		else {
			final int tmp = ResultContainer.getNearbyViaPoint(this, poi
					.getPoint());
			if (tmp != -1) {
				showAlert(getString(R.string.dialog_message36) + tmp
						+ getString(R.string.dialog_message37));
			} else {
				ResultContainer.tmpPoiAction = 1;
				ResultContainer.mTmpPoi = poi;
				sumRoute();
			}
		}
	}

	private void showAlert(String word) {
		if (!isShowDialog) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(word);
			builder.setNegativeButton(getString(R.string.button_text_ok),
					mCancleClick);
			builder
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isShowDialog = false;
						}
					});
			builder.show();
		}
	}

	public void moveMapBack() {
		// Rebuilds the marker overlays only; the map pixels stay as they are.
		DebugManager.println(TAG, "[P0]moveMapBack");
		showAllPoint();
	}

	/**
	 * Integer arithmetic before the float result: (accuracy/2) * 35 / scale, e.g. accuracy 100 and
	 * scale 50 give 35.0.
	 */
	public float metersToEquatorPixels(int accuracy) {
		int scale = MapbarJNI.getInstance(this).getScale();
		return ((accuracy/2) * 35) / scale;
	}

	/**
	 * Set when the user chose not to keep via points. When the engine later reports back with type
	 * 4, the old via points are added again.
	 */
	private boolean isLeaveViaTmp = false;
	/**
	 * True from a routing request until the engine answers or the 5 s watchdog gives up. Touches,
	 * long presses, the route operations and new requests are ignored meanwhile.
	 */
	private boolean bWaitForRouting = false;
	/**
	 * When false, isSuspended reports true; deleteRoute sets it back to true.
	 */
	private boolean enableNavi = true;

	private long startTimeRouting;
    
	/**
	 * idExit of the maneuver being guided. A change re-enables the expanded view after 600 ms, and
	 * -1 forces that on the next step.
	 */
	private int curManeuver;
    /**
     * Same scheme as the camera distance: a jump up in turn distance marks a new maneuver, whose
     * distance becomes turnTotalDis.
     */
    private int tmpTurnDis,turnTotalDis;


	/**
	 * Engine routing callback. Type 1 loads the new route and starts guidance; type 3 applies the
	 * pending point change to the view; type 4 writes the previous origin, destination or via
	 * point back into the engine's route and re-adds dropped via points; 5 only closes the
	 * progress; 6 ends real-time navigation. Any other type starts a wait with progress and a 5 s
	 * watchdog.
	 */
	public void sumRouteFromNav(int type) {
		switch (type) {
		case 2:
			break;
		case 3:
		case 4:
			bWaitForRouting = false;
			MapbarJNI.getInstance(this).clearAllAvoidance();
			dissmissRouteProgress();
			if (type == 3) {
				switch (ResultContainer.tmpPoiAction) {
				case 1:
					Point pt = new Point(ResultContainer.mTmpPoi.getLon(),
							ResultContainer.mTmpPoi.getLat());
					ResultContainer.addHistory(this, ResultContainer.mTmpPoi);
					lockMap(false);
					setCenterToCursor(pt);
					setCtrPointAddr();
					break;

				case 2:
				case 5:
					pt = new Point(ResultContainer.mTmpPoi.getLon(),
							ResultContainer.mTmpPoi.getLat());
					if (GpsInfo.bInCurrentCountry && !GpsInfo.bCellConnected) {
						ResultContainer.mCarPoint = pt;
					}
					// With a fix source other than GPS in the current country the new start is
					// centred; otherwise the map locks onto it.
					if (!GpsInfo.bCellConnected && GpsInfo.bInCurrentCountry) {
						lockMap(true);
					} else {
						if (!ResultContainer.Come_From_Contact)
							setCenterToCursor(pt);
						lockMap(false);
					}

					setCtrPointAddr();
					break;

				case 13:
				case 14:
					int viaNum = MapbarJNI.getInstance(this)
							.getDestinationNum();
					if (viaNum > 2) {
						POIObject mPoi = MapbarJNI.getInstance(this)
								.getRoutePoint(viaNum - 2);
						if (mPoi != null) {
							lockMap(false);
							setCenterToCursor(new Point(mPoi.getLon(), mPoi
									.getLat()));
							setCtrPointAddr();
						}
					}
					break;

				}
				// A POI view ends here, and the idle timer restarts.
				if (bViewMap) {
					bViewMap = false;
					startUnLockTime = System.currentTimeMillis();
				}
			} else {
				switch (ResultContainer.tmpPoiAction) {

				case 1:
					if (ResultContainer.mDecsPoint != null) {
						int viaNum = MapbarJNI.getInstance(this)
								.getDestinationNum();
						if (viaNum > 1) {
							MapbarJNI.getInstance(this).updateRoutePoint(
									viaNum - 1,
									ResultContainer.mDecsPoint.getLon(),
									ResultContainer.mDecsPoint.getLat(),
									Utils.formatStr(ResultContainer.mDecsPoint
											.getName()));
						}
					}

					break;
				case 2:
					if (ResultContainer.mOrigPoint != null) {
						int viaNum = MapbarJNI.getInstance(this)
								.getDestinationNum();
						if (viaNum > 1) {
							MapbarJNI.getInstance(this).updateRoutePoint(0,
									ResultContainer.mOrigPoint.getLon(),
									ResultContainer.mOrigPoint.getLat(),
									Utils.formatStr(ResultContainer.mOrigPoint
											.getName()));
						}
					}

					break;
				case 14:
					if (ResultContainer.mTmpPoi != null) {
						int viaNum = MapbarJNI.getInstance(this)
								.getDestinationNum();
						if (viaNum > 2) {
							MapbarJNI.getInstance(this).updateRoutePoint(
									viaNum - 2,
									ResultContainer.mTmpPoi.getLon(),
									ResultContainer.mTmpPoi.getLat(),
									Utils.formatStr(ResultContainer.mTmpPoi
											.getName()));
						}
					}

					break;
				case 13:
					int viaNum = MapbarJNI.getInstance(this)
							.getDestinationNum();
					if (viaNum > 2) {
						MapbarJNI.getInstance(this).removeRouteViapoint(
								viaNum - 2);
					}
					break;
				}
				if (isLeaveViaTmp && viaPois != null && !viaPois.isEmpty()) {
					int size = viaPois.size();
					for (int i = 0; i < size; i++) {
						POIObject mPoi = viaPois.elementAt(i);
						if (mPoi != null) {
							MapbarJNI.getInstance(this).addRouteViapoint(
									mPoi.getLon(), mPoi.getLat(),
									Utils.formatStr(mPoi.getName()));
						}
					}
				}
			}
			// The pending point change is consumed in both branches.
			isLeaveViaTmp = false;
			ResultContainer.tmpPoiAction = -1;
			ResultContainer.mTmpPoi = null;
			initRouteInfo();
			setZoomLevel(ResultContainer.zoomLevel);
			refreshWithNoThread();
			setOptionVisibility(View.VISIBLE);
			// A destination reached from contact search is centred once.
			if (ResultContainer.mDecsPoint != null) {
				if (ResultContainer.Come_From_Contact) {
					ResultContainer.Come_From_Contact = false;
					MapbarJNI.getInstance(this).setCenter(
							ResultContainer.mDecsPoint.getLon(),
							ResultContainer.mDecsPoint.getLat());
				}
			}
			break;

		case 5:
			bWaitForRouting = false;
			dissmissRouteProgress();
			break;
		case 1:
			bWaitForRouting = false;
			dissmissRouteProgress();
			isNotAvailVias = new boolean[3];
			viaPois = null;
			mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
			if (mRouteResultEx != null) {
				String name;
				if (mRouteResultEx.startPos != null) {
					name = mRouteResultEx.startPos.getName();
					String str = getString(R.string.default_text_position);
					if (name != null && (str.equals(name) || str.equals(""))) {
						POIObject tmpPoi = ResultContainer.getNearbyPoint(
								this, new Point(mRouteResultEx.startPos
										.getLon(), mRouteResultEx.startPos
										.getLat()));
						if (tmpPoi != null) {
							name = tmpPoi.getName();
							mRouteResultEx.startPos.setName(name);
						}
					}
				}
				ResultContainer.mOrigPoint = mRouteResultEx.startPos;
				ResultContainer.mDecsPoint = mRouteResultEx.endPos;
				bHaveRoute = true;
			} else {
				ResultContainer.mOrigPoint = null;
				ResultContainer.mDecsPoint = null;
				bHaveRoute = false;
			}
			// One realtime step places the car. When the engine gives no car position the GPS
			// point is used, with bearing + 90 wrapped: 300 becomes 30.
			NaviRealtimeData mNaviRealtimeData = MapbarJNI.getInstance(this)
					.stepRealTimeNavi();
			if (mNaviRealtimeData != null) {
				if ((mNaviRealtimeData.carPos.x) == 0
						|| (mNaviRealtimeData.carPos.y == 0)) {
					int rotate = GpsInfo.mBearing + 90;
					if (rotate >= 360) {
						rotate -= 360;
					}
					mNaviRealtimeData.carPos = ResultContainer.mGPSPoint;
					mNaviRealtimeData.carOri = rotate;
				}
				stepNaviData(mNaviRealtimeData);
			}
			getViaPoint();
			showNaviInfo(true);
			// Forces the expanded view to be re-enabled on the next maneuver.
			curManeuver = -1;
			break;
		case 6:
			endRealTimeNavi();
			break;
		default:
			if (!bWaitForRouting) {
				setExpandViewEnable(false);
				showExpandView(false);
				// The watchdog thread below clears the wait after 5 s and closes the progress
				// through message 1, unless a result cleared bWaitForRouting first.
				startTimeRouting = System.currentTimeMillis();
				showRouteProgress();
				bWaitForRouting = true;
				// Watchdog: give up waiting for the routing result after a timeout
				new Thread(new Runnable() {

					@Override
					public void run() {
						while (bWaitForRouting) {
							if ((System.currentTimeMillis() - startTimeRouting) > 5000L) {
								bWaitForRouting = false;
								mHandler.sendEmptyMessage(1);
							} else {
								try {
									Thread.sleep(200);
								} catch (Exception e) {
								}
							}
						}
					}
				}).start();
			}
			break;

		}
	}

	/**
	 * Entry for recalculation after a point change: drops bus line data and goes through
	 * dialogViaRemain. Nothing happens while waiting, or when neither a pending point nor a route
	 * exists.
	 */
	public void sumRoute() {
		DebugManager.println("MMapActivity", "[P0]sumRoute");
		nFromWhere = 0;
		if (!bWaitForRouting) {
			if (ResultContainer.busLine_info != null) {
				ResultContainer.busLine_info = null;
			}
			if (ResultContainer.tmpPoiAction != -1) {
				if (ResultContainer.mTmpPoi != null) {
					dialogViaRemain();
				}
			} else {
				if (bHaveRoute) {
					dialogViaRemain();
				}
			}
		}
	}

	/**
	 * Makes the preference the committed one, saves the view and asks the engine to route; the
	 * progress dialog stays until sumRouteFromNav answers.
	 */
	private void startRoute() {
		if (!bWaitForRouting) {
			Configs.SETTINGS_ROUTE_TEMP = Configs.SETTINGS_ROUTE;
			saveMapParameter();
			MapbarJNI.getInstance(this).startRoute(Configs.SETTINGS_ROUTE,
					32767);
			showRouteProgress();
			bWaitForRouting = true;
		}

	}

	/**
	 * Calls the bSet = false variant, which returns at once, and then runs the data-download check
	 * for the cursor.
	 */
	private void setCtrPointAddr() {
		setCtrPointAddr(false);
		checkdate(false);
	}

	/**
	 * Fills the road label for the cursor, or for zoomPt while set. In the tilted view it asks for
	 * the road in the viewing direction, 90 - rotation wrapped into 0..359; otherwise, or with no
	 * road found, it uses the region name at a detail level from the scale: above 300000 gives 3,
	 * above 6000 gives 2, else 1. Weather is refreshed for the same point.
	 */
	private void setCtrPointAddr(boolean bSet) {

		String roadName;
		int level;

		DebugManager.println("MMapActivity", "[P0]setCtrPointAddr");

		// Only calls with bSet true outside overview do the work.
		if (!bSet || bViewRoute) {
			return;
		}

		Point ctrPt;
		if (zoomPt == null) {
			ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
		} else {
			ctrPt = zoomPt;
		}
		if (ResultContainer.bFullFunction)
			getWeather(ctrPt);
		else
			tv_weather.setVisibility(View.GONE);
		if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
				&& !NaviSwitch.b25DMap) {
			int angle = 90 - ResultContainer.mapRotate;
			if (angle < 0)
				angle += 360;
			roadName = MapbarJNI.getInstance(this).getRoadNamebyLoc(ctrPt.x,
					ctrPt.y, angle);
			if (roadName != null && roadName.length() > 0) {
				btn_navi_currentroad.setText(roadName);
				return;
			}
		}

		int scale = MapbarJNI.getInstance(this).getScale();

		if (scale > 300000)
			level = 3;
		else if (scale > 6000)
			level = 2;
		else
			level = 1;

		roadName = MapbarJNI.getInstance(this).getCompleteRegionName(ctrPt.x,
				ctrPt.y, level);
		if (roadName == null) {
			roadName = getString(R.string.view_text_noname);
		}

		btn_navi_currentroad.setText(roadName);
		getWeather(ctrPt);
	}

	/**
	 * On successful removal, resets route state and navigation and enables it again.
	 */
	private void deleteRoute() {

		if (MapbarJNI.getInstance(this).removeCurrentRoute()) {
			bRealTimeNavi = false;
			initRouteInfo();
			enableNavi = true;
			refreshWithNoThread();
		}
	}

	/**
	 * Marks via points as passed once the distance travelled reaches their route distance.
	 * Example: via points at 3000 and 9000 m with 5000 m travelled marks the first.
	 */
	private void delViaPoint(int distance) {
		if (mRouteResultEx != null) {
			int size = mRouteResultEx.vWayPoints.size();
			for (int i = 0; i < size; i++) {
				if (!isNotAvailVias[i]) {
					RouteResultEx.RouteWayPoint mRouteWayPoint = mRouteResultEx.vWayPoints
							.elementAt(i);
					if (distance >= mRouteWayPoint.distance) {
						isNotAvailVias[i] = true;
					}
				}
			}
		}
	}

	private void setWinTitleVisi(int visibility) {
		// Only portrait keeps a window title to toggle.
		if (isVertical && null != winTitle) {
			winTitle.setVisibility(visibility);
		}
	}
	public boolean isShowExpandView() {
		return isShowExpandView;
	}
	/**
	 * Toggles the expanded junction layout. It does nothing unless the map is locked and the
	 * setting allows it. Showing it (types 1 to 3) goes full screen, shifts the map into the free
	 * half and hides every panel but the close button: landscape shifts x by a quarter width and,
	 * for type 1, y by a sixth height, e.g. (200, 80) on 800x480; portrait shifts y by a quarter
	 * height less half the bars. Hiding restores window, offset and the panels for the current
	 * navigation state.
	 */
	private void showExpandView(boolean bShow) {
		if(!ResultContainer.bLockMap||Configs.SETTINGS_SHOW_EXPANDVIEW==1){
			return;
		}
		isGone=false;
		isShowExpandView = bShow;
		Window win = getWindow();
		if (bShow) {
			if (Configs.SETTINGS_MAPTYPE != 0) {
				win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setWinTitleVisi(View.GONE);

				if (!isVertical) {
					if (Configs.SETTINGS_MAPTYPE < 2)
						ResultContainer.setMapViewOffset(this,
								ResultContainer.SCREEN_WIDTH / 4,
								ResultContainer.SCREEN_HEIGHT / 6);
					else
						ResultContainer.setMapViewOffset(this,
								ResultContainer.SCREEN_WIDTH / 4, 0);
				} else {

					ResultContainer.setMapViewOffset(this, 0,
							(-Configs.HEIGHT_STATEBAR_TITLEBAR / 2)
									+ ResultContainer.SCREEN_HEIGHT / 4);
				}
				ll_navi_top.setVisibility(View.GONE);
				ll_navi_left.setVisibility(View.GONE);
				ll_navi_midle.setVisibility(View.GONE);
				ll_navi_other.setVisibility(View.GONE);
				ll_navi_view.setVisibility(View.GONE);
				ll_navi_ad.setVisibility(View.GONE);
				ll_navi_right.setVisibility(View.GONE);
				ll_navi_zoomandscale.setVisibility(View.GONE);
				btn_map_callcenter.setVisibility(View.GONE);
				btn_navi_ar.setVisibility(View.GONE);
				btn_close_expandview.setVisibility(View.VISIBLE);
				ll_expandview_align.setVisibility(View.VISIBLE);
			}
		} else {
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setWinTitleVisi(View.VISIBLE);
			setOffsetForLockMap();
			if (bHaveRoute) {
				ll_navi_right.setVisibility(View.VISIBLE);
				ll_navi_zoomandscale.setVisibility(View.VISIBLE);
				if (bSimulationNavi || bRealTimeNavi) {
					ll_navi_top.setVisibility(View.VISIBLE);
					if (ll_navi_highwayguide.getChildCount() == 0)
						ll_navi_left.setVisibility(View.VISIBLE);
					ll_navi_midle.setVisibility(View.VISIBLE);
					ll_navi_other.setVisibility(View.VISIBLE);
					ll_navi_view.setVisibility(View.GONE);
					ll_navi_ad.setVisibility(View.GONE);
				} else {
					ll_navi_top.setVisibility(View.GONE);
					ll_navi_left.setVisibility(View.GONE);
					ll_navi_midle.setVisibility(View.GONE);
					ll_navi_other.setVisibility(View.GONE);
					if (tv_weather.getText().toString().length() > 0)
						ll_navi_view.setVisibility(View.VISIBLE);
					ll_navi_ad.setVisibility(View.VISIBLE);
				}
			}
			if (Configs.SETTINGS_MAPTYPE != 3 && NaviSwitch.isArpic)
				btn_navi_ar.setVisibility(View.VISIBLE);
			btn_close_expandview.setVisibility(View.GONE);
			ll_expandview_align.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Turns one realtime sample into screen state. It returns early when there is no sample or its
	 * total distance or suggested speed is 0. When the engine asks for the expanded view and
	 * camera navigation is off, the view opens unless paused and the text panels are left alone;
	 * otherwise road names, remaining distance and time, turn icon, progress marker and AR overlay
	 * are updated. Camera data, car heading and highway guides follow in every case, and 0 m
	 * remaining ends the navigation.
	 */
	private void setNavInfo(NaviRealtimeData _mNaviRealtimeData) {
		DebugManager.println("MMapActivity", "[P0]setNavInfo");
		if (_mNaviRealtimeData == null
				|| _mNaviRealtimeData.totalDistance == 0
				|| _mNaviRealtimeData.suggestedSpeed == 0)
			return;
		int reDis = _mNaviRealtimeData.totalDistance
				- _mNaviRealtimeData.distance;
		int reTime;
		int turnDis = _mNaviRealtimeData.turnInfos.distanceRemain;
		if (turnDis > 0) {
			if (_mNaviRealtimeData.turnInfos.idExit!=curManeuver) {
				sendMsgForExpandEnable(600);
			}
			curManeuver = _mNaviRealtimeData.turnInfos.idExit;
		} else
			curManeuver = -1;
		boolean isShowExView = _mNaviRealtimeData.isShowExpandView;
		if (bRealTimeNavi) {
			delViaPoint(_mNaviRealtimeData.distance);
		}

		if (isShowExView && !ResultContainer.bCameraNavi) {
			if (!isShowExpandView) {
				if (!bPauseSimulationNavi) {
					isShowExpandView = true;
					showExpandView(true);
				}
			}
		} else {
			if (isShowExpandView) {
				isShowExpandView = false;
				showExpandView(false);
			}
			int i = _mNaviRealtimeData.suggestedSpeed / 128;
			int speed;
			// The time estimate uses a fixed speed by remaining distance, 28, 20 or 14 per unit,
			// times the simulation speed factor. Example: 60000 m left at factor 1 gives
			// round(60000 / 28.0) = 2143, which Utils.formatTime then formats.
			if (reDis > 50000) {
				speed = 28;
			} else if (reDis > 10000) {
				speed = 20;
			} else {
				speed = 14;
			}
			reTime = Math.round(reDis / (speed * ResultContainer.simSpeedPosition));
			// While locked, the current road label shows the sample's road, or the POI nearest the
			// car when the name is empty.
			if (ResultContainer.bLockMap) {
				String curRoad = _mNaviRealtimeData.roadName;
				if (!Utils.isStrAvail(curRoad)) {
					Point tmpPt = _mNaviRealtimeData.carPos;
					if (tmpPt == null){
	                    tmpPt=ResultContainer.mCarPoint;
					}
					POIObject tmpPoi = ResultContainer
							.getNearbyPoint(this, tmpPt);
					curRoad = "";
					if (tmpPoi != null) {
						curRoad = tmpPoi.getName();
					}
					btn_navi_currentroad.setText(curRoad);
				} else {
					btn_navi_currentroad.setText(curRoad);
				}
			}

			String nextRoad = _mNaviRealtimeData.turnInfos.nextRoadName;
			// With no next road name, the destination's name is shown.
			if (!Utils.isStrAvail(nextRoad)) {
				nextRoad = Utils.formatStr(mRouteResultEx.endPos.getName());
				ll_navi_top.setText(nextRoad);
			} else {
				ll_navi_top.setText(nextRoad);
			}
			if(turnDis>tmpTurnDis){
				turnTotalDis  =  turnDis;
			}
				tmpTurnDis = turnDis;
			// The marker advances viaPointTotalX * (total - remaining) / total px. Example: a
			// 200-px track, 500 m total and 125 m left give 150 px.
			int tmpX = 0;
			if (turnTotalDis > 0)
				tmpX = viaPointTotalX * (turnTotalDis - turnDis) / turnTotalDis;
			myCurRL.leftMargin = myPointLeft + tmpX;
			wayCurRL.width = myPointHalfWidth + tmpX;

			tv_navi_totaldistance.setText(getTranslatedDistance(reDis));
			tv_navi_retimes
					.setText(com.ellaza.android.tools.Utils.formatTime(reTime));
			int turnType = _mNaviRealtimeData.turnInfos.turnType;
			// Types above 30 fall back to icon 0, which also blanks the distance below.
			if (turnType > 30)
				turnType = 0;
			iv_navi_turntype.setImageResource(ResParamer.turnIcons[turnType]);
			if (turnType == 0)
				tv_navi_distanceremain.setText("");
			else
				tv_navi_distanceremain.setText(getTranslatedDistance(turnDis));

			dataChangeToUI(ResParamer.turnIcons[turnType], turnTotalDis,
					turnDis, getTranslatedDistance(turnDis), nextRoad,
					getTranslatedDistance(reDis), Utils.formatTime(reTime));
		}
		monitorPos = _mNaviRealtimeData.turnInfos.monitorPos;
		cameraIconId = _mNaviRealtimeData.turnInfos.cameraIconId;
		cameraDistance = _mNaviRealtimeData.turnInfos.cameraDistance;

		setTurnImage(_mNaviRealtimeData);

		// Highway guides are rebuilt on every sample and take the left panel's place.
		ll_navi_highwayguide.removeAllViews();
		Vector<NaviRealtimeData.NaviHighwayGuideInfo> vHighwayGuideInfo = _mNaviRealtimeData.vHighwayGuideInfo;
		if (vHighwayGuideInfo != null && !vHighwayGuideInfo.isEmpty()) {
			ll_navi_left.setVisibility(View.GONE);
			int size = vHighwayGuideInfo.size() - 1;
			NaviRealtimeData.NaviHighwayGuideInfo mHighwayGuideInfo;
			// Added in reverse order; the first one added (i == size) also sets the middle panel's
			// left margin in createHighwayGuideItemView.
			for (int i = size; i >= 0; i--) {
				mHighwayGuideInfo = vHighwayGuideInfo.elementAt(i);
				ll_navi_highwayguide.addView(createHighwayGuideItemView(
						mHighwayGuideInfo.type, mHighwayGuideInfo.distance,
						mHighwayGuideInfo.name, i, i == size));
			}
		} else if (ResultContainer.bLockMap && !isShowExpandView) {
			// Reset leftMargin for turn
			midleRl.leftMargin = 0;
			ll_navi_left.setVisibility(View.VISIBLE);
		}

		// Arrival ends whichever navigation is running.
		if (reDis == 0) {
			if (bSimulationNavi) {
				endSimulationNavi();
			} else if (bRealTimeNavi) {
				endRealTimeNavi();
			}
		}
	} 
	/**
	 * Engine pause held during drags, eased moves and panel slides, separate from the user's
	 * pause; see pauseSimNaviBackground.
	 */
	private boolean bPauseSimNaviBackground;
	/**
	 * True after an unlocked navigation step turned the car icon instead of the map.
	 */
	private boolean bLockMapUpChanged; 
	

	/**
	 * Higher-indexed guides are drawn smaller: text 19 - 2j sp and width measured + 30 - 10j px;
	 * e.g. j = 2 gives 15 sp and 10 extra px. Only the part of the name before the first ";" is
	 * shown.
	 */
	private View createHighwayGuideItemView(int type,int distance,String name,int j,boolean bLeftMargin){
		View view = mInflater.inflate(R.layout.layer_highwayguide_item,null);
		int wid,hig,textSize =19-j*2;
		((TextView)view.findViewById(R.id.tv_type)).setText(ResultContainer.highwayGuideType[type]);
		((TextView)view.findViewById(R.id.tv_type)).setTextSize(textSize);
		((TextView)view.findViewById(R.id.tv_name)).setText(name.split(";")[0]);
		((TextView)view.findViewById(R.id.tv_name)).setTextSize(textSize);
		((TextView)view.findViewById(R.id.tv_distance)).setText(getTranslatedDistance(distance));
		((TextView)view.findViewById(R.id.tv_distance)).setTextSize(textSize);
		view.measure(0, 0);
		wid=view.getMeasuredWidth()+30-10*j;
		hig=view.getMeasuredHeight();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(wid,hig);
		view.setLayoutParams(ll);
		if (bLeftMargin)midleRl.leftMargin = wid;//给中间部分留出位置
		return view;
	}
	

	public boolean isLockMapUpChanged() {
		return bLockMapUpChanged;
	}
	
	/**
	 * 设置车标及指南针的指向
	 * @param naviData
	 */
	private void setTurnImage(NaviRealtimeData naviData){
		// Moves the car to the sample's position. Locked: map type 2 turns the car icon, while the
		// other types turn the map so the heading points up, mapRotate = 90 - carOri wrapped, e.g.
		// carOri 120 gives 330, with inertia in real navigation and directly in simulation; the
		// map then centres on the car. Unlocked: the car icon turns by map rotation plus heading,
		// e.g. 350 + 30 = 380 becomes 20, and car and cursor are repositioned.
		if (naviData != null) {
			DebugManager.println("MMapActivity", "[P0]setTurnImage");
			ResultContainer.mCarPoint = naviData.carPos;
			if ( ResultContainer.bLockMap) {
				if (Configs.SETTINGS_MAPTYPE==2) {
					ResultContainer.carRotate = naviData.carOri;
				} else {
					ResultContainer.mapRotate = 90 - naviData.carOri;
					ResultContainer.mapRotate = ResultContainer.mapRotate<0 ? ResultContainer.mapRotate +360 : ResultContainer.mapRotate;
					if (Configs.SETTINGS_MAPTYPE==0) {
						//GPS已连接且非仿真导航时用GPS车标，否则用普通车标
						if (GpsInfo.mConnected && !bSimulationNavi) {
							iv_navi_car_icon.setImageResource(ResParamer.car3DGpsIcons[com.ellaza.android.tools.Utils.angle2ImageID(ResultContainer.mapRotate + naviData.carOri)]);
						} else {
							iv_navi_car_icon.setImageResource(ResParamer.car3DIcons[com.ellaza.android.tools.Utils.angle2ImageID(ResultContainer.mapRotate + naviData.carOri)]);
						}
					}
					if (bSimulationNavi) {
						setRotate(ResultContainer.mapRotate);
					} else {
						MapbarJNI.getInstance(this).setRotateWithInertia(ResultContainer.mapRotate);
					}
					bLockMapUpChanged = false;
				}
				//以回调返回的车标位置为地图中心
				setCenter(ResultContainer.mCarPoint);
			} else {
				if (Configs.SETTINGS_MAPTYPE==2) {
					ResultContainer.carRotate = naviData.carOri;
				} else {
					ResultContainer.carRotate = MapbarJNI.getInstance(this).getRotate()+naviData.carOri;
					ResultContainer.carRotate = ResultContainer.carRotate>360 ? ResultContainer.carRotate -360: ResultContainer.carRotate;
					bLockMapUpChanged = true;
					if (Configs.SETTINGS_MAPTYPE==0) {
						//GPS已连接且非仿真导航时用GPS车标，否则用普通车标
						if (GpsInfo.mConnected && !bSimulationNavi) {
							iv_navi_car_icon.setImageResource(ResParamer.car3DGpsIcons[com.ellaza.android.tools.Utils.angle2ImageID(ResultContainer.carRotate)]);
						} else {
							iv_navi_car_icon.setImageResource(ResParamer.car3DIcons[com.ellaza.android.tools.Utils.angle2ImageID(ResultContainer.carRotate)]);
						}
					}
				}
				showCarPoint();
				showCursor();
			}
		}
	}
	
	/**
	 * First real-time sample with a route: auto-scale on, sound as the user set it (not during a
	 * call), and guidance panels while locked.
	 */
	private void startTimeNavi(){
		DebugManager.println("MMapActivity", "[P0]startTimeNavi");
		curManeuver = -1;//强制刷新选路条目
		setAutoScale(true);
		if (!ResultContainer.isPhoneRuning) {
			MapbarJNI.getInstance(this).enableSound(ResultContainer.bSoundEnable);
		}
		bRealTimeNavi = true;
		if (ResultContainer.bLockMap) {
			ll_navi_top.setVisibility(View.VISIBLE);
			ll_navi_left.setVisibility(View.VISIBLE);
			ll_navi_midle.setVisibility(View.VISIBLE);
			ll_navi_other.setVisibility(View.VISIBLE);
			ll_navi_view.setVisibility(View.GONE);
			ll_navi_ad.setVisibility(View.GONE);
		}
	}
	//结束实时导航
	private void endRealTimeNavi() {
		// Arrival or an end from the engine: relocks, removes the route, goes back to rotation 0
		// and the north compass, and brings back the function bar unless camera navigation is on.
		DebugManager.println("MMapActivity", "[P0]endRealTimeNavi");
		lockMap(true);
		bRealTimeNavi = false;
		isShowExpandView = false;
		showExpandView(false);
		setExpandViewEnable(false);
		MapbarJNI.getInstance(this).removeCurrentRoute();
		initRouteInfo();		
		setCtrPointAddr();
		setAutoScale(false);
		setRotate(0);
		refresh();      
		setMapScale();
		checkZoomBtnAvail();
		initTurnImage();
		if (!ResultContainer.bCameraNavi) {
			setFunVisibility(View.VISIBLE);
		}
	}

	/**
	 * Speed factors 0.5, 1, 2, 3 and 5 map to simulation_speeds indexes 4, 3, 2, 1 and 0 and their
	 * icons. Slow-down is disabled at 0.5 and speed-up at 5; when one is disabled the other gets
	 * the plain background.
	 */
	private void setSimSpeedIcon(){
        startUnLockTime = System.currentTimeMillis();
	    	String[] speeds = getResources().getStringArray(R.array.simulation_speeds);
	    	Drawable img  = null;
	    	int selectedIndex = 3;
	    	//设置速度
	    	if(ResultContainer.simSpeedPosition == 0.5){
	    		selectedIndex = 4;
	    		img = getResources().getDrawable(R.drawable.sim_05px);
	    	}else if(ResultContainer.simSpeedPosition == 1){
	    		selectedIndex = 3;
	    		img = getResources().getDrawable(R.drawable.sim_1px);
	    	}else if(ResultContainer.simSpeedPosition == 2){
	    		selectedIndex = 2;
	    		img = getResources().getDrawable(R.drawable.sim_2px);
	    	}else if(ResultContainer.simSpeedPosition == 3){
	    		selectedIndex = 1;
	    		img = getResources().getDrawable(R.drawable.sim_3px);
	    	}else if(ResultContainer.simSpeedPosition == 5){
	    		selectedIndex = 0;
	    		img = getResources().getDrawable(R.drawable.sim_5px);
	    	}
	    	
	    	btn_map_route.setText(speeds[selectedIndex]);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_route.setCompoundDrawables(null, img, null, null);
	        btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_default);
	        btn_map_service.setBackgroundResource(R.drawable.bottom_middle_default);
	    	//设置速度上加减按钮示能
	    	btn_map_nearby.setEnabled(ResultContainer.simSpeedPosition>0.5);
	    	btn_map_service.setEnabled(ResultContainer.simSpeedPosition<5);
	    	
	    	btn_map_service.setBackgroundResource(R.drawable.bottom_middle_bg);
	    	btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_bg);
	    	
	        if (!btn_map_nearby.isEnabled()) {
	        	btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_disabled);
	        	btn_map_service.setBackgroundResource(R.drawable.bottom_middle_default);
			}
	        if (!btn_map_service.isEnabled()) {
	        	btn_map_service.setBackgroundResource(R.drawable.bottom_middle_disabled);
	        	btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_default);
			}
    }
	private void setSimPauseIcon(){
		// The search button doubles as pause and resume during simulation, showing the action a
		// tap would do.
		if (bPauseSimulationNavi) {
			btn_map_search.setText(R.string.button_text_resume);
        	Drawable img = getResources().getDrawable(R.drawable.sim_start);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_search.setCompoundDrawables(null, img, null, null);
		}else {
			btn_map_search.setText(R.string.button_text_pause);
	    	Drawable img = getResources().getDrawable(R.drawable.sim_stop);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_search.setCompoundDrawables(null, img, null, null);
		}
    }
	
	/**
	 * During simulation the bottom bar is reused: search becomes pause and resume, nearby
	 * slow-down, route the speed choice, service speed-up and function the end button. Outside
	 * simulation the normal labels and icons return, and reduced mode hides service and voice.
	 */
	private void setSimulationIcon(){
		if (bSimulationNavi) {
			btn_map_service.setVisibility(View.VISIBLE);
			btn_map_service.setEnabled(true);

			setSimPauseIcon();
			btn_map_nearby.setText(R.string.button_text_slowdown);//设置减速按钮的文本为“减速”
			setSimSpeedIcon();
			btn_map_service.setText(R.string.button_text_speedup);//设置加速按钮的文本为“加速”
			btn_map_function.setText(R.string.button_text_end);//设置功能按钮的文本为“结束”
			Drawable img = getResources().getDrawable(R.drawable.sim_less);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_nearby.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.sim_add);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_service.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.sim_end);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_function.setCompoundDrawables(null, img, null, null);
		}
		else
		{
			if (!ResultContainer.bFullFunction) {
					btn_map_service.setEnabled(false);
					btn_map_service.setVisibility(View.GONE);
					btn_map_aitalk.setVisibility(View.GONE);
			}
			
			btn_map_search.setText(R.string.button_text_search);
			btn_map_nearby.setText(R.string.button_text_nearby);
			btn_map_route.setText(R.string.title_busline_detail);
			btn_map_service.setText(R.string.menu_text_map_service);
			btn_map_function.setText(R.string.title_function);
			Drawable img = getResources().getDrawable(R.drawable.search);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_search.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.nearby);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_nearby.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.line);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_route.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.life);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_service.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.menu);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_function.setCompoundDrawables(null, img, null, null);
			btn_map_nearby.setEnabled(true);
			btn_map_service.setEnabled(true);
			btn_map_search.setPressed(false);
			btn_map_nearby.setPressed(false);
			btn_map_route.setPressed(false);
			btn_map_service.setPressed(false);
			btn_map_function.setPressed(false);
		}
		btn_map_service.setBackgroundResource(R.drawable.bottom_middle_bg);
    	btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_bg);
	}
	
	/**
	 * 调节模拟导航的速度<br>
	 * bSpeedUp=true，加速，否则减速
	 * **/
	private void setSimSpeedUp(boolean bSpeedUp){
		if (bSpeedUp) {
			// Steps through 0.5, 1, 2, 3, 5: 0.5 + 1 = 1.5 snaps to 1, 3 + 1 = 4 skips to 5; 1 - 1
			// = 0 snaps to 0.5, 5 - 1 = 4 skips to 3, and going below 0.5 stays at 0.5. The engine
			// gets the factor times 100.
			ResultContainer.simSpeedPosition += 1;
			if (ResultContainer.simSpeedPosition==1.5f) {
				ResultContainer.simSpeedPosition = 1;
			}else if (ResultContainer.simSpeedPosition==4) {
				ResultContainer.simSpeedPosition += 1;
			}
			if (ResultContainer.simSpeedPosition>5) {
				ResultContainer.simSpeedPosition = 5;
			}
		} else {
			ResultContainer.simSpeedPosition -= 1;
			if (ResultContainer.simSpeedPosition==0) {
				ResultContainer.simSpeedPosition = 0.5f;
			}else if (ResultContainer.simSpeedPosition==4) {
				ResultContainer.simSpeedPosition -= 1;
			}
			if (ResultContainer.simSpeedPosition<0) {
				ResultContainer.simSpeedPosition = 0.5f;
			}
		}
		MapbarJNI.getInstance(this).setSimSpeed((int)(ResultContainer.simSpeedPosition*100));
		setSimSpeedIcon();
	}
	
	/**
	 * Saves the view and the car's real position and heading for stopSimulationNavi, moves the car
	 * to the route origin, locks, starts the engine's simulation and the tick loop, and switches
	 * the bottom bar to simulation controls. Does nothing when already simulating.
	 */
	private void startSimulationNavi(){
		DebugManager.println("MMapActivity", "[P0]startSimulationNavi");
		if (!bSimulationNavi) {
			setCarVisibility(View.VISIBLE);
			saveMapParameter();
			ResultContainer.simSpeedPosition = 1;
			MapbarJNI.getInstance(this).setSimSpeed(100);
			curManeuver = -1;//强制刷新选路条目
			setAutoScale(true);
			setRotate(0);
			ResultContainer.mSimCarOrig = ResultContainer.mCarPoint;//启动仿真导航时的车标位置,用于停止仿真时还原
			ResultContainer.simCarRotate = ResultContainer.carRotate;
			ResultContainer.mCarPoint = new Point(ResultContainer.mOrigPoint.getLon(), ResultContainer.mOrigPoint.getLat());
			//注意：车标位置一定要在开始仿真导航前更新
			bSimulationNavi = true;
			bRealTimeNavi = false;
			lockMap(true);
			MapbarJNI.getInstance(this).startSimulationNavi();//须在runSimulationNavi()开启定时器之前调用
			runSimulationNavi();
			setSimulationIcon();
			setCarIcon();
		}
	}
	/**
	 * 根据时间循环触发更新仿真导航的时钟
	 * **/	
	private void runSimulationNavi() {
		// Flat views tick every 100 ms and the tilted view every 200 ms; removing 1001 first keeps
		// only one tick pending. A user pause stops the loop until pauseSimulationNavi(false)
		// restarts it.
		if (bSimulationNavi) {
			if (bStopSimulationNavi) {
				//按下“结束”按钮时，立即暂停仿真导航
				bPauseSimulationNavi = true;
				bStopSimulationNavi = false;//复位
				mHandler.sendEmptyMessage(1004);
			} else {
				if (!bPauseSimulationNavi) {
					mHandler.removeMessages(1001);
					if (Configs.SETTINGS_MAPTYPE==0 && !bViewRoute && !NaviSwitch.b25DMap) {
						mHandler.sendEmptyMessageDelayed(1001, 200);
					} else {
						mHandler.sendEmptyMessageDelayed(1001, 100);
					}
				}
			}
		}
	}
	
	/**
	 * 恢复模拟导航起始点的指南针和车标指向
	 * **/	
	private void initTurnImage(){
		// Resets the compass icon for the map type and the car heading to 0.
		DebugManager.println("MMapActivity", "[P0]initTurnImage");
		if (Configs.SETTINGS_MAPTYPE==2) {
			btn_navi_north_icon.setImageResource(R.drawable.me_compass);
		} else {
			btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
		}
		ResultContainer.carRotate = 0;
		setCarIcon();
	}
	
	/** 设置是否自动缩放；开启仅在地图锁定且处于导航中时生效 **/
	private void setAutoScale(boolean auto) {
		if (auto) {
			if (ResultContainer.bLockMap && (bSimulationNavi||bRealTimeNavi)) {
				MapbarJNI.getInstance(this).setAutoScale(auto);
			}
		} else {
			MapbarJNI.getInstance(this).setAutoScale(auto);
		}
	}
	
	/**
	 * Ends the simulation and restores browsing. Without a GPS fix, or abroad, the saved car point
	 * and heading come back; the map centres on the car in the current country or on the route
	 * origin abroad, and relocks only in the current country. bSimulationNavi is cleared before
	 * lockMap so lockMap takes its non-navigation branch.
	 */
	private void stopSimulationNavi(){	
		isGone= false;
		ResultContainer.curRealData = null;//清空仿真导航数据
		MapbarJNI.getInstance(this).endSimulationNavi();
		rl_navi_north_icon.setVisibility(View.VISIBLE);
		rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
		if (ResultContainer.bFullFunction) {
			btn_map_tmc_manager.setVisibility(View.VISIBLE);
			btn_map_aitalk.setVisibility(View.VISIBLE);
		}
		
		if (!GpsInfo.mConnected){//GPS未连接,则用仿真导航前保存的数据还原
			ResultContainer.carRotate = ResultContainer.simCarRotate;
			ResultContainer.mCarPoint = ResultContainer.mSimCarOrig;
		}
		if (!GpsInfo.bInCurrentCountry){//不在本国,则用仿真导航前保存的数据还原
			ResultContainer.carRotate = ResultContainer.simCarRotate;
			ResultContainer.mCarPoint = ResultContainer.mSimCarOrig;
		}
		refreshM3d(-1, ResultContainer.mCarPoint);//更新车标位置
		if (GpsInfo.bInCurrentCountry) {
			setCenter(ResultContainer.mCarPoint);//设置地图中心点为车标位置
		} else {
			setCenterToCursor(ResultContainer.mOrigPoint.getPoint());
		}
		setCtrPointAddr();		
		setCarIcon();
		if (Configs.SETTINGS_MAPTYPE<2) {
			btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
		}
		setAutoScale(false);
		setZoomLevel(ResultContainer.zoomLevel);
		if (mMenuInflater != null) {
			cleanMenu();//先清除菜单，再重新加载
			mMenuInflater.inflate(R.menu.main_options_menu, mMenu);
		}
		mHandler.removeMessages(1004);
		
		bSimulationNavi = false;
		bPauseSimulationNavi= false;
		lockMap(GpsInfo.bInCurrentCountry);//如果在本国，则锁定,否则解锁		
		isShowExpandView = false;
		showExpandView(false);
		setExpandViewEnable(false);
		//不在本国时，地图方向复位
		if (!GpsInfo.bInCurrentCountry) {
			setRotate(0);
		}
		refreshWithNoThread();
		setMapScale();
		checkZoomBtnAvail();//每次退出仿真导航，设置缩放按钮可用性
		setAppTitle();
		showNaviInfo(true);
		if (!ResultContainer.bCameraNavi) {
			setFunVisibility(View.VISIBLE);
		}
		setSimulationIcon();		
		setCarIcon();
		if (ResultContainer.bCameraNavi) {
			ll_navi_ardis.setVisibility(View.GONE);
			ll_navi_artime.setVisibility(View.GONE);
			tv_navi_arroad.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 暂停模拟导航
	 * **/
	private void pauseSimulationNavi(boolean bPause) {
		// A pause caches the current step in ResultContainer.curRealData so a later redraw or
		// onResume can reuse it; resuming drops it and restarts the tick loop.
		DebugManager.println("MMapActivity", "[P0]pauseSimulationNavi");
		startUnLockTime = System.currentTimeMillis();
		bPauseSimulationNavi = bPause;
		if (bPause) {
			MapbarJNI.getInstance(this).pauseSimulationNavi();		
			if (ResultContainer.curRealData == null) {
				ResultContainer.curRealData = MapbarJNI.getInstance(this).stepSimulationNavi();
			}
		} else {
			ResultContainer.curRealData = null;//暂停时的数据作废，重新获取数据
			MapbarJNI.getInstance(this).playSimulationNavi();
		}
		setPauseSimMenu();
		if (!bPauseSimulationNavi) {
			runSimulationNavi();//取消暂停时，必须触发仿真导航
		}
	}
/********模拟导航 end******************************************/
	/**
	 * 根据仿真导航是否暂停，设置暂停/继续菜单项
	 * **/
	private void setPauseSimMenu() {
		// The menu item shows the action a tap would do.
		if (bPauseSimulationNavi && mMenu!=null) {
			mMenu.findItem(R.id.main_options_simnavi_pause).setTitle(getString(R.string.menu_text_simcontinue));
			mMenu.findItem(R.id.main_options_simnavi_pause).setIcon(R.drawable.ic_simulation_play);
		} else if(mMenu!=null){
			mMenu.findItem(R.id.main_options_simnavi_pause).setTitle(getString(R.string.menu_text_simpause));
			mMenu.findItem(R.id.main_options_simnavi_pause).setIcon(R.drawable.ic_simulation_pause);
		}
	}
	/**
	 * 在仿真导航运行时，退到后台或从后台回到前台时调用<br>
	 * 如果是退到后台，暂停仿真导航；如果是回到前台，则继续仿真导航。
	 * **/
	private void pauseSimNaviBackground(boolean bPause) {
		// Acts only while simulating without a user pause, and only when the state changes, so
		// paired calls from drags, moves and slides stay balanced.
		if (bSimulationNavi && !bPauseSimulationNavi
				&& bPauseSimNaviBackground!=bPause) {
			bPauseSimNaviBackground = bPause;
			mHandler.removeMessages(1001);//先去除，防止重复触发
			if (bPause) {
				MapbarJNI.getInstance(this).pauseSimulationNavi();
			} else {
				MapbarJNI.getInstance(this).playSimulationNavi();
				//触发下一步，防止只暂停，而未恢复!
				mHandler.sendEmptyMessage(1001);
			}
		}
	}
	/**
	 * Only requests the end: the next runSimulationNavi turns it into message 1004, which calls
	 * stopSimulationNavi. When already paused no tick is pending, so runSimulationNavi is called
	 * directly.
	 */
	private void endSimulationNavi() {
		DebugManager.println("MMapActivity", "[P0]endSimulationNavi");
		setAutoScale(false);
		//模拟导航结束，先暂停模拟导航
		bStopSimulationNavi = true;
		if (bPauseSimulationNavi) {
			//如果现在已经暂停，那么直接push message，让仿真定时器触发
			runSimulationNavi();
		}
		map_action = 0;//当结束仿真导航之后，界面一定进入默认界面
	}
	
	/**
	 * Via slots are full. OK replaces the last via point (index count - 2) with the new POI,
	 * keeping the old one in mTmpPoi with action 14 so the engine's answer can restore it.
	 */
	private void dialogViapointShow(final POIObject mPoi) {
		if (!isShowDialog) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(MMapActivity.this);				
			builder.setMessage(getString(R.string.dialog_message25));			
			builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {	
					isShowDialog = false;
					int tmp = MapbarJNI.getInstance(MMapActivity.this).getDestinationNum();
					if (tmp > 2) {
						ResultContainer.tmpPoiAction = 14;
						ResultContainer.mTmpPoi = MapbarJNI.getInstance(MMapActivity.this).getRoutePoint(tmp-2);
						MapbarJNI.getInstance(MMapActivity.this).updateRoutePoint(tmp-2,mPoi.getNaviLon(),
								mPoi.getNaviLat(),com.ellaza.android.tools.Utils.formatStr(mPoi.getName()));
						startRoute();	
					}
					
				}
				});
			builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), mCancleClick);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {						
				@Override
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;							
				}
			});
			builder.show();	
		}
	}
	
	/**
	 * Start time and endpoints of the eased move run by doMove.
	 */
	private long mStartTime;
	
	private int mCurrDX;

	private int mCurrDY;

	private int mDeltaX;

	private int mDeltaY;
	
	/**
	 * Normaliser that makes viscousFluid reach exactly 1 at the end.
	 */
	private float mViscousFluidNormalize;
	
	private float mViscousFluidScale;
	
	/** The reciprocal of the duration */
	private float mDurationReciprocal;
	
	/**
	 * Set when a touch stops an eased move, so the tap ending that touch is not taken as a new
	 * tap.
	 */
	private boolean bCannotSingleTapUp;

	/**
	 * True once a drag has really moved the map; ACTION_UP then restores the idle state.
	 */
	private boolean bDoMove;
	
	/**
	 * With via points (more than two destinations) asks whether to keep them. Keeping updates only
	 * the changed end; not keeping sets a bare origin-destination route and flags isLeaveViaTmp.
	 * Without via points the route is set at once: a new destination keeps the current origin, or
	 * when there is none the POI nearest the GPS fix, then nearest the car; a new start keeps the
	 * destination.
	 */
	private void dialogViaRemain() {
		final int viaNum =MapbarJNI.getInstance(this).getDestinationNum() ;
		if (viaNum > 2){
			if(!isShowDialog)
			{
				isShowDialog = true;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MMapActivity.this);
				builder.setMessage(getString(R.string.dialog_message31));
				builder.setPositiveButton(
						getString(R.string.button_text_remain),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (ResultContainer.tmpPoiAction == 1) {
									MapbarJNI.getInstance(MMapActivity.this)
											.updateRoutePoint(
													viaNum - 1,
													ResultContainer.mTmpPoi.getNaviLon(),
													ResultContainer.mTmpPoi.getNaviLat(),
													formatStr(ResultContainer.mTmpPoi.getName()));
								} else if (ResultContainer.tmpPoiAction == 2) {
									MapbarJNI.getInstance(MMapActivity.this)
											.updateRoutePoint(
													0,
													ResultContainer.mTmpPoi.getNaviLon(),
													ResultContainer.mTmpPoi.getNaviLat(),
													formatStr(ResultContainer.mTmpPoi.getName()));
								}

								isShowDialog = false;
								startRoute();
							}
						});
				builder.setNegativeButton(
						getString(R.string.button_text_notremain),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isLeaveViaTmp = true;
								if (ResultContainer.tmpPoiAction == 1) {
									MapbarJNI.getInstance(MMapActivity.this)
											.setRouteOrigDest(
													ResultContainer.mOrigPoint.getNaviLon(),
													ResultContainer.mOrigPoint.getNaviLat(),
													formatStr(ResultContainer.mOrigPoint.getName()),
													ResultContainer.mTmpPoi.getNaviLon(),
													ResultContainer.mTmpPoi.getNaviLat(),
													formatStr(ResultContainer.mTmpPoi.getName()));
								} else if (ResultContainer.tmpPoiAction == 2) {
									MapbarJNI.getInstance(MMapActivity.this)
											.setRouteOrigDest(
													ResultContainer.mTmpPoi.getNaviLon(),
													ResultContainer.mTmpPoi.getNaviLat(),
													formatStr(ResultContainer.mTmpPoi.getName()),
													ResultContainer.mDecsPoint.getNaviLon(),
													ResultContainer.mDecsPoint.getNaviLat(),
													formatStr(ResultContainer.mDecsPoint.getName()));
								} else {
									MapbarJNI.getInstance(MMapActivity.this)
											.setRouteOrigDest(
													ResultContainer.mOrigPoint.getNaviLon(),
													ResultContainer.mOrigPoint.getNaviLat(),
													formatStr(ResultContainer.mOrigPoint.getName()),
													ResultContainer.mDecsPoint.getNaviLon(),
													ResultContainer.mDecsPoint.getNaviLat(),
													formatStr(ResultContainer.mDecsPoint.getName()));
								}
								isShowDialog = false;
								startRoute();
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						isShowDialog = false;
					}
					
				});
				builder.show();
			}
		} else {
			if (ResultContainer.tmpPoiAction == 1) {
				POIObject mPoi = ResultContainer.mOrigPoint;
				if (mPoi == null) {
					if (GpsInfo.mConnected && ResultContainer.mGPSPoint != null) {
						mPoi = ResultContainer.getNearbyPoint(this,
								ResultContainer.mGPSPoint);
					}
					if (mPoi == null) {
						mPoi = ResultContainer.getNearbyPoint(this,
								ResultContainer.mCarPoint);
					}
				}
				if (mPoi == null) {
					return;
				}
				MapbarJNI.getInstance(MMapActivity.this).setRouteOrigDest(
						mPoi.getNaviLon(),
						mPoi.getNaviLat(),
						formatStr(mPoi.getName()),
						ResultContainer.mTmpPoi.getNaviLon(),
						ResultContainer.mTmpPoi.getNaviLat(),
						formatStr(ResultContainer.mTmpPoi.getName()));
			} else if (ResultContainer.tmpPoiAction == 2) {
				MapbarJNI.getInstance(MMapActivity.this).setRouteOrigDest(
						ResultContainer.mTmpPoi.getNaviLon(),
						ResultContainer.mTmpPoi.getNaviLat(),
						formatStr(ResultContainer.mTmpPoi.getName()),
						ResultContainer.mDecsPoint.getNaviLon(),
						ResultContainer.mDecsPoint.getNaviLat(),
						formatStr(ResultContainer.mDecsPoint.getName()));
			}
			startRoute();
		}
	}

	/**
	 * Adds a via point after the same checks as origin and destination. When the engine reports
	 * every via slot used, the user may replace the last one.
	 */
	private void setViaPoint(POIObject poi) {
		if (!ResultContainer.isAvailPoint(this, poi.getPoint())) {
			showAlert(getString(R.string.dialog_message35));
			return;
		}

		if (ResultContainer.isNearbyNaviPoint(this, poi.getPoint())) {
			showAlert(getString(R.string.dialog_message34));
			return;
		}

		int tmp = ResultContainer.getNearbyViaPoint(this, poi.getPoint());

		if (tmp != -1) {
			showAlert(getString(R.string.dialog_message36) + tmp + getString(R.string.dialog_message37));
		} else if (MapbarJNI.getInstance(this).isViapointFull()) {
			dialogViapointShow(poi);
		} else {
			ResultContainer.tmpPoiAction = 13;

			MapbarJNI.getInstance(this).addRouteViapoint(poi.getNaviLon(),
					poi.getNaviLat(), formatStr(poi.getName()));
			startRoute();
		}
	}
	
	private void showRouteProgress() {
		// Back and search are swallowed, so only the routing answer or the watchdog closes this
		// progress.
		if (routeProgressDialog == null || !routeProgressDialog.isShowing()){
			routeProgressDialog = new ProgressDialog(MMapActivity.this);
			routeProgressDialog.setMessage(getString(R.string.dialog_message4));
			routeProgressDialog.setIndeterminate(true);
			routeProgressDialog.setCancelable(true);
			routeProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if ((keyCode == KeyEvent.KEYCODE_SEARCH)
							|| (keyCode == KeyEvent.KEYCODE_BACK)) {
						return true;
					}
					return false;
				}
			});	
			routeProgressDialog.show();
		}
	}
	
	private void dissmissRouteProgress(){
		if (routeProgressDialog != null && routeProgressDialog.isShowing()){
			routeProgressDialog.dismiss();
		}
	}
	
	private void showRouteRuleDialog(final POIObject poi){
		// Asks for the route preference before setting the destination; declining brings the
		// option panel back.
		RouteRuleDialog dia = new RouteRuleDialog(this);
		dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver() {
			@Override
			public void update() {
				setDecs(poi);
			}
		});
		dia.setNegativeeButtonObserver(new RouteRuleDialog.IObserver() {
			@Override
			public void update() {
				setOptionVisibility(View.VISIBLE);
			}
		});
		dia.openDialog();
	}
	
	/**
	 * 竖屏下:只要点击面板区及以下视为有效 ,因为放大面板在最后Parent左下角
	 * 横屏下:用户点击放大面板区域为无效
	 */
	private boolean isOutTouch(int x, int y) {
		// Returns true for touches to ignore: on the expanded view half, on the status and title
		// bars, on the sky band of the tilted view, or below the map. Example: portrait with 76 px
		// of bars and no sky: y 50 is ignored, y 100 accepted.
		if (isShowExpandView) {
			int expandViewStartX = 0, expandViewStartY = 0;
			if (isVertical)
				expandViewStartY = ResultContainer.SCREEN_HEIGHT / 2;
			else
				expandViewStartX = ResultContainer.SCREEN_WIDTH / 2;

			if (x < expandViewStartX || y < expandViewStartY)
				return true;
		}

		if (y >= Configs.HEIGHT_STATEBAR_TITLEBAR
				&& (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute || NaviSwitch.b25DMap || y >= Configs.HEIGHT_STATEBAR_TITLEBAR + skyHeight)
				&& y < ResultContainer.SCREEN_HEIGHT) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Every touch restarts the idle timer, and while routing touches are swallowed. MapView sees
	 * the event first, and multitouch ends here. ACTION_DOWN stops an eased move and blocks the
	 * tap that follows; ACTION_UP after a drag or a stopped move restores antialiasing, redraws,
	 * refreshes the address and options, and resumes the simulation.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean value = true;
		int action = event.getAction();
		startUnLockTime = System.currentTimeMillis();
		if (bWaitForRouting)
			return value;

		mMapView.setTouchEvent(event, zoomPt);
		if (mMapView.isMultiTouch())
			return value;

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (bMovingMap) {
				bMovingMap = false;
				bCannotSingleTapUp = true;
			}

			privScrollPoint = null;
			bDoMove = false;
		}
			break;
		case MotionEvent.ACTION_UP: {
			if ((bDoMove || bCannotSingleTapUp) && !bMovingMap) {
				if (bDoMove)
					bDoMove = false;

				if (bCannotSingleTapUp)
					bCannotSingleTapUp = false;

				MapbarJNI.getInstance(MMapActivity.this).setAntialised(true);

				refreshWithNoThread();

				setCtrPointAddr();

				setBtnViewVisible(true);

				mMapView.setLongpressEnabled(true);

				setOptionVisibility(android.view.View.VISIBLE);

				pauseSimNaviBackground(false);
			}
		}
			break;
		}
		value = super.onTouchEvent(event);
		return value;
	}

	/**
	 * Single tap: ignored after stopping a move or outside the map. In pick mode the pick tip is
	 * shown. A locked map just unlocks; an unlocked one eases the tapped point to the cursor, with
	 * y shifted by the bars because the map image starts below them.
	 */
	public void moveTo(MotionEvent e1) {
		if (bCannotSingleTapUp)
			return;

		int x = (int) e1.getX();
		int y = (int) e1.getY();

		if (isOutTouch(x, y))
			return;

		showGetMapPositionTip(new Point(x, y));

		if (ResultContainer.bLockMap) {
			lockMap(false);
			setOptionVisibility(android.view.View.VISIBLE);
		} else {
			int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
			Point pt = MapbarJNI.getInstance(this).toMapPoint(x, y - tmp);
			moveTo(pt);
		}
	}

	/**
	 * Swipe from e1 to e2: a locked map just unlocks, and moves of 25 px or less on both axes are
	 * ignored. The new centre is the screen centre minus the swipe. In the tilted view the
	 * vertical part is limited so the target stays out of the sky: with a = sky + offsetY + 2 *
	 * bars + 20, a swipe making deltaY + a exceed the height is cut to height - a, and further to
	 * deltaY * 40 / elevation when that is smaller.
	 */
	public void moveTo(MotionEvent e1, MotionEvent e2) {
		int x1 = (int) e1.getX(); // Screen
		int y1 = (int) e1.getY();
		int x2 = (int) e2.getX();
		int y2 = (int) e2.getY();

		if (ResultContainer.bLockMap) {
			lockMap(false);
			setOptionVisibility(android.view.View.VISIBLE);
		} else {
			int deltaX = x2 - x1;
			int deltaY = y2 - y1;
			if (Math.abs(deltaX) <= 25 && Math.abs(deltaY) <= 25){
				return;
			}

			Point pt;
			if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute) {
				int a = skyHeight + ResultContainer.MAPVIEW_OFFSET_Y
						+ Configs.HEIGHT_STATEBAR_TITLEBAR * 2 + 20;

				if (deltaY + a > height) {
					deltaY = height - a;
					int tmp = deltaY * 40 / ResultContainer.mapElevation;

					if (tmp < deltaY)
						deltaY = tmp;
				}

				x2 = (ResultContainer.SCREEN_WIDTH / 2) - (deltaX);
				y2 = (ResultContainer.SCREEN_HEIGHT / 2) - (deltaY);

				pt = MapbarJNI.getInstance(this).to2DMapPoint2(x2, y2);

			} else {
				x2 = (ResultContainer.SCREEN_WIDTH / 2) - (deltaX);
				y2 = (ResultContainer.SCREEN_HEIGHT / 2) - (deltaY);
				int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
				pt = MapbarJNI.getInstance(this).toMapPoint(x2, y2 - tmp);
			}
			moveTo(pt);
		}
	}

	/**
	 * Last pointer position of the current drag; reset on each touch down.
	 */
	private Point privScrollPoint;

	/**
	 * Drag step: compares the pointer with its previous position (the first time with e1) and
	 * ignores steps under 1.5 px. The first real step of a drag drops the cell tip, turns off
	 * antialiasing and long press, hides the options and pauses the simulation; every step posts
	 * message 15 with its delta.
	 */
	public void move(MotionEvent e1, MotionEvent e2) {
		if (privScrollPoint == null)
			privScrollPoint = new Point((int) e1.getX(), (int) e1.getY());

		int dx = (int) e2.getX() - privScrollPoint.x;
		int dy = (int) e2.getY() - privScrollPoint.y;

		privScrollPoint = new Point((int) e2.getX(), (int) e2.getY());

		if (Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)) < 1.5)
			return;

		if (ResultContainer.bLockMap) {
			lockMap(false);
			setOptionVisibility(android.view.View.VISIBLE);
		} else {
			if (mCellTipPOIObject != null)
				mCellTipPOIObject = null;
			if (!bDoMove) {
				MapbarJNI.getInstance(MMapActivity.this).setAntialised(false);
				mMapView.setLongpressEnabled(false);
				setOptionVisibility(android.view.View.GONE);
				pauseSimNaviBackground(true);
				bDoMove = true;
			}

			Message msg = mHandler.obtainMessage();
			msg.what = 15;
			msg.arg1 = dx;
			msg.arg2 = dy;
			mHandler.sendMessage(msg);
		}
	}	

	/**
	 * Starts a 250 ms eased move from the current cursor point to pt; ignored while one runs.
	 */
	private void moveTo(Point pt) {
		DebugManager.println("MMapActivity", "[P0]moveTo");
		if (!bMovingMap) {
			bMovingMap = true;
			Point cp = MapbarJNI.getInstance(this).getCursorPoint();
			checkdate(false);
			mCurrDX = cp.x;
			mCurrDY = cp.y;
			mDeltaX = pt.x;
			mDeltaY = pt.y;

			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			// android.widget.Scroller's viscous-fluid easing over its default 250 ms
			mDurationReciprocal = 1.0f / 250;
			mViscousFluidScale = 8.0f;
			// Must be 1 while the normaliser below is computed.
			mViscousFluidNormalize = 1.0f;
			mViscousFluidNormalize = 1.0f / viscousFluid(1.0f);

			MapbarJNI.getInstance(this).setAntialised(false);
			setOptionVisibility(android.view.View.GONE);
			pauseSimNaviBackground(true);
			mHandler.removeMessages(1005);
			mHandler.sendEmptyMessage(1005);
		}
	}
	
	/**
	 * Each frame interpolates between start and target by the eased fraction and reposts 1005 at
	 * once, so frames come as fast as the main loop delivers them. The curve front-loads the move:
	 * 125 ms in, the fraction is about 0.97. Above 0.99 the move snaps to the target and the idle
	 * state returns.
	 */
	private void doMove() {
		if (bMovingMap) {
			int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
			float x = timePassed * mDurationReciprocal;
			x = viscousFluid(x);
			if (x > 0.99) {
				Point pt = new Point(mDeltaX, mDeltaY);
				setCenterToCursor(pt);
				mMapView.setLongpressEnabled(true);
				MapbarJNI.getInstance(this).setAntialised(true);
				refreshWithNoThread();
				setCtrPointAddr();
				setBtnViewVisible(true);
				bMovingMap = false;
				mCurrDX = 0;
				mCurrDY = 0;
				setOptionVisibility(android.view.View.VISIBLE);
				pauseSimNaviBackground(false);
			} else {
				int dx = (int) (mCurrDX + (mDeltaX - mCurrDX) * x);
				int dy = (int) (mCurrDY + (mDeltaY - mCurrDY) * x);
				Point pt = new Point(dx, dy);
				setCenterToCursor(pt);
				refreshWithNoThread();
				mHandler.removeMessages(1005);
				mHandler.sendEmptyMessage(1005);
			}
		}
	}

	/**
	 * Pick mode only: tooltips the POI nearest the tapped point, labelled as the picked position,
	 * and a tap on the tip returns it to the calling screen.
	 */
	private void showGetMapPositionTip(Point pt) {
		if (map_action == 20) {
			int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
			POIObject mPoi = ResultContainer.getNearbyPoint(this,
					MapbarJNI.getInstance(this).toMapPoint(pt.x, pt.y - tmp));
			mPoi.setAddress(getString(R.string.view_text_getmappoint));
			bShowTip = true;
			mTipPOIObject = mPoi;
			mTipListener = new MapPointListener(mPoi);
			showTip();
		}
	}

	/**
	 * Stores name, encoded position and city of the picked point for the calling screen, then
	 * opens it; null stores nothing.
	 */
	private void startTargetActivity(POIObject mPoi) {
		if (mPoi != null) {
			String address = mPoi.getName();
			String latlon = DataAnalysis.getEncryptNum(mPoi.getLon()) + ","
					+ DataAnalysis.getEncryptNum(mPoi.getLat());
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(mPoi.getLon(), mPoi.getLat());
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
			ResultContainer.saveGetMapPosition(this, address, latlon, cityName);
		}
		ResultContainer.startTargetActivity(this);
	}
	
	/**
	 * Tip click in pick mode. Caller 85 gets the point through startTargetActivity; caller 94
	 * receives it as bus search origin or destination, as ResultContainer.citybus_select_orig
	 * says.
	 */
	private class MapPointListener implements View.OnClickListener {
		private POIObject mPoi;

		public MapPointListener(POIObject poi) {
			this.mPoi = poi;
		}

		@Override
		public void onClick(View v) {
			switch (nFromWhere) {
			case 85:
				startTargetActivity(mPoi);
				finish();
				break;
				
			case 94:
				if (ResultContainer.citybus_select_orig) {
					ResultContainer.citybus_buschange_orig = mPoi;
				} else {
					ResultContainer.citybus_buschange_desc = mPoi;
				}

				Intent intent1 = new Intent();
				intent1.setClass(MMapActivity.this, CityBusSearchActivity.class);
				startActivity(intent1);

				finish();
				break;
				
			default:
				break;
			}
		}
	}

	private ProgressDialog routeProgressDialog; 
	
	/**
	 * Scroller's viscous curve on x scaled by 8: below 1 it is x - (1 - e^-x), else e^-1 + (1 -
	 * e^(1-x)) * (1 - e^-1), then scaled by the normaliser.
	 */
	private float viscousFluid(float x) {
		DebugManager.println("MMapActivity", "[P0]viscousFluid");
		x = x * mViscousFluidScale;
		if (x < 1.0f) {
			x = x - (1.0f - (float) Math.exp(-x));
		} else {
			float start = 0.36787944117f; // 1/e == exp(-1)
			x = 1.0f - (float) Math.exp(1.0f - x);
			x = start + x * (1.0f - start);
		}
		x = x * mViscousFluidNormalize;
		return x;
	}

	public void onMapLongPress(MotionEvent event) {
		// Long press eases the pressed point to the cursor, or unlocks a locked map; ignored while
		// routing or outside the map.
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		if (bWaitForRouting || isOutTouch(x, y))
			return;
		
		if (ResultContainer.bLockMap) {
			lockMap(false);
			setOptionVisibility(android.view.View.VISIBLE);
		} else {
			int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR;
			Point pt = MapbarJNI.getInstance(this).toMapPoint(x, y - tmp);
			
			moveTo(pt);
		}
	}
	
	private void toRouteManagerActivity() {
		// Releases shared data and opens the route manager, replacing this screen.
		ResultContainer.destroyAll();

		Intent intentRouteManager = new Intent();
		intentRouteManager
				.setClass(this, RouteManagerExActivity.class);
		intentRouteManager.putExtra("FROM_WHERE", 1);

		startActivity(intentRouteManager);
		finish();

	}

	/**
	 * 捕捉Home键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Home is passed to onHomeKeyDown before the normal dispatch, pausing a simulation.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			onHomeKeyDown();
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * True while speech recognition runs; setRecording and onReceiveMessage keep it in step with
	 * the button.
	 */
	private boolean isRecording = false;
	/**
	 * Pause state the speed dialog restores when it closes.
	 */
	private boolean isPause = false;
	/**
	 * Set on back while recording and in onDestroy; onResult ignores results once it is set.
	 */
	private boolean bKillThread;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys turn muted sound back on; search opens search except during simulation; menu
		// toggles the function bar. Back first interrupts a contact search, ends a running
		// simulation, restores the lock after an overview, then returns to the screen named by
		// nFromWhere or asks to exit.
		DebugManager.println("MMapActivity", "[P0]onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (!ResultContainer.bSoundEnable) {
				setSoundEnable(!ResultContainer.bSoundEnable);
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			if (bSimulationNavi) {
				return true;
			}
			onClick(btn_map_search);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (contactSearchThread != null) {
				contactSearchThread.interrupt();
			}
			if (bSimulationNavi) {
				endSimulationNavi();
				return true;
			} else if (bViewRoute) {
				ResultContainer.bLockMap = oldLockMap;
			}

			if (isRecording) {
				bKillThread = true;
			}

			// Each caller code reopens its own screen, some passing the code on as CURRENT_ITEM.
			switch (nFromWhere) {
			case 20: {
				Intent intentFavoriteManager = new Intent();
				intentFavoriteManager.setClass(this,
						FavoriteManagerActivity.class);
				startActivity(intentFavoriteManager);
				finish();
			}
				break;
			case 14: {
				Intent intentSearchNearby = new Intent();
				intentSearchNearby.setClass(this, SearchNearbyActivity.class);
				intentSearchNearby.putExtra("CURRENT_ITEM", 1);
				startActivity(intentSearchNearby);
				finish();
			}
				break;
			case 73: {
				Intent intentRouteManager = new Intent();
				intentRouteManager.setClass(this, RouteManagerExActivity.class);
				intentRouteManager.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentRouteManager);
				finish();
			}
				break;
			case 25: {
				Intent intentRouteManager = new Intent();
				intentRouteManager.setClass(this, RouteInfoExActivity.class);
				intentRouteManager.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentRouteManager);
				finish();
			}
				break;
			case 85:
				startTargetActivity(null);
				finish();
				break;
			case 32: {
				Intent intentRouteManager = new Intent();
				intentRouteManager.setClass(this, ViaPointPlanActivity.class);
				intentRouteManager.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentRouteManager);
				finish();
			}
				break;
			case 21:
			case 28: {
				Intent intentHistory = new Intent();
				intentHistory.setClass(this, UsefulActivity.class);
				intentHistory.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentHistory);
				finish();
			}
				break;
			case 51: {
				Intent intentViaPointList = new Intent();
				intentViaPointList.setClass(this, ViaPointListActivity.class);
				startActivity(intentViaPointList);
				finish();
			}
				break;
			case 31: {
				Intent intentTrackDetail = new Intent();
				intentTrackDetail.setClass(this, TrackDetailActivity.class);
				startActivity(intentTrackDetail);
				finish();
			}
				break;
			case 52: {
				Intent intentTmc = new Intent();
				intentTmc.setClass(this, TMCManagerActivity.class);
				intentTmc.putExtra("CURRENT_ITEM", 49);
				startActivity(intentTmc);
				finish();

			}
				break;
			case 70: {
				Intent intentDetail = new Intent();
				intentDetail.setClass(this, DetailAddressActivity.class);
				intentDetail.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentDetail);
				finish();
			}
				break;
			case 88: {
				Intent intentBusLine = new Intent();
				intentBusLine.setClass(this, BusLineActivity.class);
				intentBusLine.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentBusLine);
				finish();
			}
				break;
			case 40: {
				Intent intentBusChangeDetail = new Intent();
				intentBusChangeDetail.setClass(this,
						BusChangeDetailActivity.class);
				startActivity(intentBusChangeDetail);
				finish();
			}
				break;
			case 93: {
				ResultContainer.Come_From_Contact = true;
				Intent intentSearchResult = new Intent();
				intentSearchResult
						.setClass(this, SearchResultNetActivity.class);
				intentSearchResult.putExtra("FROM_WHERE", 1);
				startActivity(intentSearchResult);
				finish();
			}
				break;
			case 9: {
				Intent intentRouteManager = new Intent();
				intentRouteManager.setClass(this, ServiceWebActivity.class);
				startActivity(intentRouteManager);
				finish();
			}
				break;
			case 27: {
				Intent intent = new Intent();
				intent.setClass(this, LocMessageShowActivity.class);
				startActivity(intent);
				finish();
			}
				break;
			case 43: {
				Intent intentViewPhoto = new Intent();
				intentViewPhoto.setClass(this, ViewPhotoActivity.class);
				startActivity(intentViewPhoto);
				finish();
			}
				break;
			case 94: {
				Intent intent = new Intent();
				intent.setClass(this, CityBusSearchActivity.class);
				startActivity(intent);
				finish();
			}
				break;
			default:
				dialogShow(getString(R.string.dialog_message26));
				break;
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			startUnLockTime = System.currentTimeMillis();
			setFunVisibility(ll_map_fun.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		}
		DebugManager.println("MMapActivity", "[P1]onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Exit confirmation. OK marks the process for teardown (exit runs from onDestroy) and stores
	 * the cursor's city as the last term data before finishing.
	 */
	private void dialogShow(String alertWord) {
		if (!isShowDialog) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(alertWord);
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isShowDialog = false;
							Configs.PROCESS_IS_KILL = true;
							Point curCursor = MapbarJNI.getInstance(
									MMapActivity.this).getCursorPoint();
							if (curCursor != null) {
								ResultContainer.setLastTermData(MapbarJNI
										.getInstance(MMapActivity.this)
										.getCityIDByPoint(curCursor.x,
												curCursor.y), MMapActivity.this);
							}
							finish();
						}
					});
			builder.setNegativeButton(
					getString(R.string.button_text_disclaimer_cancle),
					mCancleClick);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface,
						int keyCode, KeyEvent keyevent) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});

			dxitAlertDialog = builder.show();
		}
	}

	/**
	 * Single-choice list with index 0 fastest (5x) down to 4 slowest (0.5x). OK and cancel apply
	 * and then restore the pause state kept in isPause; dismissing the dialog resumes.
	 */
	private void dialogSpeed() {
		if (!isShowDialog) {
			isShowDialog = true;
			String[] speeds = getResources().getStringArray(
					R.array.simulation_speeds);
			if (speeds != null) {
				int selectedIndex = 3;
				if (ResultContainer.simSpeedPosition == 0.5) {
					selectedIndex = 4;
				} else if (ResultContainer.simSpeedPosition == 2) {
					selectedIndex = 2;
				} else if (ResultContainer.simSpeedPosition == 3) {
					selectedIndex = 1;
				} else if (ResultContainer.simSpeedPosition == 5) {
					selectedIndex = 0;
				}

				final ListView list = (ListView) LayoutInflater.from(this)
						.inflate(R.layout.single_choice_list, null);
				list.setItemsCanFocus(false);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
						this, R.layout.speed_item_single_choice, speeds);
				list.setAdapter(adapter);
				list.setItemChecked(selectedIndex, true);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(getString(R.string.dialog_title2));
				builder.setView(list);
				builder.setPositiveButton(
						getString(R.string.button_text_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isShowDialog = false;
								int selectedIndex = list
										.getCheckedItemPosition();
								switch (selectedIndex) {
								case 0:
									ResultContainer.simSpeedPosition = 5f;
									break;
								case 1:
									ResultContainer.simSpeedPosition = 3f;
									break;
								case 2:
									ResultContainer.simSpeedPosition = 2f;
									break;
								case 3:
									ResultContainer.simSpeedPosition = 1f;
									break;
								case 4:
									ResultContainer.simSpeedPosition = 0.5f;
									break;
								default:
									break;
								}
								MapbarJNI
										.getInstance(MMapActivity.this)
										.setSimSpeed(
												(int) (ResultContainer.simSpeedPosition * 100));
								setSimSpeedIcon();

								if (isPause) {
									pauseSimulationNavi(true);
								} else {
									pauseSimulationNavi(false);
								}
							}
						});
				builder.setNegativeButton(
						getString(R.string.button_text_disclaimer_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isShowDialog = false;
								if (isPause) {
									pauseSimulationNavi(true);
								} else {
									pauseSimulationNavi(false);
								}
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isShowDialog = false;
						pauseSimulationNavi(false);
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Useful-address picker. Each slot named in the resources is made to exist in the engine
	 * (added when past the count, renamed when blank), and the list shows the resource names,
	 * except that slots after the first two show their stored name when it is not one of the three
	 * placeholder names in the code.
	 */
	private void showAlert(final POIObject mPoi) {
		String[] usefulName = this.getResources().getStringArray(
				R.array.useful_address_list_name);
		int count = MapbarJNI.getInstance(this).getUseFulAddrCount();
		for (int i = 0; i < usefulName.length; i++) {
			if (i >= count) {
				MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0, 0,
						usefulName[i], "", "", "");
			}
			POIObject poi = MapbarJNI.getInstance(this).getUseFulAddrItem(i);
			String name = poi.getName();
			if (name == null || name.trim().length() == 0) {
				MapbarJNI.getInstance(this).updateUseFulAddrItem(i, 0, 0, 0, 0,
						0, usefulName[i], "", "", "");
			} else if (i > 1
					&& !Arrays.asList(new String[] { "地址1", "地址2", "地址3" })
							.contains(name)) {
				usefulName[i] = name;
			}
		}

		ListView view = (ListView) mInflater.inflate(
				R.layout.layout_useful_list, null);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.useful_list_item, usefulName);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				saveUsefulAddress(position, mPoi);
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setOptionVisibility(View.VISIBLE);
			}
		});
		alertDialog = builder.show();
		alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 保存常用地址
	 * 
	 * @param id
	 * @param mPoi
	 */
	private void saveUsefulAddress(final int id, final POIObject mPoi) {
		// Copies the slot's id and name into the POI. An empty slot (zero coordinate) is written
		// at once; an occupied one only after confirmation.
		POIObject temp = MapbarJNI.getInstance(this).getUseFulAddrItem(id);
		mPoi.setFavID(temp.getFavID());
		mPoi.setName(temp.getName());
		if (temp.getLon() == 0 || temp.getLat() == 0) {
			saveIt(mPoi);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_message17);
			builder.setPositiveButton(R.string.button_text_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveIt(mPoi);
						}
					});
			builder.setNegativeButton(R.string.button_text_cancle, null);
			builder.show();
		}
	}

	/**
	 * Writes the slot, reports the result, rereads the addresses and redraws so the new icon
	 * appears.
	 */
	private void saveIt(POIObject mPoi) {
		String alertWord;
		boolean bUpdate = MapbarJNI.getInstance(this).updateUseFulAddrItem(
				mPoi.getFavID(), mPoi.getLon(), mPoi.getLat(), mPoi.getNaviLon(),
				mPoi.getNaviLat(), mPoi.getType(), mPoi.getName(),
				mPoi.getAddress(), "", "");
		if (bUpdate) {
			alertWord = getString(R.string.dialog_message18);
		} else {
			alertWord = getString(R.string.dialog_message19);
		}
		Toast.makeText(this, alertWord, 2000).show();
		readUsefulAdd();
		refresh();
		setOptionVisibility(View.VISIBLE);
	}

	/**
	 * 设置选项列表参数
	 * 
	 * @param showAll
	 * @param mPoi
	 */
	private void setOptionGridView(final boolean showAll,
			final POIObject mPoi) {
		// Builds the operation grid for the POI. Reduced mode drops the last resource entry;
		// collapsed shows 3 entries and expanded all, in 2 columns in landscape. Entry numbers
		// follow doOperate: 0 route there, 1 edit details, 2 set start, 3 add via point, 4 save as
		// useful address, 5 send by SMS. Entries are disabled when they would conflict with route
		// points, and all of them for POIs outside the current country.
		GridView gv_manager_list = (GridView) findViewById(R.id.gv_manager_list);
		LinearLayout.LayoutParams optionGridViewRL = (LinearLayout.LayoutParams) gv_manager_list
				.getLayoutParams();
		ImageButton btn_operation_more = (ImageButton) findViewById(R.id.btn_operation_more);

		String[] operates_1 = null;
		if (!ResultContainer.bFullFunction) {
			operates_1 = new String[getResources().getStringArray(
					R.array.map_list_manager).length - 1];
			System.arraycopy(
					getResources().getStringArray(R.array.map_list_manager), 0,
					operates_1, 0,
					getResources().getStringArray(R.array.map_list_manager).length - 1);
		} else {
			operates_1 = getResources()
					.getStringArray(R.array.map_list_manager);
		}

		int length = 0;
		if (showAll) {
			length = operates_1.length;
			if (!isVertical) {
				btn_operation_more.setImageResource(R.drawable.operation_less);
			} else {
				btn_operation_more.setImageResource(R.drawable.operation_less);
			}
		} else {
			length = 3;
			if (!isVertical) {
				btn_operation_more.setImageResource(R.drawable.operation_more);
			} else {
				btn_operation_more.setImageResource(R.drawable.operation_more);
			}
		}

		String[] operates = new String[length];
		boolean[] oprBtnUnEnable = new boolean[length];
		boolean[] divHidden = new boolean[length];

		// 附近点标注
		boolean isNearCar = ResultContainer.isNearbyOrigPoint(this, mPoi.getPoint());
		boolean isNearDecs = ResultContainer.isNearbyDestPoint(this, mPoi.getPoint());
		boolean isNearVia = false;
		if (ResultContainer.getNearbyViaPoint(this, mPoi.getPoint()) != -1)
			isNearVia = true;

		for (int i = 0; i < operates.length; i++) {
			operates[i] = operates_1[i];

			// Routing there needs an origin or a home-country position, and a POI away from the
			// origin and via points.
			if (i == 0
					&& ((ResultContainer.mOrigPoint == null && !GpsInfo.bInCurrentCountry) || isNearCar || isNearVia)) {
				oprBtnUnEnable[i] = true;
			}
			else if (i == 1
					&& !ResultContainer.isInCurrentCountry(this, mPoi.getLon(), mPoi.getLat())) {
				oprBtnUnEnable[i] = true;
			} else if (i == 2
					&& ((GpsInfo.mConnected && GpsInfo.bInCurrentCountry) || isNearDecs || isNearVia)) {
				oprBtnUnEnable[i] = true;
			} else if (i == 3
					&& ((ResultContainer.mDecsPoint == null) || isNearCar || isNearDecs || isNearVia))
				oprBtnUnEnable[i] = true;

			if (!ResultContainer.isInCurrentCountry(this, mPoi.getLon(), mPoi.getLat())) {
				oprBtnUnEnable[i] = true;
			}
		}

		divHidden[divHidden.length - 1] = true;
		if (!isVertical && showAll) {
			gv_manager_list.setNumColumns(2);
			// Grid width scales with the short side: 200/320 for two columns, 100/320 for one,
			// e.g. 300 and 150 px for 480.
			optionGridViewRL.width = Math.min(width, height) * 200 / 320;
			divHidden[4] = true;
		} else {
			gv_manager_list.setNumColumns(1);
			optionGridViewRL.width = Math.min(width, height) * 100 / 320;
		}
		gv_manager_list.setAdapter(new OperateAdapter(operates,
				oprBtnUnEnable, divHidden));
		gv_manager_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				doOperate(position, mPoi);
			}
		});
		btn_operation_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptionGridView(!showAll, mPoi);
			}
		});
	}

	/**
	 * 处理操作
	 * 
	 * @param position
	 * @param mPoi
	 */
	private void doOperate(int position, final POIObject mPoi) {
		// Hides the option panel, then runs the chosen entry; routing entries are ignored while a
		// routing request is pending.
		setOptionVisibility(View.GONE);
		switch (position) {
		case 0:
			if (!bWaitForRouting) {
				if (Configs.SETTINGS_ROUTE_DEFAULT == 0) {// 每次提示
					showRouteRuleDialog(mPoi);
				} else {
					setDecs(mPoi);
				}
			}
			break;
		case 1: {
			ResultContainer.mPOIObject = mPoi;
			Intent intentFavoriteEdit = new Intent();
			intentFavoriteEdit.setClass(MMapActivity.this, DetailEditExActivity.class);
			intentFavoriteEdit.putExtra("FROM_WHERE", 1);
			intentFavoriteEdit.putExtra("ACTION_FLAG", 1);
			startActivity(intentFavoriteEdit);
			finish();
		}
			break;
		case 2:
			if (!bWaitForRouting) {
				setOrigPoint(mPoi);
				nFromWhere = 0;
				map_action = 0;
			}
			break;
		case 3:
			if (!bWaitForRouting) {
				setViaPoint(mPoi);
				nFromWhere = 0;
				map_action = 0;
			}
			break;
		case 4:
			showAlert(mPoi);
			break;
		case 5:
			ResultContainer.mPOIObject = mPoi;
			Intent intentSendSMS = new Intent();
			intentSendSMS.setClass(MMapActivity.this, DetailEditExActivity.class);
			intentSendSMS.putExtra("FROM_WHERE", 1);
			intentSendSMS.putExtra("ACTION_FLAG", 3);
			startActivity(intentSendSMS);
			finish();
			break;
		}
	}

	/**
	 * Street view (map type 3), not used in overviews or POI view. Showing first relocks through
	 * the route button when unlocked, creates the m3d view once (when NaviSwitch.isM3d) and, once
	 * its surface exists, sends car position and route points; later shows resume it. Hiding
	 * pauses it and brings back scale and AR button.
	 */
	private void showM3dView(boolean show) {
		if (isNotSetMapParameter()) {
			return;
		}

		if (map_action == 3) {
			return;
		}

		if (show) {
			// 如果地图未锁定，先触发查看路线按钮
			if (!ResultContainer.bLockMap) {
				onClick(btn_map_view_route);
			}
			btn_navi_ar.setVisibility(View.GONE);
			ll_navi_scale.setVisibility(View.GONE);
			street_view.setVisibility(View.VISIBLE);
			street_view.setClickable(true);
			btn_zoomout.setEnabled(true);
			btn_zoomin.setEnabled(true);

			if (mM3d == null) {
				if (NaviSwitch.isM3d) {
					mM3d = new m3d(this, new RendererListener() {
						public void onSurfaceCreated() {
							mM3d.sendMessage(700,
									ResultContainer.mCarPoint.x, ResultContainer.mCarPoint.y);
							refreshM3d(-1, ResultContainer.mCarPoint);

							if (bHaveRoute) {
								int[] n = MapbarJNI.getInstance(
										MMapActivity.this)
										.getCurrentRoadPoints().getPoints();
								mM3d.setRoute(n, n.length / 2);
							}
						}
					});
				}
				street_view.addView(mM3d.getGLSurfaceView());
				mM3d.sendMessage(400, 0, 0);
			} else {
				mM3d.onResume();
			}
		} else {
			if (NaviSwitch.isArpic) {
				btn_navi_ar.setVisibility(View.VISIBLE);
			}

			ll_navi_scale.setVisibility(View.VISIBLE);
			street_view.setClickable(false);
			if (mM3d != null) {
				mM3d.onPause();
			}
			street_view.setVisibility(View.GONE);
		}
	}

    private LinearLayout        toastView;
    /**
     * Counts effective orientation changes; onPause calls onDestroy only when the process is
     * marked for teardown and more than one change happened.
     */
    private int                 changeScreenNum              = 0;
    private boolean             isNoCompass;

    /**
     * Slide animations of the function bar (up, down) and option panel (left, right), recreated on
     * each slide so animationListener can tell them apart by identity.
     */
    private Animation           dialog_up;
    private Animation           dialog_down;
    private Animation           dialog_left;
    private Animation           dialog_right;
    
    // 摄像头对象
    private Camera              camera;

    public void onClick(View v)
    {
        // Central click handler, also called directly by voice commands, key handlers and other
        // methods. During simulation the bottom buttons act as simulation controls.
        DebugManager.println("MMapActivity", "[P0]onClick");
        int myid = v.getId();
        switch (myid)
        {
        case R.id.btn_close_expandview:
            setExpandViewEnable(false);
            showExpandView(false);
            refreshWithNoThread();
            break;

        case R.id.iv_navi_turntype:
        {
            MapbarJNI.getInstance(MMapActivity.this).replaySound();
            break;
        }
        // The compass cycles map types 0 to 2, 1 to 0, 2 to 1 and 3 to 2, storing the new type
        // with SettingsUtils.updateState key 2 and rebuilding car, offset and 3D controls to
        // match.
        case R.id.btn_navi_north_icon:
            if (isNoCompass)
            {
                return;
            }
            switch (Configs.SETTINGS_MAPTYPE)
            {
            case 0:
            {
                Point ctrPt = MapbarJNI.getInstance(MMapActivity.this).getCursorPoint();
                MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
                SettingsUtils.updateState(MMapActivity.this, 2, 2, 0);
                set3DCtlVisibility();
                setCarBackground();
                setOffsetForLockMap();
                // Leaving the tilted view for the fixed-map type: the car keeps its screen heading
                // by taking 90 - map rotation, e.g. rotation 30 gives 60, and the map returns to
                // rotation 0.
                int tmpRotate = 90 - MapbarJNI.getInstance(MMapActivity.this).getRotate();
                if (tmpRotate < 0)
                {
                    tmpRotate += 360;
                }
                ResultContainer.carRotate = tmpRotate;
                setCarIcon();
                setRotate(0);

                btn_navi_north_icon.setImageResource(R.drawable.me_compass);
                tv_3d.setVisibility(View.GONE);

                setCenterToCursor(ctrPt);
                if (!bPauseSimulationNavi)
                {
                    sendMsgForExpandEnable(1000);
                }

                checkZoomBtnAvail();
                refreshWithNoThread();

                if (!((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap))
                {
                    setCtrPointAddr();
                }

                break;
            }
            case 1:
            {
                Point ctrPt = MapbarJNI.getInstance(MMapActivity.this).getCursorPoint();
                MapbarJNI.getInstance(MMapActivity.this).enable3D(true);
                setExpandViewEnable(false);
                showExpandView(false);
                SettingsUtils.updateState(MMapActivity.this, 2, 0, 0);
                set3DCtlVisibility();
                setCarBackground();
                setOffsetForLockMap();
                setCarIcon();
                btn_navi_north_icon.setImageResource(R.drawable.me_compass_3d);
                tv_3d.setVisibility(View.VISIBLE);
                setCenterToCursor(ctrPt);

                setElevation(ResultContainer.mapElevation);

                refreshWithNoThread();
                break;
            }
            case 2:
            {
                Point ctrPt = MapbarJNI.getInstance(MMapActivity.this).getCursorPoint();
                MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
                SettingsUtils.updateState(MMapActivity.this, 2, 1, 0);
                set3DCtlVisibility();
                setCarBackground();
                setOffsetForLockMap();
                setCarIcon();
                if (GpsInfo.bInCurrentCountry)
                {
                    // Going heading-up in the home country: the map turns by 90 - car heading and
                    // the car is fixed at 90, so the car points up.
                    int tmpRotate = 90 - ResultContainer.carRotate;
                    if (tmpRotate < 0)
                        tmpRotate += 360;
                    ResultContainer.mapRotate = tmpRotate;
                    ResultContainer.carRotate = 90;
                    MapbarJNI.getInstance(MMapActivity.this).setRotate(ResultContainer.mapRotate);
                }
                btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
                tv_3d.setVisibility(View.GONE);
                setCenterToCursor(ctrPt);

                if (!bPauseSimulationNavi)
                {
                    sendMsgForExpandEnable(1000);
                }

                refreshWithNoThread();
                break;
            }
            case 3: // 透视街区
            {
                showM3dView(false);
                
                Point ctrPt = MapbarJNI.getInstance(MMapActivity.this).getCursorPoint();
                MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
                SettingsUtils.updateState(MMapActivity.this, 2, 2, 0);
                set3DCtlVisibility();
                setCarBackground();
                setOffsetForLockMap();
                int tmpRotate = 90 - MapbarJNI.getInstance(MMapActivity.this).getRotate();
                if (tmpRotate < 0)
                {
                    tmpRotate += 360;
                }
                ResultContainer.carRotate = tmpRotate;
                setCarIcon();
                setRotate(0);

                btn_navi_north_icon.setImageResource(R.drawable.me_compass);
                tv_3d.setVisibility(View.GONE);

                setCenterToCursor(ctrPt);
                if (!bPauseSimulationNavi)
                {
                    sendMsgForExpandEnable(1000);
                }

                checkZoomBtnAvail();
                refreshWithNoThread();

                if (!((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap))
                {
                    setCtrPointAddr();
                }
                break;
            }
            }

            // In a paused simulation the cached step is replayed so car and panels match the new
            // map type.
            if (bSimulationNavi && bPauseSimulationNavi && ResultContainer.curRealData != null)
            {
                stepNaviData(ResultContainer.curRealData);
            }
            break;

        case R.id.btn_map_gps_stateinfo:
            // 释放资源
            ResultContainer.destroyAll();
            Intent intent = new Intent();
            intent.setClass(this, GpsStateInfoExActivity.class);
            intent.putExtra("FROM_WHERE", 1);
            startActivity(intent);
            finish();
            break;

        case R.id.btn_map_tmc_manager:
        {
            boolean value;
            // Turning TMC on with network setting 0 while the warning flag is set shows a warning
            // whose OK runs this click again.
            if (TMCSettingActivity.isTmcOpen(MMapActivity.this))
            {
                value = false;
            }
            else
            {
                value = true;
            }

            if (value && Configs.SETTINGS_NET == 0
                && ResultContainer.alertNet)
            {
                showAlert(v,
                          getString(R.string.dialog_message55));
                break;
            }

            if (value)
            {
                TMCSettingActivity.CONNECT_TIME++;
            }

            TMCSettingActivity.setTmcOpenState(value, MMapActivity.this);
            TMCSettingActivity.setTmcOpenPrompt(value, MMapActivity.this);

            MapbarJNI.getInstance(MMapActivity.this).stop_TMC();
            MapbarJNI.getInstance(MMapActivity.this).start_TMC(value,
                                                               value,
                                                               TMCSettingActivity.getRefreshFrequence(MMapActivity.this));

            setTmcBtnBackground(value);

            refreshWithNoThread();

            break;
        }
        case R.id.btn_map_aitalk:
            if (Configs.SETTINGS_AITALK == 0)
            {
                showTalkDialog();
            }
            else
            {
                setRecording(true);
            }
            break;

        // Manual zoom turns off auto-scale. In a paused simulation the expanded view is applied
        // again, as the zoom may have changed it.
        case R.id.btn_zoomin:
            setAutoScale(false);
            setZoom(0);
            if (bSimulationNavi)
            { // 模拟导航
                if (bPauseSimulationNavi)
                {
                    // 设置扩大图
                    showExpandView(Configs.SETTINGS_SHOW_EXPANDVIEW == 0
                                   && isShowExpandView ? true : false);
                    setExpandViewEnable(isShowExpandView);
                    refreshWithNoThread();
                }
            }
            break;

        case R.id.btn_zoomout:
            setAutoScale(false);
            setZoom(1);

            if (bSimulationNavi)
            { // 模拟导航
                if (bPauseSimulationNavi)
                {
                    // 设置扩大图
                    showExpandView(Configs.SETTINGS_SHOW_EXPANDVIEW == 0
                                   && isShowExpandView ? true : false);
                    setExpandViewEnable(isShowExpandView);
                    refreshWithNoThread();
                }
            }
            break;

        case R.id.btn_map_callcenter:
        {
            // 释放资源
            ResultContainer.destroyAll();
            Intent intentCallCenter = new Intent();
            intentCallCenter.setClass(this, CallCenterActivity.class);
            intentCallCenter.putExtra("FROM_WHERE", 1);
            startActivity(intentCallCenter);
            finish();
            break;
        }
        // In overview the view button runs the overview for map_action again, showing the whole
        // line. Outside, it relocks on the car, unless the car is abroad outside simulation, where
        // a country switch is offered first.
        case R.id.btn_map_view_route:
        case R.id.btn_view:
            bMovingMap = false;
            if (bViewRoute)
            {
                setBtnViewVisible(false);
                switch (map_action)
                {
                case 7:
                    bViewRoute = false;
                    viewTrack();
                    break;
                case 11:
                    bViewRoute = false;
                    viewBusLine();
                    break;
                case 12:
                    bViewRoute = false;
                    viewBusPath(false);
                    break;

                case 16:
                    bViewRoute = false;
                    viewTmcRoad();
                    break;

                case 18:
                    bViewRoute = false;
                    viewRoute(false);
                    break;

                case 19:

                    bViewRoute = false;
                    viewBusPath(false);
                    break;

                default:
                    bViewRoute = false;
                    viewRoute(false);
                    break;
                }

                refreshWithNoThread();
                setMapScale();
                checkZoomBtnAvail();
                break;
            }

            if (!GpsInfo.bInCurrentCountry && !bSimulationNavi)
            {
                showChangeCountryAlert();
                return;
            }

            bViewMap = false;
            // 自身车标
            lockMap(true);
            refreshWithNoThread();
            setCtrPointAddr();
            break;

        case R.id.ib_view_back:
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
            break;

        // 上一个
        case R.id.btn_prev:
            // showRouteInfoTip clamps the index into the step range.
            ResultContainer.routeInfo_currentPosition -= 1;
            showRouteInfoTip(true);
            break;
        // 下一个
        case R.id.btn_next:
            ResultContainer.routeInfo_currentPosition += 1;
            showRouteInfoTip(true);
            break;

        // Toggles camera navigation; the button stays disabled until the camera surface callbacks
        // enable it again.
        case R.id.btn_navi_ar:
            if (NaviSwitch.isArpic)
            {
                btn_navi_ar.setEnabled(false);
                ResultContainer.bCameraNavi = !ResultContainer.bCameraNavi;
                changeArView();
                refreshWithNoThread();
            }
            break;
        case R.id.btn_navi_currentroad:
            startUnLockTime = System.currentTimeMillis();
            setFunVisibility((ll_map_fun.getVisibility() == View.VISIBLE ? View.GONE
                                                                         : View.VISIBLE));
            break;

        case R.id.btn_map_search:
            if (bSimulationNavi)
            { // 暂停模拟导航
                isPause = !isPause;
                pauseSimulationNavi(!bPauseSimulationNavi);
                setSimPauseIcon();
                
                if (bPauseSimulationNavi)
                {
                    // 设置扩大图
                    showExpandView(Configs.SETTINGS_SHOW_EXPANDVIEW == 0
                                   && isShowExpandView ? true : false);
                    setExpandViewEnable(isShowExpandView);
                    refreshWithNoThread();
                }
                
                break;
            }

            // 释放资源
            ResultContainer.destroyAll();
            Intent intentSearch = new Intent();
            intentSearch.setClass(this, SearchActivity.class);
            intentSearch.putExtra("FROM_WHERE", 1);
            startActivity(intentSearch);
            finish();
            break;

        case R.id.btn_map_nearby:
        {
            if (bSimulationNavi)
            { // 模拟减速
                setSimSpeedUp(false);
                break;
            }
            // 释放资源
            ResultContainer.destroyAll();
            Intent intentSearchNearby = new Intent();
            intentSearchNearby.setClass(this, SearchNearbyAroundActivity.class);
            startActivity(intentSearchNearby);
            finish();
            break;
        }

        case R.id.btn_map_route:
            if (bSimulationNavi)
            { // 暂停并设置模拟速度
                pauseSimulationNavi(true);
                dialogSpeed();
                break;
            }

            if (bHaveRoute)
            {
                toRouteManagerActivity();
            }
            else
            {
                Toast.makeText(this,
                               getString(R.string.toast_text_cannotroutemanager),
                               Toast.LENGTH_SHORT).show();
            }
            break;

        case R.id.btn_map_service:
        {
            if (bSimulationNavi)
            { // 模拟加速
                setSimSpeedUp(true);
                break;
            }

            // 释放资源
            ResultContainer.destroyAll();
            Intent intentMore = new Intent();
            intentMore.setClass(this, ServiceWebActivity.class);
            intentMore.putExtra("FROM_WHERE", 1);
            startActivity(intentMore);
            finish();
            break;
        }

        case R.id.btn_map_function:
            if (bSimulationNavi)
            {
                endSimulationNavi();
                break;
            }

            // 释放资源
            ResultContainer.destroyAll();
            Intent intentFunction = new Intent();
            intentFunction.setClass(this, SoftFunctionActivity.class);
            intentFunction.putExtra("FROM_WHERE", 1);
            startActivity(intentFunction);
            finish();
            break;

        default:
            break;
        }
        DebugManager.println("MMapActivity", "[P1]onClick");
    }
    
    // ar操作
    private void changeArView()
    {
        // Brings the camera view in line with ResultContainer.bCameraNavi. Showing drops the
        // street view, relocks through the route button and hides the function bar; hiding stops
        // the preview and the AR texts. Not used in overviews or POI view.
        if (isNotSetMapParameter() || map_action == 3)
        {
            return;
        }
        if (cameraView.getVisibility() != (ResultContainer.bCameraNavi ? View.VISIBLE
                                                                       : View.GONE))
        { // 判断设置是否正确
            if (ResultContainer.bCameraNavi)
            {
                if (mM3d != null)
                {
                    street_view.removeAllViews();
                    mM3d = null;
                }

                if (!ResultContainer.bLockMap)
                {
                    onClick(btn_map_view_route);
                }
                setFunVisibility(View.GONE);

                cameraView.setVisibility(View.VISIBLE);
                cameraView.setClickable(true);
                btn_navi_arpic.setVisibility(View.VISIBLE);
            }
            else
            {
                if (camera != null)
                {
                    camera.stopPreview();
                }
                cameraView.setVisibility(View.GONE);
                cameraView.setClickable(false);
                btn_navi_arpic.setVisibility(View.GONE);
                ll_navi_ardis.setVisibility(View.GONE);
                ll_navi_artime.setVisibility(View.GONE);
                tv_navi_arroad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * AR overlay, only in camera navigation. turnType is the turn icon resource passed by
     * setNavInfo; ResParamer.arActions maps it to an AR arrow, defaulting to straight, and -1
     * hides the texts. The bar runs from 0 to the maneuver's total with the covered distance as
     * progress.
     */
    private void dataChangeToUI(int turnType, int turnTotalDis, int turnDis, String strDis, String nextRoad,
                                String reDis, String reTime)
    {
        if (ResultContainer.bCameraNavi)
        {
            if (turnType == -1)
            {
                ll_navi_ardis.setVisibility(View.GONE);
                ll_navi_artime.setVisibility(View.GONE);
                tv_navi_arroad.setVisibility(View.GONE);
                btn_navi_arpic.setBackgroundResource(R.drawable.ar_straight);
            }
            else
            {
                if (ll_navi_ardis.getVisibility() == View.GONE)
                {
                    ll_navi_ardis.setVisibility(View.VISIBLE);
                    ll_navi_artime.setVisibility(View.VISIBLE);
                    tv_navi_arroad.setVisibility(View.VISIBLE);
                }

                if (ResParamer.arActions.containsKey(turnType))
                    btn_navi_arpic.setBackgroundResource(ResParamer.arActions.get(turnType)
                                                                             .intValue());
                else
                    btn_navi_arpic.setBackgroundResource(R.drawable.ar_straight);

                tv_navi_ardis.setText(strDis);
                pb_navi_ar.setMax(turnTotalDis);
                pb_navi_ar.setProgress(turnTotalDis - turnDis);

                tv_navi_arroad.setText(nextRoad);
                tv_navi_ardistance.setText(reDis);
                tv_navi_artime.setText(reTime);
            }
        }
    }

    /**
     * Shows the via point from ResultContainer.viaPoint_poi with its tooltip.
     */
    private void viewViaPoint()
    {
        DebugManager.println("MMapActivity", "[P0]viewViaPoint");
        lockMap(false);

        if (ResultContainer.viaPoint_poi != null)
        {
            bShowTip = true;
            mTipPOIObject = ResultContainer.viaPoint_poi;
            setCenterToCursor(new Point(mTipPOIObject.getLon(),
                                        mTipPOIObject.getLat()));
            refreshWithNoThread();
            setCtrPointAddr();
        }
    }

    // 同步透视街区视图的位置和方向
    private void refreshM3d(final int deg, final Point pt)
    {
        // deg -1 means use the road direction the engine finds at pt. The angle is shifted by -90
        // and wrapped, e.g. 30 gives 300, then sent with the position to m3d. Only for the street
        // view when it exists.
        if (Configs.SETTINGS_MAPTYPE == 3 && mM3d != null)
        {
            int carDeg = deg;
            if (carDeg == -1)
            {
                SegmentGrabInfo sgInfo = MapbarJNI.getInstance(this)
                                                  .getSegmentGrabInfo(pt.x,
                                                  pt.y);
                if (sgInfo != null)
                {
                    carDeg = sgInfo.intersectionDir;
                }
            }

            carDeg = carDeg - 90;
            if (carDeg < 0)
            {
                carDeg = carDeg + 360;
            }

            mM3d.sendMessage(701, pt.x, pt.y);
            mM3d.sendMessage(800, pt.x, pt.y);

            mM3d.sendMessage(900, carDeg, 0);
        }
    }

    /**
     * True while the missing-data panel is shown.
     */
    private boolean isToastShow;
    /** 设置Option按钮显隐 */
    private void setOptionVisibility(final int visibility)
    {
        // Option panel for the POI nearest the cursor; only while browsing unlocked, outside
        // simulation, overviews and expired mode. When already in the requested state a VISIBLE
        // request only refreshes the grid for the new POI; otherwise the panel slides.
        if (ResultContainer.bHaveExpired && ResultContainer.bContinueUse)
        {
            return;
        }

        if (bViewRoute || bSimulationNavi || ResultContainer.bLockMap)
        {
            return;
        }

        // 数据
        final POIObject mPoi;
        Point pt = MapbarJNI.getInstance(this).getCursorPoint();
        mPoi = ResultContainer.getNearbyPoint(this, pt);
        // 互斥判断
        if (ll_map_operation.getVisibility() == visibility)
        {
            if (visibility == View.VISIBLE)
            {
                setOptionGridView(false, mPoi);
            }
        }
        else
        {
            if (visibility == View.VISIBLE)
            { // 设置图标
                setOptionGridView(false, mPoi);
                ll_map_operation.setVisibility(View.VISIBLE);
            }

            // measure(0, 0) gives a width even before layout. The panel slides in from -w and
            // slides out to -w over 100 ms. The slide out's end (animationListener) sets the panel to
            // GONE.
            ll_map_operation.measure(0, 0);
            int w = ll_map_operation.getMeasuredWidth();

            ll_map_operation.clearAnimation();

            // 动画处理
            if (visibility == View.VISIBLE)
            { // 显示
                dialog_right = new TranslateAnimation(Animation.ABSOLUTE,
                                                      -w,
                                                      Animation.RELATIVE_TO_SELF,
                                                      0.0f,
                                                      Animation.RELATIVE_TO_SELF,
                                                      0.0f,
                                                      Animation.RELATIVE_TO_SELF,
                                                      0.0f);

                dialog_right.setDuration(100);
                dialog_right.setAnimationListener(animationListener);
                ll_map_operation.startAnimation(dialog_right);
            }
            else
            { // 隐藏动画
                dialog_left = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                     0.0f,
                                                     Animation.ABSOLUTE,
                                                     -w,
                                                     Animation.RELATIVE_TO_SELF,
                                                     0.0f,
                                                     Animation.RELATIVE_TO_SELF,
                                                     0.0f);

                dialog_left.setDuration(100);
                dialog_left.setAnimationListener(animationListener);
                ll_map_operation.startAnimation(dialog_left);
            }
        }
    }

    /**
     * Slides the function bar by its measured height. It is refused in overview, when the bar is
     * already in that state, or while a slide runs, and the simulation is held for the slide
     * (animationListener resumes it). VISIBLE is set before sliding up; GONE is set when
     * dialog_down ends.
     */
    private void setFunVisibility(final int visibility)
    {
        if (visibility == View.VISIBLE)
        {
            isGone = false;
        }

        if (bViewRoute || !(ll_map_fun.getVisibility() != visibility && ll_map_bottom.getAnimation() == null))
        {
            return;
        }

        // 互斥判断
        pauseSimNaviBackground(true);
        if (visibility == View.VISIBLE)
        {
            ll_map_fun.setVisibility(View.VISIBLE);
        }

        ll_map_fun.measure(0, 0);
        int h = ll_map_fun.getMeasuredHeight();

        // 清除动画
        ll_map_bottom.clearAnimation();

        // 动画处理
        if (visibility == View.VISIBLE)
        { // 显示

            dialog_up = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                               0.0f,
                                               Animation.RELATIVE_TO_SELF,
                                               0.0f,
                                               Animation.ABSOLUTE,
                                               h,
                                               Animation.RELATIVE_TO_SELF,
                                               0);
            dialog_up.setDuration(100);
            dialog_up.setAnimationListener(animationListener);
            ll_map_bottom.startAnimation(dialog_up);

        }
        else
        { // 隐藏动画

            dialog_down = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                 0.0f,
                                                 Animation.RELATIVE_TO_SELF,
                                                 0.0f,
                                                 Animation.RELATIVE_TO_SELF,
                                                 0.0f,
                                                 Animation.ABSOLUTE,
                                                 h);
            dialog_down.setDuration(100);
            dialog_down.setAnimationListener(animationListener);
            ll_map_bottom.startAnimation(dialog_down);
        }
    }

    /**
     * Handles rotation in place. Zoom and cursor point are kept, and nothing more happens when
     * initSize reports no size change. Otherwise the layout is rebuilt for the new orientation,
     * MapView resized, map type, zoom, centre and lock reapplied, an overview rerun, and sky
     * height and the data panel position updated.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        SettingsUtils.setLanguage(MMapActivity.this);
        DebugManager.println("MMapActivity", "[P0]onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        int tmpZoom = MapbarJNI.getInstance(MMapActivity.this).getZoomLevel();
        Point ctrPt = MapbarJNI.getInstance(MMapActivity.this)
                               .getCursorPoint();

        if (!initSize())
        {
            return;
        }

        POIObject mPoi = ResultContainer.getNearbyPoint(MMapActivity.this, ctrPt);
        setOptionGridView(false, mPoi);
        changeScreenNum++;
        setViewOrientation();

        if (bHaveRoute)
        {
            if (!bRealTimeNavi && !bSimulationNavi)
            { // 即不是GPS导航 和不是 模拟导航
                showNaviInfo(true);
            }
        }
        else
        {
            setCtrPointAddr();
            ll_navi_top.setVisibility(View.GONE);

            ll_navi_left.setVisibility(View.GONE);
            ll_navi_midle.setVisibility(View.GONE);
            ll_navi_other.setVisibility(View.GONE);
            if (tv_weather.getText().toString().length() > 0)
            {
                ll_navi_view.setVisibility(View.VISIBLE);
            }
            ll_navi_ad.setVisibility(View.VISIBLE);
        }

        mMapView.recycle();
        // 设置地图大小
        mMapView.setMapSize(ResultContainer.SCREEN_WIDTH,
                            ResultContainer.SCREEN_HEIGHT);

        MapbarJNI.getInstance(this).setAntialised(true);
        // 设置地图中心点偏移
        setOffsetForLockMap();

        if (Configs.SETTINGS_MAPTYPE == 0)
        {
            MapbarJNI.getInstance(MMapActivity.this).enable3D(true);
        }
        else
        {
            MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
            if (Configs.SETTINGS_MAPTYPE == 3)
            {
                showM3dView(true);
            }
        }
        setZoomLevel(tmpZoom);
        setCenterToCursor(ctrPt);

        lockMap(ResultContainer.bLockMap);

        if (bRealTimeNavi || bSimulationNavi)
        {
            showExpandView(false);
            setExpandViewEnable(false);
        }

        // checkAction reruns the overview only after bViewRoute is cleared, since every overview
        // returns early while it is set.
        if (bViewRoute)
        {
            bViewRoute = false;
            checkAction();
        }

        skyHeight = MapbarJNI.getInstance(this).getSkyHeight();

        setRotate(ResultContainer.mapRotate);
        toastView = (LinearLayout) findViewById(R.id.mytoast);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toastView.getLayoutParams();
        lp.topMargin = ResultContainer.SCREEN_HEIGHT / 2;
        toastView.setLayoutParams(lp);
        
        if (isToastShow)
        {
            toastView.setVisibility(View.GONE);
            toastView.setVisibility(View.VISIBLE);
        }
        
        refreshWithNoThread();
        
        // Any flag other than 0 or 1 only refreshes buttons, scale and markers.
        setZoom(3);
    }
	/**
	 * Action for the next external-call resume; onResume moves it into map_action and resets it.
	 */
	public static int outCallAction =0;
    /**
     * User pause at the time Home was pressed, restored by checkHomeKeyDown.
     */
    private boolean oldPauseSimulationNavi;
    
    /**
     * Last state sent to the engine, 0 enabled and 1 disabled. It starts at 0, so an enable
     * request sends nothing until a disable was sent.
     */
    private int expandViewEnable;
	private int privStateNum;
	/**
	 * The reroute question is asked at most once per activity.
	 */
	private boolean bShowRerouteAlert;
	/**
	 * Makes checkAction run once per activity in onResume, unless an external call resets it.
	 */
	private boolean haveResume;
	private Dialog countryDialog;
	
    // -----------按当前语言格式化距离----------------
    private String getTranslatedDistance(int dis) {
    	// Language 0 formats in its own style; any other language uses the English format.
    	return Configs.SETTINGS_LANGUAGE_TYPE == 0 ? com.ellaza.android.tools.Utils.formatKM(dis)
    			: com.ellaza.android.tools.Utils.formatKMen(dis);
    }

    @Override
    public void onStart() {
    	super.onStart();
    	DebugManager.println("MMapActivity","=======================onStart");
    }

    @Override
    public void onStop() {
    	super.onStop();
    	DebugManager.println("MMapActivity","=======================onStop");
    }

    @Override
    public void onResume() {
    	// When system auto-rotation is off, the currently requested orientation is set again. Then
    	// the screen re-registers with engine and GPS, redraws after 200 ms, replays a cached
    	// simulation step, runs checkAction once per activity (or again after an external call),
    	// and refreshes buttons, GPS count and address. Statistics are sent on a background
    	// thread.
    	int screenrotationlock_flag=Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION,0);
    	if(screenrotationlock_flag==0){
    		setRequestedOrientation(getRequestedOrientation());
    	}
    	MapbarJNI.getInstance(this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
    	DebugManager.println("MMapActivity","[P0]onResume");
    	zoomPt = null;
    	MapbarJNI.getInstance(this).setMapActivity(this);
    	mGpsManager = GpsManager.getInstance(this);
    	mGpsManager.setListener(this);
    	mHandler.sendEmptyMessageDelayed(14, 200);
		if (ResultContainer.curRealData != null) {
			NaviRealtimeData mNaviRealtimeData = ResultContainer.curRealData;
			stepRealTimeNavi(mNaviRealtimeData);
			ResultContainer.curRealData = null;
		}
		if(outCall){
			 haveResume = false;
			 outCall = false;
			 map_action = outCallAction;
			 outCallAction = 0;
		}
    	if(!haveResume){
    		haveResume = true;
    		MapbarJNI.getInstance(this).setPoiType(ResultContainer.default_typeTermData.arg1, ResultContainer.default_typeTermData.arg2);
        	checkAction();
    	}
    	if(!ResultContainer.bFullFunction){
    		btn_map_service.setEnabled(false);
    		btn_map_service.setVisibility(View.GONE);
    	}else{
    		btn_map_service.setVisibility(View.VISIBLE);
    		btn_map_service.setEnabled(true);
    	}
    	showGpsNotice();
    	checkHomeKeyDown();
    	checkZoomBtnAvail();
    	super.onResume();
    	checkError();
    	if(GpsInfo.bSatelliteSatus){
    		setGPSstateNum(GpsInfo.mNumSatellite > 0 ? GpsInfo.mNumSatellite:0);
    	}
    	if(!bViewRoute&&!bViewMap){
    		setCtrPointAddr();
    	}
    	if(NaviSwitch.isRemindDataUpdated){
    		MapbarJNI.getInstance(this).checkDataUpdateByNet();
    	}
    	mHandler.sendEmptyMessageDelayed(20, 200);
    	if(VoiceCommandActivity.Form_Talk){
    		setRecording(true);
    		VoiceCommandActivity.Form_Talk = false;
    	}
    	
    	if(outCallAction<=0){
    		showRerouteAlert();
    	}
		changeArView();
		new Thread() {
			@Override
			public void run() {
				MapbarExternal.onResume(MMapActivity.this);
			}
		}.start();
    }

    @Override
    public void onRestart() {
    	super.onRestart();
    	DebugManager.println("MMapActivity","=====================onReStart");
    }

    @Override
    public void onPause() {
    	// Saves the view unless an overview owns it, stops GPS updates and detaches from the
    	// engine. A running simulation is paused as for Home. With the process marked for teardown
    	// after more than one rotation, onDestroy runs here.
    	super.onPause();
    	DebugManager.println("MMapActivity","=====================onPause");
    	if(!isNotSetMapParameter()){
	        saveMapParameter();
    	}
        if(mGpsManager!=null){
        	mGpsManager.removeListener();
        }
        MapbarJNI.getInstance(this).setMapActivity(null);
    	onHomeKeyDown();
    	if(Configs.PROCESS_IS_KILL&&changeScreenNum>1){
    		onDestroy();
    	}
    	new Thread() {
    		@Override
    		public void run() {
    			MapbarExternal.onPause(MMapActivity.this);
    		}
    	}.start();
    }

    // 进入其他activity或退出mapbar
    @Override
    public void onDestroy() {
    	// Clears external-call data, the pending point change and the selected POI (kept when
    	// called from 70, the detail screen). It stops voice handling, hides a drawn track and the
    	// expanded view, and runs exit when the process is marked for teardown.
    	DebugManager.println("MMapActivity","=====================onDestroy");
    	m3DCtlHandler.removeMessages(4);
    	routeProgressDialog = null;
    	Configs.outCallStartpoi = null;
    	Configs.outCallEndpoi = null;
    	outCall = false;
    	pointList = null;
    	if(isToastShow){
    		toastView.setVisibility(View.GONE);
    	}
    	mMapView.recycle();
    	ResultContainer.tmpPoiAction = -1;
    	ResultContainer.mTmpPoi = null;
    	if(nFromWhere!=70){
    		ResultContainer.mPOIObject = null;
    	}
    	bKillThread = true;
        if (bViewTrack) {
            MapbarJNI.getInstance(this).showTrack("");
        }
        if(bRealTimeNavi){
        	if(isShowExpandView){
    			isShowExpandView = false;
    			showExpandView(false);
    			setExpandViewEnable(false);
    		}
        }
        if (Configs.PROCESS_IS_KILL) {
            exit();
        }
    	super.onDestroy();
    	MapbarExternal.onEnd(this);
    }

    // -----------设置当前gps卫星数目----------------
    private void setGPSstateNum(int num){
    	// Writes the label only when the count changed.
    	if(num!=privStateNum){
        	tv_map_gps_statenum.setText(String.valueOf(num));
        	privStateNum = num;
    	}
    }
    // -----------扩展view显示状态----------------
    private void setExpandViewEnable(boolean enable){
    	// Only with a route, a locked map, the view allowed in settings and map type 1 or 2; the
    	// engine is told only on a change.
    	if(bHaveRoute&&ResultContainer.bLockMap){
    		if(Configs.SETTINGS_SHOW_EXPANDVIEW != 1&&Configs.SETTINGS_MAPTYPE != 0&&Configs.SETTINGS_MAPTYPE != 3){
    			if(expandViewEnable!=(!enable?1:0)){
    				expandViewEnable = (!enable?1:0);
    	    		MapbarJNI.getInstance(this).showExpandView(enable,0,0);
    			}
    		}
    	}
    }

    // -----------发送消息,设置扩展view---------------
    private void sendMsgForExpandEnable(int delayedTime) {
        // A positive delay posts message 10; otherwise the view is enabled at once.
        if (delayedTime > 0) {
        	mHandler.sendEmptyMessageDelayed(10, delayedTime);
        } else {
        	setExpandViewEnable(true);
        }
    }
    // ------------判断是否有路径-----------------
    @Override
    public boolean isHaveRoute(){
    	return bHaveRoute;
    }

    // ----------显示偏航提示------------
    @Override
    public void showRerouteAlert() {
        // Once per activity. With a route not yet confirmed in GpsInfo.bRerouteAlert, asks whether
        // to keep it; both answers set the flag and replay the last location, and cancel deletes
        // the route first. Without a route the flag is just set. Back and search are swallowed, so
        // the question must be answered.
        if (!bShowRerouteAlert) {
            bShowRerouteAlert = true;
            if (!bHaveRoute) {
                GpsInfo.bRerouteAlert = true;
            } else {
                if (!GpsInfo.bRerouteAlert) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.dialog_message96));
                    builder.setPositiveButton(getString(R.string.button_text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    GpsInfo.bRerouteAlert = true;
                                    mGpsManager.onLocationChanged(mGpsManager.mLocation, mGpsManager.bCellLocation);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.button_text_cancle),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                	ResultContainer.mOrigPoint = null;
                                	deleteRoute();
                                    GpsInfo.bRerouteAlert = true;
                                    mGpsManager.onLocationChanged(mGpsManager.mLocation, mGpsManager.bCellLocation);
                                }
                            });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
                            return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
                        }
                    });
                    isNavi = builder.show();
                }
            }
        }
    }
    @Override
    public void showChangeCountryAlert() {
    	if(countryDialog==null||!countryDialog.isShowing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message115));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							ResultContainer.saveLastCenterCarPoint(MMapActivity.this);
							CountryInfo ci = MapbarJNI.getInstance(
									MMapActivity.this).getCountryInfoByPoint(
									GpsInfo.mLongitude, GpsInfo.mLatitude);
							if (ci == null) {
								Toast.makeText(
										MMapActivity.this,
										String
												.format(
														getResources()
																.getString(
																		R.string.toast_text_country_notavailable),
														""), Toast.LENGTH_SHORT)
										.show();
							} else {
								SettingsUtils.updateState(MMapActivity.this,
										22,ci.mIndex ,0);
								ResultContainer.setOtherCountryChange(MMapActivity.this, ci);
								if(Configs.SETTINGS_HIDE_DISCLAIMER == 1){
									old_car_width = 0;oldCursorLeft = 0;oldCarLeft = 0;
									onCreate(null);
									onResume();
									lockMap(true);
									GpsInfo.bInCurrentCountry = true;
									mGpsManager.onLocationChanged(
											mGpsManager.mLocation,
											mGpsManager.bCellLocation);
								}else{
									map_action = 4;
									ResultContainer.destroyAll();
									MapbarJNI.getInstance(MMapActivity.this).stopPlaySound();
									Intent intent = new Intent();
									intent
											.setClass(MMapActivity.this,
													DisclaimerActivity.class);
									intent.putExtra("FROM_WHERE",
											65);
									startActivity(intent);
									finish();
								}
							}
						}
					});
			builder.setNegativeButton(getString(R.string.button_text_cancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							lockMap(false);
							mGpsManager.onLocationChanged(
									mGpsManager.mLocation,
									mGpsManager.bCellLocation);
							setCarAndCell();
							refreshWithNoThread();
							setOptionVisibility(
									View.VISIBLE);
						}
					});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					return keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
			countryDialog = builder.show();
    	}
    }
   //--------刷新地图------
	@Override
	public void refreshMap() {
		// Unlocks and redraws around the current car and its position source.
		lockMap(false);
		setCarAndCell();
		refreshWithNoThread();
		setOptionVisibility(
				View.VISIBLE);
	}
    
    /**
     * 位置更新
     */
    @Override
    public void onLocationChanged(int resultCode,NaviRealtimeData _mNaviRealtimeData) {
    	// resultCode 3 is handled as a satellite fix (connected badge, red count), 5 as a cell
    	// position, 4 as a satellite count only, and any other as a lost fix. Fixes are ignored
    	// abroad. Each fix moves the car and drives real-time navigation through stepRealTimeNavi.
    	DebugManager.println("MMapActivity","[P0]onLocationChanged");
    	switch (resultCode) {
    	case 3:
			if(GpsInfo.bInCurrentCountry){
				if(mCellTipPOIObject!=null){
					mCellTipPOIObject = null;
				}
				setCarAndCell();
				// First fix in this process: centre on the car when locked, run the data check,
				// and with a route switch to heading-up by setting type 2 and cycling the compass,
				// which moves it to 1.
				if(!bGPSConnected){
					bGPSConnected = true;
					if(ResultContainer.bLockMap){
						setCenter(ResultContainer.mCarPoint);
						refreshWithNoThread();
					}
		    		checkdate(true);
		    		if(bHaveRoute&&Configs.SETTINGS_MAPTYPE!=1){
		    			Configs.SETTINGS_MAPTYPE = 2;
		    			onClick(btn_navi_north_icon);
		    		}
				}
				setDefaultCity();
				setGPSstateNum(GpsInfo.mNumSatellite);
				stepRealTimeNavi(_mNaviRealtimeData);
				if(Configs.SETTINGS_COUNTRY != 0){
					btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_oversea_bg);
				}else{
					btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_connected);
				}
				tv_map_gps_statenum.setTextColor(Color.RED);
			}
			break;
    	case 4:
    		setGPSstateNum(GpsInfo.mNumSatellite);
    		break;
    	case 5:
    		if(GpsInfo.bInCurrentCountry){
    			if(mCellTipPOIObject!=null){
    				if(mCellTipPOIObject.getLon()!=ResultContainer.mCarPoint.x||mCellTipPOIObject.getLat()!=ResultContainer.mCarPoint.y){
    					mCellTipPOIObject = null;
    				}
    			}
    			// The first cell position shows a toast and a tip with its accuracy at the car.
    			if(GpsInfo.bShowCellToast){
    				GpsInfo.bShowCellToast = false;
    				Toast.makeText(this, getString(R.string.toast_text_celllocation), Toast.LENGTH_LONG).show();
    				mCellTipPOIObject = new POIObject();
    				mCellTipPOIObject.setName(getString(R.string.view_text_mylocation));
    				mCellTipPOIObject.setAddress(String.format(getString(R.string.view_text_myaccuracy),GpsInfo.mAccuracy));
    				mCellTipPOIObject.setLon(ResultContainer.mCarPoint.x);
    				mCellTipPOIObject.setLat(ResultContainer.mCarPoint.y);
    				checkdate(true);
    			}
    			if(ResultContainer.bLockMap){
    				setCenter(ResultContainer.mCarPoint);
        		}
        		setCarAndCell();
    			setDefaultCity();
        		refreshWithNoThread();
        		setCtrPointAddr();
    		}
    		break;
    	default:
    		// Lost fix: real-time guidance stops and the browsing controls return; a running
    		// simulation keeps its panels.
    		if(bGPSConnected){
    			bGPSConnected = false;
    		}
    		setCarAndCell();
    		if(bHaveRoute&&!bSimulationNavi){
            	bRealTimeNavi = false;
        		ll_navi_top.setVisibility(View.GONE);
    	    	ll_navi_left.setVisibility(View.GONE);
    			ll_navi_midle.setVisibility(View.GONE);
    			ll_navi_other.setVisibility(View.GONE);
    			if(tv_weather.getText().toString().length()>0){
    				ll_navi_view.setVisibility(View.VISIBLE);
    			}
    			ll_navi_ad.setVisibility(View.VISIBLE);
    			if(ResultContainer.bFullFunction){
    				btn_map_tmc_manager.setVisibility(View.VISIBLE);
    				btn_map_aitalk.setVisibility(View.VISIBLE);
    			}
    			rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
    			rl_navi_north_icon.setVisibility(View.VISIBLE);
    			setExpandViewEnable(false);
    			showExpandView(false);
        	}
    		tv_map_gps_statenum.setTextColor(Color.BLACK);
    		refreshWithNoThread();
    		setGPSstateNum(0);
    		break;
    	}
    }
    // ---------取默认城市,设置搜索指定城市(历史城市)-----
	private void setDefaultCity() {
		// On the first fix, stores the car's city as the default and moves it to the front of the
		// comma-separated history, dropping its earlier entry. Example: history "5,12,7" and city
		// 12 give "12,5,7,".
		if (GpsInfo.bFirstConnected) {
			GpsInfo.bFirstConnected = false;
			Point pt = ResultContainer.mCarPoint;
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(pt.x, pt.y);
			ResultContainer.setLastTermData(cityID,this);
			CityBusSearchActivity.cityBusid = cityID;
			ResultContainer.default_cityList = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
			StringBuffer citys = new StringBuffer();
			String[] ss = ResultContainer.getHistoryCity(this).split(",");
			for (String city : ss) {
				if (Integer.parseInt(city)!=cityID) {
					citys.append(city+",");
				}
			}
			ResultContainer.setHistoryCity(cityID+","+citys.toString(),this);
		}
	}
	
    // ---------是否暂停实时导航-----
    @Override
    public boolean isSuspended() {
    	// The engine should not step real-time navigation during overviews, simulation, or while
    	// disabled.
    	DebugManager.println("MMapActivity","=================isSuspended");
        return bViewRoute||bSimulationNavi||!enableNavi;
    }

 // ----------------刷新导航时实时的导航信息
	private void stepNaviData(NaviRealtimeData _mNaviRealtimeData) {
		// One navigation step: idle handling, guidance, redraw, and the scale and zoom buttons for
		// the flat views.
		lockRunnable();
    	setNavInfo(_mNaviRealtimeData);
    	refreshWithNoThread();
		if(Configs.SETTINGS_MAPTYPE!=0||bViewRoute||NaviSwitch.b25DMap){
			setMapScale();
			checkZoomBtnAvail();
		}
    }

	// ----------------实时导航:首次进入时开始导航,否则刷新导航信息
	private void stepRealTimeNavi(NaviRealtimeData _mNaviRealtimeData) {
		// With a route, the first sample starts real-time navigation and draws, and later samples
		// update it. Without a route the car still follows the fix.
		DebugManager.println("MMapActivity","[P0]stepRealTimeNavi");
		if(bHaveRoute){
			if(_mNaviRealtimeData!=null){
				if(!bRealTimeNavi){
					startTimeNavi();
					MapbarJNI.getInstance(this).getMapBuffer();
					mMapView.drawCanvas(ResultContainer.mMapImageRGB);
					mMapView.invalidate();
					setZoom(3);
				}else{
					stepNaviData(_mNaviRealtimeData);
				}
			}
		}else if(_mNaviRealtimeData!=null){
			setTurnImage(_mNaviRealtimeData);
			refreshWithNoThread();
		}
	}

	// ----------------按home键时暂停模拟导航
	public void onHomeKeyDown() {
		// Remembers the user pause, pauses, and hides the expanded view; checkHomeKeyDown undoes
		// this on return.
		if(bSimulationNavi){
			ResultContainer.isHomeKeyOn = true;
			oldPauseSimulationNavi = bPauseSimulationNavi;
			pauseSimulationNavi(true);
			setExpandViewEnable(false);
			showExpandView(false);
		}
	}

	// ----------------退出时结束模拟导航
	public void exitWithSimulation() {
		// Ends a running simulation with sound off.
		if(bSimulationNavi){
			setSoundEnable(false);
			stopSimulationNavi();
		}
	}

	// ----------------从home键返回时恢复模拟导航
	public void checkHomeKeyDown() {
		// Back from Home outside overview: simulation state and the remembered pause come back
		// (not while an alert is open), and the lock is applied again.
		if(!bViewRoute&&ResultContainer.isHomeKeyOn){
			ResultContainer.isHomeKeyOn = false;
			bSimulationNavi = true;
			bRealTimeNavi = false;
			if(!isShowDialog){
				if(oldPauseSimulationNavi){
					pauseSimulationNavi(true);
				}else{
					pauseSimulationNavi(false);
				}
			}
			lockMap(ResultContainer.bLockMap);
			setSimulationIcon();
		}
	}

	// ----------------开始或停止语音识别
	private void setRecording(boolean record) {
		// The grammar is rebuilt on every state change, before recognition starts or stops.
		if(isRecording!=record){
			MapbarJNI.getInstance(this).buildAitalkGrammar();
			if(record){
				isRecording = true;
				btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_start_bg);
				MapbarJNI.getInstance(this).getMAitalkManager().startAitalk("map");
			}else{
				isRecording = false;
				btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_default_bg);
				MapbarJNI.getInstance(this).getMAitalkManager().stopAitalk();
			}
		}
	}

	// ----------------语音识别消息:785时复位录音按钮
	@Override
	public void onReceiveMessage(int msgCode) {
		// Message 785 resets the recording state and button.
		switch (msgCode) {
		case 785:
			isRecording = false;
			btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_default_bg);
			break;
		default:
			break;
		}
	}
	private ListView commandList;
	private CheckBox cb_hide_aitalk_confirm;
	private SmsReceiverBroadCast smsReceiver;
	private boolean isRegisterSmsReceive = false;

	/**
	 * True while a 3D pad control is repeating; m3DCtlHandler stops when it clears.
	 */
	private boolean bDo3DCtl;
	/**
	 * True while the centre control's continuous rotation is on.
	 */
	private boolean isRound3D;
	
	/**
	 * 处理语音命令识别结果
	 */
	@Override
	public void onResult(MAitalkResult result) {

		// Voice command by the first slot's item id: 1 search, 2 nearby, 3 route manager, 4 start
		// simulation, 5 and 6 relock, 7 and 8 route to useful address 1 or 2, 9 and 10 sound on or
		// off, 11 exit, 12 and 13 zoom, 14 and 15 day or night, 16 to 18 map type. Commands 1 to
		// 4, 7 and 8 are refused during simulation.
		if (!bKillThread) {
			if (result == null || result.mSlotList.isEmpty()) {
				Toast.makeText(this, getString(R.string.toast_text_retry),
						2000).show();
				return;
			}

			MAitalkSlot mas = result.mSlotList.get(0);
			int menuId = mas.mItemIds[0];
			
			//模拟导航中，不可执行搜索、附近、路线管理、开始导航、查看常用地址
			if ((menuId == 1 || menuId == 2 || menuId == 3 || menuId == 4||menuId==7||menuId==8) && bSimulationNavi) {
				Toast.makeText(this, getString(R.string.toast_text_issimulation), Toast.LENGTH_SHORT).show();
				return;
			}
			
			switch (menuId) {
			case 1:
				onClick(btn_map_search);
				break;
			case 2:
				onClick(btn_map_nearby);
				break;
			case 3:
				if (bHaveRoute) {
					toRouteManagerActivity();
				} else {
					Toast.makeText(this, getString(R.string.toast_text_cannotroutemanager),
							2000).show();
				}
				break;
			case 4:
				if (bHaveRoute) {
					if (mMenuInflater != null) {
						cleanMenu();
						mMenuInflater.inflate(R.menu.map_simnavi_options_menu,
								mMenu);
					}
					setOptionVisibility(View.GONE);
					map_action = 6;
					checkAction();
				} else {
					Toast.makeText(this, getString(R.string.toast_text_noroute),
							2000).show();
				}
				break;
			case 5:
			case 6:
				onClick(btn_map_view_route);//面板
				break;
			case 7:
			case 8:
				//查看信息
				boolean isNoAddr = false;
				
				Vector<POIObject> vUsefulPois = srUsefulAddr == null ? null : srUsefulAddr.getPOIs();
				if (vUsefulPois == null || vUsefulPois.isEmpty()) {
					isNoAddr = true;
				}
				if(!isNoAddr){
					int index = 0;//菜单第七项取常用地址第一项
					if (menuId == 8) {
						index=1;//菜单第八项取常用地址第二项
						if (index+1>vUsefulPois.size()) {
							isNoAddr = true;
						}
					}
					if(!isNoAddr){
						POIObject mPoi = vUsefulPois.get(index);
						if (mPoi == null) {
							isNoAddr = true;
						}
						if(!isNoAddr){
							if (mPoi != null && (mPoi.getLat() == 0||mPoi.getLon()==0)) {
								isNoAddr = true;
							}
							if (!isNoAddr) {
								// Action 1 makes checkAction route to the chosen useful address.
								map_action = 1;
								ResultContainer.mPOIObject = mPoi;
								checkAction();
							}
						}
					}
				}
				if (isNoAddr) {
					Toast.makeText(this, getString(R.string.toast_text_setaddress),
	                    	2000).show();
				}
				break;
			case 9:
				if (!ResultContainer.bSoundEnable) {
					setSoundEnable(!ResultContainer.bSoundEnable ? true : false);
				}
				break;
			case 10:
				if (ResultContainer.bSoundEnable) {
					setSoundEnable(!ResultContainer.bSoundEnable ? true : false);
				}
				break;
			case 11:
				dialogShow(getString(R.string.dialog_message26));
				break;
			case 12:
				onClick(btn_zoomin);
				break;
			case 13:
				onClick(btn_zoomout);
				break;
			case 14:
				SettingsUtils.updateState(MMapActivity.this, 3,
						0, 0);
				MapbarJNI.getInstance(MMapActivity.this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
				refreshWithNoThread();
				break;
			case 15:
				SettingsUtils.updateState(MMapActivity.this, 3,
						1, 0);
				MapbarJNI.getInstance(MMapActivity.this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
				refreshWithNoThread();
				break;
			case 16:
				// The type is set before the compass click, which moves on to the next type: 16
				// ends in type 2, 17 in 1 and 18 in 0.
				Configs.SETTINGS_MAPTYPE = 0;
				onClick(btn_navi_north_icon);
				break;
			case 17:
				Configs.SETTINGS_MAPTYPE = 2;
				onClick(btn_navi_north_icon);
				break;
			case 18:
				Configs.SETTINGS_MAPTYPE = 1;
				onClick(btn_navi_north_icon);
				break;
			
			}
		}
	}
	
	public void showTalkDialog() {
		// Hands voice input to VoiceCommandActivity, replacing this screen.
		ResultContainer.destroyAll();
		Intent taskIntent = new Intent();
		taskIntent.setClass(MMapActivity.this, VoiceCommandActivity.class);
		taskIntent.putExtra("FROM_WHERE", 1);
		startActivity(taskIntent);
		MMapActivity.this.finish();
	}

	/**
	 * Pauses the simulation and lists the command words from the "word" tags of assets/menu.xml,
	 * so a failed read leaves a single empty row. OK stores setting 19 when "don't show again" is
	 * ticked and starts recognition; every way out resumes the simulation.
	 */
	public void showAitalkDialog() {

		if (bSimulationNavi) {
			pauseSimulationNavi(true);
		}
		View aitalkView = LayoutInflater.from(MMapActivity.this).inflate(
				R.layout.layer_aitalk_confirm, null);
		commandList = (ListView) aitalkView.findViewById(R.id.lv_aitalk_command);
		commandList.setItemsCanFocus(false);
		
		StringBuffer str = new StringBuffer();
		try {
			InputStream is = getAssets().open("menu.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");

			int event = parser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT://文档的开始
					break;
				case XmlPullParser.START_TAG://元素的开始
					if ("word".equals(parser.getName())) {
						str.append(parser.nextText());
						str.append(",");
					}
					break;
				case XmlPullParser.TEXT://文本
					break;
				case XmlPullParser.END_TAG://元素的结束
					break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
		}

			
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, str.toString().split(","));
		commandList.setAdapter(adapter);
		
		cb_hide_aitalk_confirm = (CheckBox) aitalkView.findViewById(R.id.cb_hide_aitalk_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.title_aitalk))
		.setView(aitalkView)
		.setPositiveButton(getString(R.string.button_text_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (cb_hide_aitalk_confirm.isChecked()) {
									SettingsUtils.updateState(MMapActivity.this,
											19,
											1, 0);
								}
								setRecording(true);
								if (bSimulationNavi) {
									pauseSimulationNavi(false);
								}
							}
						})
		.setNegativeButton(getString(R.string.button_text_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (bSimulationNavi) {
									pauseSimulationNavi(false);
								}
							}
						})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (bSimulationNavi) {
					pauseSimulationNavi(false);
				}
			}
		});
		builder.show();
	}

	public void registerSmsReceive() {
		// Registered once, before the first SMS is sent.
		if (smsReceiver == null && !isRegisterSmsReceive) {
			smsReceiver = new SmsReceiverBroadCast();
			registerReceiver(smsReceiver, new IntentFilter("ExternalToSms"));
			isRegisterSmsReceive = true;
		}
	}
	/**
	 * Reports the sent result of the ExternalToSms broadcast: RESULT_OK is success, any other code
	 * failure.
	 */
	private class SmsReceiverBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			int code = this.getResultCode();
			switch (code) {
			case Activity.RESULT_OK:
				Toast.makeText(MMapActivity.this, getString(R.string.loc_message_sending_success), 3000)
						.show();
				break;
			default:
				Toast.makeText(MMapActivity.this, getString(R.string.loc_message_sending_fail), 3000).show();
				break;
			}
		}

	};
	/**
	 * Province last checked for missing map data; isChangeCity compares against it.
	 */
	private int province_Id;
	private boolean firstGps;

	// 点击检查是否已切换城市
	private boolean isChangeCity(Point pt) {
		// City -1 means no position, and province 0 means the city is itself top level. Returns
		// true only when the province differs from the last one, which it then remembers.
		boolean isNewPrivence = false;
		if (pt != null) {
			int CityID = MapbarJNI.getInstance(this).getCityIDByPoint(pt.x, pt.y);
			if (CityID != -1) {// -1为没有定位
				int ProvinceID = MapbarJNI.getInstance(this).getCityParentById(CityID);
				// ProvinceID 为0 时以城市ID作为省级ID
				ProvinceID = (ProvinceID == 0) ? CityID : ProvinceID;
				if (ProvinceID != province_Id) {
					isNewPrivence = true;
					province_Id = ProvinceID;
				}
			}
		}
		return isNewPrivence;
	}

	// 检查数据是否下载完整，参数为省级ID
	private boolean isHaveDate(int provinceId) {
		
		// A province's data counts as present when both <name>_fat.evf and <name>.evf exist in the
		// data folder. A complete province, or one without a file name, hides a shown missing-data
		// panel.
		boolean isDate = true;
		//省级id转换为对应世界图数据文件名
		String worldFileName = MapbarJNI.getInstance(this).getWorldFileName(provinceId);
		if (worldFileName != null && worldFileName.length() > 0) {
			File fat_file = new File(Configs.MAPBAR_DATA_PATH, worldFileName + "_fat.evf");
			File commonFile = new File(Configs.MAPBAR_DATA_PATH, worldFileName + ".evf");
			
			if(!fat_file.exists()||!commonFile.exists()){
				isDate = false;
			}else if (isToastShow) {
				toastView.setVisibility(View.GONE);
				isToastShow = false;
			}
		} else if (isToastShow) {
			toastView.setVisibility(View.GONE);
			isToastShow = false;
		}
		return isDate;
	}

	// 显示Toast
	private void showToast(String message, String provinceName) {
		// In-layout panel offering a data download for the missing province; when already shown
		// only the text changes.
		ResultContainer.missDate=provinceName;

		// 已显示时只更新提示内容
		if (isToastShow) {
			((TextView) toastView.findViewById(R.id.message)).setText(message);
			toastView.setVisibility(View.VISIBLE);
		} else {

			toastView = (LinearLayout) findViewById(R.id.mytoast);
			RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) toastView.getLayoutParams());
			lp.topMargin = ResultContainer.SCREEN_HEIGHT / 2;
			toastView.setLayoutParams(lp);
			TextView textView = (TextView) toastView.findViewById(R.id.message); 
			textView.setText(message);

			Button btDownload = (Button) toastView.findViewById(R.id.btn_ok);
			Button btcancle = (Button) toastView.findViewById(R.id.btn_cancel);
			btcancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isToastShow = false;
					toastView.setVisibility(View.GONE);
				}
			});

			btDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isToastShow = false;
					Intent intent = new Intent();
					intent.setClass(MMapActivity.this, LoadDataTabActivity.class);
					intent.putExtra("FROM_WHERE", 1);
					startActivity(intent);
					MMapActivity.this.finish();
				}
			});

			toastView.setVisibility(View.VISIBLE);
			isToastShow = true;
		}
	}

	/**
	 * Missing-data warning when the cursor enters a new province. A call with gpsChange true works
	 * only before the first check, while calls with false work every time.
	 */
	private void checkdate(boolean gpsChange) {

		if (NaviSwitch.isOpenDataDownload && gpsChange&&!firstGps) {

			if (isChangeCity(MapbarJNI.getInstance(this).getCursorPoint())) {
				if (!isHaveDate(province_Id)) {
					String name=MapbarJNI.getInstance(this).getCityNameById(province_Id);
					String message = String.format(getString(R.string.nodate_mapview),name);
					showToast(message,name);
				}
			}
			firstGps = true;
		}
		if (NaviSwitch.isOpenDataDownload && !gpsChange) {
			if (isChangeCity(MapbarJNI.getInstance(this).getCursorPoint())) {
				if (!isHaveDate(province_Id)) {
					String name=MapbarJNI.getInstance(this).getCityNameById(province_Id);
					String message = String.format(getString(R.string.nodate_mapview),name);
					showToast(message,name);
				}
			}
			firstGps = true;
		}
	}

	/**
	 * Grid entries for the POI options; a disabled entry is greyed, and a divider is hidden where
	 * divHidden says.
	 */
	private class OperateAdapter extends BaseAdapter {

		private String[] operates;
		private boolean[] oprBtnUnEnable;
		private boolean[] divHidden;

		public OperateAdapter(String[] opr, boolean[] unEnable, boolean[] hidden) {
			this.operates = opr;
			this.oprBtnUnEnable=unEnable;
			this.divHidden=hidden;
		}

		@Override
		public int getCount() {
			return operates != null ? operates.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.gv_manager_list_item, null);
				holder = new ViewHolder();
				holder.tv_operate = (TextView) convertView
						.findViewById(R.id.tv_operate);
				holder.iv_divider = (ImageView)convertView
						.findViewById(R.id.iv_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_operate.setText(operates[position]);
			if(oprBtnUnEnable[position])
			{
				holder.tv_operate.setTextColor(getResources().getColor(R.color.operate_disabled_color));
				holder.tv_operate.setOnClickListener(null);
			}
			holder.iv_divider.setVisibility(divHidden[position]?View.GONE:View.VISIBLE);
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView tv_operate;
			ImageView iv_divider;
		}
	}

	// 摄像头预览Surface回调
	private final class SufaceListener implements SurfaceHolder.Callback {

		/**
		 * Sensor manager used by the orientation listener below.
		 */
		private SensorManager sensorMgr;
		private int ori=-1,priOri=-1;
		private SensorEventListener lsn = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent e) {
				// Takes one reading, then unregisters. x of 5 m/s^2 or more gives 0, -5 or less
				// gives 180, and anything between gives 90 degrees for the camera.
				sensorMgr.unregisterListener(lsn);
				int x=(int)e.values[0];
				if(x>=5)ori=0;
				else if(x<=-5)ori=2;
				else ori=1;
				if(priOri!=ori){
					changeOrientation(ori*90);//翻转回正
					priOri=ori;
				}
			}
			@Override
			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};

		/**
		 * Display rotation 0 is treated as 2, then (o - 1) * 90: rotation 1 gives 0, rotations 2
		 * and 0 give 90, rotation 3 gives 180.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera != null) {
				int o = getWindowManager().getDefaultDisplay().getRotation();
				if(o==0)o=2;
				changeOrientation((o-1)*90);//横屏
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
				btn_navi_ar.setEnabled(true);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (camera == null) {
				try {
					camera = Camera.open();
					// 为设置摄像头SurfaceView来实现预览功能
					camera.setPreviewDisplay(cameraView.getHolder());
				} catch (Exception e) {
					surfaceDestroyed(null);
					onClick(btn_map_aitalk);
				}
				priOri=-1;
			}
		}

		// 设备不支持某些图片尺寸，获取摄像头支持的图片尺寸中查取与屏幕大小差值最小的尺寸
		private void setParameters(Camera.Parameters parameters) {
			// Picks the supported picture size closest in area to the screen, ties going to the
			// later size; preview and picture both use it. Example: on 480x800 (384000), 640x480
			// (307200) beats 1280x720 (921600).
			int w = 0, h = 0, proS = 0;
			for (Camera.Size size : parameters.getSupportedPictureSizes()) {
				int pro = Math.abs(width * height - size.width * size.height);
				if (w == 0) {
					w = size.width;
					h = size.height;
					proS = pro;
					continue;
				}
				if (pro <= proS) {
					w = size.width;
					h = size.height;
					proS = pro;
				}
			}
			parameters.setPreviewSize(w, h);
			parameters.setPictureSize(w, h);
		}

		/**
		 * 改变摄像头的方向
		 */
		private void changeOrientation(int value) {
			// Stops the preview, sets the display rotation on API 8 and later, restarts the
			// preview, and enables the AR button again.
			String o = "landscape";
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				o = "portrait";
			}
			if (camera != null) {
				camera.stopPreview();
				camera.getParameters().set("orientation", o);
				camera.getParameters().setRotation(value);
				camera.getParameters().set("rotation", value);
				btn_navi_ar.setEnabled(true);
				if(Build.VERSION.SDK_INT>=8)
				camera.setDisplayOrientation(value);
				camera.startPreview();
			}
		}

		// 加速度传感器感应
		private void startSensor(){
			// Reads the accelerometer at game rate until the first reading arrives.
			sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorMgr.registerListener(lsn, sensor,SensorManager.SENSOR_DELAY_GAME);
			btn_navi_ar.setEnabled(true);
		}
	}

	/**
	 * Touch handler of the 3D pad. Down on an arrow (0 to 3) starts repeating and stops continuous
	 * rotation, and up stops it; the centre (4) toggles continuous rotation on release. Returns
	 * false so the view still gets the event.
	 */
	private class TouchListener implements View.OnTouchListener {

		private int guiMark = -1;

		public TouchListener(int _guiMark) {
			guiMark = _guiMark;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int gesture = event.getAction();
			switch (gesture) {
			case MotionEvent.ACTION_DOWN:
				if (guiMark != 4) {
					isRound3D = false;
					m3DCtlHandler.removeMessages(4);
					bDo3DCtl = true;
					m3DCtlHandler.sendEmptyMessage(guiMark);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 标记4为3D旋转：抬起时切换开始/停止
				if (guiMark == 4) {
					if (isRound3D) {
						isRound3D = false;
						bDo3DCtl = false;
						m3DCtlHandler.removeMessages(guiMark);
					} else {
						isRound3D = true;
						bDo3DCtl = true;
						m3DCtlHandler.sendEmptyMessage(guiMark);
					}
				} else {
					bDo3DCtl = false;
					m3DCtlHandler.removeMessages(guiMark);
				}
				break;
			default:
				break;
			}
			return false;
		}
	}
}
