/*
 * Runs startup checks for the calling activity. checkAll first looks at Wi-Fi and GPS, may show a
 * dialog that leads to the location or Wi-Fi settings, and checks for an app update when a network
 * is usable. It then checks map data compatibility, at once if the static isSuccess flag is set,
 * or otherwise on the first DataManager state change, passed through a Handler. mContext is cast
 * to Activity for its intent and for startActivityForResult, so it must be an Activity. The "do
 * not prompt again" choice and the next update time persist in the default SharedPreferences.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.DataNotificationManager;
import com.ellaza.android.trybuynavi.datamanage.module.OnDataStateChangedListener;
import com.ellaza.android.trybuynavi.datamanage.module.enumDataManagerState;
import com.ellaza.android.trybuynavi.datamanage.util.UpdateCompatibleDataUtil;
import com.ellaza.android.trybuynavi.util.DialogUtil;
import com.ellaza.android.trybuynavi.util.UpdateProcess;

public class NaviStateInit {
	/**
	 * Static, so they are shared by all instances. showNetSetDialog writes them and its click
	 * listener reads them later.
	 */
	private  static boolean gps = false;
	private static boolean wifi = false;
	private Context mContext;
	public static final int SHOW_SERVICE = 6;
	// 缩放等级
	public static final int MSCALES[] = { 1600000, 800000, 320000, 160000,
			  80000, 32000, 16000, 8000,  3200,  1600, 800, 400, 200,  50
			 , 25};

	private ViewEventAbs viewEvent;
	public static final String KEY_LAT = "key_store_lat";
	public static final String KEY_LON = "key_store_lon";
	public static final String KEY_ADDRESS = "key_store_address";
	public static final String KEY_CITY = "key_store_city";
	public static final String KEY_ZOOM = "key_store_zoom";
	public static final String KEY_STRTMC = "sharedPreferences_key_tmc";
	public static final String KEY_ISSHOW_TIP = "key_isshow_tip";
	
	/**
	 * Ensures that the listener registered by initListener triggers the compatibility check at
	 * most once.
	 */
	private boolean isJustOneTime=true;
	public NaviStateInit(Context context, ViewEventAbs viewEventAbs) {
		mContext = context;
		this.viewEvent = viewEventAbs;
	}
	/**
	 * Leaves viewEvent null.
	 */
	public NaviStateInit(Context context) {
		mContext = context;
	}
	
	
	/**
	 * 检查网络状态，是否需要提示更新
	 */
	public void checkAll() {
		checkNetState();
		initListener();
	}
	
	private void initListener() {
		// Reset on every call. When isSuccess is false, each call registers another listener with
		// DataManager.
		isJustOneTime=true;
		if (isSuccess) {
			isJustOneTime=false;
			checkUpdateCompatibleData();
		} else {
			DataManager
					.addOnDataManagerStateListener(new OnDataStateChangedListener() {

						@Override
						public void onStateChanged(enumDataManagerState state) {
							// 只在第一次状态变化时检查兼容数据
							if (isJustOneTime) {
								isJustOneTime=false;
								// The work goes through the Handler so that the check runs on the
								// thread whose looper the Handler was created with, when this
								// object was constructed.
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onRefreshChanged() {

						}
					});
		}

	}

	/**
	 * This class only reads this flag.
	 */
	public static boolean isSuccess = false;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			checkUpdateCompatibleData();
		}
	};
	
	/**
	 * Returns the stored value from before the call: false the first time and true afterwards,
	 * because the first call saves true.
	 */
	private boolean checkShortCut() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean never_check_shortCut = sp.getBoolean("never_check_shortCut", false);
		if(!never_check_shortCut) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("never_check_shortCut", true);
			edit.commit();
		}
		return never_check_shortCut;
	}
	
	public void  addShortCut() {
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				mContext.getString(R.string.app_name).trim()); // 快捷方式的标题
		// Passes duplicate as false to the launcher, and the launch intent targets mContext's own
		// class, so the shortcut reopens the calling activity.
		shortcutIntent.putExtra("duplicate", false);
		Intent intent2 = new Intent(Intent.ACTION_MAIN);
		intent2.setClassName(mContext, mContext.getClass().getName());
		intent2.addCategory(Intent.CATEGORY_LAUNCHER);
		intent2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | 
				Intent.FLAG_ACTIVITY_NEW_TASK);
		
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2); // 快捷方式的动作

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(mContext,R.drawable.icon)); // 快捷方式的图标

		mContext.sendBroadcast(shortcutIntent);
		DialogUtil.showToast(mContext, R.string.map_alert_shortuct_add);
	}
	
	private void checkUpdate() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// The default is the current time, so with no stored time the check always passes and the
		// version check runs.
		long oldtime = sp.getLong("UPDATE_SHOW_DATETIME", System.currentTimeMillis());
		// 当前时间大于设置的时间，那么就需要更新
		if(System.currentTimeMillis() >= oldtime) {
			UpdateProcess.getInstance(mContext).checkVersion(false);
		}
	}

	private void checkUpdateCompatibleData() {
		// A warn value of 0 means no dialog. No dialog is shown either when the activity was
		// started through a data notification.
		int warn = DataManager.warn();
		boolean isPush = DataNotificationManager.isDirectDataModule(((Activity) mContext)
				.getIntent());
		if (warn != 0
				&& !isPush) {
			UpdateCompatibleDataUtil.getInstance(mContext).update(warn);// 版本弹出框
		}
	}

	/**
	 * 检查网络
	 */
	private void checkNetState() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Defaults to 1, which shows the check. 0 is saved when the user ticks the "do not prompt
		// again" box, after which only the update check runs.
		int netCheck = sp.getInt("STARTUP_SHOW_NET_CHECK", 1);
		if (netCheck == 0) {
			checkUpdate();
		} else {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			// This local variable hides the static field of the same name. The static field is set
			// only inside showNetSetDialog.
			boolean wifi;
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				wifi = true;
			} else {
				wifi = false;
			}
			//检查GPS的状态
			boolean gpsExist = false;
			LocationManager alm = (LocationManager)
					mContext.getSystemService(Context.LOCATION_SERVICE);
			// GPS counts only when the provider both exists and is enabled.
			if (alm.getAllProviders().contains(android.location.LocationManager.GPS_PROVIDER) 
					&& alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				//如果有此设备，且允许使用，则返回TRUE
				gpsExist = true;
			} else {
				//如果没有此设备，则返回false
				gpsExist = false;
			}
			boolean gps = gpsExist ;
			if (!wifi || !gps) {
				showNetSetDialog(wifi, gps);
			}
			// checkPhoneNet also returns true whenever Wi-Fi is enabled. For example, with Wi-Fi
			// off, GPS on, and a ready SIM with an available network, the dialog shows only the
			// Wi-Fi line and the update check still runs.
			if (wifi || checkPhoneNet()) {
				checkUpdate();
			}
		}
	}
	/**
	 * 网络设置
	 */
	private void showNetSetDialog(boolean isWifi, boolean isGPS) {
		gps = isGPS;
		wifi = isWifi;
		View item = LayoutInflater.from(mContext).inflate(
				R.layout.layer_check_location, null);
		TextView loc_msg = (TextView) item.findViewById(R.id.loc_message);
		loc_msg.setText(mContext.getString(R.string.mapbar_alert_location_content));
		TextView text_wifi = (TextView) item.findViewById(R.id.wifi_message);
		text_wifi.setText(mContext.getString(R.string.mapbar_alert_location_wifi));
		if(!isWifi){
			text_wifi.setVisibility(View.VISIBLE);
		}else{
			text_wifi.setVisibility(View.GONE);
		}
		TextView text_gps = (TextView) item.findViewById(R.id.gps_message);
		text_gps.setText(mContext.getString(R.string.mapbar_alert_location_gps));
		if(!isGPS){
			text_gps.setVisibility(View.VISIBLE);
		}else{
			text_gps.setVisibility(View.GONE);
		}
		final CheckBox check = (CheckBox) item.findViewById(R.id.checkbox1);
		TextView textCheck = (TextView) item.findViewById(R.id.textCheck);
		textCheck.setText(mContext.getString(R.string.map_layout_startup_cb_next_not_prompt));
		textCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		});
		// 设置
		DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
			
			public void onDialogClick(DialogInterface dialog, int which,
					int source) {
				// The choice is saved for any button press while the box is checked, not only for
				// the settings button.
				if (check.isChecked()) {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor edit = sp.edit();
					/** 保存设置项 */
					edit.putInt("STARTUP_SHOW_NET_CHECK", 0);
					edit.commit();
					
				}
				// 点击"设置"按钮时，优先打开GPS设置，其次打开WIFI设置
				if (source == -5) {
					if(!gps){
						LocationManager mManager;
						mManager = (LocationManager)
								mContext.getSystemService(Context.LOCATION_SERVICE);
						boolean gpsExist = false;
						// Only checks whether the GPS provider exists, since the dialog already
						// showed it as unavailable. If it exists, the location settings open with
						// request code 101.
						if (mManager.getAllProviders().contains(android.location.LocationManager.GPS_PROVIDER)) {
							//如果有此设备，则返回TRUE
							gpsExist = true;
						}
						if (!gpsExist) {
							Toast.makeText(mContext, "设备不支持GPS定位", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) mContext).startActivityForResult(intent, 101);
						}
					}else{
						if(!wifi){
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) mContext).startActivityForResult(intent, 101);
						}
					}
				}
			}
		};
		// Passes null as the middle argument, between the settings and skip labels.
		DialogUtil.dialogCustom(
				mContext, 
				mContext.getString(R.string.mapbar_alert_location_title),
				item,
				mContext.getString(R.string.net_setting),
				null,
				mContext.getString(R.string.net_skip),myOnClickListerner).show();
	}
	/**
	 * Wi-Fi counts when it is merely enabled. Without it, the method needs a ready SIM and an
	 * available active network.
	 */
	public boolean  checkPhoneNet(){
		boolean result = false;
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			TelephonyManager mTelephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = mTelephonyManager.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				ConnectivityManager cManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					result = true;
				}
			}
		}else{
			result = true;
		}
		return result;
	}
	/**
	 * Returns true only when the SIM is ready and the active network is available and is not of
	 * type TYPE_MOBILE. It returns false with no SIM or no active network.
	 */
	public boolean checkIsMobileNet() {
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		if (simState == TelephonyManager.SIM_STATE_READY) {
			ConnectivityManager cManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}
		}
		return false;
	}

}
