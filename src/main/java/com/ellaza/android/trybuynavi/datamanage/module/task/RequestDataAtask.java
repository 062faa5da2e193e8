/*
 * Runs the startup license and trial-data check, then shows the matching screen. doTask saves
 * device info, refreshes the local data list and picks one of three paths. A validated license
 * goes straight to the data-state check. An old user, or a pending update flag, gets an online
 * license update through LicenseCheck. Anyone else takes the trial path: stored trial dates are
 * checked, or, if none are stored, fetched over HTTP, saved by mHandler2 and checked again.
 * Network and server errors go through mHandler or mHandler2 to retry/exit dialogs. Results reach
 * the UI through the static mapViewEvent and the static flags of LicenseCheckResult.
 */
package com.ellaza.android.trybuynavi.datamanage.module.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.util.DeviceInfoUtil;
import com.ellaza.android.trybuynavi.map.view.MapViewEvent;
import com.ellaza.android.trybuynavi.map.view.TryBuyPrompt;
import com.ellaza.android.trybuynavi.pay.module.task.MobileInfo;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.URLConfigs;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An AsynchTask whose doTask starts the license flow; later steps run from handler messages, HTTP
 * callbacks and dialog buttons on the same instance.
 */
public class RequestDataAtask extends AsynchTask {

	/**
	 * Static, so a single view-event target serves every instance; it must be set through
	 * setMapViewEvent for any UI update to happen.
	 */
	private static MapViewEvent mapViewEvent = null;

	private TryBuyPrompt tryBuyPrompt;

	public static void setMapViewEvent(MapViewEvent mapViewEvent) {
		RequestDataAtask.mapViewEvent = mapViewEvent;
	}

