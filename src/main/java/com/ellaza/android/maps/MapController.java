/*
 * Wraps the map renderer with app-level display state and screenshot capture. Three mode fields
 * (navigation or roaming, roaming imagery mode, night) feed updateMode, which first sets the
 * satellite and basic map layers and then picks a style class. Public zoom levels run the other
 * way to the renderer's: public level equals max level minus renderer level. Zoom and animated
 * centre changes first cancel any running animation and then commit the change in a 200-unit
 * animation block. Screenshots cross threads: the caller requests a render and waits on the bitmap
 * until onDrawFrame, on the render thread, copies the GL frame into it and notifies.
 */
package com.ellaza.android.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.android.mapbarmap.log.Log;
import com.ellaza.android.mapbarmap.log.LogTag;
import com.ellaza.map.MapRenderer;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.navi.NaviSession;

import javax.microedition.khronos.opengles.GL10;

public class MapController extends MapRenderer {
    /**
     * These three fields are the only inputs updateMode and satelliteImageryModeSetup read; each
     * setter must call updateMode, or the renderer keeps the old style.
     */
    private boolean isNaviMode = false;
    private RoamingMapMode roamingMapMode = RoamingMapMode.COMMON;
    private boolean isNightMode = false;
    /**
     * Used for the zooming flag, render requests, pause and resume around snapshots, and the
     * default screenshot size.
     */
    private MMapView mMapView;

    public MapController(Rect rckSurface, Listener listener, MMapView mapView) throws Exception {
        super(rckSurface, listener);
        mMapView = mapView;
    }

    /**
	 * 根据当前巡航类型来确定是否处于导航状态 <br>
	 * true--处于巡航 <br>
	 * false--处于漫游 <br>
	 * 
	 * @return
	 */
	public boolean isNaviMode() {
		return isNaviMode;
	}

	/**
	 * 进行导航与巡航功能切换
	 * 
	 * @param isNavi
	 *            true--开启导航功能 false--开启巡航功能
	 */
	public void enableNaviMode(boolean isNavi) {
		isNaviMode = isNavi;
		// GPS voice prompts follow the mode: on while navigating, off while roaming.
		NaviSession.getInstance().enableGpsVoice(isNaviMode);
		updateMode();
	}

	public enum RoamingMapMode {
		/** 常规地图模式 */
		COMMON,
		/** 卫星影像模式 */
		SATELLITE_IMAGERY_ONLY,
		/** 卫星影像+地图模式 */
		SATELLITE_IMAGERY_AND_INFO
	}

	/**
	 * 获取漫游模式
	 * 
	 * @return
	 */
	public RoamingMapMode getRoamingMapMode() {
		return roamingMapMode;
	}

	/**
	 * 针对漫游状态切换卫星影响和地图模式
	 */
	public void setRoamingMapMode(RoamingMapMode roamingMapMode) {
		this.roamingMapMode = roamingMapMode;
		updateMode();
	}

	/**
	 * 是否处于夜间模式
	 * 
	 * @return
	 */
	public boolean isNightMode() {
		return isNightMode;
	}

	/**
	 * 是否设置夜间模式
	 * 
	 * @param isNight
	 *            true--开启夜间模式 false--关闭夜间模式
	 */
	public void enableNightMode(boolean isNight) {
		isNightMode = isNight;
		updateMode();
	}

	/**
	 * 根据当前设置情况选择地图模式
	 */
	private void updateMode() {
		// 设置卫星影响地图模式
		satelliteImageryModeSetup();
		// Night mode changes the style except for roaming with SATELLITE_IMAGERY_AND_INFO, which
		// uses "satellite" by day and by night.
		if (isNightMode()) {

			if (isNaviMode()) {
				// 夜间巡航模式
				setStyleClass("night_navigation");
			} else {
				switch (getRoamingMapMode()) {
				case SATELLITE_IMAGERY_AND_INFO:
					// 卫星影像+地图模式
					setStyleClass("satellite");
					break;
				case COMMON:
				case SATELLITE_IMAGERY_ONLY:
				default:
					// 夜间漫游模式
					setStyleClass("night");
					break;
				}

			}
		} else {
			if (isNaviMode()) {
				setStyleClass("navigation");
			} else {
				switch (getRoamingMapMode()) {
				case SATELLITE_IMAGERY_AND_INFO:
					// 卫星影像+地图模式
					setStyleClass("satellite");
					break;
				case COMMON:
				case SATELLITE_IMAGERY_ONLY:
				default:
					// 白天漫游模式
					setStyleClass("DEFAULT");
					break;
				}

			}
		}
	}

