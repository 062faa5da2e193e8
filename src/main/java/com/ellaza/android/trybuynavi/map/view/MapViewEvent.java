/*
 * Drives the main map screen's interaction layer: it binds the map's bars, prompts and guide
 * views, turns touches, long presses and geocode results into bubble markers, and routes back-key,
 * menu and refresh requests to the navigation singleton or to other actions. registerListener must
 * run first, because most later methods use the views it looks up without null checks. Background
 * work hands results back through Handlers (mHandler for inverse geocoding, mHandler2 for licence
 * and data prompts, naviHandler for the location wait), so the UI changes happen on each handler's
 * thread. The status field switches between NO_INTERCEPTION and INTERCEPTION as the screen is
 * refreshed, saved, restored or left.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.BackType;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.mapbarmap.util.ig.InverseGeocodeHelper;
import com.ellaza.android.mapbarmap.util.ig.InverseGeocodeResult;
import com.ellaza.android.mapbarmap.util.ig.OnInverseGeocodeListener;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.overlay.GLAnnotIconInfo;
import com.ellaza.android.overlay.MMarker;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.NaviStateInit;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ad.view.MapAdView;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.task.RequestDataAtask;
import com.ellaza.android.trybuynavi.datamanage.util.UpdateCompatibleDataUtil;
import com.ellaza.android.trybuynavi.datamanage.view.DataInfoViewEvent;
import com.ellaza.android.trybuynavi.map.ConfirmExit;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.map.view.hud.MapHudView;
import com.ellaza.android.trybuynavi.nearby.action.NearbyAction;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.action.RouteAction;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.share.ShareAction;
import com.ellaza.android.trybuynavi.share.model.ShareModel;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.DialogUtil;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.Utility;
import com.ellaza.android.trybuynavi.util.Utils;
import com.ellaza.android.trybuynavi.util.widget.BottomBtn;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen controller for the map view; it also listens to raw touches on the map and receives
 * inverse-geocode results from inverseGeocodeSearcher through onResult.
 */
