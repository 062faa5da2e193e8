/*
 * Draws navigation state on a NaviMapView for an MNaviController and forwards map events. The
 * constructor registers this object as the map's attribute listener and the controller's
 * navigation listener, builds paints, then creates the car and route overlays; if a route already
 * exists, it draws that route on the main map and the small map. Each map attribute callback is
 * passed on to an optional external listener, and a map size change is also reported to the
 * controller. Navigation callbacks move the car marker, show or remove the turn arrow, and redraw
 * routes for some process codes. Most public methods delegate to the car or route overlay created
 * during construction.
 */
package com.ellaza.android.framework.navi.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.framework.navi.MNaviController;
import com.ellaza.android.framework.navi.MUtil;
import com.ellaza.android.maps.listener.OnMapAttrsChangeListener;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.naviengine.NavigationListener;
import com.ellaza.android.naviengine.ProcessEvent;
import com.ellaza.map.ArrowOverlay;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.RouteOverlay;
import com.ellaza.navi.ArrowInfo;
import com.ellaza.navi.ArrowRenderer;

import java.util.ArrayList;
import java.util.Vector;

/**
 * @name 导航全局控制器
 */
public final class MNaviUiController implements OnMapAttrsChangeListener,
		NavigationListener {

	/**
	 * Message id posted by waitAutoZoom; any pending copy is removed before a new one is posted,
	 * so at most one is queued.
	 */
	private static final int MSG_WAITING_FOR_AUTOZOOM = 100002;
	/**
	 * Delay for that message in milliseconds, which is 10.5 seconds.
	 */
	private static final int TIME_AUTOZOOM = 10500;
	/** 路线样式-不显示TMC */
	private static final int TMC_ROUTE_STYLE_NO = 0;
	/** 路线样式-强路线 */
	private static final int TMC_ROUTE_STYLE_STRONG = 1;
	/** 路线样式-弱路线 */
	private static final int TMC_ROUTE_STYLE_WEAK = 2;
	/**
	 * Car marker overlay; created in initOverlay, and being non-null means the UI is initialized.
	 */
	private MCarItemizedOverlay mCarItemizedOverlay;
	private MRouteItemizedOverlay mRouteItemizedOverlay;
	private NaviMapView mNaviMapView;
	private MNaviController mNaviController;
	/**
	 * Optional external listener that receives relayed map attribute callbacks; while null,
	 * relayed events are dropped.
	 */
	private OnMapAttrsChangeListener mMapListenter;
	/**
	 * Car start position; showRoute sets it from the start POI as (longitude, latitude), and
	 * setCarPoint sets it only when no route exists.
	 */
	private Point mStartGp;
	/**
	 * Heading from the first route point to the second, computed in showRoute; it stays 0 for a
	 * route with one point.
	 */
	private float mStartAngle;
	/**
	 * Scale factor chosen in onMapSizeChanged from the smaller map side.
	 */
	private double dDensity = 1.0;

	/**
	 * Filled by initPaint: index 0 is the dashed strong route, index 1 is the background route.
	 */
	private Paint mRoutePaints[] = new Paint[2];// 自定义导航线画笔
	/**
	 * Filled by initPaint: index 0 is the arrow stroke, index 1 is the arrow border.
	 */
	private Paint mArrawPaints[] = new Paint[2];// 自定义箭头画笔

	/**
	 * When true, each RouteOverlay built by showRoute has TMC colors enabled; it defaults to on.
	 */
	private boolean enableRouteTmcColors = true;

	/**
	 * Route shown on the small map renderer; kept so showSmallRoute can remove it before adding a
	 * new one.
	 */
	private RouteOverlay o_smallRoute; // 小地图路线

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * this controller.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case MSG_WAITING_FOR_AUTOZOOM:
				break;
			default:
				break;
			}
		}
	};

	public MNaviUiController(NaviMapView naviMapView, MNaviController controller) {
		if (naviMapView == null) {
			throw new NullPointerException("MapView is Null.");
		}
		if (controller == null) {
			throw new NullPointerException("MNaviController is Null.");
		}
		this.mNaviMapView = naviMapView;
		this.mNaviMapView.setOnMapAttrsChangeListener(this);
		this.mNaviController = controller;
		this.mNaviController.setNavigationListener(this);

		// Paints are built before initUI because the initial showRoute call receives mRoutePaints.
		initPaint();

		initUI();

	}

	//设置导航类型
	public void setNaviType(int type){
		mCarItemizedOverlay.setNaviType(type);
	}
	
	//获得当前导航类型
	public int getNaviType(){
		return mCarItemizedOverlay.getNaviType();
	}

	//设置地图是否锁定
	public void doLockMap(boolean mLock){
		mCarItemizedOverlay.doLockMap(mLock);
	}	
	
	//获得地图是否锁定
	public boolean isLockMap(){
		return mCarItemizedOverlay.isLockMap();
	}	
	
	/**
	 * 增加路线、车位等覆盖物
	 */
	private void initUI() {
		// Once the overlays exist, initUI does nothing, so overlays are created only once.
		if (!isFinishInitUI()) {
			initOverlay();
			MRouteInfo routeInfo = mNaviController.getRouteInfo();
			if (routeInfo != null) {
				// This is a first draw: isreroute is false, so the car jumps to the route start
				// and the arrow is refreshed, and keepOld is false, so earlier lines are cleared.
				showRoute(routeInfo, false, false, mRoutePaints, 0xFFD480FF,
						true, TMC_ROUTE_STYLE_STRONG);
				showSmallRoute(routeInfo);
			}
		}
	}

	/**
	 * 判断当前初始化状态（Overlays完成，即为初始化完成）
	 * 
	 * @return true: 初始化完成， false: 未完成
	 */
	private boolean isFinishInitUI() {
		// Both overlays are created together in initOverlay, so checking the car overlay covers
		// both.
		return mCarItemizedOverlay != null;
	}

	private void initOverlay() {
		mRouteItemizedOverlay = new MRouteItemizedOverlay(this.mNaviMapView);
		mCarItemizedOverlay = new MCarItemizedOverlay(this.mNaviMapView);
	}

	/**
	 * 初始化画笔 mRoutePaints[0]强路线 mRoutePaints[1]灰色路线
	 */
	private void initPaint() {
		// 强路线
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFFFF00);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);
		PathEffect mPathEffect;
		Path path = new Path();
		// Dash shape: a triangle with its tip at x 8.66 and its base at x 1 spanning y -4 to 4; it
		// is stamped every 64 px, offset by a 32 px phase, and rotated to follow the line.
		path.moveTo(8.66f, 0);
		path.lineTo(1, (float) (-4));
		path.lineTo(1, 4.0f);
		mPathEffect = new PathDashPathEffect(path, 64, 32,
				PathDashPathEffect.Style.ROTATE);
		mPaint.setPathEffect(mPathEffect);

		// 灰色路线
		Paint mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		mBgPaint.setDither(true);
		mBgPaint.setColor(0xFF431374);
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setStrokeJoin(Paint.Join.ROUND);
		mBgPaint.setStrokeCap(Paint.Cap.ROUND);
		mBgPaint.setStrokeWidth(6);

		// 直行箭头
		Paint mDirectPaint = new Paint();
		mDirectPaint.setAntiAlias(true);
		mDirectPaint.setDither(true);
		mDirectPaint.setColor(0xffffffff);
		mDirectPaint.setStyle(Paint.Style.STROKE);
		mDirectPaint.setStrokeJoin(Paint.Join.ROUND);
		mDirectPaint.setStrokeCap(Paint.Cap.ROUND);
		mDirectPaint.setStrokeWidth(6);

		// 转向箭头边框
		Paint mDirectBorderPaint = new Paint();
		mDirectBorderPaint.setAntiAlias(true);
		mDirectBorderPaint.setDither(true);
		mDirectBorderPaint.setColor(0xff000000);
		mDirectBorderPaint.setStyle(Paint.Style.STROKE);
		mDirectBorderPaint.setStrokeJoin(Paint.Join.ROUND);
		mDirectBorderPaint.setStrokeCap(Paint.Cap.ROUND);
		mDirectBorderPaint.setStrokeWidth(6);

		// Sets the slot order that the initPaint documentation and the showRoute callers rely on.
		mRoutePaints[0] = mPaint;
		mRoutePaints[1] = mBgPaint;
		mArrawPaints[0] = mDirectPaint;
		mArrawPaints[1] = mDirectBorderPaint;
	}

	/**
	 * Returns a one-element array; the color depends on the route index (0, 1, 2, or any other)
	 * and on whether the route is selected, which picks the stronger shade; for example, (1,
	 * false) takes the lighter color of case 1. All stroke settings are the same in every case.
	 */
	private Paint[] getRoutePaint(int iStyle, boolean mIsNeedTopLayer) {

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		switch (iStyle) {
		case 0:// 推荐路线
			if (mIsNeedTopLayer) {
				mPaint.setColor(Color.parseColor("#D6007E"));
			} else {
				mPaint.setColor(Color.parseColor("#E86DB5"));
			}
			break;
		case 1:// 备选路线
			if (mIsNeedTopLayer) {
				mPaint.setColor(Color.parseColor("#36D708"));
			} else {
				mPaint.setColor(Color.parseColor("#8CE871"));
			}
			break;
		case 2:// 备选路线
			if (mIsNeedTopLayer) {
				mPaint.setColor(Color.parseColor("#167FF5"));
			} else {
				mPaint.setColor(Color.parseColor("#7AB6F9"));

			}
			break;
		default:
			if (mIsNeedTopLayer) {
				mPaint.setColor(Color.parseColor("#D81B01"));
			} else {
				mPaint.setColor(Color.parseColor("#E97D6D"));
			}
			break;
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);

		return new Paint[] { mPaint };
	}

	/**
	 * Returns an ARGB int, opaque because parseColor is given #RRGGBB; the default case returns
	 * one color whatever the value of mIsNeedTopLayer.
	 */
	public int getRouteEdgePaint(int iStyle, boolean mIsNeedTopLayer) {
		int edgeColor;

		switch (iStyle) {
		case 0:// 推荐路线
			if (mIsNeedTopLayer) {
				edgeColor = Color.parseColor("#870050");
			} else {
				edgeColor = Color.parseColor("#BA6D9A");
			}
			break;
		case 1:// 备选路线
			if (mIsNeedTopLayer) {
				edgeColor = Color.parseColor("#3E8729");
			} else {
				edgeColor = Color.parseColor("#90BA84");
			}
			break;
		case 2:// 备选路线
			if (mIsNeedTopLayer) {
				edgeColor = Color.parseColor("#24568E");
			} else {
				edgeColor = Color.parseColor("#819EBE");

			}
			break;
		default:
			edgeColor = Color.parseColor("#91887A");

			break;
		}
		return edgeColor;
	}

	public void setOnMapAttrsChangeListener(OnMapAttrsChangeListener listenter) {
		// Replaces any earlier listener; passing null stops relaying.
		this.mMapListenter = listenter;
	}
	
	/**
	 * 绘制路线
	 * @param routeInfo 需要绘制路线的routeInfo
	 * @param isreroute 是否是重新绘制
	 * @param isKeepOldRoute 是否保留原有的路线
	 * @param mPaints 调用paint
	 * @param oEdgePaint 路线边框颜色
	 * @param isArrow 是否绘制箭头
	 * @param iTmcStyle <p>路线样式:0-不显示TMC,1-强路线,2-弱路线(样式"route.weaker")
	 */
	private void showRoute(MRouteInfo routeInfo, boolean isreroute,
			boolean isKeepOldRoute, Paint mPaints[], int oEdgePaint,
			boolean isArrow, int iTmcStyle) {
		// Does nothing before the overlays exist.
		if (isFinishInitUI()) {
			ArrayList<Point> linePts = routeInfo.getLinePath();
			// The angle is reset before the empty check, so an empty route leaves the heading at
			// 0.
			mStartAngle = 0;
			if (linePts == null || linePts.isEmpty()) {
				return;
			}
			int iNumLinePts = linePts.size();
			Vector<Point> pts = new Vector<Point>();
			// 获取路线坐标点
			for (int i = 0; i < iNumLinePts; i++) {
				Point destPoint = linePts.get(i);
				pts.add(destPoint);
				// Only the first pair of points sets the heading; for points (0,0) and (10,0), the
				// result is MUtil.toAngle(0, 0, 10, 0).
				if (i == 0 && iNumLinePts > 1) {
					Point filtPoint = linePts.get(i + 1);
					mStartAngle = MUtil.toAngle(destPoint.x, destPoint.y,
							filtPoint.x, filtPoint.y);
				}
			}

			// The overlay is built from routeInfo.getRouteBase().
			RouteOverlay mPolyline = new RouteOverlay(routeInfo.getRouteBase());
			mPolyline.enableArrow(isArrow);
			// Only the weak style changes the style class; the no-TMC and strong styles both keep
			// the default class.
			if (iTmcStyle == TMC_ROUTE_STYLE_WEAK) {
				// 只显示弱路线
				mPolyline.setStyleClass("route.weaker");
			}
			if (isEnableRouteTmcColors()) {
				mPolyline.enableTmcColors(true);
			}
			// 绘制路线
			this.mRouteItemizedOverlay.setRouteLine(mPolyline,
					isKeepOldRoute);
			MPoiObject startPoi = routeInfo.mRoutePoisInfo.getStartPoi();
			this.mStartGp = new Point(startPoi.getLon(), startPoi.getLat());

			// On a reroute the car stays where it is; only a fresh draw moves it to the start
			// point and refreshes the arrow.
			if (!isreroute) {
				setStartParams();
			}
		}
	}

	/**
	 * 绘制小比例尺路线图
	 */
	private void showSmallRoute(MRouteInfo route) {
		MapRenderer smallMapRenderer = mNaviMapView.getSmallMapRenderer();

		// 清空路线
		if (o_smallRoute != null) {
			// Removes the previous small-map route so only one is shown.
			smallMapRenderer.removeOverlay(o_smallRoute);
			o_smallRoute = null;
		}

		// 扩大显示范围
		Rect rect = new Rect(route.getRect());
		final float percentage = 0.1f;
		// A negative inset grows the rect by 10% of its size on each side; a 1000x500 rect grows
		// by 100 horizontally and 50 vertically per side, giving 1200x600. The int cast truncates.
		rect.inset(-(int) (rect.width() * percentage),
				-(int) (rect.height() * percentage));

		// 添加新路线
		o_smallRoute = new RouteOverlay(route.getRouteBase());
		o_smallRoute.enableArrow(false);
		smallMapRenderer.addOverlay(o_smallRoute);
		// The view is fitted after the overlay is added, using the enlarged area.
		smallMapRenderer.fitWorldArea(rect);
	}

	/**
	 * 设置车标的位置和角度,绘制路线箭头
	 */
	private void setStartParams() {
		// Uses the mStartGp and mStartAngle last set by showRoute.
		mCarItemizedOverlay.setCarPoint(mStartGp);
		mCarItemizedOverlay.setCarRotate(mStartAngle);
		setArrow(0);
	}

	public void setArrow(int position) {
		// Reads the shared arrow info from ArrowRenderer; the arrow overlay is replaced only when
		// an update is needed and the info is valid, otherwise the current arrow stays.
		ArrowInfo arrowInfo = ArrowRenderer.getArrowInfo();
		if (arrowInfo.needUpdate()) {
			if (arrowInfo.valid()) {
				ArrowOverlay mArrowline = new ArrowOverlay(arrowInfo);
				this.mRouteItemizedOverlay.setRouteArraw(mArrowline);
			}
		}
	}

	@Override
	public void onChangeStart() {
		if (mMapListenter != null) {
			mMapListenter.onChangeStart();
		}
	}

	@Override
	public void onChangeStop() {
		if (mMapListenter != null) {
			mMapListenter.onChangeStop();
		}
	}

	@Override
	public void onElevationChanged(float elevation) {
		if (mMapListenter != null) {
			mMapListenter.onElevationChanged(elevation);
		}
	}

	@Override
	public void onMapLockState(boolean lock) {
		if (mMapListenter != null) {
			mMapListenter.onMapLockState(lock);
		}
	}

	@Override
	public void onMapShowExpandView(boolean show) {
		if (mMapListenter != null) {
			mMapListenter.onMapShowExpandView(show);
		}
	}

	@Override
	public void onMapSizeChanged(int w, int h) {
		mNaviController.setMapWH(w, h);
		// Examples: a 480x800 map has a minimum of 480, giving 1.0; a 320x480 map has 320, which
		// is not above 320 but is above 240, giving 0.6667; a side of 240 or less gives 0.5.
		int iModulus = Math.min(w, h);
		if (iModulus > 320) {
			dDensity = 1.0;
		} else if (iModulus > 240) {
			dDensity = 0.6667;
		} else {
			dDensity = 0.5;
		}
		if (mMapListenter != null) {
			mMapListenter.onMapSizeChanged(w, h);
		}
	}

	@Override
	public void onMapZoomChanged(int newZm) {
		// Restarts the delayed message before relaying the zoom change.
		waitAutoZoom();
		if (mMapListenter != null) {
			mMapListenter.onMapZoomChanged(newZm);
		}
	}

	@Override
	public void onMoveChanged() {
		if (mMapListenter != null) {
			mMapListenter.onMoveChanged();
		}
	}

	@Override
	public void onRotationChanged(float rotation) {
		if (mMapListenter != null) {
			mMapListenter.onRotationChanged(rotation);
		}
	}

	@Override
	public void onZoomChanged(float scale, PointF center) {
		if (mMapListenter != null) {
			mMapListenter.onZoomChanged(scale, center);
		}
	}

	/**
	 * 更新导航信息 (包括车标位置和速度，箭头)
	 * 
	 * @param naviData
	 */
	@Override
	public void onNaviDataChange(NaviData naviData) {
		// 地图操作类型 1 为自由操作，此时不更新
		if (naviData == null || !isFinishInitUI()
				|| getMapOperationType() == 1) {
			return;
		}
		// Positive turn-icon progress refreshes the arrow; zero or negative removes it. The car
		// overlay is updated in both cases.
		if (naviData.mTurnIconProgress > 0) {
			setArrow(naviData.mCurRoadIndex);
		} else {
			removeRouteArraw();
		}
		mCarItemizedOverlay.updateNaviData(naviData);
	}

	/**
	 * 重新规划后路线需要重绘
	 * 
	 * @param processCode
	 * @param event
	 */
	@Override
	public void onNaviProcessEvent(int processCode, ProcessEvent event) {

		// Codes 5, 6 and 16 redraw the current route, and only 6 counts as a reroute, so the car
		// is not moved; 14 locks the map; 15 places the car at the stored start and refreshes the
		// arrow; other codes are ignored.
		switch (processCode) {
		// 重新绘制路线
		case 5:
		case 6:
		case 16:
			// The old arrow is removed before the route is redrawn.
			removeRouteArraw();
			MRouteInfo routeInfo = mNaviController.getRouteInfo();
			if (routeInfo != null) {
				showRoute(routeInfo,
						processCode == 6, false,
						mRoutePaints, 0xFFD480FF, true, TMC_ROUTE_STYLE_STRONG);
				showSmallRoute(routeInfo);
			}
			break;
		case 14:
			mCarItemizedOverlay.doLockMap(true);
			break;
		case 15:
			setStartParams();
			break;
		}
	}

	private void waitAutoZoom() {
		// Removing first means the delay counts from the latest zoom change.
		removeHandlerMsg(MSG_WAITING_FOR_AUTOZOOM);
		sendHandlerMsg(MSG_WAITING_FOR_AUTOZOOM, TIME_AUTOZOOM);
	}

	private void removeHandlerMsg(int what) {
		if (mHandler.hasMessages(what))
			mHandler.removeMessages(what);
	}

	private void sendHandlerMsg(int what, long delay) {
		mHandler.sendEmptyMessageDelayed(what, delay);
	}

	/**
	 * 设置车位位置
	 * 
	 * @param gp
	 */
	public void setCarPoint(Point gp) {
		// A null point is ignored, and so is any call while a route exists.
		if (gp != null && !this.mNaviController.isRouteExist()) {
			this.mStartGp = gp;
			mCarItemizedOverlay.setCarPoint(mStartGp);
		}
	}

	/**
	 * 设置车位旋转角度
	 * 
	 * @param angle
	 */
	public void setCarRotate(int angle) {
		// Ignored while a route exists.
		if (!mNaviController.isRouteExist()) {
			mCarItemizedOverlay.setCarRotate(angle);
		}
	}

	/**
	 * 清除覆盖物路线
	 */
	public void removeRoute() {
		mRouteItemizedOverlay.clean();
	}

	/**
	 * 获取车位置标
	 * 
	 * @return
	 */
	public Point getCarPoint() {
		return mCarItemizedOverlay.getCenter();
	}

	/**
	 * 获取当前地图操作类型（自由 -- 1、跟随 -- 2）
	 * 
	 * @return
	 */
	public int getMapOperationType() {
		return mCarItemizedOverlay.getMapOperationType();
	}

	/**
	 * 设置地图操作
	 * @param operationType 地图操作类型
	 */
	public void setMapOperationType(int operationType) {
		mCarItemizedOverlay.setMapOperationType(operationType);
	}

	/**
	 * 设置是否显示车标
	 * 
	 * @param isShow
	 */
	public void setCarImage(boolean isShow) {
		mCarItemizedOverlay.setCarImage(isShow);
	}

	/**
	 * 清除箭头
	 */
	public void removeRouteArraw() {
		mRouteItemizedOverlay.removeRouteArraw();
	}

	public void setCarDrawable(String str) {
		mCarItemizedOverlay.setCarDrawable(str);
	}

	public void setCarBgDrawable(String str) {
		mCarItemizedOverlay.setCarBgDrawable(str);
	}

	/**
	 * 显示全览界面的路线
	 * 
	 * @param iSelectIndex
	 */
	public void showAllRoutes(int iSelectIndex) {
		if (mNaviController.getRouteInfos() != null) {
			// An out-of-range index falls back to 0; with 3 routes and index 5, route 0 is
			// selected.
			if (iSelectIndex < 0
					|| iSelectIndex >= mNaviController.getRouteInfos().length) {
				iSelectIndex = 0;
			}
			removeRouteArraw();
			// The selected route is drawn first, without keeping old lines, so earlier lines are
			// cleared and the car moves to its start.
			showRoute(mNaviController.getRouteInfos()[iSelectIndex], false,
					false, getRoutePaint(iSelectIndex, true),
					getRouteEdgePaint(iSelectIndex, true), false,
					TMC_ROUTE_STYLE_STRONG);
			for (int i = 0; i < mNaviController.getRouteInfos().length; i++) {
				if (i != iSelectIndex) {
					// Other routes are added beside the selected one in the weak style; isreroute
					// is true, so the car is not moved again.
					showRoute(mNaviController.getRouteInfos()[i], true, true,
							getRoutePaint(i, false),
							getRouteEdgePaint(i, false), false, TMC_ROUTE_STYLE_WEAK);
				}
			}
		}
	}

	/**
	 * 显示当前路线
	 */
	public void showCurrentRoute() {
		// Draws the same way as initUI, but first removes the arrow; it does nothing when no route
		// exists.
		MRouteInfo routeInfo = mNaviController.getRouteInfo();
		if (routeInfo != null) {
			removeRouteArraw();
			showRoute(routeInfo, false, false, mRoutePaints, 0xFFD480FF, true,
					TMC_ROUTE_STYLE_STRONG);
			showSmallRoute(routeInfo);
		}
	}

	@Override
	public void onMapScaleChanged(int scale) {
		if (mMapListenter != null) {
			mMapListenter.onMapScaleChanged(scale);
		}
	}

	/**
	 * 
	 * 设置绘制路线时是否开启TMC绘制
	 * 
	 * @param enable
	 *            true:开启，false:不开启
	 */
	public void enableRouteTmcColors(boolean enable) {
		// Affects only routes drawn after this call.
		this.enableRouteTmcColors = enable;
	}

	/**
	 * 
	 * 是否开启路线的TMC绘制
	 * 
	 * @return
	 */
	public boolean isEnableRouteTmcColors() {
		return enableRouteTmcColors;
	}
}
