package com.ellaza.android.trybuynavi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.NaviHttpHandler;
import java.util.List;
import java.util.Vector;

public class MMapActivity extends MSubActivity implements View.OnClickListener, GpsResultListener, MAitalkListener {
	
	/** 地图操作*/
	public int map_action = 0;
	/** 模拟导航*/
	private boolean bSimulationNavi = false;
	private boolean bPauseSimulationNavi = false;
	/**实时导航*/
	private boolean bRealTimeNavi = false;
	
	/** 更多功能 */
	private View ll_navi_left;
	/** 基础任务栏 */
	private TextView ll_navi_top;
	
	private LinearLayout ll_navi_ad;
	
	private RelativeLayout rl_map_gps_stateinfo;
	private RelativeLayout rl_navi_north_icon;
	/** 功能以及TMC **/
	private ImageButton btn_map_tmc_manager;
	private ImageButton btn_map_aitalk;
	/** 预览路线 */
	private ImageView btn_map_view_route;
	
	/** 道路提示 */
	private LinearLayout ll_navi_highwayguide;
	private MNaviImageView iv_map_cursor;
	private LayoutInflater mInflater;
	private Menu mMenu;
	private MenuInflater mMenuInflater;
	
	private int carOffset = 0;
	
	/**当前屏幕宽度 */
	private int width;
	
	/** 显示POI提示点 */
	private List<POIObject> pointList;
	private POIObject mTipPOIObject;
	private POIObject mCellTipPOIObject;
	
	/** 收藏点 */
	private SearchResult srFavorite;
	/**常用地址点 */
	private SearchResult srUsefulAddr;
	
	/** 联系人搜索线程 */
	private Thread contactSearchThread;
	
	/** 显示一般POI提示点*/
	private boolean bShowTip = false;
	
	/** 监视点坐标*/
	private Point monitorPos;
	
	/** 摄像头图标*/
	private MNaviImageView iv_navi_camera_icon;
	
	/** 摄像头类型*/
	private int cameraIconId;
	
	private int oldCameraIconId;
	
	/** 摄像头距离*/
	private int cameraDistance;
	
	/** 摄像头倒计时角度*/
	public int sweepAngle;
	
	private int totalCameraDis;
	
	private int tmpCameraDis;
	
	private ViewGroup mOverLayer;
	
	private ViewGroup mTipOverLayer;
	
	private View.OnClickListener mTipListener;
	
	/** 是否展开功能空间*/
	private boolean isShowExpandView;
	
	private boolean oldIsshowExpand = false;
	
	private long startUnLockTime;	
	
	/**  用于via和主界面切换 */
	private boolean bViewRoute;
	private boolean bViewMap;
	
	private NaviHttpHandler http;
	
	private boolean isGone;		
	
	private LinearLayout ll_navi_view;
	private TextView tv_weather;
	
	private LinearLayout ll_navi_other;
	private View ll_navi_midle;

