/*
 * Runs the navigation head-up display: a layout chosen by screen orientation, turned over by a
 * Rotate3dAnimation, that shows the turn icon, next road, distance to the turn, route progress,
 * speed, and either a compass direction or a camera speed limit. setVisibility drives the whole
 * cycle. Each call rebuilds the layout through init and re-registers a map-attributes listener
 * with NaviManager. Showing runs reverse and the flip animation, then fills in data through
 * onNaviDataChange. Hiding runs destory and puts back the navigation type it changed. The last map
 * rotation is kept in value, where ElectronicEyeListener reads it. Tapping the view toggles a top
 * control bar, which autoHideMenu hides again after ten seconds.
 */
package com.ellaza.android.trybuynavi.map.view.hud;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.navi.ElectronicEyeHelper;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.maps.listener.OnMapAttrsChangeListener;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.view.MNaviElements;
import com.ellaza.android.trybuynavi.map.view.UsuallyElectronicEyeHelper;
import com.ellaza.mapdal.DistanceStringInfo;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.navi.CameraData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapHudView extends RelativeLayout implements View.OnClickListener {
	private ImageView hud_top_back;

	private Button hud_top_right;

	private TextView hud_road;

	private Context mContext;

	private View topControlView;

	private View parent;

	private View animParent;

	/**
	 * True while the HUD has been turned back by showPositive. The right button reads "反向" while
	 * it is true and "正向" while it is false.
	 */
	private boolean isPositive = false;

	// 方向
	private TextView hud_direction;
	private ImageView hud_turn;
	private ProgressBar progressBar;
	private float cX = 0;
	private float cY = 0;
	/**
	 * Static, so only the first animation in the process lasts 50 ms. Every later one, in any
	 * instance, gets 0.
	 */
	private static int showTime = 50;
	private ProgressBar hud_progress;
	private TextView hud_leftdis;
	private ElectronicEyeListener electronicEyeListener = new ElectronicEyeListener();
	/**
	 * The last map rotation angle, truncated to int. It is set by the map listener or read from
	 * the map controller, and the electronic-eye listener turns it into a compass word.
	 */
	private int value = 0;
	
	private TextView hud_speed;
	private TextView compass_cmr;
	private List<OnMapAttrsChangeListener> simpleListeners = new ArrayList<OnMapAttrsChangeListener>();
	private OnMapAttrsChangeListener mapAttrsListener;

	/**
	 * Set when setVisibility switched the navigation type from 0 to 1, so that hiding switches it
	 * back to 0.
	 */
	private boolean ifChanged = false;

	/**
	 * Asks the next rotation callback to refresh the HUD data once, after the navigation type has
	 * just been switched.
	 */
	private boolean changed = false;
	/**
	 * Per instance, so the windshield hint toast is shown only on the first reverse.
	 */
	private boolean showed = false;

	private int nowIndex = 0;

	public MapHudView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MapHudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * The pivot is cached on the first call, as half the root view's size. In landscape the halves
	 * are stored swapped and then passed swapped back. In portrait on a 720x1280 root the
	 * arguments are (360, 640). In landscape on a 1280x720 root, cX=360 and cY=640 are passed as
	 * (640, 360). Because of this, a cache made in one orientation still gives matching arguments
	 * after the orientation changes.
	 */
	public void showAnimation(View view) {
		float w = view.getRootView().getWidth() / 2.0f;
		float h = view.getRootView().getHeight() / 2.0f;
		if (cX == 0) {
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				cX = w;
				cY = h;
			} else {
				cX = h;
				cY = w;
			}
		}
		Rotate3dAnimation an = new Rotate3dAnimation(0, 180, cX, cY, 0, false);
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			an = new Rotate3dAnimation(0, 180, cY, cX, 0, false);
		}
		an.setDuration(showTime);
		showTime = 0;
		an.setInterpolator(new AccelerateInterpolator());
		an.setFillAfter(true);
		NaviManager.getNaviManager().getNaviMapView().postInvalidate();
		view.startAnimation(an);
		NaviManager.getNaviManager().getNaviMapView().postInvalidate();
		// The Handler binds to the calling thread's looper. After 300 ms it shows again the road,
		// turn, bottom bar and distance that reverse hid.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hud_road.setVisibility(View.VISIBLE);
				hud_turn.setVisibility(View.VISIBLE);
				parent.findViewById(R.id.hud_bottom).setVisibility(View.VISIBLE);
				hud_leftdis.setVisibility(View.VISIBLE);
			}
		}.sendEmptyMessageDelayed(0, 300);
		setClickable(true);
		// A tap toggles the top control bar. Showing it also starts the ten-second auto-hide.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topControlView.getVisibility() != View.VISIBLE) {
					topControlView.setVisibility(View.VISIBLE);
					autoHideMenu();
				} else {
					topControlView.setVisibility(View.GONE);
				}
			}
		});
		MapbarExternal.onEvent(mContext, "navi_event", "HUD界面启动");
	}

	/**
	 * Plays the opposite rotation, from 180 to 0, with the cached pivot. The pivot is swapped the
	 * same way as in showAnimation, so showAnimation must have run first to set cX and cY.
	 */
	public void showPositive() {
		Rotate3dAnimation an = new Rotate3dAnimation(180, 0, cX, cY, 0, false);
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			an = new Rotate3dAnimation(180, 0, cY, cX, 0, false);
		}
		an.setDuration(showTime);
		showTime = 0;
		an.setInterpolator(new AccelerateInterpolator());
		an.setFillAfter(true);
		NaviManager.getNaviManager().getNaviMapView().postInvalidate();
		animParent.startAnimation(an);
		NaviManager.getNaviManager().getNaviMapView().postInvalidate();
		topControlView.setVisibility(View.GONE);
		isPositive = true;
		hud_top_right.setText("反向");

	}

	/**
	 * Receives the timeout from the Timer thread and hides the bar on the looper of the thread
	 * that built this view. Views may only be changed on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			topControlView.setVisibility(View.GONE);
		}
	};

	Timer mTimer;
	TimerTask timeout;

	/**
	 * One Timer is reused. The pending task is cancelled before a new one is scheduled, so each
	 * call restarts the full 10 * 1000 ms countdown.
	 */
	public void autoHideMenu() {
		if (mTimer == null)
			mTimer = new Timer();
		if (timeout != null)
			timeout.cancel();
		timeout = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		mTimer.schedule(timeout, 10 * 1000);

	}

	/**
	 * Called by the constructors and by every setVisibility. It drops the previous inflated layout
	 * and inflates the portrait or landscape one for the current configuration. Because of this,
	 * every view reference and click listener is rebound from scratch.
	 */
	public void init() {
		UsuallyElectronicEyeHelper.getInstance().add(electronicEyeListener);
		if (parent != null) {
			removeView(parent);
		}

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			parent = LayoutInflater.from(mContext).inflate(R.layout.map_hudview, null);
			animParent = parent.findViewById(R.id.parent);
		} else {
			parent = LayoutInflater.from(mContext).inflate(R.layout.map_hudview_land, null);
			animParent = parent.findViewById(R.id.parent);
		}
		// progressBar and hud_progress look up the same id, so they are one widget. The max of 100
		// set here lasts only until onNaviDataChange sets the max to the total distance.
		progressBar = (ProgressBar) parent.findViewById(R.id.hud_progress);
		progressBar.setMax(100);

		hud_direction = (TextView) parent.findViewById(R.id.hud_direction);
		compass_cmr=(TextView)parent.findViewById(R.id.compass_cmr);
		hud_road = (TextView) parent.findViewById(R.id.hud_road);
		hud_turn = (ImageView) parent.findViewById(R.id.hud_turn);
		hud_leftdis = (TextView) parent.findViewById(R.id.hud_leftdis);
		hud_progress = (ProgressBar) parent.findViewById(R.id.hud_progress);
		hud_speed = (TextView) parent.findViewById(R.id.hud_speed);


		topControlView = parent.findViewById(R.id.hud_top_control);
		hud_top_back = (ImageView) parent.findViewById(R.id.iv_left);
		hud_top_right = (Button) parent.findViewById(R.id.btn_right);
		hud_top_back.setOnClickListener(this);
		hud_top_right.setOnClickListener(this);

		// The rebuilt button keeps the label of the current mode.
		if (isPositive) {
			hud_top_right.setText("反向");
		} else {
			hud_top_right.setText("正向");
		}

		// init runs on every setVisibility: the last run's map listener leaves before the new one joins
		NaviManager.getNaviManager().removeMapAttrsListener(mapAttrsListener);
		mapAttrsListener = new OnMapAttrsChangeListener() {

			@Override
			public void onZoomChanged(float zoomLevel, PointF fixPnt) {
			}

			@Override
			public void onRotationChanged(float rotationAngle) {
				// Store the new angle first, so that the one-shot refresh below and the
				// electronic-eye listener both see it.
				value = (int) rotationAngle;
				if(changed){
					onNaviDataChange(NaviManager.getNaviManager().getNaviData());
					changed = false;
				}
			}

			@Override
			public void onMoveChanged() {
			}

			@Override
			public void onMapLockState(boolean lockMode) {
			}

			@Override
			public void onMapSizeChanged(int w, int h) {
			}

			@Override
			public void onMapZoomChanged(int IMapViewID) {
			}

			@Override
			public void onMapScaleChanged(int IMapViewID) {
			}

			@Override
			public void onChangeStart() {
			}

			@Override
			public void onChangeStop() {

			}

			@Override
			public void onElevationChanged(float elevation) {
			}

			public void onMapShowExpandView(boolean showExpandView) {
			}

		};
		NaviManager.getNaviManager().setMapAttrsListener(mapAttrsListener);
		addView(parent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// the HUD leaves the window with its screen; NaviManager outlives it and no longer keeps it
		NaviManager.getNaviManager().removeMapAttrsListener(mapAttrsListener);
	}

	public void setMapAttrsListener(OnMapAttrsChangeListener listener) {
		simpleListeners.add(listener);
	}

	/**
	 * Puts the auto_voice_area behind the HUD back to translucent black (0x66 alpha) and hides it.
	 * It also leaves positive mode.
	 */
	public void destory() {
		getRootView().findViewById(R.id.auto_voice_area).setBackgroundColor(0x66000000);
		getRootView().findViewById(R.id.auto_voice_area).setVisibility(View.GONE);
		isPositive = false;
	}

	/**
	 * Overrides View.setVisibility, so the layout rebuilds on every show and hide. On show, a
	 * navigation type of 0 is switched to 1 and the change is remembered. The data refresh then
	 * waits for the next rotation callback. Otherwise the heading is read now and the data filled
	 * at once.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		init();
		if (visibility == View.VISIBLE) {
			reverse();
			if (NaviManager.getNaviManager().getNaviController().getNaviType() == 0) {
				NaviManager.getNaviManager().getNaviController().setNaviType(1);
				ifChanged = true;
				changed = true;
			}  else {
				value = (int) NaviManager.getNaviManager().getNaviMapView().getController().getHeading();
				onNaviDataChange(NaviManager.getNaviManager().getNaviData());
			}
		} else {
			destory();
			if (ifChanged) {
				NaviManager.getNaviManager().getNaviController().setNaviType(0);
				ifChanged = false;
			}
		}
	}

	/**
	 * Hides the data views until the delayed handler in showAnimation shows them again. It turns
	 * the area behind the HUD opaque black with the HUD's visibility, then plays the flip.
	 * Afterwards the mode is set back to not positive.
	 */
	public void reverse() {
		hud_road.setVisibility(View.INVISIBLE);

		parent.findViewById(R.id.hud_bottom).setVisibility(View.INVISIBLE);
		hud_leftdis.setVisibility(View.INVISIBLE);

		hud_turn.setVisibility(View.INVISIBLE);

		getRootView().findViewById(R.id.auto_voice_area).setBackgroundColor(0xFF000000);
		getRootView().findViewById(R.id.auto_voice_area).setVisibility(getVisibility());
		showAnimation(animParent);
		PreferenceManager.getDefaultSharedPreferences(mContext);
		if (!showed) {
			showed = true;
			Toast.makeText(mContext, "请将手机放到挡风玻璃前", Toast.LENGTH_LONG).show();
		}
		isPositive = false;
		hud_top_right.setText("正向");
	}

	/**
	 * Nothing is updated when there is no data or no route. The turn icon changes only for engine
	 * indexes above 1. The road name changes only when StringUtil.isNull says it is not null.
	 * Progress is the distance covered: with a total of 10000 and 2500 left to the end, the bar
	 * reads 7500 of 10000.
	 */
	public void onNaviDataChange(NaviData naviData) {
		if (naviData == null || !NaviManager.getNaviManager().getNaviController().isRouteExist()) {
			return;
		}
		if (naviData.mTurnImgIndex > 1) {
			hud_turn.setBackgroundResource(MNaviElements.engineIconId2ActionHudIconResourceId(naviData.mTurnImgIndex));
		}
		if (!StringUtil.isNull(naviData.mNextRoadName)) {
			hud_road.setText(naviData.mNextRoadName);
		}
		DistanceStringInfo str = NaviCoreUtil.distance2String(naviData.mDistanceToNextTurn, 3, true);
		hud_leftdis.setText(str.distanceString);
		hud_progress.setMax(naviData.mTotalDistance);
		hud_progress.setProgress(hud_progress.getMax() - naviData.mDistanceToEnd);

		nowIndex = naviData.mPoisitionForDetail;
		NaviApplication application = (NaviApplication) mContext.getApplicationContext();
		if (application.getLocation() != null) {
			// Location speed is multiplied by 3.6, from m/s to km/h, then truncated. At 13.9 m/s
			// this shows 50.
			int speed = (int) (application.getLocation().getSpeed() * 3.6f);
			hud_speed.setText(speed + "");
		}
	}

	/**
	 * One addition of 360 wraps small negatives, so -30 becomes 330. Values above 360 are reduced
	 * modulo 360. The eight sectors are 45 degrees wide with edges at 23, 68, 113 and so on. For
	 * example, 100 falls in 68..113 and gives "东", and 350 gives "北".
	 */
	private String getHeading(int heading) {
		if (heading < 0) {
			heading += 360;
		}
		if (heading > 360) {
			heading = heading % 360;
		}
		String re = "";
		if ((heading >= 0 && heading <= (23)) || (heading <= 360 && heading > 338)) {
			re = "北";
		} else if (heading <= 68 && heading > 23) {
			re = "东北";
		} else if (heading <= 113 && heading > 68) {
			re = "东";
		} else if (heading <= 158 && heading > 113) {
			re = "东南";
		} else if (heading <= 203 && heading > 158) {
			re = "南";
		} else if (heading <= 248 && heading > 203) {
			re = "西南";
		} else if (heading <= 293 && heading > 248) {
			re = "西";
		} else if (heading <= 338 && heading > 293) {
			re = "西北";
		}
		return re;
	}

	/**
	 * The back icon hides the HUD and then sends NaviManager its view events. The right button
	 * turns the HUD back when it is not in positive mode. Otherwise it calls
	 * setVisibility(VISIBLE), which rebuilds the layout and flips it again through reverse.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			setVisibility(View.GONE);

			NaviManager.getNaviManager().sendNaviViewEvents(46, true);

			if (NaviManager.getNaviManager().getNaviController().isLockMap()) {
				NaviManager.getNaviManager().sendNaviViewEvents(47, null);
			}
			break;
		case R.id.btn_right:
			if (!isPositive) {
				showPositive();
			} else {
				setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * With no camera ahead, it shows the compass word for value in place of the camera view. With
	 * a camera whose limit is not zero, it shows the limit grade and hides the direction. A camera
	 * with a zero limit leaves both views as they were.
	 */
	private final class ElectronicEyeListener implements Listener.SuccinctListener {

		@Override
		public void onEvent() {
			CameraData cameraData = UsuallyElectronicEyeHelper.getInstance().getElectronicEye();
			if (cameraData == null) {
				findViewById(R.id.hud_compass_view).setVisibility(View.GONE);
				hud_direction.setVisibility(View.VISIBLE);
				int heading = value;
				String dir = getHeading(heading);
				hud_direction.setText(dir);
			} else {
				int limitSpeed = cameraData.speedLimit;

				if (limitSpeed != 0) {
					compass_cmr.setText("" + ElectronicEyeHelper.speedLimitGrade(limitSpeed));
					findViewById(R.id.hud_compass_view).setVisibility(View.VISIBLE);
					hud_direction.setVisibility(View.GONE);
				}

			}
		}

	}

	/**
	 * Replays the flip for the new orientation only when the HUD is not in positive mode.
	 */
	public void switchOrientation() {
		if (!isPositive) {
			reverse();
		}
	}

}
