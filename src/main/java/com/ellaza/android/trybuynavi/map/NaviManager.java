/*
 * A process-wide singleton that ties together the map view, the navigation engine controller,
 * location fixes and POI search for the navigation screen. setMapView must run before init, which
 * wires this instance in as map, touch and navigation listener, restores saved preferences
 * (center, zoom, route type, voice modes) and creates the overlay layers for search results, route
 * start, end and via markers, and the user's saved places. A route request runs from startRoute
 * through requestRoute and startCalcRouteByCondition. That path either checks city authorization
 * by chained offline inverse geocoding or starts the calculation directly. Engine progress arrives
 * in onNaviProcessEvent and is posted to mHandler, which updates dialogs, toasts and map modes.
 * View updates go out through sendNaviViewEvents to every registered NaviViewEvents, and map
 * attribute changes are relayed to the registered simple listeners.
 */
package com.ellaza.android.trybuynavi.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.framework.Global;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.gps.GPSDebug;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.mapbarmap.util.cursor.MapCursorHelper;
import com.ellaza.android.mapbarmap.util.cursor.MapCursorUIHelper;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.listener.OnMapAttrsChangeListener;
import com.ellaza.android.maps.listener.OnMapTouchListener;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.MRouteInfo.MActionInfo;
import com.ellaza.android.naviengine.MRouteInfo.RouteSegInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.naviengine.NavigationListener;
import com.ellaza.android.naviengine.ProcessEvent;
import com.ellaza.android.naviengine.RoutePoiObject;
import com.ellaza.android.overlay.GLAnnotIconInfo;
import com.ellaza.android.overlay.MMarker;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.search.offline.MPoiSearcher;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.city.util.CityUtil;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseNaviDataItem;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.map.view.MNaviElements;
import com.ellaza.android.trybuynavi.map.view.MapViewEvent;
import com.ellaza.android.trybuynavi.map.view.MapViewFactory;
import com.ellaza.android.trybuynavi.map.view.NaviViewEvents;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.option.view.OptionGpsTraceEvent;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.DialogUtil;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.MapToolsUtil;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.Utility;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.map.MapView;
import com.ellaza.map.PolylineOverlay;
import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.TmcSections;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The one instance is registered in init as map-attribute listener, map-touch listener, navigation
 * listener and result listener of the center inverse-geocode searcher, so all of these callbacks
 * land on the same shared state below.
 */
