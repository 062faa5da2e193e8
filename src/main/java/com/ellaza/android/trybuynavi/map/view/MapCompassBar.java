/*
 * Compass button bar over the map that mirrors the map's rotation and tilt and switches the map
 * view between north-up, heading-up and 3D modes. Rotation and elevation arrive through an
 * OnMapAttrsChangeListener set on the NaviManager singleton, are kept in mValues and replayed on
 * the button through the shared CompassAnimation by updateCompass. Button clicks and numbered view
 * events from NaviManager go through onClick and onNaviViewChangeEvent into changeCompass and the
 * drawCompass methods, which set mCompassKey, the controller's navi type and the location icon.
 * The map listener is removed on detach and set again on the next attach.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.maps.listener.OnMapAttrsChangeListener;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.CompassAnimation;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.Utility;

public class MapCompassBar extends LinearLayout implements View.OnClickListener,
		NaviManager.NaviDataChange, NaviViewEvents {
	public final static int CHANGE_NIGHT_MODE_TIME = 180000;
	public final static int CHANGE_TODAY_MODE_TIME = 60000;
	public final static int MODE_DAY = 1;
	public final static int MODE_NIGHT = 2;
	public final static int MODE_AUTO = 3;
	public final static int COMPASS_ID_MAP = 1;
	public final static int COMPASS_ID_VIEW = 2;
	/**
	 * Compass states are 1, 2 and 4; these are also the Integer payloads that events 29 and 291
	 * accept.
	 */
	public final static int COMPASS_STATE_NORMAL = 1;
	public final static int COMPASS_STATE_TURN = 2;
	public final static int COMPASS_STATE_3D = 4;
	
	private ViewEventAbs mViewEvent;
	
	public void setViewEvent(ViewEventAbs mViewEvent) {
		this.mViewEvent = mViewEvent;
	}
	
	/**
	 * mValues[0] holds the map rotation in degrees and mValues[1] the compass tilt derived from
	 * elevation; updateCompass reads both, so each write needs an updateCompass call to show.
	 */
	private float[] mValues = { 0.0f, 0.0f };
	private View map_compassbar;
	private Context mContext;
	Bitmap mBmp = null;
	/**
	 * Current mode; changeCompass reads it to pick the next one: normal goes to 3D or heading-up,
	 * 3D goes back to normal, heading-up goes to 3D.
	 */
	private int mCompassKey = COMPASS_STATE_NORMAL;


	private LinearLayout imbtn_compass;
	private View v_eyeProgress;
	private ElectronicEyeListener electronicEyeListener = new ElectronicEyeListener();
	private OnMapAttrsChangeListener mapAttrsListener;
	/** the bar let go of NaviManager's map listeners when it left the window */
	private boolean mapAttrsListenerRemoved = false;
	/**
	 * Registered with UsuallyElectronicEyeHelper in initView; on each event it refreshes the
	 * compass only during a simulated run and shows the eye panel exactly while the helper holds
	 * an electronic eye.
	 */
	private final class ElectronicEyeListener implements
			Listener.SuccinctListener {
		@Override
		public void onEvent() {
			NaviController naviController = NaviManager.getNaviManager()
					.getNaviController();
			if (naviController != null) {
				if (naviController.isSimulating()) {
					updateCompass();
				}
			}

			if (UsuallyElectronicEyeHelper.getInstance().getElectronicEye() == null) {
				showEye(false);
			} else {
				showEye(true);
			}
		}

	};

	/**
	 * When showing, the panel sits right of the compass in landscape and below it in portrait; the
	 * other rule is cleared with anchor 0 so switching orientation never leaves both rules set at
	 * once.
	 */
	private void showEye(boolean isShow) {
		v_eyeProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (isShow) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v_eyeProgress
					.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			if (Configuration.ORIENTATION_LANDSCAPE == getContext()
					.getResources().getConfiguration().orientation) {
				layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.imbtn_compass);
				layoutParams.addRule(RelativeLayout.BELOW, 0);
			} else {
				layoutParams.addRule(RelativeLayout.BELOW, R.id.imbtn_compass);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
			}
		}
	}

	public MapCompassBar(Context context) {
		super(context);
		initView(context);
	}

	public MapCompassBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Order matters: the inflated layout and button must exist before the map listener is
	 * registered, because its callbacks touch imbtn_compass and updateCompass straight away.
	 */
	private void initView(Context context) {
		mContext = context;
		UsuallyElectronicEyeHelper.getInstance().add(electronicEyeListener);

		map_compassbar = LayoutInflater.from(mContext).inflate(
				R.layout.map_compassbar, null);
		imbtn_compass = (LinearLayout) map_compassbar
				.findViewById(R.id.imbtn_compass);
		v_eyeProgress = map_compassbar.findViewById(R.id.rl_eye_info);
		mBmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.btn_compass);
		imbtn_compass.setOnClickListener(this);

		mapAttrsListener = new OnMapAttrsChangeListener() {

					@Override
					public void onMapZoomChanged(int zoom) {
					}

					@Override
					public void onZoomChanged(float zoom, PointF point) {
					}

					@Override
					public void onMoveChanged() {
					}

					@Override
					public void onElevationChanged(float elevation) {
						// compass tilt is half of the map's deviation from the flat (90 degree) view
						mValues[1] = (90 - elevation) / 2;
						updateCompass();
						// Any tilt away from flat asks for the bar to show; for example elevation
						// 30 gives a tilt of (90 - 30) / 2 = 30, while elevation 90 gives 0 and
						// leaves visibility alone.
						if (elevation != 90) {
							MapCompassBar.this.setVisibility(VISIBLE);
						}
					}

					@Override
					public void onChangeStart() {
					}

					@Override
					public void onChangeStop() {
					}

					@Override
					public void onMapSizeChanged(int width, int height) {
					}

					@Override
					public void onMapLockState(boolean isLock) {
					}

					@Override
					public void onMapShowExpandView(boolean show) {
					}

					@Override
					public void onRotationChanged(float rotation) {
						// The bar is shown when the map is rotated or a real or simulated
						// navigation is running, unless ifExpandShow is set; without a route the
						// button also gets a tip.
						if ((rotation != 0
								|| NaviManager.getNaviManager().getNaviController()
										.isRealNaving()
								|| NaviManager.getNaviManager().getNaviController()
										.isSimulating())
								&& !ifExpandShow) {
							MapCompassBar.this.setVisibility(VISIBLE);
							imbtn_compass.setVisibility(VISIBLE);
							if (!NaviManager.getNaviManager().getNaviController()
									.isRouteExist()) {
								NaviManager
										.getNaviManager()
										.showButtonTip(imbtn_compass,
												"点击恢复2D平面角度正北向上");
							}
						}
						
						// The stored rotation feeds both updateCompass and the north-up test in
						// setVisibility.
						mValues[0] = rotation;
						updateCompass();
						
					}
				};
		NaviManager.getNaviManager().setMapAttrsListener(mapAttrsListener);
		NaviManager.getNaviManager().addDataChangeListener(this);
		NaviManager.getNaviManager().addNaviViewControllers(this);
		this.addView(map_compassbar);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag skips the first attach, because initView has already registered the listener;
		// only an attach that follows a detach registers it again.
		if (mapAttrsListenerRemoved) {
			mapAttrsListenerRemoved = false;
			NaviManager.getNaviManager().setMapAttrsListener(mapAttrsListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// NaviManager outlives the screen: off the window the bar takes no more of the map's turns
		// and tilts, and the manager no longer keeps the bar and its activity.
		NaviManager.getNaviManager().removeMapAttrsListener(mapAttrsListener);
		mapAttrsListenerRemoved = true;
	}

	/**
	 * Restarts the one shared CompassAnimation with the current tilt and rotation, so the button
	 * always shows the latest mValues.
	 */
	public void updateCompass() {
		myAni.setElevationDegree(mValues[1]);
		myAni.setRotationDegree(mValues[0]);
		imbtn_compass.startAnimation(myAni);
	}

	// stays hidden without a route while the map points north
	public void setVisibility(int visibility) {
		// 0 is View.VISIBLE; GONE and INVISIBLE always pass through, and VISIBLE is dropped only
		// when there is no route and the rotation is exactly 0.
		if(visibility == 0){
			if(!NaviManager.getNaviManager().getNaviController().isRouteExist()
					&& mValues[0] == 0){
				return ;	
			}
		}
		super.setVisibility(visibility);
	}
	

	/**
	 * changeObj is cleared first so drawCompass3D shows no tip for a plain click. With a route and
	 * map operation type 0 the click is only forwarded as event 58; otherwise the view resets to
	 * north-up and the location icon becomes mylocation_my.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_compass:
			changeObj = null;
			
			if(NaviManager.getNaviManager().getNaviController().isRouteExist() &&
				NaviManager.getNaviManager().getNaviController().getMapOperationType() == 0){
				NaviManager.getNaviManager().sendNaviViewEvents(58);
			
			}else{
			
			drawCompassNormal(false);
			NaviManager.getNaviManager().sendNaviViewEvents(
					36, R.drawable.mylocation_my);
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Only COMPASS_ID_MAP lets changeCompass act; after setCompassId with any other id it does
	 * nothing.
	 */
	private int compassId = COMPASS_ID_MAP;
	private NaviManager.NaviViewType naviViewType = NaviManager.NaviViewType.maps;

	public void setCompassId(int id) {
		compassId = id;
	}

	/**
	 * Without a route, a showNormal request resets to north-up and a click sends event 32 and
	 * enables location. Otherwise mCompassKey cycles and each step is logged through
	 * MapbarExternal. Example: route present and key TURN, so tilt is set to 0 and
	 * drawCompass3D(true) runs, setting navi type 2 and display mode 4.
	 */
	private void changeCompass(boolean compassClick, boolean showNormal) {
		if (compassId == COMPASS_ID_MAP) {
			if (!NaviManager.getNaviManager().getNaviController()
					.isRouteExist() && (showNormal || compassClick)) {
				if (showNormal) {
					drawCompassNormal(false);
				} else {
					NaviManager.getNaviManager().sendNaviViewEvents(32);
					NaviManager.getNaviManager().enableLoc();
				}
			} else {
				if (mCompassKey == COMPASS_STATE_NORMAL) {
					// Rotation is zeroed when leaving north-up, while the heading-up branch below
					// zeroes the tilt instead.
					mValues[0] = 0.0f;
					if (!NaviManager.getNaviManager().getNaviController()
							.isRouteExist()) {
						drawCompass3D(false);
						MapbarExternal.onEvent(mContext, "navi_event", "正北变3D");
					} else {
						drawCompassTurn(NaviManager.getNaviManager()
								.getNaviController().isRouteExist());
						MapbarExternal.onEvent(mContext, "navi_event", "正北变车头");
					}

				} else if (mCompassKey == COMPASS_STATE_3D) {
					drawCompassNormal(NaviManager.getNaviManager()
							.getNaviController().isRouteExist());
					MapbarExternal.onEvent(mContext, "navi_event", "3D变正北");
				} else {
					mValues[1] = 0.0f;
					drawCompass3D(NaviManager.getNaviManager()
							.getNaviController().isRouteExist());
					MapbarExternal.onEvent(mContext, "navi_event", "车头变3D");
				}
			}
			// Runs after every branch so the button animation matches the new mValues.
			updateCompass();
		}
	}



	private CompassAnimation myAni = new CompassAnimation();

	/**
	 * With isSyn true and no route nothing changes. Otherwise navi type 0 is set, the application
	 * display mode becomes 1 when isSyn holds with a route, the 3D compass is turned off and event
	 * 36 carries the mylocation_normal icon.
	 */
	private void drawCompassNormal(boolean isSyn) {
		if(isSyn && !NaviManager.getNaviManager().getNaviController().isRouteExist()){
			return;
		}
		mCompassKey = COMPASS_STATE_NORMAL;
		NaviManager.getNaviManager().getNaviController().setNaviType(0);
		if (NaviManager.getNaviManager().getNaviController().isRouteExist() && isSyn) {
			((NaviApplication) this.mContext.getApplicationContext())
					.setDisplayMode(mContext, 1);
		}
		unregisterListener();
		NaviManager.getNaviManager().sendNaviViewEvents(
				36, R.drawable.mylocation_normal);
	}

	/**
	 * Same isSyn guard as drawCompassNormal, with navi type 2 and display mode 4. The 3D compass
	 * is turned on and its tip shown only when changeObj, the payload of the last event 32, is an
	 * ImageButton, the run is not simulated and map operation type is not 0.
	 */
	private void drawCompass3D(boolean isSyn) {
		if(isSyn && !NaviManager.getNaviManager().getNaviController().isRouteExist()){
			return;
		}
		mCompassKey = COMPASS_STATE_3D;
		if (NaviManager.getNaviManager().getNaviController() != null) {
			NaviManager.getNaviManager().getNaviController().setNaviType(2);
			if (NaviManager.getNaviManager().getNaviController().isRouteExist()
					&& isSyn) {
				((NaviApplication) this.mContext.getApplicationContext())
						.setDisplayMode(mContext, 4);
			}

			setVisibility(View.VISIBLE);
			if (changeObj instanceof ImageButton) {

				if(!NaviManager.getNaviManager().getNaviController().isSimulating()
						&& NaviManager.getNaviManager().getNaviController().getMapOperationType() != 0){
					NaviManager.getNaviManager().getNaviLocation()
							.enableCompass3D();

					NaviManager.getNaviManager().showButtonTip(((View) changeObj),
							"再次点击退出罗盘模式");
					
				}
			}

			NaviManager.getNaviManager().sendNaviViewEvents(
					36, R.drawable.mylocation_3d);
		}
	}

	/**
	 * Turns off the 3D compass; called when leaving 3D and on several view events.
	 */
	public void unregisterListener() {
		NaviManager.getNaviManager().getNaviLocation()
				.disEnableCompass3D();

	}

	/**
	 * Heading-up mode: navi type 1 and display mode 2 under the same isSyn rule; rotation and tilt
	 * values are left as they are.
	 */
	private void drawCompassTurn(boolean isSyn) {
		if (NaviManager.getNaviManager().getNaviController() != null) {
			
			if(isSyn && !NaviManager.getNaviManager().getNaviController().isRouteExist()){
				return;
			}
			mCompassKey = COMPASS_STATE_TURN;
			NaviManager.getNaviManager().getNaviController().setNaviType(1);
			if (NaviManager.getNaviManager().getNaviController().isRouteExist()
					&& isSyn) {
				((NaviApplication) this.mContext.getApplicationContext())
						.setDisplayMode(mContext, 2);
			}

			setVisibility(View.VISIBLE);
			unregisterListener();
			NaviManager.getNaviManager().sendNaviViewEvents(
					36, R.drawable.mylocation_normal);
		}
	}

	/**
	 * Event 1 falls through and is handled like 17. Events 29 and 291 set the mode from an Integer
	 * state, and only 29 passes isSyn true so the display mode is synced; a payload that is not an
	 * Integer is swallowed by the catch.
	 */
	public void onNaviViewChangeEvent(int eventType, Object obj) {
		switch (eventType) {
		case 1:
			
		case 17:
			
			showEye(false);
			showCompass(true);
			unregisterListener();
			break;
		case 4:
			unregisterListener();
			showCompass(true);
			break;
		case 5:
			FrameHelper.getNaviController().getMapOperationType();
			NaviManager.getNaviManager().getNaviController().isSimulating();
			if (NaviManager.getNaviManager().isEnableLoc()) {
				showEye(false);
				showCompass(true);
			}
			break;
		case 6:
			showCompass(true);
			break;
		case 7:
			unregisterListener();
			break;
		case 13:
			showEye(false);
			showCompass(true);
			break;
		case 19:
			// Runs showEye(true) again only while the panel is showing, to recompute its landscape
			// or portrait placement.
			if (v_eyeProgress.getVisibility() == VISIBLE) {
				showEye(true);
			}
			break;
		case 22:
			if (NaviManager.getNaviManager().getNaviController() != null) {
				if (NaviManager.getNaviManager().getNaviController()
						.isSimulating()) {
					updateCompass();
				}
			}
			break;
		case 29:
		case 291:
			try {
				if(obj != null){
					switch ((Integer) obj) {
					case COMPASS_STATE_NORMAL:
						drawCompassNormal(eventType == 29 ? true : false);
						break;
					case COMPASS_STATE_TURN:
						drawCompassTurn(eventType == 29 ? true : false);
						break;
					case COMPASS_STATE_3D:
						drawCompass3D(eventType == 29 ? true : false);
						break;
					default:
						break;
					}
					updateCompass();
				}
			} catch (Exception e) {
			}
			
			break;
		case 32:
			// Kept for drawCompass3D, which shows its tip only when this payload is an
			// ImageButton; a Boolean payload is passed on as the showNormal flag.
			changeObj = obj;
			if(obj instanceof Boolean){
				changeCompass(false, (Boolean) obj);
			}else{
				changeCompass(false,false);
			}
			break;
		case 38:
			// On pause the 3D compass is turned off, but only if the application has both a sensor
			// and a sensor manager; otherwise the early return ends the whole method.
			if(obj != null &&obj instanceof NaviManager.ActivityState ){
				NaviApplication app = ((NaviApplication) this.mContext
						.getApplicationContext());
				if ( app.getSensor() == null || app.getSensorMgr() == null) {
					return;
				}
						switch ((NaviManager.ActivityState) obj) {
						case pause:
							
							if(NaviManager.getNaviManager().getNaviLocation() != null){
								NaviManager.getNaviManager().getNaviLocation().disEnableCompass3D();
							}
							
							break;
						default:
							break;
							}
			
			}
			break;
		
		case 58:
			// Repeats onClick's check, so the mode only cycles while a route exists and map
			// operation type is still 0.
			if(NaviManager.getNaviManager().getNaviController().isRouteExist() &&
					NaviManager.getNaviManager().getNaviController().getMapOperationType() == 0)
				changeCompass(true, false);
			break;

		default:
			break;
		}
	}
	
	private void changePos4Navi(){
		isNavi = true;
	}

	private Object changeObj ;
	

	public void onNaviDataChange(NaviData mNaviData) {
	}
	
	
	private boolean ifExpandShow = false;
	private boolean isTopPos = true;
	private boolean isNavi = false;
	private int cmr_distance = 0;

	private void showCompass(boolean isShow) {
			
		imbtn_compass.setVisibility(isShow ? VISIBLE : GONE);
		updateCompassUI();
	}
	/**
	 * Needs this bar's MarginLayoutParams; until a parent has given them, the method reposts
	 * itself on the application handler, then sets a top margin of Utility.dipTopx(mContext,
	 * 96.0f).
	 */
	private void updateCompassUI() {
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
		if (p == null) {
			// not attached yet, retry once the view has layout params
			NaviApplication.getHandler().post(new Runnable() {
				@Override
				public void run() {
					updateCompassUI();
				}
			});
		} else {
			int top = Utility.dipTopx(mContext, 96.0f);
				p.setMargins(0, top, 0, 0);
		}
	}

}
