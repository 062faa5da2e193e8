/*
 * Drives the map screen of the navigation app. switchView dispatches on the incoming ViewPara's
 * action type to build the splash, map, camera, point-picking, screenshot and god views, or hands
 * the para to MapViewEvent for a plain refresh. Startup runs in a fixed order. Type 1000 creates
 * the MapViewEvent and re-sends itself as 1021/1021 so initMapView builds the map. Once the map
 * engine reports initialization, a posted runnable sets up NaviManager, data notifications and
 * user settings, and last calls initCheck, which hands non-launcher intents to outCall. Polling
 * handlers retry every 200 ms until a position or map initialization is available before sending
 * actions on.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.ExternalInvoke.BaseExternalInvoke;
import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.navi.ui.OverlayElectronicEyeHelper;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.mapbarmap.util.cursor.MapCursorHelper;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.listener.OnLoadListener;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.NaviStateInit;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.autovoice.action.AutoVoiceAction;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.DataNotificationManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.view.DataCheckViewFactory;
import com.ellaza.android.trybuynavi.datamanage.view.object.PromptView;
import com.ellaza.android.trybuynavi.datamanage.view.object.PromptViewBody;
import com.ellaza.android.trybuynavi.datamanage.view.object.PromptViewEvent;
import com.ellaza.android.trybuynavi.map.NaviActivityProxy;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.action.RouteAction;
import com.ellaza.android.trybuynavi.route.bean.RouteBean;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.HandlerManager;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.map.Annotation;
import com.ellaza.map.Overlay;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapViewHandle extends ViewHandleAbs {
	
	/**
	 * Created in setSplashView for action type 1000; nearly every other method dereferences it, so
	 * the splash step has to run first.
	 */
	private MapViewEvent mapViewEvent;
	/**
	 * Assigned in initNaviManager only after the map engine reports initialization; mapEntry and
	 * checkIfContinue read this field, while other methods call NaviManager.getNaviManager()
	 * directly.
	 */
	private NaviManager naviManager;
	/**
	 * Assigned in initCheck from the proxy's context; showPrgressDialog, naviHandler and the
	 * favorite insert in outCall depend on it.
	 */
	private Context extContext;
	

	
	/**
	 * True until the first initCheck finishes. It limits listener registration to the first
	 * launcher start and gates the one-key navigation jump in the initialized runnable, which runs
	 * before initCheck clears it.
	 */
	private boolean mapInit = true;
	
	/**
	 * Set when showErrorView puts up the license prompt; action type 1009 clears it and then runs
	 * checkIfContinue, so the continue-route question follows the prompt instead of overlapping
	 * it.
	 */
	private boolean ifShowedError = false;
	private static final String FIRST_START = "first_start";
	private static final String FIRST_FRIEND_EVENT = "FIRST_FRIEND_EVENT";

	
	/**
	 * Static handles to the proxy and to this instance, both written in initCheck so other classes
	 * can reach them.
	 */
	public static IActivityProxy act_temp = null;

	

	/**
	 * Handler for the license prompt; onKeyback lets it consume the back key while the prompt is
	 * visible.
	 */
	private PromptViewEvent mPromptViewEvent;

	
	private SharedPreferences mPreferences;
	

	private VoiceInstruction voiceInstruction;


	public static MapViewHandle mapViewHandle = null;

	/**
	 * The dialog is shown while waiting for a position; poiObjs holds the destinations from
	 * external method 2005 until naviHandler message 1 sends them.
	 */
	private ProgressDialog checkProgressDialog;
	private POIObject[] poiObjs;

	/**
	 * Message 0 polls the application's own-position POI every 200 ms until it is non-null and
	 * neither lat nor lon is -1. If the wait dialog is then still showing, message 1 dismisses it
	 * and sends poiObjs to MapAction as type 1073742825, arg1 1002, arg2 3001, pushing history. If
	 * the dialog was closed in the meantime, polling stops without navigating.
	 */
	private Handler naviHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				POIObject poiObj = ((NaviApplication) extContext
						.getApplicationContext()).getMyPosPoi();
				if (poiObj != null) {
					if (poiObj.getLat() == -1 || poiObj.getLon() == -1) {
						sendEmptyMessageDelayed(0, 200);
					} else {
						// 开始导航
						if (checkProgressDialog != null
								&& checkProgressDialog.isShowing()) {
							sendEmptyMessage(1);
						}
					}

				} else {
					sendEmptyMessageDelayed(0, 200);
				}
				break;
			case 1:
				dismissPrgressDialog();

				ViewPara vp = new ViewPara();
				vp.setActionType(1073742825);
				vp.setObj(poiObjs);
				vp.arg1 = 1002;
				vp.arg2 = 3001;
				mapViewEvent.sendActionAndPushHistory(vp, MapAction.class);
				break;
			}
		}

	};

	/**
	 * While MapViewActivity.isMapInitialized is false, it posts a fresh Message with the same obj
	 * every 200 ms, then sends the ActPara to MapAction. A new Message is built each time because
	 * Android rejects re-sending one that is still in use.
	 */
	Handler mapInitialized = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MapViewActivity.isMapInitialized == false) {

				Message msg_ = new Message();
				msg_.obj = msg.obj;
				mapInitialized.sendMessageDelayed(msg_, 200);
			} else {
				mapViewEvent.sendAction((ActPara) msg.obj, MapAction.class);
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Same polling as mapInitialized, but delivers to RouteAction; outCall uses it for external
	 * method 2009.
	 */
	Handler mapInitialized2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MapViewActivity.isMapInitialized == false) {

				Message msg_ = new Message();
				msg_.obj = msg.obj;
				mapInitialized2.sendMessageDelayed(msg_, 200);
			} else {
				mapViewEvent.sendAction((ActPara) msg.obj, RouteAction.class);
			}
			super.handleMessage(msg);
		}

	};
	BaseExternalInvoke mBaseExternalInvoke = null;
	/**
	 * Makes outCall build the external invoke only once for each handle instance.
	 */
	Boolean isShowOutCall=false;
	

	@Override
	protected IActivityProxy getActivityProxy() {
		return new NaviActivityProxy(tag, this);
	}

	@Override
	public void pretreatUI(IActivityProxy act) {

	}

	@Override
	protected Intent getIntent(IActivityProxy act) {
		return null;
	}

	@Override
	public void switchView(IActivityProxy act) {

		// Action types not matched below fall through to mapViewEvent.doRefreshView.
		if (viewPara.actionType == 1000) {
			setSplashView(act);
		}

		else if (viewPara.actionType == 1021) {
			// arg1 1021 marks the self-sent startup step from setSplashView and builds the map.
			// Any other arg1 only re-runs initCheck against the existing map.
			if (viewPara.arg1 == 1021) {
				initMapView(act);
			} else {
				initCheck(act);
			}
		}

		else if (viewPara.actionType == 1073742825) {
			mapEntry(act);

		} else if (viewPara.actionType == 1003) {
			// The factory builds the SurfaceView for this para, and that view is handed to
			// registerCamera.
			SurfaceView surfaceView = (SurfaceView) viewFactory.createView(act.getContext(),
					viewPara);
			mapViewEvent.registerCamera(surfaceView);

		} else if (viewPara.actionType == 1007) {
			// Hides the current overlay view and asks NaviManager to pick a map point with this
			// para. It then clears the current event's ViewPara, which back later restores from
			// the history node.
			FrameHelper.hideView(act);
			NaviManager naviManager = NaviManager.getNaviManager();
			naviManager.getMapPoint(viewPara);
			act.getCurrViewEvent().updateViewPara(null);

		} else if (viewPara.actionType == 1009) {
			removeView(act);
			if (ifShowedError) {
				ifShowedError = false;
				checkIfContinue(act);
			}
		} else if (viewPara.actionType == 32768) {
			cutImage(act);
		} else if (viewPara.actionType == 32769) {
			// Inflates the god layout and adds a GodViewEvent as a sub-view action before showing
			// the view. The event is looked up by class name afterwards to register its listener,
			// so the lookup has to follow addSubViewAction; cutImage uses the same pattern.
			View view = ((LayoutInflater) act.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.god, null);
			TextView textView = (TextView) view.findViewById(R.id.text_title);
			textView.setText("请神");
			IViewEvent ve = new GodViewEvent(tag, viewPara, act);
			ve.setViewFactory(viewFactory);
			act.getCurrViewEvent().addSubViewAction(ve);
			FrameHelper.showView(act, view);
			GodViewEvent ive = (GodViewEvent) act.getCurrViewEvent()
					.getViewEventByName(GodViewEvent.class.getName());
			ive.registerListener(FrameHelper.getLayoutParent(act));

		}

		else
			mapViewEvent.doRefreshView(viewPara);
	}

	/**
	 * Runs after every map initialization and for every later 1021 call with another arg1. The
	 * prompt listener is registered only on the first launcher start.
	 */
	private void initCheck(final IActivityProxy act) {

		// A non-launcher action means the app was started from outside; outCall handles that
		// intent further down.
		if (!Intent.ACTION_MAIN.equals(act.getIntent().getAction())) {

			mapInit = false;
		} else {
			if (mapInit) {
				MapViewEvent.OnMapViewEventChangedListener omev = new MapViewEvent.OnMapViewEventChangedListener() {

					@Override
					public void onDisclaimerVisibilityChanged(View sender,
							int visibility) {
						// Jumps straight into navigation once the disclaimer is gone and one-key
						// navigation is configured.
						if (mapViewEvent.geDisclaimerVisibility() == View.GONE
								&&Config.isOneKeyNavi) {
							// 导航图初始化完成，才可以直接进入导航界面
							mapViewEvent.goToNavi();
						}
						// The license prompt is considered only after the license check has
						// completed, found the license valid, and data entry is allowed.
						if (mapViewEvent.geDisclaimerVisibility() == View.GONE &&
						LicenseCheckResult.checkLicense_complete &&
						LicenseCheckResult.isLicenseValidate && DataManager.isAllowEntry()) {
							showErrorView(act);
						}

					}

					@Override
					public boolean onKeyback(MapViewEvent sender) {
						if (mPromptViewEvent != null
								&& mPromptViewEvent.getVisibility()) {
							return mPromptViewEvent.keyBack();
						}
						return false;
					}

					@Override
					public void onTryBuyPromptVisibilityChanged(View sender,
							int visibility) {

						// In the isQhFive build, this waits until the trial view is not type 1 and
						// both the trial and guide views are hidden, then runs the license prompt
						// and the NaviStateInit checks.
						if ((TryBuyPrompt.tryBuyWitchView != 1)
								&& (mapViewEvent.geTryBuyVisibility() == View.GONE)
								&& (mapViewEvent.geAhdGuideViewVisibility() == View.GONE)
								&&DataManager.isAllowEntry()
								&& (Config.isQhFive)) {
							showErrorView(act);
							NaviStateInit init = new NaviStateInit(extContext,
									mapViewEvent);
							init.checkAll();
						}

					}

					@Override
					public void onQGPromptVisibilityChanged(View sender,
							int visibility) {
						// Outside the isQhFive build, only the trial prompt needs to be hidden
						// before the same checks run.
						if ((!Config.isQhFive)
								&& mapViewEvent.geTryBuyVisibility() == View.GONE) {
							showErrorView(act);
							NaviStateInit init = new NaviStateInit(extContext,
									mapViewEvent);
							init.checkAll();
						}

					}
				};
				mapViewEvent.setOnMapViewEventChangedListener(omev);

			}
		}

		mapViewHandle = this;
		act_temp = act;
		// Opens the route module once with action type 0, then clears the flag so a later call
		// does not repeat it.
		if (MapViewActivity.isEntry2) {
			ViewPara viewPara = new ViewPara();
			viewPara.actionType=0;
			mapViewEvent.sendActionAndPushHistory(viewPara, RouteAction.class);
			MapViewActivity.isEntry2 = false;
		}

		// Set before outCall, because the handlers and dialogs created there use extContext.
		extContext=act.getContext();
		if(!Intent.ACTION_MAIN.equals(act.getIntent().getAction())){
			outCall(act.getIntent(),act);
		}
		// Cleared so that later 1021 calls neither register the listener again nor trigger one-key
		// navigation.
		mapInit = false;
		

	}

	/**
	 * Branches on arg1. 1002 hides the overlay, refreshes with type 2001 and starts route planning
	 * from the para. 1004 and 65689 leave track mode, clear overlays and refresh with the para.
	 * 1005 also records a statistics page and forwards obj and arg2 as navi view event 1. Any
	 * other arg1 does nothing.
	 */
	private void mapEntry(IActivityProxy act) {

		if (viewPara.arg1 == 1002) {
			FrameHelper.hideView(act);
			ViewPara vp=new ViewPara();
			vp.setActionType(2001);
			mapViewEvent.doRefreshView(vp);
			naviManager.startRoute(viewPara);
		} else if (viewPara.arg1 == 1004) {
			((NaviApplication) mapViewEvent.getContext().getApplicationContext()).setTrackMode(false);
			NaviManager.getNaviManager().cleanOverlay();
			FrameHelper.hideView(act);
			mapViewEvent.doRefreshView(viewPara);
		} else if (viewPara.arg1 == 1005) {
			MapbarExternal.onResume(act.getContext(), "com.ellaza.android.trybuynavi.RouteDetailActivity");
			((NaviApplication) mapViewEvent.getContext().getApplicationContext()).setTrackMode(false);
			FrameHelper.hideView(act);

			// obj must be an Object[] here, or the cast throws ClassCastException.
			Object[] objs = (Object[]) viewPara.getObj();
			Object[] os = { objs, viewPara.arg2 };

			mapViewEvent.doRefreshView(viewPara);
			naviManager.sendNaviViewEvents(1,
					os);
		} else if (viewPara.arg1 == 65689) {
			((NaviApplication) mapViewEvent.getContext().getApplicationContext()).setTrackMode(false);
			NaviManager.getNaviManager().cleanOverlay();

			FrameHelper.hideView(act);
			mapViewEvent.doRefreshView(viewPara);
		}
	}

	/**
	 * NaviManager has to be initialized and given the MapViewEvent before its map view is used.
	 * The bubble layout built by the factory as type 2023 is attached to that view and kept by the
	 * event.
	 */
	private void initNaviManager(IActivityProxy act) {
		naviManager = NaviManager.getNaviManager();
		naviManager.init(act.getContext());
		naviManager.setMapViewEvent(mapViewEvent);
		
		ViewPara vp = new ViewPara();
		vp.setActionType(2023);
		View linearLayout = viewFactory.createView(act.getContext(), vp);
		mapViewEvent.addBubble(naviManager.getNaviMapView(), linearLayout);
		mapViewEvent.setBubbleLayout(linearLayout);

	}

	/**
	 * Refreshes the offline data table and cache state, then reports false when the returned
	 * province string is empty. An invalid license is renewed for old users (the default) or after
	 * a major map update. The update_license flag is then reset so the renewal happens only once.
	 */
	private boolean checkNaviData(IActivityProxy act) {
		boolean flag = true;

		// 刷新离线数据对应的表
		DataManager data = new DataManager(act.getContext(), null);
		data.requestDataList();

		// 更新缓存数据的状态信息
		String province = LicenseCheck.updateCacheState(act.getContext(), false);
		if (!LicenseCheck.isValidateLicense()) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(act.getContext());
			Boolean isOldUser = sp.getBoolean(LicenseCheck.LICENSE_OLD_USER,
					true);
			boolean isUpdate = sp.getBoolean("update_license", false);
			// 如果是老用户或者地图大版本更新
			if (isOldUser || isUpdate) {
				LicenseCheck.updateLicense(act.getContext());
			}
			// 地图小版本更新
			if (isUpdate) {
				sp.edit().putBoolean("update_license", false).commit();
			}
		}
		// 省份无效，直接返回false
		if (province.length() <= 0) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Shows the prompt only when more than 604800000 ms (7 × 24 × 3600 × 1000) have passed since
	 * SHOW_VALIDATE and the init state is not TYPE._0. A missing key reads as 0, so the interval
	 * always counts as passed the first time. Otherwise it moves straight on to the continue-route
	 * check.
	 */
	private void showErrorView(IActivityProxy act) {

		// 7天显示一次已过有效期错误页面
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(act.getContext());
		long lastTime = sp.getLong("SHOW_VALIDATE", 0L);
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastTime) > 604800000L
				&& LicenseCheck.getInitState() != PromptViewBody.TYPE._0) {
			DataCheckViewFactory fac = new DataCheckViewFactory();
			PromptView dataCheckView = fac.createView(act.getContext(),
					null);
			dataCheckView.changeView(LicenseCheck.getInitState());
			mPromptViewEvent = new PromptViewEvent(tag, viewPara, act);
			FrameHelper.showView(act, dataCheckView);
			mPromptViewEvent.registerListener(dataCheckView);
			ifShowedError = true;

		} else {
			checkIfContinue(act);
		}

	}

	/**
	 * 如果存在未完成的路线文件，询问是否继续导航
	 * 
	 * @param act
	 */
	private void checkIfContinue(IActivityProxy act) {
		// The offline route file is checked first, and engine type 2 is set whenever it exists,
		// even if no dialog follows. The online file is checked only when there is no offline
		// file, and engine type 0 is set only outside entry2 and direct-module starts.
		File routeFile = new File(Configs.MAPBAR_DATA_PATH
				+ naviManager.getNaviController().getOfflineFile());
		if (routeFile.exists()) {
			naviManager.getNaviController().setEngineType(2);
			if (!MapViewActivity.isEntry2 && MapViewActivity.isDirectModule()==false && isShowContinueDialog(act.getContext())) {
				mapViewEvent.isOfflineRoute = true;
				mapViewEvent.showContinueDialog();
			}
		} else {
			File routeFile1 = new File(Configs.MAPBAR_DATA_PATH
					+ naviManager.getNaviController().getOnlineFile());
			if (routeFile1.exists() && !MapViewActivity.isEntry2 && MapViewActivity.isDirectModule()==false) {
				naviManager.getNaviController().setEngineType(0);
				if (isShowContinueDialog(act.getContext())) {
					mapViewEvent.isOfflineRoute = false;
					mapViewEvent.showContinueDialog();
				}

			}
		}
	}

	/**
	 * True only when a nonzero time is stored, no more than 43200000 ms (12 hours) have passed,
	 * and Config.isShowRouteDialog_out is set. For example, a time saved 10 hours ago gives
	 * 36,000,000 ≤ 43,200,000, which passes. A missing key reads as 0 and returns false.
	 */
	private boolean isShowContinueDialog(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		long currentTime = System.currentTimeMillis();
		long lastTime = preferences.getLong(Configs.IF_SHOW_CONTINUE_TIME, 0L);
		if ((currentTime - lastTime) <= 43200000L
				&& lastTime != 0L)
		{
			if(Config.isShowRouteDialog_out)
				return true;
		}
		return false;
	}

	private void initMapView(final IActivityProxy act) {
		// Builds the map layout, hands its NaviMapView to NaviManager and sets it as content.
		// Anything that needs the engine waits for onInitialized in the load listener.
		View rootView = viewFactory.createView(act.getContext(), viewPara);

		mapViewEvent.setViewFactory(viewFactory);
		mapViewEvent.registerListener(rootView);

		NaviMapView mapview = (NaviMapView) rootView
				.findViewById(R.id.navi_mapview);
		NaviManager.getNaviManager().setMapView(mapview);

		mapViewEvent.updateViewPara(viewPara);

		act.setContentView(rootView, mapViewEvent);

		mapview.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onMapRefreshed() {
				// Keeps the map cursor on the world center after each refresh; the step is skipped
				// while no controller exists.
				MapController mapController = FrameHelper.getMapController();
				if (mapController != null) {
					MapCursorHelper.getInstance().setCursorPoint(
							mapController.getWorldCenter());
				}
			}

			@Override
			public void onInitialized(boolean success) {
				// Posted with zero delay to the application handler, so the setup runs on that
				// handler's thread after this callback returns.
				NaviApplication.getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						((Activity) act.getContext())
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						((MapViewActivity) act.getContext()).onInitialized(true);

						// Has to come before the getNaviMapView call below, which relies on
						// NaviManager being initialized.
						initNaviManager(act);
						// 关闭导航的小窗口
						NaviManager.getNaviManager().getNaviMapView().setSmallViewVisiable(
								false);
						// 关闭路况语音及路线路况颜色
						FrameHelper.getNaviController().enableTMCVoice(false);
						FrameHelper.getMapView().getUiController()
								.enableRouteTmcColors(false);

						showMapView(act);
						// 电子眼初始化
						OverlayElectronicEyeHelper.getInstance();
						((MapViewActivity) act.getContext()).setPassFlag();
						// The license-wait dialog appears only when the check is unfinished, this
						// is not the first start, and pre_no_disclaimer is true (true when
						// absent).
						mPreferences = PreferenceManager
								.getDefaultSharedPreferences(act.getContext());
						boolean isFistSatrt = mPreferences.getBoolean(FIRST_START, true);
						boolean isNeverShow = mPreferences.getBoolean("pre_no_disclaimer", true);
						if(LicenseCheckResult.checkLicense_complete == false && isFistSatrt == false && isNeverShow){
							mapViewEvent.showPrgressDialog("正在检测授权文件，请稍候...");
						}
						((MapViewActivity) act.getContext()).setPassFlag();
						// On first launch mapInit is still true here, because initCheck clears it
						// only at the end of this runnable.
						if (mapViewEvent.geDisclaimerVisibility() == View.GONE
								&& mapInit && Config.isOneKeyNavi) {
							// 导航图初始化完成，才可以直接进入导航界面
							mapViewEvent.goToNavi();
						}

						// 初始化Notification管理类
						DataNotificationManager.init();

						// 如果点击本APP发出的Notification时
						DataNotificationManager
								.tryCloseNotify(((Activity) act.getContext()).getIntent());
						// If data is already loaded, the data form opens at once. Otherwise a
						// sub-thread check repeats every 100 ms.
						if (DataNotificationManager.START_DATA) {
							if (DataManager.isLoadedData()
									&& DataNotificationManager.START_DATA) {
								ViewPara para = new ViewPara();
								para.setActionType(1001);
								mapViewEvent.sendActionAndPushHistory(para,
										DataAction.class);
							} else if (!DataManager.isLoadedData()) {
								// 默认每100毫秒发送一个信号，看看是否已经激活完毕,如果激活完毕则开启表单界面
								HandlerManager.sendSubThreadMessageDelayed(
										new Object(), 100,
										new HandlerManager.OnMessageListener() {

											@Override
											public void onMessage(final Object sender) {
												// Stops polling once the app is exiting.
												if (FrameHelper.getExit()) {
													return;
												}
												// 判断数据是否都已经激活
												if (!DataManager.isLoadedData()
														|| DataNotificationManager.START_DATA) {
													// Keeps polling while data is not loaded. Once it is
													// loaded, the form opens on the main thread; a
													// sub-thread call re-dispatches the same listener
													// there first. If data is loaded but START_DATA is
													// false, polling simply ends.
													if (DataManager.isLoadedData()
															&& HandlerManager.isMainThread()) {
														// 显示表单控件界面
														ViewPara para = new ViewPara();
														para.setActionType(1001);
														mapViewEvent.sendActionAndPushHistory(
																para,
																DataAction.class);
													} else if (DataManager
															.isLoadedData()
															&& !HandlerManager.isMainThread()) {
														HandlerManager.sendMainThreadMessage(
																sender, this);
													} else {
														// 数据没有激活,继续判断
														HandlerManager
																.sendSubThreadMessageDelayed(
																		sender,
																		100, this);
													}
													return;
												}
											}
										});

							}
						}
						// 获取个人设置页面数据
						mapViewEvent.initUserSetting();
						// 地图引擎初始化完成：工具栏按保存的设置刷新我的点与路况
						NaviManager.getNaviManager().sendNaviViewEvents(NaviViewEvents.EVENT_MAPINIT_SUCCESS);
						// Called last so that the prompt listener and outCall run against a fully
						// set-up map and NaviManager.
						initCheck(act);
					}
				}, 0);

			}

			@Override
			public void onCanCoverCenter(boolean canCoverCenter) {
			}

			@Override
			public void onAnnotationClicked(Annotation annot, int area) {
				// Area 1 opens the annotation's callout before the click is forwarded to the
				// activity.
				if (area == 1) {
					annot.showCallout(true);
				}
				((MapViewActivity) act.getContext()).onAnnotationClicked(annot, area);
			}

			@Override
			public void onPoiSelected(String poi, int lon, int lat) {
				((MapViewActivity)act.getContext()).onPoiSelected(poi, lon, lat);
			}

			@Override
			public void onLongPressDown(Point point) {
				mapViewEvent.onLongPressDown(point);

			}

			@Override
			public void onLongPressUp(Point point) {
				mapViewEvent.onLongPressUp(point);

			}

			@Override
			public void onOverlayClicked(Overlay overlay, int area) {
				NaviManager.getNaviManager().getNaviLocation().onOverlayClicked (overlay, area);

			}
		});
	}

	private void showMapView(IActivityProxy act) {
		// Refreshes the event with type 2 and no para, then lets NaviManager set up its button
		// tips.
		mapViewEvent.refreshView(2, null);
		NaviManager.getNaviManager().initButtonTip();

	}

	private void setSplashView(IActivityProxy act) {

		// 在手机激活地图第一屏之前手机屏幕一直为竖屏
		mapViewEvent = new MapViewEvent(tag, viewPara, act);
		((Activity) act.getContext())
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 锁定屏幕
		((Activity) act.getContext())
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		viewPara.setActionType(1021);
		viewPara.arg1 = 1021;
		// 在这里发送自己给自己的，HandleMessage函数，在switchView又一次执行；
		mapViewEvent.sendAction(viewPara);
	}
	
	private void showPrgressDialog(String str) {
		// A new dialog is created only when none is showing; a dialog already on screen keeps its
		// old message. Touching outside does not close it.
		if (checkProgressDialog == null || !checkProgressDialog.isShowing()) {
			checkProgressDialog = new ProgressDialog(extContext);
			checkProgressDialog.setMessage(str);
			checkProgressDialog.setCanceledOnTouchOutside(false);
			checkProgressDialog.show();
		}
	}

	private void dismissPrgressDialog() {
		// Setting the field to null makes naviHandler's "still showing" check fail afterwards.
		if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
			checkProgressDialog.dismiss();
			checkProgressDialog = null;
		}
	}
	
    /**
     * Builds the external invoke once. Its response callback dispatches on method, and a null
     * endInfo is replaced with an empty list so the size checks below work.
     */
    public void outCall(Intent intent,IActivityProxy act){
		if(!isShowOutCall){
			((NaviApplication) mapViewEvent.getContext().getApplicationContext()).setTrackMode(false);
			isShowOutCall=true;
			final Location location = ((NaviApplication) act.getContext().getApplicationContext()).getLocation();
			mBaseExternalInvoke = new BaseExternalInvoke(act.getContext(),intent,location) {
				@SuppressWarnings("unchecked")
				@Override
				public void onResponseDataFromExternal(int scheme, List<Object> startInfo,
						List<Object> endInfo, int method) {
					if(endInfo==null){
						endInfo = new ArrayList();
					}
					switch(method){
						// 2000 converts each entry to a POI and sends {list, 0} as type 1073742825
						// with arg1 1004 through mapInitialized, so the request waits for the map.
						// The multi-entry path differs only in marking each POI as not a station.
						case 2000:
							Object[] obj = new Object[2];
							if(endInfo.size()==1){
								POIObject poi = new POIObject();
								poi = PoiTransferUtil.transferPOI(endInfo.get(0));
								List<POIObject> pois = new ArrayList<POIObject>();
								pois.add(poi);
								obj[0] = pois;
								obj[1] = 0;
							}else{
								List<POIObject> pois = new ArrayList<POIObject>();
								POIObject poi = new POIObject();
								for (int i = 0; i < endInfo.size(); i++) {
									poi = PoiTransferUtil.transferPOI(endInfo.get(i));
									poi.setStation(false);
									pois.add(poi);
									HashMap<String, String> item = new HashMap<String, String>();
									item.put("poiName", poi.getName());
								}
								obj[0] = pois;
								obj[1] = 0;
							}
							NaviManager.getNaviManager().doNotLockMapFirstFix=true;
							ViewPara viewPara=new ViewPara();
								viewPara.actionType=1073742825;
								viewPara.arg1=1004;
								viewPara.obj=obj;
							Message msg = new Message();
							msg.obj = viewPara;
							mapInitialized.sendMessage(msg);
							break;
						// 2001 stores each non-null entry as a favorite, with its name as custom
						// name, then opens option action 3.
						case 2001:
							if(endInfo!=null){
							for (int i = 0; i < endInfo.size(); i++) {
								if (endInfo.get(i) != null) {
									POIObject poi = PoiTransferUtil.transferPOI(endInfo.get(i));
									poi.setCustomName(poi.getName());
									FavoriteProviderUtil.insertPoiData(extContext, poi, 1, -1);
							  } 
							}
							}
							ViewPara collectPara=new ViewPara();
								collectPara.actionType=3;
							mapViewEvent.sendActionAndPushHistory(collectPara, OptionAction.class);
							break;
						case 2002:
								// 2002 routes from the user's own position to the first entry;
								// with no entries the end stays null.
								POIObject[] pois = new POIObject[2];
								pois[0] = ((NaviApplication) act.getContext()
										.getApplicationContext()).getMyPosPoi();
								if (endInfo.size() >= 1) {
									pois[1] = PoiTransferUtil.transferPOI(endInfo.get(0));
								}
					        	ViewPara routePara = new ViewPara();
					        	routePara.obj = pois;
					        	routePara.actionType = 0;
					        	mapViewEvent.sendActionAndPushHistory(routePara, RouteAction.class);
							break;
						case 2005:
							// 2005 converts all entries into poiObjs. With a known position,
							// message 1 sends them at once. Otherwise the wait dialog opens and
							// message 0 polls, and sending then depends on that dialog still being
							// open.
							POIObject[] Pois = new POIObject[endInfo.size()];
							if (endInfo.size() == 1) {
								POIObject poi = new POIObject();
								poi = PoiTransferUtil.transferPOI(endInfo.get(0));
								Pois[0] = poi;
							} else {
								POIObject poi = new POIObject();
								for (int i = 0; i < endInfo.size(); i++) {
									poi = PoiTransferUtil.transferPOI(endInfo.get(
											i));
									Pois[i] = poi;
								}

							}
							poiObjs = Pois;
							POIObject poiObj = ((NaviApplication) act
									.getContext().getApplicationContext())
									.getMyPosPoi();
							if (poiObj != null) {
								if (poiObj.getLat() == -1
										|| poiObj.getLon() == -1) {
									showPrgressDialog(act.getContext().getResources().getString(R.string.navi_shortcut_locing));
									naviHandler.sendEmptyMessageDelayed(0, 200);
								} else {
									naviHandler.sendEmptyMessage(1);
								}
								break;
							}else {
								showPrgressDialog(act.getContext().getResources().getString(R.string.navi_shortcut_locing));
								naviHandler.sendEmptyMessageDelayed(0, 200);
								break;
							}
						case 2006:
							// 2006 plans a car route from entries 0 and 1 (both null when fewer
							// than two) and sends arg1 1002 through mapInitialized, so mapEntry
							// starts routing once the map is ready.
							POIObject[] Pois2 = new POIObject[2];
							if (endInfo.size() >= 2) {
								Pois2[0] = PoiTransferUtil.transferPOI(endInfo
										.get(0));
								Pois2[1] = PoiTransferUtil.transferPOI(endInfo
										.get(1));
							}
					    	RouteBean rb = new RouteBean();
					    	rb.setWayType(RouteBean.WayType.CAR);
					    	rb.setStartPoi(Pois2[0]);
					    	rb.setEndPoi(Pois2[1]);
							ViewPara vp = new ViewPara();
							vp.setActionType(1073742825);
							vp.arg1 = 1002;
							vp.setObj(rb.getPoiArray());
							Message msg1 = new Message();
							msg1.obj = vp;
							mapInitialized.sendMessage(msg1);
							break;
						case 2007:
						case 2008:
							// 2007 and 2008 share a bus route request, type 397313, which is sent
							// directly without waiting for map initialization.
							POIObject[] _poi = new POIObject[2];
							if (endInfo.size() >= 2) {
								_poi[0] = PoiTransferUtil.transferPOI(endInfo
										.get(0));
								_poi[1] = PoiTransferUtil.transferPOI(endInfo
										.get(1));
							}			
							RouteBean bean = new RouteBean();
							bean.setWayType(RouteBean.WayType.BUS);
								bean.setStartPoi(_poi[0]);				
								bean.setEndPoi(_poi[1]);						
							FuncPara funcPara = new FuncPara();
							funcPara.arg1 = 0;
							funcPara.arg2 = 1;
							funcPara.arg3 = MapViewEvent.class.getName();
							funcPara.setActionType(397313);
							funcPara.obj = bean;
							mapViewEvent.sendActionAndPushHistory(funcPara, RouteAction.class);
							break;
						case 2009:
							// 2009 builds the same request for walking, type 397315, but delivers
							// it through mapInitialized2 so it waits for the map.
							POIObject[] _pois = new POIObject[2];
							if (endInfo.size() >= 2) {
								_pois[0] = PoiTransferUtil.transferPOI(endInfo
										.get(0));
								_pois[1] = PoiTransferUtil.transferPOI(endInfo
										.get(1));
							}
							RouteBean routeb = new RouteBean();
							routeb.setWayType(RouteBean.WayType.WALK);
								routeb.setStartPoi(_pois[0]);				
								routeb.setEndPoi(_pois[1]);						
					funcPara = new FuncPara();
					funcPara.arg1 = 0;
					funcPara.arg2 = 1;
					funcPara.arg3 = MapViewEvent.class.getName();
					funcPara.setActionType(397315);
					funcPara.obj = routeb;
					Message msg2 = new Message();
					msg2.obj = funcPara;
					mapInitialized2.sendMessage(msg2);
							break;
						default:
							break;
					}	
				}
				
				@Override
				public void onRequestStateChanged(int state) {
				}
			};
		}
	}

	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		ViewPara hisViewPara = curHistoryNode.viewPara;
		// 回到的界面事件取回它离开时的ViewPara（地图取点1007清掉了地图的）
		curHistoryNode.selfViewEvent.updateViewPara(hisViewPara);

		// 取出上一次的输入或输出POI信息数据,并恢复curHistoryNode给对应的ViewPara
		// 避免数据不统一，因uiNode里的数据是搜索模块新输入的，
		if (viewPara.srcTag.equals(new ModType(SearchAction.class.getName()))
				|| viewPara.srcTag.equals(new ModType(MapAction.class
						.getName()))
		) {

			// obj is expected to be a POIObject or null; any other type throws on the cast.
			POIObject poi = (POIObject) viewPara.getObj();
			if (poi != null) {
				hisViewPara.obj = poi;

				switch (hisViewPara.actionType) {

				case 1021:
					mapViewEvent.refreshView(hisViewPara.actionType,
							hisViewPara);
					break;

				}
			}
		}

		// UI data is restored before the overlay view is hidden and before the history check,
		// which may reset the view.
		mapViewEvent.reStoreUIData(curHistoryNode.UIData);
		removeView(act);
		if (!checkHistoryZero(act)) {
			// 如果上一层是MapView，并且当前是由路径模块的功能返回
			if (viewPara.tag.toString().equals(MapAction.class.getName())
					&& viewPara.srcTag.toString().equals(
							RouteAction.class.getName())) {
				// 路径结果-->关闭模拟路径，恢复交通方式与多路径选择
				NaviManager.getNaviManager().sendNaviViewEvents(5);
			}

			mapViewEvent.doRefreshView(viewPara);
			// voiceInstruction comes from init(), so init has to have run before back is handled.
			ModType mt = new ModType(AutoVoiceAction.class.getName());
			if (viewPara.srcTag.equals(mt)) {
				voiceInstruction.dealVoiceInstruction(act.getContext(),
						(MapViewEvent) act.getCurrViewEvent(), viewPara);
				act.findViewById(R.id.auto_voice_area).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returns true only for an empty history, after sending navi events 34 and 5 and refreshing
	 * the event with type 1.
	 */
	private boolean checkHistoryZero(IActivityProxy act) {
		boolean flag = false;
		if (getHistorySize() > 0) {
			flag = false;
		} else {
			// 历史为空时，取消导航及模拟导航
			NaviManager.getNaviManager().sendNaviViewEvents(34);
			NaviManager.getNaviManager().sendNaviViewEvents(5);
			mapViewEvent.refreshView(1, null);
			
			// 获得语音包信息后，语音模块自动把堆栈清空
			ModType mt = new ModType(AutoVoiceAction.class.getName());
			if (viewPara.srcTag.equals(mt)) {
				voiceInstruction.dealVoiceInstruction(act.getContext(),
						(MapViewEvent) act.getCurrViewEvent(), viewPara);
				act.findViewById(R.id.auto_voice_area).setVisibility(View.GONE);
			}

			flag = true;
		}
		return flag;
	}

	/**
	 * 隐藏当前显示的界面
	 * 
	 * @param proxy
	 */
	protected void removeView(IActivityProxy proxy) {
		FrameHelper.hideView(proxy);

	}

	@Override
	public void init() {

		// Must run before switchView, since every view built here comes from viewFactory.
		viewFactory = new MapViewFactory();
		voiceInstruction = VoiceInstruction.getInstance();
		

	}

	private void cutImage(IActivityProxy act) {
		// Mirrors the 32769 branch: the sub-view event is added first and then looked up by class
		// name to register its listener on the layout parent.
		View view = ((LayoutInflater) act.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.cut_mapimage, null);
		TextView textView = (TextView) view.findViewById(R.id.text_title);
		textView.setText("截图");
		IViewEvent ve = new CutMapImageViewEvent(tag, viewPara, act);
		ve.setViewFactory(viewFactory);
		act.getCurrViewEvent().addSubViewAction(ve);
		FrameHelper.showView(act, view);
		CutMapImageViewEvent ive = (CutMapImageViewEvent) act
				.getCurrViewEvent().getViewEventByName(
						CutMapImageViewEvent.class.getName());
		ive.registerListener(FrameHelper.getLayoutParent(act));
	}

}
