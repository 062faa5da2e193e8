/*
 * Shows a live GPS status screen. A background thread posts message 1007 once a second, and the
 * main-thread handler clears and rebuilds a bar chart of satellite signal strengths and a sky plot
 * of satellite positions from the static GpsInfo fields, along with status, speed and clock text.
 * Check boxes toggle track recording and cell location, or open the system location settings.
 * initSize and setViewOrientation switch the panel layout rules between portrait and landscape and
 * force an immediate redraw. onDestroy clears the flag that ends the thread, and the back key
 * returns to the screen named by the FROM_WHERE extra.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.text.SimpleDateFormat;

public class GpsStateInfoExActivity extends MTitleSubActivity implements View.OnClickListener {

	private static final String TAG = "GpsStateInfoExActivity";

	private ViewGroup rl_gps_stateinfo_accuracy;
	private ViewGroup rl_gps_stateinfo_satellite_main;

	private TextView tv_gps_stateinfo_state;
	private TextView tv_gps_stateinfo_numsatellite;
	private TextView tv_gps_stateinfo_speed;
	private TextView tv_gps_stateinfo_time;

	private CheckBox cb_text_track;
	private CheckBox cb_text_gps;
	private CheckBox cb_text_cell;

	/**
	 * Width of one signal bar and diameter of each sky-plot dot, read in onCreate from the layout
	 * params of v_accuracyWidth.
	 */
	private int accuracyWidth;

	/**
	 * Height of the bar chart area. createItemView aligns each bar's bottom edge to it, so bars
	 * grow upward.
	 */
	private int accuracyHeight;

	private String strConnectting;
	private String strConnected;
	private String strCellConnected;
	private String strConnectFail;
	private String strGpsOpen;
	private String strGpsClose;
	private String strGpsToOpen;

	/**
	 * Whether the location provider was on at the last refreshGps. When false and there is no GPS
	 * or cell fix, the handler shows the closed text and draws nothing.
	 */
	private boolean bGpsSetOpen;

	/**
	 * Loop condition of the refresh thread started in onCreate. onDestroy sets it false.
	 */
	private boolean gpsState_bGpsRuning = true;

	private LayoutInflater mMainInflater;

	/**
	 * Used only inside the handler, so it is only touched on the main thread.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private LinearLayout ll_satellite;
	private LinearLayout ll_state_speed_text;
	private LinearLayout ll_accuracy;
	private LinearLayout ll_bollow_button;
	private LinearLayout ll_bollow_button_1;
	private LinearLayout ll_bollow_button_2;
	
	/**
	 * These hold the panels' own LayoutParams objects, not copies, so setViewOrientation edits the
	 * live layout rules in place.
	 */
	private RelativeLayout.LayoutParams textRl;
	private RelativeLayout.LayoutParams satelliteRl;
	private RelativeLayout.LayoutParams accuracyRl;
	private RelativeLayout.LayoutParams buttonRl; 
	
	/**
	 * Sky-plot drawing size: the satellite panel's size less a 20 pixel margin. Dots are placed
	 * relative to the centre at half these values.
	 */
	private int gps_width;
	private int gps_height;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");
		
		// Runs before any layout so that backActivity knows where to return.
		getFromWhere();
		setContentView(R.layout.layer_gps_stateinfo_ex);
		mMainInflater = LayoutInflater.from(this);

		setCustomTitle();
		setHideTopRightView(true);
		setTitle(getResources().getString(
				R.string.title_gps_view));
		rl_gps_stateinfo_accuracy = (ViewGroup) findViewById(R.id.rl_gps_stateinfo_accuracy);
		// Sizes come from the layout params' declared values. The layout must give these views
		// fixed dimensions, because match_parent or wrap_content would yield a negative constant
		// here.
		RelativeLayout.LayoutParams stateinfoRL = (RelativeLayout.LayoutParams) findViewById(
				R.id.rl_gps_stateinfo_accuracy).getLayoutParams();
		accuracyHeight = stateinfoRL.height;
		RelativeLayout.LayoutParams accuracyRL = (RelativeLayout.LayoutParams) findViewById(
				R.id.v_accuracyWidth).getLayoutParams();
		accuracyWidth = accuracyRL.width;

		tv_gps_stateinfo_state = (TextView) findViewById(R.id.tv_gps_stateinfo_state);
		tv_gps_stateinfo_numsatellite = (TextView) findViewById(R.id.tv_gps_stateinfo_numsatellite);
		tv_gps_stateinfo_speed = (TextView) findViewById(R.id.tv_gps_stateinfo_speed);
		tv_gps_stateinfo_time = (TextView) findViewById(R.id.tv_gps_stateinfo_time);
		
		//初始化gps状态图形
		rl_gps_stateinfo_satellite_main = (ViewGroup) findViewById(R.id.rl_gps_stateinfo_satellite_main);

		//初始化按钮
		cb_text_track = (CheckBox)findViewById(R.id.cb_text_track);
		cb_text_gps = (CheckBox)findViewById(R.id.cb_text_gps);
		cb_text_cell = (CheckBox)findViewById(R.id.cb_text_cell);

		// Without full function the cell-location toggle is hidden, but it is still set up below.
		if (!ResultContainer.bFullFunction) {
			cb_text_cell.setVisibility(View.GONE);
		}
		// A SETTINGS_TRACK of 0 means recording is on, so the box is checked.
		// SETTINGS_CELLLOCATION uses the same 0-means-on convention below.
		if(Configs.SETTINGS_TRACK==0){
			cb_text_track.setText(getString(R.string.view_text_trackrecord));
			cb_text_track.setChecked(true);
		}else{
			cb_text_track.setText(getString(R.string.view_text_trackstoped));
			cb_text_track.setChecked(false);
		}
		if(Configs.SETTINGS_CELLLOCATION==0){
			cb_text_cell.setText(getString(R.string.view_text_cellopen));
			cb_text_cell.setChecked(true);
		}else{
			cb_text_cell.setText(getString(R.string.view_text_cellclose));
			cb_text_cell.setChecked(false);
		}
		// Sets the GPS box and bGpsSetOpen before the first redraw. onResume runs it again
		// whenever the screen comes back to the front.
		refreshGps();
		
		cb_text_track.setOnClickListener(this);
		cb_text_gps.setOnClickListener(this);
		cb_text_cell.setOnClickListener(this);
		

		//初始化提示文字
		strConnectting = getString(R.string.view_text_gpsstatus)+getString(R.string.gps_text_connectting);
		strConnected = getString(R.string.view_text_gpsstatus)+getString(R.string.gps_text_connected);
		strCellConnected = getString(R.string.view_text_cellstatus);
		strConnectFail = getString(R.string.view_text_gpsstatus)+getString(R.string.gps_text_connect_fail);
		strGpsOpen = getString(R.string.view_text_gpsstatus)+getString(R.string.gps_text_connect_open);
		strGpsClose = getString(R.string.view_text_gpsstatus)+getString(R.string.gps_text_connect_close);
		strGpsToOpen = getString(R.string.view_text_gpsstatus)+getString(R.string.gps_text_gpsopen);
		
		ll_state_speed_text = (LinearLayout)findViewById(R.id.ll_state_speed_text);
		ll_satellite = (LinearLayout)findViewById(R.id.ll_satellite);
		ll_accuracy = (LinearLayout)findViewById(R.id.ll_accuracy);
		ll_bollow_button = (LinearLayout)findViewById(R.id.ll_bollow_button);
		ll_bollow_button_1 = (LinearLayout)findViewById(R.id.ll_bollow_button_1);
		ll_bollow_button_2 = (LinearLayout)findViewById(R.id.ll_bollow_button_2);
		textRl = (android.widget.RelativeLayout.LayoutParams) ll_state_speed_text.getLayoutParams();
		satelliteRl = (android.widget.RelativeLayout.LayoutParams) ll_satellite.getLayoutParams();
		accuracyRl = (android.widget.RelativeLayout.LayoutParams) ll_accuracy.getLayoutParams();
		buttonRl = (android.widget.RelativeLayout.LayoutParams) ll_bollow_button.getLayoutParams();
		
		gps_width = satelliteRl.width - 20;
		gps_height = satelliteRl.height - 20;

		// initSize must run first because it sets isVertical, which setViewOrientation reads.
		// setViewOrientation also posts the first redraw.
		initSize();
		setViewOrientation();

		// Removing any pending 1007 before sending keeps at most one redraw queued, even if the
		// main thread falls behind. Exceptions, including an interrupt during sleep, are
		// swallowed, and the loop continues until the flag is cleared.
		Thread gpsView_refresh_thread = new Thread() {

			@Override
			public void run() {
				while (gpsState_bGpsRuning) {
					try {
						mHandler.removeMessages(1007);
						mHandler.sendEmptyMessage(1007);
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
				}
			}
		};
		gpsView_refresh_thread.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cb_text_gps: {
				// Leaves the box state alone. The real provider state is read back by refreshGps
				// in onResume after the user returns.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			}
			case R.id.cb_text_cell: {
				// The click has already toggled the box, so isChecked is the new state: checked
				// maps to 0, meaning cell location on. The text and checked state are then set
				// again from that value.
				int value = cb_text_cell.isChecked() ? 0 : 1;
				Configs.SETTINGS_CELLLOCATION = value;
				if (value == 0) {
					((CheckBox)view).setText(getString(R.string.view_text_cellopen));
					((CheckBox)view).setChecked(true);
					GpsManager.getInstance(this).startCellLocation();
				} else {
					((CheckBox)view).setText(getString(R.string.view_text_cellclose));
					((CheckBox)view).setChecked(false);
					// After cell location is turned off, the stored car point is dropped only if
					// there is no GPS fix and bInCurrentCountry is false.
					if(!GpsInfo.bInCurrentCountry && !GpsInfo.mConnected){
						ResultContainer.mCarPoint = null;
					}
					GpsManager.getInstance(this).stopCellLocation();
				}
				break;
			}
			case R.id.cb_text_track: {
				// Ensures a car point exists before the track setting changes, falling back to the
				// map cursor point.
				if (ResultContainer.mCarPoint == null) {
					ResultContainer.mCarPoint = MapbarJNI.getInstance(this).getCursorPoint();
				}
				// Flips the current setting, so 0 becomes 1 and 1 becomes 0. The label follows
				// this computed value rather than the box's own toggled state.
				int value = (Configs.SETTINGS_TRACK == 0) ? 1 : 0;
				SettingsUtils.updateState(this, 1, value, 0);
				if (value == 0) {
					((CheckBox)view).setText(getString(R.string.view_text_trackrecord));
					((CheckBox)view).setChecked(true);
				} else {
					((CheckBox)view).setText(getString(R.string.view_text_trackstoped));
					((CheckBox)view).setChecked(false);
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Syncs the GPS box with the system provider. When the provider is off, it clears both
	 * drawings, marks satellite data unusable and calls destroyInertial.
	 */
	private void refreshGps() {
		if (ResultContainer.isGPSOpen(this)) {
			cb_text_gps.setText(strGpsOpen);
			cb_text_gps.setChecked(true);
			bGpsSetOpen = true;
			GpsInfo.bSatelliteSatus = true;
		} else {
			cb_text_gps.setText(strGpsToOpen);
			cb_text_gps.setChecked(false);
			bGpsSetOpen = false;
			rl_gps_stateinfo_accuracy.removeAllViews();
			rl_gps_stateinfo_satellite_main.removeAllViews();
			GpsInfo.bSatelliteSatus = false;
			GpsManager.getInstance(this).destroyInertial();
		}
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 when the key is absent. With 0, backActivity starts no
				// screen and does not finish.
				ResultContainer.gpsview_from_where = extras.getInt("FROM_WHERE");
			}
		}
	}

	//1007 刷新GPS卫星状态
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Both drawing areas are emptied on every tick, so views from the previous second
			// never accumulate.
			rl_gps_stateinfo_accuracy.removeAllViews();
			rl_gps_stateinfo_satellite_main.removeAllViews();

		
			// A provider that the system reports as off overrides the cached connection and
			// satellite flags.
			if(!ResultContainer.isGPSOpen(GpsStateInfoExActivity.this)){
				GpsInfo.mConnected = false;
				GpsInfo.bSatelliteSatus = false;
			}
			
			
			tv_gps_stateinfo_time.setText(
					getString(R.string.gps_state_time)+"："+dateFormat.format(Long
							.valueOf(System.currentTimeMillis())));
			
			
			// Status precedence is a GPS fix, then a cell fix, then provider closed, then
			// initialising, then connection failure. The two early returns leave the drawings
			// empty and the satellite count at 0.
			if (GpsInfo.mConnected) {
				tv_gps_stateinfo_state.setText(strConnected);
				GpsInfo.mConnectedTime = System.currentTimeMillis()-GpsInfo.mConnectTime;
				tv_gps_stateinfo_speed.setText(getString(R.string.gps_view_text_speed)	+Utils.formatKMH(GpsInfo.mSpeed/128.0f));
			} else if (GpsInfo.bCellConnected) {
				tv_gps_stateinfo_state.setText(strCellConnected);
				GpsInfo.mConnectedTime = System.currentTimeMillis()-GpsInfo.mConnectTime;
				tv_gps_stateinfo_speed.setText(getString(R.string.gps_view_text_speed)	+Utils.formatKMH(GpsInfo.mSpeed/128.0f));
			} else {
				if (!bGpsSetOpen) {
					tv_gps_stateinfo_state.setText(strGpsClose);
					tv_gps_stateinfo_numsatellite.setText("0");
					tv_gps_stateinfo_speed.setText(getString(R.string.gps_view_text_speed)	+"0km/h");
					return;
				}
				if (GpsInfo.mGpsInit) {
					tv_gps_stateinfo_state.setText(strConnectting + "...");
					tv_gps_stateinfo_speed.setText(getString(R.string.gps_view_text_speed)	+"0km/h");
					GpsInfo.mConnectedTime = System.currentTimeMillis()-GpsInfo.mConnectTime;
				} else {
					tv_gps_stateinfo_state.setText(strConnectFail);
					tv_gps_stateinfo_numsatellite.setText("0");
					tv_gps_stateinfo_speed.setText(getString(R.string.gps_view_text_speed)	+"0km/h");
					return;
				}

			}
			

			// Adjacent bars start accuracyWidth plus 4 pixels apart. With a width of 20, bars
			// start at 2, 26 and 50. The satellite ID, strength, elevation and azimuth lists, and
			// Configs.COLORS, are indexed up to mNumSatellite, so each must hold at least that
			// many entries.
			if (GpsInfo.bSatelliteSatus) {
				int tmp = accuracyWidth + 4;
				int num = GpsInfo.mNumSatellite;
				for (int i = 0; i < num; i++) {
					int stateID = GpsInfo.mSatelliteIDs
							.get(i).intValue();
					int stateLeft = i * tmp + 2;
					int strength = GpsInfo.mSignalStrengths
							.get(i).intValue();
					View view = createItemView(i, stateID, stateLeft,
							formatStrength(strength));
					rl_gps_stateinfo_accuracy.addView(view);
					
					int elevation = GpsInfo.mElevationAngles
							.get(i).intValue();
					int azimuth = GpsInfo.mAzimuths
							.get(i).intValue();
					// Elevation 90 maps to the centre and 0 to the outer ring. The base radius
					// uses integer math: with a gps_width of 300, (300 - 60) / 2 = 120, and an
					// elevation of 45 halves that to 60 pixels.
					float elevationFactor = 1.0f-(elevation/90.0f);
					float mRadius = (gps_width - gps_width / 5) / 2 * elevationFactor;
					// Azimuth is measured clockwise from north. The sine gives the east offset and
					// the cosine gives the north offset. An azimuth of 90 with a radius of 60
					// gives left 60 and top 0, a dot due east of the centre.
					float angle = (float) Math.toRadians(azimuth);
					int satelliteLeft = (int) (mRadius*Math.sin(angle));
					int satelliteTop = (int) (mRadius*Math.cos(angle));
					View satelliteView = createSatelliteItemView(i, GpsInfo.mSatelliteIDs
							.get(i).intValue(), satelliteLeft, satelliteTop);
					rl_gps_stateinfo_satellite_main.addView(satelliteView);
				}
				tv_gps_stateinfo_numsatellite.setText(String
						.valueOf(GpsInfo.mNumSatellite));
			} else {
				tv_gps_stateinfo_numsatellite.setText("0");
			}
			
		}
	};

	/**
	 * Converts a signal strength to a bar height in pixels using integer math, for example 50
	 * becomes 21 and 99 becomes 41.
	 */
	private int formatStrength(int strength){
		return strength*42/100;
	}
	

	//创建卫星状态item
	private View createItemView(int position, int stateID, int stateLeft,
			int stateHeight) {
		View stateItemView = mMainInflater
				.inflate(R.layout.gps_stateinfo_item, null);
		View v_gps_stateinfo_item_state = stateItemView
				.findViewById(R.id.v_gps_stateinfo_item_state);
		TextView tv_gps_stateinfo_item_name = (TextView) stateItemView
				.findViewById(R.id.tv_gps_stateinfo_item_name);
		tv_gps_stateinfo_item_name.setText(String.valueOf(stateID));

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				accuracyWidth, stateHeight);
		v_gps_stateinfo_item_state.setLayoutParams(ll);
		v_gps_stateinfo_item_state.setBackgroundColor(Configs.COLORS[position]);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				accuracyWidth, accuracyWidth + stateHeight);
		rl.leftMargin = stateLeft;
		// Bottom-aligns the item to the chart. For example, with an accuracyHeight of 100, a width
		// of 20 and a bar of 21, the top is 59 and the bottom is 100.
		rl.topMargin = accuracyHeight - stateHeight - accuracyWidth;
		stateItemView.setLayoutParams(rl);

		return stateItemView;
	}
	
	//创建卫星位置item
	private View createSatelliteItemView(int position, int num, int satelliteLeft, int satelliteTop) {
		
		View sateItemView = mMainInflater.inflate(R.layout.stalliate_state, null);

		ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setColor(Configs.COLORS[position]);
		mDrawable.setBounds(0, 0, accuracyWidth,accuracyWidth);
		sateItemView.setBackgroundDrawable(mDrawable);
		TextView text = (TextView) sateItemView.findViewById(R.id.stalliate_num);
		text.setText(num+"");

		RelativeLayout.LayoutParams r1 = new RelativeLayout.LayoutParams(accuracyWidth, accuracyWidth);

		// Centres the dot on the plot centre plus the offset. Screen y grows downward, so the
		// north offset is subtracted to put north at the top.
		r1.leftMargin = gps_width/2+satelliteLeft-accuracyWidth/2;
		r1.topMargin = gps_height/2-satelliteTop-accuracyWidth/2; 
		sateItemView.setLayoutParams(r1); 
		return sateItemView;
	}
	/**
	 * Only FROM_WHERE values 1 and 66 open another screen and finish this one.
	 * ResultContainer.destroy(90) runs for every value.
	 */
	private void backActivity() {
		switch (ResultContainer.gpsview_from_where) {
		case 1: {
			Intent intentMap = new Intent();
			intentMap.setClass(GpsStateInfoExActivity.this, MMapActivity.class);
			startActivity(intentMap);
			this.finish();
			break;
		}
		case 66: {
			Intent intent = new Intent();
			intent.setClass(GpsStateInfoExActivity.this, ViewActivity.class);
			startActivity(intent);
			this.finish();
			break;
		}
		}
		ResultContainer.destroy(90);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is handled here. Auto-repeated back events go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private int SCREEN_HEIGHT;
	private int SCREEN_WIDTH;
	private int width;
	private int height;
	private boolean isVertical = true;
	/**
	 * Returns true when the display size differs from the stored size. The stored size is rounded
	 * down to an even number, so 481 is stored as 480.
	 */
	private boolean initSize() {
		boolean changed = false;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		if (width < height) {
			isVertical = true;
		} else {
			isVertical = false;
		}
		if (width != SCREEN_WIDTH || height != SCREEN_HEIGHT) {
			SCREEN_WIDTH = width / 2 * 2;
			SCREEN_HEIGHT = height / 2 * 2;
			changed = true;
		}
		return changed;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is only redone when initSize reports a size change.
		if (initSize()) {
			setViewOrientation();
		}
	}

	/**
	 * addRule with 0 as the anchor turns that rule off. In landscape, the sky plot sits at the
	 * left and the text, bars and buttons sit to its right. In portrait, the text, sky plot and
	 * bars stack vertically. A redraw is posted at the end so the drawings match the new layout at
	 * once.
	 */
	private void setViewOrientation() {
		if(!isVertical){
			textRl.addRule(RelativeLayout.RIGHT_OF,R.id.ll_satellite); 
			
			satelliteRl.addRule(RelativeLayout.BELOW, 0);
			satelliteRl.addRule(RelativeLayout.CENTER_IN_PARENT);
			satelliteRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			accuracyRl.addRule(RelativeLayout.RIGHT_OF,R.id.ll_satellite); 
			accuracyRl.addRule(RelativeLayout.BELOW, R.id.ll_state_speed_text);
			
			buttonRl.addRule(RelativeLayout.RIGHT_OF,R.id.ll_satellite);
			ll_bollow_button_1.setOrientation(LinearLayout.VERTICAL);
		}else{
			textRl.addRule(RelativeLayout.RIGHT_OF,0); 
			
			satelliteRl.addRule(RelativeLayout.BELOW,R.id.ll_state_speed_text);
			satelliteRl.addRule(RelativeLayout.CENTER_IN_PARENT,0);
			satelliteRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
			
			accuracyRl.addRule(RelativeLayout.RIGHT_OF,0); 
			accuracyRl.addRule(RelativeLayout.BELOW, R.id.ll_satellite);
			
			buttonRl.addRule(RelativeLayout.RIGHT_OF,0);
			ll_bollow_button_1.setOrientation(LinearLayout.HORIZONTAL);
		}
		mHandler.removeMessages(1007);
		mHandler.sendEmptyMessage(1007);
		
	}


	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG,"====================onResume");
		// Picks up any change the user made in the system location settings opened from the GPS
		// box.
		refreshGps();
		MapbarExternal.onResume(this);

		
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");

	}
	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG,"====================onPause");
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
		// The thread sees this flag after its current sleep, so at most one more 1007 may be
		// posted.
		gpsState_bGpsRuning = false;
	}
}