public class NaviManager implements NavigationListener,
		OnMapTouchListener,OnMapAttrsChangeListener, SearcherListener {
	/**
	 * These handler codes are 18, 19 and 20 in decimal, so they never collide with the MSG_ and
	 * MST_ codes 0 to 17 that mHandler also switches on.
	 */
	private final int MSG_REQUEST_ROUTE = 0x12;
	private final int MSG_REQUEST_ROUTE_NOPLAY = 0x13;
	private final int MST_NODATA_ERROR = 0x14;
	/**
	 * Reported by callers as the obj of view event 20; sendNaviViewEvents then tells
	 * MapbarExternal whether the ar screen was entered (onResume) or left (onPause).
	 */
	public enum NaviViewType {
		ar, maps
	}

	/**
	 * Eagerly created and reached only through getNaviManager; its fields stay null until
	 * setMapView and init have run.
	 */
	private static NaviManager naviManager = new NaviManager();
	public NaviMapView mNaviMapView;
	/**
	 * Results go to this class's onResult, which rewrites the application's center POI and
	 * broadcasts its area as view event 30.
	 */
	private POISearcher inverseGeocodeSearcher;// 反向地址解析
	/**
	 * Its listener is endResult, which does nothing with the result.
	 */
	private POISearcher inverseGeocodeSearcher_end;// 反向地址解析
	private NaviController mNaviController;
	private List<NaviViewEvents> naviViewEventses = new ArrayList<NaviViewEvents>();
	/**
	 * True while the user is picking a point on the map; changed only through setGetPoint, which
	 * also toggles the cursor and the car icon.
	 */
	private boolean getPoint = false;
	/**
	 * Set to true whenever the engine reports routing events 3 or 4.
	 */
	private boolean isWaitingForRoute = true;
	/**
	 * Markers for the current search result list built by addPoiOverLays; showPois moves focus
	 * between them.
	 */
	private OverLayPoints pointsOverLay;
	/**
	 * Destination candidate markers from addPoiOverLaysEnd; cleared as soon as the engine starts
	 * computing a route (events 3 and 4) or a route is replaced (event 6).
	 */
	private OverLayPoints endpointsOverLay;
	/**
	 * Start, end and up to three via markers of the computed route, filled by initRouteInfo and
	 * emptied by cleanEnd.
	 */
	private OverLayPoints overlStart;
	private OverLayPoints overlEnd;
	private OverLayPoints overlVia1, overlVia2, overlVia3;
	private MapController mMapViewController;
	private ProgressDialog mProgressDialog;
	/**
	 * When true, the first cell fix in onLocationChanged does not recenter the map.
	 */
	public boolean doNotLockMapFirstFix = false;
	private LineViewController lineController;
	/**
	 * No-op listener, so destination inverse-geocode results are dropped.
	 */
	private SearcherListener endResult = new SearcherListener(){
		public void onResult(Object info, int taskId, int error){
		};
	};

	/**
	 * Markers for favorites, history and often-used addresses; unlike the other layers it is
	 * flagged with setMyPoints(true).
	 */
	private OverLayPoints myPoiList;
	/**
	 * Layer for the focused bubble marker; callers clean it before adding, so it normally holds
	 * one marker.
	 */
	private OverlayBubble bubbleOverlay;
	private TelephonyManager mTelephonyManager;
	/**
	 * Assigned from the same getController() call as mMapViewController in init; both are used
	 * interchangeably for zoom and center.
	 */
	private MapController mapController;
	private ViewPara naviViewPara;
	private Display display;
	private NaviApplication app;
	private Context context;
	/**
	 * Last fix from the "gps" provider only; returned by getLocation.
	 */
	private Location loc;
	private NaviLocation naviLocation;
	private View mapBubble;// 外骨骼地图浮层
	private WubaShowChanged changed;
	private ObdShowChanged obdShowChanged;
	private POIObject getPointPoiObject;// 外骨骼数据
	private MapViewEvent mapViewEvent;
	private ViewPara getPointVp;
	/**
	 * Set by each GPS fix and by engine event 12, cleared by engine event 13; initRouteInfo reads
	 * it to choose the next-road hint.
	 */
	private boolean gpsLocationed = false;
	/**
	 * Keeps view event 45 to the very first location fix after startup.
	 */
	private int locationCounter = 0;
	/**
	 * Counts cell fixes; while it is zero the next cell fix recenters the map.
	 * cellLocationControl(true) resets it, and a fit-all result display bumps it so a late first
	 * fix cannot move the map away.
	 */
	private int cellLocationCounter = 0;
	private boolean bFirstLocation = true;

	public static final int ACTION_TO_NAVIVIEW = 3001;

	/**
	 * Reference position for address refreshes, in 1e-5 degree units; cell fixes set it directly
	 * and updateCity moves it once the position drifts far enough.
	 */
	int lastLon = 0;
	int lastLat = 0;

	/**
	 * Any message hides the tip; showButtonTip(true) posts message 0 with a 3000 ms delay, so each
	 * tip disappears three seconds after it is shown.
	 */
	private Handler mTipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showButtonTip(false);
		}
	}; // 使用此Handler延迟发送一个Message控制Button的提示Tip是否显示
	private TextView mTipTextView; // 用来显示Button提示Tip的View
	private LayoutParams mTipLayoutParams;
	private CellLocationProvider mCellLocationProvider;

	// 路线规划详情
	private List<String> routeInfoList;
	private List<TmcSections> routeTmcSection;
	/**
	 * Marker letters for multi-result lists; indexes below 0 use A and indexes above 19 use T, so
	 * the 21st and later results all show T.
	 */
	String[] charArray = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T" };
	/**
	 * Route summary built by initRouteInfo, or the latest engine data forwarded by
	 * onNaviDataChange; getNaviData hands it out.
	 */
	private NaviData curNaviData;
	private List<POIObject> poiList;
	/**
	 * Reset to 0 at the start of each result display; every index in the marker loops is taken
	 * relative to it.
	 */
	private int stationNum = 0;
	/**
	 * Index of the focused search result; showPoi steps from it and showPois clamps it to the
	 * list.
	 */
	private int poiIndex = 0; // 当前被放大展示的POI
	/**
	 * Route preference 0 to 3 as named in RouteType and getRouteType; reloaded from preference
	 * "routeType" in init and saved back in destory.
	 */
	public int routeType = 0;
	private POIObject myPos;
	private Point myPosGeo;
	private NaviLineOverlay naviLine;
	private static int[] pics = { R.drawable.ic_list_pop1,
			R.drawable.ic_list_pop2, R.drawable.ic_list_pop3,
			R.drawable.ic_list_pop4, R.drawable.ic_list_pop5,
			R.drawable.ic_list_pop6, R.drawable.ic_list_pop7,
			R.drawable.ic_list_pop8, R.drawable.ic_list_pop9,
			R.drawable.ic_list_pop10 };

	/**
	 * Set by startRoute from arg2 or by mustToNavi; MSG_INIT_ROUTEUI reads it once to open the
	 * navigation view, then resets it.
	 */
	private boolean toNavi = false;

	private ZoomChanged zoomChangedListener;
	private MapNightChaged nightChaged;
	private ScaleChanged scaleChangedListener;
	/**
	 * Current maneuver index for the previous/next route step display; showRouteInfo clamps it to
	 * the action list.
	 */
	private int index = 0;
	public static final int OFFLINEMAXRESULTNUMBER = 200;
	private int startPosition;

	/**
	 * Latest pending authorization check; an inverse-geocode result is acted on only if its
	 * listener is this item's listener, so replies to older requests are ignored.
	 */
	private RouteHistoryItem mLastRouteItem = null;
	/**
	 * Destination of the request in progress; route success (event 5) uses it to search for
	 * parking nearby, then sets it back to null.
	 */
	private POIObject mEndPOIObject = null;

	public OverLayPoints getPointsOverLay() {
		return pointsOverLay;
	}

	public ViewPara getGetPointVp() {
		return getPointVp;
	}

	public NaviLocation getNaviLocation() {
		return naviLocation;
	}

	// 地图或外骨骼button点击
	public void sendAction(ViewPara viewPara) {
		mapViewEvent.sendAction(viewPara);
	}

	@SuppressWarnings("unused")
	private static final String ENDPOINTLAT = "endpointlat";
	@SuppressWarnings("unused")
	private static final String ENDPOINTLON = "endpointlon";

	/**
	 * Private so that getNaviManager's instance stays the only one.
	 */
	private NaviManager() {
	}

	public static NaviManager getNaviManager() {

		return naviManager;
	}

	public void setMapView(NaviMapView v) {
		this.mNaviMapView = v;

	}

	public OverlayBubble getBubbleOverlay() {
		return bubbleOverlay;
	}

	public Display getDisplay() {
		return display;
	}

	/**
	 * The cast holds only if init was given an Activity; any other Context raises
	 * ClassCastException here.
	 */
	public Activity getMainActivity() {
		return (Activity) context;
	}

	/**
	 * Filled in init; onLocationChanged null-checks it so fixes arriving before init do not fail.
	 */
	SharedPreferences sp;
	/**
	 * mNaviMapView must already be set through setMapView, since the first steps attach listeners
	 * to it and take the map and navigation controllers from it.
	 */
	public void init(Context context) {

		this.context = context;
		app = (NaviApplication) context.getApplicationContext();

		// 设置地图数据监听
		mNaviMapView.setOnMapAttrsChangeListener(this);
		mapController = mNaviMapView.getController();

		// 设置地图监听
		mNaviMapView.setOnMapTouchListener(this);
		mMapViewController = mNaviMapView.getController();
		mNaviController = mNaviMapView.getNaviController();
		WindowManager wDm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wDm.getDefaultDisplay();
		// The engine is initialized with the map data directory and the resource file under it
		// before any other engine call such as playText or setCenter.
		mNaviController.init(SdcardExtendUtil.getSdcardMapbarPath(), "", SdcardExtendUtil.getSdcardMapbarPath()
				+ "other/Resource.irf", display);
		app.setbNaviInited(true);

		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The welcome prompt is spoken unless preference "welcomevoice" has been set to false; a
		// missing key counts as true.
		if (sp.getBoolean("welcomevoice", true)) {
			mNaviController.playText("欢迎使用图八智能语音导航");
		}
		// The tracing handler is created before initNaviController, which sets
		// OptionGpsTraceEvent.isTraceing from preferences, so the check just below sees the saved
		// setting.
		mTracingHandler = new TracingHandler();
		initNaviController();
		if (OptionGpsTraceEvent.isTraceing) {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setStyle(Style.FILL);
			mPaint.setARGB(0x96, 0x0A, 0x0A, 0x0A);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(Color.parseColor("#1aeae3"));
			Path p = new Path();
			p.addRect(0, 0, 8, 8, Path.Direction.CCW);
			PathEffect effects = new PathDashPathEffect(p, 12, 0,
					PathDashPathEffect.Style.ROTATE);
			mPaint.setPathEffect(effects);
			// One second later TracingHandler loads and draws up to ten stored trace files in the
			// background.
			mTracingHandler.sendEmptyMessageDelayed(MSG_LOCATION, 1000);
		}
		MapCursorUIHelper.getInstance().init(
				getMainActivity().findViewById(R.id.cursor_distance));
		mNaviController.setNavigationListener(this);
		mNaviController.setNaviType(0);

		// Operation type 1 is the mode used whenever no route is being followed; MSG_INIT_ROUTEUI
		// switches to 0 once a route is ready and MSG_NAVI_END sets 1 again.
		mNaviController.setMapOperationType(1);
		int lat = sp.getInt("center_position_lat", 0);
		int lon = sp.getInt("center_position_lon", 0);
		// Zero is the "never saved" default, so a center is restored only when both stored
		// coordinates are positive; negative coordinates are never restored either.
		if (lat > 0 && lon > 0) {
			mNaviController.setCenter(new Point(lon, lat));
		}
		int defZoom = sp.getInt("key_quit_mapzoom", 1);
		// The zoom has a floor of 10, so the default of 1 and any saved value such as 8 both
		// become 10, while a saved 14 stays 14.
		if (defZoom < 10) {
			defZoom = 10;
		}
		mNaviController.zoomTo(defZoom);
		mNaviController.setCarImage(false);

		// 初始化 pinpoint、虚线 等绘制数据
		pointsOverLay = new OverLayPoints();
		// All overlay layers are created here, before naviLocation and before initRouteInfo,
		// because both of those draw into them.
		pointsOverLay.setMyPoints(false);

		endpointsOverLay = new OverLayPoints();
		endpointsOverLay.setMyPoints(false);

		myPoiList = new OverLayPoints();
		myPoiList.setMyPoints(true);

		// 初始化POI点地图绘制的泡泡图
		bubbleOverlay = new OverlayBubble(context, mapController);
		overlEnd = new OverLayPoints();
		overlStart = new OverLayPoints();
		overlVia1 = new OverLayPoints();
		overlVia2 = new OverLayPoints();
		overlVia3 = new OverLayPoints();
		lineController = new LineViewController(context);

		naviLocation = new NaviLocation(context, mNaviMapView, this);
		naviLocation.enableMyLocation();
		naviLocation.enableCompass();

		// A route the engine already holds is turned into markers and summary data right away.
		if (mNaviController.isRouteExist()) {
			initRouteInfo();
		}

		ViewPara vp = new ViewPara();
		vp.setActionType(2022);
		MapViewFactory mapViewFactory = new MapViewFactory();
		// The floating map bubble view comes from the view factory with action type 2022; several
		// methods only toggle its visibility.
		mapBubble = mapViewFactory.createView(context, vp);

		// 获取系统的TelephonyManager服务
		mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// 选定PhoneStateListener的CALL_STATE来监听电话的状态
		try {
			// Call-state changes mute and restore navigation voice through mPhoneListener; a
			// failing registration is only logged, so init continues without it.
			mTelephonyManager.listen(mPhoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 添加反向地址解析监听器
		inverseGeocodeSearcher = new POISearcherImpl(context);
		inverseGeocodeSearcher.setOnResultListener(this);
		// 目的地反向地址解析
		inverseGeocodeSearcher_end = new POISearcherImpl(context);
		// The destination searcher is wired to endResult, whose callback is empty.
		inverseGeocodeSearcher_end.setOnResultListener(endResult);
		initPwebOverlay(mNaviMapView);
		// The saved route type replaces the default of 0; destory writes it back under the same
		// key.
		routeType = sp.getInt("routeType", routeType);
		// Start, end and via markers are cleared at startup; initRouteInfo above draws a restored
		// route into its own layers, and those layers are among the ones cleared here.
		cleanEnd();

		CameraSystem.enableVoice(((NaviApplication) context
				.getApplicationContext()).getCameraBroadcast(context));

		inverseGeocodeSearcher.setParams(3, 200);
		RoutePoiObject poi = new RoutePoiObject();

		poi.setName("地图指定位置");
		// The last origin defaults to the configured map center, named with the
		// map-specified-position label.
		poi.setLon(Config.MAP_CENTER.x);
		poi.setLat(Config.MAP_CENTER.y);
		mNaviController.setLastOrigPoint(poi, true);
		initRouteTmcState();

	}

	/**
	 * 使用sp中的偏好设置
	 */
	private void initNaviController() {
		// If "SETTINGGPSTRACE" is absent it is stored as false and tracing stays off; otherwise
		// the stored flag is copied into OptionGpsTraceEvent.isTraceing.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if(!sp.contains("SETTINGGPSTRACE")){
			Editor ed = sp.edit();
			ed.putBoolean("SETTINGGPSTRACE", false);
			ed.commit();
			OptionGpsTraceEvent.isTraceing = false;
		}else{
			boolean isTrace = sp.getBoolean("SETTINGGPSTRACE", true);
			if(isTrace){
				OptionGpsTraceEvent.isTraceing = true;
			}else{
				OptionGpsTraceEvent.isTraceing = false;
			}
		}
		// All three avoid-road flags are reset to false on every init, whatever the user chose
		// before.
		SharedPreferences.Editor defaultSharedPreferencesEditor = sp.edit();
		defaultSharedPreferencesEditor.putBoolean("AVOIDROADTYPE_HIGHWAY", false);
		defaultSharedPreferencesEditor.putBoolean("AVOIDROADTYPE_SAILINGROUTE", false);
		defaultSharedPreferencesEditor.putBoolean("AVOIDROADTYPE_TOLL", false);
		defaultSharedPreferencesEditor.commit();
		// No-route voice playback follows "ENABLENOROUTEPLAYSTATE", defaulting to enabled; this
		// goes through the singleton, so mNaviController must already be assigned, which init does
		// before calling here.
		if (sp.getBoolean("ENABLENOROUTEPLAYSTATE", true)) {
			getNaviManager().getNaviController().enableNoRoutePlay(true);
		} else {
			getNaviManager().getNaviController().enableNoRoutePlay(false);
		}

		// Preference value 1 selects speak mode 0 and 2 selects 1; the default 3 and any other
		// value select 2.
		int voicePlayType = sp.getInt("VOICEPLAYTYPEKEY", 3);
		if (voicePlayType == 1) {
			getNaviManager().getNaviController().setSpeakMode(0);
		} else if (voicePlayType == 2) {
			getNaviManager().getNaviController().setSpeakMode(1);

		} else {
			getNaviManager().getNaviController().setSpeakMode(2);
		}

		// The navigation-start voice mode is 0 when "NAVIPLAYTYPEKEY" is true or missing, and 1
		// when it is false.
		if (sp.getBoolean("NAVIPLAYTYPEKEY", true)) {
			NaviSession.getInstance().setNaviStartVoiceMode(0);
		} else {
			NaviSession.getInstance().setNaviStartVoiceMode(1);
		}

	}

	/**
	 * Restores the last saved position only when both coordinates are positive; the same POI
	 * object becomes the application's my-position and center POI and the engine's origin and map
	 * center.
	 */
	void setLastPosition(NaviController mNaviController) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		int lat = sp.getInt("my_position_lat", 0);
		int lon = sp.getInt("my_position_lon", 0);
		String name = sp.getString("my_position_name", "");
		String city = sp.getString("my_position_city", "");
		if (lat > 0 && lon > 0) {
			POIObject poi = new POIObject();
			poi.setLon(lon);
			poi.setLat(lat);
			poi.setName(name);
			poi.setCity(city);
			((NaviApplication) context.getApplicationContext())
					.setMyPosPoi(poi);
			((NaviApplication) context.getApplicationContext())
					.setCenterPoi(poi);
			mNaviController.setOrigPoint(poi);
			mNaviController.setCenter(new Point(poi.getLon(), poi.getLat()));
		}
	}

	private void initPwebOverlay(MapView mMapView) {
	}

	// 清除POI点地图绘制的泡泡图
	public void cleanOverlay() {
		// poiList is the caller's list as passed to addPoiOverLays, so clearing it here empties
		// that same list.
		if (poiList != null)
			poiList.clear();
		pointsOverLay.clean();
		if (bubbleOverlay != null) {
			bubbleOverlay.clean();
		}
	}

	/**
	 * Each layer is null-checked because this can run before init has created them.
	 */
	public void cleanEnd() {
		if (overlStart != null)
			overlStart.clean();
		if (overlEnd != null)
			overlEnd.clean();
		if (overlVia1 != null)
			overlVia1.clean();
		if (overlVia3 != null)
			overlVia2.clean();
		if (overlVia3 != null)
			overlVia3.clean();
	}

	public boolean isGpsLocationed() {
		return gpsLocationed;
	}

	/**
	 * Coordinates are stored as int 1e-5 degrees, so a longitude of 116.39712 becomes 11639712;
	 * the application's my-position POI is updated in place and then published along with the fix.
	 */
	public void onLocationChanged(Location location) {
		if ("gps".equalsIgnoreCase(location.getProvider())) {
			this.loc = location;
			// 记录GPS轨迹：追加到readGpsTrace读取的轨迹文件
			if (OptionGpsTraceEvent.isTraceing) {
				GPSDebug.writeGPSdata(location);
			}
		}
		if (sp != null) {
			// The one-time zoom to level 12 on the first fix is stored in preferences, so it
			// happens once per installation rather than once per start.
			if (!sp.getBoolean("first_location", false)) {
				mNaviController.zoomTo(12);
				sp.edit().putBoolean("first_location", true).commit();
			}
		}

		// Sends view event 45 only for the first fix after startup.
		if (locationCounter == 0) {
			getNaviManager().sendNaviViewEvents(45, null);
			locationCounter++;
		}

		POIObject poi = app.getMyPosPoi();
		poi.setLon((int) (location.getLongitude() * 100000.0));
		poi.setLat((int) (location.getLatitude() * 100000.0));
		// A cell fix recenters the map when no real navigation is running, or when it is the first
		// cell fix. In a non-browse operation type it recenters in track mode or on the very first
		// location. The first cell fix also recenters unless doNotLockMapFirstFix is set.
		if ("cell".equalsIgnoreCase(location.getProvider())) {
			if (!mNaviController.isRealNaving() || cellLocationCounter == 0) {
				if (mNaviController.getMapOperationType() != 1) {
					if (app.isTrackMode() || bFirstLocation) {
						bFirstLocation = false;
						mNaviController.setCenter(new Point(poi.getLon(), poi
								.getLat()));
					}
				}
				if (cellLocationCounter == 0) {
					bFirstLocation = false;
					if (!doNotLockMapFirstFix)
						mNaviController.setCenter(new Point(poi.getLon(), poi
								.getLat()));
				}
				cellLocationCounter++;
			}
		} else if (mNaviController != null) {
			if ("gps".equalsIgnoreCase(location.getProvider())) {
				gpsLocationed = true;
				POIObject lastPoi = app.getMyPosPoi();
				if (lastPoi.getLat() != poi.getLat()
						|| lastPoi.getLon() != poi.getLon()) {
					bubbleOverlay.clean();
				}
			}
		}
		poi.setName(context.getString(R.string.mypoi));
		// Cell fixes carry city and address in their extras and move the address reference point
		// directly; every other fix goes through updateCity, which only clears the address once
		// the position has drifted.
		if (location.getExtras() != null) {
			if ("cell".equals(location.getProvider())) {
				poi.setCity(location.getExtras().getString("city"));
				poi.setAddress(location.getExtras().getString("address"));
				lastLon = poi.getLon();
				lastLat = poi.getLat();
			} else {
				updateCity(location, poi);
			}
		} else {
			updateCity(location, poi);
		}
		// The cursor helper gets the new own position before the POI and the raw fix are published
		// to the application.
		MapCursorHelper.getInstance().setMyPoint(poi.getPoint());
		app.setMyPosPoi(poi);
		app.setLocation(location);
	}

	/**
	 * Clears the stored address when either axis moves 100 units (0.001 degree) or more from the
	 * reference point. For example, from a reference of 11639712 to a new 11639850 the difference
	 * is 138, so the address is emptied and 11639850 becomes the new reference.
	 */
	private void updateCity(Location location, POIObject poi) {
		int temp_city_lon = (int) (location.getLongitude() * 100000.0);
		int temp_city_lat = (int) (location.getLatitude() * 100000.0);
		if (Math.abs(temp_city_lon - lastLon) >= 100
				|| Math.abs(temp_city_lat - lastLat) >= 100) {
			lastLon = temp_city_lon;
			lastLat = temp_city_lat;
			poi.setAddress("");
		}
	}

	// //////////////////////导航相关//////////////////////////
	public int getPoiListSize() {
		// Returns 0 before any result list has been shown.
		return poiList != null ? poiList.size() : 0;
	}

	/**
	 * Switches the map to browse mode with track mode off and the map unlocked, then draws one
	 * lettered marker per non-null result, focuses the chosen one and fits or centers the map. The
	 * caller's list is kept as poiList, not copied.
	 */
	public void addPoiOverLays(List<POIObject> poiList, int poiIndex, boolean showAll) {
		stationNum = 0;
		mNaviController.setMapOperationType(1);
		app.setTrackMode(false);
		mNaviController.doLockMap(false);
		getNaviManager().sendNaviViewEvents(291, 1);
		this.poiList = poiList;
		List<POIObject> itemList = poiList;
		// A zero minimum marks an empty bounding box; the first POI fills all four bounds and
		// later POIs widen them.
		int minlat = 0, maxlat = 0, minlon = 0, maxlon = 0;
		for (int i = 0; i < itemList.size(); i++) {
			POIObject poi = itemList.get(i);
			if (poi == null)
				continue;
			MMarker overlay = new MMarker(poi);
			overlay.mIsDetailTip = true;
			if (overlay != null) {
				GLAnnotIconInfo iconInfo = new GLAnnotIconInfo();
				iconInfo.iconId = 2001;
				// 设置图标上的气泡基点
				iconInfo.iconPvoit = new PointF(0.5f, 1);
				// 设置气泡锚点
				iconInfo.tipPvoit = new PointF(0.5f, 0);
				// 自定义描述字符
				if (itemList.size() > 1) {
					if ((i - stationNum) < 0) {
						iconInfo.iconText = charArray[0];
					} else if ((i - stationNum) > 19) {
						iconInfo.iconText = charArray[19];
					} else {
						iconInfo.iconText = charArray[i - stationNum];
					}
					iconInfo.iconTextColor = Color.WHITE;
					iconInfo.iconTextPvoit = new PointF(0.5f, 0.45f);
				}

				MMarker curMarker = new MMarker(poi, iconInfo);
				curMarker.startPosition = this.startPosition;
				curMarker.offsetY -= 7;
				curMarker.mIsDetailTip = false;
				curMarker.setMMarkerIDLeft(101);
				curMarker.setMMarkerIDRight(102);
				pointsOverLay.addOverlay(curMarker);

				// The focused result is chosen modulo 10. With stationNum 0 and poiIndex 13, item
				// 3 gets the detail tip, becomes the application's bubble POI and triggers event
				// 37. The event carries 0 when the focused item is the first result, 1 when it is
				// the last, and -1 otherwise.
				if ((i - stationNum) == ((poiIndex - stationNum) % 10)) {
					Point ctrPt = new Point(poi.getLon(), poi.getLat());
					if (poiList.size() == 1) {
						animateTo(ctrPt);
					}
					curMarker.mIsDetailTip = true;
					pointsOverLay.setFocus(curMarker);
					app.setBubblePoi(poi);
					if ((i - stationNum) == 0) {
						getNaviManager()
								.sendNaviViewEvents(
										37,
										new Object[] { true, 0 });
					} else if ((i - stationNum) == poiList.size() - 1
							- stationNum) {
						getNaviManager()
								.sendNaviViewEvents(
										37,
										new Object[] { true, 1 });
					} else {
						getNaviManager()
								.sendNaviViewEvents(
										37,
										new Object[] { true, -1 });
					}
				}
				if (minlat == 0 && minlon == 0) {
					maxlat = minlat = poi.getLat();
					maxlon = minlon = poi.getLon();
				} else {
					maxlat = maxlat < poi.getLat() ? poi.getLat() : maxlat;
					maxlon = maxlon < poi.getLon() ? poi.getLon() : maxlon;
					minlat = minlat > poi.getLat() ? poi.getLat() : minlat;
					minlon = minlon > poi.getLon() ? poi.getLon() : minlon;
				}
			}
		}
		// 最后要聚焦的是显示搜索列表时选中的那个点
		poiIndex -= stationNum;
		this.poiIndex = poiIndex + stationNum;
		// A single result is shown at zoom 12, but only if the map is zoomed out further than
		// that; closer zoom levels are kept.
		if (poiList.size() == 1) {
			if (mapController.getZoomLevel() < 12.0F) {
				POIObject poi = poiList.get(poiIndex);
				mapController.setZoomAndCenter(12.0F,
						poi.getPoint());
			}
		} else if (poiList.size() > 1) {
			// With focus on the first result and showAll set, the map fits the bounding box two
			// levels further out than MapToolsUtil suggests, so a suggested 14 becomes 12. The
			// cell counter is bumped so the first cell fix will not recenter away from the
			// results.
			if (poiIndex == 0 && showAll) {
				int w = app.getScreenWidth();
				int h = app.getScreenHeight();
				int level = MapToolsUtil.getLevel(w, h, minlat
						/ 100000.0, minlon / 100000.0,
						maxlat / 100000.0, maxlon
								/ 100000.0);
				level = level - 2;
				int[] centerPoint = MapToolsUtil.getCenter(minlat, minlon,
						maxlat, maxlon);
				if (cellLocationCounter == 0) {
					cellLocationCounter++;
				}
				mapController.setZoomAndCenter(level, new Point(centerPoint[0],
						centerPoint[1]));
			} else {
				POIObject poi = poiList.get(poiIndex);
				mapController.setZoomAndCenter(12.0F,
						poi.getPoint());
			}
		}

		// Saved-place markers are rebuilt so they appear together with the new results.
		clearMyPois();
		showMyPoiList();
	}

	/**
	 * Builds destination candidate markers the same way as addPoiOverLays, but into
	 * endpointsOverLay. It leaves the map mode, zoom, center, bubble POI and poiList unchanged.
	 */
	public void addPoiOverLaysEnd(List<POIObject> poiList, int poiIndex, boolean showAll) {
		stationNum = 0;
		// 清除上次选择的POI点
		endpointsOverLay.clean();

		getNaviManager().sendNaviViewEvents(291, 1);

		List<POIObject> itemList = poiList;
		int minlat = 0, maxlat = 0, minlon = 0, maxlon = 0;
		for (int i = 0; i < itemList.size(); i++) {
			POIObject poi = itemList.get(i);
			if (poi == null)
				continue;
			MMarker overlay = new MMarker(poi);
			overlay.mIsDetailTip = true;
			if (overlay != null) {
				GLAnnotIconInfo iconInfo = new GLAnnotIconInfo();
				iconInfo.iconId = 2001;
				// 设置图标上的气泡基点
				iconInfo.iconPvoit = new PointF(0.5f, 1);
				// 设置气泡锚点
				iconInfo.tipPvoit = new PointF(0.5f, 0);
				// 自定义描述字符
				if (itemList.size() > 1) {
					if ((i - stationNum) < 0) {
						iconInfo.iconText = charArray[0];
					} else if ((i - stationNum) > 19) {
						iconInfo.iconText = charArray[19];
					} else {
						iconInfo.iconText = charArray[i - stationNum];
					}
					iconInfo.iconTextColor = Color.WHITE;
					iconInfo.iconTextPvoit = new PointF(0.5f, 0.45f);
				}

				MMarker curMarker = new MMarker(poi, iconInfo);
				curMarker.startPosition = this.startPosition;
				curMarker.offsetY -= 7;
				curMarker.mIsDetailTip = false;
				curMarker.setMMarkerIDLeft(101);
				curMarker.setMMarkerIDRight(102);
				endpointsOverLay.addOverlay(curMarker);

				// As in addPoiOverLays, the focused candidate is chosen modulo 10, gets the detail
				// tip and reports event 37 with 0 for first, 1 for last and -1 for others.
				if ((i - stationNum) == ((poiIndex - stationNum) % 10)) {
					Point ctrPt = new Point(poi.getLon(), poi.getLat());
					curMarker.mIsDetailTip = true;
					if ((i - stationNum) == 0) {
						getNaviManager()
								.sendNaviViewEvents(
										37,
										new Object[] { true, 0 });
					} else if ((i - stationNum) == poiList.size() - 1
							- stationNum) {
						getNaviManager()
								.sendNaviViewEvents(
										37,
										new Object[] { true, 1 });
					} else {
						getNaviManager()
								.sendNaviViewEvents(
										37,
										new Object[] { true, -1 });
					}
				}
				if (minlat == 0 && minlon == 0) {
					maxlat = minlat = poi.getLat();
					maxlon = minlon = poi.getLon();
				} else {
					maxlat = maxlat < poi.getLat() ? poi.getLat() : maxlat;
					maxlon = maxlon < poi.getLon() ? poi.getLon() : maxlon;
					minlat = minlat > poi.getLat() ? poi.getLat() : minlat;
					minlon = minlon > poi.getLon() ? poi.getLon() : minlon;
				}
			}
		}
		// 最后要聚焦的是显示搜索列表时选中的那个点
		poiIndex -= stationNum;
		this.poiIndex = poiIndex + stationNum;
		if (poiList.size() == 1) {
			if (mapController.getZoomLevel() < 12.0F) {
				POIObject poi = poiList.get(poiIndex);
			}
		} else if (poiList.size() > 1) {
			if (poiIndex == 0 && showAll) {
				int w = app.getScreenWidth();
				int h = app.getScreenHeight();
				int level = MapToolsUtil.getLevel(w, h, minlat
						/ 100000.0, minlon / 100000.0,
						maxlat / 100000.0, maxlon
								/ 100000.0);
				level = level - 2;
				int[] centerPoint = MapToolsUtil.getCenter(minlat, minlon,
						maxlat, maxlon);
				if (cellLocationCounter == 0) {
					cellLocationCounter++;
				}
			} else {
				POIObject poi = poiList.get(poiIndex);
			}
		}

		clearMyPois();
		showMyPoiList();

	}

	// 显示被点击之前被勾选中的POIObject
	public boolean showPoi(int flag) {
		// flag is a relative step, so -1 moves to the previous result and 1 to the next.
		int index = poiIndex + flag;
		return showPois(index, false,false);
	}

	public boolean showPois(int changeIndex, boolean ifShowPoints,boolean showAll) {
		// With ifShowPoints, the marker at changeIndex in the saved-places layer becomes the only
		// bubble. Otherwise poiIndex is clamped to the result list and the search-result marker is
		// focused at zoom 12. The method returns true at either end; for example, with five
		// results and changeIndex 4, poiIndex stays 4 and true is returned.
		boolean result = false;
		if (ifShowPoints) {
			MMarker curMarker = myPoiList.createItem(changeIndex);
			curMarker.mIsDetailTip = true;
			bubbleOverlay.clean();
			bubbleOverlay.addOverlay(curMarker);
			app.setBubblePoi(curMarker.mPoi);
		} else {
			poiIndex = changeIndex;

			if (poiIndex <= 0) {
				poiIndex = 0;
				result = true;
			}
			if (poiIndex >= poiList.size() - 1) {
				poiIndex = poiList.size() - 1;
				result = true;
			}
			mNaviController.doLockMap(false);
			MMarker curMarker = pointsOverLay.createItem(changeIndex);
			if (curMarker != null) {
				pointsOverLay.setFocus(curMarker);
				mapController.setZoomAndCenter(12.0F,
						curMarker.getPoint());
			}
		}
		return result;

	}

	public void reRoute(int type) {
		// The chosen type is kept so later requests and destory use it.
		routeType = type;
		mNaviController.startRoute(type);
	}

	// 路径类型名称
	public String getRouteType() {
		// Any value outside 0 to 3 gets the same label as 0.
		String s;
		switch (routeType) {
		case 0:
			s = "系统推荐";
			break;
		case 1:
			s = "更短路线";
			break;
		case 2:
			s = "更快到达";
			break;
		case 3:
			s = "更经济";
			break;
		default:
			s = "系统推荐";
			break;
		}
		return s;
	}

	public void mustToNavi() {
		toNavi = true;
	}
	
	/**
	 * The POI array is laid out as start, end, then via points; null via entries are skipped. A
	 * one-element array is destination-only and starts from the current position, and a start that
	 * is null or has -1 for lon or lat is treated as missing.
	 */
	public void startRoute(ViewPara viewPara) {
		getNaviManager().getNaviLocation().hideMyLocTip();
		naviViewPara = viewPara;
		POIObject[] pois = null;
		pois = (POIObject[]) viewPara.getObj();
		// 是否直接进入导航
		toNavi = viewPara.arg2 == ACTION_TO_NAVIVIEW;

		if (pois == null || pois.length < 1) {
			Toast.makeText(context, R.string.route_faield, Toast.LENGTH_SHORT).show();
		} else {
			List<POIObject> passPois = new ArrayList<POIObject>();
			if (pois.length > 2) {
				for (int i = 2; i < pois.length; i++) {
					if (pois[i] != null) {
						passPois.add(pois[i]);
					}
				}
				requestRoute(pois[0], pois[1], passPois, toNavi);
			} else {
				if (pois.length == 1) {
					requestRoute(null, pois[0], null, toNavi);
				} else if (pois[0] == null || pois[0].getLon() == -1 || pois[0].getLat() == -1) {
					requestRoute(null, pois[1], null, toNavi);
				} else {
					requestRoute(pois[0], pois[1], null, toNavi);
				}
			}
		}
	}

	// 展示路线全程
	public void viewRoute() {
		// Shows the whole route using the center and zoom level the engine reports, hides the
		// bubble and removes the turn arrow; setShowIndex(0) adds nothing, so the step index is
		// kept.
		app.setTrackMode(false);
		naviManager.sendNaviViewEvents(291, 1);
		mNaviController.setMapOperationType(1);
		MRouteInfo mRouteInfo = mNaviController.getRouteInfo();
		if (mRouteInfo != null) {
			Point center = new Point(mRouteInfo.getLon(), mRouteInfo.getLat());
			mMapViewController
					.setZoomAndCenter(mRouteInfo
							.getZoomLevel(), center);
			onMapZoomChanged(mRouteInfo.getZoomLevel());
			mapBubble.setVisibility(View.GONE);
			naviManager.getNaviMapView().getUiController().removeRouteArraw();
			setShowIndex(0);

		}
	}

	// 导航中展示路线全程
	public void viewRouteonNav() {
		// The display mode read before broadcasting event 291 is written back afterwards, so the
		// mode used during navigation stays as it was.
		int modebak = app.getDisplayMode(context);
		naviManager.sendNaviViewEvents(291, 1);
		app.setDisplayMode(context, modebak);
		MRouteInfo mRouteInfo = mNaviController.getRouteInfo();
		if (mRouteInfo != null) {
			Point center = new Point(mRouteInfo.getLon(), mRouteInfo.getLat());
			mNaviController.setCenter(center);
			mNaviController.zoomTo(mRouteInfo.getZoomLevel());
			onMapZoomChanged(mRouteInfo.getZoomLevel());
			mapBubble.setVisibility(View.GONE);

		}
	}

	public void resetIndex() {
		index = 0;
	}

	private synchronized void setShowIndex(int index) {
		// Adds a signed step to the current index; showRouteInfo does the clamping later.
		this.index = this.index + index;
	}

	// 上个下个显示items, 返回是否已经到头或者尾部
	public boolean showInfo(int changeIndex) {
		// Steps relative to the current maneuver and returns true when the first or last maneuver
		// is reached.
		setShowIndex(changeIndex);
		return showRouteInfo();
	}

	public boolean showViewAtIndex(int pos) {
		index = pos;
		return showRouteInfo();
	}

	/**
	 * Clamps index to the action list, then turns the map to the car angle before centering on the
	 * maneuver point at zoom 12, shows its arrow and drops a bubble with the step text. It returns
	 * true at either end and does nothing for an empty list.
	 */
	private boolean showRouteInfo() {
		boolean disable = false;
		mNaviController.setMapOperationType(1);
		MRouteInfo mRouteInfo = mNaviController.getRouteInfo();
		if (mRouteInfo != null) {
			Vector<MActionInfo> vSegInfos = mRouteInfo.getActionInfos();
			if (vSegInfos == null || vSegInfos.isEmpty()) {
			} else {
				if (index <= 0) {
					index = 0;
					disable = true;
				} else if (index >= vSegInfos.size() - 1) {
					index = vSegInfos.size() - 1;
					disable = true;
				}
				MRouteInfo.MActionInfo actInfo = vSegInfos.get(index);

				if (actInfo != null) {
					int arrowPosition = actInfo.getArrowPosition();
					float carAngle = actInfo.getCarAngle();
					Point ctrPt = actInfo.getActPoint();
					mNaviController.setRotate(carAngle);// 先转向
					mapController.setMapCenter(ctrPt);
					mNaviController.zoomTo(12);
					mNaviController.showArrow(arrowPosition);
					mNaviController.doLockMap(false);
					// 显示泡泡
					GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
					mIconInfo.iconId = 1101;
					mIconInfo.iconPvoit = new PointF(0.5f, 0.98f);
					POIObject poi = new POIObject();
					poi.setLat(ctrPt.y);
					poi.setLon(ctrPt.x);
					poi.setStation(true);
					// The bubble name is the part of the routeInfoList entry before the first "@",
					// so getRouteInfoList must already have run, as initRouteInfo does; an entry
					// "Main Rd@icon@350" shows "Main Rd".
					poi.setName(routeInfoList.get(index).substring(0,
							routeInfoList.get(index).indexOf("@")));
					MMarker marker = new MMarker(poi, mIconInfo);
					marker.mIsDetailTip = false;
					getNaviManager().getBubbleOverlay().clean();
					getNaviManager().getBubbleOverlay().addOverlay(marker);

					getNaviManager().sendNaviViewEvents(29, 1);
				}
			}
		}
		return disable;
	}

	private void requestRoute(POIObject start, POIObject end,
			List<POIObject> passPois, boolean isPlay) {
		// A running simulation is stopped so the new request starts from a real position.
		if (mNaviController.isSimulating()) {
			mNaviController.stopSimulation();
		}
		// An explicit start with -1 coordinates is not sent to the engine, so the engine keeps its
		// previous origin. Without a start, the application's own position is used if either
		// coordinate is positive, then the car point. If neither exists, a positioning toast is
		// shown and no route is requested.
		if (start != null) {
			if (start.getLon() == -1 || start.getLat() == -1) {
			} else {
				mNaviController.setOrigPoint(start);
			}
		} else {
			if (((NaviApplication) context.getApplicationContext())
					.getMyPosPoi() != null) {
				start = ((NaviApplication) context.getApplicationContext())
						.getMyPosPoi();
				if (start.getLat() > 0 || start.getLon() > 0) {
					mNaviController.setOrigPoint(start);
				}
			} else {
				if (mNaviController.getCarPoint() == null) {
					Toast.makeText(context, R.string.mapview_toast_positioning,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Point p = mNaviController.getCarPoint();
					start = new POIObject();
					start.setLat(p.y);
					start.setLon(p.x);
					mNaviController.setOrigPoint(start);
				}
			}
		}

		// The engine gets a clone carrying the display name, so the caller's destination object is
		// not renamed.
		POIObject cPoi = POIObject.clonePOI(end);
		cPoi.setName(end.getFitName());
		mNaviController.setDestPoint(cPoi);

		if (mNaviController != null) {
			// Waypoints from a previous request are removed before the new ones are set in order
			// from index 0.
			if (mNaviController.getWayPointNumber() > 0) {
				mNaviController.removeAllWayPoint();
			}
		}
		if (passPois != null) {
			for (int i = 0; i < passPois.size(); i++) {
				mNaviController.setWayPoint(i, passPois.get(i));
			}
		}

		mNaviController.setCarImage(true);

		// 关闭定位
		disEnableLoc();

		// Real destinations are recorded as category 4 entries, the same category showMyPoiList
		// reads as history; the map-picked and my-position placeholders are not recorded.
		if (end != null && !context.getString(R.string.postion_on_map).equals(end.getName())
				&& !context.getString(R.string.mypoi).equals(end.getName())) {
			FavoriteProviderUtil.insertPoiData(context, end,
					4, -1);
		}
		mapViewEvent.refreshView(6, null);
		startCalcRouteByCondition(isPlay,start, end);
	}

	// 基于是否有分段数据重新规划路线
	private void startCalcRouteByCondition(boolean isPlay,POIObject start,POIObject end) {
		// The offline path runs only when the auto-download package is verified, the base
		// navigation data is in state 4, and either trial data or a valid license is present. It
		// then starts a chained inverse-geocode check of the start and end cities.
		mEndPOIObject = end;
        BaseNaviDataItem baseNaviItem = DataManager.getNaviBaseData().getNaviDataItem();
        if(DataManager.getAutoDownPackage().isVerify()
                	&& baseNaviItem.getState() == 4
        			&& (LicenseCheckResult.NaviDataState_TryData||LicenseCheckResult.isLicenseValidate)) {
			RouteHistoryItem item = new RouteHistoryItem();
			item.mIsStart = true;
			item.mIsPlay = isPlay;
			item.mEnd = end;
			item.mListener = new OnInverseGeocodeSearcherListener();
			item.mSearcher = new POISearcherImpl(context);
			item.mSearcher.setOnResultListener(item.mListener);
			mLastRouteItem = item;
			// Search is forced offline only while the start-city request is issued; the previous
			// mode is restored right after the call returns.
			boolean oldOffline = SearchManager.OFFLINE;
			SearchManager.OFFLINE = true;
			Point point = new Point(start.getLon(),start.getLat());
			// 起点的离线反向地址解析
			item.mSearcher.getInverseGeocoding(point, false);
			SearchManager.OFFLINE = oldOffline;
			
        } else if(LicenseCheckResult.NaviDataState_TryData){
        	Toast.makeText(context, "请下载离线数据", Toast.LENGTH_SHORT).show();
   			mNaviController.playText("请下载离线数据");
        } else {
        	// Every other case uses engine type 0 and starts calculating at once; normal-camera
        	// builds also drop offline camera data first.
        	mNaviController.setEngineType(0);
        	if(LicenseCheck.isNormalCamera()){
    			mNaviController.disableOfflineCameraData();
    		}
        	startCalcRoute(isPlay);
		}

	}
	
	private void startCalcRoute(boolean isPlay) {
		// The engine start is posted to mHandler rather than called directly. isPlay picks
		// startRoute over noPlayStartRoute, and the matching activity name is reported to
		// MapbarExternal.
		if (isPlay) {
			mHandler.sendEmptyMessage(MSG_REQUEST_ROUTE);
			MapbarExternal.onResume(context, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
		} else {
			MapbarExternal.onResume(context, "com.ellaza.android.trybuynavi.MapNaviRouteActivity");
			mHandler.sendEmptyMessage(MSG_REQUEST_ROUTE_NOPLAY);
		}
	}

	/**
	 * Listeners that receive each navigation data update the engine sends while a route is being
	 * followed.
	 */
	public interface NaviDataChange {
		public void onNaviDataChange(NaviData naviData);
	}

	private List<NaviDataChange> dataChanges = new ArrayList<NaviDataChange>();

	public void addDataChangeListener(NaviDataChange listener) {
		dataChanges.add(listener);
	}

	public void removeDataChangeListener(NaviDataChange listener) {
		// Matches listeners by equals.
		for (int i = 0; i < dataChanges.size(); i++) {
			if (dataChanges.get(i).equals(listener)) {
				dataChanges.remove(i);
			}
		}
	}
	public void onNaviDataChange(NaviData naviData) {
		// Updates are forwarded only in operation type 0 or when no route exists, so while an
		// existing route is browsed in type 1, curNaviData keeps the summary built by
		// initRouteInfo.
		if (mNaviController.getMapOperationType() != 1
				|| !getNaviManager().getNaviController().isRouteExist()) {
			curNaviData = naviData;
			for (NaviDataChange naviDataChange : dataChanges) {
				naviDataChange.onNaviDataChange(naviData);
			}
		}
	}

	/**
	 * The engine's progress callback. Dialog and UI work is posted to mHandler, while the progress
	 * dialog and preference writes for events 3 and 4 happen here. Event 16 with error 15 reports
	 * missing data, and error 7 falls through to the generic failure handling below the switch.
	 */
	public void onNaviProcessEvent(int eventType, ProcessEvent processEvent) {
		switch (eventType) {
		case 0:
			mHandler.sendEmptyMessage(MSG_NAVI_END);
			return;
		case 1:
		case 10:
			mHandler.sendEmptyMessage(MSG_SEARCH_FAIELD);
			mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
			return;
		case 2:
			break;
		case 3:
			isWaitingForRoute = true;
			// The progress dialog is created only if none is showing. Its key listener consumes
			// every key, and Back also cancels routing.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = DialogUtil.dialogProgress(context,
						context.getString(R.string.navi_route_compute));
				mProgressDialog.setOnKeyListener(new OnKeyListener() {
					
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							mNaviController.cancelRouting();
						}
						
						return true;
					}
				});
			}
			Editor editor = PreferenceManager.getDefaultSharedPreferences(
					context).edit();
			// The time routing started is stored under Configs.IF_SHOW_CONTINUE_TIME on both
			// routing start events.
			editor.putLong(Configs.IF_SHOW_CONTINUE_TIME, System
					.currentTimeMillis());
			editor.commit();
			endpointsOverLay.clean();// 清除终点图钉
			return;
		case 4:
			isWaitingForRoute = true;
			mHandler.sendEmptyMessage(MSG_ROUTING);
			Editor editor_time = PreferenceManager.getDefaultSharedPreferences(
					context).edit();
			editor_time.putLong(Configs.IF_SHOW_CONTINUE_TIME, System
					.currentTimeMillis());
			editor_time.commit();
			endpointsOverLay.clean();// 清除终点图钉
			return;
		case 5:
			// On success, a parking search is made around the destination. A known request
			// destination keeps its city, from the end-city check. Otherwise a POI is built from
			// the route's end point, which has no city, and the search is forced offline.
			curDataindex = 0;
			mHandler.sendEmptyMessage(MSG_INIT_ROUTEUI);
			mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
			getNaviManager().sendNaviViewEvents(8);
			MPoiObject poiObject = getNaviManager().getNaviController()
					.getRouteInfo().mRoutePoisInfo.getEndPoi();
			if (mEndPOIObject != null) {
				getNaviManager().sendSearchRequest(mEndPOIObject.getCity(),
						"停车场", "1", 0, mEndPOIObject, false);
			} else {
				mEndPOIObject = new POIObject();
				mEndPOIObject.setLat(poiObject.getLat());
				mEndPOIObject.setLon(poiObject.getLon());
				getNaviManager().sendSearchRequest(mEndPOIObject.getCity(),
						"停车场", "1", 0, mEndPOIObject, true);
			}
			mEndPOIObject = null;
			return;
		case 6:
			initRouteInfo();
			mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
			getNaviManager().sendNaviViewEvents(8);
			endpointsOverLay.clean();
			return;
		case 12:
			if (mNaviController.isRouteExist()) {
				if(mNaviController.isRealNaving()){
					mHandler.sendEmptyMessage(MST_CONNGPS);
				}
			}
			gpsLocationed = true;
			return;
		case 13:
			gpsLocationed = false;
			mHandler.sendEmptyMessage(MST_LOSEGPS);
			return;
		case 15:
			curDataindex = 0;
			mHandler.sendEmptyMessage(MSG_INIT_ROUTEUI);
			enableNaviMode(false);
			return;
		// Only errors 15 and 7 are handled; every other error code of event 16 is ignored.
		case 16:
			if (processEvent.getErrorCode() == 15) {
				mHandler.sendEmptyMessage(MST_NODATA_ERROR);
				return;
			}
			if (processEvent.getErrorCode() == 7) {
				break;
			}
			return;
		default:
			return;
		}
		// 算路失败
		mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
		// Generic failure: the dialog is closed and MSG_SEARCH_FAIELD is posted, with obj true for
		// error codes 1, 3 and 5; mHandler shows the same failure text in every branch.
		Message msg = Message.obtain();
		msg.what = MSG_SEARCH_FAIELD;
		if (1 == processEvent.getErrorCode()
				|| 3 == processEvent.getErrorCode()
				|| 5 == processEvent.getErrorCode()) {
			msg.obj = true;
		}
		mHandler.sendMessage(msg);
	}

	// MricoNavi 主要的消息事件
	private static final int MSG_LOCATION = 0;
	/**
	 * Codes handled by mHandler; several are accepted there without any action.
	 */
	private static final int MSG_INIT_ROUTEUI = 1;
	private static final int MSG_SEARCH_DES = 4;
	private static final int MSG_SEARCH_FAIELD = 5;
	private static final int MSG_ROUTING = 6;
	private static final int MSG_LOCATIONING = 7;
	private static final int MSG_DIALOG_DISMISS = 8;
	private static final int MSG_SEARCHERROR = 9;
	private static final int MSG_UPDATECITY = 10;
	private static final int MSG_SEARCROUTE = 11;
	private static final int MSG_LOCKMAP = 12;
	private static final int MSG_WHICHCAMERA = 13;

	private static final int MST_LOSEGPS = 15;
	private static final int MST_CONNGPS = 16;
	private static final int MSG_NAVI_END = 17;

	/**
	 * Values match the labels in getRouteType and are passed to the engine as routeType.
	 */
	public class RouteType {
		// 路径类型
		public static final int ROUTE_TYPE_BEST = 0x00;// 最佳路线
		public static final int ROUTE_TYPE_SHORTEST = 0x01;// 最短距离
		public static final int ROUTE_TYPE_FASTEST = 0x02;// 最快捷
		public static final int ROUTE_TYPE_CHEAPEST = 0x03;// 最经济
	}

	private Paint mPaint;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that first loads this class; engine callbacks reach UI code only through it.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOCATION:
				break;
			case MSG_INIT_ROUTEUI:
				// After a route is computed, no-route voice is switched off, the operation type
				// becomes 0 and the map locks to the car. Route markers are rebuilt and location
				// updates stopped. Action 1008 opens navigation when toNavi was set; otherwise
				// 1010 shows the route overview.
				getNaviManager().getNaviController().enableNoRoutePlay(false);
				getNaviManager().getNaviController().setMapOperationType(0);
				getNaviManager().getNaviController().doLockMap(true);
				initRouteInfo();
				// 算路后关闭定位
				disEnableLoc();

				ViewPara vp = new ViewPara();
				if (toNavi) {
					vp.setActionType(1008);
					toNavi = false;
					getNaviManager().sendNaviViewEvents(
							29,
							((NaviApplication) context.getApplicationContext())
									.getDisplayMode(context));
					getNaviManager().sendNaviViewEvents(
							46, false);
				} else {
					vp.setActionType(1010);
				}
				mapViewEvent.sendAction(vp, MapAction.class);
				break;
			case MSG_SEARCH_DES:
				break;
			case MSG_SEARCH_FAIELD:// 算路失败
				// A failed request that came from OptionAction goes back one screen if there is
				// history. If no route survived, view event 5 is sent, the car image is hidden and
				// location updates resume.
				if (naviViewPara != null && naviViewPara.srcTag != null
						&& naviViewPara.srcTag.toString().equals(OptionAction.class.getName())
						&& ViewEventAbs.getHistorySize() > 0) {
					mapViewEvent.keyBack();
				}
				if (mNaviController != null) {
					if (!mNaviController.isRouteExist()) {
						sendNaviViewEvents(5);
					}
				}
				getNaviManager().getNaviController().setCarImage(false);
				getNaviManager().enableLoc();
				if (msg.obj instanceof Boolean) {
					boolean onlinePlay = (Boolean) msg.obj;
					if (onlinePlay) {
						Toast.makeText(
								context,
								"算路失败。",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								context,
								"算路失败。",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,
							"算路失败。",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ROUTING:
				break;
			case MSG_LOCATIONING:
				break;
			case MSG_DIALOG_DISMISS:
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case MSG_SEARCHERROR:
				break;
			case MSG_UPDATECITY:
				break;
			case MSG_SEARCROUTE:
				break;
			case MST_CONNGPS:
				sendNaviViewEvents(39);
				break;
			case MST_LOSEGPS:
				sendNaviViewEvents(33);
				break;
			case MST_NODATA_ERROR:
				Toast.makeText(
						context,
						" 离线数据已被删除，算路失败。",
						Toast.LENGTH_SHORT).show();
				break;

			case MSG_REQUEST_ROUTE:
				mNaviController.startRoute(routeType);
				break;
			case MSG_REQUEST_ROUTE_NOPLAY:
				mNaviController.noPlayStartRoute(routeType);
				break;

			case MSG_NAVI_END:
				// Navigation end removes the route and restores no-route voice from preferences.
				// It returns to browse mode with track mode and display mode 2, turns location
				// back on and clears the route markers.
				mNaviController.removeRouteInfo();
				boolean noRoutePlay = PreferenceManager
						.getDefaultSharedPreferences(context).getBoolean(
								"ENABLENOROUTEPLAYSTATE", true);
				naviManager.getNaviController().enableNoRoutePlay(noRoutePlay);
				getNaviManager().getNaviController().setMapOperationType(1);
				sendNaviViewEvents(5);
				mNaviController.setCarImage(false);
				enableLoc();
				sendNaviViewEvents(32, true);
				getNaviManager().enableLoc();
				((NaviApplication) context.getApplicationContext())
						.setTrackMode(true);
				getNaviManager().sendNaviViewEvents(29, 2);

				((NaviApplication) context.getApplicationContext())
						.setDisplayMode(context, 2);

				cleanEnd();
				break;

			default:
				break;

			}
		}
	};

	// 重新加载地图与导航数据
	public Handler reloadMapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reloads map data, then re-initializes the engine and the offline POI searcher with
			// the device identity; context must be an Activity because the window manager is taken
			// from it.
			mapController.reload();
			mNaviController.init(SdcardExtendUtil.getSdcardMapbarPath(), "mapbar_trinity",
					SdcardExtendUtil.getSdcardMapbarPath() + "other/Resource.irf", display,
					LicenseCheck.changeImei(AndroidUtil.getIdentifyId()), LicenseCheck.MODEL);
			MPoiSearcher.initSearchPath(SdcardExtendUtil.getSdcardMapbarPath(), context,
					"mapbar_trinity", ((Activity) context).getWindowManager().getDefaultDisplay(),
					true, 10, 200);
			super.handleMessage(msg);
		}
	};

	// 读取并绘制最多10个轨迹文件
	static class TracingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// File reading runs on a background task. The loop stops after index 9, so at most ten
			// trace files are drawn, in the order File.list returns them.
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... arg0) {
					String[] fileList = naviManager.checkTraceFile();
					if (fileList != null) {
						for (int i = 0; i < fileList.length; i++) {
							naviManager.readGpsTrace(fileList[i]);
							if (i >= 9) {
								break;
							}
						}
					}
					return null;
				}

			}.execute();
		}
	}

	private TracingHandler mTracingHandler;

	/**
	 * Clears any line view, then builds a NaviData summary of the engine's route (time, total and
	 * remaining distance, road names). It also draws start, end and up to three via markers and
	 * rebuilds routeInfoList for step display. Nothing is changed when the engine has no route.
	 */
	public void initRouteInfo() {
		clearLineView();
		MRouteInfo mRouteInfo = mNaviController.getRouteInfo();
		if (mRouteInfo != null) {
			NaviData naviData = new NaviData();
			naviData.mRemainTime = mRouteInfo.getTime();
			naviData.mTotalDistance = (int) mRouteInfo.getDis();
			naviData.mDistanceToEnd = naviData.mTotalDistance;
			naviData.mTurnImgIndex = 0;
			Vector<RouteSegInfo> segs = mRouteInfo.getSegInfos();
			// Road names come from the first segment only when there are at least two segments.
			// Otherwise the name of the requested start POI is used when the request held at least
			// two POIs, or a current-position label, and the next-road text depends on whether GPS
			// has a fix.
			if (segs != null && segs.size() > 1) {
				RouteSegInfo seg = segs.get(0);
				naviData.mNextRoadName = seg.getNextRoadName();
				if (seg.getCurRoadName() == null
						|| "".equals(seg.getCurRoadName().trim())) {
					naviData.mCurrentRoadName = context.getString(R.string.no_roadname);
				} else {
					naviData.mCurrentRoadName = seg.getCurRoadName();
				}
			} else {
				if (naviViewPara != null
						&& naviViewPara.getObj() != null
						&& ((POIObject[]) naviViewPara.getObj()).length > 1) {
					naviData.mCurrentRoadName = ((POIObject[]) naviViewPara
							.getObj())[0].getName();
				} else {
					naviData.mCurrentRoadName = "当前位置";
				}
				if (isGpsLocationed()) {
					naviData.mNextRoadName = "请行驶";
				} else {
					naviData.mNextRoadName = "GPS定位中...";
				}
			}
			Vector<MActionInfo> mActionInfos = mRouteInfo.getActionInfos();
			if (mActionInfos != null && !mActionInfos.isEmpty()) {
				for (int i = 0; i < mActionInfos.size(); i++) {
					MActionInfo rsi = mActionInfos.get(i);
					if(rsi != null){
						// A first action with no text or the no-address label is renamed to the
						// start label, so the first step always reads as the start.
						if((i == 0 && context.getString(R.string.no_address)
								.equals(rsi.getInfo()))
								|| (i == 0 && "".equals(rsi.getInfo()))){
							rsi.setInfo(context.getString(R.string.startpoi));
						}
						// The first action places the start marker and the last action places the
						// end marker, both at the route's own start and end POIs; with a single
						// action only the start marker is drawn.
						if (i == 0) {
							POIObject poiObject = new POIObject();
							poiObject.setLat(mRouteInfo.getRoutePoisInfo()
									.getStartPoi().getLat());
							poiObject.setLon(mRouteInfo.getRoutePoisInfo()
									.getStartPoi().getLon());
							poiObject.setName(context.getString(R.string.startpoi));
							GLAnnotIconInfo iconInfo = new GLAnnotIconInfo();
							iconInfo.iconId = 2002;
							iconInfo.iconPvoit = new PointF(0.4f, 1);
							MMarker overlay = new MMarker(
									poiObject, iconInfo);
							overlay.setClickable(false);
							overlStart.clean();
							overlStart.addOverlay(overlay);
						} else if (i == mActionInfos.size() - 1) {
							POIObject poiObject = new POIObject();
							poiObject.setLat(mRouteInfo.getRoutePoisInfo()
									.getEndPoi().getLat());
							poiObject.setLon(mRouteInfo.getRoutePoisInfo()
									.getEndPoi().getLon());
							poiObject.setName(context.getString(R.string.endpoi));
							GLAnnotIconInfo iconInfo = new GLAnnotIconInfo();
							iconInfo.iconId = 2003;
							iconInfo.iconPvoit = new PointF(0.4f, 1);
							MMarker overlay = new MMarker(
									poiObject, iconInfo);
							overlay.setClickable(false);
							overlEnd.clean();
							overlEnd.addOverlay(overlay);
						}
					}
				}

				Vector<MPoiObject> viaObjects = mRouteInfo.getRoutePoisInfo()
						.getViaPois();
				if (viaObjects != null) {
					if (overlVia1 != null) {
						overlVia1.clean();
					}
					if (overlVia3 != null) {
						overlVia2.clean();
					}
					if (overlVia3 != null) {
						overlVia3.clean();
					}
					// Only the first three via points get markers; any further via points are
					// drawn without one.
					for (int i = 0; i < viaObjects.size(); i++) {
						MPoiObject mPoiObject = viaObjects.get(i);
						switch (i) {
						case 0:
							// 经过点1
							POIObject poiObject1 = new POIObject();
							poiObject1.setLat(mPoiObject.getLat());
							poiObject1.setLon(mPoiObject.getLon());
							poiObject1
									.setName(context.getString(R.string.viapoi));
							GLAnnotIconInfo iconInfo1 = new GLAnnotIconInfo();
							iconInfo1.iconId = 4011;
							iconInfo1.iconPvoit = new PointF(0.4f, 1);
							MMarker overlay1 = new MMarker(
									poiObject1, iconInfo1);
							overlay1.setClickable(false);
							overlVia1.clean();
							overlVia1.addOverlay(overlay1);
							break;
						case 1:
							POIObject poiObject2 = new POIObject();
							poiObject2.setLat(mPoiObject.getLat());
							poiObject2.setLon(mPoiObject.getLon());
							poiObject2
									.setName(context.getString(R.string.viapoi));
							GLAnnotIconInfo iconInfo2 = new GLAnnotIconInfo();
							iconInfo2.iconId = 4011;
							iconInfo2.iconPvoit = new PointF(0.4f, 1);
							MMarker overlay2 = new MMarker(
									poiObject2, iconInfo2);
							overlay2.setClickable(false);
							overlVia2.clean();
							overlVia2.addOverlay(overlay2);
							break;
						case 2:
							POIObject poiObject3 = new POIObject();
							poiObject3.setLat(mPoiObject.getLat());
							poiObject3.setLon(mPoiObject.getLon());
							poiObject3
									.setName(context.getString(R.string.viapoi));
							GLAnnotIconInfo iconInfo3 = new GLAnnotIconInfo();
							iconInfo3.iconId = 4011;
							iconInfo3.iconPvoit = new PointF(0.4f, 1);
							MMarker overlay3 = new MMarker(
									poiObject3, iconInfo3);
							overlay3.setClickable(false);
							overlVia3.clean();
							overlVia3.addOverlay(overlay3);
							break;
						}
					}
				}

			}
			// the route's turns for the index bar's 上一个/下一个 (showRouteInfo)
			getRouteInfoList();
			// curDataindex is reset to 0 by events 5 and 15 and moves to 1 here after the route
			// data is built.
			if (curDataindex == 0) {
				curDataindex++;
			}
			curNaviData = naviData;
		}
	}

	public NaviController getNaviController() {
		return mNaviController;
	}

	public NaviMapView getNaviMapView() {
		return mNaviMapView;
	}

	public void addNaviViewControllers(NaviViewEvents object) {
		naviViewEventses.add(object);
	}

	public void removeNaviViewControllers(NaviViewEvents object) {
		if (naviViewEventses.contains(object)) {
			naviViewEventses.remove(object);
		}
	}

	/**
	 * Drops the views of a closed screen from both listener lists: the manager outlives the
	 * screen, and would otherwise keep them and their activity and go on calling them.
	 */
	public void removeViewsOf(Context context) {
		// Iterates over copies because the removals change the lists being scanned.
		for (NaviViewEvents l : new ArrayList<NaviViewEvents>(naviViewEventses)) {
			if (l instanceof View && ((View) l).getContext() == context) {
				removeNaviViewControllers(l);
			}
		}
		for (NaviDataChange l : new ArrayList<NaviDataChange>(dataChanges)) {
			if (l instanceof View && ((View) l).getContext() == context) {
				removeDataChangeListener(l);
			}
		}
	}

	private int curDataindex = 0;

	/**
	 * Does local work for a few event codes, then passes the event to every registered view in
	 * order. Event 4 locks the map and ends without broadcasting when no route exists. Listeners
	 * must not register or unregister while the loop runs, or ArrayList iteration fails.
	 */
	public synchronized void sendNaviViewEvents(int eventType, Object obj) {
		switch (eventType) {
		case 4:
			mNaviController.doLockMap(true);
			if(!mNaviController.isRouteExist()){
				return;
			}
			break;
		case 5:
			 if(!getNaviManager().getNaviController().isRouteExist()){
				 endpointsOverLay.clean();
			 }
			break;
		case 35:
			naviManager.cleanOverlay();
			bubbleOverlay.clean();
			break;
		case 7:
			MapbarExternal.onResume(context, "com.ellaza.android.trybuynavi.NaviSimulatActivity");
			break;
		case 20:
			if (obj instanceof NaviViewType) {
				if (obj == NaviViewType.ar) {
					MapbarExternal.onResume(context, "com.ellaza.android.trybuynavi.VirtualActivity");
				} else {
					MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.VirtualActivity");
				}
			}
			break;
		}
		for (NaviViewEvents coll : naviViewEventses) {
			coll.onNaviViewChangeEvent(eventType, obj);
		}
	}

	// 当obj为空时，可调用此类
	public void sendNaviViewEvents(int eventType) {
		// Same as the two-argument form with a null payload.
		sendNaviViewEvents(eventType, null);

	}

	public void animateTo(Point point) {
		if (point != null) {
			mapController.animateTo(point);
		}
	}

	// 反向地址解析
	public void getCenterPoiGenCodeing() {
		// Switches search to offline mode and requests the address of the application's center
		// POI; the answer arrives in onResult.
		POIObject poi = ((NaviApplication) context.getApplicationContext())
				.getCenterPoi();
		if (poi != null) {
			if (inverseGeocodeSearcher != null) {
				SearchManager.OFFLINE=true;
				Point point = new Point(poi.getLon(),poi.getLat());
				inverseGeocodeSearcher.getInverseGeocoding(point, true);
			}
		}
	}

	/**
	 * Fills the application's center POI from the offline answer. The name is kept if the answer's
	 * name is blank, and the address is area plus road name. City, coordinates and direction are
	 * copied. View event 30 then carries the area, or the city when the area is empty, or an empty
	 * string.
	 */
	public void onResult(Object object, int id, int errcode) {
		POIObject poi = ((NaviApplication) context.getApplicationContext())
				.getCenterPoi();// 获取中心点
		if (object != null) {
			InverseGeocodeObject inverseDetail = (InverseGeocodeObject) object;
			if (inverseDetail != null) {
				if (!StringUtil
						.isNull(StringUtil.trim(inverseDetail.getPoiName()))) {
					poi.setName(inverseDetail.getPoiName());
				}
				String poiadd = inverseDetail.getArea();
				if(! StringUtil.isNull(inverseDetail.getRoadName())){
					poiadd += inverseDetail.getRoadName();
				}
				poi.setAddress(poiadd);
				poi.setCity(inverseDetail.getCity());
				poi.setLat(inverseDetail.getLat());
				poi.setLon(inverseDetail.getLon());
				((NaviApplication) context.getApplicationContext()).setCenterPoi(poi);
				poi.setDirection(inverseDetail.getPoiDirection());
				String area = "";
				if (!StringUtil.isNull(inverseDetail.getArea())) {
					area = inverseDetail.getArea();
				} else if (!StringUtil.isNull(inverseDetail.getCity())) {
					area = inverseDetail.getCity();
				}
				if (StringUtil.isNull(area)) {
					area = "";
				}
				sendNaviViewEvents(30, area);
			}
		}
	}

	/**
	 * Shows a bus or walking line: track mode off, bubbles cleared and the engine's route info
	 * removed before the line controller draws the chosen plan.
	 */
	public void showLineView(RouteObject routeObject, int index) {
		app.setTrackMode(false);
		clearBubbleWithOverlay(true);
		mNaviController.removeRouteInfo(false);
		lineController.setRouteObject(routeObject);
		lineController.showLineUI(index);

	}

	public int getLineSize() {
		return lineController.getLineSize();
	}

	public boolean setRoutePosition(int position) {
		return lineController.setRoutePosition(position);
	}

	public boolean dealRoutePosition(int position) {

		return lineController.dealRoutePosition(position);

	}

	public boolean showRouteAtIndex(int position) {
		app.setTrackMode(false);
		return lineController.showRouteAtIndex(position);
	}

	/**
	 * Enters point-picking mode; the stored ViewPara is read back later through getGetPointVp.
	 */
	public void getMapPoint(ViewPara viewPara) {
		clearBubbleWithOverlay(true);
		setGetPoint(true);
		getPointVp = viewPara;
	}

	public void clearLineView() {
		lineController.clearLineView();
		clearBubbleWithOverlay(true);
	}

	/**
	 * Fits the map to the bounding box of all segment action points, two zoom levels further out
	 * than suggested, in browse mode with the bubble hidden; a plan with no points gives a zero
	 * box.
	 */
	public void showFullBusWalk() {
		mNaviController.setNaviType(0);
		mNaviController.setMapOperationType(1);
		RouteObject mRouteInfo = lineController.getRouteObject();
		if (mRouteInfo != null) {
			int minlat = 0, maxlat = 0, minlon = 0, maxlon = 0;
				for (int i = 0; i < mRouteInfo.getSegInfos().size(); i++) {
					RouteObject.SegInfo segInfo = mRouteInfo.getSegInfos().get(i);
					if (segInfo != null && segInfo.getActPoint() != null) {
						if (minlat == 0 && minlon == 0) {
							maxlat = minlat = segInfo.getActPoint().y;
							maxlon = minlon = segInfo.getActPoint().x;
						} else {
							maxlat = maxlat < segInfo.getActPoint().y ? segInfo
									.getActPoint().y : maxlat;
							maxlon = maxlon < segInfo.getActPoint().x ? segInfo
									.getActPoint().x : maxlon;
							minlat = minlat > segInfo.getActPoint().y ? segInfo
									.getActPoint().y : minlat;
							minlon = minlon > segInfo.getActPoint().x ? segInfo
									.getActPoint().x : minlon;
						}
					}
				}
			int w = app.getScreenWidth();
			int h = app.getScreenHeight();
			int level = MapToolsUtil.getLevel(w, h, minlat
					/ 100000.0, minlon / 100000.0,
					maxlat / 100000.0, maxlon
							/ 100000.0);

			int[] centerPoint = MapToolsUtil.getCenter(minlat, minlon, maxlat,
					maxlon);
			mMapViewController.setZoomAndCenter(level - 2, new Point(
					centerPoint[0], centerPoint[1]));
			mapBubble.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the floating bubble view and empties the bubble layer.
	 */
	public void clearBubbleWithOverlay(boolean clearOverlay) {
		if (mapBubble != null) {
			mapBubble.setVisibility(View.GONE);
		}

		if (bubbleOverlay != null) {
			bubbleOverlay.clean();
		}
	}

	public boolean isGetPoint() {
		return getPoint;
	}

	public void setGetPoint(boolean getPoint) {
		// 如果从获取点变成不获取点状态，或者从不获取点变成获取点，光标效果置为可操作
		if (this.getPoint != getPoint) {
			if (getPoint) {
				MapCursorHelper.getInstance().setOperation(true);
			} else {
				MapCursorHelper.getInstance().setOperation(false);
			}
		}
		this.getPoint = getPoint;
		sendNaviViewEvents(15, !getPoint);
		naviLocation.setCarIconClickable(getPoint ? false : true);
	}

	public View getMapBubble() {
		return mapBubble;
	}

	public void setGetPointPoiObject(POIObject getPointPoiObject) {
		this.getPointPoiObject = getPointPoiObject;
	}

	public MapViewEvent getMapViewEvent() {
		return mapViewEvent;
	}

	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		this.mapViewEvent = mapViewEvent;
	}

	// 开启定位
	public void enableLoc() {
		if (mNaviMapView != null) {
			if (naviLocation != null) {
				naviLocation.enableLoc();
			}
		}
	}

	// 关闭定位
	public void disEnableLoc() {
		if (mNaviMapView != null) {
			if (naviLocation != null) {
				naviLocation.disEnableLoc();
			}
		}
	}

	public TextView getTipTextView() {
		return mTipTextView;
	}

	// 显示地图按钮提示
	public LayoutParams getTipLayoutParams() {
		return mTipLayoutParams;
	}

	/**
	 * Builds the hidden single-line tip view anchored to the bottom of the map's parent;
	 * mNaviMapView must already be attached to a ViewGroup parent.
	 */
	@SuppressLint({ "ShowToast", "ShowToast" })
	public void initButtonTip() {
		RelativeLayout.LayoutParams tv = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTipTextView = new TextView(context);
		mTipTextView.setBackgroundResource(R.drawable.bg_tip);
		mTipTextView.setTextColor(Color.WHITE);
		mTipTextView.setTextSize(10);
		mTipTextView.setSingleLine(false);
		mTipTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTipTextView.setVisibility(View.GONE);
		mTipTextView.setSingleLine();
		RelativeLayout mark_ll = new RelativeLayout(context);
		mTipLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mark_ll.addView(mTipTextView, tv);
		((ViewGroup) mNaviMapView.getParent()).addView(mark_ll,
				mTipLayoutParams);
	}

	/**
	 * Each tip shows once per text and button id; the pair is stored as a true preference after
	 * showing. The tip is placed near the button, with special positions for the compass, zoom,
	 * view and lock-car buttons, and hidden again after three seconds.
	 */
	public void showButtonTip(View view, String text) {
		SharedPreferences mPreferences;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean ifShowed = mPreferences.getBoolean(text + view.getId(), false);
		if (!ifShowed) {
			mTipTextView.setMaxEms(12);
			mTipTextView.setText(text);
			LayoutParams layoutParams = getNaviManager().getTipLayoutParams();
			// The default horizontal position is just right of the button plus 10 dp; the branches
			// below override it for specific buttons.
			layoutParams.leftMargin = view.getLeft() + view.getWidth()
					+ Utility.dipTopx(context, 10);
			mTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Removes a top alignment left from an earlier compass tip, so tips are bottom-aligned
			// unless the compass branch adds it again.
			mTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			if (view.getId() == R.id.imbtn_compass) {
				if (mNaviController.isRouteExist()) {
					layoutParams.bottomMargin = app.getScreenHeight()
							- view.getHeight() * 4;
				} else {
					mTipLayoutParams
							.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutParams.topMargin = Utility.dipTopx(context, 60);
					layoutParams.leftMargin = Utility.dipTopx(context, 50);
				}

			} else if (view.getId() == R.id.imbtn_zoomup) {
				layoutParams.leftMargin = app.getScreenWidth()
						- view.getWidth() * 3;
				layoutParams.bottomMargin = ((View) view.getParent()).getTop()
						+ view.getHeight() * 5;

			} else if (view.getId() == R.id.ll_view) {
				layoutParams.bottomMargin = 130;
				layoutParams.leftMargin = 55;

			} else if (view.getId() == R.id.imbtn_mycar
					&& "点击后锁车".equals(text)) {

				layoutParams.bottomMargin = view.getHeight() * 2;
				layoutParams.leftMargin = 65;
			} else {
				layoutParams.bottomMargin = Utility.dipTopx(context, 60);

			}
			showButtonTip(true);
			Editor editor = mPreferences.edit();
			editor.putBoolean(text + view.getId(), true);
			editor.commit();
		}
	}

	/**
	 * State for one offline authorization check: the start city is resolved first (mIsStart true),
	 * then the end city, before the route is calculated.
	 */
	private class RouteHistoryItem {
		private POIObject mEnd;
		private POISearcher mSearcher;
		private SearcherListener mListener;
		private boolean mIsPlay = false;
		private boolean mIsStart = true;
		private String mStartCity = "";
		private String mEndCity = "";
	}
	
	/**
	 * An authorized start city triggers the end-city lookup. An authorized end city starts offline
	 * calculation with engine type 2. An unauthorized city either prompts a download under trial
	 * data or falls back to engine type 0. A null answer also starts with engine type 2.
	 */
	private class OnInverseGeocodeSearcherListener implements SearcherListener {

		public void onResult(Object info, int taskId, int error) {
			InverseGeocodeObject inverseDetail = (InverseGeocodeObject) info;
			RouteHistoryItem tempItem = mLastRouteItem;
			if (inverseDetail != null) {
				if (tempItem != null && tempItem.mListener == this) {
					String city = inverseDetail.getCity();
					if (tempItem.mIsStart) {
						tempItem.mStartCity = city;
					} else {
						tempItem.mEndCity = city;
						// The end city is written onto the request destination, so the parking
						// search after route success runs in that city.
						mEndPOIObject.setCity(tempItem.mEndCity);
					}
					boolean isOk = CityUtil.isCityAuthorized(city);
					if (!isOk) {
						if (LicenseCheckResult.NaviDataState_TryData){
							if (mNaviController != null) {
								if (!mNaviController.isRouteExist()) {
									sendNaviViewEvents(5);
									mNaviController.setCarImage(false);
									enableLoc();
								}
							}
							Toast.makeText(context, "请下载离线数据", Toast.LENGTH_SHORT).show();
				   			mNaviController.playText("请下载离线数据");
						} else {
				    	  mNaviController.setEngineType(0);
				    	  if(LicenseCheck.isNormalCamera()){
				    			mNaviController.disableOfflineCameraData();
				    		}
				    	  startCalcRoute(tempItem.mIsPlay);
						}
					} else {
						if (!tempItem.mIsStart) {
							mNaviController.setEngineType(2);
							startCalcRoute(tempItem.mIsPlay);
						} else {
							tempItem.mIsStart = false;
							Point point = new Point(tempItem.mEnd.getLon(), tempItem.mEnd.getLat());
							tempItem.mSearcher.getInverseGeocoding(point, false);
						}
					}
				}
			} else {
				mNaviController.setEngineType(2);
				startCalcRoute(tempItem.mIsPlay);
			}
		}

	}
	/**
	 * Removing any pending hide message first restarts the three-second timer when a new tip
	 * replaces an old one.
	 */
	private void showButtonTip(boolean visible) {
		if (mHandler != null) {
			mTipHandler.removeMessages(0);
			if (visible) {
				mTipTextView.setVisibility(View.VISIBLE);
				mTipHandler.sendEmptyMessageDelayed(0, 3000);
			} else {
				mTipTextView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Stops location and compass, destroys the map view, clears and drops both listener lists,
	 * then releases map events, search and the engine, and finally saves routeType. Fields set to
	 * null are not recreated by init.
	 */
	public void destory() {
		if(naviLocation != null){
			naviLocation.disableMyLocation();
			naviLocation.disableCompass();
			naviLocation = null;
		}
		if(mNaviMapView != null){
			mNaviMapView.onDestroy();
			mNaviMapView = null;
		}
		if(dataChanges != null){
			dataChanges.clear();
			dataChanges = null;
		}
		if(naviViewEventses != null){
			naviViewEventses.clear();
			naviViewEventses = null;
		}
		if(mapViewEvent != null){
			mapViewEvent.destory();
		}

		SearchManager.clean();
		if(mNaviController != null){
			mNaviController.destroy();
			mNaviController = null;
		}

		if (context != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			Editor editor = sp.edit();
			editor.putInt("routeType", routeType);
			editor.commit();
		}

	}

	// 路径格式化
	public List<String> getRouteInfoList() {
		// Rebuilds routeInfoList on each call as "text@icon@distance" strings, one per action. The
		// icon comes from MNaviElements.imgActions_white indexed by the action code; an action
		// with empty text uses the no-address label. Without a route the list is empty.
		routeInfoList = new ArrayList<String>();
		MRouteInfo routeInfo = getNaviManager().getNaviController()
				.getRouteInfo();
		if (routeInfo == null) {
			return routeInfoList;
		} else {
			Vector<MActionInfo> mActionInfos = routeInfo.getActionInfos();
			if (mActionInfos != null && !mActionInfos.isEmpty()) {
				for (int i = 0; i < mActionInfos.size(); i++) {
					MActionInfo rsi = mActionInfos.get(i);
					if (rsi.getInfo() != null && !"".equals(rsi.getInfo())) {

						routeInfoList
								.add(
										rsi.getInfo()
												+ "@"
												+ MNaviElements.imgActions_white[rsi.getAction()]
												+ "@" + rsi.getDis());
					} else {
						routeInfoList
								.add(
										context.getString(R.string.no_address)
										+ "@"
										+ MNaviElements.imgActions_white[rsi.getAction()]
												+ "@" + rsi.getDis());
					}
				}
				return routeInfoList;
			} else {

				return routeInfoList;
			}

		}
	}

	public List<TmcSections> getRouteTmcSection() {
		// One entry per route action, in action order, holding whatever traffic section each
		// action reports.
		routeTmcSection = new ArrayList<TmcSections>();
		MRouteInfo routeInfo = getNaviManager().getNaviController()
				.getRouteInfo();
		if (routeInfo == null) {
			return routeTmcSection;
		} else {
			Vector<MActionInfo> mActionInfos = routeInfo.getActionInfos();
			if (mActionInfos != null && !mActionInfos.isEmpty()) {
				for (int i = 0; i < mActionInfos.size(); i++) {
					MActionInfo rsi = mActionInfos.get(i);
					routeTmcSection.add(rsi.getTmcSection());
				}
				return routeTmcSection;
			} else {
				return routeTmcSection;
			}
		}
	}

	public NaviData getNaviData() {
		// The expand-view data is cleared on the shared object itself, not on a copy, before it is
		// returned.
		if (curNaviData != null) {
			curNaviData.mExpandViewInfo = null;
		}
		return curNaviData;
	}

	/**
	 * Ringing stores the current sound state and mutes voice; an active call mutes it; returning
	 * to idle restores the stored state, which starts out as true.
	 */
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				try {
					mNaviController.enableSound(lastSpeakMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					lastSpeakMode = naviManager.getNaviController()
							.isEnableSound();
					if (naviManager.getNaviController().isEnableSound()) {
						mNaviController.enableSound(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					if (naviManager.getNaviController().isEnableSound()) {
						mNaviController.enableSound(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private boolean lastSpeakMode = true;
	private boolean speakMode = true;
	/**
	 * Cursor-centered flag: set by cursorInCenter, cleared by reSetCursor or by a drag that leaves
	 * the map off the own position.
	 */
	private boolean mapLocked = false;

	public boolean isCursorCener() {
		return mapLocked;
	}

	public void cursorInCenter() {
		mapLocked = true;
	}

	public void reSetCursor() {
		mapLocked = false;
	}

	private boolean bOnTouch = false;

	/**
	 * Null-safe comparison of map points: the same reference or equal x and y means equal, and a
	 * single null means not equal.
	 */
	@SuppressWarnings("deprecation")
	public static boolean equalPoint(Point gp1, Point gp2) {
		boolean result = false;
		// 务必要分清地图级别的经纬度
		if (gp1 == gp2) {
			result = true;
		} else {
			if (gp1 == null || gp2 == null) {
				result = false;
			} else {
				boolean latitude = gp1.y == gp2.y;
				boolean longitude = gp1.x == gp2.x;
				result = latitude && longitude;
			}
		}
		return result;
	}

	/**
	 * Positive values are divided by 10 with truncation and anything else gives 0; for example
	 * 11639712 becomes 1163971.
	 */
	public static int getLatLonDivisor(int value) {
		int latlon = 0;
		if (value > 0) {
			latlon = (value / 10);
		}
		return latlon;
	}

	// 地图触屏事件
	public boolean onMapTouchEvent(MotionEvent motionEvent) {
		// Every touch goes to the map view event first. A press marks bOnTouch for onMoveChanged
		// and, while following a route without simulation, sends event 46 and, if the map is
		// locked, event 47. Returning false leaves the gesture to the map.
		mapViewEvent.onTouch(mNaviMapView, motionEvent);
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bOnTouch = true;
			if (mNaviController.getMapOperationType() == 0
					&& !mNaviController.isSimulating()) {
				getNaviManager().sendNaviViewEvents(46, true);
				if (getNaviManager().getNaviController().isLockMap()) {
					getNaviManager().sendNaviViewEvents(47, null);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Listeners that get rotation and elevation changes relayed from the map.
	 */
	private List<OnMapAttrsChangeListener> simpleListeners = new ArrayList<OnMapAttrsChangeListener>();

	public void setMapAttrsListener(OnMapAttrsChangeListener listener) {
		simpleListeners.add(listener);
	}

	public void removeMapAttrsListener(OnMapAttrsChangeListener listener) {
		simpleListeners.remove(listener);
	}

	// 地图角度变化
	public void onRotationChanged(float rotation) {
		for (OnMapAttrsChangeListener simpleListener : simpleListeners) {
			simpleListener.onRotationChanged(rotation);
		}
	}

	// 地图俯仰变化
	public void onElevationChanged(float elevation) {
		for (OnMapAttrsChangeListener simpleListener : simpleListeners) {
			simpleListener.onElevationChanged(elevation);
		}
	}

	// 地图浮层
	public interface ObdShowChanged {
		void isObdShow(boolean show);

		void isHotelShow(boolean show);
	}

	// 地图缩放变化监听器
	public interface ZoomChanged {
		void onZoomChanged(int zoom);
	}

	public interface MapNightChaged {
		void onMapModeChanged();
	}

	public interface WubaShowChanged {
		public void isShow(boolean show);
	}

	public enum ActivityState {
		pause, resume;
	}

	public interface ScaleChanged {
		void onScaleChanged(int level);
	}

	// 地图视图缩放变化监听器
	public void setZoomChangedListener(ZoomChanged listener) {
		zoomChangedListener = listener;
	}
	

	public void setMapModeChanged(MapNightChaged mode) {
		this.nightChaged = mode;
	}

	public void setScaleChangedListener(ScaleChanged listener) {
		scaleChangedListener = listener;
	}

	public void setWubaShowListener(WubaShowChanged changed) {
		this.changed = changed;
	}

	public void setWubaVisible(boolean visible) {
		if (changed != null) {
			changed.isShow(visible);
		}
	}

	public void setObdListener(ObdShowChanged listener) {
		obdShowChanged = listener;
	}

	public void setOBdVisible(boolean visible) {
		if (obdShowChanged != null) {
			obdShowChanged.isObdShow(visible);
		}
	}

	public void setHotelVisible(boolean visible) {
		if (obdShowChanged != null) {
			obdShowChanged.isHotelShow(visible);
		}
	}

	// 地图视图缩放级别变化事件
	public void onZoomChanged(float zoom, PointF focus) {

	}

	public void onChangeStart() {

	}

	public void onChangeStop() {
	}

	// 执行移动停止时的业务逻辑
	public void onMoveChanged() {
		// After a touch-driven move that leaves the map center off the own position, the cursor
		// lock is cleared and event 36 asks views to show the my-location icon; bOnTouch is reset
		// either way.
		myPos = app.getMyPosPoi();
		myPosGeo = new Point(myPos.getLon(), myPos.getLat());
		if (bOnTouch && !equalPoint(getNaviManager().getNaviMapView()
				.getController().getMapCenter(), myPosGeo)) {
			mapLocked = false;
			getNaviManager().sendNaviViewEvents(36,
					R.drawable.mylocation_my);
		}
		bOnTouch = false;
	}

	// 地图视图缩放级别变化时触发
	public void onMapZoomChanged(int zoom) {
		// Forwards to the single zoom listener, if one is set.
		if (zoomChangedListener != null) {
			zoomChangedListener.onZoomChanged(zoom);
		}
	}

	// 地图比例尺变化事件
	public void onMapScaleChanged(int scale) {
		if (scaleChangedListener != null) {
			scaleChangedListener.onScaleChanged(scale);
		}
	}

	// 地图视图大小变化时触发
	public void onMapSizeChanged(int width, int height) {

	}

	/**
	 * Builds the route summary if a route exists but none has been built. When the map locks while
	 * a route is followed, event 29 carries the current display mode; event 28 always reports the
	 * lock state.
	 */
	@Override
	public void onMapLockState(boolean isLocked) {
		if (mNaviController.isRouteExist() && curNaviData == null) {
			initRouteInfo();
		}
		if (isLocked && mNaviController.isRouteExist()
				&& mNaviController.getMapOperationType() == 0) {
			sendNaviViewEvents(29,
					((NaviApplication) context
					.getApplicationContext()).getDisplayMode(context));
		}
		sendNaviViewEvents(28, isLocked);
	}

	@Override
	public void onMapShowExpandView(boolean show) {
	}

	private boolean cellLocation = true;

	/**
	 * Reopening cell location resets the counter, so the next cell fix recenters the map again.
	 */
	public void cellLocationControl(boolean ifOpen) {
		if (ifOpen) {
			cellLocationCounter = 0;
			naviLocation.enableCellLocation();
			cellLocation = true;
		} else {
			naviLocation.disableCellLocation();
			cellLocation = false;
		}
	}

	public boolean ifCellLocationed() {
		return cellLocation;
	}

	public void removeAllPoiByCategory(int category) {
		myPoiList.removeAllOverlayByCategory(category);
	}

	public void addPoi(POIObject p) {
		// Added only while the application shows saved places.
		if (NaviApplication.getInstance().isShowMyPoi()) {
			myPoiList.addOverlay(poiObject2MMarker(p));
		}
	}

	// 按收藏、常用地址、历史记录分类生成地图标注
	private MMarker poiObject2MMarker(POIObject p) {
		// Category 1 uses icon 21001 and category 4 uses 21002. Category 3 uses 21003, 21004 or
		// 21005 depending on whether the often-used name is home, company or something else. Any
		// other category gives null.
		MMarker marker;
		switch (p.getCategory()) {
		case 1:
			GLAnnotIconInfo favIconInfo = new GLAnnotIconInfo();
			favIconInfo.iconId = 21001;
			favIconInfo.iconPvoit = new PointF(0.5f, 0.5f);
			marker = new MMarker(p, favIconInfo);
			marker.setMMarkerIDLeft(101);
			marker.setMMarkerIDRight(102);
			break;
		case 3:
			GLAnnotIconInfo oftenIconInfo = new GLAnnotIconInfo();
			if ("家".equals(p.getOftenAddressName())) {
				oftenIconInfo.iconId = 21003;
			} else if ("公司".equals(p.getOftenAddressName())) {
				oftenIconInfo.iconId = 21004;
			} else {
				oftenIconInfo.iconId = 21005;
			}
			oftenIconInfo.iconPvoit = new PointF(0.5f, 0.5f);
			marker = new MMarker(p, oftenIconInfo);
			marker.setMMarkerIDLeft(101);
			marker.setMMarkerIDRight(102);
			break;
		case 4:
			GLAnnotIconInfo hisIconInfo = new GLAnnotIconInfo();
			hisIconInfo.iconId = 21002;
			hisIconInfo.iconPvoit = new PointF(0.5f, 0.5f);
			marker = new MMarker(p, hisIconInfo);
			marker.setMMarkerIDLeft(101);
			marker.setMMarkerIDRight(102);
			break;
		default:
			marker = null;
			break;
		}
		return marker;
	}

	public void removePoi(POIObject.Key k) {
		myPoiList.removeOverlay(k);
	}

	public void showMyPoiList() {
		// Collects favorites (category 1), history (category 4) and often-used addresses into one
		// list and adds them in a single call, only while saved places are shown.
		if (NaviApplication.getInstance().isShowMyPoi()) {
			ArrayList<MMarker> list = new ArrayList<MMarker>();
			Vector<POIObject> favPois = FavoriteProviderUtil.queryDatasByCategory(context, 1);
			if (favPois != null) {
				for (POIObject p : favPois) {
					list.add(poiObject2MMarker(p));
				}
			}
			Vector<POIObject> hisPois = FavoriteProviderUtil.queryDatasByCategory(context, 4);
			if (hisPois != null) {
				for (POIObject p : hisPois) {
					list.add(poiObject2MMarker(p));
				}
			}
			Vector<POIObject> poiObjects = FavoriteProviderUtil.queryOfenAddresses(context, false);
			if (poiObjects != null) {
				for (POIObject p : poiObjects) {
					list.add(poiObject2MMarker(p));
				}
			}
			myPoiList.addOverlays(list);
		}
	}

	public void clearMyPois() {
		if (myPoiList != null) {
			myPoiList.clean();
		}
	}

	public void updateMyPois() {
		// Same as clearMyPois followed by showMyPoiList, but only when saved places are shown.
		if (app.isShowMyPoi()) {
			clearMyPois();
			showMyPoiList();
		}
	}

	public String[] checkTraceFile() {
		// Returns the file names in the trace directory, or null when the directory does not
		// exist.
		File file = new File(SdcardExtendUtil.getSdcardMapbarPath() + "strgpsdata/");
		if (file.exists()) {
			return file.list();
		}else{
			return null;
		}
	}

	private ArrayList<PolylineOverlay> mPolylines = new ArrayList<PolylineOverlay>();

	/**
	 * Creates the trace paint lazily when init did not, turns the points into one polyline and
	 * records it in mPolylines so clean can take it off the map later.
	 */
	public void drawgpsTracing(Vector<Point> vGpsData) {
		if (vGpsData != null) {
			if (mPaint == null) {
				mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaint.setAntiAlias(true);
				mPaint.setDither(true);
				mPaint.setStyle(Style.STROKE);
				mPaint.setARGB(0x96, 0x0A, 0x0A, 0x0A);
				mPaint.setStrokeWidth(2);
				mPaint.setColor(Color.parseColor("#1aeae3"));
				Path p = new Path();
				p.addRect(0, 0, 8, 8, Path.Direction.CCW);
				PathEffect effects = new PathDashPathEffect(p, 12, 0,
						PathDashPathEffect.Style.ROTATE);
				mPaint.setPathEffect(effects);
			}
			Point[] pts = new Point[vGpsData.size()];
			for (int i = 0; i < vGpsData.size(); i++) {
				pts[i] = vGpsData.get(i);
			}
			PolylineOverlay polyline = new PolylineOverlay(pts, false);
			mPolylines.add(polyline);
			mapController.addOverlay(polyline);
		}
	}

	/**
	 * Reads one comma-separated trace file: field 0 is latitude and field 1 longitude, scaled to
	 * 1e-5 degrees. A point is kept when field 5 is positive and field 9 is below 100. Any parse
	 * error or short line ends reading that file, but the points gathered so far are still drawn.
	 */
	@SuppressLint({ "NewApi", "UseValueOf" })
	private void readGpsTrace(String trace) {
		Vector<Point> vGpsData = new Vector<Point>();
		try {
			String strLine;
			BufferedReader br = new BufferedReader(new FileReader(new File(
					SdcardExtendUtil.getSdcardMapbarPath() + "strgpsdata/" + trace)));
			strLine = br.readLine();
			while (strLine != null) {
				String[] arrs = strLine.split(",");
				if (arrs.length > 2) {
					int lat = (int) (Double.parseDouble(arrs[0]) * 100000);
					int lon = (int) (Double.parseDouble(arrs[1]) * 100000);
					if (Double.parseDouble(arrs[5]) > 0
							&& Double.parseDouble(arrs[9]) < 100) {
						Point point = new Point(lon, lat);
						vGpsData.addElement(point);
					}
				}
				strLine = br.readLine();
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (vGpsData != null) {
			if (vGpsData.size() > 0) {
				drawgpsTracing(vGpsData);
			}
		}
	}

	// 移除已绘制的轨迹
	public void clean() {
		// Removes each polyline recorded by drawgpsTracing from the map.
		int len = mPolylines.size();

		if (len > 0) {
			for (int i = 0; i < len; i++) {
				mapController.removeOverlay(mPolylines.get(i));
			}
		}
	}

	public void enableNaviMode(boolean enable) {
		// Acts only on a real change of navigation mode, then broadcasts the new state as event
		// 1312182015.
		if(mapController.isNaviMode() != enable){
			mapController.enableNaviMode(enable);
			sendNaviViewEvents(1312182015, enable);
		}
	}

	public void onMapModeChange() {
		if (nightChaged != null) {
			nightChaged.onMapModeChanged();
		}

	}

	/**
	 * 获取最近一次GPS定位
	 * 
	 * @return
	 */
	public Location getLocation() {
		return loc;
	}
	
	/**初始化Tmc交通信息默认状态
	 */
	private void initRouteTmcState(){
		// The traffic-colored route display defaults to on when preference "checkbox_navirealroad"
		// is missing.
		boolean RouteState = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkbox_navirealroad", true);
		FrameHelper.getMapView().getUiController().enableRouteTmcColors(RouteState);
	}
	
	
	/** 获取当前定位状态
	 * @return
	 */
	public boolean isEnableLoc() {
		return naviLocation.isEnableLoc();
	}
	
	/** 周边搜结果请求方法
	 * @param city
	 * @param key
	 * @param type_code
	 * @param sort
	 * @param curPoi
	 * @param forceOffline 是否强制离线搜索
	 */
	public void sendSearchRequest(String city, String key,String type_code, int sort, POIObject curPoi, boolean forceOffline) {
		// Searches offline when the city has segmented data and trial data or a license is
		// present, and online when the network is up. With neither it returns without searching.
		// forceOffline overrides the choice only once one of the first two cases applied. The
		// request asks for page 1 of 10 results around curPoi.
		Boolean isOfflineData = true;
		if(DataManager.checkNaviData(city.trim()) 
					&& (LicenseCheckResult.NaviDataState_TryData||LicenseCheckResult.isLicenseValidate)){
			// 有分段数据
			isOfflineData = true;
			SearchManager.OFFLINE = true;
		} else {
			if(NetInfoUtil.getInstance().isNetLinked()) {
				// 无分段数据时在线搜索
				isOfflineData = false;
				SearchManager.OFFLINE = false; 
			} else{
				// 无分段没网，搜索无反应
				return;
			}
		}
		if (forceOffline) {
			isOfflineData = true;
			SearchManager.OFFLINE = true;
		}
		int i = getSearchType(isOfflineData);
		Bundle bundle = new Bundle();
		FuncPara para = new FuncPara();
		para.actionType = i;
        Integer aTask_key = Integer.valueOf(Global.generateATaskKey());
        para.setaTask_key(aTask_key);
        bundle.putInt("page_size", 10);
		bundle.putBoolean("search_type", isOfflineData);
		bundle.putInt("serial", FrameHelper.getSerial());
		bundle.putInt("page_index", 1);
		bundle.putString("city", city);// 算路的终点城市
		bundle.putString("poi_type_code", type_code);
		bundle.putInt("type", 3);
		bundle.putString("key", key);
		bundle.putInt("latitude", curPoi.getLat());
		bundle.putInt("lontitude", curPoi.getLon());
		bundle.putBoolean("route_end", true);
		bundle.putInt("sort", sort);
		para.setObj(bundle);
		this.sendAction(para, SearchAction.class);
	}
	
	private int getSearchType(boolean offline) {
		boolean isHasCityData = true; // 所在城市是否支持离线搜索
		boolean isKeyAdapter = false; // 关键字是否是全国通用关键字，且在所对应的内容库内
		if (isHasCityData || !NetInfoUtil.getInstance().isNetLinked()
				|| !isKeyAdapter) {
		}
		// 根据是否离线搜索判定 搜索类型
		int searchType;
		// Offline searches use action type 2001 and online searches 2002.
		if (offline) {
			searchType = 2001;
		} else {
			searchType = 2002;
		}
		return searchType;
	}
	
	/**
	 * Routes the action to the given action class through the map view event, so setMapViewEvent
	 * must have been called.
	 */
	public void sendAction(FuncPara funcPara, Class clazz) {
		mapViewEvent.sendAction(funcPara, clazz);
	}

	// 目的地停车场搜索
	public void showEndCarPoi(List<POIObject> list) {
		// Sends the parking results with focus index 0 to the map action and pushes history, with
		// track mode turned off so the map is not pulled back to the car.
		ViewPara poiPara = new ViewPara();
		poiPara.actionType = 32771;
		poiPara.arg1 = 65689;
		List<POIObject> poiList = new ArrayList<POIObject>();
		for (int i = 0; i < list.size(); i++) {
			POIObject poi = new POIObject();
			poi = list.get(i);
			poiList.add(poi);
		}
		poiPara.obj = new Object[] { poiList, 0 };
		app.setTrackMode(false);
		mapViewEvent.sendActionAndPushHistory(poiPara, MapAction.class);
	}

}
