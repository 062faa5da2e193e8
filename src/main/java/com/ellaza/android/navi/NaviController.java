package com.ellaza.android.navi;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.view.Display;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.framework.navi.MNaviController;
import com.ellaza.android.framework.navi.ui.MNaviUiController;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.NavigationListener;
import com.ellaza.android.trybuynavi.pojo.POIObject;

/**
 * The navigation facade a NaviMapView hands out: route planning, guidance and simulation go to
 * the MNaviController singleton, map handling (car, lock, arrows, camera) to the view's
 * MNaviUiController and MapController.
 */
public class NaviController {
	/** True when the engine was started without device id and model (the licence-checker path). */
	public static boolean isOldInit = false;

	private final Context mContext;
	private final NaviMapView mNaviMapView;
	private MNaviController mNavi;
	private int mNaviType;

	NaviController(Context context, NaviMapView view) {
		mContext = context;
		mNaviMapView = view;
	}

	private MNaviUiController ui() {
		return mNaviMapView.getUiController();
	}

	/** Starts the engine without a device id: the licence is checked by the engine's checker. */
	public int init(String sdcardPath, String packetDir, String engineIrf, Display display) {
		isOldInit = true;
		return start(sdcardPath, packetDir, engineIrf, display, null, null);
	}

	/** Starts the engine authorised for this device's id and model. */
	public int init(String sdcardPath, String packetDir, String engineIrf, Display display, String cid, String bc) {
		isOldInit = false;
		return start(sdcardPath, packetDir, engineIrf, display, cid, bc);
	}

	private int start(String sdcardPath, String packetDir, String engineIrf, Display display, String cid, String bc) {
		mNavi = MNaviController.getInstance(mContext, mNaviMapView);
		int r = mNavi.init(sdcardPath, packetDir, engineIrf, display, cid, bc);
		mNaviMapView.onNaviInited(mNavi);
		return r;
	}

	public void destroy() {
		mNavi.destroy();
	}

	// ---- route points ----

	public void setOrigPoint(POIObject poi) {
		mNavi.setOrigPoint(poi);
	}

	public void setDestPoint(POIObject poi) {
		mNavi.setDestPoint(poi);
	}

	public void setLastOrigPoint(MPoiObject poi, boolean isUseSaved) {
		mNavi.setLastOrigPoint(poi, isUseSaved);
	}

	public MPoiObject getLastOrigPoint() {
		return mNavi.getLastOrigPoint();
	}

	public void setWayPoint(int which, POIObject poi) {
		mNavi.setWayPoint(which, poi);
	}

	public void removeAllWayPoint() {
		mNavi.removeAllWayPoint();
	}

	public int getWayPointNumber() {
		return mNavi.getWayPointNumber();
	}

	// ---- routing ----

	public void startRoute(int routeReason) {
		mNavi.startRoute(routeReason);
	}

	public void noPlayStartRoute(int routeReason) {
		mNavi.noPlayStartRoute(routeReason);
	}

	public void takeRoute(int index) {
		mNavi.takeRoute(index);
	}

	public void initRoute() {
		mNavi.initRoute();
	}

	public void cancelRouting() {
		mNavi.cancelRouting();
	}

	/** Removes the route, its way points and its saved file: the next start offers no continuing. */
	public void removeRouteInfo() {
		removeRouteInfo(true);
	}

	public void removeRouteInfo(boolean isRemovePoi) {
		mNavi.removeRouteInfo(isRemovePoi);
		ui().removeRoute();
	}

	public MRouteInfo getRouteInfo() {
		return mNavi.getRouteInfo();
	}

	public MRouteInfo[] getRouteInfos() {
		return mNavi.getRouteInfos();
	}

	public boolean isRouteExist() {
		return mNavi != null && mNavi.isRouteExist();
	}

	public boolean isRealNaving() {
		return mNavi.isRealNaving();
	}

	public void onLocationChanged(Location location, boolean gpsEnabled) {
		mNavi.onLocationChanged(location, gpsEnabled);
	}

