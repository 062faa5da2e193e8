package com.ellaza.android.trybuynavi;

import static com.ellaza.android.tools.Utils.formatStr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

public class MMapActivity extends MSubActivity implements View.OnClickListener, GpsResultListener, MAitalkListener{
	
	// 地图
	private MapView mMapView;
	
	private long mStartTime;
	
	private int mCurrDX;

	private int mCurrDY;

	private int mDeltaX;

	private int mDeltaY;
	
	private float mViscousFluidNormalize;
	
	private float mViscousFluidScale;
	
	/** The reciprocal of the duration */
	private float mDurationReciprocal;
	
	private boolean bWaitForRouting = false;

	public int map_action = 0;

	private boolean bShowTip = false;

	private View.OnClickListener mTipListener;

	private POIObject mTipPOIObject;

	private boolean isVertical = true;
	
	private POIObject mCellTipPOIObject;
	
	private boolean bMovingMap;
	
	private boolean bCannotSingleTapUp;

	private boolean bDoMove;
			
	private boolean bViewRoute;
	private boolean isShowExpandView;
	private int height;
	private int skyHeight;
	
	/**
	 * With more than two route points, the user chooses whether to keep the via points.
	 * isShowDialog prevents stacked dialogs and is cleared on every exit, including cancel.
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
								// Action 1 replaces the last point (the destination), action 2
								// replaces point 0 (the origin).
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
								// Declining rebuilds the route from origin and destination only,
								// which drops the via points.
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
				// A missing origin falls back to the point near GPS (only when connected), then to
				// the point near the car. If both fail, no route is started.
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
			// Reached with the route unchanged when tmpPoiAction is neither 1 nor 2.
			startRoute();
		}
	}

	private void setViaPoint(POIObject poi) {
		// The checks run in order: invalid point, too close to origin or destination, duplicate
		// via point, full list. Only the last case adds a point.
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
			// tmp is the index of the existing via point, shown inside the message.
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
	
	private boolean isLeaveViaTmp = false;
	
	private void showRouteProgress() {
		// A new dialog is created unless one is already showing.
		if (routeProgressDialog == null || !routeProgressDialog.isShowing()){
			routeProgressDialog = new ProgressDialog(MMapActivity.this);
			routeProgressDialog.setMessage(getString(R.string.dialog_message4));
			routeProgressDialog.setIndeterminate(true);
			routeProgressDialog.setCancelable(true);
			routeProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					// Back and search are consumed, so keys cannot close the dialog while routing.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean value = true;
		int action = event.getAction();
		startUnLockTime = System.currentTimeMillis();
		if (bWaitForRouting)
			return value;

		mMapView.setTouchEvent(event, zoomPt);
		// Multi-touch returns before super.onTouchEvent is called.
		if (mMapView.isMultiTouch())
			return value;

		switch (action) {
		// A touch during an animation stops it where it is. bCannotSingleTapUp then blocks the
		// following tap from starting a new move, and it makes ACTION_UP restore the UI.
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
			// Screen y is shifted by the title bar height because map coordinates start below it.
			Point pt = MapbarJNI.getInstance(this).toMapPoint(x, y - tmp);
			moveTo(pt);
		}
	}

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
			// Drags within 25 px on both axes count as no move.
			if (Math.abs(deltaX) <= 25 && Math.abs(deltaY) <= 25){
				return;
			}

			Point pt;
			if (Configs.SETTINGS_MAPTYPE == 0 && !bViewRoute) {
				int a = skyHeight + ResultContainer.MAPVIEW_OFFSET_Y
						+ Configs.HEIGHT_STATEBAR_TITLEBAR * 2 + 20;

				// Clamps the vertical shift in the tilted map so the target stays below the sky
				// area. For example, with height 800, a 300 and deltaY 600, deltaY becomes 500.
				// With mapElevation 60 it becomes 500*40/60 = 333, and the smaller value is kept.
				// mapElevation must not be 0.
				if (deltaY + a > height) {
					deltaY = height - a;
					int tmp = deltaY * 40 / ResultContainer.mapElevation;

					if (tmp < deltaY)
						deltaY = tmp;
				}

				// The new centre is the screen centre minus the drag, so the map content follows
				// the finger.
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

	private Point privScrollPoint;

	/**
	 * Incremental drag. privScrollPoint is updated before the 1.5 px check, so sub-threshold steps
	 * are discarded, not accumulated. ACTION_DOWN resets it, so the first step of each gesture is
	 * measured from e1.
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
			// These are undone in ACTION_UP only while bDoMove is set, so the flag must stay in
			// step with them.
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
	 * Starts an animated move only when none is running. Calls made during an animation are
	 * dropped, not queued. mDeltaX and mDeltaY receive the target point itself, not a difference.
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

			MapbarJNI.getInstance(this).setAntialised(false);
			setOptionVisibility(android.view.View.GONE);
			pauseSimNaviBackground(true);
			mHandler.removeMessages(1005);
			mHandler.sendEmptyMessage(1005);
		}
	}
	
	/**
	 * One animation frame. x is the fraction of the duration elapsed, after easing. For example, a
	 * start of 100 and a target of 300 at x = 0.5 puts the cursor at 200. Above 0.99 it snaps to
	 * the exact target and restores everything that moveTo(Point) turned off.
	 */
	private void doMove() {
		if (bMovingMap) {
			int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
			float x = (int) timePassed * mDurationReciprocal;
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
				// Clearing message 1005 first means only one frame is ever queued, so frames do
				// not pile up.
				mHandler.removeMessages(1005);
				mHandler.sendEmptyMessage(1005);
			}
		}
	}

	private void showGetMapPositionTip(Point pt) {
		// A tip is shown only in pick-a-map-point mode (map_action 20).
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

	private void startTargetActivity(POIObject mPoi) {
		// A null point still opens the target activity, without saving a position.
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
	
	private class MapPointListener implements View.OnClickListener {
		private POIObject mPoi;

		public MapPointListener(POIObject poi) {
			this.mPoi = poi;
		}

		@Override
		public void onClick(View v) {
			// Caller 85 saves the point for the target activity. Caller 94 stores it as the bus
			// origin or destination depending on citybus_select_orig.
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
	private boolean isShowDialog;
	
	private long startUnLockTime;
	
	private Handler mHandler;
	private Point zoomPt; 
	
	/**
	 * Easing curve for the move animation. The input is scaled, then the part below 1 follows x -
	 * (1 - e^-x) and the part above follows 1/e + (1 - e^(1-x)) * (1 - 1/e). Both give 1/e at
	 * exactly 1, so the curve has no jump there. The result is multiplied by
	 * mViscousFluidNormalize.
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
		// Results are cleared before the route manager opens. This activity then finishes.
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
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			onHomeKeyDown();
		}
		return super.dispatchKeyEvent(event);
	}
}
