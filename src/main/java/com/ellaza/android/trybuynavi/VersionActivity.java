/*
 * Shows an about screen: it fills software, engine and data version and data vendor texts from
 * Configs and the MapbarJNI engine, hides most info rows when ResultContainer.bFullFunction is
 * false, and pads texts and stacks rows vertically when Configs.SETTINGS_LANGUAGE_TYPE is nonzero.
 * The title-bar back button and the back key both go through backActivity, which picks the next
 * screen from the FROM_WHERE extra that onCreate reads. In onStop, if the foreground task no
 * longer shows one of the app's activities, the engine is marked stopped. If one of up to ten
 * recent tasks belongs to the app, an ongoing notification reopening it is posted, engine sound is
 * muted when enabled, and navigation is flagged as backgrounded.
 */
package com.ellaza.android.trybuynavi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.List;

public class VersionActivity extends MTitleSubActivity {
	private static final String TAG = "VersionActivity";
	/**
	 * Starts at -1 and is changed only by getFormWhere; any value other than 97 makes backActivity
	 * open ViewActivity.
	 */
	private int from_where = -1;
	private static final String PACKAGE = "com.ellaza.android.trybuynavi";
	private static final String APP_PACKAGE = "com.ellaza.android.trybuynavi";
	/**
	 * The same id is used for every post, so a later notification replaces the earlier one instead
	 * of adding a second.
	 */
	private static final int NOTIFY_ID = 1001;
	private TextView tv_data_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_version);


		TextView email = (TextView) findViewById(R.id.customer_service_email);
		// The underline comes from the HTML tag; tapping is handled by the listener below, which
		// opens a send chooser.
		email.setText(Html.fromHtml("<u>support@navi.example</u>"));
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SEND with type text/plain and the address in EXTRA_EMAIL lets any app
				// that accepts plain-text sends appear in the chooser.
				Intent intent_email = new Intent(Intent.ACTION_SEND);
				intent_email.setType("text/plain");
				intent_email.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "support@navi.example" });
				startActivity(Intent.createChooser(intent_email, ""));
			}
		});

		// When bFullFunction is false these rows are set to GONE, so they take no space in the
		// layout.
		if (!ResultContainer.bFullFunction) {// 判断是否为试用版
			findViewById(R.id.tmc_versionInfo).setVisibility(View.GONE);// tmc版本信息
			findViewById(R.id.v_engineVersion).setVisibility(View.GONE);// 引擎版本
			findViewById(R.id.v_data_version2).setVisibility(View.GONE);// 数据提供商
			findViewById(R.id.v_data_version3).setVisibility(View.GONE);// tmc技术支持
			findViewById(R.id.v_data_version4).setVisibility(View.GONE);// tmc信息更新
			findViewById(R.id.v_data_version5).setVisibility(View.GONE);// 官方网址
			findViewById(R.id.v_data_version6).setVisibility(View.GONE);// 图吧论坛
			findViewById(R.id.v_data_version7).setVisibility(View.GONE);// 客服电话
			findViewById(R.id.v_data_version8).setVisibility(View.GONE);// 客服EMAIL
		}

		setCustomTitle();
		setTitle(R.string.title_version_info);
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backActivity();
			}
		});

		// Fills from_where from the launch extras before either back handler can run.
		getFormWhere();

		// 软件版本
		TextView tv_softVersion = (TextView) findViewById(R.id.tv_softVersion);
		tv_softVersion.setText(Configs.MAPBAR_VERSION);

		// 引擎版本
		String engineVersion = MapbarJNI.getInstance(this).getEngineVersion();
		TextView tv_engineVersion = (TextView) findViewById(R.id.tv_engineVersion);
		tv_engineVersion.setText("V" + engineVersion);

		// 地图或数据版本
		String version = MapbarJNI.getInstance(this).getDataVersion ();
		tv_data_version = (TextView) findViewById (R.id.tv_data_version);
		tv_data_version.setText (version);
		
		// 地图或数据提供商
		String provider = MapbarJNI.getInstance(this).getDataVendor ();
		TextView tv_data_provider = (TextView) findViewById (R.id.tv_data_provider);
		tv_data_provider.setText (provider);

		// For a nonzero language setting every label is rewritten with leading spaces, overwriting
		// the texts set above; setViewOrientation stacks the same rows vertically for that
		// setting.
		if (Configs.SETTINGS_LANGUAGE_TYPE != 0) {
			tv_softVersion.setText ("    " + Configs.MAPBAR_VERSION);
			tv_engineVersion.setText ("    V" + engineVersion);
			// Only a non-empty version is padded; a null or empty one keeps the text set earlier.
			if (version != null && !"".equals (version)) {
				tv_data_version.setText ("    " + version);
			}
			tv_data_provider.setText ("    " + provider);
			((TextView) findViewById (R.id.publication)).setText ("     "
					+ getString (R.string.view_text_license_operate_no));
			((TextView) findViewById (R.id.examination_mark)).setText ("     "
					+ getString (R.string.view_text_publication_no));
			((TextView) findViewById (R.id.view_text_mapbartechnology))
					.setText ("     "
							+ getString (R.string.view_text_mapbartechnology));
			((TextView) findViewById (R.id.view_text_tmcupdateby))
					.setText ("     "
							+ getString (R.string.view_text_tmcupdateby));
			((TextView) findViewById (R.id.data_update)).setText ("     "
					+ getString (R.string.view_text_updateby));
			((TextView) findViewById (R.id.official_website))
					.setText ("     http://mobile.navi.example");
			((TextView) findViewById (R.id.forum))
					.setText ("     http://bbs.navi.example");
			((TextView) findViewById (R.id.customer_service_phone))
					.setText ("     000-00000000");
			((TextView) findViewById (R.id.customer_service_email)).setText (TextUtils.concat ("     ",
					Html.fromHtml ("<u>support@navi.example</u>")));
			((TextView) findViewById (R.id.customer_service_email)).setAutoLinkMask (Linkify.EMAIL_ADDRESSES);
		}

	}

	/**
	 * 获取来自哪里
	 */
	private void getFormWhere() {
		// Bundle.getInt returns 0 for a missing key, so extras without FROM_WHERE give 0, while no
		// extras leave -1; both take the default branch in backActivity.
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle tmpBundle = tmpIntent.getExtras();
			if (tmpBundle != null) {
				from_where = tmpBundle.getInt("FROM_WHERE");
			}
		}
	}

	/**
	 * 返回Activity
	 */
	private void backActivity() {
		Intent intentView;
		Intent functionIntent;
		// 97 returns to SoftFunctionActivity; every other value, including -1 and 0, opens
		// ViewActivity with CURRENT_ITEM 66. Both branches finish this screen so it does not stay
		// on the back stack.
		switch (from_where) {
		case 97:
			functionIntent = new Intent();
			functionIntent.setClass(this, SoftFunctionActivity.class);
			startActivity(functionIntent);
			finish();
			break;

		default:
			intentView = new Intent();
			intentView.setClass(this, ViewActivity.class);
			intentView.putExtra("CURRENT_ITEM", 66);
			startActivity(intentView);
			finish();
			break;
		}

	}

	/**
	 * 系统按钮系统键
	 */
	public boolean onKeyDown(int iKeyCode, KeyEvent key_event) {
		// Back is consumed here so the platform's default finish does not run; navigation goes
		// through backActivity. Other keys go to the superclass.
		boolean bReturn = false;
		switch (iKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			bReturn = true;
			break;
		default:
			bReturn = super.onKeyDown(iKeyCode, key_event);
			break;
		}
		return bReturn;
	}

	/**
	 * 设置线性布局的方向
	 */
	public void setViewOrientation() {
		// Called from onResume, so the layout follows the current language setting each time the
		// screen returns: nonzero stacks each row's children vertically, zero lays them side by
		// side.
		if (Configs.SETTINGS_LANGUAGE_TYPE != 0) {
			((LinearLayout) findViewById(R.id.tv_softV))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_engineVersion))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_data_version))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_data_version2))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_data_version3))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_data_version4))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_data_version5))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_data_version6))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_data_version7))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.v_data_version8))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.view_text_softprovide))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.view_text_dataprovide))
					.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout) findViewById(R.id.tmc_versionInfo))
					.setOrientation(LinearLayout.VERTICAL);

		} else {

			((LinearLayout) findViewById(R.id.tv_softV))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_engineVersion))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_data_version))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_data_version2))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_data_version3))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_data_version4))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_data_version5))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_data_version6))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_data_version7))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.v_data_version8))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.view_text_softprovide))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById(R.id.view_text_dataprovide))
					.setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout) findViewById (R.id.tmc_versionInfo))
					.setOrientation (LinearLayout.HORIZONTAL);

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		// Runs before super.onStop. checkAppRuning is false when the foreground top activity is
		// outside the app package, is SysErrDialogActivity, or the lookup throws.
		if (!checkAppRuning()) {
			stopApp();
			/**
			 * add Notification
			 */
			String myPkgName = "";
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Scans up to the ten most recent tasks and stops at the first whose base activity is
			// in the package; if none matches, no notification is posted and the sound and
			// background flags stay as they were.
			List runningTasks = am.getRunningTasks(10);
			if (runningTasks != null && runningTasks.size() > 0) {
				for (int i = 0; i < runningTasks.size(); i++) {
					ActivityManager.RunningTaskInfo rt = (ActivityManager.RunningTaskInfo) runningTasks
							.get(i);
					myPkgName = rt.baseActivity.getClassName();
					if (myPkgName.startsWith(PACKAGE)) {
						// Targets the task's top activity when it belongs to the package,
						// otherwise falls back to the task's base activity.
						myPkgName = rt.topActivity.getClassName();
						if (myPkgName.startsWith(PACKAGE)) {
							showNotification(NOTIFY_ID, rt.topActivity);
						} else {
							showNotification(NOTIFY_ID, rt.baseActivity);
						}
						if (ResultContainer.bSoundEnable) {
							MapbarJNI.getInstance(this).enableSound(false);
						}
						// The break limits each stop to at most one notification and one state
						// change.
						ResultContainer.bNavigationBackground = true;
						break;
					}
				}
			}
		}
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// Reapplied on every resume, after onCreate has filled the texts.
		setViewOrientation();
		MapbarExternal.onResume(this);
	}

	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
	
	
	/*** 是否是当前程序运行 ***/
	private boolean checkAppRuning() {
		boolean bAppRuning = false;
		try {
			ActivityManager.RunningTaskInfo rt;
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Only the most recent task is inspected; an empty list makes get(0) throw, which the
			// catch turns into false.
			List runningTasks = am.getRunningTasks(1);
			rt = (ActivityManager.RunningTaskInfo) runningTasks.get(0);
			String className = rt.topActivity.getClassName();

			// The error dialog counts as not running even though its class is in the package.
			if (!className.equals("com.ellaza.android.trybuynavi.SysErrDialogActivity")) {
				if (className.startsWith(APP_PACKAGE)) {
					bAppRuning = true;
				}
			}
		} catch (Exception ex) {

		}
		return bAppRuning;
	}

	/***
	 * 停止引擎运行并释放唤醒锁
	 */
	private void stopApp() {
		// Marks the engine as not running; the wake lock is released only when
		// ResultContainer.isPhoneRuning is false.
		if (MapbarJNI.getInstance(this) != null) {
			MapbarJNI.getInstance(this).setRuning(false);
		}
		if (!ResultContainer.isPhoneRuning) {
			SettingsUtils.releaseWakelock();
		}

	}
	
	
	private void showNotification(int NOTE_ID, ComponentName topActivity) {
		int icon = R.drawable.mapbar;
		NotificationManager mNotificationManager;
		// Uses the older Notification constructor with setLatestEventInfo; the timestamp is the
		// moment of posting.
		Notification notification = new Notification(icon, getResources()
				.getString(R.string.app_name), System.currentTimeMillis());
		// Hide the notification after its selected
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(topActivity);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
		// instead of stacking a new copy, and NEW_TASK lets the launch from the notification start
		// or join the app's task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_running), contentIntent);
		// ONGOING keeps the entry in the ongoing section; AUTO_CANCEL removes it once tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTE_ID, notification);

	}



}