	public RequestDataAtask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
	}

	/**
	 * 检查授权结果
	 */
	boolean isCheckLicense = true;

	/**
	 * Chooses what the error dialog's retry button does: true repeats LicenseCheck.updateLicense,
	 * false repeats the trial-data request in checkNetData.
	 */
	public boolean isCheckLicense() {
		return isCheckLicense;
	}

	public void setCheckLicense(boolean isCheckLicense) {
		this.isCheckLicense = isCheckLicense;
	}

	public static final String FIRST_START = "first_start";

	/**
	 * 授权信息
	 */
	public static String TRY_USE_TIME_DATA = "use_time";
	/**
	 * Keys in the default SharedPreferences. End and current time are written by mHandler2 after a
	 * successful request; gps_time is only read here and, when empty, is replaced by current_time.
	 */
	public static String TRY_END_TIME_DATA = "end_time";
	public static String TRY_CURRENT_TIME_DATA = "current_time";
	public static String TRY_GPS_TIME_DATA = "gps_time";

	/**
	 * Filled by checkNetData's response listener and read by mHandler2. A field missing from a
	 * response keeps its previous value, which starts as "".
	 */
	private String use_time = "";
	private String end_time = "";
	private String current_time = "";
	private static final String FIRST_FRIEND_EVENT = "FIRST_FRIEND_EVENT";

	@Override
	protected void doTask() {
		String deviceId=((NaviApplication)(context.getApplicationContext())).getIMEI();
		
		// Stores the IMEI in the format made by LicenseCheck.changeImei, not this class's
		// changeImei.
		DeviceInfoUtil.saveDeviceInfo(context,
				LicenseCheck.changeImei(deviceId), true, false);

		/* 刷新本地数据 */
		DataManager dataManager = new DataManager(context, null);
		dataManager.requestDataList();

		/* 内存状态恢复初始 */
		LicenseCheck.updateCacheState(context, false);

		// 授权信息校验
		if (!LicenseCheck.isValidateLicense()) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			Boolean isOldUser = DeviceInfoUtil.isOldUser();
			// Flag that forces a license update once; it is cleared at the end of this branch even
			// when the device was offline and no update ran.
			boolean isUpdate = sp.getBoolean("update_license", false);
			if (isOldUser || isUpdate) {// 老用户或版本更新
				// 授权信息更新
				if (!NetInfoUtil.getInstance().isNetLinked()) {
					// Offline: marks retry as a license update and sends message 0 so mHandler
					// shows the network error dialog.
					setCheckLicense(true);
					mHandler.sendEmptyMessage(0);
				} else {
					LicenseCheck.updateLicense(context,
							new LicenseCheck.LicenseHandle() {

								@Override
								public void onLicenseUpdate(
										String cityName) {

									// The callback passes a status word in cityName: "fail" falls
									// back to the trial path, "netfail" or "serverfail" shows the
									// retry dialog, "success" marks the check done and refreshes
									// the map view.
									if ("fail"
											.equalsIgnoreCase(cityName)) {
										licenseNewUser();
									} else if ("netfail"
											.equalsIgnoreCase(cityName)
											|| "serverfail"
													.equalsIgnoreCase(cityName)) {
										setCheckLicense(true);
										mHandler.sendEmptyMessage(0);
										showOrDisProgress(false);
									} else if ("success"
											.equalsIgnoreCase(cityName)) {

										LicenseCheck
												.updateDataState("");
										setCheckDataState();
										
										showOrDisProgress(false);
										
										
										LicenseCheckResult.checkLicense_complete = true;
										mapViewEvent.qhGudiViewViewupDate();
									}

								}
							});
				}

				if (isUpdate) {
					sp.edit().putBoolean("update_license", false).commit();
				}

			} else {// 新用户
				licenseNewUser();
			}

		} else {// 判断手机授权是否可用
			// With a validated license the check is done at once; if the phone's license is not
			// usable, nothing happens in this branch.
			if (LicenseCheckResult.isLicenseValidate) {
				showOrDisProgress(false);
				LicenseCheckResult.checkLicense_complete = true;

				setCheckDataState();
			}
		}

		// A camera right without a validated license also takes the trial path, so licenseNewUser
		// can run twice in one doTask.
		if (LicenseCheckResult.isCameraRight
				&& !LicenseCheckResult.isLicenseValidate) {
			licenseNewUser();
		}

		/* 内存状态恢复初始 */
		LicenseCheck.updateCacheState(context, false);

		// Marks local data as loaded once the checks above have started, even if network callbacks
		// are still pending.
		DataManager
				.setLoadedData(true);

		
		
	}

	/**
	 * true marks the license check complete and refreshes the try-and-buy view; false clears the
	 * completion flag.
	 */
	private void isShowTryAndBuyView(boolean isShowState) {
		if (isShowState) {
			LicenseCheckResult.checkLicense_complete = true;
			if(mapViewEvent!=null){
				mapViewEvent.tryandbuyViewupDate();
			}
			
		}else{
			LicenseCheckResult.checkLicense_complete = false;
		}
	}
	
	/**
	 * 显示数据下载界面
	 */
	public void isShowDataDownView(){
		if(mapViewEvent!=null){
			mapViewEvent.showDataDownHandlerView();
		}
		
	}
	
	private void showOrDisProgress(boolean isShow){
		if(mapViewEvent!=null){
			mapViewEvent.showOrDisProgressDialog(isShow);
		}
		
	}
	
	
	/**
	 * Only when both the stored end time and current time are empty does it go online; if either
	 * is stored, the saved dates are checked instead. checkLicense is set false so a retry
	 * re-requests trial data.
	 */
	private void licenseNewUser() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		String end_time_r = prefs.getString(TRY_END_TIME_DATA, "");
		String current_time_r = prefs.getString(TRY_CURRENT_TIME_DATA, "");
		if (StringUtil.isNull(current_time_r)
				&& StringUtil.isNull(end_time_r)) {
			setCheckLicense(false);
			// 可否上网
			if (!NetInfoUtil.getInstance().isNetLinked()) {
				// 不能上网，提示网络错误
				mHandler.sendEmptyMessage(0);

			} else {
				checkNetData();
			}
		} else {
			checkTryDataPower();
		}
	}

	/**
	 * 校验试用数据的使用期限
	 */
	private void checkTryDataPower() {
		// Compares the stored end date with a reference day, both parsed as yyyy-MM-dd. The trial
		// counts as active only when the end is strictly after the reference, so an end date equal
		// to the reference day means it has expired.
		String use_time_r;
		String end_time_r;

		String current_time_r;
		String gps_time_r;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		use_time_r = prefs.getString(TRY_USE_TIME_DATA, "");
		end_time_r = prefs.getString(TRY_END_TIME_DATA, "");
		current_time_r = prefs.getString(TRY_CURRENT_TIME_DATA, "");
		gps_time_r = prefs.getString(TRY_GPS_TIME_DATA, "");

		Date use_time_temp = null;
		Date end_time_temp = null;

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		boolean isGpsTimeNull = StringUtil.isNull(gps_time_r);
		try {

			if (isGpsTimeNull) {
				// The GPS date is preferred; without it the server's current time from the last
				// request is used.
				gps_time_r = current_time_r;
			}
			use_time_temp = df.parse(gps_time_r);
			end_time_temp = df.parse(end_time_r);

			// The trial flag is recomputed only while no license is validated; otherwise it keeps
			// its earlier value.
			if (!LicenseCheckResult.isLicenseValidate) {
				if (end_time_temp.after(use_time_temp)) {
					LicenseCheckResult.NaviDataState_TryData = true;
				} else {
					LicenseCheckResult.NaviDataState_TryData = false;
				}
			}

			isNetError = false;
			// Reaching here counts as a completed check, so the try-and-buy view is shown whether
			// or not the trial is active.
			isShowTryAndBuyView(!isNetError);

			if (LicenseCheckResult.NaviDataState_TryData) {
				LicenseCheck.updateDataState("");
				setCheckDataState();
			} 

		} catch (ParseException e1) {
			e1.printStackTrace();
			// Unparsable or empty dates, for example a stored current time with an empty end time,
			// make it fetch fresh trial data from the server.
			checkNetData();
		}
	}

	/**
	 * 请求试用数据
	 */
	private void checkNetData() {
		String deviceId=((NaviApplication)(context.getApplicationContext())).getIMEI();
		// Query parameters go straight onto the base URL; dc and di both carry the same formatted
		// IMEI.
		StringBuilder url = new StringBuilder(URLConfigs.CHECK_TRY_DATA_URL);
		url.append("tp=" + 150 + "&");
		url.append("dc=" + changeImei(deviceId) + "&");
		url.append("di=" + changeImei(deviceId) + "&");
		url.append("bc=" + MobileInfo.getMark() + "&");
		url.append("mc=" + MobileInfo.getModel());
		HttpHandler http = new MapHttpHandler(context);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);

		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				String description = "";
				int what = 0;
				if (HttpURLConnection.HTTP_OK == responseCode) {
					if (data != null) {
						String result = new String(data);
						result = result.trim();

						// Each field is cut out by splitting on the text "key":" and keeping what
						// comes before the next quote, so a response holding "error_id":"000"
						// yields 000. Values cannot contain a quote.
						String[] temp = result.split("\"description\":\"");
						String[] result_temp;
						if (temp.length > 1) {
							result_temp = temp[1].split("\"");
							description = result_temp[0];
						}

						String error_id_r = "";
						temp = result.split("\"error_id\":\"");
						if (temp.length > 1) {
							result_temp = temp[1].split("\"");
							error_id_r = result_temp[0];
						}

						temp = result.split("\"current_time\":\"");
						if (temp.length > 1) {
							result_temp = temp[1].split("\"");
							current_time = result_temp[0];
						}

						temp = result.split("\"use_time\":\"");
						if (temp.length > 1) {
							result_temp = temp[1].split("\"");
							use_time = result_temp[0];
						}

						temp = result.split("\"end_time\":\"");
						if (temp.length > 1) {
							result_temp = temp[1].split("\"");
							end_time = result_temp[0];
						}

						// Result codes for mHandler2: 0 for success, 2 when the server reports
						// another error id, 3 for an empty body or a non-200 status.
						if (error_id_r.equals("000")) {
							// 更新显示
							what = 0;
						} else {
							// 系统繁忙
							what = 2;
						}

					} else {
						what = 3;
					}

				} else {
					what = 3;
				}

				// The handler posts the result to its Looper, so preferences and dialogs are
				// handled there and not on the HTTP callback thread.
				Message msg = mHandler2.obtainMessage();
				msg.what = what;
				msg.obj = description;
				mHandler2.sendMessage(msg);
			}

		});
		http.execute(url.toString());
	}

	/**
	 * 将IMEI格式化为 xxxxxx-xx-xxxxxx 形式
	 */
	public static String changeImei(String imei) {
		// Blank or null gives " - - ". Shorter IDs are padded with zeros before cutting, so "123"
		// becomes "123000-00-000000"; for longer IDs, characters after the fourteenth are dropped.
		if (imei == null || "".equals(imei.trim())) {
			imei = " - - ";
		} else {
			if (imei.length() < 14) {
				imei += "00000000000000";
			}
			imei = imei.substring(0, 6) + "-" + imei.substring(6, 8) + "-"
					+ imei.substring(8, 14);
		}
		return imei;
	}

	/**
	 * 检查授权信息状态
	 */
	public static Dialog netDialog = null;
	/**
	 * Set true whenever a network error dialog is raised, and false on retry or after a successful
	 * date check.
	 */
	private boolean isNetError = false;
	/**
	 * Static and cleared by the dismiss and cancel listeners, so the next showCheckDialog builds a
	 * new dialog.
	 */
	private static ProgressDialog checkProgressDialog;

	/**
	 * Message 0 shows the network error dialog, 1 shows the progress dialog and 2 dismisses it.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isNetError = true;
				showErrorAlert();
				break;

			case 1:
				showCheckDialog();
				break;

			case 2:
				dismissCheckDialog();
				break;

			default:
				break;
			}
		}
	};

	private void showCheckDialog() {
		if (checkProgressDialog == null)
			checkProgressDialog = new ProgressDialog(context);
		checkProgressDialog.setMessage(" 联网获取授权信息，请稍候... ");
		checkProgressDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						checkProgressDialog = null;
					}
				});
		checkProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						checkProgressDialog = null;
					}
				});
		checkProgressDialog.show();

	}

	protected void dismissCheckDialog() {
		if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
			checkProgressDialog.dismiss();
			checkProgressDialog = null;
		}
	}

	/**
	 * 网络错误，重试,退出
	 * 
	 */
	protected void showErrorAlert() {
		// The dialog is shown before setContentView replaces its layout with the custom one; it is
		// made non-cancelable so the user must pick retry or exit.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		netDialog = dialog;
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.navi_dialog_delete);

		TextView dialogTitle = (TextView) dialog
				.findViewById(R.id.route_dialog_title);
		dialogTitle.setText(R.string.mapbar_prompt);

		TextView dialogConetent = (TextView) dialog.findViewById(R.id.tv_txt1);
		dialogConetent.setText(R.string.dialog_message79);

		TextView btn_retry = (TextView) dialog
				.findViewById(R.id.route_dialog_confirm);
		btn_retry.setText(R.string.dialog_btn_retry);

		TextView btn_cacel = (TextView) dialog
				.findViewById(R.id.route_dialog_cancel);
		btn_cacel.setText(R.string.button_text_exit_dis);

		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showOrDisProgress(true);
				isNetError = false;
				// On success this retry only hides the progress view and marks the check complete;
				// it does not update the data state or the map view the way doTask does.
				if (isCheckLicense()) {
					LicenseCheck.updateLicense(context,
							new LicenseCheck.LicenseHandle() {

								@Override
								public void onLicenseUpdate(
										String cityName) {
									if ("fail"
											.equalsIgnoreCase(cityName)) {
										licenseNewUser();
									} else if ("netfail"
											.equalsIgnoreCase(cityName)
											|| "serverfail"
													.equalsIgnoreCase(cityName)) {

										setCheckLicense(true);
										mHandler.sendEmptyMessage(0);
										showOrDisProgress(false);
									} else if ("success"
											.equalsIgnoreCase(cityName)) {
										
										showOrDisProgress(false);
										LicenseCheckResult.checkLicense_complete = true;
									}

								}
							});
				} else {
					checkNetData();
				}
			}
		});

		btn_cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mapViewEvent!=null){
					mapViewEvent.exit();
				}
			}
		});

	}

	/**
	 * 处理试用数据请求结果
	 */
	private Handler mHandler2 = new Handler() {
		// Case 0 saves the parsed dates and re-runs checkTryDataPower on them; the GPS time is not
		// written.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = sp.edit();

				edit.putString(TRY_USE_TIME_DATA, use_time);
				edit.putString(TRY_END_TIME_DATA, end_time);

				edit.putString(TRY_CURRENT_TIME_DATA, current_time);
				edit.commit();

				checkTryDataPower();
				break;

			case 2:
				showSystemError();
				showOrDisProgress(false);
				break;
			case 3:
				// A network failure here makes the retry button re-request trial data, not update
				// the license.
				setCheckLicense(false);
				isNetError = true;
				showErrorAlert();
				showOrDisProgress(false);
				break;
			}
		};

	};




	/**
	 * 系统繁忙，重试,退出
	 * 
	 */
	protected void showSystemError() {
		// Unlike showErrorAlert, retry here always re-requests trial data, whatever isCheckLicense
		// holds.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		netDialog = dialog;
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.navi_dialog_delete);

		TextView dialogTitle = (TextView) dialog
				.findViewById(R.id.route_dialog_title);
		dialogTitle.setText(R.string.mapbar_prompt);

		TextView dialogConetent = (TextView) dialog.findViewById(R.id.tv_txt1);
		dialogConetent.setText(R.string.dialog_message80);

		TextView btn_retry = (TextView) dialog
				.findViewById(R.id.route_dialog_confirm);
		btn_retry.setText(R.string.dialog_btn_retry);

		TextView btn_cacel = (TextView) dialog
				.findViewById(R.id.route_dialog_cancel);
		btn_cacel.setText(R.string.button_text_exit_dis);

		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showOrDisProgress(true);
				checkNetData();
			}
		});

		btn_cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mapViewEvent!=null){
					mapViewEvent.exit();
				}
			}
		});
	}
	
	/**
	 * 数据不可进入时显示数据下载界面
	 */
	private void setCheckDataState(){
		// When local data does not allow entry, the data download view is shown instead.
		if (!DataManager.isAllowEntry()) {
			isShowDataDownView();
		}
	}
}
