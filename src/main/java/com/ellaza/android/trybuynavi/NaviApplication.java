/*
 * Holds process-wide navigation state in a single Application object. onCreate publishes the
 * instance and a Handler made on the thread running it, and other code then reads and writes the
 * shared POIs, screen metrics, location and toggles through getters and setters. Night mode, the
 * display modes, the car logo and camera broadcast are not kept in fields; each call reads or
 * writes them in the default SharedPreferences. setMapNightMode turns a stored night-mode value
 * into a day or night map style through NaviManager. initSysSeting fills the sensor fields, which
 * destroy clears again, and setLocation passes each location change on to the registered
 * listeners.
 */
package com.ellaza.android.trybuynavi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.baidu.frontia.FrontiaApplication;
import com.ellaza.android.MPoiObject;
import com.ellaza.android.mapbarmap.util.cursor.MapCursorHelper;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.mapbarmap.util.listener.WeakListeners;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.option.view.widget.OptionMainSettingView;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.OptionConfigShareUtil;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class NaviApplication extends Application {
	/**
	 * Assigned only in onCreate, so getInstance returns null until the application has been
	 * created.
	 */
	private static NaviApplication instance = null;
	// UI线程Handler对象
	private static Handler handler = null;
	/**
	 * Created lazily by getCenterPoi, and also used by getMyPosPoi as its fallback when no
	 * position has been set.
	 */
	private POIObject centerPoi;// center
	private POIObject posPoi;
	private POIObject bubblePoi;
	private int screenWidth;
	private int screenHeight;
	private float screenScale;
	private float locAccuracy;
	private String locStyle;
	private boolean located;
	private SensorManager sensorMgr;
	private Sensor sensor;
	private WeakListeners<Listener.SuccinctListener, Enum<?>> onTrackListeners = new WeakListeners<Listener.SuccinctListener, Enum<?>>();
	/**
	 * Notified by setLocation every time a location is stored, including when it is null.
	 */
	private WeakListeners<Listener.SuccinctListener, Enum<?>> onLocationListeners = new WeakListeners<Listener.SuccinctListener, Enum<?>>();
	private Boolean speedCamera;
	private Integer nightMode;
	private Boolean interEnlarge;
	/**
	 * openTrafficBlock starts as true, while speedCamera and interEnlarge start as null, so their
	 * getters can return null until initSysSeting or a setter has run.
	 */
	private Boolean openTrafficBlock=true;
	private boolean isTrackMode = true;
	private Location location = null;
	private String channel = null;
	// 新版积分墙状态
	private Boolean bNewIntegralWallChannelState = false;
	private Boolean bIntegralWallChannelState = false;
	private Boolean bIntegralWallState = false;
	private String imsi;
	
	// 地图自动下载列表
	public List<BaseDataPackage> autoDownList = new LinkedList<BaseDataPackage>();
	private boolean showMyPoi = true;
	private boolean bNaviInited = false;
	@Override
	public void onCreate() {
		// The Handler is bound to the looper of the thread running onCreate, which makes
		// getHandler a way to post work to that thread.
		instance = this;
		handler = new Handler();
		super.onCreate();
		// 初始化Frontia服务
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
	}
	public static NaviApplication getInstance() {
		return instance;
	}
	/**
	 * 如果没有 用上一次的起点
	 * @return
	 */
	public synchronized POIObject getMyPosPoiOrLastOrigPoint(){
		
		// 获取上一次起点
		MPoiObject lastOrigPoint = NaviManager.getNaviManager().getNaviController().getLastOrigPoint();
		
		POIObject myPosPoi = getMyPosPoi();
		// getMyPosPoi may itself have fallen back to the center POI, so it is the center's
		// availability that decides here in that case.
		if(!myPosPoi.isAvailable()){
			myPosPoi = POIObject.valueOf(lastOrigPoint);
		}
		return myPosPoi;
	}
	@Override
	public String getPackageName() {
		// Returns a fixed name rather than the name from the installed package, and getMapBarUid
		// and getVersion look up package info by this name.
		return "com.ellaza.android.trybuynavi";
	}

	/**
	 * 获取UI线程Handler对象
	 * 
	 * @return Handler
	 */
	public static Handler getHandler() {
		return handler;
	}

	/**
	 * 获取UID
	 * 
	 * @return int
	 */
	public int getMapBarUid() {
		// Stays 0 when the package lookup throws NameNotFoundException.
		int uid = 0;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			uid = packageInfo.applicationInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}

	public synchronized POIObject getMyPosPoi() {
		// When no position was set, posPoi becomes the same object as centerPoi. A later
		// setCenterPoi replaces centerPoi, but posPoi keeps pointing at the old object.
		if (posPoi == null) {
			posPoi = getCenterPoi();
		}
		return posPoi;
	}

	public synchronized void setMyPosPoi(POIObject myPos) {
		this.posPoi = myPos;
	}

	public POIObject getCenterPoi() {
		// Creates an empty POIObject on first use. Unlike getMyPosPoi, this method is not
		// synchronized.
		if (centerPoi == null)
			centerPoi = new POIObject();
		return centerPoi;
	}

	public void setCenterPoi(POIObject centerPoi) {
		this.centerPoi = centerPoi;
	}

	public POIObject getBubblePoi() {
		return bubblePoi;
	}

	public void setBubblePoi(POIObject bubblePoi) {
		this.bubblePoi = bubblePoi;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public float getScreenScale() {
		return screenScale;
	}

	public void setScreenScale(float screenScale) {
		this.screenScale = screenScale;
	}

	public float getLocAccuracy() {
		return locAccuracy;
	}

	public void setLocAccuracy(float locAccuracy) {
		this.locAccuracy = locAccuracy;
	}

	public String getLocStyle() {
		return locStyle;
	}

	public void setLocStyle(String locStyle) {
		this.locStyle = locStyle;
	}

	public boolean isLocated() {
		return located;
	}

	public void setLocated(boolean located) {
		this.located = located;
	}

	public SensorManager getSensorMgr() {
		return sensorMgr;
	}

	public Sensor getSensor() {
		return sensor;
	}

	public void addOnTrackListener(Listener.SuccinctListener l) {
		onTrackListeners.add(l);
	}

	public void setTrackMode(boolean isTrackMode) {
		// The cursor visibility is refreshed only on a real change, so repeated calls with the
		// same value do nothing.
		if (this.isTrackMode != isTrackMode) {
			this.isTrackMode = isTrackMode;
			MapCursorHelper.getInstance().setVisible();
		}
	}

	/**
	 * @return the speedCamera
	 */
	public Boolean getSpeedCamera() {
		return speedCamera;
	}

	/**
	 * @param speedCamera
	 *            the speedCamera to set
	 */
	public void setSpeedCamera(Boolean speedCamera) {
		this.speedCamera = speedCamera;
	}

	/**
	 * 
	 * @Title: getNightMode
	 * @Description: TODO(获取夜间模式配置)
	 * @param @param context
	 * @param @return
	 * @return Integer
	 */
	public Integer getNightMode(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		//默认为自动
		return sp.getInt(OptionConfigShareUtil.NIGHT_MODE, 3);
	}

	/**
	 * 
	 * @Title: setNightMode
	 * @Description: TODO(保存夜间模式配置)
	 * @param @param context
	 * @param @param nightMode
	 * @return void
	 */
	public void setNightMode(Context context, Integer nightMode) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		// putInt unboxes the Integer, so a null nightMode throws NullPointerException. commit
		// writes synchronously before returning.
		edit.putInt(OptionConfigShareUtil.NIGHT_MODE, nightMode);
		edit.commit();
	}

	/**
	 * 
	 * @Title: getCameraBroadcast
	 * @Description: TODO(获取声音配置)
	 * @param @param context
	 * @param @return
	 * @return Boolean
	 */
	public Boolean getCameraBroadcast(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Reads a literal key, and returns true when nothing has been stored yet.
		return sp.getBoolean("camerabroadcast_setting", true);
	}
	/**
	 * 设置地图的夜间模式
	 * 
	 * @param nightMode
	 */
	public void setMapNightMode(Context context,Integer nightMode) {
		// 3 means automatic by time of day and 2 forces night, while any other value (for example
		// 1) gives day. Unboxing a null nightMode here throws NullPointerException.
		if (nightMode == 3
				) {
			
			// 自动模式下根据当前时间判断白天或夜晚
			Calendar c = Calendar.getInstance();
			// 分
			int minute = c.get(Calendar.MINUTE);
			// 秒
			int second = c.get(Calendar.SECOND);
			String stringMinute="";
			String stringSecond="";
			if(minute<10){
				stringMinute="0"+minute;
			}else{
				stringMinute=""+minute;
			}
			if(second<10){
				stringSecond="0"+second;
			}else{
				stringSecond=""+second;
			}
			// The minutes and seconds are zero-padded but the hour is not, giving an HHmmss
			// integer. For example, 7:05:09 gives "70509", which is 70509 and counts as day, and
			// 5:59:59 gives 55959, which is below 60000 and counts as night. Day runs from 6:00:00
			// up to and including 18:00:00.
			String sysHourMinSec = c.get(Calendar.HOUR_OF_DAY)
					+ stringMinute + stringSecond;
			// 当地图是自动状态时，要判断当前是否在晚上
			if (Integer.parseInt(sysHourMinSec) >= 60000
					&& Integer.parseInt(sysHourMinSec) <= 180000) {
				NaviManager.getNaviManager().getNaviMapView().getController().enableNightMode(false);
				
				// onMapModeChange follows every enableNightMode call so that the shared map style
				// is updated to match the new mode.
				NaviManager.getNaviManager().onMapModeChange();

			} else {
				
				NaviManager.getNaviManager().getNaviMapView().getController().enableNightMode(true);
				NaviManager.getNaviManager().onMapModeChange();//设置地图的公共样式
			}
		} else if (nightMode == 2) {
			
			NaviManager.getNaviManager().getNaviMapView().getController().enableNightMode(true);
			NaviManager.getNaviManager().onMapModeChange();
		} else {
			
			NaviManager.getNaviManager().getNaviMapView().getController().enableNightMode(false);
			
			NaviManager.getNaviManager().onMapModeChange();
		}
	}

	/**
	 * 
	 * @Title: getDisplayMode
	 * @Description: TODO(获取地图显示模式配置)
	 * @param @param context
	 * @param @return
	 * @return Integer
	 */
	public Integer getDisplayMode(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to 4 when no display mode has been stored.
		return sp.getInt(OptionConfigShareUtil.DISPLAY_MODE, 4);
	}

	/**
	 * 
	 * @Title: setDisplayMode
	 * @Description: TODO(保存地图显示模式配置)
	 * @param @param context
	 * @param @param displayMode
	 * @return void
	 */
	public void setDisplayMode(Context context, Integer displayMode) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(OptionConfigShareUtil.DISPLAY_MODE, displayMode);
		edit.commit();
	}

	/**
	 * 
	 * @Title: getNewDisplayMode
	 * @Description: TODO(获取地图显示模式配置)
	 * @param @param context
	 * @param @return
	 * @return Integer
	 */
	public Integer getNewDisplayMode(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Uses a separate key from getDisplayMode with the same default of 4, so the two values
		// are stored and changed independently.
		return sp.getInt(OptionConfigShareUtil.DISPLAY_MODE_NEW, 4);
	}

	/**
	 * 
	 * @Title: setNewDisplayMode
	 * @Description: TODO(保存地图显示模式配置)
	 * @param @param context
	 * @param @param displayMode
	 * @return void
	 */
	public void setNewDisplayMode(Context context, Integer displayMode) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(OptionConfigShareUtil.DISPLAY_MODE_NEW, displayMode);
		edit.commit();
	}

	/**
	 * @return the interEnlarge
	 */
	public Boolean getInterEnlarge() {
		return interEnlarge;
	}

	/**
	 * @param interEnlarge
	 *            the interEnlarge to set
	 */
	public void setInterEnlarge(Boolean interEnlarge) {
		this.interEnlarge = interEnlarge;
	}

	public boolean isTrackMode() {
		return isTrackMode;
	}

	public void addOnLocationListener(Listener.SuccinctListener l) {
		onLocationListeners.add(l);
	}

	public void initSysSeting(Context con) {
		String sp = OptionConfigShareUtil.readConfigShare(con,
				OptionConfigShareUtil.SPEED_CAMERA_SWITCH);
		// isTure maps only the exact string "true" to true. A null or any other value, including
		// "TRUE", gives false.
		speedCamera = isTure(sp);

		// 进入增强显示模式
		sp = OptionConfigShareUtil.readConfigShare(con,
				OptionConfigShareUtil.INTER_ENLARGE_SWITCH);
		interEnlarge = isTure(sp);

		// --------------------
		this.setInterEnlarge(this.interEnlarge);
		this.setSpeedCamera(this.speedCamera);
		// ----------重力感应：
		sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorMgr != null)
			sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// This refreshes the cursor only when track mode was false before, because setTrackMode
		// ignores unchanged values.
		this.setTrackMode(true);
	}

	Boolean isTure(String str) {
		if ("true".equals(str))
			return true;
		else
			return false;
	}

	public int getVersion() {
		String pkName = this.getPackageName();
		int versionCode = 0;
		try {
			// Stays 0 when the package lookup fails.
			versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 得到设备的IMEI号
	 * 
	 * @return 设备的IMEI号
	 */
	public String getIMEI() {
		return AndroidUtil.getIdentifyId();
	}

	/**
	 * 获得设备IMSI
	 * 
	 * @return 设备IMSI
	 */
	public String getIMSI() {
		// Cached after the first lookup. A null subscriber ID is stored as an empty string, so the
		// TelephonyManager is not queried again.
		if (null != imsi) {
			return imsi;
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// android.permission.READ_PHONE_STATE
		imsi = tm.getSubscriberId();
		if (null == imsi) {
			imsi = "";
		}
		return imsi;
	}

	public synchronized void destroy() {
		// Only drops the references, so getSensorMgr and getSensor return null until initSysSeting
		// runs again.
		if (sensorMgr != null) {
			sensorMgr = null;
		}
		if (sensor != null) {
			sensor = null;
		}

	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		
		// The new location is stored before the listeners are told, so a listener reading
		// getLocation() during the event sees it.
		this.location = location;
		onLocationListeners.conveyEvent();
	}

	public Boolean getOpenTrafficBlock() {
		return openTrafficBlock;
	}

	public void setOpenTrafficBlock(Boolean openTrafficBlock) {
		this.openTrafficBlock = openTrafficBlock;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public Boolean getbNewIntegralWallChannelState() {
		return bNewIntegralWallChannelState;
	}

	public void setbNewIntegralWallChannelState(Boolean bNewIntegralWallChannelState) {
		this.bNewIntegralWallChannelState = bNewIntegralWallChannelState;
	}
	
	public Boolean getbIntegralWallChannelState() {
		return bIntegralWallChannelState;
	}

	public void setbIntegralWallChannelState(Boolean bIntegralWallChannelState) {
		this.bIntegralWallChannelState = bIntegralWallChannelState;
	}

	public Boolean getbIntegralWallState() {
		return bIntegralWallState;
	}

	public void setbIntegralWallState(Boolean bIntegralWallState) {
		this.bIntegralWallState = bIntegralWallState;
	}

	public List<BaseDataPackage> getAutoDownList() {
		return autoDownList;
	}

	public void addAutoDownList(BaseDataPackage[] autoDownList) {
		// contains uses equals, so duplicates inside the same array are added only once. For
		// example, adding [a, a, b] to an empty list gives [a, b]. A null array throws
		// NullPointerException.
		for (int i = 0; i < autoDownList.length; i++) {
			if (!this.autoDownList.contains(autoDownList[i])) {
				this.autoDownList.add(autoDownList[i]);
			}
		}
	}

	public void removeAutoDownList(BaseDataPackage[] automDownList){
		for (int i = 0; i < automDownList.length; i++) {
			// remove(Object) drops only the first equal element it finds.
			if (this.autoDownList.contains(automDownList[i])) {
				this.autoDownList.remove(automDownList[i]);
			}
		}
	}
	
	/**
	 * 
	 * @Title: getCarLogoMode
	 * @Description: TODO(获取车标显示模式配置)
	 * @param @param context
	 * @param @return
	 * @return Integer
	 */
	public Integer getCarLogoMode(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		/**
		 * 获取选中项的状态
		 * 默认为车标
		 */
		return sp.getInt(OptionMainSettingView.CAR_LOGO, 0);
	}
	/**
	 * 
	 * @Title: setCarLogo
	 * @Description: TODO(保存车标显示模式配置)
	 * @param @param context
	 * @param @param carMode
	 * @return void
	 */
	public void setCarLogo(Context context, Integer carMode) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(OptionMainSettingView.CAR_LOGO, carMode);
		edit.commit();
	}
	/**
	 * 是否显示气泡
	 */
	public void  setShowMyPoi(boolean bl){
		// Only stores the flag; isShowMyPoi returns it unchanged.
		showMyPoi = bl;
	}
	public boolean  isShowMyPoi(){
		return showMyPoi;
	}
	public boolean isbNaviInited() {
		return bNaviInited;
	}
	public void setbNaviInited(boolean bNaviInited) {
		this.bNaviInited = bNaviInited;
	}
}
