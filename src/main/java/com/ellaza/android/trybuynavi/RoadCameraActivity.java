/*
 * Checks the locally recorded data version against a server, then downloads newer data and, when
 * one is offered, a license file. The device description is read from a file on external storage
 * in which every line is a run of space-separated binary numbers, one per character. checkData
 * decodes those lines, buildRequestUrl turns selected lines plus a GUID from the native layer into
 * a request, and requestData posts it and parses the JSON reply into a CMRRight for
 * updateUIHandler, which picks a dialog, a free download or a rights strategy. Downloads run on a
 * worker thread that reports to cmrLoadHandler and writes the new version back into the file,
 * while license replies arrive at mHandler2. The dialogs, the current http task and the volatile
 * download flags are shared by all of these paths, and isRusume limits dialog work to the resumed
 * state.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.CmrVersionInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.alipay.client.PayResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.trybuynavi.download.DownLoadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PayResultListener so a payment outcome comes back through onResult, which can restart
 * the whole check by clicking the download button.
 */
public class RoadCameraActivity extends MSubActivity implements PayResultListener {
	/**
	 * Both device files are resolved against the external storage root; when both exist,
	 * system_ok.bin wins for reading here and for writing in saveDeviceInformation.
	 */
	private final String Inform_Bin = "mapbar/other/" + "inform.bin";
	private final String System_Ok_Bin = "mapbar/other/system_ok.bin";
	private final String CMR_Path = "mapbar/cn/china/";
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; 6 and 7 are also the message
	 * codes getLicense sends to mHandler2.
	 */
	private final int Config_Lost = 0;
	private final int Config_Error = 1;
	private final int Config_Waitting = 2;
	private final int Config_Net_Error = 3;
	private final int Config_No_Ver = 4;
	private final int Config_Newest_Ver = 5;
	private final int Config_Cmr_Load_Ok = 6;
	private final int Config_Cmr_Pay_Ok = 7;
	private final int LOST_GUID = 8;
	private final int CONFIG_NULL = 9;
	private final int Config_Reqesting = 11;
	private final int URL_ERROR = 99;
	/**
	 * Template with seven positional slots that buildRequestUrl fills in order: dc, di, mv, cv,
	 * bc, mc and gc.
	 */
	private String reqCmrRightUrl = "http://192.168.0.165:9084/app/?tp=119&dc=%1$s&di=%2$s&mv=%3$s&cv=%4$s&bc=%5$s&mc=%6$s&gc=%7$s&rt=1";
	/**
	 * Two decimals followed by a space, so 12.5 is printed as "12.50 " before the unit is
	 * appended.
	 */
	private DecimalFormat df = new DecimalFormat("##0.00 ");
	/**
	 * Unit appended to the progress text; the download thread switches it to KB when the file
	 * rounds to under 0.1 MB.
	 */
	private String dataSzieUint = " M";
	private Button btn_down;
	private Button btn_cancel;
	private TextView tv1;
	private TextView tv2;
	private TextView tv_cur_ver;
	private TextView tv_last_ver;
	private TextView tv_desc;
	private TextView tv_pay_desc;
	protected Vector<String> inform_Ok_bin;
	private Dialog alertDialog;
	
	private CmrVersionInfo mCmrInfo;
	/**
	 * Created for the 003, 004 and 005 replies and by the license button; kept so that onResult
	 * can close its dialog after payment.
	 */
	private IRightStrategy IRigth;
	private ProgressDialog checkProgressDialog;// 检测等待窗口
	AlertDialog payOrLicenseDialog;
	/**
	 * Static, so it is shared by every instance; it is set to the server's newest version before a
	 * free download and written to the device file when that download ends.
	 */
	private static String cmrVersion;
	/**
	 * Checked by the worker after every chunk, so clearing it stops the loop; volatile because the
	 * worker thread and the main thread both touch it.
	 */
	private volatile boolean cmrLoadTheadRunning = false;
	/**
	 * Marks a download in progress; the pay dialog's download button does nothing while it is
	 * true.
	 */
	private volatile boolean cmrLoadRunning = false;
	/**
	 * Display size of the download, already rounded to one decimal in MB or KB to match
	 * dataSzieUint.
	 */
	private float mFileSize;
	/**
	 * Raw byte count from Content-Length, used as the denominator of the progress percentage.
	 */
	private double dataSize;

