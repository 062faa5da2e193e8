/*
 * Starts the navigation app. It finds the data directory and checks the free space there, reads
 * SIM details, starts the native map engine and checks its license. It then shows a disclaimer, a
 * trial or purchase screen, or an error dialog before moving on to MMapActivity or
 * LoadDataTabActivity. Startup runs from onCreate to onResume, then to init once GPS is on
 * (FirstEnter stops a second run), then through a delayed mHandler message 0 to init2 and finally
 * initView. The trial check uses the saved device record (checkInformbin) or HTTP (checkByNet,
 * downLicense), whose callbacks post codes 0–6 to mHandler2. Most state lives in static fields of
 * ResultContainer, Configs and MMapActivity that other screens share. Setting
 * Configs.PROCESS_IS_KILL before finish() makes onDestroy kill the whole process.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.CountryContainer;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.ExternalInvoke.BaseExternalInvoke;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.LanguageContainer;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.MediaPlayerHandle;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.download.DownLoadManager;
import com.ellaza.android.trybuynavi.download.DownLoadZip;
import com.ellaza.sms.SMSReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;


/**
 * Acts as its own click listener for the disclaimer's accept and cancel buttons. The same
 * disclaimer layout is inflated both on the FROM_WHERE 65 path of onCreate and in init.
 */
public class DisclaimerActivity extends Activity implements View.OnClickListener {
	/**
	 * Prefix that onStop and checkAppRuning match task class names against; APP_PACKAGE holds the
	 * same text and is only used to look up the version name.
	 */
	private static final String PACKAGE = "com.ellaza.android.trybuynavi";
	private static final String TAG = "DisclaimerActivity";
	private static final String APP_PACKAGE = "com.ellaza.android.trybuynavi";
	private TextView mTextView;
	/**
	 * Launch action read by init from the intent extras: 4 when the boolean extra "sms" is true,
	 * otherwise the int extra "adaction". Any value above 0 skips the disclaimer.
	 */
	private int action = 0;
	private boolean bFirstEnterNavi = true;
	/**
	 * Set on the first pass through init. It keeps onResume and the GPS dialog's cancel button
	 * from running init again.
	 */
	private boolean FirstEnter = false;
	/**
	 * External action code: 100 for any intent carrying a data URI, or a code from 2000 to 2008
	 * set by the external-invoke callback. A value above 0 skips the disclaimer and is passed to
	 * MMapActivity as ACTION_FLAG.
	 */
	private int map_action = 0;
	/**
	 * Progress dialog shared by checkByNet and downLicense. Whether it is still showing decides if
	 * an HTTP reply gets acted on at all (see dismissCheckDialog).
	 */
	private ProgressDialog checkProgressDialog;
	private NaviHttpHandler http;
	/**
	 * Empty while the trial check is pending and filled from the server reply. When it is
	 * non-empty, the back key on the progress dialog offers the license-download retry instead of
	 * the trial-check retry.
	 */
	private String license_url = "";
	/**
	 * Dates in yyyy-MM-dd form, taken either from the saved device record or from the server
	 * reply, and written back into slots 12 and 13 of vLine.
	 */
	private String use_time = "";
	private String end_time = "";
	private AlertDialog gpsDialog;
	/**
	 * Kept so that onClick and initParameter can run onCreate again with the same bundle.
	 */
	private Bundle _savedInstanceState;
	/**
	 * True between onResume and onPause; the back key only finishes the activity while this is
	 * true.
	 */
	private boolean isResume;
	private BaseExternalInvoke mBaseExternalInvoke;

	private static final int NOTIFY_ID = 1001;
	/**
	 * Last single-button error dialog and its text. onResume dismisses the dialog and shows the
	 * same text again, so the message comes back after a pause.
	 */
	private Dialog errorAlertDialog;
	private String strShowWord;

	/**
	 * Lines of the locally saved device record. Index 11 holds the bought flag, 12 the use time
	 * and 13 the end time; checkInformbin reads them and mHandler2 rewrites them.
	 */
	private Vector<String> vLine;

