package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.map.GridManager;
import com.zz.m3d.m3d;

public class MMapActivity extends MSubActivity implements View.OnClickListener,
		GpsResultListener, MAitalkListener {
	private final static String TAG = "MMapActivity";
	// 显示 地图
	private MapView mMapView;
	private m3d mM3d;

	private ImageView btn_zoomout, btn_zoomin;

	private int width, height;

	private TextView tv_map_scale;

	private RelativeLayout.LayoutParams carIconMainRL;
	private int car_width;
	public int car_height;

	public int nFromWhere;
	public int map_action = 0;

	// 是否是实时模拟导航
	private boolean bSimulationNavi = false, bRealTimeNavi = false;


	private int carOffset = 0;
	private boolean isShowExpandView;
	private boolean bViewRoute; // 是否是在浏览路线

	private boolean isVertical = true;
	private int skyHeight;

	private long startUnLockTime;

	private int cityBusCityCode = -1;

	private Point zoomPt;
	private boolean isShowDialog;
	private DialogInterface.OnClickListener mCancleClick;
	private Handler mHandler;

	private ViewGroup street_view;
	private SurfaceView cameraView;
	private GpsManager mGpsManager;

	private int old_car_width, old_car_height;
	private View ll_navi_car_icon_main;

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
		// When the cell is connected and this is not simulation, the halo is scaled to 60%, for
		// example 100x80 becomes 60x48. The size always comes from the halo drawable, even when
		// the unlocked background is set.
		int width, height;
		if (GpsInfo.bCellConnected && !bSimulationNavi) {
			width = (int) (d.getIntrinsicWidth() * 0.6);
			height = (int) (d.getIntrinsicHeight() * 0.6);
		} else {
			width = d.getIntrinsicWidth();
			height = d.getIntrinsicHeight();
		}
		// Layout params are written only when the size changes.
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
		// A point is invalid if its longitude or latitude is exactly 0.
		if (mPoi == null || mPoi.getLon() == 0 || mPoi.getLat() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * A null point counts as off screen. The car offset is taken off y before testing. When the
	 * expand view is shown, the free area shrinks: for a height of 800 the top becomes 420.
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
		DebugManager.println(TAG, "[P0]formatIconID");
		// 0 is home, 1 is company, and any other value is a general address.
		if (usefulAddrID == 0)
			return R.drawable.ic_list_usefuladdr_home_small;
		else if (usefulAddrID == 1)
			return R.drawable.ic_list_usefuladdr_company_small;
		else
			return R.drawable.ic_list_usefuladdr_address_small;
	}

	private void setCenter(Point pt) {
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
	 * isZoomSet keeps zoomPt so that a zoom step can recenter without losing its anchor.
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
		DebugManager.println(TAG, "[P0]setZoomLevel");
		MapbarJNI.getInstance(this).setZoomLevel(zoom);
		setMapScale();
	}

	public void setZoomIn() {
		if (btn_zoomin.isEnabled()) {
			onClick(btn_zoomin);
		}
	}

	/**
	 * flag 0 zooms in, flag 1 zooms out, and any other value only re-syncs the buttons, scale text
	 * and points. In map type 0, outside route view and 2.5D mode, zooming changes the elevation
	 * by 5 instead of the level.
	 */
	private void setZoom(int flag) {
		DebugManager.println(TAG, "[P0]setZoom");
		if (flag == 0) {
			startUnLockTime = System.currentTimeMillis();
			// zoomPt is read from the cursor only once, so repeated taps keep zooming about the
			// same point until setCenter or setCenterToCursor(pt) clears it.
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
				// While an animated zoom is running, its target level is used, so quick repeated
				// taps build on each other instead of restarting from the old level.
				if (mMapView.isZooming())
					curZm = mMapView.getZoomToLevel();

				// The buttons are updated before the bound check. At level 0 this passes -1, which
				// disables btn_zoomin.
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

	public void onMapZoomChanged(int curZoom, int newScale,
			boolean bMultiTouchZoom) {
		// Ignored in the elevation zoom mode. Multi-touch zooms must refresh the buttons here
		// because they skip setZoom.
		if (Configs.SETTINGS_MAPTYPE != 0 || bViewRoute || NaviSwitch.b25DMap) {
			if (bMultiTouchZoom) {
				checkZoomBtnAvail(curZoom);
			}
			// Only the first ".0" is removed, so for example "2.0" shows as "2".
			tv_map_scale.setText(getTranslatedDistance(
					MapbarJNI.getInstance(this).getScale()).replaceFirst(
					"\\.0", ""));
			setBtnViewVisible(true);
			setCtrPointAddr();
			setAutoScale(true);
		}
	}

	private void checkZoomBtnAvail() {
		// Map type 4 and elevation mode keep their buttons unchanged.
		if ((Configs.SETTINGS_MAPTYPE != 0 || bViewRoute || NaviSwitch.b25DMap)
				&& Configs.SETTINGS_MAPTYPE != 4) {
			int curZoom = MapbarJNI.getInstance(this).getZoomLevel();
			checkZoomBtnAvail(curZoom);
		}
	}

	/**
	 * Zoom levels run from 0 to 11, and a lower level is closer in (setZoom flag 0 lowers it). At
	 * 11 or above btn_zoomout is disabled; at 0 or below btn_zoomin is disabled.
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
		DebugManager.println(TAG, "[P0]getFromWhere");
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// A missing key reads as 0, so citycode becomes 0 rather than keeping -1.
				nFromWhere = extras.getInt("FROM_WHERE");
				map_action = extras.getInt("ACTION_FLAG");
				cityBusCityCode = extras.getInt("citycode");
				// Opening with no source and no action drops any POI left from before.
				if (nFromWhere == 0 && map_action == 0) {
					ResultContainer.mPOIObject = null;
				}
			}
		}
	}

	private void setSoundEnable(boolean bEnable) {
		DebugManager.println(TAG, "[P0]setSoundEnable");
		ResultContainer.bSoundEnable = bEnable;
		// The setting is stored inverted, with 0 meaning on and 1 off. It is written only when it
		// changes.
		int i = bEnable ? 0:1;
		if(Configs.SETTINGS_NAVI_SOUND != i)
			SettingsUtils.updateState(MMapActivity.this,
					11, i, 0);
		// The engine sound is left alone while a phone call is running.
		if (!ResultContainer.isPhoneRuning) {
			MapbarJNI.getInstance(this).enableSound(
					ResultContainer.bSoundEnable);
		}
	}

	public void refresh() {
		DebugManager.println(TAG, "[P0]refresh");
		if (MapbarJNI.getInstance(this).getMapBuffer() == 1) {
			mMapView.setBitmap(ResultContainer.mMapImageRGB);
		}
	}

	public void autoScaleRefresh() {
		// Outside navigation, the stored zoom level is applied again first.
		if (!bRealTimeNavi && !bSimulationNavi) {
			setZoomLevel(ResultContainer.zoomLevel);
			refreshWithNoThread();
		} else
			refreshWithNoThread();
	}

	public void refreshWithNoThread() {
		// Drawing is skipped while the camera or street view covers the map.
		if (cameraView.getVisibility() == View.VISIBLE
				|| street_view.getVisibility() == View.VISIBLE)
			return;
		MapbarJNI.getInstance(this).getMapBuffer();
		mMapView.drawCanvas(ResultContainer.mMapImageRGB);
		mMapView.invalidate();
		moveMapBack();
	}

	private void exit() {
		DebugManager.println(TAG, "[P0]exit");
		if (mGpsManager != null)
			mGpsManager.destroy();
		// An active track recording is stopped before the last car point is saved.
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

	private void setOffsetForLockMap() {
		if (!bViewRoute
				&& (ResultContainer.bLockMap || Configs.SETTINGS_MAPTYPE != 1)) {
			if (Configs.SETTINGS_MAPTYPE < 2) { // 2D
				if (Configs.SETTINGS_MAPTYPE == 0 && isVertical) {
					// For example, SCREEN_HEIGHT 800 and HEIGHT_STATEBAR_TITLEBAR 100 give 160-50
					// = 110, and then 100 on a 960-pixel screen.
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
					// With the same numbers: 133-50 = 83, plus 8 in map type 0 = 91.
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
		DebugManager.println(TAG, "[P0]isLockMap");
		return ResultContainer.bLockMap && !isShowExpandView;
	}

	public void setOrigPoint(POIObject poi) {
		DebugManager.println(TAG, "[P0]setOrigPoint");

		// This does nothing while GPS has a fix inside the current country.
		if (GpsInfo.mConnected && GpsInfo.bInCurrentCountry)
			return;
		// The checks run in order: a valid point, then not near the destination, then not near a
		// via point, whose index is shown in the message.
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
				mHandler.sendEmptyMessageDelayed(20, 200L);
			} else {
				ResultContainer.tmpPoiAction = 2;
				ResultContainer.mTmpPoi = poi;
				sumRoute();
			}
		}
	}

	public void setDecs(POIObject poi) {
		setDecsPoint(poi);
		nFromWhere = 0;
		map_action = 0;
	}

	public void setDecsPoint(POIObject poi) {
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
		// isShowDialog stops alerts from stacking. Cancelling the dialog clears it again.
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
		DebugManager.println(TAG, "[P0]moveMapBack");
		showAllPoint();
	}

	public float metersToEquatorPixels(int accuracy) {
		int scale = MapbarJNI.getInstance(this).getScale();
		// This uses integer arithmetic before the float conversion. For example, accuracy 101 and
		// scale 10 give (50*35)/10 = 175. scale must not be 0.
		float px = ((accuracy/2) * 35) / scale;
		return px;
	}
}
