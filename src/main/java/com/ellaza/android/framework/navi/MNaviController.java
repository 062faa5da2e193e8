/*
 * Wraps one NaviSession engine instance for the app. It holds the route plan (start, way points,
 * destination), starts route calculation, and turns the engine's numbered session events into
 * process codes for the registered NavigationListener objects. Tracking frames fill a shared
 * static NaviData with highway guide and expand view data, and copies of it are posted to
 * mHandler, which forwards them to listeners. GPS callbacks and off-main-thread process events are
 * also re-posted through mHandler. getInstance must come first and init next, because
 * mNaviSession, mRoutePlan and mFourServices are only assigned in init.
 */
package com.ellaza.android.framework.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.base.TestHelper;
import com.ellaza.android.mapbarmap.log.Log;
import com.ellaza.android.mapbarmap.log.LogTag;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.MRoutePoisInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.naviengine.NavigationListener;
import com.ellaza.android.naviengine.ProcessEvent;
import com.ellaza.android.naviengine.RoutePoiObject;
import com.ellaza.mapdal.GpsTracker;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NaviCore;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.mapdal.TTSRoleDescription;
import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.ExpandView;
import com.ellaza.navi.FourServices;
import com.ellaza.navi.FourServicesInfo;
import com.ellaza.navi.HighwayGuide;
import com.ellaza.navi.HighwayGuideItem;
import com.ellaza.navi.License;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.NaviSessionParams;
import com.ellaza.navi.NaviSpeaker;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteCollection;
import com.ellaza.navi.RoutePlan;
import com.ellaza.navi.RouterErrorInfo;
import com.ellaza.navi.TmcOptions;
import com.ellaza.navi.TmcReporter;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

/**
 * Passed as the event handler to NaviSession.init, and also a NavigationListener itself, so its
 * own onNaviProcessEvent both logs a code and re-broadcasts it to every listener in mArrsListener.
 */
public final class MNaviController implements NavigationListener, NaviSession.EventHandler {
	private static final String MAPBAR_SOUND_PATH = "";
	/** 导航逻辑接口 **/
	private static MNaviController mNaviLogicController = null;
	private NaviSession mNaviSession = null;
	/**
	 * Keyed by strings from generateKey; every dispatch path iterates over values(), so each
	 * registered listener gets each event.
	 */
	private HashMap<String, NavigationListener> mArrsListener = new HashMap<String, NavigationListener>();
	private NaviMapView mNaviMapView;
	/**
	 * One shared object that MUtil.Session2NaviData overwrites on every tracking frame; the
	 * Handler is given copies of it, not this object.
	 */
	private static NaviData naviData = new NaviData();
	/**
	 * The current route, set by selectRoad and session event 14 and cleared by removeRouteInfo;
	 * isRouteExist, isCurrentRouteHasToll and startSimulation read it.
	 */
	private static MRouteInfo routeInfo = null;// 当前路线(信息)
	/**
	 * Candidate routes from the last calculation (one entry after event 4); takeRoute and
	 * selectRoad index into it.
	 */
	private MRouteInfo[] mRouteInfos;// 左侧路线推荐信息

	private int mCurRouteType = 1;// 当前算路方式
	private int mRouteType = 1; // 记录用户在左侧选择的算路方式，以备偏航用
	private int mTryConnectNum = 0;
	private int mEngineFlag = -1;
	private float simSpeedPosition = 0.3f;

	private boolean isGpsConnected = false;// 初始化gps已断开连接
	private boolean mIsScanForGps = false;// 判断是否占用gps
	/**
	 * True while a calculation runs. While set, onNaviDataChange and message 11 drop frames and
	 * startRoute will not start another; events 3, 5 and 14 and cancelRouting clear it.
	 */
	private boolean isStartRouting = false;// 算路标识
	private boolean isEngineChanging = false;// 设置引擎时，状态是否变化
	private boolean isReStartRouting = false;// 是否重新算路
	private boolean isPlayForNet = true;
	private boolean isNetUnavailable = false;// 网络不可使用时，标记为true，否则为false
	private int temp_engine = -1;
	private Location mCurrentLoc;

	private Context mContext;
	private MRoutePoisInfo mRoutePoisInfo; // 用指定的起点终点算路时记录起点终点
	/**
	 * Mirrors the points held in mRoutePlan as app POI objects, and is attached to every
	 * MRouteInfo built from engine results.
	 */
	private MRoutePoisInfo mTmpRoutePoisInfo; // 用指定的起点终点算路时记录起点终点
	
	/**多途经点算路**/
	private RoutePlan mRoutePlan = null;
	/**
	 * Passed to every NaviSession.startRoute call: 2 when multiple routes are enabled, 0
	 * otherwise, see setMultipleRoute.
	 */
	private int routeMethod = 2;
	
	private String sdcardPath = "";
	/**
	 * Last route delivered by session event 23; takeNewTmcRoute replays it.
	 */
	private RouteBase mTmcRoute;
	
	// ---------------引擎调试----------------
	private boolean isGpsNmeaDebug = false;// gps调试数据
	private boolean isGpsInfoDebug = false;// gps调试数据
	//-------------Gps事件--------------------
	private GpsTracker.GPSEventHandler mGPSEventHandler = new GpsTracker.GPSEventHandler() {
		
		@Override
		public void onGPSEvent(int type, Object data) {
			switch (type) {
			case 0:
				isGpsConnected = true;
				mHandler.removeMessages(6);
				mHandler.sendEmptyMessage(6);
				break;
			case 1:
				isGpsConnected = false;
				mHandler.removeMessages(7);
				mHandler.sendEmptyMessage(7);
				break;
			default:
				break;
			}

		}
	};
	
	private boolean isStopProcessEvent = false;// 是否停止了引擎回调
	private boolean isSimulation = false;

	/**
	 * Message codes: 5 clears isNetUnavailable, 6 and 7 raise process codes 12 and 13, 8 delivers
	 * a tracking frame through onNaviDataChange, 9 dispatches a process event, 10 drives the
	 * simulation loop, and 11 delivers frames while the map operation type is 1.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				isNetUnavailable = false;
				break;
			case 6:
				// gps连接成功
				onNaviProcessEvent(12, new ProcessEvent(0));
				break;
			case 7:
				// gps连接失败
				onNaviProcessEvent(13, new ProcessEvent(0));
				break;
			case 8:
			{
				// msg.obj is a copy made in onNaviSessionEvent case 8, so later engine writes to
				// the static object cannot change it.
				NaviData naviData = (NaviData) msg.obj;
				onNaviDataChange(naviData);
			}
				break;

			case 9:
				int processCode = msg.arg1;
				ProcessEvent event = (ProcessEvent) msg.obj;
				Collection<NavigationListener> col = mArrsListener.values();

				for (NavigationListener listener : col) {
					listener.onNaviProcessEvent(processCode, event);
				}
				break;
			case 10:
				// Re-sends the static naviData and reschedules itself every 100 ms, but only while
				// a simulation runs and is not paused; once either check fails the loop ends and
				// nothing re-arms it here.
				if (!isPauseSimulation() && isSimulating()) {
					onNaviDataChange(naviData);
					mHandler.removeMessages(10);
					mHandler.sendEmptyMessageDelayed(10, 100);
				}
				break;
				
			case 11:
			{
			    NaviData naviData = (NaviData) msg.obj;
			    // Unlike message 8 this skips onNaviDataChange's map operation type check, because
			    // it is the path used when that type is 1.
			    if (naviData != null && !isStartRouting) {
			        Collection<NavigationListener> d = mArrsListener.values();
                    for (NavigationListener listener : d) {
                        listener.onNaviDataChange(naviData);
                    }
                }
			}
			    break;

			default:
				break;
			}
		}
	};

	private String tag = getClass().getSimpleName();

	/**
	 * 设置是否多路线算路
	 * 
	 * @param isUsedMultipleRoute
	 */
	public void setMultipleRoute(boolean isUsedMultipleRoute) {
		// Any value other than true selects method 0, single-route calculation.
		if(isUsedMultipleRoute) {
			routeMethod = 2;
		} else {
			routeMethod = 0;
		}
	}
	/**
	 * 获取MNaviController单例
	 * 
	 * @param context
	 * @return
	 */
	public static MNaviController getInstance(Context context,
			NaviMapView mNaviMapView) {
		if (mNaviLogicController == null) {
			mNaviLogicController = new MNaviController(context, mNaviMapView);
		}
		return mNaviLogicController;
	}

