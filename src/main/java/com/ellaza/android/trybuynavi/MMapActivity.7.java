package com.ellaza.android.trybuynavi;

import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.tools.Utils;
import java.util.Vector;

public class MMapActivity extends MSubActivity implements View.OnClickListener,
		GpsResultListener, MAitalkListener {

	private Point zoomPt;

	private View winTitle;

	private ImageButton btn_map_callcenter, btn_close_expandview, btn_navi_ar;
	private Button btn_navi_currentroad;
	private LinearLayout ll_navi_other, ll_navi_right, ll_navi_ad,
			ll_navi_view, ll_navi_highwayguide, ll_expandview_align;
	private View ll_navi_left, ll_navi_midle;
	private RelativeLayout ll_navi_zoomandscale;
	private TextView ll_navi_top, tv_navi_distanceremain;
	private ImageView iv_navi_turntype;
	private TextView tv_navi_totaldistance, tv_navi_retimes, tv_weather;

	private boolean isLeaveViaTmp = false;
	private boolean bViewMap, bViewRoute;
	private boolean bWaitForRouting = false;
	private boolean bHaveRoute = false;
	private boolean bSimulationNavi = false;
	private boolean bPauseSimulationNavi = false;
	private boolean bRealTimeNavi = false;
	private boolean isVertical = true;
	public int nFromWhere;
	private boolean enableNavi = true;
	private boolean isShowExpandView,isGone;
	private int cameraIconId, cameraDistance;

	private int viaPointTotalX;
	private int myPointLeft;
	private int myPointHalfWidth;

	private RouteResultEx mRouteResultEx;

	private boolean[] isNotAvailVias;
	private Vector<POIObject> viaPois;

	private long startUnLockTime, startTimeRouting;
	private Point monitorPos;

	private Handler mHandler;
    
	private int curManeuver;
    private int tmpTurnDis,turnTotalDis;
	private RelativeLayout.LayoutParams midleRl,wayCurRL, myCurRL;


	/**
	 * Handles routing state codes. 1 loads a new route. 3 and 4 finish a recalculation and apply
	 * ResultContainer.tmpPoiAction. 5 only stops waiting. 6 ends real-time navigation. 2 is
	 * ignored. Any other code shows progress and starts a watchdog.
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
					// Without a cell connection inside the current country, the chosen POI becomes
					// the car position and the map stays locked. Otherwise only the cursor moves,
					// unless the POI came from a contact.
					if (GpsInfo.bInCurrentCountry && !GpsInfo.bCellConnected) {
						ResultContainer.mCarPoint = pt;
					}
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
					// At least three route points are needed. Index 0 is the origin and viaNum-1
					// is the destination, so viaNum-2 is the last via point.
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
				// Leaving view-map mode restarts the unlock timer.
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
						// Origin and destination must both exist before either end is replaced.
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
				// Via points saved earlier are appended again after the ends of the route have
				// been updated.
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
			// Clear the pending POI action so a later routing result does not apply it again.
			isLeaveViaTmp = false;
			ResultContainer.tmpPoiAction = -1;
			ResultContainer.mTmpPoi = null;
			initRouteInfo();
			setZoomLevel(ResultContainer.zoomLevel);
			refreshWithNoThread();
			setOptionVisibility(View.VISIBLE);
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
			// Fresh via flags and no saved via points for the newly loaded route.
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
			NaviRealtimeData mNaviRealtimeData = MapbarJNI.getInstance(this)
					.stepRealTimeNavi();
			if (mNaviRealtimeData != null) {
				// A zero car coordinate is replaced by the last GPS point, with the bearing turned
				// by 90 and wrapped into [0,360). For example, bearing 300 gives 390, which
				// becomes 30.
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
			curManeuver = -1;
			break;
		case 6:
			endRealTimeNavi();
			break;
		default:
			// The guard keeps a second watchdog from starting while one is already waiting.
			if (!bWaitForRouting) {
				setExpandViewEnable(false);
				showExpandView(false);
				startTimeRouting = System.currentTimeMillis();
				showRouteProgress();
				bWaitForRouting = true;
				// Watchdog: give up waiting for the routing result after a timeout
				new Thread(new Runnable() {

					@Override
					public void run() {
						while (bWaitForRouting) {
							// The watchdog polls every 200 ms and gives up 5000 ms after
							// startTimeRouting, sending message 1 to mHandler. The loop also ends
							// as soon as a routing result (type 1, 3, 4 or 5) clears
							// bWaitForRouting.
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
	 * Only prompts about remaining via points when no routing is pending and there is a pending
	 * POI or an existing route.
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

	private void startRoute() {
		if (!bWaitForRouting) {
			// The route setting is copied to its temp counterpart before routing starts.
			Configs.SETTINGS_ROUTE_TEMP = Configs.SETTINGS_ROUTE;
			saveMapParameter();
			MapbarJNI.getInstance(this).startRoute(Configs.SETTINGS_ROUTE,
					32767);
			showRouteProgress();
			bWaitForRouting = true;
		}

	}

	private void setCtrPointAddr() {
		setCtrPointAddr(false);
		checkdate(false);
	}

	private void setCtrPointAddr(boolean bSet) {

		String roadName;
		int level;

		DebugManager.println("MMapActivity", "[P0]setCtrPointAddr");

		// Runs only when bSet is true and no route is being viewed.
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
		// Road names are looked up only on map type 0 outside route view and 2.5D. Otherwise, or
		// when none is found, the region name is used.
		if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute
				&& !NaviSwitch.b25DMap) {
			// The map rotation is converted into the angle the road lookup takes. For example,
			// mapRotate 120 gives -30, which wraps to 330.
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

		// Larger scale values mean a wider view and so a coarser region level. Above 300000 the
		// level is 3, above 6000 it is 2, otherwise 1.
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

	private void deleteRoute() {

		if (MapbarJNI.getInstance(this).removeCurrentRoute()) {
			bRealTimeNavi = false;
			initRouteInfo();
			enableNavi = true;
			refreshWithNoThread();
		}
	}

	private void delViaPoint(int distance) {
		if (mRouteResultEx != null) {
			int size = mRouteResultEx.vWayPoints.size();
			for (int i = 0; i < size; i++) {
				if (!isNotAvailVias[i]) {
					RouteResultEx.RouteWayPoint mRouteWayPoint = mRouteResultEx.vWayPoints
							.elementAt(i);
					// A via point is marked passed once the travelled distance reaches its
					// distance. The flag is only reset when a new route is loaded (type 1).
					if (distance >= mRouteWayPoint.distance) {
						isNotAvailVias[i] = true;
					}
				}
			}
		}
	}

	private void setWinTitleVisi(int visibility) {
		if (isVertical && null != winTitle) {
			winTitle.setVisibility(visibility);
		}
	}
	public boolean isShowExpandView() {
		return isShowExpandView;
	}
	private void showExpandView(boolean bShow) {
		// The expand view is toggled only while the map is locked and the setting is not 1.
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

					// In portrait the map is shifted down a quarter of the screen, less half the
					// status and title bar height.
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
					// The left panel stays hidden while highway guide items occupy it, matching
					// the hide in setNavInfo.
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
	

	private void setNavInfo(NaviRealtimeData _mNaviRealtimeData) {
		DebugManager.println("MMapActivity", "[P0]setNavInfo");
		// Without a total distance or suggested speed there is nothing to show, so the UI is left
		// as it is.
		if (_mNaviRealtimeData == null
				|| _mNaviRealtimeData.totalDistance == 0
				|| _mNaviRealtimeData.suggestedSpeed == 0)
			return;
		int reDis = _mNaviRealtimeData.totalDistance
				- _mNaviRealtimeData.distance;
		int reTime;
		int turnDis = _mNaviRealtimeData.turnInfos.distanceRemain;
		if (turnDis > 0) {
			// A new exit id means a new maneuver, so expand-view enabling is rescheduled after
			// 600.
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
			if (reDis > 50000) {
				speed = 28;
			} else if (reDis > 10000) {
				speed = 20;
			} else {
				speed = 14;
			}
			// The speed tier depends on the remaining distance: above 50000 it is 28, above 10000
			// it is 20, otherwise 14. For example, reDis 60000 with simSpeedPosition 1 gives about
			// 2143.
			reTime = Math.round(reDis / (speed * ResultContainer.simSpeedPosition));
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
			if (!Utils.isStrAvail(nextRoad)) {
				// With no next road name, the destination name is shown instead.
				nextRoad = Utils.formatStr(mRouteResultEx.endPos.getName());
				ll_navi_top.setText(nextRoad);
			} else {
				ll_navi_top.setText(nextRoad);
			}
			// A rise in the remaining turn distance means a new maneuver has begun, so its
			// starting distance becomes the 100% mark for the progress bar.
			if(turnDis>tmpTurnDis){
				turnTotalDis  =  turnDis;
			}
				tmpTurnDis = turnDis;
			int tmpX = 0;
			if (turnTotalDis > 0)
				tmpX = viaPointTotalX * (turnTotalDis - turnDis) / turnTotalDis;
			myCurRL.leftMargin = myPointLeft + tmpX;
			wayCurRL.width = myPointHalfWidth + tmpX;

			tv_navi_totaldistance.setText(getTranslatedDistance(reDis));
			tv_navi_retimes
					.setText(com.ellaza.android.tools.Utils.formatTime(reTime));
			int turnType = _mNaviRealtimeData.turnInfos.turnType;
			// Turn types above 30 fall back to 0 to stay inside the icon table. Type 0 also blanks
			// the distance text.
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
		// Camera and monitor data are updated even while the expand view is shown.
		monitorPos = _mNaviRealtimeData.turnInfos.monitorPos;
		cameraIconId = _mNaviRealtimeData.turnInfos.cameraIconId;
		cameraDistance = _mNaviRealtimeData.turnInfos.cameraDistance;

		setTurnImage(_mNaviRealtimeData);

		// The highway guide is rebuilt from scratch on every update.
		ll_navi_highwayguide.removeAllViews();
		Vector<NaviRealtimeData.NaviHighwayGuideInfo> vHighwayGuideInfo = _mNaviRealtimeData.vHighwayGuideInfo;
		if (vHighwayGuideInfo != null && !vHighwayGuideInfo.isEmpty()) {
			ll_navi_left.setVisibility(View.GONE);
			int size = vHighwayGuideInfo.size() - 1;
			NaviRealtimeData.NaviHighwayGuideInfo mHighwayGuideInfo;
			// Guide items are added in reverse, and the last vector element (added first) is
			// flagged through i == size.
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

		// Reaching zero remaining distance ends navigation. Simulation takes precedence over
		// real-time navigation.
		if (reDis == 0) {
			if (bSimulationNavi) {
				endSimulationNavi();
			} else if (bRealTimeNavi) {
				endRealTimeNavi();
			}
		}
	}
}