	/**
	 * Most recent HTTP task; the cancel listeners of the spinners and the Back key of
	 * showDelayDialog4Http cancel whichever request this holds.
	 */
	private NaviHttpHandler http;
	private Handler updateUIHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// updateUIHandler is created before checkData runs because the response listener posts to
		// it, and initView must come first so mCmrInfo and the text views exist when a reply is
		// handled.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_road_camera);
		// Created on the main thread, so replies posted from the HTTP listener are turned into UI
		// there: -1 for a non-200 status and 0 carrying a parsed CMRRight.
		updateUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case URL_ERROR:
					if (flashDialog != null && flashDialog.isShowing()) {
						flashDialog.dismiss();
					}
					showDialog(Config_Error);
					break;
				// cancel rather than dismiss also fires the spinner's cancel listener, which
				// cancels the current http task.
				case -1:// 网络请求不成功
					if (flashDialog != null && flashDialog.isShowing()) {
						flashDialog.cancel();
					}
					showDialog(Config_Net_Error);
					break;
				case 0:// 正常
					if (flashDialog != null && flashDialog.isShowing()) {
						flashDialog.dismiss();
					}
					// error_id is tested before ret_code; 001 shows the config-lost dialog and 002
					// the network error, and both leave the switch at once.
					CMRRight cmrRight = (CMRRight) msg.obj;
					if (cmrRight.error_id.equalsIgnoreCase("001")) {
						showDialog(Config_Lost);
						break;
					} else if (cmrRight.error_id.equalsIgnoreCase("002")) {
						showDialog(Config_Net_Error);
						break;
					} else {
						// The version placeholder from requestData means no old data exists, so
						// the size slot shows "0"; otherwise it shows the size in MB, e.g. 4.7
						// printed as "4.70 ".
						if(cmrRight.cur_ver.equalsIgnoreCase("无")){
							tv_last_ver
							.setText(getString(
									R.string.enhance_road_camera_last_ver_info,
									"0",
									cmrRight.last_ver));
						}else{
							tv_last_ver
							.setText(getString(
									R.string.enhance_road_camera_last_ver_info,
									cmrRight != null ? df
											.format(cmrRight.cmr_new_data_len)
											: "0",
									cmrRight.last_ver));
						}
					}
					// The current-version label is only given text here; it stays hidden, as
					// initView left it, unless the 002 branch below makes it visible.
					if (!cmrRight.cur_ver.equalsIgnoreCase("无")) {
						tv_cur_ver
								.setText(getString(
										R.string.enhance_road_camera_cur_ver_info,
										cmrRight == null ? "" : cmrRight.cur_ver));
					}
					// Drops any queued copy of this same reply object so it is not handled twice.
					updateUIHandler.removeMessages(0, msg.obj);
					// ret_code picks the outcome: 000 downloads the newest data for free together
					// with its license URL, 001 reports no matching version, 002 reports the data
					// is current, and 003, 004 and 005 hand the reply to the rights strategy.
					if (cmrRight.ret_code.equalsIgnoreCase("000")) {
						// 免费下载
						cmrVersion = cmrRight.last_ver;
						loadCmrData2(cmrRight.new_data_url, cmrRight.license_url);
					} else if (cmrRight.ret_code.equalsIgnoreCase("001")) {
						showDialog(Config_No_Ver);
					} else if (cmrRight.ret_code.equalsIgnoreCase("002")) {
						// 已是最新版本
						tv_cur_ver
								.setText(R.string.enhance_road_camera_ver_desc_new);
						tv_cur_ver.setVisibility(View.VISIBLE);
						tv_last_ver.setVisibility(View.GONE);
						showDialog(Config_Newest_Ver);
					} else if (cmrRight.ret_code.equalsIgnoreCase("005")) {
						IRigth = new Zero3IRightStrategy();
						IRigth.doRight(cmrRight, RoadCameraActivity.this);
					} else if (cmrRight.ret_code.equalsIgnoreCase("003")
							|| cmrRight.ret_code.equalsIgnoreCase("004")) {
						IRigth = new Zero3IRightStrategy();
						IRigth.doRight(cmrRight, RoadCameraActivity.this);
					}
					break;