	private MNaviController(Context context, NaviMapView naviView) {
		mContext = context;
		mNaviMapView = naviView;
	}
	
	/**
	 * 设定导航模式
	 * 
	 * @param type
	 */
	public void setEngineType(int type) {
		switch (type) {
		case 0:
			mNaviSession.setNaviMode(1);
			break;
		case 1:
			mNaviSession.setNaviMode(0);
			break;
		case 2:
			mNaviSession.setNaviMode(2);
			break;
		default:
			break;
		}
	}


	/**
	 * javaEngine初始化
	 * 
	 * @param sdcardPath
	 * @return
	 */
	public int init(String sdcardPath, String packetDir, String engineDir,Display display, final String nativeCid,final String nativeBC) {
		this.sdcardPath = sdcardPath;
		final DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

		NativeEnv.init(mContext.getApplicationContext(), sdcardPath, "mapbar_trinity",dm.densityDpi);
		TestHelper.getInstance().init();

		// NaviController.isOldInit picks the licensing path: AuthMgr here, or License with
		// LicenseMgr further down; destroy and reloadDestroy follow the same choice.
		if (!NaviController.isOldInit) {
			AuthMgr.init(nativeCid, nativeBC);
			AuthMgr.setLicenseFilePath("license.dat");
		}

		mNaviSession = NaviSession.getInstance();

		NaviSessionParams params = new NaviSessionParams();
		params.usePacketInApk = true;
		params.useNaviCoreGPS = false;
		params.allowManualStartMode = false;

		// Also sets isGpsNmeaDebug or isGpsInfoDebug, which decides which trace log is loaded
		// later in this method.
		if (checkTraceFile(sdcardPath)) {
			//检查gps追踪调试
			params.debugGPSMode = true;
		}

		// The map size snapshot here is what MUtil.RouteBase2MRoute receives for every route built
		// later.
		mMapWidth = mNaviMapView.getMapWidth();
		mMapHeight = mNaviMapView.getMapHeight();
		
		mExpandWidth = mNaviMapView.getMapWidth();
		// Default expand view is full map width by half its height; a 1080 by 1920 map gives 1080
		// by 960, until initExpandView or resizeExpandView changes it.
		mExpandHeight = mNaviMapView.getMapHeight() / 2;

		params.autoTakeRoute = false;
		// 111 is 64+32+8+4+2+1. Using the bit values of the enable methods below, this turns on
		// TMC voice, admin speaker, highway guide, arrow renderer, expand view and monitor, and
		// leaves the speed limit warning (16) off.
		params.modules = 111;
		params.expandViewWidth = mNaviMapView.getMapWidth();
		params.expandViewHeight = mNaviMapView.getMapHeight() / 2;

		params.expandViewSmallFontSize = 30;
		params.expandViewBigFontSize = 50;
		params.expandViewSuperDigitFont = 50;

		try {
			mNaviSession.init(mContext, this, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TmcReporter.setMode(1);
		// 45 * 1000 = 45000 ms.
		mNaviSession.setSignalLostDelay(45 * 1000);
		mNaviSession.enableModule(params.modules, true);
		mNaviSession.enableGpsVoice(false);
		
		
		TmcOptions tmcOptions = mNaviSession.getTmcOptions();
		// Keeps the engine's current intervals and only sets the first TmcOptions flag to true.
		mNaviSession.setTmcOptions(new TmcOptions(true, tmcOptions.rerouteCheckInterval, tmcOptions.routeColorUpdateInterval));
		
		
		mNaviSession.setNaviMode(2);
		// 添加算路域名
		mNaviSession.setRouteUrlBase("http://navi-service.example/navicore/route/getline.jsp");
		
		
		if(NaviController.isOldInit) {
			license = License.getInstance();
			licenseMgr = new LicenseMgr(license);
		}
		
		// Built once and kept across reloadDestroy and a later init, so its points survive a
		// reload.
		if (mRoutePlan == null)
			mRoutePlan = new RoutePlan();
		// 保持指针前进方向为目的地方向
		mNaviSession.enableDestinationOrientation(true);

		ExpandView.setSizeConfig(16, 78);// 扩大图标大小
		ExpandView.setOtherConfig(33, false);
		ExpandView.setColorConfig(2, false, 0x2b5c85);
		ExpandView.setColorConfig(2, true, 0x2b5c85);

		if (isGpsNmeaDebug) {
			mNaviSession.GPSDebuggerLoad("gpstracking/gps_log.nmea");// 加载GPS追踪调试文件，打开追踪
			mNaviSession.GPSDebuggerPlay();
		}
		if (isGpsInfoDebug) {
			mNaviSession.GPSDebuggerLoad("gpstracking/gps_log.info");// 加载GPS追踪调试文件，打开追踪
			mNaviSession.GPSDebuggerPlay();
		}
		mFourServices = FourServices.getInstance();
		try {
			mFourServices.init();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mNaviMapView.getController().loadStyleSheet("map3_style_sheet.json");
		// 5*60*1000 = 300000 ms, one TMC refresh every five minutes.
		mNaviMapView.getController().setTmcRefreshInterval(5*60*1000);
		// destroy unregisters this listener; reloadDestroy does not.
		GpsTracker.getInstance().registerGpsTrackerListener(mGPSEventHandler,null);

		return 0;
	}

	/**
	 * 播报语音
	 **/
	public void playText(String text) {
		NaviSpeaker.enqueue(text);
	}

	/**
	 * 停止播报
	 **/
	public void playStop() {
		NaviSpeaker.stop();
	}

	/** Bitmap **/
	private Bitmap mBitmap = null;

	/**
	 * 初始化全景图信息
	 * */
	public void initExpandView(int width, int height) {
		// Replaces mBitmap with one of the new size; checkExpandView renders into mBitmap and only
		// creates one itself when it is null.
		mExpandWidth = width;
		mExpandHeight = height;
		mBitmap = Bitmap.createBitmap(mExpandWidth, mExpandHeight, Bitmap.Config.ARGB_8888);
		ExpandView.resizeScreen(width, height);
	}

	/**全景图宽高*/
	private int mExpandWidth;
	private int mExpandHeight;
	/**地图宽高*/
	private int mMapWidth;
	private int mMapHeight;
	
	/**
	 * 设置全景图宽高
	 * @param width
	 * @param height
	 */
	public void resizeExpandView(int width,int height) {
		mExpandWidth = width;
		mExpandHeight = height;
		mBitmap = Bitmap.createBitmap(mExpandWidth, mExpandHeight, Bitmap.Config.ARGB_8888);
		ExpandView.resizeScreen(width, height);
	}

	/**
	 * Filled by checkTraceFile with the names in the gpstracking directory.
	 */
	String[] fileLists;
	/**
	 * Relative name used by RoutePlan.load and save; removeRouteInfo joins it to sdcardPath with
	 * no separator, so sdcardPath is expected to end with one.
	 */
	private String saveFileName = "mapbarmap_saved_route.bin";

	/**
	 * 获取线路保存地址
	 * */
	public String getRouteFileName() {
		return saveFileName;
	}

	
	/**
	 * Clears the engine route, the plan's way points, the POI mirror and both current and
	 * candidate routes; the saved route file is deleted only when isRemovePOI is true, as on
	 * arrival (process code 0).
	 */
	public void removeRouteInfo(boolean isRemovePOI) {
		mNaviSession.removeRoute();
		if (isRemovePOI) {
			File file = new File(sdcardPath + saveFileName);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
		mRoutePlan.removeAllWayPoint();
		mTmpRoutePoisInfo=null;
		routeInfo = null;
		setRouteInfos(null);
	}

	/**
	 * 设置语音播报模式
	 * */
	public void setSpeakMode(int mode) {
		// The guidance mode is passed on unchanged; the camera filter mode follows only for modes
		// 0, 1 and 2.
		mNaviSession.setGuidanceMode(mode);
		
		if (mode == 2) {
			CameraSystem.setFilterMode(2);
		}
		if (mode == 1) {
			CameraSystem.setFilterMode(1);
		}
		if (mode == 0) {
			CameraSystem.setFilterMode(0);
		}
	}


	/**
	 * 取消算路过程
	 * */
	public void cancelRouting() {
		// Clearing both flags first lets startRoute and reStartRoute accept a new request straight
		// away.
		isStartRouting = false;
		isReStartRouting = false;
		mNaviSession.cancelRouting();
	}


    public int saveRouteToFile(int why, String fileName) {
    	return 0;
    }

	/**
	 * Reloads the saved plan into mRoutePlan, turns TMC avoidance off, rebuilds the mirror's start
	 * and end from the first and last stored destinations, then asks the engine to route with the
	 * current routeMethod.
	 */
	public void initRoute() {
		mRoutePlan.load(saveFileName);
		mRoutePlan.setUseTmc(false);
		if (mTmpRoutePoisInfo == null) {
			mTmpRoutePoisInfo = new MRoutePoisInfo();
		}
		// The destination count includes the start, so two or more means both ends exist; the end
		// is the last index, after any way points.
		if(mRoutePlan.getDestinationNum()>=2){
			RoutePoiObject startPoi = new RoutePoiObject();
			PoiFavorite startDestination = mRoutePlan.getDestination(0);
			startPoi.setLon(startDestination.displayPos.x);
			startPoi.setLat(startDestination.displayPos.y);
			startPoi.setNaviLon(startDestination.pos.x);
			startPoi.setNaviLat(startDestination.pos.y);
			startPoi.setName(startDestination.name);
			startPoi.setAddress(startDestination.address);
			startPoi.setRegionName(startDestination.regionName);
			mTmpRoutePoisInfo.setStartPoi(startPoi);

			RoutePoiObject endPoi = new RoutePoiObject();
			PoiFavorite endDestination = mRoutePlan.getDestination(mRoutePlan.getDestinationNum()-1);
			endPoi.setLon(endDestination.displayPos.x);
			endPoi.setLat(endDestination.displayPos.y);
			endPoi.setNaviLon(endDestination.pos.x);
			endPoi.setNaviLat(endDestination.pos.y);
			endPoi.setName(endDestination.name);
			endPoi.setAddress(endDestination.address);
			endPoi.setRegionName(endDestination.regionName);
			mTmpRoutePoisInfo.setEndPoi(endPoi);
		}
		mNaviSession.startRoute(mRoutePlan,routeMethod);
	}
	
	public String getSaveRouteEndName(){
		// A fresh plan is used so the saved file can be read without touching mRoutePlan; fewer
		// than two stored points yields an empty string.
		RoutePlan route = new  RoutePlan();
		route.load(saveFileName);
		if (route.getDestinationNum()>=2) {
			return route.getDestination(route.getDestinationNum()-1).name;
		}else {
			return "";
		}
	}

	/**
	 * 获取当前路线
	 * */
	public MRouteInfo getRouteInfo() {
		return routeInfo;
	}

	private static void setRouteInfo(MRouteInfo ri) {
		routeInfo = ri;
	}

	private void setRouteInfos(MRouteInfo[] ris) {
		mRouteInfos = ris;
	}

	/**
	 * 左侧路线推荐。
	 * 
	 * @return
	 */
	public MRouteInfo[] getRouteInfos() {
		return mRouteInfos;
	}

	/**
	 * 设置当前选择路线。
	 * 
	 * @param index
	 */
	public void takeRoute(int index) {
		// An index at or past the array length is ignored. This hands the route to the engine;
		// selectRoad only changes the local current route.
		if(mRouteInfos == null || mRouteInfos.length <= index){
			return ;
		}
		mNaviSession.takeRoute(mRouteInfos[index].getRouteBase());
	}

	/**
	 * 左侧路线推荐的item单击时激发。
	 * 
	 * @param index
	 */
	public void selectRoad(int index) {
		if(mRouteInfos == null || mRouteInfos.length <= index){
			return ;
		}
		setRouteInfo(mRouteInfos[index]);
	}

	/**
	 * 是否处于实时导航中
	 * 
	 * @return
	 */
	public boolean isRealNaving() {
		// Reports the GPS connection flag set by mGPSEventHandler, not whether a route is being
		// followed.
		return isGpsConnected;
	}

	/**
	 * 设置导航监听
	 * 
	 * @param listener
	 * @return 返回给出这个工作当前监听器的key，可以根据key来删除listener
	 */
	public String setNavigationListener(NavigationListener listener) {
		// A null listener is not stored and yields a null key. The key is random, and since
		// HashMap.put overwrites, a repeated key would replace the earlier listener.
		String key = null;
		if (listener == null) {
			return null;
		} else {
			key = generateKey();
			mArrsListener.put(key, listener);
		}
		return key;
	}

	public boolean removeNavigationListener(String key) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(key)) {
			if (mArrsListener.containsKey(key)) {
				mArrsListener.remove(key);
				isOk = true;
			}
		}
		return isOk;
	}

	/**
	 * 设置navigation监听器时，获取key
	 * 
	 * @return
	 */
	private String generateKey() {
		String key = "NAVI_LISTENER_";
		Random rand = new Random();
		// Produces keys such as "NAVI_LISTENER_-1234567".
		return key += rand.nextInt();
	}

	/**
	 * 偏航重新算路,不需要设置回调listener.
	 * */
	private void reStartRoute() {
		// Does nothing while a calculation or recalculation is in progress, or when no destination
		// record is held.
		if (!isStartRouting && !isReStartRouting) {
			
			if (mRoutePoisInfo != null) {
				// 偏航且目的地存在时才能正常算路
				isStartRouting = true;
				isReStartRouting = true;
				MPoiObject endPoi = mRoutePoisInfo.getEndPoi();
				setDestPoint(endPoi);
				startRoute(mRouteType);
			}
		}
	}

	/**
	 * 使用最新的TMC流量路径导航
	 * */
	public void takeNewTmcRoute() {
		// Feeds the stored route through the session event 4 path, which rebuilds the route info
		// and makes the engine take it, then shows it on the map.
		if (mTmcRoute != null) {
			onNaviSessionEvent(4, mTmcRoute);
			mNaviMapView.showCurrentRoute();
		}
	}
	
	private boolean isGpsCollect = false;

	public void onLocationChanged(Location location, boolean gpsEnabled) {
		mNaviSession.onLocationChanged(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void setGpsCollect(boolean isGpsCollect) {
		this.isGpsCollect = isGpsCollect;
	}

	@Override
	public void onNaviDataChange(NaviData naviData) {
		// Frames are dropped while a calculation runs and while the map operation type is 1; that
		// case is served by message 11 instead.
		if (naviData != null && !isStartRouting
				&& mNaviMapView.getMapOperationType() != 1) {
			Collection<NavigationListener> col = mArrsListener.values();
			for (NavigationListener listener : col) {
				listener.onNaviDataChange(naviData);
			}
		}
	}

	private boolean checkArriveDest(NaviData naviData) {
		return isStopProcessEvent;
	}

	@Override
	public void onNaviProcessEvent(int processCode, ProcessEvent event) {
		debug(tag,true,"onNaviProcessEvent");
		// Only codes 0, 14 and 15 change state here (clearing the route and saved file on arrival,
		// and setting the simulation flag); every other case only logs.
		switch (processCode) {
		case 0:
			removeRouteInfo(true);
			
			debug(tag,false,"到达目的地");
			break;
		case 2:
			debug(tag,false,"算路失败");
			break;
		case 3:
			debug(tag,false,"开始算路");
			break;
		case 5:
			debug(tag,false,"算路成功");
			break;
		case 9:
			debug(tag,false,"偏航重新算路");
			break;
		case 10:

			break;
		case 12:
			debug(tag,false,"GPS连接");
			break;
		case 13:
			debug(tag,false,"GPS丢失");
			break;
		case 14:
			isSimulation = true;
			debug(tag,false,"模拟导航开始");
			break;
		case 15:
			isSimulation = false;
			debug(tag,false,"模拟导航结束");
			break;
		case 16:
			debug(tag,false,"初始化路线");
			break;
		default:
			debug(tag,false,"不明回调："+processCode);
			break;
		}

		String threadName = Thread.currentThread().getName();
		// Listeners are called directly only on the thread named "main"; from any other thread the
		// event goes through message 9 to mHandler's looper.
		if (!"main".equals(threadName)) {
			// 非主线程时通过handler转到主线程分发
			Message msg = Message.obtain();
			msg.obj = event;
			msg.what = 9;
			msg.arg1 = processCode;
			mHandler.sendMessage(msg);
		} else {
			Collection<NavigationListener> col = mArrsListener.values();
			for (NavigationListener listener : col) {
				listener.onNaviProcessEvent(processCode, event);
			}
		}

	}

	/**
	 * 返回算路是否完成 命令
	 */
	private boolean isCompleteRoute(int processCode) {
		// True for codes 5, 2, 10 and 6.
		return processCode == 5
				|| processCode == 2
				|| processCode == 10
				|| processCode == 6;
	}

	/**
	 * 开启模拟导航
	 */
	public void startSimulation() {
		// Needs a current route; the engine's speed is reset to 1 each time a simulation starts.
		if (!isSimulating() && routeInfo != null) {
			if (!mNaviSession.isInSimulation()) {
				isSimulation = true;

				mNaviSession.startSimulation();
				mNaviSession.setSimulationSpeed(1f);
			}
		}

	}

	/**
	 * 是否处于模拟导航中
	 * 
	 * @return
	 */
	public boolean isSimulating() {
		return mNaviSession.isInSimulation();
	}

	/**
	 * 暂停模拟导航
	 * */
	public void pauseSimulation() {
		mNaviSession.pauseSimulation();
	}

	/**
	 * 模拟导航是不是暂停中
	 * 
	 * @return
	 */
	public boolean isPauseSimulation() {
		return mNaviSession.isSimulationPaused();
	}

	/**
	 * 重启正在播放的模拟导航
	 * */
	public void rePlaySimulation() {
		mNaviSession.resumeSimulation();
	}

	/**
	 * 停止模拟导航
	 * */
	public void stopSimulation() {
		mNaviSession.endSimulation();
	}

	/**
	 * 设置模拟导航速度
	 * */
	public void setSimulationSpeed(float speed) {
		mNaviSession.setSimulationSpeed(speed);
	}
	
	/**
	 * 获取模拟导航速度
	 * */
	public float getSimSpeedPosition() {
		return mNaviSession.getSimulationSpeed();
	}

	/**
	 * Fallback start point: setDestPoint applies it when no start has been set yet.
	 */
	private MPoiObject lastOrigPoint;
	/**
	 * 设置算路起点
	 * 
	 * @param oPoi
	 */
	public void setOrigPoint(MPoiObject oPoi) {
		
		// The mirror keeps the display coordinates, while the plan gets the navigation coordinates
		// when both are positive and the display point otherwise.
		if (mTmpRoutePoisInfo == null) {
			mTmpRoutePoisInfo = new MRoutePoisInfo();
		}
		
		RoutePoiObject startPoi = new RoutePoiObject();
		startPoi.setName(oPoi.getName());
		startPoi.setLat(oPoi.getLat());
		startPoi.setLon(oPoi.getLon());
		mTmpRoutePoisInfo.setStartPoi(startPoi);//保证在设置终点的时候，起点已经设置上
		Point p = oPoi.getPoint();
		// A navigation longitude or latitude of zero or less counts as absent, so the display
		// point is used.
		if(oPoi.getNaviLon() > 0 && oPoi.getNaviLat() > 0) {
			p = oPoi.getNaviPoint();
		}
		PoiFavorite mPoi = new PoiFavorite(p);
		mPoi.name = oPoi.getName();
		mPoi.displayPos = new Point(oPoi.getPoint());
		mRoutePlan.setStartPoint(mPoi);

	}

	public MPoiObject getOrigPoint() {
		return mTmpRoutePoisInfo != null ? mTmpRoutePoisInfo.getStartPoi() : null;
	}

	public void setWayPoint(int which, MPoiObject oPoi) {
		if (mTmpRoutePoisInfo == null) {
			mTmpRoutePoisInfo = new MRoutePoisInfo();
		}
		if (mTmpRoutePoisInfo.mViaPois == null) {
			mTmpRoutePoisInfo.mViaPois = new Vector<MPoiObject>();
		}
		
		Point p = oPoi.getPoint();
		if(oPoi.getNaviLon() > 0 && oPoi.getNaviLat() > 0) {
			p = oPoi.getNaviPoint();
		}
		PoiFavorite mPoi = new PoiFavorite(p);
		mPoi.name = oPoi.getName();
		mPoi.displayPos = oPoi.getPoint();
		
		//update 0~2
		if(which > 2) {
			which = 2;
		}
		if(which < 0) {
			which = 0;
		}
		if(which >= 0 && which < mTmpRoutePoisInfo.mViaPois.size()) {
			mTmpRoutePoisInfo.mViaPois.set(which, oPoi);
		} else {
			mTmpRoutePoisInfo.mViaPois.add(oPoi);
		}
		if(which >= 0 && which < mRoutePlan.getWayPointNumber()) {
			mRoutePlan.setWayPoint(which, mPoi);
		} else {
			mRoutePlan.addWayPoint(mPoi);
		}
	}

	/**
	 * A null POI is ignored. With no start set and a saved last origin, that origin becomes the
	 * start and isSumRouteByLastOrig is set, so event 3 speaks a notice.
	 */
	public void setDestPoint(MPoiObject oPoi) {
		if (oPoi != null) {
			debug(tag,true,"setDestPoint");
			debug(tag,false,oPoi.getLon()+","+oPoi.getLat());
			if (mTmpRoutePoisInfo == null) {
				mTmpRoutePoisInfo = new MRoutePoisInfo();
			}
			if(mTmpRoutePoisInfo.getStartPoi() == null && lastOrigPoint != null) {
				setOrigPoint(lastOrigPoint);
				isSumRouteByLastOrig  = true;
			}
			
			
			mTmpRoutePoisInfo.setEndPoi(oPoi);
			
			Point p = oPoi.getPoint();
			if(oPoi.getNaviLon() > 0 && oPoi.getNaviLat() > 0) {
				p = oPoi.getNaviPoint();
			}
			PoiFavorite mPoi = new PoiFavorite(p);
			mPoi.name = oPoi.getName();
			mPoi.displayPos = oPoi.getPoint();
			
			mRoutePlan.setEndPoint(mPoi);
		}
	}

	/**  根据类型算路，需要使用setEndPoint 和setStartPoint  **/
	public void noPlayStartRoute(int routeReason) {
		// Same checks as startRoute: the mirror must hold both a start and an end, and no
		// calculation may be running.
		if (mTmpRoutePoisInfo != null && mTmpRoutePoisInfo.getStartPoi() != null && mTmpRoutePoisInfo.getEndPoi() != null) {
			if (!isStartRouting) {
				onStartRoute(routeReason);
			}
		}
	}
	
	/**
	 * The rule sets the route preference for this calculation. TMC avoidance is switched off after
	 * the request, so it applies to this route only unless it is enabled again.
	 */
	private void onStartRoute(int routeReason) {
		isStartRouting = true;
		isFirstStartRouteing = true;
		mRouteType = routeReason;
		if(mRoutePlan.getDestinationNum()>=2){
			/** 算路的路线倾向，推荐；高速优先等**/
			mRoutePlan.setRule(routeReason);
			mNaviSession.startRoute(mRoutePlan,routeMethod);
			
			if (getTrafficMode()) {
				enableTrafficMode(false);
			}
		}
	}

	/**
	 * 根据类型算路，需要使用setEndPoint 和setStartPoint
	 * 
	 * @param routeReasons
	 */
	public void startRoute(int routeReasons) {
		// Needs setOrigPoint and setDestPoint first; a call while isStartRouting is true is
		// ignored.
		if (mTmpRoutePoisInfo != null && mTmpRoutePoisInfo.getStartPoi() != null
				&& mTmpRoutePoisInfo.getEndPoi() != null) {
			if (!isStartRouting) {
				onStartRoute(routeReasons);
			}
		}
	}
	public void addAvoidRoadType(int roadTypes) {
		// Bits accumulate: avoiding 1 and then adding 4 gives mask 5.
		mRoutePlan.setAvoidRoadType(mRoutePlan.getAvoidRoadType() | roadTypes);
	}
	public void removeAvoidRoadType() {
		mRoutePlan.setAvoidRoadType(0);
	}
	public void removeAvoidRoadType(int roadTypes) {
		// Clears only the given bits, for example 5 & ~1 = 4.
		mRoutePlan.setAvoidRoadType(mRoutePlan.getAvoidRoadType() & (~roadTypes));
	}
	public boolean isAvoidRoadType(int roadType){
		// True only when every given bit is set: with mask 4, isAvoidRoadType(5) is false.
		return (mRoutePlan.getAvoidRoadType() & roadType) == roadType;
	}

	/** 导航引擎是否已经设置了路线。 */

	public boolean isRouteExist() {
		return getRouteInfo() == null ? false : true;
	}

	/**
	 * Releases the session, licensing, FourServices, the GPS listener and finally NativeEnv;
	 * reloadDestroy does the first three only, so init can run again.
	 */
	public void destroy() {
		mNaviSession.cleanup();

		if (NaviController.isOldInit) {
			license.cleanupChecker();
		} else {
			AuthMgr.cleanup();
		}
		mFourServices.cleanup();
		
		GpsTracker.getInstance().unregisterGpsTrackerListener();
		NativeEnv.cleanup();
	}

	/**
	 * 重新加载时，销毁NaviController；重新进入时，重新调用init
	 */
	public void reloadDestroy() {
		mNaviSession.cleanup();
		if (NaviController.isOldInit) {
			license.cleanupChecker();
		} else {
			AuthMgr.cleanup();
		}
		mFourServices.cleanup();
	}
	
	public void setMapWH(int width,int height) {
	}

	public void playCurrent() {
		NaviSpeaker.forcePlay();
	}

	public void debug(String subClassName,boolean isLine,String msgString) {
		
	}
	
	public void setPlayRoad(boolean isPlayForNet) {
		
	}
	
	//获取引擎版本号
	public String getEngineVersion() {
		return NaviCore.getVersion();
	}
	
	/**
	 * 设置引擎Debug
	 * @param isEnableDebug
	 */
	public void enableDebug(boolean isEnableDebug) {
		
	}
	
	private long mMarkGpsTime;
	/**
	 * 设置gps定位点的时间
	 * @param markGpsTime
	 */
	public void setmMarkGpsTime(long markGpsTime){
		mMarkGpsTime = markGpsTime;
	}
	/**
	 * 获取当前的算路方式
	 * 
	 */
	public int getEngineType() {
		return mEngineFlag;
	}
	
	
	/**
	 * 启用NaviMonitor
	 * */
	public void enableMonitor(boolean enable) {
		// Module bits 1, 2, 4, 8, 16, 32 and 64 match the mask passed as params.modules in init.
		mNaviSession.enableModule(1, enable);
	}

	/** 
	 * 启用全景图
	 * */
	public void enableExpandView(boolean enable){
		mNaviSession.enableModule(2, enable);
	}
	    
	/**
	 * 启用路线箭头
	 * */
	public void enableArrowRenderer(boolean enable){
		mNaviSession.enableModule(4, enable);
	}
	/**
	 * 启用高速导航指示
	 * */
	public void enableHighwayGuide(boolean enable){
		mNaviSession.enableModule(8, enable);
	}
		
	/**
	 * 启用超速警告
	 * */
	public void enableSpeedLimitWarning(boolean enable){
		mNaviSession.enableModule(16, enable);
	}

	/**
	 * 启用行政区播报
	 * */
	public void enableAdminSpeaker(boolean enable){
		mNaviSession.enableModule(32, enable);
	}
	/**
	 * 启用避开路况
	 * */
	public void enableTrafficMode(boolean enable){
		// Only affects the next route calculation, and onStartRoute turns it off again afterwards.
		mRoutePlan.setUseTmc(enable);
	}
	public boolean getTrafficMode(){
		return mRoutePlan.getUseTmc();
	}
	/**
	 * 清除全景图
	 * */
	public void cleanExpandView(){

	}
	
	@Override
	public void onNaviSessionEvent(int event, Object data) {
		if (Log.isLoggable(LogTag.NAVI, 2)) {
			Log.d(LogTag.NAVI, " -->> event=" + event + ",data=" + data);
		}
		// Maps engine events to process codes: 1 and 12 start (3), 2 reroute start, 3 multiple
		// routes ready (5), 4 single route taken, 5 failure (2), 6 to 1, 7 arrival (0), 8 tracking
		// frame, 14 route taken, 16 and 17 simulation start and end (14, 15), 23 TMC route (19).
		switch (event) {
		case 1:
			//开始算路
			onNaviProcessEvent(3,new ProcessEvent(0));
			break;
		case 2:
			// Marks a reroute so event 14 later raises code 6; the expand view bitmap is dropped
			// so the old picture is not shown while recalculating.
			isReroute = true;
			onNaviProcessEvent(3,new ProcessEvent(0));
		    isStartRouting = true;
		     if (naviData != null && naviData.mExpandViewInfo != null) {
                naviData.mExpandViewInfo.bitmap = null;
            }
			break;
		case 3:
		{
			mNaviSession.requestTmcUpdate(1);
			if (isSumRouteByLastOrig) {
				NaviSpeaker.enqueue("当前未定位，GPS定位成功会更正导航路线");
				isSumRouteByLastOrig = false;
			}
			//获取多条路线信息
			RouteCollection mRouteCollection = (RouteCollection)data;
			if (mRouteCollection.routes.length > 0) {
				// The array is sized by num, so routes must hold at least num entries; each result
				// gets the same POI mirror.
				MRouteInfo[] ris = new MRouteInfo[mRouteCollection.num];
				for (int i = 0; i < mRouteCollection.num; i++) {
					RouteBase mRouteBase = mRouteCollection.routes[i];
					ris[i] = MUtil.RouteBase2MRoute(mRouteBase, mMapWidth, mMapHeight);
					ris[i].setRoutePoisInfo(mTmpRoutePoisInfo);
				}
				setRouteInfos(ris);
			}
			isStartRouting = false;
			// Index 0 becomes the current route until the user picks another through selectRoad or
			// takeRoute.
			selectRoad(0);
			onNaviProcessEvent(5, new ProcessEvent(0));
		}
		break;
		case 4:
		{
			mNaviSession.requestTmcUpdate(1);
			//获取单条路线信息
			RouteBase mRouteBase = (RouteBase)data;
			// The start POI is rebuilt from the route's own plan; mTmpRoutePoisInfo must already
			// exist here.
			RoutePlan routePlan = mRouteBase.getPlan();

			RoutePoiObject startPoi = new RoutePoiObject();
			PoiFavorite startDestination = routePlan.getDestination(0);
			startPoi.setLon(startDestination.displayPos.x);
			startPoi.setLat(startDestination.displayPos.y);
			startPoi.setNaviLon(startDestination.pos.x);
			startPoi.setNaviLat(startDestination.pos.y);
			startPoi.setName(startDestination.name);
			startPoi.setAddress(startDestination.address);
			startPoi.setRegionName(startDestination.regionName);
			mTmpRoutePoisInfo.setStartPoi(startPoi);
			
			MRouteInfo[] ris = new MRouteInfo[1];
			ris[0] = MUtil.RouteBase2MRoute(mRouteBase, mMapWidth, mMapHeight);
			ris[0].setRoutePoisInfo(mTmpRoutePoisInfo);

			setRouteInfos(ris);
			mNaviSession.takeRoute(mRouteBase);
		}
		break;
		case 5:
		{
			//算路失败
			isStartRouting = false;
			RouterErrorInfo routerErrorInfo = (RouterErrorInfo)data;
			// Codes 0 and 4 and unknown codes give empty text, so nothing is spoken; code 5
			// appends the engine's extra message.
			String error = routeError2Str(routerErrorInfo.errCode, routerErrorInfo.additionalMessage);
			if (error != null && error.length() > 0) {
				NaviSpeaker.enqueue(error);
			}
			onNaviProcessEvent(2, new ProcessEvent(routerErrorInfo.errCode));
		}
		break;
		case 6:
			isReroute = false;
			onNaviProcessEvent(1, new ProcessEvent(0));
			break;
		case 7:
			onNaviProcessEvent(0, new ProcessEvent(0));
			break;
		case 8:
			NaviSessionData trackingData = (NaviSessionData)data;

			// Overwrites the static naviData in place before the highway guide and expand view
			// steps add to it.
			MUtil.Session2NaviData(trackingData,naviData);
			
			//更新电子眼
			ElectronicEyeManager.getInstance().update();
			
			//高速信息
			checkHighWayGuide();
			
			//全景图
			checkExpandView();

            // With map operation type 1 the frame goes out as message 11, and the drift check
            // below is skipped.
            if (mNaviMapView.getMapOperationType() == 1) {
                if (naviData != null) {
                    mHandler.removeMessages(11);
                    Message msg0 = Message.obtain();
                    msg0.obj = naviData.copy();
                    msg0.what = 11;
                    mHandler.sendMessage(msg0);
                }
                break;
            }
            // A frame is posted unless the vehicle is drifting and there is no next-turn distance
            // (Integer.MAX_VALUE).
            if (naviData.mDistanceToNextTurn != Integer.MAX_VALUE || !trackingData.drifting) {
                if (naviData != null) {
                    // Any undelivered update is dropped first, so the main thread only handles the
                    // latest frame. Each message carries its own copy of the static naviData
                    // object, which this thread keeps overwriting.
                    mHandler.removeMessages(8);
                    Message msg0 = Message.obtain();
                    msg0.obj = naviData.copy();
                    msg0.what = 8;
                    mHandler.sendMessage(msg0);
                }
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
			break;
		case 10:
			onNaviProcessEvent(10, new ProcessEvent(0));
			break;
		case 11:
			isReroute = false;
			onNaviProcessEvent(11, new ProcessEvent(0));
			break;
		case 12:
			onNaviProcessEvent(3, new ProcessEvent(0));
			break;
		case 13:
			onNaviProcessEvent(5, new ProcessEvent(0));
			break;
		case 14:
		    isStartRouting = false;
           // 获取单条路线信息
            RouteBase mRouteBase = mNaviSession.getRoute();
            if (mRouteBase != null) {
                RoutePlan rp = mRouteBase.getPlan();
                // Saves a copy without way points, so only start and end reach saveFileName and
                // the engine's own plan keeps its way points.
                RoutePlan routeplan = new RoutePlan(rp);
                routeplan.removeAllWayPoint();
                routeplan.save(saveFileName);
                setRouteInfo(MUtil.RouteBase2MRoute(mRouteBase, mMapWidth, mMapHeight));
            }
            if (routeInfo != null) {
                routeInfo.setRoutePoisInfo(mTmpRoutePoisInfo);
            }
            // Only a reroute started by event 2 raises process code 6 here.
            if (isReroute) {
                isReroute = false;
                //通知偏航重新算路
                onNaviProcessEvent(6, new ProcessEvent(0));
            }
            break;
		case 16:
			onNaviProcessEvent(14, new ProcessEvent(0));
			break;
		case 17:
			onNaviProcessEvent(15, new ProcessEvent(0));
			break;
		case 21:
			onNaviProcessEvent(18, new ProcessEvent(0));
			break;
		case 22:
			onNaviProcessEvent(17, new ProcessEvent(0));
			break;
		case 23:
			//获取tmc流量路径
			RouteBase routeBase = (RouteBase)data;
			// Kept until takeNewTmcRoute replays it; code 19 tells listeners a new one is
			// available.
			mTmcRoute = routeBase;
			onNaviProcessEvent(19, new ProcessEvent(0));
			break;
		case 33:
			// The engine's event 33 is passed on under this fixed process code.
			onNaviProcessEvent(1312171418, new ProcessEvent(0));
			break;
		default:
			break;
		}
	}

	public void pauseNavi() {
		mNaviSession.pauseNavi();
	}
	
	/**
	 * 检查是否暂停
	 * 
	 * @return
	 */
	public boolean isNaviPaused() {
		return mNaviSession.isNaviPaused();
	}
	
	public void resumeNavi() {
		mNaviSession.resumeNavi();
	}
	
	private boolean isReroute = false;
	private boolean isNoRoutePlay = false;
	
	public boolean isCurrentRouteHasToll () {
		boolean isCurrentRouteHasToll = false;
		if (routeInfo == null)
			return false;
		isCurrentRouteHasToll = routeInfo.hasToll();
		return isCurrentRouteHasToll;
	}
	/**
	 * Rebuilds naviData's highway list in place on each frame: cleared, then refilled, or set to
	 * null when the guide has no items; the service area is replaced or set to null.
	 */
	private void checkHighWayGuide () {
		HighwayGuide.setMode(1);
		HighwayGuideItem[] guideItem = HighwayGuide.getItems();
		HighwayGuideItem serviceItem = HighwayGuide.getNextServiceArea();

		if (guideItem != null && guideItem.length > 0) {
			if (naviData.mHighwayGuideInfo != null) {
				naviData.mHighwayGuideInfo.clear();
			}
			
			for(int i=0; i<guideItem.length; i++) {
				NaviData.HighwayGuideInfo highwayGuideInfo = new NaviData.HighwayGuideInfo();
				highwayGuideInfo.absDistance = guideItem[i].absDistance;
				highwayGuideInfo.distance = guideItem[i].distance;
				highwayGuideInfo.type = guideItem[i].type;
				highwayGuideInfo.info = guideItem[i].name;
				
				if (naviData.mHighwayGuideInfo == null) {
					naviData.mHighwayGuideInfo = new Vector<NaviData.HighwayGuideInfo>();
				}
				naviData.mHighwayGuideInfo.add(highwayGuideInfo);
			}
		}
		else {
			if (naviData.mHighwayGuideInfo != null) {
				naviData.mHighwayGuideInfo.clear(); 
			}
			naviData.mHighwayGuideInfo = null;
		}
		
		if (serviceItem != null) {
			NaviData.HighwayServiceAreaInfo highwayServiceArea = new NaviData.HighwayServiceAreaInfo();
			highwayServiceArea.absDistance = serviceItem.absDistance;
			highwayServiceArea.distance = serviceItem.distance;
			highwayServiceArea.type = serviceItem.type;
			highwayServiceArea.info = serviceItem.name;
			naviData.mHighwayServiceAreaInfo = highwayServiceArea;
		}
		else {
			naviData.mHighwayServiceAreaInfo = null;
		}
	}
	
	/**
	 * Renders into the one shared mBitmap on every frame while the engine says to show it; when it
	 * should not be shown, the bitmap reference is cleared but mExpandViewInfo is kept.
	 */
	private void checkExpandView() {
		
		if (naviData.mExpandViewInfo == null) {
			naviData.mExpandViewInfo = new NaviData.MExpandViewInfo();
		}
		
		boolean isDisplayExpandView = ExpandView.shouldDisplay();

		if (isDisplayExpandView) {
			if(mBitmap == null) {
				mBitmap = Bitmap.createBitmap(mExpandWidth, mExpandHeight, Bitmap.Config.ARGB_8888);
			}
			
			ExpandView.render(mBitmap);
			
			naviData.mShowExpandView = true;
			naviData.mExpandViewInfo.bitmap = mBitmap;
			naviData.mExpandViewInfo.height = mExpandHeight;
			naviData.mExpandViewInfo.width = mExpandWidth;
			
		} else {
			naviData.mShowExpandView = false;
			naviData.mExpandViewInfo.bitmap = null;
		}
	}
	
	/**
	* 设置模式
	* */
	public void setMapOperationType(int type) {
		
	}
	
	public void enableNoRoutePlay(boolean isNoRoutePlay) {
		if (isNoRoutePlay) {
			this.isNoRoutePlay = true;
		} else {
			this.isNoRoutePlay = false;
		}
	}
    
    public void enableSound(final boolean en){
    	mNaviSession.enableSound(en);
    }
    public boolean isEnableSound() {
    	return mNaviSession.isSoundEnabled();
    }
    
    private LicenseMgr licenseMgr;
    private License license;
    private FourServices mFourServices;
    
    public void disableOfflineCameraData() {
    	mNaviSession.disableOfflineCameraData();
    }

	private String routeError2Str(int errorCode) {
		String errorMessage = "";
		switch (errorCode) {
		case 1:
			errorMessage = "未完成";
			break;
		case 2:
			errorMessage = "起点附近没有道路";
			break;
		case 3:
			errorMessage = "终点附近没有道路";
			break;
		case 4:
			errorMessage = "途经点附近没有道路";
			break;
		case 5:
			errorMessage = "起点和终点太近";
			break;
		case 6:
			errorMessage = "起点和途经点太近";
			break;
		case 7:
			errorMessage = "终点和起点太近";
			break;
		case 8:
			errorMessage = "终点和途径点太近";
			break;
		case 9:
			errorMessage = "途经点和起点太近";
			break;
		case 10:
			errorMessage = "途经点和终点太近";
			break;
		case 11:
			errorMessage = "途经点和途经点太近";
			break;
		default:
			break;
		}
		return errorMessage;
	}

	/**
	 * 算路错误码转为播报文字
	 * */
	private String routeError2Str(int errorCode, String str) {
		String errorMessage = "";
		switch (errorCode) {
		case 0:
			errorMessage = "";
			break;
		case 1:
			errorMessage = "起点与终点太近";
			break;
		case 2:
			errorMessage = "设置起点失败";
			break;
		case 3:
			errorMessage = "设置终点失败";
			break;
		case 4:
			errorMessage = "";
			break;
		case 5:
			errorMessage = "缺少如下数据文件" + str;
			break;
		case 6:
			errorMessage = "没有足够内存";
			break;
		case 7:
			errorMessage = "网络连接错误";
			break;
		case 8:
			errorMessage = "起点所在位置没有数据";
			break;
		case 9:
			errorMessage = "终点所在位置没有数据";
			break;
		case 10:
			errorMessage = "途径点所在位置没有数据";
			break;
		default:
			break;
		}
		return errorMessage;
	}
	  
    public boolean isPlaying(){
    	return NaviSpeaker.isPlaying();
    }

	/**
	 * The mirror is only updated when the plan accepts the point, which keeps both way point lists
	 * the same length and order.
	 */
	public boolean addWayPoint(MPoiObject oPoi) {
		Point p = oPoi.getPoint();
		if(oPoi.getNaviLon() > 0 && oPoi.getNaviLat() > 0) {
			p = oPoi.getNaviPoint();
		}
		PoiFavorite mPoi = new PoiFavorite(p);
		mPoi.name = oPoi.getName();
		mPoi.displayPos = oPoi.getPoint();

		if (mTmpRoutePoisInfo == null) {
			mTmpRoutePoisInfo = new MRoutePoisInfo();
		}
		if (mTmpRoutePoisInfo.mViaPois == null) {
			mTmpRoutePoisInfo.mViaPois = new Vector<MPoiObject>();
		}
		
		boolean isSave = false;
		if(mRoutePlan.addWayPoint(mPoi)) {
			mTmpRoutePoisInfo.mViaPois.add(oPoi);
			isSave = true;
		}

		return isSave;
	}

	public int getWayPointNumber() {
		return mRoutePlan.getWayPointNumber();
	}

	public boolean removeWayPoint(int index) {
		if (mTmpRoutePoisInfo == null) {
			mTmpRoutePoisInfo = new MRoutePoisInfo();
		}
		if (mTmpRoutePoisInfo.mViaPois == null) {
			mTmpRoutePoisInfo.mViaPois = new Vector<MPoiObject>();
		}
		
		boolean isSave = false;
		// The same index is removed from the mirror only after the plan has removed it.
		if(mRoutePlan.removeWayPoint(index)) {
			mTmpRoutePoisInfo.mViaPois.remove(index);
			isSave = true;
		}

		return isSave;

	}

	public void removeAllWayPoint() {
		if (mTmpRoutePoisInfo != null && mTmpRoutePoisInfo.mViaPois != null ) {
			mTmpRoutePoisInfo.mViaPois.clear();
		}
		mRoutePlan.removeAllWayPoint();
	}

	/**
	 * An .nmea log takes precedence over an .info log; only one debug flag is set, and true means
	 * either file was found.
	 */
	public boolean checkTraceFile(String sdcardPath) {
		File file = new File(sdcardPath+"gpstracking/");
		if(file!=null&&file.exists()){
			fileLists = file.list();
		}
		boolean flag=false;
		if(fileLists!=null){
			for (int i = 0; i < fileLists.length; i++) {
				if("gps_log.nmea".equals(fileLists[i]
						.toString())){
					isGpsNmeaDebug = true;
					return true;
				}
			}
			for (int i = 0; i < fileLists.length; i++) {
				if("gps_log.info".equals(fileLists[i]
							.toString())){
					isGpsInfoDebug = true;
					return true;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 获取语音合成列表
	 * @return
	 */
	public TTSRoleDescription[] getTTSRoleDescription() {
		return mNaviSession.TTSEnumRoles();
	}

	/**
	 * 设置语音合成
	 * @param description
	 */
	public void setTTSRole(TTSRoleDescription description) {
		mNaviSession.TTSSetRole(description);
	}

	/**
	 * 获取当前语音合成角色
	 * @return
	 */
	public TTSRoleDescription getTTStRole() {
		return mNaviSession.TTSGetRole();
	}

	/**
	 * 重置语音合成为默认
	 */
	public void resetTTSRole() {
		mNaviSession.TTSResetRole();
	}
	
	private static final String LAST_ORIG_POINT = "last_orig_point";
	/**
	 * With isUseSaved the stored origin wins, and the given point is stored only when nothing was
	 * saved yet; otherwise it is kept in memory until saveLastOrigPoint persists it.
	 */
	public void setLastOrigPoint(MPoiObject lastOrig,boolean isUseSaved) {
		if(isUseSaved) {
			lastOrigPoint = getLastOrig();
			if(lastOrigPoint == null) {
				setLastOrig(lastOrig);
				lastOrigPoint = lastOrig;
			}
		} else {
			lastOrigPoint = lastOrig;
		}
	}

	public MPoiObject getLastOrigPoint() {
		return lastOrigPoint;
	}
	
	public void saveLastOrigPoint() {
		setLastOrig(lastOrigPoint);
	}
	
	/**
	 * 获取上次算路的起点
	 * */
	private MPoiObject getLastOrig() {
		// Stored as "name@lon@lat" with integer coordinates, so "A@100@200" gives name A, lon 100,
		// lat 200. Any other number of parts, such as a name containing '@', yields null.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		String lastOrigObj = sp.getString(LAST_ORIG_POINT, null);
		RoutePoiObject poi = null;
		if (lastOrigObj != null) {
			String[] strs = lastOrigObj.split("@");
			if (strs.length == 3) {
				poi = new RoutePoiObject();
				poi.setName(strs[0]);
				poi.setLon(Integer.parseInt(strs[1]));
				poi.setLat(Integer.parseInt(strs[2]));
			}
		}
		return poi;
	}

	/**
	 * 保存上次算路起点
	 * */
	private void setLastOrig(MPoiObject oPoi) {
		if (oPoi != null) {
			String values = oPoi.getName() + "@" + oPoi.getLon() + "@" + oPoi.getLat() ;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			// commit writes synchronously before returning.
			sp.edit().putString(LAST_ORIG_POINT, values).commit();
		}
	}
	
	public String[] getFourServicesAllBrands() {
		// Before FourServices is initialised these methods return null or 0 instead of querying.
		if(!mFourServices.isInited()) return null;
		return mFourServices.getAllBrands();
	}
	public int searchFourServicesByBrands(Point pos,int cityId,String brandName,boolean isNeartBy) {
		if(!mFourServices.isInited()) return 0;
		if(isNeartBy) {
			// A nearby search passes the extra argument 60000 to queryByBrand; the result count
			// comes from the service afterwards.
			mFourServices.queryByBrand(pos, cityId, brandName, 60000);
		} else {
			mFourServices.queryByBrand(pos, cityId, brandName);
		}
		return mFourServices.getResultNumber();
	}
	
	public MPoiObject[] getFourServicesResult(int index,int count) {
		if(!mFourServices.isInited()) return null;
		FourServicesInfo[] result = mFourServices.getResultByIndex(index, count);
		MPoiObject[] backPois = null;
		if(result != null) {
			backPois= new RoutePoiObject[result.length];
			for (int i = 0; i < result.length; i++) {
				RoutePoiObject poi = new RoutePoiObject();
				FourServicesInfo info = result[i];
				poi.setName(info.name);
				poi.setAddress(info.address);
				
				String phoneNumbers = info.salePhonesNumber;
				// Sale numbers come first, then a comma and the service numbers when those are not
				// blank, for example "A" and "B" give "A,B".
				if(info.servicePhonesNumber.trim().length() > 0) {
					phoneNumbers+=","+info.servicePhonesNumber;
				}
				poi.setPhone(phoneNumbers);
				poi.setLon(info.pos.x);
				poi.setLat(info.pos.y);
				
				poi.setDis(info.distance);
				poi.setDetail(info.brandDetial);
				backPois[i] = poi;
			}
		}
		return backPois;
	}
	
	/**
	 * 启用TMC语音
	 * @param isEnable
	 */
	 public void enableTMCVoice(boolean isEnable) {
		 NaviSession.getInstance().enableModule(64, isEnable);
	 }
	 
	 /**
	  * Set by setDestPoint when the saved origin stood in for the start; event 3 speaks the notice
	  * once and clears it.
	  */
	 private boolean isSumRouteByLastOrig;
	 
	 private int reStartRouteSum;
	 
	 private boolean isFirstStartRouteing = false;
}
