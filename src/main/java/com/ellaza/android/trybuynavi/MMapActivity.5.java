package com.ellaza.android.trybuynavi;

import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MRect;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.map.GridManager;
import java.util.Vector;

/**
 * Map screen activity. Handles car and cursor placement on the map, the route,
 * bus line, bus transfer, track and TMC views, and the related map centering
 * and zoom.
 */
public class MMapActivity extends MSubActivity
		implements View.OnClickListener, GpsResultListener, MAitalkListener {

	private int height;
	private int width;
	public int car_height;
	private int car_width;
	private int cursor_width;
	private int cursor_height;
	private int oldCarWidth;
	private int oldCarHeight;

	public int map_action = 0;
	private boolean bHaveRoute = false;

	private boolean bSimulationNavi = false;
	private boolean bPauseSimulationNavi = false;
	private boolean bRealTimeNavi = false;
	private int carOffset = 0;
	private boolean bViewTrack;

	private boolean bStopSimulationNavi;
	private boolean bMovingMap;

	private int oldCarLeft;
	private int oldCarTop;

	int oldCursorLeft;
	int oldCursorTop;

	private Vector<POIObject> viaPois;
	private MenuInflater mMenuInflater;
	private Menu mMenu;
	private Point tempPoint;

	private Point zoomPt;

	private boolean bViewMap;
	private boolean bViewRoute;

	public int nFromWhere;

	private POIObject mTipPOIObject;
	private boolean bShowTip = false;

	// City Bus Func
	private int cityBusCityCode = -1;

	private void showCarPoint() {
		DebugManager.println("MMapActivity", "[P0]showCarPoint");
		if (!bViewRoute) {
			Point pt = ResultContainer.mCarPoint;
			int carLeft = 0;
			int carTop = 0;
			if (pt != null) {
				// With the map locked, the car is pinned to the screen centre plus the map view
				// offset instead of being projected from its coordinates.
				if (!ResultContainer.bLockMap) {
					pt = MapbarJNI.getInstance(this).toImagePoint(pt.x, pt.y);
					carLeft = pt.x;
					carTop = pt.y;
				} else {
					carLeft = this.width / 2 + ResultContainer.MAPVIEW_OFFSET_X;
					carTop = this.height / 2 + ResultContainer.MAPVIEW_OFFSET_Y;
				}
			} else {
				// Without a car point, the car is placed at the screen centre with no offset.
				carLeft = this.width / 2;
				carTop = this.height / 2;
			}

			// The icon is moved only when its position or size differs from the last applied
			// values. The old* fields cache those values.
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

	private void setCarPosition(int carLeft, int carTop) {
		DebugManager.println("MMapActivity", "[P0]setCarPosition");
		if ((Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute && !NaviSwitch.b25DMap)) {
			tempPoint.x = carLeft;
			// Visibility is tested at a point a quarter of the car height above its centre. Only
			// the 2D, non-route, non-2.5D map hides the car when that point is off screen; every
			// other mode always shows it.
			tempPoint.y = carTop - car_height / 4;
			if (isOutScreen(tempPoint)) {
				setCarVisibility(View.GONE);
			} else {
				setCarVisibility(View.VISIBLE);
			}
		} else {
			setCarVisibility(View.VISIBLE);
		}

		// Centres the icon on (carLeft, carTop). For example, car_width 40 at carLeft 240 gives
		// leftMargin 220; carOffset then shifts it vertically.
		carIconMainRL.leftMargin = carLeft - car_width / 2;
		carIconMainRL.topMargin = carTop - car_height / 2 + carOffset;
	}

	private void showGpsTest() {
		if (NaviSwitch.bGPSDebug) {
			// The marker is hidden first, so it shows only while there is a fix that projects onto
			// the screen.
			iv_navi_gpstest.setVisibility(View.GONE);
			if (GpsInfo.mConnected || GpsInfo.bCellConnected) {
				Point pt = MapbarJNI.getInstance(this).getImagePoint(
						new Point(GpsInfo.mLongitude, GpsInfo.mLatitude));
				if (!isOutScreen(pt)) {
					iv_navi_gpstest.setVisibility(View.VISIBLE);
					// measure(0, 0) asks for the natural size, so the marker can be centred before
					// layout.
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

	private void showCursor() {

		DebugManager.println("MMapActivity", "[P0]showCursor");
		// During simulated or real navigation with the map locked, nothing is updated, including
		// the centre-point address.
		if (bSimulationNavi || bRealTimeNavi) {
			if (ResultContainer.bLockMap) {
				return;
			}
		}

		setCtrPointAddr(true);
		if (!ResultContainer.bLockMap) {
			Point pt = ResultContainer.mCarPoint;

			if (pt != null) {
				// By default the cursor sits half the status and title bar height above the screen
				// centre. The 2D non-route map uses MAPVIEW_OFFSET_Y instead, and 2.5D raises it
				// further.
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

				// From here pt is in screen pixels, so it can be compared with the cursor
				// position.
				pt = MapbarJNI.getInstance(this).toImagePoint(pt.x, pt.y);
				Point pt1 = new Point(cursorLeft, cursorTop);
				double x1 = pt.x - pt1.x;
				double y1 = pt.y - pt1.y;
				// Hide the cursor while the car is within 20 pixels of it
				if (-20 < x1 && 20 > x1 && -20 < y1 && 20 > y1) {
					iv_map_cursor.setVisibility(View.GONE);
				} else {
					iv_map_cursor.setVisibility(View.VISIBLE);
					// The angle runs from the cursor toward the car and is kept in
					// ResultContainer.cursorAngle.
					int angle = (int) GridManager.toAngle(pt1.x, pt1.y, pt.x,
							pt.y);
					ResultContainer.cursorAngle = angle;
					checkdate(true);
				}
			}
		}
	}

	public int getCursorHalf() {
		return cursor_width / 2;
	}

	/**
	 * Math.sin reads angle as radians. The result lies r pixels from p1 on a line of slope
	 * -sin(angle), always on the right of p1 or level with it. For r = 10 and angle = 0: sin = 0,
	 * so the point is (p1.x + 10, p1.y). Note r * r is computed in int.
	 */
	public Point toAngle(Point p1, int angle, int r) {
		double x = p1.x, y = p1.y;
		double sin = Math.sin(angle);
		double x1 = Math.sqrt(r * r / (sin * sin + 1)) + x;
		double y1 = y - (x1 - x) * sin;
		return new Point((int) x1, (int) y1);
	}

	/**
	 * Stores the cursor point, zoom level and rotation in ResultContainer.
	 */
	private void saveMapParameter() {
		ResultContainer.ctrPoint = MapbarJNI.getInstance(this)
				.getCursorPoint();
		ResultContainer.zoomLevel = MapbarJNI.getInstance(this)
				.getZoomLevel();
		ResultContainer.mapRotate = MapbarJNI.getInstance(this).getRotate();
	}

	private void showViaPoint() {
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
						// The marker is anchored at its bottom centre, so its tip rests on the via
						// point.
						ml.topMargin = mPoint.y - iv_height + carOffset;
						iv_poi.setLayoutParams(ml);
						// Each call adds new marker views to mOverLayer.
						mOverLayer.addView(iv_poi);
					}
				}
			}
		}
	}

	private Vector<POIObject> vRouteStep;

	public void checkViewRoute() {
		// After the Home key, simulated navigation is stopped in the paused state before the view
		// state is restored.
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

			// 3D is re-enabled only for map type 0. Every view mode turns it off.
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

	private void viewRoute(boolean showTip) {
		DebugManager.println("MMapActivity", "[P0]viewRoute");
		if (!bViewRoute) {
			setCarVisibility(View.GONE);
			MapbarJNI.getInstance(this).enable3D(false);
			MapbarJNI.getInstance(this).setRotate(0);
			// View modes shift the map up by half the status and title bar height, matching the
			// cursor's default offset in showCursor.
			ResultContainer.setMapViewOffset(this, 0, -Configs.HEIGHT_STATEBAR_TITLEBAR / 2);

			cleanMenu();
			bViewRoute = true;

			lockMap(false);
			setFunViewVisible();

			MapbarJNI.getInstance(this).viewRoute();
			MRect mRect = MapbarJNI.getInstance(this).getRouteBound();
			int zoom = MapbarJNI.getInstance(this).caluScaleLevel(mRect.mLeft,
					mRect.mTop, mRect.mRight, mRect.mBottom);
			setZoomLevel(zoom);

			// A null step list keeps whatever vRouteStep held before.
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
				// The map is centred on the middle of the route bounds. For example, left 100 and
				// right 300 give lon 200.
				int ctrLon = (mRect.mLeft + mRect.mRight) / 2;
				int ctrLat = (mRect.mTop + mRect.mBottom) / 2;
				setCenterToCursor(new Point(ctrLon, ctrLat));
				bShowTip = false;
				mTipPOIObject = null;
				refreshWithNoThread();
				setCtrPointAddr();
				// -1 means no step is selected, so the previous button is disabled.
				ResultContainer.routeInfo_currentPosition = -1;
				setPrevNextBtnVisible();
			}
		}
	}

	private void viewBusPath(boolean showTip) {
		// Shared with the bus line view, this returns at once if a view mode is already active or
		// there is no transfer result.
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

		// Builds a lon/lat bounding box in which top keeps the largest y and bottom the smallest,
		// so a larger y means further north. The list is never empty because the origin and
		// destination are always added.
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

	private void showRouteInfoTip(boolean bMove) {
		// Clamps the step index into [0, size - 1]. vRouteStep must be non-null and non-empty, or
		// elementAt fails.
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
		// Previous is disabled at the first step or with no selection. Next is disabled at the
		// last step or with no step list. With an empty list and position -1, size - 1 equals -1,
		// so next is disabled too.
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
		// Has no effect outside view mode.
		if (bViewRoute) {
			btn_view.setEnabled(visible);
		}
	}

	private void viewBusLine() {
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
		// If getLatlons() is empty the loop never runs, and the box stays (0, 0, 0, 0) when passed
		// to caluScaleLevel.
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
			// The fitted level is raised by one unless it is already 11. The TMC view likewise
			// accepts only levels 0 to 11.
			if (zoom != 11) {
				zoom++;
			}
			setZoomLevel(zoom);
			setCenterToCursor(new Point(ctrLon, ctrLat));

			refreshWithNoThread();
			setCtrPointAddr();
			// Track view does not set bViewRoute, so the car and menu are left as they are.
			bViewTrack = true;
		}
	}

	private void viewTmcRoad() {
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
			// A zoom level outside 0 to 11 is ignored and the current level kept.
			if (ResultContainer.tmc_zoom_level >= 0
					&& 11 >= ResultContainer.tmc_zoom_level) {
				setZoomLevel(ResultContainer.tmc_zoom_level);
			}
			setCenterToCursor(ResultContainer.tmc_center_point);
			refreshWithNoThread();
			setCtrPointAddr();

		}
	}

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
			// A zero coordinate on either axis counts as no city centre found. The toast below is
			// shown either way.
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
		DebugManager.println("MMapActivity", "[P0]viewMap");

		lockMap(false);

		if (ResultContainer.mPOIObject != null) {
			bViewMap = true;
			bShowTip = true;
			mTipPOIObject = ResultContainer.mPOIObject;
			int lon = ResultContainer.mPOIObject.getLon();
			int lat = ResultContainer.mPOIObject.getLat();
			setCenterToCursor(new Point(lon, lat));
			// Remembers the POI position separately from the tip object.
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

	private View ll_navi_car_icon_main;
	private RelativeLayout.LayoutParams carIconMainRL;

	private MNaviImageView iv_navi_car_icon;

	private RelativeLayout.LayoutParams cursorRL;

	private MNaviImageView iv_map_cursor;

	private LinearLayout ll_map_bottom;
	private TextView tv_map_gps_statenum;

	private ImageButton btn_map_callcenter;
	private ImageButton btn_map_gps_stateinfo;
	private ImageView btn_map_view_route;
	private ViewGroup mOverLayer;

	private LinearLayout ll_prev_next;
	private LinearLayout ll_view_title;
	private TextView tv_view_title;
	private View winTitle;

	private LinearLayout ll_navi_right;

	MNaviImageView iv_navi_gpstest;

	private Button btn_next;
	private Button btn_prev;
	private Button btn_view;
}