	public int getNaviType() {
		return mNaviType;
	}

	public void setNaviType(int type) {
		mNaviType = type;
		ui().setNaviType(type);
	}

	public int getEngineType() {
		return mNavi.getEngineType();
	}

	public void setEngineType(int type) {
		mNavi.setEngineType(type);
	}

	public boolean isAvoidRoadType(int roadType) {
		return mNavi.isAvoidRoadType(roadType);
	}

	public void disableOfflineCameraData() {
		mNavi.disableOfflineCameraData();
	}

	/** The route saved for resuming offline navigation (under the data folder). */
	public String getOfflineFile() {
		return mNavi.getRouteFileName();
	}

	/** The route saved for resuming online navigation: the same saved route. */
	public String getOnlineFile() {
		return mNavi.getRouteFileName();
	}

	// ---- simulation ----

	public void startSimulation() {
		mNavi.startSimulation();
	}

	public void stopSimulation() {
		mNavi.stopSimulation();
	}

	public void pauseSimulation() {
		mNavi.pauseSimulation();
	}

	public void rePlaySimulation() {
		mNavi.rePlaySimulation();
	}

	public boolean isSimulating() {
		return mNavi.isSimulating();
	}

	public boolean isPauseSimulation() {
		return mNavi.isPauseSimulation();
	}

	/** Simulation speed as a multiple of the normal speed (1x, 2x, ...). */
	public void setSimulationSpeed(int speed) {
		mNavi.setSimulationSpeed(speed);
	}

	// ---- sound ----

	public void playText(String text) {
		mNavi.playText(text);
	}

	public boolean isPlaying() {
		return mNavi.isPlaying();
	}

	public void enableSound(boolean enable) {
		mNavi.enableSound(enable);
	}

	public boolean isEnableSound() {
		return mNavi.isEnableSound();
	}

	public void enableNoRoutePlay(boolean enable) {
		mNavi.enableNoRoutePlay(enable);
	}

	public void enableTMCVoice(boolean enable) {
		mNavi.enableTMCVoice(enable);
	}

	public void setSpeakMode(int mode) {
		mNavi.setSpeakMode(mode);
	}

	/**
	 * Whether the current route was planned with traffic (jams avoided). The engine's own flag is
	 * the next request's, and it is switched off as soon as a request is sent.
	 */
	public boolean getTrafficMode() {
		MRouteInfo route = mNavi.getRouteInfo();
		return route != null && route.isAvoidCongestion();
	}

	public void enableTrafficMode(boolean enable) {
		mNavi.enableTrafficMode(enable);
	}

	// ---- map ----

	public int getMapOperationType() {
		return ui().getMapOperationType();
	}

	public void setMapOperationType(int type) {
		ui().setMapOperationType(type);
		mNavi.setMapOperationType(type);
	}

	public void doLockMap(boolean lock) {
		ui().doLockMap(lock);
	}

	public boolean isLockMap() {
		return ui().isLockMap();
	}

	public void setCenter(Point center) {
		mNaviMapView.getController().setMapCenter(center);
	}

	public void setRotate(float angle) {
		mNaviMapView.getController().setHeading(angle);
	}

	public void zoomIn() {
		mNaviMapView.getController().zoomIn();
	}

	public void zoomOut() {
		mNaviMapView.getController().zoomOut();
	}

	public void zoomTo(int level) {
		mNaviMapView.getController().zoomTo(level);
	}

	public void showArrow(int position) {
		ui().setArrow(position);
	}

	public void setCarImage(boolean show) {
		ui().setCarImage(show);
	}

	public Point getCarPoint() {
		return ui().getCarPoint();
	}

	public void setMapWH(int width, int height) {
		mNavi.setMapWH(width, height);
	}

	// ---- misc ----

	public String setNavigationListener(NavigationListener listener) {
		return mNavi.setNavigationListener(listener);
	}

	public String getEngineVersion() {
		return mNavi.getEngineVersion();
	}
}