	/**
	 * Runs deferred startup work on the main thread: 0 continues with init2, 1 sizes the expanded
	 * view, 2 plays the welcome sound.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				init2();
				break;
			case 1:
				// The expanded view gets half of the longer side. In landscape, 800x480 gives
				// 400x480; in portrait, 480x800 gives 480x400.
				if (ResultContainer.SCREEN_WIDTH > ResultContainer.SCREEN_HEIGHT) {

					MapbarJNI
							.getInstance(DisclaimerActivity.this)
							.initExpandViewSize(ResultContainer.SCREEN_WIDTH / 2,
									ResultContainer.SCREEN_HEIGHT);
				} else {

					MapbarJNI.getInstance(DisclaimerActivity.this)
							.initExpandViewSize(ResultContainer.SCREEN_WIDTH,
									ResultContainer.SCREEN_HEIGHT / 2);
				}
				break;
			case 2:

				// The static flag lets the welcome sound play only once per process, whichever
				// path asks for it.
				if (!MediaPlayerHandle.isPlayWelcome) {
					MediaPlayerHandle.isPlayWelcome = true;
					String soundPath = Configs.MAPBAR_DATA_PATH + "sound/"
							+ "wlcm";
					// A language index inside WELCOME_SOUND_PATH adds a suffix, giving
					// wlcm_<suffix>.mp3. Any larger index falls back to wlcm.mp3.
					if (Configs.SETTINGS_LANGUAGE_TYPE < Configs.WELCOME_SOUND_PATH.length) {
						soundPath += "_"
								+ Configs.WELCOME_SOUND_PATH[Configs.SETTINGS_LANGUAGE_TYPE];
					}
					soundPath += ".mp3";
					MediaPlayerHandle.getInstance().playWelcome(soundPath);
				}
				break;

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		isResume = false;
		// The version label becomes "V" plus the package versionName. If the lookup fails, the
		// previous value of Configs.MAPBAR_VERSION stays.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					APP_PACKAGE,
					PackageManager.GET_CONFIGURATIONS);

			Configs.MAPBAR_VERSION = "V" + pinfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		_savedInstanceState = savedInstanceState;
		setTitle(getString(R.string.app_name));
		MapbarExternal.updateOnlineConfig(this);
		MapbarExternal.onError(this);
		ResultContainer.isBeNaving = false;
		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (this.getIntent() != null) {
			// Runs before the running-task check below, so map_action is already known when an
			// existing task is resumed.
			getOutCallAction(this.getIntent());
			Bundle bundle = this.getIntent().getExtras();
			// FROM_WHERE 65 shows only the disclaimer, with engine sound off, and returns before
			// settings are loaded or the running-task check. onResume also returns early for this
			// case, so init is never reached.
			if (bundle != null && bundle.getInt("FROM_WHERE") == 65) {
				setContentView(R.layout.layer_disclaimer);
				btn_disclaimer_accept = (Button) findViewById(R.id.btn_disclaimer_accept);
				btn_disclaimer_cancle = (Button) findViewById(R.id.btn_disclaimer_cancle);
				cb_hide_disclaimer = (CheckBox) findViewById(R.id.cb_hide_disclaimer);

				btn_disclaimer_accept.setOnClickListener(this);
				btn_disclaimer_cancle.setOnClickListener(this);
				playWelcomeSound();
				MapbarJNI.getInstance(this).enableSound(false);
				return;
			}
		}
		SettingsUtils.init(this);
		SettingsUtils.setLanguage(this);

		setTitle(this.getString(R.string.app_name));
		if (ResultContainer.bNaviRunning) {
			// Bring an already running navigation task to the front instead of starting over
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Looks at up to 10 recent tasks. The first one whose base activity belongs to this
			// package but is not this class is reused.
			List<RunningTaskInfo> taskList = am.getRunningTasks(10);
			if (taskList != null && taskList.size() > 0) {
				String packageName = getPackageName();
				String className = getClass().getName();
				for (int i = 0; i < taskList.size(); i++) {
					RunningTaskInfo task = taskList.get(i);
					String appName = task.baseActivity.getClassName();
					if (appName.startsWith(packageName)
							&& !appName.equals(className)) {
						// With no external action the task is brought back through its base
						// activity. Otherwise its top activity is started with the action in the
						// "adaction" extra, and MMapActivity's static out-call fields are set.
						if (map_action == 0) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setComponent(task.baseActivity);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							DisclaimerActivity.this.finish();
							return;
						}

						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(task.topActivity);
						intent.putExtra("adaction", map_action);
						MMapActivity.outCall = true;
						MMapActivity.outCallAction = map_action;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						DisclaimerActivity.this.finish();
						return;
					}
				}
			}
		}
		// Reached only when no existing task was handed over. From now on, a later launch resumes
		// this session.
		ResultContainer.bNaviRunning = true;

	}

	/**
	 * Shows the disclaimer only when the hide setting is not 1 and neither action nor map_action
	 * is positive; otherwise it adds a full-screen start image. In both cases init2 runs later
	 * through mHandler (after 200 ms or 100 ms), so the new content is set before the engine setup
	 * starts.
	 */
	private void init() {
		FirstEnter = true;

		SettingsUtils.setLanguage(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				// For example, extras with sms=true give 4. Without it, an "adaction" of 2000
				// gives 2000, and a missing extra gives 0.
				action = bundle.getBoolean("sms") ? 4
						: 0;
				if (action == 0) {
					action = bundle.getInt("adaction");
				}

			}
		}
		if (Configs.SETTINGS_HIDE_DISCLAIMER != 1 && (action <= 0)
				&& (map_action <= 0)) {
			setContentView(R.layout.layer_disclaimer);

			setTitle(getString(R.string.title_disclaimer));
			btn_disclaimer_accept = (Button) findViewById(R.id.btn_disclaimer_accept);
			btn_disclaimer_cancle = (Button) findViewById(R.id.btn_disclaimer_cancle);
			cb_hide_disclaimer = (CheckBox) findViewById(R.id.cb_hide_disclaimer);

			btn_disclaimer_accept.setOnClickListener(this);
			btn_disclaimer_cancle.setOnClickListener(this);
			mHandler.sendEmptyMessageDelayed(0, 200);

		} else {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.start);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// addContentView puts the image above whatever content is already set, instead of
			// replacing it.
			addContentView(iv, params);
			mHandler.sendEmptyMessageDelayed(0, 100);
		}
	}

	/**
	 * Does nothing more when checkSDcard fails, because its error dialog already holds the screen.
	 * Otherwise it records SIM data and gets a license code from the engine. It overrides that
	 * code when required zip data is missing, shows the matching dialog or screen, and calls
	 * initView once the license is marked available.
	 */
	private void init2() {
		if (!checkSDcard()) {
			if (NaviSwitch.bCatchLogError) {
				CatchLogError(this);
			}

			if (ResultContainer.getFirstLaunchNavi(this)) {
				MapbarJNI.getInstance(this).deleteMAitalkFiles();
				ResultContainer.setFirstLaunchNavi(this);
			}
			// The stale installer lives next to update.bin, as <data path>userdata/temp.apk, and
			// is deleted on every start.
			File apkFile = new File(
					new File(Configs.MAPBAR_DATA_PATH + "userdata/update.bin")
							.getParent() + "/temp.apk");
			if (apkFile.exists()) {
				apkFile.delete();
			}

			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			int simState = telMgr.getSimState();
			// Sorts the operator code into mobileOperatorID 0, 1 or 2. Without a ready SIM or with
			// an empty code, the previous value stays.
			if (simState == TelephonyManager.SIM_STATE_READY) {
				String operatorID = telMgr.getSimOperator();
				if ((operatorID != null) && (!operatorID.equals(""))) {
					if (operatorID.equals("46000") || operatorID.equals("46002")
							|| operatorID.equals("45412")) {
						ResultContainer.mobileOperatorID = 0;
					} else if (operatorID.equals("46001")) {
						ResultContainer.mobileOperatorID = 1;
					} else {
						ResultContainer.mobileOperatorID = 2;
					}
				}
			}

			// Errors reading the IMEI or IMSI are ignored, and a null IMSI is stored as an empty
			// string.
			try {
				ResultContainer.mHTTPIMEI = telMgr.getDeviceId();
				{
					String imsi = telMgr.getSubscriberId();
					if (imsi == null) {
						imsi = "";
					}
					ResultContainer.mHTTPIMSI = imsi;
				}
			} catch (Exception e) {

			}
			// A registration SMS goes out only when the IMSI differs from the stored one, so a new
			// SIM triggers one and a restart with the same SIM does not.
			if (NaviSwitch.bHaveCallCenter) {
				try {
					String deviceId = "X" + telMgr.getDeviceId();
					String imsi = telMgr.getSubscriberId();
					if (imsi != null) {
						String id = ResultContainer
								.getHistorySimcardId(DisclaimerActivity.this);
						if (id == null || !id.equals(imsi)) {
							CallCenterActivity.sendRegisteredSMS(
									DisclaimerActivity.this, deviceId);
							ResultContainer.setHistorySimcardId(imsi,
									DisclaimerActivity.this);
						}
					}
				} catch (Exception e) {

				}
			}
			// The engine is initialised once per process; later starts only recheck the license.
			if (ResultContainer.initJNIfinish) {
				ResultContainer.licenseCode = MapbarJNI.getInstance(
						DisclaimerActivity.this).checkLicense();
			} else {
				ResultContainer.licenseCode = initJNI();
			}

			// Missing zip data overrides the engine's answer. The first package is checked first
			// and gives 105; the second gives 114.
			if (!ResultContainer.isExtendsZip("基础资源")) {
				ResultContainer.licenseCode = 105;
			} else if (!ResultContainer.isExtendsZip("国家配置文件")) {
				ResultContainer.licenseCode = 114;
			}

			// With isDrawWmk on, any code except 105 and 114 is treated as 0.
			if (NaviSwitch.isDrawWmk
					&& (ResultContainer.licenseCode != 105 && ResultContainer.licenseCode != 114)) {
				ResultContainer.licenseCode = 0;
			}

			ResultContainer.initDeviceInformation(this);
			// The switch runs whenever the license is not yet marked available, and also for 105
			// even when it is. Code 114 with an available license skips the switch and reaches
			// initView directly.
			if (!ResultContainer.isLicenseAvail
					|| ResultContainer.licenseCode == 105) {
				// For example, code 104 gives the error-code text followed by 104, and the version
				// line reads the version label followed by the "V"-prefixed version.
				String errcode = getString(R.string.default_text_errorcode)
						+ ResultContainer.licenseCode;
				String version = getString(R.string.view_text_version)
						+ Configs.MAPBAR_VERSION;

				switch (ResultContainer.licenseCode) {
				case 0:
					ResultContainer.isLicenseAvail = true;
					break;
				case 101:
				case 102:
				case 110:
					showErrorAlert(errcode
							+ getString(R.string.dialog_message104) + version
							+ getString(R.string.default_text_contactus));
					break;
				case 112:
					showErrorAlert(errcode
							+ getString(R.string.dialog_message102) + version
							+ getString(R.string.default_text_contactus));
					break;
				case 103:
					showErrorAlert(errcode
							+ getString(R.string.dialog_message106) + version
							+ getString(R.string.default_text_contactus));
					break;
				case 104:
					// With isAfterActivation on, codes 104 and 111 start the trial check instead
					// of failing outright.
					if (NaviSwitch.isAfterActivation) {
						checkInformbin();
					} else {
						showErrorAlert(errcode
								+ getString(R.string.dialog_message103)
								+ version
								+ getString(R.string.default_text_contactus));
					}
					break;

				case 111:
					if (NaviSwitch.isAfterActivation) {
						checkInformbin();
					} else {
						showErrorAlert(errcode
								+ getString(R.string.dialog_license_notexist)
								+ version
								+ getString(R.string.default_text_contactus));
					}
					break;
				case 105:
					// Both isAfterActivation branches do the same thing: offer the data download
					// when it is enabled, and otherwise show the exit-only notice screen.
					if (NaviSwitch.isAfterActivation) {
						if (NaviSwitch.isOpenDataDownload) {
							showErrorAlert(
									getString(R.string.nodata_extendsdownload),
									getString(R.string.dis_download_data),
									getString(R.string.button_text_exit_dis));
						} else {

							showTryBuyAlert(1,
									"数据提示",
									getString(R.string.nodata_nodownload));
						}
					} else {
						if (NaviSwitch.isOpenDataDownload) {
							showErrorAlert(
									getString(R.string.nodata_extendsdownload),
									getString(R.string.dis_download_data),
									getString(R.string.button_text_exit_dis));
						} else {
							showTryBuyAlert(1,
									"数据提示",
									getString(R.string.nodata_nodownload));
						}
					}
					break;
				case 114:
					// Without the download option the dialog has no positive button, so exit is
					// the only choice.
					if (NaviSwitch.isOpenDataDownload) {
						showErrorAlert(
								getString(R.string.nocountry_download),
								getString(R.string.dis_download_data),
								getString(R.string.button_text_exit_dis));
					} else {
						showErrorAlert(
								getString(R.string.nodata_nodownload), null,
								getString(R.string.button_text_exit_dis));
					}
					break;
				case 106:
				case 107:
				case 108:
				case 109:
				case 113:
					// These codes still allow use once the dialog is closed (see
					// showErrorAlert(String)). The camera setting is forced to 1, which makes
					// initParameter turn monitoring off.
					Configs.SETTINGS_CAMERA = 1;
					showErrorAlert(errcode
							+ getString(R.string.dialog_message105) + version
							+ getString(R.string.default_text_contactus));

					break;

				default:
					break;
				}
			}

			// Codes that only show a dialog leave isLicenseAvail false here; the dialog's buttons
			// call initView later if use is allowed.
			if (ResultContainer.isLicenseAvail) {
				initView();
			}
		}
	}

	private void restoreLastCity() {
		int cityId = ResultContainer.getLastTermData(this);
		Point pt = MapbarJNI.getInstance(this)
				.getCityCenterPointById(cityId);
		if (pt == null || pt.x == 0 || pt.y == 0) {
			return;
		} else {
			ResultContainer.ctrPoint = pt;
			ResultContainer.bLockMap = false;
			MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
		}

	}

	/**
	 * Posts the device id, brand and model and turns the reply into a code for mHandler2. The code
	 * is 0 when error_id and is_in_free are both "000", 4 when is_in_free is "002" and a
	 * license_url came back, 1 for any other is_in_free, 2 for any other error_id, and 3 for a
	 * non-200 status or an empty body.
	 */
	private void checkByNet() {
		showCheckDialog(getString(R.string.dialog_message_getinformation));

		String deviceId = MapbarJNI.getInstance(this).getIMEI();
		StringBuilder url = new StringBuilder(
				"http://home.navi.example/app/?tp=114"
						+ "&dc=" + deviceId + "&di=" + deviceId + "&bc="
						+ ResultContainer.getBrand() + "&mc="
						+ ResultContainer.getModel());
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode,
					String responseStatusLine, byte[] data) {
				// A reply is used only if the progress dialog was still open, so a request the
				// user cancelled with back is dropped.
				if (dismissCheckDialog()) {
					int resultCode = 0;
					int arg1 = 0;
					String description = "";
					if (responseCode == 200 && data != null) {
						// The response fields are picked out of the JSON text by splitting on their keys
						String result = new String(data).trim();
						String[] s;
						// Each field is the text between its key and the next quote. For a body
						// containing "free_day":"7", the split leaves 7"... as s[1], and cutting
						// at the quote gives 7.
						s = result.split("\"description\":\"");
						if (s.length > 1) {
							description = s[1].split("\"")[0];
						}
						s = result.split("\"error_id\":\"");
						String error_id = "";
						if (s.length > 1) {
							error_id = s[1].split("\"")[0];
						}
						String is_in_free = "";
						s = result.split("\"is_in_free\":\"");
						if (s.length > 1) {
							is_in_free = s[1].split("\"")[0];
						}
						int free_day = 0;
						s = result.split("\"free_day\":\"");
						// An empty free_day value leaves arg1 at 0.
						if (s.length > 1 && s[1].split("\"")[0].length() > 0) {
							free_day = Integer.parseInt(s[1].split("\"")[0]);
						}
						arg1 = free_day;

						// Reset before parsing, so a reply without the field keeps the back-key
						// path on the trial-check retry.
						license_url = "";
						s = result.split("\"license_url\":\"");
						if (s.length > 1) {
							license_url = s[1].split("\"")[0];
						}

						s = result.split("\"use_time\":\"");
						if (s.length > 1) {
							use_time = s[1].split("\"")[0];
						}
						s = result.split("\"end_time\":\"");
						if (s.length > 1) {
							end_time = s[1].split("\"")[0];
						}
						if (error_id.equals("000")) {
							if (is_in_free.equals("000")) {
								resultCode = 0;
							}
							else if (is_in_free.equals("002")
									&& license_url.length() > 0) {
								resultCode = 4;
							}
							else {
								resultCode = 1;
							}
						}
						else {
							resultCode = 2;
						}
					}
					else {
						resultCode = 3;
					}
					// Free days go in arg1 and the server description in obj; mHandler2 uses them
					// for codes 0 and 2.
					Message msg = mHandler2.obtainMessage();
					msg.what = resultCode;
					msg.arg1 = arg1;
					msg.obj = description;
					mHandler2.sendMessage(msg);
				}
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Fetches the license from license_url. A 200 reply with a body is saved through
	 * RegisterActivity.saveLicense and reported as 6; anything else is reported as 5.
	 */
	private void downLicense() {
		showCheckDialog(getString(R.string.dialog_message_getlicense));

		http = new NaviHttpHandler(this);
		http.setRequest(license_url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode,
					String responseStatusLine, byte[] data) {
				if (dismissCheckDialog()) {
					int resultCode = 0;
					if (responseCode == 200 && data != null) {
						RegisterActivity.saveLicense(data);
						resultCode = 6;
					}
					else {
						resultCode = 5;
					}
					Message msg = mHandler2.obtainMessage();
					msg.what = resultCode;
					mHandler2.sendMessage(msg);
				}
			}
		});
		http.execute(license_url);
	}

	/**
	 * Retry runs downLicense again; exit sets PROCESS_IS_KILL so onDestroy ends the process.
	 */
	private void showDownLicenseErrorAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.dialog_btn_retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						downLicense();
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_exit_dis),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Configs.PROCESS_IS_KILL = true;
						DisclaimerActivity.this.finish();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Swallow every key except the centre key
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					return false;
				}
				return true;
			}
		});
		builder.show();
	}

	/**
	 * The search key is consumed. Back dismisses the dialog, cancels the running request and opens
	 * the retry dialog for the current stage. Returning false lets the cancelable dialog handle
	 * back as well.
	 */
	private void showCheckDialog(String message) {
		checkProgressDialog = new ProgressDialog(this);
		checkProgressDialog.setMessage(message);
		checkProgressDialog.setIndeterminate(true);
		checkProgressDialog.setCancelable(true);
		checkProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					android.view.KeyEvent evnet) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissCheckDialog();
					http.cancel(true);
					if (license_url.length() == 0) {
						showErrorAlert(getString(R.string.dialog_message_trycanceled),
								getString(R.string.dialog_btn_retry),
								getString(R.string.button_text_exit_dis));
					} else {
						showDownLicenseErrorAlert(getString(R.string.dialog_message_licensecanceled));
					}
				}
				return false;
			}
		});
		checkProgressDialog.show();
	}

	/**
	 * Returns true only when it actually closed a showing dialog; the HTTP callbacks rely on this
	 * as their go-ahead.
	 */
	private boolean dismissCheckDialog() {
		if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
			checkProgressDialog.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Buttons are chosen by their label text. A positive label equal to the retry string runs
	 * checkByNet; any other positive label marks the license available and calls initView. A
	 * negative label equal to the activation string opens registration; any other exits the
	 * process. A null or empty label leaves that button out.
	 */
	private void showErrorAlert(String message, final String positiveStr,
			final String negativeStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setMessage(message);
		builder.setCancelable(false);

		if (positiveStr != null && positiveStr.length() > 0) {
			builder.setPositiveButton(positiveStr,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (positiveStr
									.equals(getString(R.string.dialog_btn_retry))) {
								checkByNet();
							} else {
								ResultContainer.isLicenseAvail = true;
								initView();
							}
						}
					});
		}

		if (negativeStr != null && negativeStr.length() > 0) {
			builder.setNegativeButton(negativeStr,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (negativeStr
									.equals(getString(R.string.dialog_btn_activation))) {
								toRegiste();

							} else {
								Configs.PROCESS_IS_KILL = true;
								DisclaimerActivity.this.finish();
							}
						}
					});
		}

		// Only the centre key reaches the dialog. Every other key, back included, is consumed, and
		// setCancelable(false) keeps it open until a button is pressed.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					return false;
				}
				return true;
			}
		});
		builder.show();
	}

	/**
	 * Handles trial-check results on the main thread. 0 and 1 save the dates and show the trial
	 * prompt, 2 and 3 offer a retry, 4 saves the bought flag and downloads the license, 5 offers a
	 * download retry, and 6 verifies the saved license.
	 */
	private Handler mHandler2 = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (vLine != null) {
					// Padding with blanks up to 14 entries makes indexes 11 to 13 valid for set().
					// Index 11 becomes "false" here and "true" for code 4.
					while (vLine.size() < 14) {
						vLine.addElement(" ");
					}
					vLine.set(11, "false");
					vLine.set(12, use_time);
					vLine.set(13, end_time);
					ResultContainer.saveDeviceInformation(vLine);
				}
				String message = "";
				// An end_time in yyyy-MM-dd form is split on '-' into three parts and rejoined
				// with the year, month and day characters. Without an end_time, the message uses
				// the free-day count from arg1.
				if (end_time != null && !"".equals(end_time)) {
					String[] result = end_time.split("-");
					String endtime = result[0] + "年" + result[1] + "月"
							+ result[2] + "日";
					message = String.format(
							getString(R.string.dialog_message_intry), endtime);
				} else {
					message = String.format(
							getString(R.string.dialog_message_intry), msg.arg1);
				}
				showTryBuyAlert(0,"试用提示",message);
				break;
			case 1:
				if (vLine != null) {
					while (vLine.size() < 14) {
						vLine.addElement(" ");
					}
					vLine.set(11, "false");
					vLine.set(12, use_time);
					vLine.set(13, end_time);
					ResultContainer.saveDeviceInformation(vLine);
				}
				// Both flags are set only on this path.
				ResultContainer.bHaveExpired = true;
				ResultContainer.bContinueUse = true;
				showTryBuyAlert(0,
						"试用提示", getString(R.string.dialog_message_expired));
				break;
			case 2:
				message = String.format(
						getString(R.string.dialog_message_getdatafail),
						(String) msg.obj);
				showErrorAlert(message, getString(R.string.dialog_btn_retry),
						getString(R.string.button_text_exit_dis));
				break;
			case 3:
				showErrorAlert(getString(R.string.dialog_message79),
						getString(R.string.dialog_btn_retry),
						getString(R.string.button_text_exit_dis));
				break;
			case 4:
				if (vLine != null) {
					while (vLine.size() < 14) {
						vLine.addElement(" ");
					}
					vLine.set(11, "true");
					vLine.set(12, use_time);
					vLine.set(13, end_time);
					ResultContainer.saveDeviceInformation(vLine);
				}
				downLicense();
				break;
			case 5:
				showDownLicenseErrorAlert(getString(R.string.dialog_message79));
				break;
			// Accepts the saved license when the engine returns 0 or one of the codes init2 also
			// allows after its dialog (106 to 109 and 113); any other code ends in an exit-only
			// dialog.
			case 6:
				int code = MapbarJNI.getInstance(DisclaimerActivity.this)
						.checkLicense();
				if (code == 0 || code == 106 || code == 107 || code == 108
						|| code == 109 || code == 113) {
					ResultContainer.isLicenseAvail = true;
					initView();
				} else {
					showErrorAlert(getString(R.string.dialog_message_activationfailed)
							+ getString(R.string.dialog_message_servicephone),
							null, getString(R.string.button_text_exit_dis));
				}
				break;
			}
		}

	};

	/**
	 * Registration replaces this screen. PROCESS_IS_KILL is not set here, so the process keeps
	 * running.
	 */
	private void toRegiste() {
		Intent intentRegister = new Intent();
		intentRegister.setClass(this, RegisterActivity.class);
		startActivity(intentRegister);
		DisclaimerActivity.this.finish();
	}

	/**
	 * Dumps the log buffer limited to AndroidRuntime errors and DEBUG info, keeping every line
	 * except "thread attach failed" ones. The text is printed only if some line mentions an
	 * exception or the package marker and some line contains the package name. Afterwards the
	 * buffer is cleared with logcat -c, so the next start sees only new entries. All failures are
	 * swallowed.
	 */
	private void CatchLogError(Context context) {

		String error = "";

		try {

			String packageName = context.getPackageName();

			String log = "";

			boolean ifOurs = false;

			boolean ifException = false;

			List<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-d");
			commandLine.add("-v");
			commandLine.add("time");

			commandLine.add("-s");

			commandLine.add("AndroidRuntime:E");

			commandLine.add("DEBUG:I");

			Process process = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()), 1024);

			String line = bufferedReader.readLine();

			while (line != null) {

				if (line.indexOf("thread attach failed") < 0) {

					log += line + '\n';

				}

				// Each flag is set once, by the first line that matches, and is never cleared.
				if (!ifException) {
					if (line.toLowerCase().indexOf("exception") >= 0
							|| line.toLowerCase().indexOf(
									">>> " + packageName.toLowerCase() + " <<<") >= 0) {
						ifException = true;
					}
				}
				if (!ifOurs) {

					if (line.indexOf(packageName) >= 0) {

						ifOurs = true;

					}

				}

				line = bufferedReader.readLine();

			}
			bufferedReader.close();
			process.destroy();

			if (log.length() > 0) {

				if (ifException) {
					if (ifOurs) {
						error = log;
					}
				}

			}

			// waitFor blocks until the clear finishes before the process handle is released.
			Process clearProcess = Runtime.getRuntime().exec("logcat -c");
			clearProcess.waitFor();
			clearProcess.destroy();

		} catch (Exception e) {

		}
		if (error.length() > 0) {
			DebugManager.println("[w]", error);
		}
	}

	/**
	 * Single-button dialog for license and storage errors. Its text is stored in strShowWord so
	 * onResume can show it again. Close continues to initView for codes 106 to 109 and 113, and
	 * exits the process for any other code, including storage errors that leave the code at its
	 * earlier value.
	 */
	private void showErrorAlert(String word) {

		strShowWord = word;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setMessage(word);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_text_close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (ResultContainer.licenseCode == 106
								|| ResultContainer.licenseCode == 107
								|| ResultContainer.licenseCode == 108
								|| ResultContainer.licenseCode == 109
								|| ResultContainer.licenseCode == 113) {
							ResultContainer.isLicenseAvail = true;
							initView();
						} else {
							Configs.PROCESS_IS_KILL = true;
							DisclaimerActivity.this.finish();
						}
					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					return false;
				}
				return true;
			}
		});
		this.errorAlertDialog = builder.show();
	}

	/**
	 * Codes 105 and 114 go to LoadDataTabActivity with PROCESS_IS_KILL cleared, so finishing does
	 * not kill the process. Otherwise the engine is set up. The activity then finishes if the
	 * engine already handled a positive action, or opens MMapActivity when the disclaimer is
	 * hidden (and action is not 6) or map_action is positive. In every other case the disclaimer
	 * stays up waiting for accept.
	 */
	private void initView() {
		if (ResultContainer.licenseCode == 105) {
			Configs.PROCESS_IS_KILL = false;

			Intent intent = new Intent();
			intent.setClass(this, LoadDataTabActivity.class);
			intent.putExtra("FROM_WHERE", 0);
			startActivity(intent);
			DisclaimerActivity.this.finish();
		} else if (ResultContainer.licenseCode == 114) {
			Configs.PROCESS_IS_KILL = false;

			Intent intent = new Intent();
			intent.setClass(this, LoadDataTabActivity.class);
			intent.putExtra("FROM_WHERE", 0);
			startActivity(intent);
			DisclaimerActivity.this.finish();
		}

		else {

			initParameter();
			playWelcomeSound();
			// action > 0 is checked first, so the engine is asked about the intent only for
			// launches that carry an action.
			if (action > 0
					&& MapbarJNI.getInstance(this).isOnNewIntentFinish(
							getIntent(), this)) {

				this.finish();
			} else if ((Configs.SETTINGS_HIDE_DISCLAIMER == 1)
					&& (action != 6)
					|| map_action > 0) {
				Intent intentMap = new Intent();
				intentMap.setClass(this, MMapActivity.class);
				if (this.getIntent() != null) {
					intentMap.putExtra("ACTION_FLAG", map_action);
				}
				startActivity(intentMap);
				DisclaimerActivity.this.finish();
			}

		}
	}

	private Button btn_disclaimer_accept;
	private Button btn_disclaimer_cancle;
	private CheckBox cb_hide_disclaimer;

	/**
	 * Accept does nothing while the license is not marked available. Otherwise a checked box first
	 * updates a setting through SettingsUtils, then the map opens with the current map_action.
	 * Cancel exits the whole process through onDestroy.
	 */
	public void onClick(View v) {
		int viewID = v.getId();

		switch (viewID) {
		case R.id.btn_disclaimer_accept:
			if (bFirstEnterNavi == false) {
				ResultContainer.setFirstEnterNavi(this);
				onCreate(this._savedInstanceState);
			} else if (ResultContainer.isLicenseAvail) {
				if (cb_hide_disclaimer.isChecked()) {
					SettingsUtils.updateState(this, 12, 1, 0);
				}
				Intent intentMap = new Intent();
				intentMap.setClass(this, MMapActivity.class);
				if (this.getIntent() != null) {
					intentMap.putExtra("ACTION_FLAG", map_action);
				}

				startActivity(intentMap);
				DisclaimerActivity.this.finish();

			}
			break;
		case R.id.btn_disclaimer_cancle:
			Configs.PROCESS_IS_KILL = true;
			DisclaimerActivity.this.finish();
			break;
		}
	}

	/**
	 * Returns true when the storage is missing or too full; an error dialog has then been shown.
	 */
	private boolean checkSDcard() {
		boolean isCheck = false;
		if (!checkDataPath()) {
			showErrorAlert(getString(R.string.check_sdcard_fail));
			isCheck = true;
		} else {
			// Free space is checked against 5 * 1024 * 1024 = 5242880 bytes on the mount root the
			// data path starts with, and a true result means too little space. The first prefix
			// that matches wins, so /mnt/sdcard/extra_sd/mapbar/ is checked at
			// /mnt/sdcard/extra_sd/, not at /mnt/sdcard/.
			if (Configs.MAPBAR_DATA_PATH.startsWith("/mnt/ext_sdcard/")) {
				if (ResultContainer.checkFreeSpaceOfSD("/mnt/ext_sdcard/",
						5 * 1024 * 1024)) {
					showErrorAlert(getString(R.string.check_sdcard_size_fail));
					isCheck = true;
				}
			} else if (Configs.MAPBAR_DATA_PATH.startsWith("/mnt/external1")) {

				if (ResultContainer.checkFreeSpaceOfSD("/mnt/external1/",
						5 * 1024 * 1024)) {
					showErrorAlert(getString(R.string.check_sdcard_size_fail));
					isCheck = true;
				}
			} else if (Configs.MAPBAR_DATA_PATH.startsWith("/mnt/extSdCard/")) {
				if (ResultContainer.checkFreeSpaceOfSD("/mnt/extSdCard/",
						5 * 1024 * 1024)) {
					showErrorAlert(getString(R.string.check_sdcard_size_fail));
					isCheck = true;
				}
			} else if (Configs.MAPBAR_DATA_PATH
					.startsWith("/mnt/sdcard/extra_sd/")) {
				if (ResultContainer.checkFreeSpaceOfSD("/mnt/sdcard/extra_sd/",
						5 * 1024 * 1024)) {
					showErrorAlert(getString(R.string.check_sdcard_size_fail));
					isCheck = true;
				}
			} else if (Configs.MAPBAR_DATA_PATH.startsWith("/sdcard/")) {
				if (ResultContainer.checkFreeSpaceOfSD("/sdcard/",
						5 * 1024 * 1024)) {
					showErrorAlert(getString(R.string.check_sdcard_size_fail));
					isCheck = true;
				}
			} else if (Configs.MAPBAR_DATA_PATH.startsWith("/mnt/sdcard/")) {
				if (ResultContainer.checkFreeSpaceOfSD("/mnt/sdcard/",
						5 * 1024 * 1024)) {
					showErrorAlert(getString(R.string.check_sdcard_size_fail));
					isCheck = true;
				}
			} else {
				if (ResultContainer.checkFreeSpaceOfSD(Configs.MAPBAR_DATA_PATH,
						5 * 1024 * 1024)) {
					showErrorAlert(getString(R.string.check_sdcard_size_fail));
					isCheck = true;
				}
			}

		}
		return isCheck;
	}

	/**
	 * Picks the data root and returns true once one is set. The first candidate in list order that
	 * holds packet.dat wins. Failing that, the first readable mount below is used with mapbar/
	 * appended. The root goes into Configs.MAPBAR_DATA_PATH and DownLoadZip.zipPath, and the root
	 * plus cn/ into DownLoadManager.down_path. It returns false when nothing matches or an
	 * exception is thrown.
	 */
	private boolean checkDataPath() {
		try {
			File file = Environment.getExternalStorageDirectory();
			String packetName = "packet.dat";
			String[] packetPath = { "/sdcard-ext/mapbar/", "/mnt/sdcard-ext/mapbar/", "/sdcard2/mapbar/",
					"/sdcard/mapbar/", "/mnt/sdcard2/mapbar/",
					"/mnt/sdcard/mapbar/", "/sdcard/sd/mapbar/",
					"/sdcard/external/mapbar/", "/flash/mapbar/",
					"/mnt/flash/mapbar/", "/mnt/sdcard/external_sd/mapbar/",
					"/mnt/sdcard/", file.getAbsolutePath() + "/mapbar/", };
			for (String path : packetPath) {
				File f = new File(path + packetName);
				if (f.exists()) {
					Configs.MAPBAR_DATA_PATH = path;
					DownLoadZip.zipPath = path;
					DownLoadManager.down_path = path + "cn/";
					return true;
				} else {
					continue;
				}
			}
			// From here on, a mount is taken even without packet.dat, as long as it exists and is
			// readable.
			if (new File("/mnt/external1/").exists()
					&& new File("/mnt/external1/").canRead()) {
				DownLoadZip.zipPath = "/mnt/external1/mapbar/";
				DownLoadManager.down_path = "/mnt/external1/mapbar/cn/";
				Configs.MAPBAR_DATA_PATH = "/mnt/external1/mapbar/";
				return true;
			} else if (new File("/sdcard-ext/").exists()
					&& new File("/sdcard-ext/").canRead()) {
				DownLoadZip.zipPath = "/sdcard-ext/mapbar/";
				DownLoadManager.down_path = "/sdcard-ext/mapbar/cn/";
				Configs.MAPBAR_DATA_PATH = "/sdcard-ext/mapbar/";
				return true;
			} else if (new File("/mnt/ext_sdcard/").exists()
					&& new File("/mnt/ext_sdcard/").canRead()) {
				DownLoadZip.zipPath = "/mnt/ext_sdcard/mapbar/";
				DownLoadManager.down_path = "/mnt/ext_sdcard/mapbar/cn/";
				Configs.MAPBAR_DATA_PATH = "/mnt/ext_sdcard/mapbar/";
				return true;
			} else if (new File("/mnt/extSdCard/").exists()
					&& new File("/mnt/extSdCard/").canRead()) {
				DownLoadZip.zipPath = "/mnt/extSdCard/mapbar/";
				DownLoadManager.down_path = "/mnt/extSdCard/mapbar/cn/";
				Configs.MAPBAR_DATA_PATH = "/mnt/extSdCard/mapbar/";
				return true;
			} else if (new File("/mnt/sdcard/extra_sd/").exists()
					&& new File("/mnt/sdcard/extra_sd/").canRead()) {
				DownLoadZip.zipPath = "/mnt/sdcard/extra_sd/mapbar/";
				DownLoadManager.down_path = "/mnt/sdcard/extra_sd/mapbar/cn/";
				Configs.MAPBAR_DATA_PATH = "/mnt/sdcard/extra_sd/mapbar/";
				return true;
			} else if (new File("/sdcard/").exists()
					&& new File("/sdcard/").canRead()) {
				DownLoadZip.zipPath = "/sdcard/mapbar/";
				DownLoadManager.down_path = "/sdcard/mapbar/cn/";
				Configs.MAPBAR_DATA_PATH = "/sdcard/mapbar/";
				return true;
			} else if (new File("/mnt/sdcard/").exists()
					&& new File("/mnt/sdcard/").canRead()) {
				DownLoadZip.zipPath = "/mnt/sdcard/mapbar/";
				DownLoadManager.down_path = "/mnt/sdcard/mapbar/cn/";
				Configs.MAPBAR_DATA_PATH = "/mnt/sdcard/mapbar/";
				return true;
			} else if (new File("/mnt/sdcard2/").exists()
					&& new File("/mnt/sdcard2/").canRead()) {
				DownLoadZip.zipPath = "/mnt/sdcard2/mapbar/";
				DownLoadManager.down_path = "/mnt/sdcard2/mapbar/cn/";
				Configs.MAPBAR_DATA_PATH = "/mnt/sdcard2/mapbar/";
				return true;
			} else if (file.exists() && file.canRead()) {
				DownLoadZip.zipPath = file.getAbsolutePath() + File.separator
						+ "mapbar/";
				DownLoadManager.down_path = file.getAbsolutePath()
						+ File.separator + "mapbar/" + "cn/";
				Configs.MAPBAR_DATA_PATH = file.getAbsolutePath()
						+ File.separator + "mapbar/";
				return true;
			}

		} catch (Exception e) {

		}
		return false;
	}

	private int initJNI() {
		// Set before the engine call, so init2 takes the checkLicense path on every later start,
		// even if this init fails.
		ResultContainer.initJNIfinish = true;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Integer division rounds each side down to an even number, so 481 becomes 480 and 800
		// stays 800.
		ResultContainer.SCREEN_WIDTH = display.getWidth() / 2 * 2;
		ResultContainer.SCREEN_HEIGHT = display.getHeight() / 2 * 2;
		if (NaviSwitch.bJNIDebug) {
			MapbarJNI.getInstance(DisclaimerActivity.this).jniDebug(true);
		}
		// The engine's return value serves directly as the license code.
		int right = MapbarJNI.getInstance(this).init(null,
				ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT,
				Configs.MAPBAR_DATA_PATH, Configs.SETTINGS_COUNTRY,
				Configs.SETTINGS_LANGUAGE);
		MapbarJNI.getInstance(this).gpsToMapPoint(0, 0);
		return right;
	}

	/**
	 * Configures the started engine for the current country and language, allocates the map frame
	 * buffer, and fills user data paths, traffic info and display settings. At the end it measures
	 * the bar heights once the layout is drawn.
	 */
	private void initParameter() {
		SMSReceiver.cancelSMSNotify(this);
		MapbarJNI.getInstance(this)
				.setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
		CountryInfo ci = MapbarJNI
				.getInstance(this)
				.getCountryContainer()
				.getCountryInfo(
						MapbarJNI.getInstance(this).getCurrentCountryIndex());

		// Full function is on only for the country directory "cn". Bubble-style road names are
		// turned on for any country other than cn, hk and mo.
		if (ci.mDirName == null || !ci.mDirName.equals("cn")) {
			ResultContainer.bFullFunction = false;
		} else {
			ResultContainer.bFullFunction = true;
		}
		if (!"cn".equals(ci.mDirName) && !"hk".equals(ci.mDirName)
				&& !"mo".equals(ci.mDirName)) {
			MapbarJNI.getInstance(this).setBubbleStyleRoadName();
		}
		if (ci.isLeftHandTraffic) {
			ResParamer.turnIcons = ResParamer.turnIcons_left;
		} else {
			ResParamer.turnIcons = ResParamer.turnIcons_right;
		}

		MapbarJNI.getInstance(this).setTrafficDirection(ci.isLeftHandTraffic);

		LanguageContainer.LanguageInfo li = (LanguageContainer.LanguageInfo) MapbarJNI
				.getInstance(this).getLanguage().getContainer()
				.get(Configs.SETTINGS_LANGUAGE);
		// When the engine's entry for the configured language has a different type, the setting is
		// updated and both the app and the engine are switched to that type.
		if (li != null && li.getType() != Configs.SETTINGS_LANGUAGE_TYPE) {
			SettingsUtils.updateState(this,
					24, li.getType(), 0);
			SettingsUtils.setLanguage(this);
			MapbarJNI.getInstance(this).setLanguage(
					Configs.SETTINGS_LANGUAGE_TYPE);
		}
		ResultContainer.setActivityState(0);
		GpsInfo.mConnectTime = System.currentTimeMillis();
		try {
			// The buffer holds one int per pixel; 480*800 needs 384000 ints, about 1.5 MB. On
			// OutOfMemoryError onCreate runs again and the rest of the setup is skipped.
			ResultContainer.mMapImageRGB = new int[ResultContainer.SCREEN_WIDTH
					* ResultContainer.SCREEN_HEIGHT];
		} catch (OutOfMemoryError e) {
			this.onCreate(_savedInstanceState);
			return;
		}
		MapbarJNI.getInstance(this).initMap(ResultContainer.mMapImageRGB,
				ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);

		checkUseFulAddr();
		String userdataPath = Configs.MAPBAR_DATA_PATH
				+ MapbarJNI.getInstance(this).getCountryDir(
						Configs.SETTINGS_COUNTRY) + "/";
		MiniImageManager.setImagePath(userdataPath);
		LocationPictureManager.setDirs(userdataPath);

		MapbarJNI
				.getInstance(this)
				.initTMC(TMCSettingActivity.isTmcOpen(this), true,
						TMCSettingActivity.getRefreshFrequence(this));
		// The expanded view is sized two seconds later through mHandler message 1.
		mHandler.sendEmptyMessageDelayed(1, 2000);

		if (Configs.SETTINGS_SHOW_EXPANDVIEW == 1) {
			MapbarJNI.getInstance(this).showExpandView(false, 0, 0);
		}
		if (Configs.SETTINGS_CAMERA == 1) {
			MapbarJNI.getInstance(this).setMonitorenable(false);
		}

		ResultContainer.setCenterOffset(this);

		SettingsUtils.updateConfiguration(this);
		CouponManagerActivity.initCouponSetting(this);
		if (Configs.SETTINGS_LIGHT == 0) {
			SettingsUtils.startWakelock(this);
		}
		// A car position outside the current country is replaced by the default centre of the
		// first country in the container, when there is one.
		if (!ResultContainer.isInCurrentCountry(this,
				ResultContainer.mCarPoint.x, ResultContainer.mCarPoint.y)) {
			CountryContainer mCountryContainer = MapbarJNI.getInstance(this)
					.getCountryContainer();
			if (mCountryContainer != null
					&& mCountryContainer.getTotalCount() > 0) {
				int index = 0;
				CountryInfo info = (CountryInfo) mCountryContainer
						.getContainer().elementAt(index);
				ResultContainer.mCarPoint = info.mDefaultCtrPoint;
			}
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTextView = new TextView(this);
		addContentView(mTextView, lp);
		// Posting defers the measurement until the view is attached and laid out, when the window
		// frame holds real values.
		mTextView.post(new Runnable() {
			@Override
			public void run() {
				setStatusTitleBarHeight();
			}
		});
	}

	/**
	 * The status bar height is the top of the visible frame, and the title bar height is the
	 * content view's top minus that. A frame top of 25 with a content top of 75 gives 50.
	 */
	private void setStatusTitleBarHeight() {
		Rect rect = new Rect();
		Window window = getWindow();
		mTextView.getWindowVisibleDisplayFrame(rect);

		ResultContainer.statusBarHeight = rect.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		ResultContainer.titleBarHeight = contentViewTop
				- ResultContainer.statusBarHeight;
	}

	/**
	 * Makes the engine's useful-address list hold at least one entry per resource name. An empty
	 * list, or one with a null item (which is cleared first), is refilled with every name.
	 * Otherwise only the names past the current count are added, so 3 stored and 5 names adds
	 * names 3 and 4. New entries have zero coordinates and 10000 as the fifth argument.
	 */
	private void checkUseFulAddr() {
		boolean needRefill = false;
		int len = MapbarJNI.getInstance(this).getUseFulAddrCount();
		if (len == 0) {
			needRefill = true;
		} else {
			for (int i = 0; i < len; i++) {
				POIObject mPoi = MapbarJNI.getInstance(this).getUseFulAddrItem(
						i);
				if (mPoi == null) {
					needRefill = true;
					MapbarJNI.getInstance(this).clearUseFulAddrAllItems();
					break;
				}
			}
		}
		String[] names = getResources().getStringArray(
				R.array.useful_address_list_name);

		if (needRefill == true) {
			if (names != null) {
				int n = names.length;
				for (int i = 0; i < n; i++) {
					MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0,
							10000, names[i], "", "", "");
				}
			}
		} else {
			for (int i = len; i < names.length; i++) {
				MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0,
						10000, names[i], "", "", "");
			}
		}

	}

	/**
	 * OK opens the system location settings, and onResume shows this dialog again if GPS is still
	 * off. Cancel continues startup through init unless it already ran. Every key is consumed, so
	 * only the buttons close the dialog.
	 */
	private void showOpenGpsAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setMessage(getString(R.string.dialog_message48));
		builder.setPositiveButton(getString(R.string.cmd_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intentSettings = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intentSettings);
					}
				});
		builder.setNegativeButton(getString(R.string.cmd_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!FirstEnter) {
							DisclaimerActivity.this.init();
						}
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				return true;

			}
		});

		gpsDialog = builder.show();
	}

	/**
	 * Queues mHandler message 2 after 50 ms, only when isPhoneRuning is false and
	 * SETTINGS_NAVI_SOUND is 0.
	 */
	private void playWelcomeSound() {
		if (!ResultContainer.isPhoneRuning
				&& Configs.SETTINGS_NAVI_SOUND == 0) {
			mHandler.sendEmptyMessageDelayed(2, 50);
		}
	}

	/**
	 * Ends the whole process, not just this activity, so statics such as ResultContainer start
	 * fresh on the next launch.
	 */
	private void exit() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	/**
	 * Back is always consumed. It finishes and kills the process only while resumed and with the
	 * disclaimer setting at 0.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& Configs.SETTINGS_HIDE_DISCLAIMER == 0 && isResume) {
			Configs.PROCESS_IS_KILL = true;
			DisclaimerActivity.this.finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	/**
	 * When checkAppRuning is false, the engine is paused and an ongoing notification is posted for
	 * the first task whose base activity belongs to this package. The notification points at that
	 * task's top activity if it is also ours, and otherwise at its base. Engine sound is muted and
	 * navigation is marked as running in the background.
	 */
	@Override
	public void onStop() {

		if (!checkAppRuning()) {

			stopApp();
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			List<RunningTaskInfo> taskList = am.getRunningTasks(10);
			if (taskList != null && taskList.size() > 0) {

				for (int i = 0; i < taskList.size(); i++) {
					RunningTaskInfo task = taskList.get(i);
					if (task.baseActivity.getClassName().startsWith(PACKAGE)) {
						if (task.topActivity.getClassName()
								.startsWith(PACKAGE)) {
							showNotification(NOTIFY_ID, task.topActivity);
						} else {
							showNotification(NOTIFY_ID, task.baseActivity);
						}

						if (ResultContainer.bSoundEnable) {
							MapbarJNI.getInstance(this).enableSound(false);
						}
						ResultContainer.bNavigationBackground = true;
						break;
					}
				}
			}
		}

		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	/**
	 * Removes the background notification first. The FROM_WHERE 65 case only restores the error
	 * dialog; the normal path also handles GPS and startup.
	 */
	@Override
	public void onResume() {

		cancelNotify(this);
		if (this.getIntent() != null) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null && bundle.getInt("FROM_WHERE") == 65) {
				super.onResume();
				isResume = true;
				DebugManager.println(TAG, "====================onResume");

				if (errorAlertDialog != null && errorAlertDialog.isShowing()) {
					errorAlertDialog.dismiss();
				}

				if (strShowWord != null && strShowWord.length() > 0) {
					showErrorAlert(strShowWord);
				}
				return;

			}
		}
		// Startup continues here only with GPS on. With GPS off, the settings prompt is shown
		// unless it is already up.
		if (ResultContainer.isGPSOpen(this) && !FirstEnter) {
			init();
		}

		if (!ResultContainer.isGPSOpen(this)
				&& !(gpsDialog != null && gpsDialog.isShowing())) {
			showOpenGpsAlert();
		}

		super.onResume();
		isResume = true;
		DebugManager.println(TAG, "====================onResume");

		if (errorAlertDialog != null && errorAlertDialog.isShowing()) {
			errorAlertDialog.dismiss();
		}

		if (strShowWord != null && strShowWord.length() > 0) {
			showErrorAlert(strShowWord);
		}
		MapbarExternal.onResume(this);

	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		isResume = false;
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
		MapbarExternal.onPause(this);
	}

	/**
	 * Only paths that set PROCESS_IS_KILL before finishing end the process here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
		if (Configs.PROCESS_IS_KILL) {
			exit();
		}
	}

	/**
	 * Returns true only when the foremost task's top activity belongs to this package and is not
	 * SysErrDialogActivity. Any exception, such as an empty task list, counts as not running.
	 */
	private boolean checkAppRuning() {

		try {
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			RunningTaskInfo info = am.getRunningTasks(1).get(0);
			String activityName = info.topActivity.getClassName();
			if (activityName.equals("com.ellaza.android.trybuynavi.SysErrDialogActivity")) {
				return false;
			}
			if (activityName.startsWith(PACKAGE)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void stopApp() {
		if (MapbarJNI.getInstance(this) != null) {
			MapbarJNI.getInstance(this).setRuning(false);
		}
		if (!ResultContainer.isPhoneRuning) {
			SettingsUtils.releaseWakelock();
		}
	}

	/**
	 * Tapping the notification relaunches the given component with flags that reuse its task.
	 * FLAG_AUTO_CANCEL removes it on tap, and cancelNotify in onResume removes it when this screen
	 * returns.
	 */
	private void showNotification(int id, ComponentName component) {

		Notification notification = new Notification(R.drawable.mapbar,
				getResources().getString(R.string.app_name),
				System.currentTimeMillis());

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		notification.setLatestEventInfo(this, this.getString(R.string.app_name),
				this.getString(R.string.app_running), contentIntent);

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFY_ID, notification);

	}

	private void cancelNotify(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(NOTIFY_ID);
	}

	/**
	 * Reads the saved device record. A bought flag of "true" triggers an online check. Otherwise
	 * the saved dates decide between the trial prompt and the expired prompt, and an incomplete
	 * record or unparseable dates fall back to checkByNet.
	 */
	private void checkInformbin() {

		vLine = ResultContainer.getLocalFileContent();

		String isBuy = "false";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (vLine != null && vLine.size() > 11) {
			isBuy = vLine.get(11);
		}
		// A record with 12 entries or fewer keeps isBuy at "false".
		if (isBuy.equals("true")) {
			checkByNet();
		} else if (vLine != null) {
			if (vLine.size() > 13) {
				String gpsTime = vLine.get(12);
				String endTime = vLine.get(13);

				try {
					Date use_time_temp = df.parse(gpsTime);
					Date end_time_temp = df.parse(endTime);
					use_time = gpsTime;
					end_time = endTime;
					// An end date 10 days after the use date gives 864000000 ms, and dividing by
					// 1000, 60, 60 and 24 gives 10 in arg1. Equal dates count as expired.
					if (end_time_temp.after(use_time_temp)) {

						// Remaining trial days
						Message msg = mHandler2.obtainMessage();
						msg.what = 0;
						msg.arg1 = Integer.parseInt(""
								+ (end_time_temp.getTime() - use_time_temp
										.getTime()) / 1000 / 60 / 60 / 24);
						mHandler2.sendMessage(msg);

					} else {

						Message msg = mHandler2.obtainMessage();
						msg.what = 1;
						mHandler2.sendMessage(msg);

					}
				} catch (ParseException e) {
					e.printStackTrace();
					checkByNet();
				}
			} else {
				checkByNet();
			}
		} else {
			// With no saved record, a blank one is saved and the check runs again on it.
			ResultContainer.saveDeviceInformation(" ");
			checkInformbin();
		}

	}

	/**
	 * Replaces the whole screen with the try-buy layout. Type 0 offers continue or activate. Type
	 * 1 shows only an OK button, which exits the process, with a small web view added below the
	 * notice.
	 */
	private void showTryBuyAlert(final int action, String title, String message) {
		setContentView(R.layout.layer_try_buy);
		Button topbtn = (Button) findViewById(R.id.try_buy_top);
		TextView textnotice = (TextView) findViewById(R.id.tv_notice);
		TextView view = (TextView) findViewById(R.id.try_buy_phone);
		Button okbtn = (Button) findViewById(R.id.try_buy_ok);
		Button goonbtn = (Button) findViewById(R.id.try_buy_goon);
		Button regbtn = (Button) findViewById(R.id.try_buy_reg);

		switch (action) {
		case 0:
			okbtn.setVisibility(View.GONE);
			goonbtn.setText(getString(R.string.dialog_btn_continuetotry));
			regbtn.setText(getString(R.string.dialog_btn_activation));
			goonbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Continuing marks the license available. With the disclaimer hidden, initView
					// runs directly; otherwise init shows the disclaimer again and its init2 pass
					// reaches initView.
					ResultContainer.isLicenseAvail = true;
					if (Configs.SETTINGS_HIDE_DISCLAIMER == 1) {
						initView();
					} else {
						DisclaimerActivity.this.init();
					}
				}
			});
			regbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toRegiste();

				}
			});
			break;
		case 1:
			okbtn.setVisibility(View.VISIBLE);
			goonbtn.setVisibility(View.GONE);
			regbtn.setVisibility(View.GONE);
			okbtn.setText("确      定");
			StringBuffer sb = new StringBuffer();
			sb.append("<a href='http://td.navi.example'><font color='#2828FF' size='4px'>http://td.navi.example</font></a>");
			WebView wv = new WebView(this);
			wv.setBackgroundColor(Color.parseColor("#DFE7F2"));
			wv.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8",
					null);
			ViewGroup vg = (ViewGroup) findViewById(R.id.ll_main);
			vg.addView(wv);
			okbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Configs.PROCESS_IS_KILL = true;
					DisclaimerActivity.this.finish();
				}
			});
			break;
		}

		topbtn.setText(title);
		textnotice.setText(message);
	}

	/**
	 * Any intent data URI first sets map_action to 100. The external-invoke handler built from the
	 * intent may then overwrite it, through its callback, with a method code, or reset it to 0
	 * when no objects arrive.
	 */
	public void getOutCallAction(Intent intent) {
		if (intent.getData() != null) {
			map_action = 100;
			MMapActivity.outCallAction = map_action;
		}
		mBaseExternalInvoke = new BaseExternalInvoke(this, intent, null) {

			@Override
			public void onResponseDataFromExternal(int scheme,
					List<Object> otherObjs, List<Object> objs, int method) {
				if (objs != null && objs.size() > 0) {
					com.ellaza.android.search.poi.POIObject poi = new com.ellaza.android.search.poi.POIObject();
					com.ellaza.android.POIObject poitemp = new com.ellaza.android.POIObject();

					switch (method) {
					// One POI becomes the start point. Several become Configs.pointList plus a
					// name and address list, where a null or empty address is replaced by fixed
					// placeholder text.
					case 2000:
						map_action = 2000;
						poi = (com.ellaza.android.search.poi.POIObject) objs
								.get(0);

						if (objs.size() == 1) {
							Configs.outCallStartpoi = com.ellaza.android.POIObject
									.clonePOI((com.ellaza.android.search.poi.POIObject) poi,
											poitemp);
						} else {
							ArrayList<HashMap<String, String>> nameAndAddrs = new ArrayList<HashMap<String, String>>();
							Vector<com.ellaza.android.POIObject> pointList = new Vector<com.ellaza.android.POIObject>();
							for (int i = 0; i < objs.size(); i++) {
								poi = (com.ellaza.android.search.poi.POIObject) objs
										.get(i);
								com.ellaza.android.POIObject poi1 = new com.ellaza.android.POIObject();
								pointList.add(com.ellaza.android.POIObject
										.clonePOI(poi, poi1));

								HashMap<String, String> s = new HashMap<String, String>();
								s.put("poiName", poi.getName());
								if (poi.getAddress() != null
										&& !"".equals(poi.getAddress())) {
									s.put("poiAddr", poi.getAddress());
								} else {
									s.put("poiAddr", "暂无地址信息");
								}
								nameAndAddrs.add(s);

							}
							Configs.pointList = pointList;
							Configs.poisNamesAndAddrs = nameAndAddrs;

							if (ResultContainer.bNaviRunning) {
								// Only the most recent task is examined
								ActivityManager am = (ActivityManager) DisclaimerActivity.this
										.getSystemService(ACTIVITY_SERVICE);
								List<RunningTaskInfo> taskList = am
										.getRunningTasks(10);
								if (taskList != null && taskList.size() > 0) {
									String packageName = DisclaimerActivity.this
											.getPackageName();
									String className = MMapActivity.class
											.getName();
									String thisClassName = DisclaimerActivity.class
											.getName();
									for (int i = 0; i < taskList.size(); i++) {
										RunningTaskInfo task = taskList.get(i);
										String appName = task.topActivity
												.getClassName();
										// Another screen of this app on top gets the action
										// through a relaunch. If this activity is on top, only the
										// static fields are set. In any other case the map
										// activity held by DownLoadManager, if there is one, is
										// told to recheck the action and route.
										if (appName.startsWith(packageName)
												&& !appName.equals(className)
												&& !appName
														.equals(thisClassName)) {
											Intent intent = new Intent(
													Intent.ACTION_MAIN);
											intent.addCategory(Intent.CATEGORY_LAUNCHER);
											intent.setComponent(task.topActivity);
											intent.putExtra("adaction",
													map_action);
											MMapActivity.outCall = true;
											MMapActivity.outCallAction = map_action;
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											DisclaimerActivity.this.startActivity(intent);
											DisclaimerActivity.this.finish();
											break;
										} else if (appName
												.equals(thisClassName)) {
											MMapActivity.outCall = true;
											MMapActivity.outCallAction = map_action;
											break;
										} else {
											MMapActivity.outCall = true;
											MMapActivity.outCallAction = map_action;
											if (DownLoadManager.getMvActivity() != null) {
												DownLoadManager
														.getMvActivity().map_action = map_action;
												DownLoadManager.getMvActivity()
														.checkAction();
												DownLoadManager.getMvActivity()
														.checkViewRoute();
											}
											break;
										}

									}
								}
							}
						}
						break;
					case 2001:
						map_action = 2001;

						Object poi2 = objs.get(0);

						Configs.outCallStartpoi = com.ellaza.android.POIObject
								.clonePOI(
										(com.ellaza.android.search.poi.POIObject) poi2,
										poitemp);
						break;
					case 2002:
						map_action = 2002;
						com.ellaza.android.search.poi.POIObject poi3 = (com.ellaza.android.search.poi.POIObject) objs
								.get(0);
						Configs.outCallStartpoi = com.ellaza.android.POIObject
								.clonePOI(poi3, poitemp);
						break;
					case 2003:
						map_action = 2003;
						// The first object's text becomes the phone number.
						Configs.phoneNum = (String) objs.get(0).toString();
						break;
					case 2004:
						map_action = 2004;
						String data = (String) objs.get(0);
						// The comma-separated string is split, so "a,b,c" gives three entries in
						// Configs.result.
						Configs.result = data.split(",");
						break;
					case 2005:
						map_action = 2005;
						// One POI gets fixed placeholder text when its name or address is null or
						// empty.
						if (objs.size() == 1) {
							poi = (com.ellaza.android.search.poi.POIObject) objs
									.get(0);
							Configs.outCallStartpoi = com.ellaza.android.POIObject
									.clonePOI(poi, poitemp);
							String name = Configs.outCallStartpoi.getName();
							if (name == null || "".equals(name)) {
								Configs.outCallStartpoi.setName("目的地");
							}
							String address = Configs.outCallStartpoi
									.getAddress();
							if (address == null || "".equals(address)) {
								Configs.outCallStartpoi.setAddress("未知道路");
							}
						} else {
							ArrayList<HashMap<String, String>> nameAndAddrs = new ArrayList<HashMap<String, String>>();
							Vector<com.ellaza.android.POIObject> pointList = new Vector<com.ellaza.android.POIObject>();
							poi = new com.ellaza.android.search.poi.POIObject();
							for (int i = 0; i < objs.size(); i++) {
								poi = (com.ellaza.android.search.poi.POIObject) objs
										.get(i);
								com.ellaza.android.POIObject poi1 = new com.ellaza.android.POIObject();
								pointList.add(com.ellaza.android.POIObject
										.clonePOI(poi, poi1));

								HashMap<String, String> s = new HashMap<String, String>();
								s.put("poiName", poi.getName());
								String addr = poi.getAddress();
								// Only an empty address is replaced here; a null address is stored
								// as is.
								if ("".equals(addr)) {
									s.put("poiAddr", "暂无地址信息");
								} else {
									s.put("poiAddr", poi.getAddress());
								}
								nameAndAddrs.add(s);

							}
							Configs.pointList = pointList;
							Configs.poisNamesAndAddrs = nameAndAddrs;

							if (ResultContainer.bNaviRunning) {
								ActivityManager am = (ActivityManager) DisclaimerActivity.this
										.getSystemService(ACTIVITY_SERVICE);
								List<RunningTaskInfo> taskList = am
										.getRunningTasks(10);
								if (taskList != null && taskList.size() > 0) {
									String packageName = DisclaimerActivity.this
											.getPackageName();
									String className = MMapActivity.class
											.getName();
									String thisClassName = DisclaimerActivity.class
											.getName();
									for (int i = 0; i < taskList.size(); i++) {
										RunningTaskInfo task = taskList.get(i);
										String appName = task.topActivity
												.getClassName();
										if (appName.startsWith(packageName)
												&& !appName.equals(className)
												&& !appName
														.equals(thisClassName)) {
											Intent intent = new Intent(
													Intent.ACTION_MAIN);
											intent.addCategory(Intent.CATEGORY_LAUNCHER);
											intent.setComponent(task.topActivity);
											intent.putExtra("adaction",
													map_action);
											MMapActivity.outCall = true;
											MMapActivity.outCallAction = map_action;
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											DisclaimerActivity.this.startActivity(intent);
											DisclaimerActivity.this.finish();
											break;
										} else if (appName
												.equals(thisClassName)) {
											MMapActivity.outCall = true;
											MMapActivity.outCallAction = map_action;
											break;
										} else {
											MMapActivity.outCall = true;
											MMapActivity.outCallAction = map_action;
											if (DownLoadManager.getMvActivity() != null) {
												DownLoadManager
														.getMvActivity().map_action = map_action;
												DownLoadManager.getMvActivity()
														.checkAction();
												DownLoadManager.getMvActivity()
														.checkViewRoute();
											}
											break;
										}

									}
								}
							}
						}
						break;
					case 2006:
						// Codes 2006 and 2009 both become 2005 and set both a start and an end POI
						// from the first two objects.
						map_action = 2005;
						poi = new com.ellaza.android.search.poi.POIObject();
						poi2 = (com.ellaza.android.search.poi.POIObject) objs
								.get(0);
						Object poi_destination = (com.ellaza.android.search.poi.POIObject) objs
								.get(1);
						Configs.outCallStartpoi = com.ellaza.android.POIObject
								.clonePOI(
										(com.ellaza.android.search.poi.POIObject) poi2,
										poitemp);
						Configs.outCallEndpoi = com.ellaza.android.POIObject
								.clonePOI(
										(com.ellaza.android.search.poi.POIObject) poi_destination,
										new com.ellaza.android.POIObject());
						break;
					case 2007:
						map_action = 2007;
						poi2 = (com.ellaza.android.search.poi.POIObject) objs
								.get(0);
						poi_destination = (com.ellaza.android.search.poi.POIObject) objs
								.get(1);
						Configs.outCallStartpoi = com.ellaza.android.POIObject
								.clonePOI(
										(com.ellaza.android.search.poi.POIObject) poi2,
										poitemp);
						Configs.outCallEndpoi = com.ellaza.android.POIObject
								.clonePOI(
										(com.ellaza.android.search.poi.POIObject) poi_destination,
										new com.ellaza.android.POIObject());
						break;
					case 2008:
						map_action = 2008;
						poi2 = (com.ellaza.android.search.poi.POIObject) objs
								.get(0);
						Configs.outCallStartpoi = com.ellaza.android.POIObject
								.clonePOI(
										(com.ellaza.android.search.poi.POIObject) poi2,
										poitemp);
						break;
					case 2009:
						map_action = 2005;
						new com.ellaza.android.search.poi.POIObject();
						poi2 = (com.ellaza.android.search.poi.POIObject) objs
								.get(0);
						poi_destination = (com.ellaza.android.search.poi.POIObject) objs
								.get(1);
						Configs.outCallStartpoi = com.ellaza.android.POIObject
								.clonePOI(
										(com.ellaza.android.search.poi.POIObject) poi2,
										poitemp);
						Configs.outCallEndpoi = com.ellaza.android.POIObject
								.clonePOI(
										(com.ellaza.android.search.poi.POIObject) poi_destination,
										new com.ellaza.android.POIObject());
						break;

					default:
						break;
					}
				} else {
					// An empty result resets map_action to 0, which also clears the 100 set for
					// intent data.
					map_action = 0;
				}
			}

			@Override
			public void onRequestStateChanged(int scheme) {

			}
		};
	}

}