	/**
	 * 根据当前的导航模式适当的选择MapBar的影像来源
	 */
	private void satelliteImageryModeSetup() {

		// Navigation turns satellite imagery off whatever the roaming mode is; the stored roaming
		// mode is left unchanged, so it takes effect again when navigation is turned off.
		if (isNaviMode()) {
			// 巡航模式去掉卫星影像
			enableSatelliteMap(false);
			enableBasicMap(true);
		} else {
			switch (getRoamingMapMode()) {
			case SATELLITE_IMAGERY_ONLY:
				setSatellitePicProvider(2);
				enableSatelliteMap(true);
				enableBasicMap(false);
				break;
			case SATELLITE_IMAGERY_AND_INFO:
				setSatellitePicProvider(2);
				enableSatelliteMap(true);
				enableBasicMap(true);
				break;
			case COMMON:
			default:
				enableSatelliteMap(false);
				enableBasicMap(true);
				break;
			}
		}

	}

	/**
	 * 缩放到指定级别。 <br>
	 * 级别计算出来的比例尺通常大于1米
	 */
	public void zoomTo(float zoomLevel) {
	    if(Log.isLoggable(LogTag.LOCATION, 2)){
            Log.ds(LogTag.LOCATION, " -->>"+"设置缩放级别: " + zoomLevel);            
        }
		doZoom(zoomLevel);
	}

	/**
	 * 地图放大一级。 <br>
	 * 级别计算出来的比例尺通常大于1米
	 */
	public void zoomIn() {
		// Adding 1 to the public level lowers the renderer level by 1: with max 16 and renderer
		// level 10, public 6 becomes 7 and the renderer gets 9.
		doZoom(getZoomLevel() + 1);
	}

	/**
	 * 地图缩小一级。<br>
	 * 级别计算出来的比例尺通常大于1米
	 */
	public void zoomOut() {
		doZoom(getZoomLevel() - 1);
	}

	/**
	 * Sets the view's isZooming flag before animating; nothing here clears it.
	 */
	private void doZoom(float zoomLevel) {
	    mMapView.isZooming = true;
		// Cancelling first keeps the new begin/commit block from running alongside one already in
		// flight.
		if (isInAnimation()) {
			cancelAnimations();
		}
		beginAnimations();
		setZoomLevel(zoomLevel);
		commitAnimations(200, 0);
	}

	/**
	 * 设置地图中心墨卡托坐标
	 * 
	 * @param center
	 */
	public void setMapCenter(Point center) {
	    if(Log.isLoggable(LogTag.LOCATION, 2)){
	        Log.ds(LogTag.LOCATION, " -->> "+center.x+","+center.y);
	    }
		setWorldCenter(center);
	}

	/**
	 * 获取地图中心墨卡托坐标
	 */
	public Point getMapCenter() {
		return getWorldCenter();
	}

	/**
	 * 设置地图中心点相对于View中心点的偏移量比例，值的范围是[-1, 1]
	 * <p>
	 * 例如：(-0.5, 0) 表示屏幕正中的点为(0.5, 0)，也就是地图中心点偏左半个屏幕。
	 * <P>
	 * 
	 * @param ratioRightToCenter
	 * @param ratioBelowCenter
	 */
	public void setOffCenterRatio(float ratioRightToCenter,
			float ratioBelowCenter) {
		// The ratio is doubled for setViewShiftXY, so (-0.5, 0) is passed as (-1, 0) and inputs in
		// [-1, 1] reach it as [-2, 2].
		setViewShiftXY(ratioRightToCenter * 2, ratioBelowCenter * 2);
	}

	// ======================<zoomLevel begin>====================

	/**
	 * 获取缩放级别<br>
	 * <br>
	 * MapRender中提供的级别数值越大对应的比例尺更小。<br>
	 * 本类的缩放级别由{@link MapController#getMaxZoomLevel()}减去MapRender的级别得到.
	 */
	@Override
	public float getZoomLevel() {
		// With a renderer range top of 18 and renderer level 5, this returns 13.
		return getMaxZoomLevel() - super.getZoomLevel();
	}

