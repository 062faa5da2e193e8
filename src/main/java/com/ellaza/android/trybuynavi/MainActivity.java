/*
 * Hosts the app's screens as child activities drawn inside one ViewControl container, using the
 * LocalActivityManager of an ActivityGroup. onCreate applies settings, turns the speakerphone on,
 * registers an SMS content observer and builds the container. initActivity then checks the GPS
 * provider, the SD card and the screen size before opening either LocMessageActivity (for an "sms"
 * launch) or DisclaimerActivity. State shared through the static ResultContainer and Configs ties
 * the parts together. ResultContainer.initJNIfinish gates the phone listener, onResume and
 * onPause. Configs.PROCESS_IS_KILL, set by every exit dialog, makes onDestroy kill the process.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.navi.activity.ViewControl;
import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.sms.SMSObserver;
import com.ellaza.sms.SMSReceiver;

/**
 * Application Main Entry Activity - MainActivity
 */
public class MainActivity extends ActivityGroup {
	/**
	 * Built once by ensureViewController and used by setNextActivity, so it must exist before any
	 * child screen is shown.
	 */
	private ViewControl _ViewController = null;
	private ContentObserver m_SMSObserver = null;
	/**
	 * Speakerphone state found at onCreate, written back in onDestroy.
	 */
	private boolean isSpeaker = false;
	/**
	 * Set from the launch intent's "sms" extra; it decides which first screen initActivity opens.
	 */
	private boolean isSmsIn = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	DebugManager.println(TAG, "====================onCreate");
    	super.onCreate(savedInstanceState);
    	
    	SettingsUtils.init(this);
    	SettingsUtils.updateConfiguration(this);
    	
    	AudioManager am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	isSpeaker = am.isSpeakerphoneOn();
    	// The speakerphone is forced on for the app's lifetime; isSpeaker keeps the old value for
    	// onDestroy.
    	if(!isSpeaker) {
    		am.setSpeakerphoneOn(true);
    	}
    	m_SMSObserver = new SMSObserver(new SMSHandler(),this);
		// Watches the SMS provider and its descendants; the observer is unregistered in onDestroy.
		getContentResolver().registerContentObserver( Uri.parse("content://sms/all"),true, m_SMSObserver);
		
		// Must precede initActivity, because initActivity calls setNextActivity, which uses
		// _ViewController.
		ensureViewController();
		initActivity();
		