				default:
					break;
				}

			}
		};
		initView();
		checkData();
	}

	/**
	 * 构造购买对话框
	 */
    private Dialog buildLoadDialog(final String oldCmrVer,
                                       final String oldCmrUrl, final String licenseUrl) {
        // The dialog is built once and reused, so the click listeners keep the URL and version
        // captured on the first call.
        if (payOrLicenseDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.dialog_message61));
            ScrollView ll=(ScrollView) View.inflate(this, R.layout.layout_road_camera_pay_or_down, null);
            TextView  pay_title =(TextView) ll.findViewById(R.id.tv_rc_pay_title);
            pay_title.setText(getString(R.string.enhance_road_camera_pay_load_old,oldCmrVer));
            Button cmrLoadBtn=(Button) ll.findViewById(R.id.btn_rc_down);
            cmrLoadBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The old-version download carries no license URL, so no license is fetched
					// after it.
					if (!cmrLoadRunning) {
						loadCmrData2(oldCmrUrl, null);
					}
				}
			});
            Button cmrLicenseBtn=(Button) ll.findViewById(R.id.btn_rc_down_license);
            cmrLicenseBtn.setTag(licenseUrl);
            cmrLicenseBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The strategy is given null instead of a server reply on this path.
					IRigth = new Zero3IRightStrategy();
					IRigth.doRight(null, RoadCameraActivity.this);					
				}
			});
            // Cancelling also closes any waiting spinner still left from the request.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (flashDialog != null && flashDialog.isShowing()) {
						flashDialog.dismiss();
					}
				}
			});
            builder.setView(ll);
            payOrLicenseDialog = builder.create();
        }
        if (!payOrLicenseDialog.isShowing()) {
            payOrLicenseDialog.show();
        }
        return payOrLicenseDialog;
    }
    
	private void initView() {
		// Version text and GUID come from the native layer once per screen; mCmrInfo may be null,
		// which the labels and buildRequestUrl guard against.
		mCmrInfo=MapbarJNI.getInstance(this).getCmrDataVersionInfo();
		cmrLoadRunning = false;
		// onCreateDialog builds nothing while isRusume is false, which is the case during
		// onCreate.
		showDialog(Config_Waitting);
		tv_last_ver = (TextView) findViewById(R.id.tv_rc_last_ver);
		tv_last_ver.setText(getString(
				R.string.enhance_road_camera_last_ver_info, "0"));

		tv_cur_ver = (TextView) findViewById(R.id.tv_rc_cur_ver);
		tv_cur_ver.setText(getString(
				R.string.enhance_road_camera_cur_ver_info, mCmrInfo == null ? "0"
						: mCmrInfo.cmrInfo));
		// Kept hidden until a reply reports an installed version.
		tv_cur_ver.setVisibility(View.GONE);
		tv_pay_desc = (TextView) findViewById(R.id.tv_rc_pay_info);
		tv_pay_desc
				.setText(getString(R.string.enhance_road_camera_ver_desc));
		tv_pay_desc.setVisibility(View.GONE);
		tv_desc = (TextView) findViewById(R.id.tv_rc_desc);
		tv_desc
				.setText(getString(R.string.enhance_road_camera_desc));

		btn_down = (Button) findViewById(R.id.btn_rc_down);
		btn_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the requesting spinner, then runs the full check again from the device
				// file.
				showDialog(Config_Reqesting);
				checkData();
			}
		});
		btn_cancel = (Button) findViewById(R.id.btn_rc_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves for the map screen and finishes this one so it is not kept on the back
				// stack.
				Intent intent_MMapActivity = new Intent(
						RoadCameraActivity.this, MMapActivity.class);
				RoadCameraActivity.this.startActivity(intent_MMapActivity);
				RoadCameraActivity.this.finish();
			}
		});
	}

	private void checkData() {
		// External storage must be mounted because both the device file and the downloaded data
		// live there.
		if (!Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			showMessageAlert(getString(R.string.check_sdcard_fail),
					getString(R.string.cmd_ok));
		} else {
			// Cleared on every call so the device file is always reread and an edited file takes
			// effect.
			inform_Ok_bin = null;// 每次都更新读取配置bin
			if (inform_Ok_bin == null) {
				File inform = new File(Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ Inform_Bin);
				if (!inform.exists()) {
					File okBin = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ System_Ok_Bin);
					// Neither device file is present, so there is nothing to build a request from.
					if (!okBin.exists()) {
						showDialog(Config_Lost);
						return;
					} else {
						inform_Ok_bin = readSystemOkBin();
						// An empty result, which readSystemOkBin also returns when reading fails,
						// counts as a config error.
						if (inform_Ok_bin == null || inform_Ok_bin.size() <= 0) {
							showDialog(Config_Error);
							return;
						} else {
							String url = buildRequestUrl(inform_Ok_bin);
							if (url != null) {
								// request data
								requestData(url);
							}
						}	
					}
				}
				// readSystemOkBin prefers system_ok.bin and falls back to inform.bin.
				inform_Ok_bin = readSystemOkBin();
			}
			if (inform_Ok_bin != null && inform_Ok_bin.size() > 0) {
				String url = buildRequestUrl(inform_Ok_bin);
				if (url != null) {
					// request data
					requestData(url);
				}
			} else {
				showDialog(Config_Error);
			}
		}
	}

	/**
	 * Returns null after showing LOST_GUID or CONFIG_NULL, and callers then skip the request.
	 */
	private String buildRequestUrl(Vector<String> vector) {
		String url = "";
		String guid = "";
		guid = "" + (mCmrInfo != null ? mCmrInfo.cmrGUID.trim() : "");
		if ("".equals(guid)) {
			showDialog(LOST_GUID);
			url = null;
		} else if ("".equals(vector.get(2).trim())
				|| "".equals(vector.get(4).trim())
				|| "".equals(vector.get(5).trim())
				|| "".equals(vector.get(0).trim())) {// MC DC BC
			showDialog(CONFIG_NULL);
			url = null;
		} else {
			try {
				if (vector.size() >= 10) {
					url = String.format(reqCmrRightUrl.trim(),// url
							vector.get(2).trim(),// dc
							"" + vector.get(2).trim(),// di
							"" + vector.get(0).trim(),// mv
							"" + vector.get(9).trim(),// cv
							"" + vector.get(4).trim(),// bc
							vector.get(5).trim(),// mc
							((mCmrInfo != null) ? mCmrInfo.cmrGUID.trim()
									: "")// gc
					);
				} else {
					url = String.format(reqCmrRightUrl.trim(), 
							vector.get(2).trim(), 
							"" + vector.get(2).trim(),
							"" + vector.get(0).trim(), 
							"" + mCmrInfo.cmrInfo.trim(),
							"" + vector.get(4).trim(), 
							vector.get(5).trim(),
							((mCmrInfo != null) ? mCmrInfo.cmrGUID.trim() : "")
							);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	private void requestData(String url) {
		// A new handler is made for each request and kept in http so the spinner can cancel it.
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				// Any non-200 status posts -1; a 200 with a null body or a JSON error posts
				// nothing at all.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					updateUIHandler.sendEmptyMessage(-1);
				} else if (data != null) {
					try {
						JSONObject retJsonObject = new JSONObject(new String(
								data).toString());
						CMRRight cmrRight = new CMRRight();
						if(retJsonObject.has("error_id")){
							String errid = retJsonObject.getString("error_id");
							cmrRight.error_id=errid;
						}
						String cmr_right_flag = retJsonObject
								.getString("cmr_right_flag");
						// Placeholder that updateUIHandler compares against to tell that the
						// server sent no version.
						String cmr_last_ver = "无";
						if (retJsonObject.has("cmr_new_data_version")) {
							cmr_last_ver = retJsonObject
									.getString("cmr_new_data_version");
						}
						if (retJsonObject.has("cmr_new_data_len")) {
							cmrRight.cmr_new_data_len = retJsonObject
									.getString("cmr_new_data_len") != null ? Float
									.parseFloat(retJsonObject
											.getString("cmr_new_data_len"))
									: 0f;
							// 字节换算为Mb，保留一位小数
							if(cmrRight.cmr_new_data_len!=0){
							// Bytes to MB truncated to one decimal: 5,000,000 / 104,857.6 = 47.68,
							// cast to 47, divided by 10 gives 4.7.
							cmrRight.cmr_new_data_len=(int)(cmrRight.cmr_new_data_len/(1024*1024*0.1))/10.0f;}
						}
						String cmr_cur_ver = "无";
						if (retJsonObject.has("cmr_old_data_version")) {
							cmr_cur_ver = retJsonObject.getString("cmr_old_data_version");
						}
						if(retJsonObject.has("cmr_right_flag")){
							cmrRight.ret_code = retJsonObject.getString("cmr_right_flag");
						}
						if(retJsonObject.has("description")){
							cmrRight.description = retJsonObject.getString("description");
						}
						if(retJsonObject.has("cmr_new_data_url")){
							cmrRight.new_data_url = retJsonObject.getString("cmr_new_data_url");
						}
						if(retJsonObject.has("error_id")){
							cmrRight.error_id = retJsonObject.getString("error_id");
						}
						if(retJsonObject.has("license_url")){
							cmrRight.license_url = retJsonObject.getString("license_url").replaceAll("manage.pay.vendor.example", "192.168.53.8:8008");
						}
						if(retJsonObject.has("cmr_message")){
							cmrRight.message = retJsonObject.getString("cmr_message");
						}
						if (retJsonObject.has("cmr_old_data_url")) {
							cmrRight.old_data_url = retJsonObject.getString("cmr_old_data_url");
						}
						cmrRight.cur_ver = cmr_cur_ver;
						cmrRight.last_ver = cmr_last_ver;
						// Set last, so ret_code always equals cmr_right_flag whatever the earlier
						// assignment stored.
						cmrRight.ret_code = cmr_right_flag;
						Message msg = updateUIHandler.obtainMessage();
						msg.what = 0;
						msg.obj = cmrRight;
						// Posted to the main thread because the views may only be changed there.
						updateUIHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Decodes the device file one line at a time; "1101101 1110000" becomes the two chars with
	 * codes 109 and 112.
	 */
	private Vector<String> readSystemOkBin() {
		Vector<String> vLine = new Vector<String>();
		File local_System_Ok_Bin = new File(Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ System_Ok_Bin);
		boolean local_System_Ok_Bin_exists = local_System_Ok_Bin.exists();
		File local_Inform_Bin = new File(Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ Inform_Bin);
		boolean local_Inform_Bin_exists = local_Inform_Bin.exists();
		if (local_System_Ok_Bin_exists || local_Inform_Bin_exists) {
			String filename_bin = null;
			// When both files exist, system_ok.bin is the one read.
			if (local_System_Ok_Bin.exists()) {
				filename_bin = System_Ok_Bin;
			} else {
				filename_bin = Inform_Bin;
			}
			File file_bin = new File(Environment.getExternalStorageDirectory()
					+ File.separator + filename_bin);
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file_bin, "r");
				String line;
				// readLine turns each byte into one char, which is enough for a line made only of
				// digits and spaces.
				while ((line = raf.readLine()) != null) {
					String[] s = line.split(" ");
					char[] c = new char[s.length];
					for (int i = 0; i < s.length; i++) {
						c[i] = BinstrToChar(s[i]);
					}
					vLine.add(String.valueOf(c));
				}
			} catch (Exception e) {
				// On a read failure the lines decoded so far are returned and the padding below is
				// skipped.
				return vLine;
			} finally{
				try {
					raf.close();
				} catch (Exception e) {
				}
			}
			// 行数不足时用首行补齐
			if (vLine.size() > 0 && vLine.size() < OK_BIN_LENGTH) {
					String line;
					raf = null;
					try {
						while (vLine.size() > 0
								&& vLine.size() < OK_BIN_LENGTH) {
							raf = new RandomAccessFile(file_bin, "r");
							line = raf.readLine();
							if (line != null) {
								String[] s = line.split(" ");
								char[] c = new char[s.length];
								for (int i = 0; i < s.length; i++) {
									c[i] = BinstrToChar(s[i]);
								}
								vLine.add(String.valueOf(c));
							}
						}
					} catch (Exception e) {
					} finally{
						try {
							raf.close();
						} catch (Exception e) {
						}
					}
				}
			}
		return vLine;
	}
	
	/**
	 * Expected number of lines in the device file; index 9, the data version, is the last.
	 */
	public static final int OK_BIN_LENGTH = 10;
	
	/**
	 * Sums each digit shifted by its distance from the right end: "101" gives 1<<2 + 0<<1 + 1<<0 =
	 * 5; any sum above 65535 is cut to 16 bits by the char cast.
	 */
	public static char BinstrToChar(String binStr) {
		int[] temp = BinstrToIntArray(binStr);

		int sum = 0;

		for (int i = 0; i < temp.length; i++) {

			sum += temp[temp.length - 1 - i] << i;

		}

		return (char) sum;

	}

	public static int[] BinstrToIntArray(String binStr) {

		// Subtracts 48, the code of '0', so '0' and '1' become 0 and 1; other characters are not
		// checked, and an empty string gives an empty array, which BinstrToChar turns into char 0.
		char[] temp = binStr.toCharArray();
		int[] result = new int[temp.length];

		for (int i = 0; i < temp.length; i++) {
			result[i] = temp[i] - 48;
		}
		
		return result;
	}

	/**
	 * dialog的构造方法 --
	 * 
	 * @param id
	 * @return dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused by showDialog; while the
		// activity is not resumed, no dialog is built.
		if(!isRusume){
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Alerts are not cancelable, so only their OK button closes them.
		builder.setCancelable(false);
		switch (id) {
		case -1:// 网络请求不成功
			builder.setTitle(R.string.dialog_message61);
			builder.setMessage(getString(R.string.enhance_road_camera_http_500));
			break;
		case Config_Lost:// 配置文件丢失
			builder.setTitle(R.string.dialog_message61);
			builder.setMessage(getString(R.string.enhance_road_camera_config_lost));
			break;
		case Config_Error:// 配置文件错误
			builder.setTitle(R.string.dialog_message61);
			builder.setMessage(getString(R.string.enhance_road_camera_config_error));
			break;
		case Config_Waitting:
			// Cancelable spinner; cancelling it with Back cancels the current http task as well.
			flashDialog = new ProgressDialog(RoadCameraActivity.this);
			flashDialog.setMessage(getString(R.string.enhance_road_camera_flash));
			flashDialog.setIndeterminate(true);
			flashDialog.setCancelable(true);
			flashDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (http != null) {
						http.cancel(true);
					}
					if (flashDialog != null && flashDialog.isShowing()) {
						flashDialog.dismiss();
					}
				}
			});
			// Returned without the shared OK button, since a progress dialog closes when the reply
			// arrives.
			return flashDialog;
		case Config_Net_Error:// 网络连接失败
			builder.setTitle(R.string.dialog_message61);
			builder
					.setMessage(getString(R.string.enhance_road_camera_net_error));
			break;
		case Config_No_Ver:// 原版无法匹配
			builder.setTitle(R.string.dialog_message61);
			builder.setMessage(getString(R.string.enhance_road_camera_none_ver));
			break;
		case Config_Newest_Ver:// 当前已是最新版，提示信息
			builder.setTitle(R.string.dialog_message61);
			builder
					.setMessage(getString(R.string.enhance_road_camera_newest_ver));
			break;
		case Config_Cmr_Load_Ok:// 当前下载cmr数据完成，提示信息
			builder.setTitle(R.string.dialog_message61);
			builder
					.setMessage(getString(R.string.enhance_road_camera_newest_ver));
			break;
		case Config_Cmr_Pay_Ok:// 当前购买cmr数据完成，提示信息
			builder.setTitle(R.string.dialog_message61);
			builder
					.setMessage(getString(R.string.enhance_road_camera_pay_cmr_ok));
			break;
		case LOST_GUID:// 缺失guid
			builder.setTitle(R.string.dialog_message61);
			builder
					.setMessage(getString(R.string.enhance_road_camera_lost_guid));
			break;
		case CONFIG_NULL:// 配置文件丢失mc
			builder.setTitle(R.string.dialog_message61);
			builder
					.setMessage(getString(R.string.enhance_road_camera_config_null));
			break;
		case Config_Reqesting:
			flashDialog = new ProgressDialog(RoadCameraActivity.this);
			flashDialog
					.setMessage(getString(R.string.enhance_road_camera_requesting));
			flashDialog.setIndeterminate(true);
			flashDialog.setCancelable(true);
			flashDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (http != null) {
						http.cancel(true);
					}
					if (flashDialog != null && flashDialog.isShowing()) {
						flashDialog.dismiss();
					}
				}
			});
			return flashDialog;
		default:
			break;
		}
		// Every alert case gets the same OK button, which also closes a spinner left over from the
		// request.
		builder.setPositiveButton(getString(R.string.cmd_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (flashDialog != null && flashDialog.isShowing()) {
							flashDialog.dismiss();
						}
					}
				});
		// show() displays the alert at once, and the same instance is kept and reused for later
		// calls with this id.
		return builder.show();
	}

	@Override
	public void onBackPressed() {
		// Opens the functions screen and finishes before super runs, so the default Back handling
		// acts on an activity that is already finishing.
		Intent functionIntent = new Intent();
		functionIntent.setClass(this, SoftFunctionActivity.class);
		startActivity(functionIntent);
		finish();
		super.onBackPressed();
	}

	/**
	 * Spinner built by the Config_Waitting and Config_Reqesting cases; the reply handlers, the
	 * download thread and several cancel listeners dismiss it.
	 */
	protected ProgressDialog flashDialog;// 检测等待窗口
	private AsyncTask<String, Integer, Boolean> cmrAsyncTask;
	
	// cmr数据下载相关
	private Thread cmrLoadThead;
	/**
	 * Progress dialog of the download; onPause sets it to null so a later call builds a new one.
	 */
	private AlertDialog cmrLoadDialog;
	
	private void loadCmrData2(final String cmr_url, final String lic_url) {
		// A null URL shows a toast and clears cmrLoadRunning; any other URL starts the download
		// dialog and thread.
		if(cmr_url==null){
			Toast.makeText(this, ""+getString(R.string.enhance_road_camera_error_cmr_url), 2000).show();
			cmrLoadRunning = false;
		}else{
			buildCmrLoadDialog(cmr_url,lic_url);
		}
	}

	private AlertDialog buildCmrLoadDialog(final String cmr_url, final String lic_url) {
		cmrLoadRunning = true;
		// An older download is stopped by interrupting it and clearing the flag, then waiting 100
		// ms so its loop can see the change before a new thread starts.
		if (cmrLoadThead != null && cmrLoadThead.isAlive()) {
			cmrLoadThead.interrupt();
			cmrLoadTheadRunning = false;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
			}
		}
		// A hidden dialog is reused when the activity is resumed, with its bar and size text reset
		// to zero.
		if (cmrLoadDialog != null && !cmrLoadDialog.isShowing()&&isRusume) {
			ProgressBar pb = (ProgressBar) cmrLoadDialog
					.findViewById(R.id.pb_progress_horizontal);
			pb.setProgress(0);
			tv2.setText("");
			cmrLoadDialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.enhance_road_camera_load_cmr));
			LinearLayout ll = (LinearLayout) View.inflate(this,
					R.layout.layout_road_camera_cmr_load, null);
			ProgressBar pb = (ProgressBar) ll
					.findViewById(R.id.pb_progress_horizontal);
			((LinearLayout.LayoutParams) pb.getLayoutParams()).bottomMargin=20;
			pb.setProgress(0);
			tv1 = (TextView) ll.findViewById(R.id.tv_rc_text1);
			tv1
					.setText("加强版电子眼");
			
			tv2 = (TextView) ll.findViewById(R.id.tv_rc_text2);
			tv2.setText("");
			builder.setView(ll);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog != null) {
						dialog.dismiss();
						cmrLoadTheadRunning = false;
						cmrLoadRunning = false;
					}
				}
			});
			// If a dialog exists but is showing, or the activity is paused, no thread is started
			// and null is returned.
			if(cmrLoadDialog!=null){
				return null;
			}
			cmrLoadDialog = builder.show();
			if(cmrLoadDialog!=null&&!cmrLoadDialog.isShowing()&&isRusume){
				cmrLoadDialog.show();
			}else{
				cmrLoadTheadRunning=false;
				cmrLoadRunning=false;
			}
		}
		// The worker's body only runs if cmrLoadTheadRunning is still true when it starts; the
		// flag is set just before start().
		cmrLoadThead = new Thread(new Runnable() {
			@Override
			public void run() {
				if (cmrLoadTheadRunning) {
					// Gives this worker a Looper so Toast.makeText can be called from it in the
					// catch blocks; Looper.loop at the end keeps the thread blocked on that queue.
					Looper.prepare();
					HttpURLConnection urlConnection = null;
					try {
						URL myURL = new URL(cmr_url);
						urlConnection = (HttpURLConnection) myURL
								.openConnection();
						urlConnection.setDoOutput(true);
						urlConnection.setUseCaches(false);
						urlConnection.setRequestMethod("GET");
						urlConnection.setRequestProperty("Connection",
								"Keep-Alive");
						urlConnection.setConnectTimeout(30000);
						// A non-200 reply closes the dialog, clears both flags and posts -1 so the
						// network failure alert is shown on the main thread.
						if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							if (cmrLoadDialog != null
									&& cmrLoadDialog.isShowing()) {
								cmrLoadDialog.dismiss();
							}
							cmrLoadTheadRunning = false;
							cmrLoadRunning = false;
							cmrLoadHandler
									.sendEmptyMessage(-1);
							return;
						}
						dataSize = urlConnection.getContentLength();
						// Same one-decimal truncation as requestData; 50,000 bytes gives 0.0 MB,
						// so it is redone in KB: 50,000 / 102.4 = 488.28, cast to 488, giving 48.8
						// KB.
						mFileSize =  (int) (dataSize / (1024 * 1024 * 0.1)) / 10.0f;
						if (mFileSize < 0.1) {
							mFileSize = (int) (dataSize / (1024 * 0.1)) / 10.0f;
							dataSzieUint = "KB";
						}
						// Free space is requested in whole MB, truncated, so a 5.9 MB file asks
						// for 5.
						if (!DownLoadManager.checkFreeSpace(
								Environment.getExternalStorageDirectory()
										+ File.separator + CMR_Path,
								(int) (urlConnection.getContentLength() / (1024 * 1024)))) {
							if (urlConnection != null) {
								urlConnection.disconnect();
							}
							if (cmrLoadDialog != null
									&& cmrLoadDialog.isShowing()) {
								cmrLoadDialog.dismiss();
							}
							cmrLoadTheadRunning = false;
							cmrLoadRunning = false;
							cmrLoadHandler
									.sendEmptyMessage(2);
							return;
						}
						// Bytes are only written while the progress dialog is still showing; if it
						// has already been dismissed, no file is created.
						if (cmrLoadDialog != null && cmrLoadDialog.isShowing()) {
							InputStream is = urlConnection.getInputStream();
							if (is != null) {
								int ch = -1;
								int count = 0;
								byte[] buf = new byte[256];
								// The saved file takes the name after the last File.separator in
								// the URL, which is '/' on Android.
								int lastSlash = cmr_url.lastIndexOf(File.separator);
								String needLoadFile = cmr_url
										.substring(lastSlash + 1);
								File cmr_data = new File(Environment
										.getExternalStorageDirectory()
										+ File.separator + CMR_Path + needLoadFile);
								// An existing file of the same name is deleted first;
								// FileOutputStream then creates it again.
								if (!cmr_data.exists()) {
									cmr_data.createNewFile();
								} else {
									cmr_data.delete();
								}
								FileOutputStream fout = new FileOutputStream(
										cmr_data);
								while (true) {
									ch = is.read(buf);
									if (ch == -1) {
										break;
									}
									fout.write(buf, 0, ch);
									count += ch;
									if (ch > 0) {
										Message msg = cmrLoadHandler.obtainMessage();
										msg.what = 1;
										msg.obj = (int) ((float) count
												/ (float) dataSize * 100);
										cmrLoadHandler.sendMessage(msg);
									}
									// Checked after every chunk so onPause or cancelling the
									// dialog stops the loop within one 256-byte read.
									if (!cmrLoadTheadRunning) {
										return;
									}
									// With one 256-byte read per 10 ms pause, throughput stays at
									// or below about 25.6 KB per second.
									Thread.sleep(10);
								}
								// 下载完成
								fout.flush();
								fout.close();
								is.close();
								urlConnection.disconnect();
								writeCmrVerToLocal("mp." + cmrVersion);
								if (cmrLoadDialog != null
										&& cmrLoadDialog.isShowing()) {
									cmrLoadDialog.dismiss();
								}
								if (payOrLicenseDialog != null
										&& payOrLicenseDialog.isShowing()) {
									payOrLicenseDialog.dismiss();
								}
								if (flashDialog != null
										&& flashDialog.isShowing()) {
									flashDialog.dismiss();
								}
								
								// A license URL is only passed on the free-download path;
								// downLicense reports its result to mHandler2.
								if (lic_url != null
										&& lic_url.trim().length() > 0) {
									downLicense(lic_url);
								}
							}
						}
					} catch (MalformedURLException e) {
						Toast.makeText(RoadCameraActivity.this,
								e.getLocalizedMessage(), 1000).show();
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
						if (cmrLoadDialog != null && cmrLoadDialog.isShowing()) {
							cmrLoadDialog.dismiss();
						}
						cmrLoadTheadRunning = false;
						cmrLoadRunning = false;
						return;
					} catch (IOException e) {
						Toast.makeText(RoadCameraActivity.this,
								e.getLocalizedMessage(), 1000).show();
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
						if (cmrLoadDialog != null && cmrLoadDialog.isShowing()) {
							cmrLoadDialog.dismiss();
						}
						cmrLoadTheadRunning = false;
						cmrLoadRunning = false;
						return;
					} catch (InterruptedException e) {
					}
					Looper.loop();
				}
			}
		});
		cmrLoadTheadRunning = true;
		cmrLoadThead.start();
		return cmrLoadDialog;
	}

	/**
	 * Created by a field initializer on the main thread, so the worker's codes -1, 1 and 2 are
	 * handled there.
	 */
	private Handler cmrLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 网络失败
				showMessageAlert(getString(R.string.network_failed),
						getString(R.string.cmd_ok));
				cmrLoadHandler.removeMessages(-1);
				break;
			case 0:// 下载加强版电子眼完成
				if (cmrLoadDialog != null && cmrLoadDialog.isShowing()) {
					cmrLoadDialog.dismiss();
				}
				showMessageAlert(
						getString(R.string.enhance_road_camera_load_cmr_ok),
						getString(R.string.cmd_ok));
				cmrLoadRunning = false;
				cmrLoadHandler.removeMessages(0);
				break;
			case 1:// 文件下载进度
				int progress = (Integer) msg.obj;
				// Shows the downloaded share of mFileSize: 40 percent of 4.7 prints "( 1.88  M /
				// 4.70  M )".
				tv2
						.setText("( "
								+ df.format(progress * mFileSize / 100.0)
								+ dataSzieUint + " / "
								+ df.format(mFileSize) + dataSzieUint + " )");

				ProgressBar pb = (ProgressBar) cmrLoadDialog
						.findViewById(R.id.pb_progress_horizontal);
				pb.setProgress(progress);
				// Removes queued progress messages so only the newest percentage is drawn instead
				// of replaying a backlog.
				cmrLoadHandler.removeMessages(1);
				break;
			case 2:// SD卡空间不足
				showMessageAlert(
						getString(R.string.sd_nospace_fail),
						getString(R.string.cmd_ok));
				cmrLoadHandler.removeMessages(2);
				break;
			default:
				break;
			}
		}
	};

	private void writeCmrVerToLocal(String cmrVer) {
		if (cmrVer != null && cmrVer.length() > 0) {
			Vector<String> ok_bin = readSystemOkBin();
			if (ok_bin != null) {
				String s = ok_bin.get(9);
				ok_bin.set(9, cmrVer);
				s = ok_bin.get(9);
				saveDeviceInformation(ok_bin);
			}
		}
	}
	
	/**
	 * 保存设备信息到system_ok.bin或inform.bin文件
	 * 
	 * @param vLine
	 * @return 成功返回true
	 */
	public static boolean saveDeviceInformation(Vector<String> vLine) {
		if (vLine == null) {
			return false;
		}
		if (!DownLoadManager.checkSdAvailable()) {
			return false;
		}
		// Writes to system_ok.bin when it exists, otherwise to inform.bin, matching the order
		// readSystemOkBin reads in.
		boolean isSave2System_ok_bin = new File(Configs.MAPBAR_DATA_PATH
				+ "other/system_ok.bin").exists();
		boolean isSave2Inform_bin = new File(Configs.MAPBAR_DATA_PATH
				+ "other/inform.bin").exists();
		// With neither file present, the directory and an empty inform.bin are created and the
		// method calls itself once, which then takes the write branch.
		if (!(isSave2System_ok_bin || isSave2Inform_bin)) {
			Vector<String> else_vLine = vLine;
			File file_system_ok_bin = new File(Configs.MAPBAR_DATA_PATH
					+ "other");
			File filename_system_ok_bin = new File(Configs.MAPBAR_DATA_PATH
					+ "other/inform.bin");
			try {
				if (!file_system_ok_bin.exists()) {
					file_system_ok_bin.mkdirs();
				}
				if (filename_system_ok_bin.createNewFile()) {
					saveDeviceInformation(else_vLine);
					return true;
				} else {
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			String other_file_name = null;
			if (isSave2System_ok_bin) {
				other_file_name = "other/system_ok.bin";
			} else {
				other_file_name = "other/inform.bin";
			}
			File local = new File(Configs.MAPBAR_DATA_PATH + other_file_name);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(local);
				// Each char becomes Integer.toBinaryString plus a space, one line per string, the
				// reverse of readSystemOkBin: 'A' (65) is written as "1000001 ".
				for (String str : vLine) {
					char[] c = str.toCharArray();
					String Result = "";
					for (char chr : c) {
						Result += Integer.toBinaryString(chr) + " ";
					}
					byte[] b = (Result + "\n").getBytes();
					fos.write(b);
				}
			} catch (Exception e) {
				return false;
			} finally {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
				}
			}
			return true;
		}
	}
	
	/**
	 * 购买永久激活码
	 */
	private void getLicense(String url) {
		// Shows a spinner that the reply handler dismisses before posting its result.
		showDelayDialog4Http(getString(R.string.dialog_message_getactivation));
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				int resultCode = 2;
				String active_code = "";
				if (responseCode == HttpURLConnection.HTTP_OK && data != null) {					
					String result = new String(data).trim();			
					String error_id="";
					// Fields are pulled out by splitting on each quoted key prefix and reading up
					// to the next quote, not by a JSON parser, so a key missing from the reply
					// leaves its value empty.
					String[] s=result.split("\"error_id\":\"");					
					if(s.length>1) error_id=s[1].split("\"")[0];
					String no_status="";
					 s=result.split("\"no_status\":\"");				
					if(s.length>1)
						no_status=s[1].split("\"")[0];
					s=result.split("\"active_code\":\"");	
					if(s.length>1) active_code=s[1].split("\"")[0];

					// Code 7 is sent only when error_id and no_status are both "000" and an active
					// code exists; any other 200 reply sends 6, and an HTTP failure sends 2.
					if (error_id.equals("000") && no_status.equals("000") && active_code.length()>0) {
						resultCode = Config_Cmr_Pay_Ok;
					} else {
						resultCode = Config_Cmr_Load_Ok;//6
					}
				} else {
					resultCode = 2;
				}
				Message msg = mHandler2.obtainMessage();
				msg.what = resultCode;
				msg.obj = active_code;
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					checkProgressDialog.dismiss();
				}
				mHandler2.sendMessage(msg);

			}
		});
		http.execute(url);
	}
	
	/**
	 * Turns license and payment results into alerts on the main thread; getLicense sends 2, 6 or 7
	 * and downLicense sends 2 or 3, and each case clears queued messages with the same code.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				downLicense((String) msg.obj);
				mHandler2.removeMessages(msg.what);
				break;
			case 1:
				showMessageAlert(getString(R.string.dialog_message_activationincorrect),
						getString(R.string.cmd_ok));
				mHandler2.removeMessages(msg.what);
				break;
			case 2:
				showMessageAlert(getString(R.string.dialog_message79),
						getString(R.string.cmd_ok));
				mHandler2.removeMessages(msg.what);
				break;
			case 3: {
				// Rechecks the license file just saved through the native layer; 0 and the codes
				// 106 to 109 and 113 are treated as success.
				int right = MapbarJNI.getInstance(RoadCameraActivity.this).checkLicense();
				if (right == 0 || right == 106 || right == 107 || right == 108
						|| right == 109 || right == 113) {
					ResultContainer.bHaveExpired = false;
					String message = getString(R.string.dialog_message_successfulactivation);
					showMessageAlert(message, getString(R.string.cmd_ok));
				} else {
					String message = getString(R.string.dialog_message_activationfailed)
							+ getString(R.string.dialog_message_servicephone);
					showMessageAlert(message, getString(R.string.cmd_ok));
				}
				mHandler2.removeMessages(msg.what);
			}
				break;
			case 4:
				showMessageAlert(getString(R.string.dialog_message_getdataretry),
						getString(R.string.cmd_ok));
				mHandler2.removeMessages(msg.what);
				break;
			case 5: {
				@SuppressWarnings("unchecked")
				Vector<PayInfo> vPayInfo = (Vector<PayInfo>) msg.obj;
				if (vPayInfo != null && vPayInfo.size() > 0) {
					// A single option goes straight to toPay on the parent; several are shown as a
					// list by showAlert, and both paths need this activity to be hosted inside
					// LoadDataTabActivity.
					if (vPayInfo.size() == 1) {
						PayInfo info = vPayInfo.elementAt(0);
						LoadDataTabActivity ac = (LoadDataTabActivity) RoadCameraActivity.this.getParent();
						ac.toPay(info.right_name, info.right_price,
								info.notify_url, RoadCameraActivity.this);
					} else {
						showAlert(vPayInfo);
					}
				}
				mHandler2.removeMessages(msg.what);
			}
				break;
			case 6:
				showMessageAlert(getString(R.string.dialog_message_getactivationretry),
						getString(R.string.cmd_ok));
				mHandler2.removeMessages(msg.what);
				break;
			case 7:
				mHandler2.removeMessages(msg.what);
				break;
			case 8:
				showMessageAlert(getString(R.string.dialog_message_activationused),
						getString(R.string.cmd_ok));
				mHandler2.removeMessages(msg.what);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * One purchasable right: the name and price shown in the choice list, and the notify URL
	 * passed to toPay.
	 */
	private class PayInfo {
		public PayInfo(String name, String price, String url) {
			this.right_name = name;
			this.right_price = price;
			this.notify_url = url;
		}

		public String right_name;
		public String right_price;
		public String notify_url;
	}

	private void showAlert(final Vector<PayInfo> vPayInfo) {
		String[] operates = new String[vPayInfo.size()];
		for (int i = 0; i < vPayInfo.size(); i++) {
			// Each label reads name(price plus the currency string), e.g. a name with price 5
			// shows as name(5 and the unit).
			operates[i] = vPayInfo.elementAt(i).right_name + "("
					+ vPayInfo.elementAt(i).right_price + getString(R.string.view_text_yuan) + ")";
		}

		ListView view = (ListView) LayoutInflater.from(this).inflate(
				R.layout.single_choice_list, null);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, operates);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// alertDialog is assigned by builder.show() below, before any item can be tapped.
				alertDialog.dismiss();
				PayInfo info = vPayInfo.elementAt(position);
				LoadDataTabActivity ac = (LoadDataTabActivity) RoadCameraActivity.this.getParent();
				ac.toPay(info.right_name, info.right_price, info.notify_url, RoadCameraActivity.this);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		alertDialog = builder.show();
	}
	
	private void downLicense(String url) {
		showDelayDialog4Http(getString(R.string.dialog_message_activationcorrect));
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				int resultCode = 2;
				// Any 200 reply with a body is saved as the license and reported as 3; anything
				// else is reported as 2.
				if (responseCode == HttpURLConnection.HTTP_OK && data != null) {
					saveLicense(data);
					resultCode = 3;
				} else {
					resultCode = 2;
				}
				if (checkProgressDialog != null
						&& checkProgressDialog.isShowing()) {
					checkProgressDialog.dismiss();
				}
				Message msg = mHandler2.obtainMessage();
				msg.what = resultCode;
				mHandler2.sendMessage(msg);
			}
		});
		http.execute(url);
	}
	
	public static void saveLicense(Object data) {
		// Creates the data directory if needed, then overwrites license.dat with the raw bytes;
		// write errors are not reported to the caller.
		File file = new File(Configs.MAPBAR_DATA_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(Configs.MAPBAR_DATA_PATH
					+ "license.dat");
			out.write((byte[]) data);
			out.flush();
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void showMessageAlert(String message, String negativeStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setMessage(message);
		// Without a button text the alert gets no button.
		if (negativeStr != null && negativeStr.length() > 0) {
			builder.setNegativeButton(negativeStr, null);
		}
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes every key except DPAD_CENTER, so Back and other keys do
				// not reach the alert.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					return false;
				}
				return true;
			}
		});
		builder.show();
	}
	
	private void showDelayDialog4Http(String message) {
		checkProgressDialog = new ProgressDialog(this);
		checkProgressDialog.setMessage(message);
		checkProgressDialog.setIndeterminate(true);
		checkProgressDialog.setCancelable(true);
		checkProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
				boolean bHandled = true;
				// Search key
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return bHandled;
				}
				// Back key
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					http.cancel(true);
				}
				return !bHandled;
			}
		});
		checkProgressDialog.show();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * True only between onResume and onPause; onCreateDialog and the reuse branch of
	 * buildCmrLoadDialog check it before showing anything.
	 */
	private boolean isRusume=false;
	@Override
	public void onResume() {
		super.onResume();
		isRusume=true;
	}

	@Override
	public void onPause() {
		isRusume=false;
		// A showing download dialog is dismissed and both flags cleared, so the worker returns at
		// its next flag check; the dialog and thread references are cleared without waiting for
		// the thread.
		if (cmrLoadDialog != null && cmrLoadDialog.isShowing()) {
			cmrLoadDialog.dismiss();
			cmrLoadDialog=null;
			cmrLoadThead=null;
			cmrLoadTheadRunning = false;
			cmrLoadRunning = false;
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResult(int payResultCode, String payResultMessage,
			String tradNo) {
		// 9000 is taken as payment success: the strategy dialog closes and clicking the download
		// button reruns the check; IRigth must have been set by an earlier rights branch. Any
		// other code shows the returned message.
		if(payResultCode == 9000) {
			IRigth.dismissDialog(this);
			btn_down.performClick();
		} else {
			String message = payResultMessage;
			showMessageAlert(
					message,
					getString(R.string.cmd_ok));
		}
	}

}