	/**
	 * MMapView中比例尺级别{@link MapController#getZoomLevel()}与MapRender中的比例尺有相应值的转换.
	 */
	@Override
	public void setZoomLevel(float zoomLevel) {
	    if(Log.isLoggable(LogTag.MAP, 2)){
	        Log.ds(LogTag.MAP, " -->> "+",zoomLevel="+zoomLevel);
	    }
		// The inverse of getZoomLevel: public 13 with max 18 is sent to the renderer as 5.
		zoomLevel = getMaxZoomLevel() - zoomLevel;
		super.setZoomLevel(zoomLevel);
	}

	public float getMaxZoomLevel() {
		// The max is the Y component of the renderer's zoom range, so both conversions use the
		// same top value.
		return super.getZoomLevelRange().getY();
	}

	/**
	 * 使用动画移动当前地图视图中心点到指定的墨卡托坐标. 只是移动地图视图中心，不改变地图比例尺.
	 */
	public void animateTo(Point pt) {
		if (isInAnimation()) {
			cancelAnimations();
		}
		beginAnimations();
		setWorldCenter(pt);
		commitAnimations(200, 0);
	}

	public boolean is3DView() {
		// A flat top-down view is heading 0 with elevation 90; any other heading or elevation
		// counts as 3D.
		return getHeading() != 0 || getElevation() != 90; // 姿态控制
	}

	/**
	 * 使用动画设置显示级别及地图中心worldCenter.
	 * 
	 * @param zoomLevel
	 * @param worldCenter
	 */
	public void setZoomAndCenter(float zoomLevel, Point worldCenter) {
		if (isInAnimation()) {
			cancelAnimations();
		}
		beginAnimations();
		setZoomLevel(zoomLevel);
		setWorldCenter(worldCenter);
		commitAnimations(200, 0);
	}

	// ======================<zoomLevel end>====================

	// ======================<traffic begin>====================
	/**
	 * @param enable
	 *            true 显示
	 *            <p>
	 *            false 不显示
	 */
	public void setTraffic(boolean enable) {
		enableTmc(enable);
	}

	/**
	 * @return true 显示
	 *         <p>
	 *         false 不显示
	 */
	public boolean isTraffic() {
		return isTmcEnabled();
	}

	// ======================<traffic end>===================
	// ======================<SnapShot begin>======================

	private boolean bOnPause = false;
	/**
	 * snapshot is both the target bitmap and the lock shared with the render thread;
	 * bSnapshotNeeded is the request flag and bSnapShotOk the result of the last copy.
	 */
	private Bitmap snapshot = null;
	private boolean bSnapshotNeeded = false;
	private boolean bSnapShotOk = false;

	/**
	 * Runs once per frame on the render thread and does nothing unless a request is pending;
	 * clearing the flag under the lock and notifying wakes the waiting caller.
	 */
	private void trySnapShot(GL10 gl) {
		try {
			if (bSnapshotNeeded && snapshot != null) {
				bSnapShotOk = OpenGLHelper.snapshot(gl, snapshot);
				synchronized (snapshot) {
					bSnapshotNeeded = false;
					snapshot.notify();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks the calling thread until the render thread handles the request, so it must not be
	 * called from the render thread, which would then wait on itself.
	 */
	private boolean snapshot(Bitmap bmp) {
		boolean bOK = false;
		try {
			snapshot = bmp;
			bSnapshotNeeded = true;

			if (bOnPause) {
				// surface view is not ready for getting snap shot, we have to
				// resume it
				mMapView.onResume(); // resume the rendering
			}

			mMapView.requestRender(); // let render thread do the snapshot

			synchronized (snapshot) {
				// Looping on the flag rather than waiting once guards against spurious wakeups.
				while (bSnapshotNeeded) {
					snapshot.wait(); // waiting for done
				}
			}

			if (bOnPause) {
				mMapView.onPause(); // pause the render again
			}

			bOK = bSnapShotOk;
			bSnapshotNeeded = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bOK;
	}

	public Bitmap getScreenshot() {
		return getScreenshot(mMapView.getWidth(), mMapView.getHeight());
	}

	/**
	 * Returns null when the copy reports failure or createBitmap throws, for example on a zero
	 * width or height.
	 */
	public Bitmap getScreenshot(int width, int height) {
		Bitmap bmp = null;

		try {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			boolean bOK = snapshot(bmp);
			if (!bOK) {
				bmp = null; // bad bmp
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}

	// ======================<SnapShot end>======================

	public Point getMapPoint(Point screenPoint) {
		return NaviCoreUtil.encryptPoint(screenPoint);
	}

	/**
	 * The render thread's per-frame hook; here it only services pending screenshot requests.
	 */
	void onDrawFrame(GL10 gl) {
		trySnapShot(gl);
	}
}