		SMSReceiver.cancelSMSNotify(this);
		CouponManagerActivity.initCouponSetting(this);
    }
    class SMSHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}
	};
    private TelephonyManager mTelephonyManager;
	/**
	 * Ringing mutes native sound when sound is enabled and sets isPhoneRuning. Idle unmutes only
	 * if that flag was set, so an idle event at startup leaves sound alone. Other states are
	 * ignored, so sound stays muted through a call until idle. Both cases do nothing until
	 * initJNIfinish is true, and any exception is swallowed.
	 */
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			try {

				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: {
					System.out.println("===========TelephonyManager.CALL_STATE_IDLE=============");
					if (ResultContainer.initJNIfinish) {
						if (ResultContainer.isPhoneRuning) {
							ResultContainer.isPhoneRuning = false;
							if (ResultContainer.bSoundEnable == true) {
								MapbarJNI.getInstance(MainActivity.this).enableSound(true);
							}
						}
					}
				}
					break;
				case TelephonyManager.CALL_STATE_RINGING: {
					System.out
							.println("===========TelephonyManager.CALL_STATE_RINGING=============");
					if (ResultContainer.initJNIfinish) {
						if (ResultContainer.bSoundEnable == true) {
						System.out.println("================222222222222=================");
							MapbarJNI.getInstance(MainActivity.this).enableSound(false);
						}
						ResultContainer.isPhoneRuning = true;
					}
				}
					break;
				}
				
			} catch (Exception e) {

			}

		}

	};
    /**
     * Order matters: GPS check, SD card check, screen size, wakelock, phone listener, and only
     * then the first child screen. Any failed check leaves a dialog on screen and skips everything
     * after it.
     */
    private void initActivity()
    {
    	Intent intent = getIntent();
    	if(intent != null){
    		Bundle bundle = intent.getExtras();
    		if(bundle != null){
    			isSmsIn = bundle.getBoolean("sms");
    		}
    	}
        // If GPS is off, only the alert is shown; no phone listener is registered, which is why
        // onDestroy checks mTelephonyManager for null.
        if (getgpsSetting()) {
        	// checkSDcard returns true on failure, and its dialog stays up as the only UI.
        	if(checkSDcard()) // check sd card.
        		return;   // check sd card failed			
			initScreenSize();
			initApp();
			mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mTelephonyManager.listen(mPhoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
				// Only this branch calls initJNI here; it needs SCREEN_WIDTH and SCREEN_HEIGHT,
				// which initScreenSize has just set.
				if (isSmsIn) {
					initJNI();

					ResultContainer.function_from_where = 1;

					Intent intentLocMessage = new Intent();
					
				
					intentLocMessage.setClass(this, LocMessageActivity.class);

	
					
					intentLocMessage.setAction(Intent.ACTION_MAIN);
					intentLocMessage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intentLocMessage.putExtra("FROM_WHERE", 15);
					setNextActivity(intentLocMessage.getClass().getName(),
							intentLocMessage, 0);
				}
				else
				{
			        Intent intentDisclaimer = new Intent();
			        intentDisclaimer.setClass(this, DisclaimerActivity.class);
			        setNextActivity(intentDisclaimer.getClass().getName(), intentDisclaimer, 0);
				}
        } else {
        	showGpsAlert();
        }
    }
    
    /**
     * 初始化屏幕宽高
     */
    private void initScreenSize()
    {
		// Display size in pixels at launch time, so it depends on the current orientation; it
		// later sizes the map buffer and the expand view.
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		ResultContainer.SCREEN_WIDTH = d.getWidth();
		ResultContainer.SCREEN_HEIGHT = d.getHeight();
    }

    private void initApp()
    {
		// 设置应用进入时的系统屏幕亮度
        if (Configs.SETTINGS_LIGHT == 0)
            SettingsUtils.startWakelock(this);
    }
    
    /**
     * On failure it shows a dialog whose only button finishes the activity and marks the process
     * to be killed.
     */
    public boolean initJNI()
    {
		boolean bInitParameter = initParameter();
		if(!bInitParameter)
		{
			showExitWithNoLicense();
			return false;
		}
		return true;
    }
    
    private boolean initParameter() {
		// Only a return value of 3 counts as success. The result is stored in the shared flag that
		// the phone listener, onResume and onPause check.
		ResultContainer.initJNIfinish = MapbarJNI.getInstance(this).init(null ,
				ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT,
				Configs.MAPBAR_DATA_PATH, Configs.SETTINGS_COUNTRY,
				Configs.SETTINGS_LANGUAGE) == 3;
		if (ResultContainer.initJNIfinish) {
			GpsInfo.mConnectTime = System.currentTimeMillis(); // 为应用记录连接GPS的时间
			// 初始化图像内存(JNI正常初始化后才能初始化)
			ResultContainer.mMapImageRGB = new int[ResultContainer.SCREEN_WIDTH
					* ResultContainer.SCREEN_HEIGHT];
			MapbarJNI.getInstance(this).initMap(ResultContainer.mMapImageRGB,
					ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
			// Reads the native address list, so it must come after a successful init.
			checkUseFulAddr();
			// 初始化交通流量及是否显示实时路况
			MapbarJNI.getInstance(this).initTMC(
					TMCSettingActivity.isTmcOpen(this), true,
					TMCSettingActivity.getRefreshFrequence(this));
			// Landscape gives the expand view half the width (800x480 gives 400x480); portrait
			// gives it half the height (480x800 gives 480x400).
			if (ResultContainer.SCREEN_WIDTH > ResultContainer.SCREEN_HEIGHT) {
				MapbarJNI.getInstance(this).initExpandViewSize(
						ResultContainer.SCREEN_WIDTH / 2,
						ResultContainer.SCREEN_HEIGHT);
			} else {
				MapbarJNI.getInstance(this).initExpandViewSize(
						ResultContainer.SCREEN_WIDTH,
						ResultContainer.SCREEN_HEIGHT / 2);
			}
			
			if (Configs.SETTINGS_SHOW_EXPANDVIEW == 1)
				MapbarJNI.getInstance(this).showExpandView(false, 0, 0);

			ResultContainer.setMapViewOffset(this, 0,
					-Configs.HEIGHT_STATEBAR_TITLEBAR / 2);
			MapbarJNI.getInstance(this).jniDebug(false);
			CouponSettingActivity.setCouponPromptOpen(this, false);
		} else {
			return false;
		}
		return true;
	}
    
    private void showExitWithNoLicense()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message61));
		builder.setMessage(getString(R.string.dialog_message62));
		builder.setPositiveButton(getString(R.string.cmd_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Configs.PROCESS_IS_KILL = true;
				MainActivity.this.finish();
			}
		});
		// Returning true consumes every key, including back, so the OK button is the only way out.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				return true;
			}
		});
		builder.show();
	}
    
    /**
     * Makes the native useful-address list hold one entry per name in
     * R.array.useful_address_list_name. If the list is empty, or any item reads as null (the list
     * is then cleared), one placeholder per name is added, with zero coordinates and 10000.
     * Otherwise only names past the stored count are appended: with 2 stored and 5 names, names 2
     * to 4 are added. With more entries stored than names, nothing is added.
     */
    private void checkUseFulAddr() {
		boolean bCheckUsefulAddr = false;
		int nUsefulAddrNum = MapbarJNI.getInstance(this).getUseFulAddrCount();
		if (nUsefulAddrNum == 0) {
			bCheckUsefulAddr = true;
		} else {
			for (int i = 0; i < nUsefulAddrNum; i++) {
				POIObject mPoi = MapbarJNI.getInstance(this).getUseFulAddrItem(
						i);
				if (mPoi == null) {
					bCheckUsefulAddr = true;
					MapbarJNI.getInstance(this).clearUseFulAddrAllItems();
					break;
				}
			}
		}
		String[] mPOIType = this.getResources().getStringArray(
				R.array.useful_address_list_name);
		
		if (bCheckUsefulAddr) {
			if (mPOIType != null) {
				int nCount = mPOIType.length;
				for (int i = 0; i < nCount; i++) {
					MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0,
							10000, mPOIType[i], "", "", "");
				}
			}
		} else {
			for (int i = nUsefulAddrNum; i < mPOIType.length; i++) {
				MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0,
						10000, mPOIType[i], "", "", "");
			}
		}
	}
    
    /**
     * Returns true when the sd card is missing or has too little free space.
     */
    public boolean checkSDcard() 
	{
		// check sd card status.
		if(! LocationPictureManager.checkSDCard())
		{
			// show alert dialog
			showDialog(11);
			// Dialog 11 is built in onCreateDialog.
			return true;
		}
	
		// The free-space check on the data path uses a threshold of 5242880 bytes; a true result
		// shows dialog 20.
		if (ResultContainer.checkFreeSpaceOfSD(Configs.MAPBAR_DATA_PATH,
				5242880L)) {
			showDialog(20);
			return true;
		}
		// check OK
		return false;
	}
    
    String TAG = "MainActivity";

 // 检测gps是否打开
	private boolean getgpsSetting() {
		// The setting is a comma-separated provider list, and GPS counts as on if any entry
		// matches the GPS provider name, ignoring case. A null setting counts as off.
		String s = Settings.System.getString(this.getContentResolver(),
				Settings.System.LOCATION_PROVIDERS_ALLOWED);
		if (s != null) {
			String[] strArray = s.split(",");
			if (strArray != null && strArray.length > 0) {
				for (int i = 0; i < strArray.length; i++) {
					if (strArray[i].equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// 显示gps提示
		private void showGpsAlert() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message63));
			builder.setPositiveButton(getString(R.string.cmd_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Opens the system location settings in a new task, then finishes this
							// activity with the kill flag set, so the app restarts from scratch
							// after GPS is enabled.
							Intent intentSettings = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intentSettings
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							MainActivity.this.startActivity(intentSettings);
							Configs.PROCESS_IS_KILL = true;
							MainActivity.this.finish();
						}
					});
			builder.setNegativeButton(getString(R.string.cmd_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Configs.PROCESS_IS_KILL = true;
							MainActivity.this.finish();
						}
					});
			// Consumes all keys, so the dialog closes only through its two buttons.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			builder.show();
		}
    
    @Override
    protected void onPostCreate(Bundle icicle) {
		super.onPostCreate(icicle);
		DebugManager.println(TAG, "====================onPostCreate");
    }
    
    private void ensureViewController() 
    {
        if (_ViewController == null) 
        {
        	_ViewController = new ViewControl(this);
        	_ViewController.setLocalActivityManager(getLocalActivityManager());
            setContentView(_ViewController);
        }
    }
    
    /**
     * Starts or resumes the child activity under id through LocalActivityManager. It uses the
     * child's R.id.root_view if present, detached from its current parent, or else the window's
     * decor view. The view goes to ViewControl.displayNext only if it has no parent, and the cast
     * assumes it is a ViewGroup.
     */
    public void setNextActivity(String id, Intent intent, int type)
    {
    	Window w = getLocalActivityManager().startActivity(id, intent);
        View v = w.findViewById(R.id.root_view);
        if (v == null) {
        	v = w.getDecorView();
        } else {
        	ViewParent parent = v.getParent();
        	if (parent != null && parent instanceof ViewGroup) {
        		((ViewGroup)parent).removeView(v);
        	}
        }
        DebugManager.println(TAG, "view Name======"+v.getClass().getName());
        
        v.requestFocus();
        if (v != null && v.getParent() == null) {
        	v.setVisibility(View.VISIBLE);
        	v.setFocusableInTouchMode(true);
        	((ViewGroup)v).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        	_ViewController.displayNext(v,type);
        }
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
		// The font scale is forced back to 1 after SettingsUtils reapplies its configuration, so
		// the system font size does not change the layout.
		if (newConfig.fontScale != 1) {
			SettingsUtils.updateConfiguration(this);
			newConfig.fontScale = 1;
		}
		super.onConfigurationChanged(newConfig);
    }
    
    /**
	 * 初始化GPS
	 */
	private void initGPS() {
		GpsManager.getInstance(this);
	}
    
    /**
     * Ends the whole process, not just the activity; reached only from onDestroy when
     * PROCESS_IS_KILL is set.
     */
    private void exit() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	DebugManager.println(TAG, "====================onRestoreInstanceState");
    	super.onRestoreInstanceState(state);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	DebugManager.println(TAG, "====================onSaveInstanceState");
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Ids 11 (missing SD card) and 20 (too little space) match checkSDcard. Both dialogs cannot be
     * cancelled, keyListener swallows back, and OK sets the kill flag and finishes.
     */
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 11: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(getString(R.string.check_sdcard_fail));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							Configs.PROCESS_IS_KILL = true;
							finish();
						}
					});
			AlertDialog dialogAlert = builder.create();
			dialog = dialogAlert;
			dialogAlert.setCancelable(false);
			dialogAlert.setOnKeyListener(keyListener);
		}
			break;
		
		case 20: { // store size lower to minimum
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(getString(R.string.check_sdcard_size_fail));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							Configs.PROCESS_IS_KILL = true;
							finish();
						}
					});
			AlertDialog dialogAlert = builder.create();
			dialog = dialogAlert;
			dialogAlert.setCancelable(false);
			dialogAlert.setOnKeyListener(keyListener);
		}
			break;
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}
    
    /**
     * Consumes back so the SD card dialogs cannot be dismissed; other keys pass through.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				return true;
			}
			return false;
		}
	};
    
    public void onStart()
    {
    	super.onStart();
    	DebugManager.println(TAG, "====================onStart");
    }
    
    public void onStop()
    {
    	super.onStop();
    	DebugManager.println(TAG, "====================onStop");
    }
    
    public void onResume()
    {
    	super.onResume();
    	DebugManager.println(TAG, "====================onResume");
    	// Native work resumes only after a successful init: the engine is marked running,
    	// GpsManager is obtained again, and a current MMapActivity child is told about the return.
    	if(ResultContainer.initJNIfinish) {
			MapbarJNI.getInstance(this).setRuning(true);
			initGPS();
			Activity map = getLocalActivityManager().getCurrentActivity();
			if (map != null && map instanceof MMapActivity) {
			MMapActivity mMapActivity = (MMapActivity)map;
			mMapActivity.checkHomeKeyDown();
			}
		}
    }
    
    public void onRestart()
    {
    	super.onRestart();
    	DebugManager.println(TAG, "====================onReStart");
    }
    
    public void onPause()
    {
    	super.onPause();
    	DebugManager.println(TAG, "====================onPause");
    	// Mirrors onResume: GpsManager is destroyed here and obtained again on resume, and a
    	// current MMapActivity child gets onHomeKeyDown.
    	if (ResultContainer.initJNIfinish) {
			MapbarJNI.getInstance(this).setRuning(false);
			GpsManager.getInstance(this).destroy();

			Activity map = getLocalActivityManager().getCurrentActivity();
			if (map != null && map instanceof MMapActivity) {
			MMapActivity mMapActivity = (MMapActivity)map;
			mMapActivity.onHomeKeyDown();
			}
		}

    }
    
    public void onDestroy()
    {
    	super.onDestroy();
    	AudioManager am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	// Restores the speakerphone state saved in onCreate.
    	am.setSpeakerphoneOn(isSpeaker);
    	this.getContentResolver().unregisterContentObserver(m_SMSObserver);
    	if (mTelephonyManager != null) {
    		mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
    	}
    	DebugManager.println(TAG, "====================onDestroy");
    	// Set by every exit dialog, so leaving through one of them kills the process after this
    	// cleanup.
    	if (Configs.PROCESS_IS_KILL) {
			// Clean memory and end process.
			exit();
		}
    }
    
    /**
     * Shuts down the running parts: simulation in a current MMapActivity, GPS, the wakelock, debug
     * output, the image manager, the network receiver, and track recording if one is in progress.
     */
    private void endAppRun() {
		if (getCurrentActivity() instanceof MMapActivity) {
			MMapActivity mMapActivity = (MMapActivity) getCurrentActivity();
			mMapActivity.exitWithSimulation();
		}
		GpsManager.getInstance(this).destroy();
		SettingsUtils.releaseWakelock();
		DebugManager.close();
		MiniImageManager.deactivate();
		ConnectedReceiver.getInstance(this).destroy();
		if (MapbarJNI.getInstance(MainActivity.this) != null) {
			boolean b = MapbarJNI.getInstance(this).isRecording();
			if (b) {
				MapbarJNI.getInstance(this).stopTrack();
			}
		}
	}
    
    private void showErrorAlert(Context context, String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(str);

		builder.setPositiveButton(context.getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Configs.PROCESS_IS_KILL = true;

						finish();
					}
				});

		// Cancelling also finishes with the kill flag set, but the key listener below consumes
		// back, so OK is the usual path.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				Configs.PROCESS_IS_KILL = true;

				finish();

			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				return true;
			}
		});
		builder.show();
	}
    
    /**
	 * 检查系统异常
	 */
	public void checkError() {
		// When a system error is flagged, services are stopped first, and then a dialog names
		// ResultContainer.errFile. Its buttons end the process through onDestroy.
		if (ResultContainer.isSysError) {
			endAppRun();
			String str = String
					.format(getString(R.string.dialog_message42), ResultContainer.errFile);
			showErrorAlert(this, str);
		}
	}
}