public class MapViewEvent extends ViewEventAbs implements View.OnTouchListener,
		SearcherListener {
	private MapTopInfoBar topInfoBar;
	private MapBottomBar bottomBar;
	private MapLeftBar leftBar;

	private LinearLayout naviMessageBox;
	private LinearLayout naviHudBox;

	private MapTopBar topBar;
	private MapTopToolsBar topToolsBar;
	private MapToolsBar toolBar;
	private MapZoomBar zoomBar;
	private MapAdView mapAdView;
	private MapDisclaimer disclaimerBar;
	private AhdGuideView ahdGuideView;
	private QhGuideView qhGudieView;
	private QhGuideViewInstall qhGudieViewInstall;
	private TryBuyPrompt tryBuyPrompt;
	private DataDownloadPrompt dataDownloadPrompt;
	private SurfaceView cameraView;
	private Camera camera;
	/**
	 * Licence-check wait dialog; non-null only while shown, because both its dismiss and cancel
	 * listeners clear the field.
	 */
	public ProgressDialog checkProgressDialog;
	/**
	 * Wait-for-location dialog used by goToNavi; cleared on dismiss or cancel like
	 * checkProgressDialog.
	 */
	public ProgressDialog loc_ProgerssDialog;
	/**
	 * One listener receives all visibility changes of the disclaimer, QH guide and try-buy prompt,
	 * plus the back-key hook used by keyBack.
	 */
	private OnMapViewEventChangedListener mOnDisclaimerVisibilityChangedListener;

	/**
	 * Refresh action type that makes doRefreshView show the bottom menu again.
	 */
	public static final int REFRESH_TYPE_MENU = 2001;

	/**
	 * Used both as the activity request code for the city chooser and as the refreshView type that
	 * hands the chosen city to the tools bar.
	 */
	public static final int CHANGE_CITY_BACK = 888;
	
	public static final String TAG = "MapViewEvent";
	
	// 判断上次的线路数据是否是离线数据
	public boolean isOfflineRoute = false;

	/**
	 * Set in registerListener; goToNavi checks it for null before asking whether a simulation is
	 * running.
	 */
	private NaviManager naviManager = null;

	/**
	 * Marker POI from the latest non-detail prepareBubble call; detail bubbles take their
	 * coordinates from it.
	 */
	private POIObject lastPoi;

	/**
	 * Values written to the inherited status field; refreshView type 6 and map or POI refreshes
	 * set INTERCEPTION (25), while leaving the screen or clearing layers sets NO_INTERCEPTION.
	 */
	public static final int NO_INTERCEPTION = 0;
	public static final int INTERCEPTION = 25;
	/**
	 * Gesture handling fed by onTouch: scrolls and flings unlock the map from following the car,
	 * and confirmed single taps are passed to the bubble overlay only while point-picking mode is
	 * on.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(context,
			new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					NaviManager.getNaviManager().getNaviController()
							.doLockMap(false);
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					NaviManager.getNaviManager().getBubbleOverlay().canClean();
					return super.onSingleTapUp(e);
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					NaviManager.getNaviManager().getNaviController()
							.doLockMap(false);
					return super.onFling(e1, e2, velocityX, velocityY);
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					if (NaviManager.getNaviManager().isGetPoint()) {
						int x = (int) e.getX();
						int y = (int) e.getY();
						NaviMapView mapView = NaviManager.getNaviManager()
								.getNaviMapView();
						// Converts the tap's screen pixels into world coordinates so the bubble
						// overlay can test which marker was hit.
						Point point = mapView.getController().screen2World(
								new PointF(x, y));
						NaviManager.getNaviManager().getBubbleOverlay()
								.onTap(point);
					}
					return super.onSingleTapConfirmed(e);
				}

			});

	/**
	 * Drives goToNavi's wait for a location fix: message 0 retries goToNavi, and message 1 starts
	 * navigation from the current position.
	 */
	private Handler naviHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// isOnClickBack is set by any key on the location dialog, so a retry already
				// queued does nothing after the user backs out.
				if (!isOnClickBack) {
					goToNavi();
				}
				break;
			case 1:
				// Message 1 is only posted by goToNavi after it has seen a valid current position
				// and a one-key destination in Config.poiObject.
				POIObject poiObj = ((NaviApplication)context.getApplicationContext()).getMyPosPoi();
				
				ViewPara vp = new ViewPara();
				vp.setActionType(1073742825);
				// The payload pairs the current position (start) with the one-key destination
				// (end), in that order.
				vp.setObj(new POIObject[] { poiObj, Config.poiObject });
				vp.arg1 = 1002;
				vp.arg2 = 3001;
				((NaviApplication)getContext().getApplicationContext()).setTrackMode(false);
				sendActionAndPushHistory(vp, MapAction.class);
				ViewEventAbs.truncateHistory();
				break;
			default:
				break;
			}
		}
	};

	private boolean isOnClickBack = false;
	private View bubbleLayout;
	/**
	 * Source tags of the screens that refreshed this view, excluding the map, route, option and
	 * nearby actions; keyBack uses a non-empty list to let the bottom bar handle back first.
	 */
	private List<String> modTypeList = new ArrayList<String>();

	/**
	 * Builds the tap bubble from an inverse-geocode result posted by onResult; lat and lon hold
	 * the point passed to the latest getGeoCoding call.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			POIObject poiObject = new POIObject();
			if (msg != null) {
				InverseGeocodeObject inverseDetail = (InverseGeocodeObject) msg.obj;
				if (inverseDetail != null) {
					// A blank POI name counts as a failed lookup and goes to the toast branch
					// below.
					if (!StringUtil.isNull(StringUtil.trim(inverseDetail
							.getPoiName()))) {
						poiObject.setName(inverseDetail.getPoiName());
						/** 逆地理编码对象地址处理 */
						if (!StringUtil.isNull(StringUtil.trim(inverseDetail
								.getPoiAddress()))) {
							poiObject.setAddress(inverseDetail.getPoiAddress());
						} else {
							// With no street address, the address falls back to city plus road
							// name, and only when both are present; otherwise it stays unset.
							if (!StringUtil.isNull(inverseDetail.getPoiCity())
									&& !StringUtil.isNull(inverseDetail
											.getRoadName())) {
								poiObject.setAddress(inverseDetail.getPoiCity()
										+ inverseDetail.getRoadName());
							}
						}
						poiObject.setCity(inverseDetail.getPoiCity());

						// 显示气泡
						POIObject poi = new POIObject();
						poi.setLat(lat);
						poi.setLon(lon);
						poiObject.setLat(inverseDetail.getLat());
						poiObject.setLon(inverseDetail.getLon());
						String direction = FrameHelper.getPOIPlaceMessage(
								getContext(), poiObject, poi).replace(" ", "");
						// Spaces are stripped first, so a result made only of spaces also gets the
						// default wording.
						if(direction.equalsIgnoreCase("")){
							direction = "附近";
						}
						poi.setName(poiObject.getName() + direction);
						/** 逆地理编码对象地址处理 */
						if (!StringUtil.isNull(StringUtil.trim(inverseDetail
								.getPoiAddress()))) {
							poi.setAddress(inverseDetail.getPoiAddress());
						} else {
							if (!StringUtil.isNull(inverseDetail.getPoiCity())
									&& !StringUtil.isNull(inverseDetail
											.getRoadName())) {
								poi.setAddress(inverseDetail.getPoiCity()
										+ inverseDetail.getRoadName());
							}
						}
						poi.setCity(inverseDetail.getPoiCity());
						// The coordinates passed here are ignored because detail is true;
						// prepareBubble reuses lastPoi from the loading bubble, so the bubble
						// stays where the user tapped.
						prepareBubble(poi.getLat(), poi.getLon(), poi.getName(),
								poi.getAddress(), true);
						((NaviApplication) context.getApplicationContext())
								.setBubblePoi(poi);
					} else {
							// The toast wording depends on the province: null, blank, or present
							// but still without a POI name; the bubble is cleared in every case.
							if (inverseDetail.getProvince() == null) {
								Toast.makeText(context, "无法获取数据，请检查离线数据或网络.",
										Toast.LENGTH_SHORT).show();
								NaviManager.getNaviManager().getBubbleOverlay()
										.clean();
							} else if (StringUtil.isNull(StringUtil
									.trim(inverseDetail.getProvince()))) {
								Toast.makeText(context, "暂不提供此区域的信息.", Toast.LENGTH_SHORT).show();
								NaviManager.getNaviManager().getBubbleOverlay()
										.clean();
							} else {
								Toast.makeText(context, "获取此区域信息失败.", Toast.LENGTH_SHORT).show();
								NaviManager.getNaviManager().getBubbleOverlay()
										.clean();
							}
					}
				}
			}
		}
	};
	/**
	 * Makes registerCamera start the ClearGene activity only the first time for this instance.
	 */
	private boolean clearFlag = true;
	/**
	 * Toggled by dealMute; it records which enableSound value was sent last.
	 */
	private boolean isMute = false;
	/**
	 * Makes exit run its body once for this instance.
	 */
	private boolean isExit = false;

	public MapViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		// Field initializers run before the constructor body, so inverseGeocodeSearcher already
		// exists when this registers the listener.
		super(tag, viewPara, proxy);
		inverseGeocodeSearcher.setOnResultListener(this);
	}

	/**
	 * Shows a loading bubble at once, then replaces it when the asynchronous lookup answers; the
	 * first call stores lastPoi, which the detail call then reads.
	 */
	public void onLongPressDown(Point point) {
		NaviManager.getNaviManager().getBubbleOverlay().clean();

		// Point carries x as longitude and y as latitude, so y is passed as lat.
		prepareBubble(point.y, point.x,
				context.getString(R.string.map_bubble_loading), null, false);
		InverseGeocodeHelper.query(point, new OnInverseGeocodeListener() {

			@Override
			public void onInverseGeocode(InverseGeocodeResult r) {
				POIObject poi = r.toPOI();
				prepareBubble(poi.getLat(), poi.getLon(), poi.getName(),
						poi.getAddress(), true);
				NaviApplication.getInstance().setBubblePoi(poi);
			}
		});
	}

	/** the bubble opened on the press already; lifting the finger changes nothing */
	public void onLongPressUp(Point point) {
	}

	private void movePointToMapCenter(Point point) {
		NaviMapView mapView = NaviManager.getNaviManager().getNaviMapView();
		NaviManager.getNaviManager().getNaviController().setCenter(point);

	}

	public void setBubbleLayout(View bubbleLayout) {
		this.bubbleLayout = bubbleLayout;
	}

	/**
	 * These ge...Visibility getters report INVISIBLE until registerListener has bound the view, so
	 * callers can test for VISIBLE before setup without a null check.
	 */
	public int geAhdGuideViewVisibility() {
		if (null == ahdGuideView) {
			return View.INVISIBLE;
		} else {
			return ahdGuideView.getVisibility();
		}
	}

	public int geDisclaimerVisibility() {
		if (null == disclaimerBar) {
			return View.INVISIBLE;
		} else {
			return disclaimerBar.getVisibility();
		}
	}

	public void setQhInstaViewVisiblity(int Visible) {
		qhGudieView.setVisibility(Visible);
	}

	public int geTryBuyVisibility() {
		if (null == tryBuyPrompt) {
			return View.INVISIBLE;
		} else {
			return tryBuyPrompt.getVisibility();
		}
	}

	public int geDataVisibility() {
		if (null == dataDownloadPrompt) {
			return View.INVISIBLE;
		} else {
			return dataDownloadPrompt.getVisibility();
		}
	}

	/**
	 * The declare...IsHide helpers dereference the views directly, so they need registerListener
	 * to have run; canPopMenu combines them.
	 */
	private boolean declareIsHide() {
		return disclaimerBar.getVisibility() != View.VISIBLE;
	}
	private boolean declareDataDownIsHide() {
		return dataDownloadPrompt.getVisibility() != View.VISIBLE;
	}
	
	private boolean declareTryBuyIsHide() {
		return tryBuyPrompt.getVisibility() != View.VISIBLE;
	}

	/**
	 * A missing dialog counts as hidden, as does one that exists but is not showing.
	 */
	private boolean declareProIsHide() {
		return checkProgressDialog == null || !checkProgressDialog.isShowing();
	}

	public void setOnMapViewEventChangedListener(
			OnMapViewEventChangedListener listener) {
		this.mOnDisclaimerVisibilityChangedListener = listener;

	}

	public OnMapViewEventChangedListener getOnMapViewEventChangedListener() {
		return this.mOnDisclaimerVisibilityChangedListener;
	}

	@Override
	public void registerListener(View v) {
		parentView = v;
		naviManager = NaviManager.getNaviManager();
		// Like the static setters at the end of this method, this hands the helper a reference to
		// the current instance.
		UpdateCompatibleDataUtil.getInstance(context).setViewEvent(this);

		bottomBar = (MapBottomBar) v.findViewById(R.id.bottombar);
		bottomBar.setViewEvent(this);

		leftBar = (MapLeftBar) v.findViewById(R.id.navi_leftbar);
		leftBar.setViewEvent(this);
		bottomBar.setLeftBar(leftBar);

		naviMessageBox = (LinearLayout) v.findViewById(R.id.navi_guide);
		bottomBar.setMessageView(naviMessageBox);

		topInfoBar = (MapTopInfoBar) v.findViewById(R.id.navi_top_info);
		
		topInfoBar.setOnClickShareListener(new MapTopInfoBar.OnClickShareListener() {
			
			@Override
			public void onClick(String name, String message) {
				ViewPara para = new ViewPara();
				// The share request carries only the name; the message argument of the callback is
				// not used.
				para.setActionType(1024);
				ShareModel model = new ShareModel();
				model.setName(name);
				para.setObj(model);
				sendActionAndPushHistory(para, ShareAction.class);
			}
		});

		MapTmcProgress tmcLeft = (MapTmcProgress) v
				.findViewById(R.id.left_tmc);

		MapTmcProgress tmcRight = (MapTmcProgress) v
				.findViewById(R.id.right_tmc);
		leftBar.setTmcProgress(tmcLeft, tmcRight,topInfoBar);
		bottomBar.setTmcProgress(tmcRight);

		topBar = (MapTopBar) v.findViewById(R.id.navi_topbar);
		topBar.setTmcProgress(tmcRight);

		RelativeLayout.LayoutParams tmcLeftRL = (RelativeLayout.LayoutParams) tmcLeft
				.getLayoutParams();
		// The left traffic bar gets 196dp of top margin and 60dp of bottom margin, the right one
		// only 48dp of top margin; dipTopx turns these into pixels for the screen density.
		tmcLeftRL.topMargin = Utility.dipTopx(context, 196.0F);
		tmcLeftRL.bottomMargin = Utility.dipTopx(context, 60.0F);

		RelativeLayout.LayoutParams tmcRightRL = (RelativeLayout.LayoutParams) tmcRight
				.getLayoutParams();
		tmcRightRL.topMargin = Utility.dipTopx(context, 48.0F);

		topToolsBar = (MapTopToolsBar) v.findViewById(R.id.navi_toptoolsbar);
		topToolsBar.setViewEvent(this);

		toolBar = (MapToolsBar) v.findViewById(R.id.navi_toolbar);
		leftBar.setToolBar(toolBar);
		leftBar.setBottomBar(bottomBar);
		toolBar.setLeftBar(leftBar);
		toolBar.setHudView((MapHudView) v.findViewById(R.id.map_hud));
		// The HUD message container is owned by the bottom bar and shared with the tools bar.
		naviHudBox = bottomBar.getLl_navi_hud();
		toolBar.setMessgeView(naviHudBox);

		toolBar.setMapViewEvent(this);
		toolBar.setViewEvent(this);

		mapAdView = (MapAdView) v.findViewById(R.id.map_top_ad);
		mapAdView.setViewEvent(this);

		MapDataStateView mapMapcaseDataState = (MapDataStateView) v.findViewById(R.id.map_data_state_id);
		mapMapcaseDataState.setMapViewEvent(this);
		qhGudieView = (QhGuideView) v.findViewById(R.id.map_QhGuideView);
		qhGudieView.setMapViewEvent(this);
		qhGudieView
				.setOnVisibilityChangedListener(new QhGuideView.OnVisibilityChangedListener() {

					@Override
					public void onVisibilityChanged(View sender, int visibility) {
						if (getOnMapViewEventChangedListener() != null) {
							getOnMapViewEventChangedListener()
									.onQGPromptVisibilityChanged(sender,
											visibility);
						}
					}
				});
		qhGudieViewInstall = (QhGuideViewInstall) v
				.findViewById(R.id.map_QhGuideView_install);
		qhGudieViewInstall.setMapViewEvent(this);
		
		disclaimerBar = (MapDisclaimer) v.findViewById(R.id.map_disclaimer);
		// Entry through the second entry or a direct module starts with the disclaimer hidden.
		if (MapViewActivity.isEntry2 || MapViewActivity.isDirectModule()) {
			disclaimerBar.setVisibility(View.GONE);
		}
		disclaimerBar.setMapViewEvent(this);
		disclaimerBar
				.setOnVisibilityChangedListener(new MapDisclaimer.OnVisibilityChangedListener() {

					@Override
					public void onVisibilityChanged(View sender, int visibility) {
						if (getOnMapViewEventChangedListener() != null) {
							getOnMapViewEventChangedListener()
									.onDisclaimerVisibilityChanged(sender,
											visibility);
						}
					}
				});

		// Portrait and landscape use separate expanded-view images, close buttons and proxy views.
		topBar.setExpandView(((ImageView) v.findViewById(R.id.navi_expand_shu)),
				((ImageButton) v.findViewById(R.id.btn_close_expandview_shu)),
				v.findViewById(R.id.expand_proxy));
		ImageView imageView = (ImageView) v.findViewById(R.id.expand_area);
		topBar.setLandsExpandView(imageView, ((ImageButton) v.findViewById(R.id.btn_close_expandview)),
				v.findViewById(R.id.landexpand_proxy));

		zoomBar = (MapZoomBar) v.findViewById(R.id.navi_zoombar);
		zoomBar.setBottomBar(bottomBar);

		ahdGuideView = (AhdGuideView) v.findViewById(R.id.ahd_guideview);
		ahdGuideView.setMapViewEvent(this);

		tryBuyPrompt = (TryBuyPrompt) v.findViewById(R.id.try_buy_disclaimer);
		tryBuyPrompt.setMapViewEvent(this);

		// 设置可见性改变监听器
		tryBuyPrompt
				.setOnVisibilityChangedListener(new TryBuyPrompt.OnVisibilityChangedListener() {

					@Override
					public void onVisibilityChanged(View sender, int visibility) {
						if (getOnMapViewEventChangedListener() != null) {
							getOnMapViewEventChangedListener()
									.onTryBuyPromptVisibilityChanged(sender,
											visibility);
						}

					}
				});
		dataDownloadPrompt = (DataDownloadPrompt) v
				.findViewById(R.id.data_download_prompt);
		dataDownloadPrompt.setMapViewEvent(this);
		// These static references are overwritten on each call, so the most recently registered
		// instance is the one they reach.
		RequestDataAtask.setMapViewEvent(this);
		ViewEventAbs.setMapViewEvent(this);
		DataInfoViewEvent.setMapViewEvent(this);
		Config.mapViewEvent = this;

	}

	public void setQhLayoutViewVisiblity(int Visible) {
		qhGudieViewInstall.setLayoutVisible(Visible);
	}

	/**
	 * Inserts the camera preview at child index 1 of the map area, so it sits just above the first
	 * child and below the rest.
	 */
	public void registerCamera(SurfaceView surfaceView) {
		cameraView = surfaceView;
		RelativeLayout layout = (RelativeLayout) parentView
				.findViewById(R.id.navi_area);
		layout = (RelativeLayout) layout.findViewById(R.id.map_area);
		layout.addView(cameraView, 1);

		cameraView.getHolder().addCallback(new SufaceListener());

		cameraView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		leftBar.setCarmeraView(cameraView);
		cameraView.setVisibility(View.VISIBLE);
		// Tells the navigation manager that the AR view is active (event 20).
		NaviManager.getNaviManager().sendNaviViewEvents(
				20, NaviManager.NaviViewType.ar);

		checkClearFlag();

	}

	/**
	 * Manages the camera for the AR preview surface and rotates the preview from an accelerometer
	 * sample.
	 */
	private final class SufaceListener implements SurfaceHolder.Callback {

		private SensorManager sensorMgr;
		/**
		 * Orientation step picked from the latest sample (0, 1 or 2, times 90 degrees); priOri
		 * holds the step last applied, with -1 meaning none yet.
		 */
		private int ori = -1;

		private int priOri = -1;

		private SensorEventListener lsn = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent e) {
				// The listener unregisters itself, so each surfaceChanged yields a single
				// accelerometer sample.
				sensorMgr.unregisterListener(lsn);
				int x = (int) e.values[SensorManager.DATA_X];

				// The x-axis value is truncated to an int and bucketed: 6 gives step 0 (0
				// degrees), -7 gives step 2 (180 degrees), and 3 gives step 1 (90 degrees).
				if (x >= 5) {

					ori = 0;
				} else if (x <= -5) {

					ori = 2;
				} else {

					ori = 1;
				}

				// The camera is reconfigured only when the bucket differs from the last one
				// applied, since each change stops and restarts the preview.
				if (priOri != ori) {

					changeOrientation(ori * 90);
					priOri = ori;
				}
			}

			@Override
			public void onAccuracyChanged(Sensor s, int accuracy) {
			}

		};

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			startSensor();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases the camera when the surface goes away, and clears the field so
			// surfaceCreated opens it again next time.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The camera is opened only when none is held; priOri is reset so the next sensor
			// sample reapplies the rotation to the new camera.
			if (camera == null) {
				camera = Camera.open();
				try {
					camera.setPreviewDisplay(cameraView.getHolder());
				} catch (Exception e) {

					e.printStackTrace();
				}
				priOri = -1;
			}

			// Preview starts on every surface creation, even when the camera was kept from before;
			// failures are only printed.
			try {
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private void getWH(Camera.Parameters parameters, double deviceX) {
			double minRate = 10;
			int width = 0;
			int height = 0;

			double systemX;
			for (Camera.Size s : parameters.getSupportedPictureSizes()) {

				systemX = (double) s.height * s.width;

				double rate = Math.abs(systemX - deviceX);
				if (rate <= minRate) {
					minRate = rate;
					width = s.width;
					height = s.height;
				}
			}

		}

		private void changeOrientation(int value) {
			if (camera != null) {
				try {
					String orientation = "landscape";
					// The orientation parameter follows the current screen configuration, while
					// the rotation angle comes from the sensor bucket.
					if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
						orientation = "portrait";
					}

					camera.stopPreview();
					Camera.Parameters parameters = camera.getParameters();
					parameters.set("orientation", orientation);
					parameters.setRotation(value);
					parameters.set("rotation", value);
					camera.setParameters(parameters);
					// setDisplayOrientation is only called on API 8 (Froyo) and later.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						camera.setDisplayOrientation(value);
					}
					camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Registers the one-shot listener at game rate; the listener removes itself after its
		 * first reading.
		 */
		private void startSensor() {
			sensorMgr = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorMgr.registerListener(lsn, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Host callbacks: three report prompt visibility changes, and onKeyback lets the host consume
	 * the back key, returning true if it did.
	 */
	public interface OnMapViewEventChangedListener {
		public void onDisclaimerVisibilityChanged(View sender,
				int visibility);

		public void onQGPromptVisibilityChanged(View sender,
				int visibility);

		public void onTryBuyPromptVisibilityChanged(View sender,
				int visibility);

		public boolean onKeyback(MapViewEvent event);
	}

	@Override
	public void registerListener(Dialog dialog) {

	}

	/**
	 * Does nothing while the data view is showing; otherwise it leaves AR, simulation and HUD
	 * modes, then starts navigation or waits for a location fix.
	 */
	public void goToNavi() {
		if (!Configs.isDataViewShowing) {
			ImageButton btn = (ImageButton) parentView
					.findViewById(R.id.imbtn_reality);
			if (btn != null && btn.getVisibility() == View.VISIBLE) {
				// A visible reality button means the AR view is on; clicking it through the left
				// bar switches it off.
				leftBar.onClick(btn);
			}

			BottomBtn button = (BottomBtn) parentView
					.findViewById(R.id.btn_fifth);
			if (button != null && naviManager != null
					&& naviManager.getNaviController().isSimulating()) {
				bottomBar.onClick(button);
			}

			MapHudView mapHudView = (MapHudView) parentView
					.findViewById(R.id.map_hud);
			if (mapHudView != null
					&& mapHudView.getVisibility() == View.VISIBLE) {
				mapHudView.setVisibility(View.GONE);
			}
			POIObject poiObj = ((NaviApplication)context.getApplicationContext()).getMyPosPoi();

			// -1 in either coordinate means no fix yet; in that case the location dialog is shown
			// and goToNavi is retried through message 0 every 500 ms until a fix arrives or the
			// user presses a key.
			if (poiObj != null && poiObj.getLat() != -1
					&& poiObj.getLon() != -1) {
				/*************** 一键导航时，以定位点为起点发起导航 ****************/
				dismissPrgressDialog(true);
				// Navigation starts only in one-key mode with a destination; the 100 ms delay lets
				// the dialog dismissal finish first.
				if (Config.isOneKeyNavi && Config.poiObject != null) {
					naviHandler.sendEmptyMessageDelayed(1, 100);
				}

			} else {
				showPrgressDialog(context.getResources().getString(R.string.navi_shortcut_locing), true);
				naviHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}

	@Override
	public void refreshView(int type, Object obj) {
		if (type == 6) {
			reset();
			status = INTERCEPTION;
		} else if (type == 1) {
			status = NO_INTERCEPTION;
		} else if (type == 2) {
			FuncPara fp = new FuncPara();
			fp.actionType = 4004;
			fp.setFunctionType(FuncPara.FuncType.asynch);
			sendAction(fp, DataAction.class);
		} else if (type == CHANGE_CITY_BACK) {
			toolBar.setCityName((ViewPara) obj);
		} else if (type == 1021) {
			// 添加常用地址刷新
			toolBar.setOftenAddress((ViewPara) obj);
		}

	}

	/** the tools panel's city choice (request 888) comes back here: the map goes to the city */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		if (requestCode == CHANGE_CITY_BACK) {
			ViewPara vp = new ViewPara();
			vp.setObj(data);
			refreshView(CHANGE_CITY_BACK, vp);
		}
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
		reset();
		// arg1 1005 forgets the recorded sources, so the next back press goes straight to the full
		// back handling.
		if (viewPara.arg1 == 1005) {
			modTypeList.clear();
		} else if (viewPara != null && viewPara.srcTag != null) {
			if (!viewPara.srcTag.toString()
					.equals(MapAction.class.getName())
					&& !viewPara.srcTag.toString().equals(
							RouteAction.class.getName())
					&& !viewPara.srcTag.toString().equals(
							OptionAction.class.getName())
					&& !viewPara.srcTag.toString().equals(
							NearbyAction.class.getName())) {
				modTypeList.add(viewPara.srcTag.toString());
			}
		}
		if (viewPara.actionType == 1010) {
			NaviManager.getNaviManager().sendNaviViewEvents(1);
			status = 25;
			if (viewPara.arg2 == 3) {
				Object[] objs = (Object[]) viewPara.getObj();
				RouteObject routeObject = (RouteObject) objs[0];
				// For a route result with arg2 3, a getDis value of at least 10.0 shows the
				// walk_toofar toast; 12.5 would show it and 9.9 would not.
				if (Double.valueOf(routeObject.getDis()) >= 10.0) {
					Toast.makeText(context, R.string.walk_toofar,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (viewPara.actionType == 1008) {
			NaviManager.getNaviManager().getNaviController()
					.setMapOperationType(0);
			NaviManager.getNaviManager().sendNaviViewEvents(
					4, true);
		} else if (viewPara.actionType == REFRESH_TYPE_MENU) {
			if (bottomBar != null) {
				bottomBar.setBottomMenuVisibility(View.VISIBLE);
			}
		} else if (viewPara.actionType == 1073742825) {
			dealMap(viewPara);
		} else if (viewPara.getSrcTag() != null && SearchAction.class.getName().equals(
				viewPara.getSrcTag().toString())) {
			NaviManager.getNaviManager().sendNaviViewEvents(5);
		}else if(viewPara.actionType==32771){
			Object[] objs = (Object[]) viewPara.obj;
			List<POIObject> pois = (List<POIObject>) objs[0];
			int pos = Integer.parseInt("" + objs[1]);
			// A three-element payload marks a list search and passes false; any other length marks
			// a map search and passes true.
			if(objs.length==3){//列表搜索
				NaviManager.getNaviManager().addPoiOverLaysEnd(pois, pos,false);
			}else{//地图搜索
			
				NaviManager.getNaviManager().addPoiOverLaysEnd(pois, pos,true);
			}
		}
	}

	/**
	 * Handles action 1073742825 by arg1: 1005 shows a route result and intercepts, and 1004 shows
	 * a POI list with the count sent as event 6.
	 */
	private void dealMap(ViewPara viewPara) {
		if (viewPara.arg1 == 1005) {
			NaviManager.getNaviManager().sendNaviViewEvents(1);
			status = 25;
			if (viewPara.arg2 == 3) {
				Object[] objs = (Object[]) viewPara.getObj();
				RouteObject routeObject = (RouteObject) objs[0];
				if (Double.valueOf(routeObject.getDis()) >= 10.0) {
					Toast.makeText(context, R.string.walk_toofar,
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (viewPara.arg1 == 1004) {
			Object[] objs = (Object[]) viewPara.obj;
			List<POIObject> pois = (List<POIObject>) objs[0];
			int pos = Integer.parseInt("" + objs[1]);
			NaviManager.getNaviManager().sendNaviViewEvents(6,
					pois.size());
			status = 25;
			// Same payload rule as the 32771 branch: three elements means false, otherwise true.
			if (objs.length == 3) {
				NaviManager.getNaviManager().addPoiOverLays(pois, pos,false);
			} else {
				NaviManager.getNaviManager().addPoiOverLays(pois, pos,true);
			}
		}
	}

	public void addBubble(NaviMapView naviMapView, View viewBubble) {

	}

	@Override
	public Object storeUIData() {
		// Saves only the status value; reStoreUIData resets the view and then restores it when the
		// saved object is not null.
		return new Integer(status);
	}

	@Override
	public void reStoreUIData(Object obj) {
		super.reStoreUIData(obj);
		reset();
		if (obj != null) {
			status = (Integer) obj;
		}
	}

	@Override
	public void ModuleEvent(ActPara actPara) {

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Leaving the map through any pushed action stops interception.
	 */
	public void sendActionAndPushHistory(ActPara actPara, Class clazz) {
		super.sendActionAndPushHistory(actPara, clazz);
		status = NO_INTERCEPTION;
	}

	@Override
	public void sendActionAndPushHistory(ActPara actPara) {
		super.sendActionAndPushHistory(actPara);
		status = NO_INTERCEPTION;
	}

	/**
	 * Handles back in a fixed order: base class, recorded sources and bottom bar, tool and info
	 * bars, the host listener, then point picking, simulation, history and the exit prompts; every
	 * path returns true, so the key is always consumed here.
	 */
	public boolean keyBack() {

		if (super.keyBack()) {
			return true;
		} else if (modTypeList.size() == 0 || !bottomBar.keyBack()) {

			if (toolBar != null && toolBar.keyback()) {
				return true;
			} else if (bottomBar != null && bottomBar.naviBack()) {
				return true;
			} else if (topInfoBar != null && topInfoBar.getVisibility() != View.GONE){
				if (topInfoBar.keyBack()) {
					return true;
				}
			}
			// The host listener can claim back before any navigation, simulation or exit logic
			// runs.
			if (getOnMapViewEventChangedListener() != null) {
				if (getOnMapViewEventChangedListener().onKeyback(this)) {

					return true;
				}
			}
			if (bottomBar != null && !bottomBar.keyBack()) {
				// In point-picking mode, back leaves that mode, removes the bubble and returns to
				// the previous screen.
				if (NaviManager.getNaviManager().isGetPoint()) {
					NaviManager.getNaviManager().clearBubbleWithOverlay(false);
					NaviManager.getNaviManager().setGetPoint(false);
					goBack();
				} else {
					FrameHelper.hideView(parentView);
					// The simulation and exit steps run only when the bottom bar's static tempFlag
					// is 0.
					if (MapBottomBar.tempFlag == 0) {
						if (NaviManager.getNaviManager().getNaviController()
								.isSimulating()) {
							NaviManager.getNaviManager().getNaviController()
									.stopSimulation();
							NaviManager.getNaviManager().sendNaviViewEvents(
									17);

						} else {
							if (toolBar != null) {
								toolBar.clickCallBack();
							}

							BackType goback = goBack();
							// With no history to go back to, the choices in order are: tools bar,
							// navigation exit prompt, data-download prompt handling, or the normal
							// exit prompt.
							if (goback == BackType.fail || goback == BackType.unknow) {
								if (toolBar != null && toolBar.keyback()) {
									return true;
								}
								if (isNaviStatus()) {
									goNaviExit();
								} else if (dataDownloadPrompt.getVisibility() == View.VISIBLE) {
									// Once the licence check is finished or trial data is in use,
									// an invalid licence swaps the download prompt for the try-buy
									// prompt and a valid licence asks to exit; otherwise the
									// prompt is hidden and the state checks run again.
									if (LicenseCheckResult.checkLicense_complete
											|| LicenseCheckResult.NaviDataState_TryData) {
										if (!LicenseCheckResult.isLicenseValidate) {
											dataDownloadPrompt
													.setVisibility(View.GONE);
											tryandbuyViewupDate();
										} else {
											//授权成功
											goExit();
										}

									} else {
										dataDownloadPrompt
												.setVisibility(View.GONE);
										new NaviStateInit(context, this).checkAll();
									}
								} else {
									goExit();
								}
								MapBottomBar.tempFlag = 0;
							}
						}
					} 
				}

			} else if (disclaimerBar != null
					&& disclaimerBar.getVisibility() != View.GONE) {
				
				// View type 1 opens the disclaimer details instead of exiting.
				if ( MapDisclaimer.currentViewType == 1) {
					disclaimerBar.goToDisclaimerDetail();
				} else {
					// 当处于导航状态时直接返回
					if (!isNaviStatus()) {
						exit();
					}
				}

			}
			return true;
		} else {
			modTypeList.clear();
			return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((NaviApplication)context.getApplicationContext()).setTrackMode(false);
		NaviManager.getNaviManager().sendNaviViewEvents(40 ,false);
		mGestureDetector.onTouchEvent(event);
		MapCompassBar mapCompassBar = (MapCompassBar) topBar
				.findViewById(R.id.map_compass);
		mapCompassBar.unregisterListener();
		// On each touch-down a tip is shown on the button that returns to the car position.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			NaviManager.getNaviManager().showButtonTip(
					leftBar.getMyCarView(), "点击回到我的位置");
		}
		return false;
	}

	public void showContinueDialog() {

		// show() comes before setContentView so the custom layout replaces the standard alert
		// content; the dialog cannot be cancelled and closes only through its two buttons.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_continue);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tv_txt1))
				.setText(R.string.dialog_msg_navi_continue);
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A route that was not offline cannot be resumed on trial data: the user
						// is told in text and speech and the dialog stays open.
						if (!isOfflineRoute
								&& LicenseCheckResult.NaviDataState_TryData) {
							Toast.makeText(context, "请下载离线数据", Toast.LENGTH_SHORT)
									.show();
							NaviManager.getNaviManager().getNaviController()
									.playText("请下载离线数据");
							return;
						} else {
							((NaviApplication)context.getApplicationContext()).setTrackMode(false);
							// Resuming puts the car icon on, turns location updates off, rebuilds
							// the stored route and enters navigation.
							NaviManager.getNaviManager().getNaviController()
									.setCarImage(true);
							NaviManager.getNaviManager().disEnableLoc();
							NaviManager.getNaviManager().getNaviController()
									.initRoute();
							NaviManager.getNaviManager().mustToNavi();
						}
						MapbarExternal.onEvent(context, "navi_event", "继续上次导航");
						MapbarExternal
								.onResume(context,
										"com.ellaza.android.trybuynavi.MapNaviFirstActivity");
						dialog.cancel();
					}
				});
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NaviManager.getNaviManager().getNaviController()
								.removeRouteInfo();
						// Dropping the old route restores no-route voice play from the
						// ENABLENOROUTEPLAYSTATE preference, which defaults to true; the local
						// name only hides the field.
						boolean isOfflineRoute = PreferenceManager
								.getDefaultSharedPreferences(context)
								.getBoolean("ENABLENOROUTEPLAYSTATE", true);
						NaviManager.getNaviManager().getNaviController()
								.enableNoRoutePlay(isOfflineRoute);
						dialog.cancel();
					}
				});
	}

	/**
	 * Instance field initializers run in order, so this searcher exists before the constructor
	 * body registers the listener.
	 */
	private POISearcher inverseGeocodeSearcher = new POISearcherImpl(context);
	/**
	 * Point of the latest getGeoCoding call; mHandler uses it as the tapped position when it names
	 * the result.
	 */
	private int lat;
	private int lon;

	/**
	 * 根据当前的经纬度，开启逆地理编码.
	 * 
	 * @param point
	 *            当前的经纬度
	 */
	public void getGeoCoding(Point point) {
		int lat = point.y;
		int lon = point.x;
		// Sets the global OFFLINE flag before each lookup.
		SearchManager.OFFLINE = true;
		try {
			// 每次点击先取消已有的重新添加
			if (inverseGeocodeSearcher != null) {
				// A lookup still running is cancelled first so a stale answer cannot overwrite the
				// new tap; errors from cancel are ignored.
				inverseGeocodeSearcher.cancel();
			}
		} catch (Exception e) {
		}

		// 重新添加
		inverseGeocodeSearcher.getInverseGeocoding(point, true);
		this.lat = lat;
		this.lon = lon;

		// The loading bubble is placed last and stores lastPoi, which the detail bubble built from
		// the result depends on.
		prepareBubble(lat, lon, context.getString(R.string.map_bubble_loading),
				null, false);
	}

	@Override
	public void onResult(Object result, int arg1, int arg2) {
		if (result != null) {
			InverseGeocodeObject inverseDetail = (InverseGeocodeObject) result;
			Message msg = Message.obtain();
			msg.obj = inverseDetail;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The first call for a point must pass detail=false, which records lastPoi; detail calls
	 * ignore lat and lon and reuse lastPoi's position, and a name equal to the network_failed
	 * string shows a toast and removes the bubble.
	 */
	private void prepareBubble(int lat, int lon, String name, String address,
			boolean detail) {
		if (context.getString(R.string.network_failed).equals(name)) {
			DialogUtil.showToast(context, R.string.network_failed);
			NaviManager.getNaviManager().getBubbleOverlay().clean();
		} else {
			POIObject poi = new POIObject();
			if (!detail) {
				lastPoi = poi;
				poi.setLat(lat);
				poi.setLon(lon);
			} else {
				poi.setLat(lastPoi.getLat());
				poi.setLon(lastPoi.getLon());
			}
			poi.setName(name);
			poi.setAddress(address);

			GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
			// Marker icon 1101, offset two units on x.
			mIconInfo.iconId = 1101;
			MMarker marker = new MMarker(poi, mIconInfo);
			marker.offsetX = 2;
			marker.offsetY = 0;
			marker.mIsDetailTip = detail;
			showTip(marker);
		}
	}

	public void showTip(MMarker marker) {

		if (marker != null && marker.mPoi != null) {
			String phone = marker.mPoi.getPhone();
			// The phone action is enabled only for a non-blank phone number; any old bubble is
			// cleared before the new marker is added.
			if (phone != null && !"".equals(phone.trim())) {
				marker.mIsAvailPhone = true;
			}

			NaviManager.getNaviManager().clearBubbleWithOverlay(false);
			NaviManager.getNaviManager().getBubbleOverlay().addOverlay(marker);

		}
	}

	private void checkClearFlag() {
		if (clearFlag) {
			Intent i = new Intent();
			i.setClass(context, ClearGene.class);
			context.startActivity(i);
			clearFlag = false;
		}
	}

	/**
	 * 是否显示 menu
	 * <p>
	 * <b>注：</b>模拟导航期间不许显示
	 * 
	 * @return 模拟导航期间返回<code>false</code>
	 */
	private boolean canPopMenu() {
		return isActivate
				&& !NaviManager.getNaviManager().getNaviController()
						.isSimulating() && !leftBar.isRealNavi()
				&& declareIsHide() && declareDataDownIsHide() && declareTryBuyIsHide() 
				&& declareProIsHide();
	}

	/**
	 * Portrait shows the zoom bar and landscape hides it; if a needed bar is not bound yet, the
	 * method returns early and the base class is not notified.
	 */
	public void configurationChanged(Configuration newConfig) {
		// 在这里监听屏幕翻转,并做出相应操作.

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			if (bottomBar == null || zoomBar == null) {
				return;
			} else {

				bottomBar.landscape_orention(false);
				zoomBar.setZoomBarVisible(true);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			if (bottomBar == null || zoomBar == null || leftBar == null) {
				return;
			} else {
				bottomBar.landscape_orention(true);
				zoomBar.setZoomBarVisible(false);
			}
		}
		super.configurationChanged(newConfig);
	}

	/**
	 * Counts as navigating if a route exists and the top progress bar is visible, if the bottom
	 * bar shows the navigation menu, or if the map operation type is 0.
	 */
	private boolean isNaviStatus() {
		
		return (NaviManager.getNaviManager().getNaviController()
				.isRouteExist() && topBar
				.findViewById(R.id.progressbar_updown_top).getVisibility() == View.VISIBLE)
				|| bottomBar.isNaviMenu() || NaviManager.getNaviManager().getNaviController().getMapOperationType() ==0;
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		if (!super.createOptionsMenu(menu) && canPopMenu()) {
			createMenu(menu);
		}
		return true;
	}

	@Override
	public boolean prepareOptionsMenu(Menu menu) {
		boolean result = false;
		// Group 0 is cleared on every preparation so items are not added twice; the menu is also
		// withheld while the HUD is shown.
		menu.removeGroup(0);
		if (!super.createOptionsMenu(menu)) {
			if (canPopMenu() && !toolBar.isHudShow()) {
				createMenu(menu);
				result = true;
			}
		}
		return result;
	}

	private void createMenu(Menu menu) {
		menu.removeGroup(0);
		// While navigating, no items are added; when the map is locked, events 46 and 47 toggle
		// the tools bar's menu button instead.
		if (isNaviStatus()) {
			if(NaviManager.getNaviManager().getNaviController().isLockMap() && toolBar!=null){
				if(!toolBar.getMeauBtnVisibilty()){
					NaviManager.getNaviManager().sendNaviViewEvents(46, true);
					NaviManager.getNaviManager().sendNaviViewEvents(47, null);
				}else{
					NaviManager.getNaviManager().sendNaviViewEvents(46, false);
				}
				
			}

		} else {
			String[] menuText = context.getResources().getStringArray(
					R.array.menu_map);
			for (int i = 0; i < menuText.length; i++) {
				// Each item's id and order both equal its index in R.array.menu_map, which is the
				// id responeMapMenu switches on.
				menu.add(Menu.NONE, i, i, menuText[i]).setIcon(
						Utils.getMapMenuIcon(i));
			}
		}
	}

	@Override
	public boolean optionsItemSelected(MenuItem item) {

		// Selections are ignored while navigating; the method returns true either way.
		if (!isNaviStatus()) {
			responeMapMenu(item.getItemId());
		}
		return true;
	}

	/**
	 * Item ids 0 to 5 map to search, route, layer panel, options, clear layers and the exit
	 * prompt; other ids do nothing.
	 */
	private void responeMapMenu(int itemId) {
		
		switch (itemId) {
		case 0:
			startSearch();
			break;
		case 1:
			startRoute();
			break;
		case 2:
			showLayer();
			break;
		case 3:
			startOption();
			break;
		case 4:
			clearLayer();
			break;
		case 5:
			goExit();
			break;

		default:
			break;
		}
	
	}

	/**
	 * 操作算路中的菜单
	 * 
	 * @param itemId
	 */
	private void responeNaviMenu(int itemId) {
		
		switch (itemId) {
		case 0:
			startSearch();
			break;
		case 1:
			startRoute();
			break;
		case 2:
			routeLineDetail();
			break;
		case 3:
			delRouteLine();
			break;
		case 4:
			dealMute();
			break;
		case 5:
			goExit();
			break;

		default:
			break;
		}
	}

	private void goExit() {
		new ConfirmExit().exit(context, MapViewEvent.this);
	}

	private void goNaviExit() {
		new ConfirmExit().exitNavi(context, MapViewEvent.this);
	}

	/**
	 * The host context is cast to MapViewActivity and registered as the accelerometer listener, so
	 * this needs that activity as context; pause removes the same registration.
	 */
	public void resume() {
		super.resume();
		NaviManager.getNaviManager().sendNaviViewEvents(38,
				NaviManager.ActivityState.resume);

		MapbarExternal.onResume(context);
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener((MapViewActivity) context,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// The 3D compass is turned off only once the map is initialized.
		if(MapViewActivity.isMapInitialized){
			NaviManager.getNaviManager().getNaviLocation().disEnableCompass3D();
		}
	
	}

	public void pause() {
		NaviManager.getNaviManager().sendNaviViewEvents(38,
				NaviManager.ActivityState.pause);
		MapbarExternal.onPause(context);
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener((MapViewActivity) context);
	}

	private void routeLineDetail() {
		bottomBar.showAllRoute();
	}

	/**
	 * Flips isMute and sends the new state to the controller's enableSound.
	 */
	private void dealMute() {
		if (isMute) {
			NaviManager.getNaviManager().getNaviController().enableSound(false);
			isMute = false;
		} else {
			NaviManager.getNaviManager().getNaviController().enableSound(true);
			isMute = true;
		}
	}

	private void delRouteLine() {
		bottomBar.delRouteLine();
	}

	/**
	 * 通知某些事件
	 * 
	 * @param type
	 *            ：事件类型
	 */
	public void notifyEvent(int type) {
		NaviManager.getNaviManager().sendNaviViewEvents(type, false);
	}

	private void showLayer() {
		// Closes the tools panel when it is shown, otherwise opens it.
		if (toolBar.isShow() == true) {
			toolBar.clickCallBack();
		} else {
			toolBar.openTool();
		}
	}

	/**
	 * Clears history, overlays, the destination, the route line and the route info, then restores
	 * free-driving state: no-route voice from preferences, default car image, location updates on,
	 * and no interception.
	 */
	private void clearLayer() {
		// 清除之前删除全部路线的记录
		ViewEventAbs.truncateHistory();
		NaviManager naviManager = NaviManager.getNaviManager();
		
		naviManager.cleanOverlay();
		naviManager.cleanEnd();
		naviManager.cleanOverlay();
		naviManager.clearLineView();
		naviManager.getNaviController().removeRouteInfo();
		boolean isOfflineRoute = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						"ENABLENOROUTEPLAYSTATE", true);
		
		NaviManager.getNaviManager().getNaviController()
				.enableNoRoutePlay(isOfflineRoute);
		naviManager.getNaviController().setCarImage(false);
		
		naviManager.enableLoc();
		naviManager.sendNaviViewEvents(5);
		NaviManager.getNaviManager().sendNaviViewEvents(
				34);
		refreshView(1, null);
	}

	public void destory() {
		toolBar.destory();
	}

	private void startRoute() {
		bottomBar.startRoute();
	}

	private void startOption() {
		ViewPara vp = new ViewPara();
		vp.actionType = 1073741915;
		sendActionAndPushHistory(vp, OptionAction.class);
	}

	private void startSearch() {
		ViewPara tp = new ViewPara();
		tp.actionType = 10001;
		sendActionAndPushHistory(tp, SearchAction.class);
	}

	public void exit() {
		// Runs once; the last position, zoom and map centre are saved only when the current
		// position has both a name and an address, and the city only when it is non-empty.
		if (!isExit) {
			super.exit();
			isExit = true;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			SharedPreferences.Editor editor = sp.edit();
			NaviApplication app = (NaviApplication) getContext()
					.getApplicationContext();
			POIObject poi = app.getMyPosPoi();
			if (poi != null) {
				if (poi.getName() != null && poi.getAddress() != null) {
					editor.putInt(
							"key_quit_mapzoom",
							(int) NaviManager.getNaviManager().getNaviMapView()
									.getController().getZoomLevel());
					editor.putInt("my_position_lat", poi.getLat());
					editor.putInt("my_position_lon", poi.getLon());
					editor.putString("my_position_name", poi.getName());
					editor.putString("my_position_address", poi.getAddress());
					if (poi.getCity() != null && !"".equals(poi.getCity())) {
						editor.putString("my_position_city", poi.getCity());
					}
					Point centerPoint = NaviManager.getNaviManager()
							.getNaviMapView().getController().getMapCenter();
					// Points keep latitude in y and longitude in x, matching the keys used.
					editor.putInt("center_position_lat", centerPoint.y);
					editor.putInt("center_position_lon", centerPoint.x);
					editor.commit();
				}
			}
		}
	}

	/**
	 * The public prompt methods below post codes to mHandler2 so the view changes run on its
	 * thread: 0 try-buy, 1 and 2 show or dismiss the licence dialog, 3 data-download prompt, 4 QH
	 * guide.
	 */
	public void tryandbuyViewupDate() {
		mHandler2.sendEmptyMessage(0);
	}

	public void qhGudiViewViewupDate() {
		mHandler2.sendEmptyMessage(4);
	}

	/* 实时控制状态框显示和隐藏 */
	public void showOrDisProgressDialog(boolean isShow) {

		if (isShow) {
			mHandler2.sendEmptyMessage(1);
		} else {
			mHandler2.sendEmptyMessage(2);
		}
	}

	public void setTryAndBuyView() {

		dismissPrgressDialog();
		// Nothing more happens after the licence dialog closes if there is no prompt or the
		// licence is valid; the prompt also waits while the guide or the disclaimer is on screen.
		if (tryBuyPrompt == null || LicenseCheckResult.isLicenseValidate) {
			return;
		}

		if (!LicenseCheckResult.isLicenseValidate) {
			if ((ahdGuideView != null && ahdGuideView.getVisibility() == View.VISIBLE)
					|| (disclaimerBar != null && disclaimerBar
							.getVisibility() == View.VISIBLE)) {

			} else {
				tryBuyPrompt.setVisibility(View.VISIBLE);
				tryBuyPrompt.upDateUI();
			}

		} else {
			tryBuyPrompt.setVisibility(View.GONE);
		}

	}

	Handler mHandler2 = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setTryAndBuyView();
				if (LicenseCheckResult.NaviDataState_TryData && MapViewActivity.isMapInitialized) {
				}
				break;
			case 1:
				// The licence dialog is not shown over the guide or the disclaimer.
				if (geAhdGuideViewVisibility() == View.VISIBLE 
						|| geDisclaimerVisibility() == View.VISIBLE) {

				} else {
					showPrgressDialog("正在检测授权文件，请稍候...");
				}
				break;
			case 2:
				dismissPrgressDialog();
				break;
			case 3:
				// The download prompt is not shown over the guide, the disclaimer or the try-buy
				// prompt, nor before the try-buy prompt is bound.
				if (geAhdGuideViewVisibility() == View.VISIBLE 
				|| geDisclaimerVisibility() == View.VISIBLE
						|| tryBuyPrompt == null
						|| geTryBuyVisibility() == View.VISIBLE) {

				} else {
					showDataDownPromptView();

				}
				break;
			case 4:
				setQhInstaViewVisiblity(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only one licence dialog is shown at a time; it cannot be cancelled, the back and search keys
	 * are swallowed, and only dismissPrgressDialog closes it.
	 */
	public void showPrgressDialog(String msg) {
		// 这里之前先判断一下状态框是否处于显示状态
		if (checkProgressDialog != null
				&& checkProgressDialog.isShowing() == true) {
			return;
		} else {
			if (checkProgressDialog == null) {
				checkProgressDialog = new ProgressDialog(context);
			}
			checkProgressDialog.setMessage(msg);
			checkProgressDialog.setCanceledOnTouchOutside(false);
			// 这里设置点击虚拟按键之后，状态框不消失
			checkProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							|| keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}

			});
			checkProgressDialog.setCancelable(false);
			checkProgressDialog.setCanceledOnTouchOutside(false);

			checkProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// When no network dialog is open, the dismissal is reported to the
							// try-buy prompt's listener as GONE, so the host reacts as if the
							// prompt had just been hidden.
							checkProgressDialog = null;
							if (RequestDataAtask.netDialog == null
									|| RequestDataAtask.netDialog.isShowing() == false) {
								
								tryBuyPrompt.getOnVisibleChangedListener()
										.onVisibilityChanged(tryBuyPrompt,
												View.GONE);
							}
						}

					});
			checkProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							checkProgressDialog = null;
						}
					});
			checkProgressDialog.show();
		}
	}

	private void showPrgressDialog(String msg, boolean b) {
		// The location dialog is skipped if either dialog is already showing; isOnClickBack is
		// reset only when a new one opens.
		if ((loc_ProgerssDialog != null && loc_ProgerssDialog.isShowing() == true)
				|| (checkProgressDialog != null && checkProgressDialog
						.isShowing() == true)) {
			return;
		} else {
			isOnClickBack = false;
			if (loc_ProgerssDialog == null) {
				loc_ProgerssDialog = new ProgressDialog(context);
			}
			loc_ProgerssDialog.setMessage(msg);
			loc_ProgerssDialog.setCanceledOnTouchOutside(false);
			// 按键时取消等待定位后的导航
			loc_ProgerssDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					// Any key press cancels the pending retry and blocks any retry already
					// handled; returning false leaves back free to cancel the dialog.
					naviHandler.removeMessages(0);
					isOnClickBack = true;
					return false;
				}

			});
			loc_ProgerssDialog.setCancelable(true);
			loc_ProgerssDialog.setCanceledOnTouchOutside(false);

			loc_ProgerssDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							loc_ProgerssDialog = null;
							if (RequestDataAtask.netDialog == null
									|| RequestDataAtask.netDialog.isShowing() == false) {
								tryBuyPrompt.getOnVisibleChangedListener()
										.onVisibilityChanged(tryBuyPrompt,
												View.GONE);
							}
						}

					});
			loc_ProgerssDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							loc_ProgerssDialog = null;
						}
					});
			loc_ProgerssDialog.show();
		}
	}
	

	public void dismissPrgressDialog() {
		if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
			checkProgressDialog.dismiss();
			checkProgressDialog = null;
		}
		
	}
	
	/**
	 * The boolean only selects this overload, which closes the location dialog instead of the
	 * licence dialog.
	 */
	private void dismissPrgressDialog(boolean b) {
		if (loc_ProgerssDialog != null
				&& loc_ProgerssDialog.isShowing() == true) {
			loc_ProgerssDialog.dismiss();
			loc_ProgerssDialog = null;
		}
	}

	public void showDataDownHandlerView() {
		mHandler2.sendEmptyMessage(3);
	}

	public void showDataDownPromptView() {
		if (dataDownloadPrompt != null
				&& dataDownloadPrompt.getVisibility() != View.VISIBLE) {
			dataDownloadPrompt.setVisibility(View.VISIBLE);
		}
	}

	Handler initHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Car logo modes 1, 2 and 3 set the halo and car images; any other mode leaves them
			// unchanged before the map is redrawn.
			int logotype = ((NaviApplication)context.getApplicationContext())
					.getCarLogoMode(context);
			if (logotype == 1) {
				NaviManager.getNaviManager().getNaviMapView().getUiController()
						.setCarBgDrawable("res/loc/ic_car_halos.png");
				NaviManager.getNaviManager().getNaviMapView().getUiController()
						.setCarDrawable("res/loc/cars0.png");
			} else if (logotype == 2) {
				NaviManager.getNaviManager().getNaviMapView().getUiController()
						.setCarBgDrawable("res/loc/ic_car_halos.png");
				NaviManager.getNaviManager().getNaviMapView().getUiController()
						.setCarDrawable("res/loc/car_open.png");
			} else if (logotype == 3) {
				NaviManager.getNaviManager().getNaviMapView().getUiController()
						.setCarBgDrawable("res/loc/ic_car_halos.png");
				NaviManager.getNaviManager().getNaviMapView().getUiController()
						.setCarDrawable("res/loc/car_sport.png");
			}
			NaviManager.getNaviManager().getNaviMapView().postInvalidate();
			super.handleMessage(msg);
		};
	};

	public void initUserSetting() {
		initHandler.sendEmptyMessage(0);
	}

	public void exitNavi() {
		bottomBar.exitNavi();
	}

	public void setLeftBar(MapLeftBar leftBar) {
		this.leftBar = leftBar;
	}
}