	private void showContactsSearchDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.dialog_message24));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				// only the search key is consumed; back also cancels the running search
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					ret = true;
					break;
				case KeyEvent.KEYCODE_BACK:
					if (http != null) {
						http.cancel(true);
					}

					if (contactSearchThread != null) {
						contactSearchThread.interrupt();
					}
					break;
				}
				// Returning false for back lets the cancelable dialog still close itself after the
				// search is stopped.
				return ret;
			}
		});
		dialog.show();
	}

	private void lockMap(boolean bLock) {
		DebugManager.println("MMapActivity", "[P0]lockMap");
		// Every lock or unlock restarts the timer that lockRunnable measures from.
		startUnLockTime = System.currentTimeMillis();
		if (bLock) {
			if (!isNotSetMapParameter()) {
				setCenter(ResultContainer.mCarPoint);
			}
			
			btn_map_view_route.setVisibility(View.GONE);
			// Each draw shows a fresh countdown that climbs from 0 to 360 as the car nears the
			// camera. A rising distance means a new camera, so that reading becomes the new total.
			// Example: total 500, distance now 200, sweep = (500 - 200) * 360 / 500 = 216.
			iv_map_cursor.setVisibility(View.GONE);

			setOptionVisibility(View.GONE);

			// Outside simulated or real-time navigation, locking shows the plain map with the
			// weather and ad bars instead of the guidance panels.
			if (!(bSimulationNavi || bRealTimeNavi)) {
				
				ll_navi_top.setVisibility(View.GONE);
				ll_navi_left.setVisibility(View.GONE);
				ll_navi_midle.setVisibility(View.GONE);
				ll_navi_other.setVisibility(View.GONE);
				
				// The weather bar appears only when it has text to show.
				if (tv_weather.getText().toString().length() > 0) {
					ll_navi_view.setVisibility(View.VISIBLE);
				}
				
				ll_navi_ad.setVisibility(View.VISIBLE);
			} else {
				ll_navi_top.setVisibility(View.VISIBLE);
				
				// The left panel is only shown while the highway guide has no child views, so the
				// two are not shown together.
				if (ll_navi_highwayguide.getChildCount() == 0) {
					ll_navi_left.setVisibility(View.VISIBLE);
				}
				
				ll_navi_midle.setVisibility(View.VISIBLE);
				ll_navi_other.setVisibility(View.VISIBLE);
				
				ll_navi_view.setVisibility(View.GONE);
				ll_navi_ad.setVisibility(View.GONE);
				
				sendMsgForExpandEnable(1000);
				pauseSimNaviBackground(false);
			}
		} else {
			// The route-preview button stays hidden while a route is being viewed, or when
			// SETTINGS_MAPTYPE is 3.
			if (!bViewRoute && Configs.SETTINGS_MAPTYPE != 3) { 
				btn_map_view_route.setVisibility(View.VISIBLE);
			}

			// The expand state is saved before it is forced closed. It is restored near the end of
			// this method only while a simulation is paused.
			oldIsshowExpand = isShowExpandView;
			setExpandViewEnable(false);
			showExpandView(false);

			ll_navi_top.setVisibility(View.GONE);
			ll_navi_left.setVisibility(View.GONE);
			ll_navi_midle.setVisibility(View.GONE);
			ll_navi_other.setVisibility(View.GONE);

			// The TMC and voice buttons only return when bFullFunction is set.
			if (ResultContainer.bFullFunction) {
				btn_map_tmc_manager.setVisibility(View.VISIBLE);
				btn_map_aitalk.setVisibility(View.VISIBLE);
			}
			rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
			rl_navi_north_icon.setVisibility(View.VISIBLE);
			if (bSimulationNavi || bRealTimeNavi) {
				setFunVisibility(View.VISIBLE);
			}
			
			if (tv_weather.getText().toString().length() > 0) {
				ll_navi_view.setVisibility(View.VISIBLE);
			}
			
			ll_navi_ad.setVisibility(View.VISIBLE);
		}
		ResultContainer.bLockMap = bLock;
		setOffsetForLockMap();

		setCarBackground();
		setAutoScale(bLock);
		set3DCtlVisibility();
		setZoomAndScaleOrientation();
		if (bSimulationNavi && bPauseSimulationNavi) {
			showExpandView(oldIsshowExpand);
			setExpandViewEnable(oldIsshowExpand);
		}
		refreshWithNoThread();
	}

	/**
	 * Timed auto-hide. While locked, the side controls are hidden once, 5 s after the last lockMap
	 * call (isGone stops repeats). While unlocked, the map locks itself again after 10 s. Nothing
	 * happens while bViewMap is set.
	 */
	private void lockRunnable() {
		DebugManager.println("MMapActivity", "[P0]lockRunnable");
		if (!bViewMap) {
			if (ResultContainer.bLockMap) {
				if (!isGone) {
					if ((System.currentTimeMillis() - startUnLockTime) > 5 * 1000) {
						setFunVisibility(View.GONE);
						isGone = true;
						setZoomAndScaleOrientation();
						rl_navi_north_icon.setVisibility(View.GONE);
						rl_map_gps_stateinfo.setVisibility(View.GONE);
						btn_map_tmc_manager.setVisibility(View.GONE);
						btn_map_aitalk.setVisibility(View.GONE);
					}
				}
			} else {
				if ((System.currentTimeMillis() - startUnLockTime) > 10 * 1000) {
					lockMap(true);
				}
			}
		}
	}

	/** 显示所有点信息 */
	private void showAllPoint() {
		DebugManager.println("MMapActivity", "[P0]showAllPoint");
		// Both layers are emptied first, so each call redraws every overlay from scratch. Views
		// added later sit above earlier ones. showFavoritePoint must run before showTip(), which
		// reads the mTipPOIObject it picks.
		mOverLayer.removeAllViews();
		mTipOverLayer.removeAllViews();
		showFavoritePoint();
		showUsefulAddrPoint();
		showPoint();
		showOrigDescPoint();
		showMonitorPoint();
		showViaPoint();
		if (pointList != null && pointList.size() > 0) {
			showTip(pointList);
		} else {
			showTip();
		}
		
		showCellTip();
		
		showCarPoint();
		showCursor();
		showGpsTest();
	}
	
	/** 显示常用地址点 */
	private void showUsefulAddrPoint() {
		DebugManager.println("MMapActivity", "[P0]showUsefulAddrPoint");
		if (srUsefulAddr != null) {
			Vector<POIObject> vUsefulPois = srUsefulAddr.getPOIs();
			if (vUsefulPois == null || vUsefulPois.isEmpty()) {
				return;
			}

			int size = vUsefulPois.size();
			for (int i = 0; i < size; i++) {

				POIObject mPoi = (POIObject) vUsefulPois.elementAt(i);
				if (isAvailPoint(mPoi)) {
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), 
							mPoi.getLat());
					if (isOutScreen(mPoint)) {
						continue;
					}
					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(formatIconID(mPoi.getFavID()));

					// measure(0, 0) uses an UNSPECIFIED spec, giving the icon's natural size for
					// its layout params.
					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();

					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
							poi_width, poi_height);
					// Icons are centred on the point. carOffset shifts every overlay vertically by
					// the same amount as the car.
					ml.leftMargin = mPoint.x - poi_width / 2;
					ml.topMargin = mPoint.y - poi_height / 2 + carOffset;

					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}
		}
	}

	/** 显示收藏点 */
	private void showFavoritePoint() {
		DebugManager.println("MMapActivity", "[P0]showFavoritePoint");
		if (srFavorite != null) {
			Vector<POIObject> vFavoritePois = srFavorite.getPOIs();
			if (vFavoritePois == null || vFavoritePois.isEmpty()) {
				return;
			}
			POIObject tmpPoi = null;
			int size = vFavoritePois.size();
			for (int i = 0; i < size; i++) {
				POIObject mPoi = (POIObject) vFavoritePois.elementAt(i);

				if (isAvailPoint(mPoi)) {
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), 
							mPoi.getLat());
					if (isOutScreen(mPoint)) {
						continue;
					}

					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(R.drawable.me_myfav_icon);

					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();

					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
							poi_width, poi_height);
					ml.leftMargin = mPoint.x - poi_width / 2;
					ml.topMargin = mPoint.y - poi_height / 2 + carOffset;

					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
					
					// Hit test: a favourite inside a 30 x 30 px box centred on the cursor's screen
					// position is chosen for the tip. When several match, the last one wins.
					// mTipPOIObject is cleared whenever an on-screen favourite is checked, and is
					// set again after the loop only if one matched.
					if (!bShowTip) {
						mTipPOIObject = null;
						int tmpRec = 15;
						Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
						Point tmpPt = MapbarJNI.getInstance(this).toImagePoint(ctrPt.x, ctrPt.y);
						int tmpX = tmpPt.x;
						int tmpY = tmpPt.y;
						if (tmpX - tmpRec < mPoint.x && tmpY - tmpRec < mPoint.y
								&& tmpX + tmpRec > mPoint.x && tmpY + tmpRec > mPoint.y) {
							tmpPoi = mPoi;
						}
					}
				}
			}
			
			if (tmpPoi != null) {
				mTipPOIObject = tmpPoi;
			}
		}
	}

	/** 显示当前选中的POI点 */
	private void showPoint() {
		DebugManager.println("MMapActivity", "[P0]showPoint");
		if (ResultContainer.mPOIObject != null
				&& ResultContainer.mPOIObject.getFavID() == -1
				&& !ResultContainer.is_Via_Point) {
			
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
			if (isOutScreen(mPoint)) {
				return;
			}
			MNaviImageView iv_poi = new MNaviImageView(this);
			iv_poi.setType(-1);
			iv_poi.setImageResource(R.drawable.star_on);
			
			iv_poi.measure(0, 0);
			int poi_width = iv_poi.getMeasuredWidth();
			int poi_height = iv_poi.getMeasuredHeight();

			RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
			ml.leftMargin = mPoint.x - poi_width / 2;
			ml.topMargin = mPoint.y - poi_height / 2 + carOffset;

			iv_poi.setLayoutParams(ml);
			mOverLayer.addView(iv_poi);
		}
	}

	/** 清除菜单 */
	private void cleanMenu() {
		if (mMenuInflater != null) {
			mMenu.clear();
		}
	}

	/** 显示起点和终点旗子 */
	private void showOrigDescPoint() {
		DebugManager.println("MMapActivity", "[P0]showOrigDescPoint");
		// Start and end flags are not drawn when map_action is 20.
		if (!(map_action == 20)) {
			if (((GpsInfo.bCellConnected || !GpsInfo.bInCurrentCountry)
			        && !bSimulationNavi && ResultContainer.mOrigPoint != null)
					|| (!bSimulationNavi && !GpsInfo.bCellConnected && !GpsInfo.mConnected
							&& ResultContainer.mOrigPoint != null
							&& ResultContainer.mCarPoint != null && (ResultContainer.mOrigPoint
							.getLon() != ResultContainer.mCarPoint.x || ResultContainer.mOrigPoint
							.getLat() != ResultContainer.mCarPoint.y))
					|| (bViewRoute && (ResultContainer.mOrigPoint != null
							|| ResultContainer.busLine_info != null
							|| ResultContainer.busChange_itemInfo != null))) {
				// Source priority for the origin: a bus transfer item overrides a bus line, and a
				// bus line overrides mOrigPoint.
				Point orig = null;
				if (ResultContainer.mOrigPoint != null) {
					orig = ResultContainer.mOrigPoint.getPoint();
				}
				if (ResultContainer.busLine_info != null) {
					orig = (Point) ResultContainer.busLine_info.getLatlons()
							.elementAt(0);
				}
				if (ResultContainer.busChange_itemInfo != null) {
					orig = ResultContainer.busChange_itemInfo.getOrig()
							.getPoint();
				}
				// A coordinate with x or y equal to 0 is treated as unset and gets no flag.
				if (orig.x != 0 && orig.y != 0) {
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(orig.x, orig.y);
					if (!isOutScreen(mPoint)) {
						MNaviImageView iv_poi = new MNaviImageView(this);
						iv_poi.setType(-1);
						iv_poi.setImageResource(R.drawable.ic_small_flag_orig);
						iv_poi.setId(R.drawable.ic_small_flag_orig);
						iv_poi.measure(0, 0);
						int poi_width = iv_poi.getMeasuredWidth();
						int poi_height = iv_poi.getMeasuredHeight();
						RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(poi_width, poi_height);
						// Flags are anchored with their bottom edge on the point and the pole a
						// fifth of the width from the left. Example: a 25 px wide icon starts 5 px
						// left of the point.
						ml.leftMargin = mPoint.x - poi_width / 5;
						ml.topMargin = mPoint.y - poi_height + carOffset;
						iv_poi.setLayoutParams(ml);
						mOverLayer.addView(iv_poi);
					}
				}
			}

			if (ResultContainer.mDecsPoint != null
					|| ResultContainer.busLine_info != null
					|| ResultContainer.busChange_itemInfo != null) {
				// The destination uses the same priority as the origin; a bus line uses its last
				// coordinate.
				Point decs = null;
				if (ResultContainer.mDecsPoint != null) {
					decs = ResultContainer.mDecsPoint.getPoint();
				}
				if (ResultContainer.busLine_info != null) {
					decs = (Point) ResultContainer.busLine_info.getLatlons().elementAt(
							ResultContainer.busLine_info.getLatlons().size()-1);
					
				}
				if (ResultContainer.busChange_itemInfo != null) {
					decs = ResultContainer.busChange_itemInfo.getDecs()
							.getPoint();
				}
				if (decs.x != 0 && decs.y != 0) {
					Point mPoint = MapbarJNI.getInstance(this).toImagePoint(decs.x, decs.y);
					if (isOutScreen(mPoint)) {
						return;
					}
					MNaviImageView iv_poi = new MNaviImageView(this);
					iv_poi.setType(-1);
					iv_poi.setImageResource(R.drawable.ic_small_flag_desc);
					iv_poi.setId(R.drawable.ic_small_flag_desc);
					iv_poi.measure(0, 0);
					int poi_width = iv_poi.getMeasuredWidth();
					int poi_height = iv_poi.getMeasuredHeight();
					RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
							poi_width, poi_height);
					ml.leftMargin = mPoint.x - poi_width / 5;
					ml.topMargin = mPoint.y - poi_height + carOffset;
					iv_poi.setLayoutParams(ml);
					mOverLayer.addView(iv_poi);
				}
			}
		}
	}
	
	/** 显示监视点 */
	private void showMonitorPoint() {
		DebugManager.println("MMapActivity", "[P0]showMonitorPoint");
		if (Configs.SETTINGS_CAMERA != 1 && (bSimulationNavi || bRealTimeNavi)) {
			if (monitorPos != null && (monitorPos.x != 0 && monitorPos.y != 0)) {
				// The countdown is updated before the on-screen check, so it keeps counting while
				// the camera itself is off screen.
				showCameraIcon();
				Point mPoint = MapbarJNI.getInstance(this).toImagePoint(monitorPos.x, monitorPos.y);
				if (isOutScreen(mPoint)) {
					return;
				}
				MNaviImageView iv_poi = new MNaviImageView(this);
				iv_poi.setType(-1);
				iv_poi.setImageResource(R.drawable.ic_small_eye);
				iv_poi.measure(0, 0);
				int poi_width = iv_poi.getMeasuredWidth();
				int poi_height = iv_poi.getMeasuredHeight();
				RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
						poi_width, poi_height);
				ml.leftMargin = mPoint.x - poi_width / 2;
				// The eye icon is anchored bottom-centre on the camera position.
				ml.topMargin = mPoint.y - poi_height + carOffset;
				iv_poi.setLayoutParams(ml);
				mOverLayer.addView(iv_poi);
			} else {
				// With no camera position, the camera icon is hidden.
				if (iv_navi_camera_icon.getVisibility() == View.VISIBLE) {
					iv_navi_camera_icon.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void showCameraIcon() {
		if (iv_navi_camera_icon.getVisibility() == View.GONE) {
			iv_navi_camera_icon.setVisibility(View.VISIBLE);
		}
		
		if (cameraDistance > tmpCameraDis) {
			totalCameraDis = cameraDistance;
		}
		
		tmpCameraDis = cameraDistance;
		
		int tmp = 0;
		if (totalCameraDis > 0) {
			// Guarded by totalCameraDis > 0 so a zero total never divides; the sweep then stays 0.
			tmp = (totalCameraDis - cameraDistance)*360 / totalCameraDis;
		}
		sweepAngle = tmp;
		
		// The image is only reloaded when the camera type changes. The type indexes
		// ResParamer.cameraIcons.
		if (oldCameraIconId != cameraIconId) {
			iv_navi_camera_icon.setImageResource(ResParamer.cameraIcons[cameraIconId]);
			oldCameraIconId = cameraIconId;
		}
		
	}
	
	private void showTip() {
		showTip(mTipPOIObject, null , mTipListener, 0);
	}
	
	private void showTip(List<POIObject> pointList) {
		showTip(pointList, null , null, 0);
	}
	
	private void showTip(List<POIObject> pointList, Animation animation, View.OnClickListener listener, int type) {
		if (pointList == null) {
			return;
		}
		// The first point that is off screen, or within 31 px of the right edge, ends the whole
		// loop, so later points in the list are not drawn.
		for (POIObject Poi : pointList) {
			Point mPoint = MapbarJNI.getInstance(this).toImagePoint(Poi.getLon(), Poi.getLat());
	        if (isOutScreen(mPoint) || mPoint.x > (width - 31)) {
	        	return;
	        }
			
			View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
			String phoneNum = Poi.getPhone();
			((TextView)tipView.findViewById(R.id.tip_title)).setText(Poi.getName());
			TextView tv_addr = (TextView)tipView.findViewById(R.id.tip_address);
			tv_addr.setText(phoneNum);
				
			tipView.measure(0, 0);
			int tip_width  = tipView.getMeasuredWidth();
			int tip_height = tipView.getMeasuredHeight();
			
			// A tip that would run past the right edge is narrowed to twice the gap to the edge,
			// so it stays centred on the point and ends at the edge. Example: width 480, x 440,
			// measured 120: 60 + 440 = 500 > 480, so the width becomes 80.
			if ((tip_width / 2 + mPoint.x) > width) {
				tip_width = (width - mPoint.x) * 2;
				if (tip_width <= 20) {
					return;
				}
			}
			
			RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(tip_width, tip_height);
			ml.leftMargin = mPoint.x - tip_width / 2;
			ml.topMargin = mPoint.y - tip_height + carOffset;
			
			tipView.setLayoutParams(ml);
			mTipOverLayer.addView(tipView);
			
			if (animation != null) {
				tipView.startAnimation(animation);
			}
			
			if (listener != null) {
				tipView.setOnClickListener(listener);
			}
		}
	}
	
	
	private void showTip(POIObject mPoi, Animation animation, View.OnClickListener listener, int type) {
		if (mPoi == null) {
			return;
		}
		Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
        if (isOutScreen(mPoint) || mPoint.x > (width - 31)) {
        	return;
        }
		
		View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
		String address = mPoi.getAddress();
		// type 1: coupon tip shows the coupon title instead of the address
		if (type == 1) {
			address = mPoi.couponTitle;
		}
		((TextView)tipView.findViewById(R.id.tip_title)).setText(mPoi.getName());
		TextView tv_addr = (TextView)tipView.findViewById(R.id.tip_address);
		// An empty or null address hides the second line, so the tip shows only the name.
		if (address != null && address.length() > 0) {
			tv_addr.setText(address);
		} else {
			tv_addr.setVisibility(View.GONE);
		}
		
		tipView.measure(0, 0);
		int tip_width  = tipView.getMeasuredWidth();
		int tip_height = tipView.getMeasuredHeight();
		
		// Same right-edge narrowing as the list version: width becomes (width - x) * 2, and tips
		// of 20 px or less are not shown.
		if ((tip_width / 2 + mPoint.x) > width) {
			tip_width = (width - mPoint.x) * 2;
			if (tip_width <= 20) {
				return;
			}
		}
		
		RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(tip_width, tip_height);
		ml.leftMargin = mPoint.x - tip_width / 2;
		ml.topMargin = mPoint.y - tip_height + carOffset;
		
		tipView.setLayoutParams(ml);
		mTipOverLayer.addView(tipView);
		
		if (animation != null) {
			tipView.startAnimation(animation);
		}
		
		if (listener != null) {
			tipView.setOnClickListener(listener);
		}
	}
	
	private void showCellTip() {
		showCellTip(mCellTipPOIObject);
	}
	
	private void showCellTip(POIObject mPoi) {
		if (mPoi == null) {
			return;
		}
		Point mPoint = MapbarJNI.getInstance(this).toImagePoint(mPoi.getLon(), mPoi.getLat());
        if (isOutScreen(mPoint) || mPoint.x > (width - 31)) {
        	return;
        }
		
		View tipView = mInflater.inflate(R.layout.layer_tooltip, null);
		String address = mPoi.getAddress();
		((TextView)tipView.findViewById(R.id.tip_title)).setText(mPoi.getName());
		TextView tv_addr = (TextView)tipView.findViewById(R.id.tip_address);
		tv_addr.setText(address);
		
		tipView.measure(0, 0);
		int tip_width  = tipView.getMeasuredWidth();
		int tip_height = tipView.getMeasuredHeight();
		
		if ((tip_width / 2 + mPoint.x) > width) {
			tip_width = (width - mPoint.x) * 2;
			if (tip_width <= 20) {
				return;
			}
		}
		
		RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(tip_width, tip_height);
		ml.leftMargin = mPoint.x - tip_width / 2;
		ml.topMargin = mPoint.y - tip_height + carOffset;
		
		tipView.setLayoutParams(ml);
		mTipOverLayer.addView(tipView);
	}

}
