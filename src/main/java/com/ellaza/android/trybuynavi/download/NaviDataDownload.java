/*
 * Lists downloadable and already-downloaded navigation map data, and lets the user start, pause,
 * cancel, delete, bulk-download or bulk-update entries. Downloads are gated on a device right
 * fetched from a server. On creation it reads device details from a local bin file, builds a
 * request URL and posts it; the JSON reply goes to UpdateUIHandler, which starts the list-loading
 * thread, asks the server for device details, shows a no-right dialog, or fetches a license and
 * begins the downloads the user asked for. The shared lists live in DownLoadManager's static
 * state, local list first and server list second; this class inserts and removes their title rows
 * (flag -1) and bulk-action button rows (flag 5). List changes reach the UI through mHandler
 * messages, unzip events through zipHandler, and payment results through onResult, which requests
 * the right again.
 */
package com.ellaza.android.trybuynavi.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.alipay.client.PayResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.LoadDataTabActivity;
import com.ellaza.android.trybuynavi.MMapActivity;
import com.ellaza.android.trybuynavi.NaviSwitch;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ResultContainer;
import com.ellaza.android.trybuynavi.RoadCameraActivity;
import com.ellaza.android.trybuynavi.SoftFunctionActivity;
import com.ellaza.android.trybuynavi.util.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PayResultListener so the payment flow started by the parent tab activity reports back
 * through onResult.
 */
public class NaviDataDownload extends MSubActivity implements
		PayResultListener {

	private String mSdUnavailableMessage;

	private String mSdFreeSpaceMessage;

	private ListView lv_list;

	private TextView tv_no_info;

	private ProgressDialog mProgressDialog;

	/**
	 * 等待条对象
	 */
	private LinearLayout ll_progressbar_rsfManager;

	/** 解压缩成功 */
	public static final int HANDLER_MSG_UPZIP_SUCCESS = 3;
	/** 解压缩错误 */
	public static final int HANDLER_MSG_UPZIP_ERROR = 4;
	/** 解压缩错误：SD空间不足 */
	public static final int HANDLER_MSG_UPZIP_ERROR_NOSPACE = 5;
	/** 解压缩确认 */
	public static final int HANDLER_MSG_UPZIP_ASKUP = 6;

	private String cancelBtnTitle;

	private String deleteBtnTitle;

	private String downloadBtnTitle;

	private String updateBtnTitle;
	/** 弹出框标题名：提示 */
	private String prompt;
	/** 取消下载提示语句 */
	private String cancel_download;
	/** 删除数据提示语句 */
	private String delete_data;
	/** 确定按钮文字 */
	private String ok;

	/**
	 * Paths relative to Configs.MAPBAR_DATA_PATH; readSystemOkBin prefers System_Ok_Bin and falls
	 * back to Inform_Bin only when it is absent.
	 */
	public static final String Inform_Bin = "other/inform.bin";

	public static final String System_Ok_Bin = "other/system_ok.bin";

	private AlertDialog.Builder builder;

	/** 删除数据述语句 */
	private String download_data_del;
	/** 取消数据下载提示语句 */
	private String download_data_cancel;

	/**
	 * Fields of the update/right JSON reply. Each starts as the empty string so the
	 * equalsIgnoreCase checks in UpdateUIHandler never meet null, except license_url, which
	 * requestData sets to null when the key is absent and which decides whether the list loader
	 * starts.
	 */
	class DownloadRight {
		public String map_data_reuslt = "";
		public String map_data_url = "";
		public String error_id = "";
		public String map_right_flag = "";
		public String map_data_version = "";
		public String license_url = "";
	}

	/**
	 * Payment offer parsed by requestDwnData; only notify_url and the first dwn_right_type entry
	 * are used when UpdateUIHandler starts payment.
	 */
	class PayDwn {
		public String description;
		public String[] map_right_type;
		public String error_id;
		public DwnRigthType[] dwn_right_type;
		public String notify_url;
	}

	/**
	 * One purchasable right: identifier, display name and price, all kept as the strings found in
	 * the JSON.
	 */
	class DwnRigthType {
		public String right_id;
		public String right_name;
		public String right_price;
	}

	/**
	 * Device details returned by the server; requestInformbinData fills each missing key with the
	 * empty string, and UpdateUIHandler turns the fields into the ten-entry vector that is saved.
	 */
	class Informbin {
		public String brand;
		public String model;
		public String map_data_name;
		public String map_data_version;
		public String soft_data_name;
		public String soft_data_version;
		public String tmc;
		public String active_time;
		public String error_id;
		public String description;
	}

	/**
	 * Shared by every request method; each new request replaces it, so onDestroy and the progress
	 * dialogs can only cancel the latest one.
	 */
	private NaviHttpHandler http;

	// 获取升级包 ok.bin 的内容保存到 inform_Ok_bin
	private Vector<String> inform_Ok_bin = null;

	/**
	 * Entry count readSystemOkBin pads a non-empty result up to, so the indices buildRequestUrl
	 * reads (up to 8) are normally present.
	 */
	private int OK_BIN_LENGTH = 10;

	/**
	 * Update-check template: placeholders 1 and 2 both receive the device code (vector index 2)
	 * and placeholder 3 the map data name (index 6).
	 */
	private String reqDataUpdateUrl = "http://navi-data.example/app/?tp=124&dc=%1$s&di=%2$s&mv=%3$s";

	/**
	 * Right-request template: device code twice, map data name, then brand (index 4), model (index
	 * 5) and activation time (index 8).
	 */
	private String reqDataDwnRightUrl = "http://navi-data.example/app/?tp=119&dc=%1$s&di=%2$s&mv=%3$s&bc=%4$s&mc=%5$s&rt=0&at=%6$s";

	/**
	 * Payment-offer template whose only placeholder is the map data name.
	 */
	private String payDwnUrl = "http://navi-data.example/app/?tp=120&mv=%1$s&rt=0";

	/**
	 * Device-detail template; both placeholders receive the IMEI.
	 */
	private String getInformUrl = "http://navi-data.example/app/?tp=125&dc=%1$s&di=%2$s";

	private TextView seeMore;

	private ProgressDialog progressDialog;

	private final int Config_Lost = 2;

	private final int Config_Error = 3;

	/**
	 * Dialog id returned by buildRequestUrl's checks when required device fields are blank;
	 * onCreateDialog answers id 4 by requesting device details instead of showing a dialog.
	 */
	private final int CONFIG_NULL = 4;

	/**
	 * Dialog id shown for a non-200 or unparsable reply (message -1 in UpdateUIHandler).
	 */
	private final int Config_Net_Error = 5;

	/**
	 * Flags that make buildRequestUrl pick a template; DataUpdataFlag doubles as the message code
	 * for the update/right reply.
	 */
	private final int DataUpdataFlag = 0;

	private final int CmrRightFlag = 1;

	private final int PayMapDataFlag = 2;

	private final int GetInformbinFlag = 3;

	/**
	 * Dialog id 6: explains that no download right exists and offers purchase through payMapRight.
	 */
	private final int NoRight = 6;

	private final int Net_Error = 8;

	private final int PaySuccess = 7;

	/**
	 * Last dialog shown by onCreateDialog, kept so the OK button of dialog 8 can dismiss it.
	 */
	private AlertDialog tmpdialog;

	private boolean IsUpdate = false;

	/**
	 * True from requestData until its reply arrives; the click handlers show a wait toast instead
	 * of sending a second request.
	 */
	private boolean isReqesting = false;

	/**
	 * Becomes "002" when the server refuses the right (flag 001 or 002) and "000" when it grants
	 * it; click handlers show the no-right dialog only for "002".
	 */
	private String req_right_flag = "0";

	private boolean isPaySuccess = false;

	/**
	 * Sentinel titles stored on flag-5 rows so getView and setButtonLisenner can tell the
	 * bulk-update row from the bulk-download row.
	 */
	private String allUpdate = "allupdate";
	private String allDownload = "alldownload";

	/**
	 * Bulk action waiting on a right request; downloadObj uses it to choose between bulk download,
	 * bulk update and the single entry in downloadingDb.
	 */
	private String action = "";

	/**
	 * Static so IsStartWifi works without an instance; it stays null until onCreate runs.
	 */
	private static WifiManager wm = null;

	public boolean isUpdataChina = false;

	/**
	 * Need-download and is-local state for the offline zip package and the nationwide road network
	 * entry. checkDate recomputes it, processThread sets it after a delete or cancel, and
	 * dwnBaseData and the two download helpers read it.
	 */
	public boolean isZipNeedDwn = false;

	private boolean isLocalZip = true;

	public boolean isChinaNeedDwn = false;

	private boolean isLocalChina = true;

	/**
	 * Entry the user last asked to download; downloadObj starts it once the right is granted, and
	 * dwnBaseData checks it so it does not prompt for the nationwide data while that is the entry
	 * being fetched.
	 */
	private DataObject downloadingDb;

	private ProgressDialog progress;

	private String imei;

	/**
	 * Two-decimal pattern with a trailing space, used for the nationwide data size in megabytes.
	 */
	private DecimalFormat df = new DecimalFormat("##0.00 ");

	/**
	 * When NaviSwitch.isDrawWmk is set, the right is marked as requested and granted up front, so
	 * the click handlers start downloads without a server round-trip. updataUIHandler is created
	 * before getMapUrl because the request reply is delivered to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (NaviSwitch.isDrawWmk) {
			DownLoadManager.isReqCmrRight = true;
			DownLoadManager.isCmrRight = true;
		}
		super.onCreate(savedInstanceState);
		wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		updataUIHandler = new UpdateUIHandler();
		getMapUrl();
		setTitle(R.string.my_data_manage_title);
		setContentView(R.layout.layer_rsf_list);
		lv_list = (ListView) findViewById(R.id.lv_rsf_list);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		ll_progressbar_rsfManager = (LinearLayout) findViewById(R.id.ll_progressbar_rsfManager);
		mSdUnavailableMessage = getResources().getString(
				R.string.sd_unavailable_fail);
		mSdFreeSpaceMessage = getResources().getString(R.string.sd_nospace_fail);
		cancelBtnTitle = getResources().getString(R.string.rsf_button_cancel);
		deleteBtnTitle = getResources().getString(R.string.rsf_button_delete);
		downloadBtnTitle = getResources().getString(
				R.string.rsf_button_download);
		updateBtnTitle = getResources().getString(R.string.rsf_button_update);
		// 弹出框标题：提示
		prompt = getResources().getString(R.string.prompt);
		// 取消提示
		cancel_download = getResources().getString(R.string.rsf_cancel_download);
		// 删除数据提示
		delete_data = getResources().getString(R.string.rsf_delete_data);
		// 确认按钮
		ok = getResources().getString(R.string.button_text_ok);
		// 删除数据提示
		download_data_del = getResources().getString(R.string.download_data_del);
		// 取消数据下载提示
		download_data_cancel = getResources().getString(
				R.string.download_data_cancel);
		getFromWhere();
		seeMore = (TextView) findViewById(R.id.data_down_info_titleend);
		seeMore.getPaint().setUnderlineText(true);
		seeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});

		// The loader thread is built here but started only by UpdateUIHandler once the server
		// supplies a data URL. It fills whichever DownLoadManager list is missing, or rebuilds the
		// view at once when both exist, and reports an unavailable SD card through mHandler
		// message 3.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (DownLoadManager.checkSdAvailable()) {
					DownLoadManager.setmNaviActivity(NaviDataDownload.this);
					if (DownLoadManager.getmLocalList() == null
							|| DownLoadManager.getmServerList() == null) {
						if (DownLoadManager.getmServerList() == null
								&& !"".equals(DownLoadManager.DATA_URL)) {
							// 当getmServerList()为null 且DATA_URl的值不为""时 才进行从服务器加载数据
							// DATA_URL的值为""
							// 就不用再加载交给thread处理
							DownLoadManager.loadDataFromServer(
									NaviDataDownload.this, false);
						}
						if (DownLoadManager.getmLocalList() == null) {
							DownLoadManager.loadLocalData();
						}
					} else {
						setupList();
					}
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		});

		// Listens for the same action that the unzip confirmation dialog broadcasts; onDestroy
		// unregisters it.
		IntentFilter inFilter = new IntentFilter("com.ellaza.rsf.upzip");
		myReceiver = new UpZipBroadcastReceiver();
		this.registerReceiver(myReceiver, inFilter);

	}

	/**
	 * Removing pending copies first collapses repeated requests into a single rebuild.
	 */
	public void setupList() {
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Main-thread dispatcher for list work: 1 rebuilds the adapter, 2 only refreshes it, 3 shows
	 * the SD-card message, 4 closes processThread's progress dialog and refreshes, 5 shows the
	 * no-data network dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				processingList();
				// A new adapter is set only when at least one list has rows; otherwise the
				// empty-state text asks the user to check the network.
				if ((DownLoadManager.getmServerList() != null && !DownLoadManager
						.getmServerList().isEmpty())
						|| (DownLoadManager.getmLocalList() != null && !DownLoadManager
								.getmLocalList().isEmpty())) {

					initItemViewType();
					lv_list.setVisibility(View.VISIBLE);
					lv_list.setAdapter(new ResultAdapter(NaviDataDownload.this));
					tv_no_info.setVisibility(View.GONE);
				} else {
					lv_list.setAdapter(null);
					lv_list.setVisibility(View.GONE);
					tv_no_info.setVisibility(View.VISIBLE);
					tv_no_info.setText(getResources().getString(
							R.string.rsf_checkout_net));
				}
				break;
			}
			case 2: {
				// If the current adapter is not a ResultAdapter the cast throws, and the fallback
				// queues another refresh.
				if (lv_list != null) {
					try {
						ResultAdapter sAdapter = (ResultAdapter) lv_list
								.getAdapter();
						if (sAdapter != null) {
							sAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// 强制更新
						updateList();
					}
				}
				break;
			}
			case 3: {
				showSDUnavailable();
				break;
			}
			case 4: {
				// 隐藏进度条
				progressDialog.dismiss();
				updateList();
				break;
			}
			case 5: {
				showDialog(8);
				break;
			}
			}
		}

	};

	/**
	 * Same coalescing as setupList, but for a cheap notifyDataSetChanged instead of a rebuild.
	 */
	public void updateList() {
		mHandler.removeMessages(2);
		mHandler.sendEmptyMessage(2);
	}

	public void showSDUnavailable() {
		lv_list.setAdapter(null);
		lv_list.setVisibility(View.GONE);
		tv_no_info.setVisibility(View.VISIBLE);
		tv_no_info.setText(mSdUnavailableMessage);
	}

	/**
	 * Can be called off the main thread; the message moves the dialog onto it.
	 */
	public void showErrMsg() {
		mHandler.removeMessages(5);
		mHandler.sendEmptyMessage(5);
	}

	/**
	 * Decorates the shared lists in place before display. The local list gets a title row and,
	 * when updates exist, the bulk-update row; the server list gets a title row and the
	 * bulk-download row. Checking for a title at index 0 keeps repeated calls from stacking
	 * headers.
	 */
	private void processingList() {
		// 隐藏进度条
		ll_progressbar_rsfManager.setVisibility(View.GONE);
		// 在本地列表前增加标题条目
		if (DownLoadManager.getmLocalList() != null
				&& !DownLoadManager.getmLocalList().isEmpty()) {
			if (DownLoadManager.getmLocalList().get(0).getFlag() != -1) {
				DataObject DataObject = new DataObject();
				DataObject.setFlag(-1);
				DataObject.setTitle(this.getResources().getString(
						R.string.rsf_finished_download_data));
				DownLoadManager.getmLocalList().add(0, DataObject);
				// After the insert, index 1 holds the first real entry, so the bulk-update row
				// goes between the title and it. Example: [A, B] becomes [title, all-update, A, B]
				// when DownLoadManager.isUpdate is true.
				if (DownLoadManager.getmLocalList().get(1).getFlag() != 5
						&& DownLoadManager.isUpdate) {
					DataObject obj1 = new DataObject();
					obj1.setFlag(5);
					obj1.setTitle(allUpdate);
					DownLoadManager.getmLocalList().add(1, obj1);
				}
			}
		}
		if (DownLoadManager.getmServerList() != null
				&& !DownLoadManager.getmServerList().isEmpty()
				&& DownLoadManager.getmServerList().size() > 0) {
			if (DownLoadManager.getmServerList().get(0).getFlag() != -1) {
				DataObject obj = new DataObject();
				obj.setFlag(-1);
				obj.setTitle(this.getResources().getString(
						R.string.rsf_more_download_data));
				DownLoadManager.getmServerList().add(0, obj);
				DataObject obj1 = new DataObject();
				obj1.setFlag(5);
				obj1.setTitle(allDownload);
				DownLoadManager.getmServerList().add(1, obj1);
			}
		} else {
			// An empty server list produces a toast only when the last HTTP status was not 200.
			if (DownLoadManager.getHttpState() != 200) {
				try {
					Toast.makeText(this, R.string.rsf_checkout_net,
							Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Numbers rows continuously across both lists, local first, matching the adapter's position
	 * order; with 4 local rows and 3 server rows, the server rows get 4, 5 and 6.
	 */
	private void initItemViewType() {
		int index = 0;
		if (DownLoadManager.getmLocalList() != null
				&& !DownLoadManager.getmLocalList().isEmpty()) {
			for (int i = 0; i < DownLoadManager.getmLocalList().size(); ++i) {
				DataObject obj = DownLoadManager.getmLocalList().get(i);
				obj.setViewType(index++);
			}
		}
		if (DownLoadManager.getmServerList() != null
				&& !DownLoadManager.getmServerList().isEmpty()) {
			for (int i = 0; i < DownLoadManager.getmServerList().size(); ++i) {
				DataObject obj = DownLoadManager.getmServerList().get(i);
				obj.setViewType(index++);
			}
		}
	}

	/**
	 * Reads both DownLoadManager lists live on every call, so after a list change only
	 * notifyDataSetChanged is needed to show it.
	 */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (DownLoadManager.getmLocalList() != null) {
				count += DownLoadManager.getmLocalList().size();
			}
			if (DownLoadManager.getmServerList() != null) {
				count += DownLoadManager.getmServerList().size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Position p below the local size maps to the local list, otherwise to the server list at
		 * p minus the local size. Rows are drawn by flag: -1 as a title, 5 as a freshly built
		 * bulk-action button, anything else as a data item with up to two buttons.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int localSize = 0;
			int serverSize = 0;
			if (DownLoadManager.getmLocalList() != null) {
				localSize = DownLoadManager.getmLocalList().size();
			}
			if (DownLoadManager.getmServerList() != null) {
				serverSize = DownLoadManager.getmServerList().size();
			}
			if (position < localSize + serverSize) {
				DataObject obj = null;
				ViewHolder holder = null;
				ViewTextHolder tHolder = null;
				boolean bLocalFile = false;
				if (position < localSize) {
					obj = DownLoadManager.getmLocalList().get(position);
					bLocalFile = true;
				} else {
					if (position >= localSize + serverSize) {
						return convertView;
					}
					obj = DownLoadManager.getmServerList().get(
							position - localSize);
					bLocalFile = false;
				}
				if (obj.getFlag() == -1) {
					// 标题条目
					if (convertView != null && convertView.getTag() != null
							&& convertView.getTag() instanceof ViewTextHolder) {
						tHolder = (ViewTextHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.layer_rsf_title_item, null);
						tHolder = new ViewTextHolder();
						tHolder.text1 = (TextView) convertView
								.findViewById(R.id.text1);
						tHolder.text2 = (TextView) convertView
								.findViewById(R.id.data_down_info_titleend);
						convertView.setTag(tHolder);
					}
					String title = obj.getTitle();
					tHolder.text1.setText(title);

					if (title.equals(getString(R.string.rsf_more_download_data))) {
						tHolder.text2.setVisibility(View.GONE);
						tHolder.text2.getPaint().setUnderlineText(true);
					} else {
						tHolder.text2.setVisibility(View.GONE);
					}
				} else if (obj.getFlag() == 5) {
					// The button row is never recycled: a new Button is built on every call and
					// carries no tag, so a later row handed it as convertView inflates its own
					// layout.
					Button btn = null;
					if (allUpdate.equals(obj.getTitle())) {
						btn = new Button(NaviDataDownload.this);
						btn.setText(R.string.allupdate);
						setButtonLisenner(btn, obj.getTitle());
					}
					if (allDownload.equals(obj.getTitle())) {
						btn = new Button(NaviDataDownload.this);
						btn.setText(R.string.alldownload);
						setButtonLisenner(btn, obj.getTitle());
					}
					convertView = btn;
				} else {
					// display an item have two buttons
					if (convertView != null && convertView.getTag() != null
							&& convertView.getTag() instanceof ViewHolder) {
						holder = (ViewHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.layer_rsf_list_item, null);
						holder = new ViewHolder();
						holder.text1 = (TextView) convertView
								.findViewById(R.id.text1);
						holder.text2 = (TextView) convertView
								.findViewById(R.id.text2);
						holder.btnAction = (ImageButton) convertView
								.findViewById(R.id.btn_action);
						holder.btnAction1 = (ImageButton) convertView
								.findViewById(R.id.btn_action1);
						holder.progressBar = (ProgressBar) convertView
								.findViewById(R.id.progress_horizontal);
						convertView.setTag(holder);
					}

					// Sizes show one decimal: 104857.6 is a tenth of a megabyte, so truncating the
					// quotient and dividing by ten gives MB. Example: 5,000,000 bytes gives 47.68,
					// truncated to 47, shown as 4.7MB.
					float tempServerSize = 0;
					String ServerType = "MB";
					tempServerSize = (float) ((int) (obj.getFileSize() / 104857.6)) / (float) 10;
					// 转换显示的单位
					if (tempServerSize < 0.1) {
						// Below 0.1 MB (under 104857.6 bytes) the same method with 102.4 gives KB:
						// 50,000 bytes gives 488.28, truncated to 488, shown as 48.8KB.
						tempServerSize = (float) ((int) (obj.getFileSize() / 102.4)) / (float) 10;
						ServerType = "KB";
					}
					float tempLocalSize = 0;
					String LocalType = "MB";
					tempLocalSize = (float) ((int) (obj.getLocalFileSize() / 104857.6)) / (float) 10;
					if (tempLocalSize < 0.1) {
						tempLocalSize = (float) ((int) (obj.getLocalFileSize() / 102.4)) / (float) 10;
						LocalType = "KB";
					}
					holder.text1.setTextColor(Color.BLACK);
					holder.text1.setText(obj.getProvinceName());
					// Local rows show progress and two buttons while incomplete; complete rows
					// keep only the delete button.
					if (bLocalFile) {
						// display an item have two buttons
						holder.btnAction.setVisibility(View.VISIBLE);
						holder.btnAction1.setVisibility(View.VISIBLE);
						holder.progressBar.setVisibility(View.VISIBLE);
						// Incomplete and not flag 3. Button ids carry the action into the shared
						// click listeners: 100 start or resume, 101 pause, 104 cancel. Flag 1 gets
						// pause, and other flags get resume or update.
						if (obj.getLocalFileSize() < obj.getFileSize()
								&& obj.getFlag() != 3) {
							holder.btnAction1.setEnabled(true);
							if (obj.getFlag() == 1) {
								holder.btnAction
										.setBackgroundResource(R.drawable.key_pause);
								holder.btnAction.setId(101);
								holder.btnAction1
										.setBackgroundResource(R.drawable.key_cancel);
								holder.btnAction1.setId(104);
							} else if (obj.getFlag() == 2) {
								// 更新
								if (obj.isUpdate()) {
									holder.btnAction
											.setBackgroundResource(R.drawable.key_updata);
								} else {
									holder.btnAction
											.setBackgroundResource(R.drawable.key_download_continue);
								}
								holder.btnAction.setId(100);
								holder.btnAction1
										.setBackgroundResource(R.drawable.key_cancel);
								holder.btnAction1.setId(104);
							} else {
								// 更新
								if (obj.isUpdate()) {
									holder.btnAction
											.setBackgroundResource(R.drawable.key_updata);
								} else {
									holder.btnAction
											.setBackgroundResource(R.drawable.key_download_continue);
								}
								holder.btnAction.setId(100);
								holder.btnAction1
										.setBackgroundResource(R.drawable.key_cancel);
								holder.btnAction1.setId(104);
							}

							holder.text2.setText("(" + tempLocalSize
									+ LocalType + " / " + tempServerSize
									+ ServerType + ")");
							// The branch condition makes getFileSize larger than getLocalFileSize,
							// so the divisor is above zero whenever the local size is not
							// negative. The long multiplication keeps 100 times the size out of
							// int overflow above about 21 MB. Example: 3,000,000 of 12,000,000
							// bytes gives 25.
							int progress = (int) (((long) 100 * obj
									.getLocalFileSize()) / obj.getFileSize());
							holder.progressBar.setProgress(progress);
						} else {
							// Complete row: only delete (id 103) remains, and the progress bar is
							// hidden.
							holder.text2.setText("(" + tempLocalSize
									+ LocalType + ")");
							holder.btnAction.setVisibility(View.GONE);
							holder.btnAction1
									.setBackgroundResource(R.drawable.key_delete);
							holder.btnAction1.setId(103);
							holder.btnAction1.setEnabled(true);

							holder.progressBar.setVisibility(View.GONE);
							// 判断是否有更新
							if (obj.getProvinceName().equals(
									DownLoadZip.name)
									&& !DownLoadZip.zipUpdate) {
								// For the offline zip package, delete is disabled unless
								// DownLoadZip reports an update, and DownLoadZip is handed this
								// activity and its new version.
								holder.btnAction1.setEnabled(false);
								holder.btnAction1
										.setBackgroundResource(R.drawable.delete_unable);
								DownLoadZip.setNaviDataDownload(NaviDataDownload.this);
								DownLoadZip.setZipVer(DownLoadZip.newZipVer);
							}
							// 如果没有数据更新 暂时不能删除数据
							if (obj.getProvinceName().equals("全国路网数据")) {
								// The nationwide road network entry can be deleted only when
								// DownLoadManager.isUpdateChina is set.
								if (!DownLoadManager.isUpdateChina) {
									holder.btnAction1.setEnabled(false);
									holder.btnAction1
											.setBackgroundResource(R.drawable.delete_unable);
								}
							}

						}
					} else {
						// display an item have one button
						holder.text2.setText("(" + tempServerSize + ServerType
								+ ")");
						// Server rows offer only download, id 102.
						holder.btnAction.setVisibility(View.GONE);
						holder.btnAction1
								.setBackgroundResource(R.drawable.key_download);
						holder.btnAction1.setId(102);
						holder.progressBar.setVisibility(View.GONE);
					}
					// Final copies let the anonymous listeners reach this row's button and entry;
					// each getView call replaces the listener, so a recycled view acts on the
					// entry it now shows.
					final ImageButton btnAction1 = holder.btnAction1;
					final DataObject object = obj;
					btnAction1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ImageButton btn = (ImageButton) v;
							if (btn.getId() == 104) {// 取消下载
								// Read when cancel is clicked, before the confirmation;
								// processThread uses it to decide whether a running thread must be
								// killed and another queued download started.
								boolean bDownloading = object.getFlag() == 1;
								new AlertDialog.Builder(NaviDataDownload.this)
										.setTitle(prompt)
										.setMessage(
												String.format(cancel_download,
														object.getProvinceName()))
										// 确定
										.setPositiveButton(
												ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														processThread(
																object,
																cancelBtnTitle,
																String.format(
																		download_data_cancel,
																		object.getProvinceName()),
																bDownloading);
													}
												})
										// 取消
										.setNegativeButton(
												cancelBtnTitle,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														updateList();
													}
												}).show();
							} else if (btn.getId() == 103) {// 删除数据
								// Both confirmations route through processThread with a button
								// label; only its equality with deleteBtnTitle selects the delete
								// path over cancel.
								new AlertDialog.Builder(NaviDataDownload.this)
										.setTitle(prompt)
										.setMessage(
												String.format(delete_data,
														object.getProvinceName()))
										// 确定
										.setPositiveButton(
												ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														processThread(
																object,
																deleteBtnTitle,
																String.format(
																		download_data_del,
																		object.getProvinceName()),
																false);
													}
												})
										// 取消
										.setNegativeButton(
												cancelBtnTitle,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														updateList();
													}
												}).show();
							} else if (btn.getId() == 102) {//  下载
									// Gate on the download right. With no right requested and
									// nothing pending, it requests the right and remembers this
									// entry for downloadObj; with the right granted, it starts
									// now, adds the entry to the local list and checks the base
									// data. While a request is pending it shows a wait toast, and
									// after a refusal the no-right dialog.
									if (!DownLoadManager.isReqCmrRight
											&& !isReqesting) {
										getDataCmr();
										downloadingDb = object;
									} else if (DownLoadManager.isCmrRight
											&& !isReqesting) {
										DownLoadManager.startDownload(object,
												true);
										DownLoadManager.addLocalFile(object,
												NaviDataDownload.this);
										downloadingDb = object;
										dwnBaseData();
									} else if (isReqesting) {
										Toast.makeText(
												NaviDataDownload.this,
												getString(R.string.enhance_download_request_dwn),
												1000).show();
									} else if ("002".equals(req_right_flag)) {
										showDialog(NoRight);
									}
							}
							// Refresh runs after every click so the button states follow the
							// entry's new flag.
							updateList();
						}
					});

					holder.btnAction.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							ImageButton btn = (ImageButton) v;
							if (btn.getId() == 100) {
								
								// Resume or update passes through the same right gate as a fresh
								// download.
								if (!DownLoadManager.isReqCmrRight
										&& !isReqesting) {
									getDataCmr();
									downloadingDb = object;
								} else if (DownLoadManager.isCmrRight
										&& !isReqesting) {
									DownLoadManager.startDownload(object, true);
									DownLoadManager.addLocalFile(object,
											NaviDataDownload.this);
									downloadingDb = object;
									dwnBaseData();
								} else if (isReqesting) {
									Toast.makeText(
											NaviDataDownload.this,
											getString(R.string.enhance_download_request_dwn),
											1000).show();
								} else if ("002".equals(req_right_flag)) {
									showDialog(NoRight);
								}
							} else if (btn.getId() == 101) {
								// Pause hands the entry to DownLoadManager.stopDownload with no
								// right check.
								DownLoadManager.stopDownload(object);
							}
							updateList();
						}
					});
				}
			}
			return convertView;
		}// end getView

		/**
		 * Cached views for a data row; the tag type lets getView tell data rows from title rows
		 * when recycling.
		 */
		class ViewHolder {
			TextView text1;
			TextView text2;

			ImageButton btnAction;
			ImageButton btnAction1;

			ProgressBar progressBar;
		}

		class ViewTextHolder {
			TextView text1;
			TextView text2;
		}
	}// end ResultAdapter

	/**
	 * Cancels or deletes an entry behind a progress dialog. The work is posted to mHandler, so the
	 * dialog appears first and the lists are then changed on the main thread, the same thread as
	 * the adapter that reads them.
	 */
	private void processThread(final DataObject obj, String sign,
			String msg, final boolean bDownloading) {
		// After removal the nationwide and zip entries go back to the server list, so
		// need-download is set and is-local cleared; that makes the download helpers call
		// addLocalFile for them again.
		if ("全国路网数据".equals(obj.getProvinceName())) {
			isChinaNeedDwn = true;
			isLocalChina = false;
			obj.setFlag(0);
		}
		if (DownLoadZip.name.equals(obj.getProvinceName())) {
			isZipNeedDwn = true;
			isLocalZip = false;
			obj.setFlag(0);
		}
		final DataObject copyObj = obj;
		final boolean isDel = deleteBtnTitle.equals(sign);

		progressDialog = ProgressDialog.show(NaviDataDownload.this, "", msg);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (isDel) {
						// 删除
						copyObj.setThread(null);
					} else {
						// Only a download that was active at click time has a thread to kill;
						// DownLoadManager.startAnother then lets the next queued entry run.
						if (bDownloading) {
							DownloadThreads thread = copyObj.getThread();
							if (thread != null) {
								thread.kill();
								copyObj.setThread(null);
							}
							DownLoadManager.startAnother();
						}
						DownLoadManager.removePauseTask();
					}
					copyObj.setFlag(0);
					deleteLocalFile(copyObj);
					// When the removed entry was an update, count the local update entries still
					// at flag 2, 4 or 0; if none remain and index 1 holds the bulk-update row,
					// that row is dropped.
					if (DownLoadManager.isUpdate && copyObj.isUpdate()) {
						int j = 0;
						for (int i = 0; i < DownLoadManager.getmLocalList()
								.size(); i++) {
							DataObject updateobj = DownLoadManager
									.getmLocalList().get(i);
							if (!updateobj.isUpdate()) {
								continue;
							}
							if (updateobj.getFlag() == 2
									|| updateobj.getFlag() == 4
									|| updateobj.getFlag() == 0) {
								j++;
							} else {
								continue;
							}
						}
						if (j == 0
								&& 5 == DownLoadManager.getmLocalList().get(1)
										.getFlag()) {
							DownLoadManager.getmLocalList().remove(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 关闭进度条
					mHandler.removeMessages(4);
					// Sent in finally so the progress dialog closes even when the work above
					// throws.
					mHandler.sendEmptyMessage(4);
				}
			};
		});
	}

	/**
	 * Deletes the entry's files, takes the entry out of the local list and returns it to the
	 * server list so it can be downloaded again.
	 */
	private void deleteLocalFile(final DataObject obj) {
		obj.setLocalFileSize(0);
		String name = obj.getProvinceName();

		// For the zip package only the archive and its .down partial file in the entry directory
		// are removed.
		if (name.equals(DownLoadZip.name)) {
			final File filezip = new File(obj.getDirPath() + File.separator
					+ DownLoadZip.files);
			if (filezip.exists()) {
				filezip.delete();
			}
			File filezipDown = new File(obj.getDirPath() + File.separator
					+ DownLoadZip.files + ".down");
			if (filezipDown.exists()) {
				filezipDown.delete();
			}
		} else {
			File fileProvince = new File(obj.getDirPath());
			// The nationwide entry loses only the plain files directly inside its directory,
			// keeping subdirectories and the directory itself; any other entry has its directory
			// removed recursively.
			if (name.equals("全国路网数据")) {
				if (fileProvince.isDirectory()) {
					File files[] = fileProvince.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							files[i].delete();
						}
					}
				}
			} else {
				if (fileProvince.exists()) {
					deleteDir(fileProvince);
				}
			}
		}
		// Only the first local entry with the same province name is removed.
		boolean bFind = false;
		for (int i = 0; i < DownLoadManager.getmLocalList().size(); i++) {
			DataObject obj2 = DownLoadManager.getmLocalList().get(i);
			String name2 = obj2.getProvinceName();
			if (name != null && name.equals(name2)) {
				// 本地删掉
				bFind = true;
				DownLoadManager.getmLocalList().remove(i);
				// 处理后面直接把条目标题'已下载'删掉
				if (DownLoadManager.getmLocalList().size() == 1) {
					// A single remaining row is the title, so the list is cleared rather than left
					// as a header with nothing under it.
					DownLoadManager.getmLocalList().clear();
				}
				break;
			}
		}
		if (obj.getProvinceName() != null && bFind) {
			if (DownLoadManager.getmServerList() == null) {
				DownLoadManager.setmServerList(new ArrayList<DataObject>());
			}
			// An empty server list first gets the title and bulk-download rows, the same layout
			// processingList builds.
			if (DownLoadManager.getmServerList().size() == 0) {
				// 显示更多数据条目标题设置
				DataObject title = new DataObject();
				title.setFlag(-1);
				title.setTitle(getResources().getString(
						R.string.rsf_more_download_data));
				DownLoadManager.getmServerList().add(0, title);
				DataObject obj1 = new DataObject();
				obj1.setFlag(5);
				obj1.setTitle(allDownload);
				DownLoadManager.getmServerList().add(1, obj1);
			}
			// Each file of the entry is marked for download again, and the list is then sorted by
			// DataObject's own ordering.
			for (int i = 0; i < obj.getDownLoadList().size(); i++) {
				obj.getDownLoadList().get(i).setDownload(true);
			}
			DownLoadManager.getmServerList().add(obj);
			// 重新排序列表
			Collections.sort(DownLoadManager.getmServerList());
			obj.setLocalFileSize(0);
		}
		updateList();
	}

	/**
	 * 解压缩
	 */
	public void upZip() {

		// When the local list holds only a title and one data row, it is cleared before unzipping.
		if (DownLoadManager.getmLocalList() != null) {
			for (int i = 0; i < DownLoadManager.getmLocalList().size(); i++) {
				DataObject obj2 = DownLoadManager.getmLocalList().get(i);
				if (obj2.getFlag() == -1) {
					continue;
				} else {
					// 如果条目只有两条，删掉已下载地图列表名称
					if (DownLoadManager.getmLocalList().size() == 2) {
						DownLoadManager.getmLocalList().clear();
					}
					break;
				}
			}
		}

		// Downloads are stopped before DownLoadManager.upAllZip runs on a worker thread; only
		// success is reported from here, through zipHandler.
		DownLoadManager.stopAllDownload();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuecss = DownLoadManager.upAllZip(NaviDataDownload.this);
				if (isSuecss) {
					zipHandler.removeMessages(HANDLER_MSG_UPZIP_SUCCESS);
					zipHandler.sendEmptyMessage(HANDLER_MSG_UPZIP_SUCCESS);
				}
			}
		}).start();
	}

	/**
	 * Handles unzip results on the main thread: success redecorates the lists and refreshes, the
	 * two error codes show toasts, and ASKUP asks for confirmation. The codes are public so other
	 * classes can post them through getZipHandler.
	 */
	private Handler zipHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case HANDLER_MSG_UPZIP_SUCCESS: {

					processingList();
					if (lv_list != null) {
						try {
							ResultAdapter sAdapter = (ResultAdapter) lv_list
									.getAdapter();
							if (sAdapter != null) {
								sAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}

					break;
				}
				case HANDLER_MSG_UPZIP_ERROR: {
					DialogUtil.showToast(NaviDataDownload.this,
							R.string.map_layout_rsf_alert_download_all_up_fail);
					break;
				}
				case HANDLER_MSG_UPZIP_ERROR_NOSPACE: {
					DialogUtil.showToast(NaviDataDownload.this,
							R.string.sd_nospace_fail);
					break;
				}
				case HANDLER_MSG_UPZIP_ASKUP: {
					DialogUtil.dialogList(
							NaviDataDownload.this,
							getString(R.string.prompt),
							new String[] { getString(R.string.map_layout_rsf_alert_download_all_up_confirm) },
							getString(R.string.btn_download_upzip),
							getString(R.string.button_text_cancel), null,
							new DialogUtil.DialogOnClickListener() {

								@Override
								public void onDialogClick(
										DialogInterface dialog, int whichButton,
										int source) {
									// 确定按钮
									switch (whichButton) {
									// The confirm button broadcasts the unzip action registered in
									// onCreate, with an immutable PendingIntent under the
									// mapbarTargetPackage extra.
									case DialogInterface.BUTTON1: {
										Intent intent = new Intent(
												"com.ellaza.rsf.upzip");
										intent.putExtra(
												"mapbarTargetPackage",
												PendingIntent
														.getBroadcast(
																NaviDataDownload.this,
																0, new Intent(),
																PendingIntent.FLAG_IMMUTABLE));
										sendBroadcast(intent);
										break;
									}
									default:
										// 取消按钮
										dialog.dismiss();
										break;
									}
								}
							});
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reuses one dialog across calls and shows it only when a message is given; the title is
	 * applied only when it is not blank.
	 */
	private void showProgressDialog(final HttpHandler http, String title,
			String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		if (msg != null) {
			if (title != null && !"".equals(title.trim())) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					// Search is swallowed; back cancels the current request and returns false, so
					// the dialog's own cancel still runs.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (http != null) {
							http.cancel(true);
						}
					}
					return false;
				}
			});
			mProgressDialog.show();
		}
	}

	/**
	 * Dialog ids: 1 explains PC download; 2 and 5 report missing configuration or a network error
	 * and rebuild the list; 3 and 4 fire a device-detail request and create no dialog; 6 offers to
	 * buy the right; 8 reports no data. Except for id 1, the builder's dialog is shown here and
	 * kept in tmpdialog.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		if (this == null) {
			return dialog;
		}

		builder = new AlertDialog.Builder(this);

		builder.setCancelable(true);

		switch (id) {
		case 1:
			LayoutInflater inflater = LayoutInflater.from(this);
			View item = inflater.inflate(R.layout.layer_rsf_dialog, null,
					false);

			return new AlertDialog.Builder(this)
					.setTitle(R.string.map_alert_update_pcdownload)
					.setView(item)
					.setPositiveButton(R.string.button_text_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		case 2:
			builder.setTitle(R.string.dialog_message61);
			builder.setMessage(R.string.noconfig_nodownload);
			builder.setNegativeButton(R.string.cmd_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.show().dismiss();
						}
					});
			setupList();
			break;

		// getInformbin shows its own progress dialog; null is returned because no dialog is built
		// for ids 3 and 4.
		case 3:
			this.getInformbin();
			return dialog;
		case 4:
			this.getInformbin();
			return dialog;
		case 5:
			builder.setTitle(R.string.dialog_message61);
			builder.setMessage(R.string.enhance_road_camera_net_error);
			setupList();
			break;
		case 6:
			builder.setTitle(R.string.dialog_message61);
			builder.setMessage("\r"
					+ getString(R.string.enhance_road_camera_pay_right)
					+ "1."
					+ getString(R.string.enhance_download_pay_right)
					+ "\n2."
					+ getString(R.string.enhance_road_camera_pay_kefu));
			builder.setPositiveButton(R.string.view_text_buylicense,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							payMapRight();
						}
					});
			break;
		case 8:
			builder.setTitle(R.string.dialog_message61);
			builder.setMessage(R.string.nodata_net_error);
			builder.setPositiveButton(R.string.cmd_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (tmpdialog != null && tmpdialog.isShowing()) {
								tmpdialog.dismiss();
							}
						}
					});
			break;
		}

		dialog = builder.show();
		tmpdialog = dialog;

		return dialog;
	}

	// 读取本地 system_ok.bin 或 inform.bin 中的设备信息
	private Vector<String> readSystemOkBin() {
		// Reads device details as a vector of strings. Each line holds space-separated tokens, and
		// each token becomes one character through RoadCameraActivity.BinstrToChar. The result is
		// an empty vector when neither file exists, and whatever was read so far on an exception.
		File file_bin = null;
		Vector<String> vLine = new Vector<String>();
		if (new File(Configs.MAPBAR_DATA_PATH + System_Ok_Bin).exists()
				|| new File(Configs.MAPBAR_DATA_PATH + Inform_Bin).exists()) {
			String filename_bin = System_Ok_Bin;
			if (new File(Configs.MAPBAR_DATA_PATH + System_Ok_Bin).exists()) {
			} else {
				filename_bin = Inform_Bin;
			}
			file_bin = new File(Configs.MAPBAR_DATA_PATH + filename_bin);
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file_bin, "r");
				while (true) {
					String line = raf.readLine();
					if (line == null)
						break;
					String[] s = line.split(" ");
					char[] c = new char[s.length];
					int i = 0;
					for (i = 0; i < s.length; ++i) {
						c[i] = (char) RoadCameraActivity.BinstrToChar(s[i]);
					}
					vLine.add(String.valueOf(c));
				}
				// A file of 1 to 9 lines is padded by reopening it and appending its first line
				// again until the vector holds OK_BIN_LENGTH entries; a 7-line file gains three
				// copies of line one.
				while (vLine.size() > 0 && vLine.size() < OK_BIN_LENGTH) {
					if (raf != null) {
						raf.close();
					}
					raf = new RandomAccessFile(file_bin, "r");
					String line = raf.readLine();
					if (line == null)
						break;
					String[] s = line.split(" ");
					char[] c = new char[s.length];
					int i = 0;
					for (i = 0; i < s.length; ++i) {
						c[i] = (char) RoadCameraActivity.BinstrToChar(s[i]);
					}
					vLine.add(String.valueOf(c));
				}

			} catch (Exception e) {
			} finally {
				try {
					raf.close();
					raf = null;
				} catch (Exception e) {
				}
			}
		}
		return vLine;
	}

	/**
	 * Reads the bin file once and caches it; it is read again only after UpdateUIHandler resets
	 * inform_Ok_bin to null. With the SD card unmounted the cache stays as it was, so
	 * buildRequestUrl may get null and turn to the device-detail request.
	 */
	private void setInformBin() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			if (inform_Ok_bin == null) {
				inform_Ok_bin = readSystemOkBin();
			}
		} else {
			showMessageAlert(this.getString(R.string.check_sdcard_fail),
					getString(R.string.cmd_ok));
		}
	}

	/**
	 * Start of the right flow at launch; a null URL means buildRequestUrl has already switched to
	 * the device-detail request.
	 */
	private void getMapUrl() {
		this.setInformBin();
		String url = this.buildRequestUrl(inform_Ok_bin, DataUpdataFlag);
		if (url != null) {
			this.requestData(url);
		}
	}

	/**
	 * Like getMapUrl but for the right request; its reply comes back through the same
	 * DataUpdataFlag message.
	 */
	private void getDataCmr() {
		this.setInformBin();
		String url = this.buildRequestUrl(inform_Ok_bin, CmrRightFlag);
		if (url != null) {
			this.requestData(url);
		}
	}

	/**
	 * Requests device details keyed by IMEI. A missing telephony id, or one of 8 characters or
	 * fewer, is replaced by MapbarJNI's IMEI; a longer one goes through MapbarJNI.formatImei.
	 */
	private void getInformbin() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTelephonyManager.getDeviceId();
		if (imei == null || imei.length() <= 8) {
			imei = MapbarJNI.getInstance(this).getIMEI();
		} else {
			imei = MapbarJNI.formatImei(imei);
		}
		Vector<String> vector = new Vector<String>();
		vector.add(imei);
		String url = this.buildRequestUrl(vector, GetInformbinFlag);
		this.requestInformbinData(url);
	}

	/**
	 * Fetches the payment offer for the map data; reached from the no-right dialog's purchase
	 * button.
	 */
	private void payMapRight() {
		this.setInformBin();
		String url = this.buildRequestUrl(inform_Ok_bin, PayMapDataFlag);
		if (url != null) {
			this.requestDwnData(url);
		}
	}

	/**
	 * Returns null after showing the CONFIG_NULL dialog when a required entry is blank, and a
	 * formatted URL on success. It returns the empty string when formatting throws, and, for
	 * PayMapDataFlag, when the vector has seven or fewer entries.
	 */
	private String buildRequestUrl(Vector<String> vector, int flag) {
		String url = "";
		if (flag == DataUpdataFlag) {
			if (vector == null || vector.size() < 7
					|| "".equals(vector.get(2).trim())
					|| "".equals(vector.get(6).trim())) {
				showDialog(CONFIG_NULL);
				return null;
			}
			try {
				url = String.format(reqDataUpdateUrl.trim(),
						"" + vector.get(2).trim(), "" + vector.get(2).trim(),
						"" + vector.get(6).trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == CmrRightFlag) {
			// Requires indices 2, 4, 5 and 6 to be non-blank. Index 8 is also read;
			// readSystemOkBin's padding and the ten-entry saved vector normally supply it, and if
			// absent get throws and url stays empty.
			if (vector == null || vector.size() <= 6
					|| "".equals(vector.get(2).trim())
					|| "".equals(vector.get(4).trim())
					|| "".equals(vector.get(5).trim())
					|| "".equals(vector.get(6).trim())) {
				showDialog(CONFIG_NULL);
				return null;
			}
			try {
				url = String.format(reqDataDwnRightUrl.trim(),
						"" + vector.get(2).trim(), "" + vector.get(2).trim(),
						"" + vector.get(6).trim(), "" + vector.get(4).trim(),
						"" + vector.get(5).trim(), "" + vector.get(8).trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == PayMapDataFlag) {
			if (vector == null || vector.size() <= 6) {
				return url;
			}
			if ("".equals(vector.get(6).trim())) {
				showDialog(CONFIG_NULL);
				return null;
			}
			try {
				url = String
						.format(payDwnUrl.trim(), "" + vector.get(6).trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == GetInformbinFlag) {
			try {
				url = String.format(getInformUrl.trim(),
						"" + vector.get(0).trim(), "" + vector.get(0).trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Posts the update/right request. isReqesting is set before sending and cleared when any reply
	 * arrives. A 200 reply is parsed into DownloadRight and sent as message DataUpdataFlag; a
	 * non-200 status or bad JSON sends -1.
	 */
	private void requestData(String url) {

		isReqesting = true;
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				isReqesting = false;
				if (responseCode == 200) {
					if (data != null) {
						try {
							JSONObject retJsonObject = new JSONObject(
									new String(data).toString());
							DownloadRight cmrRight = new DownloadRight();
							if (retJsonObject.has("error_id"))
								cmrRight.error_id = retJsonObject
										.getString("error_id");
							if (retJsonObject.has("map_data_url"))
								cmrRight.map_data_url = retJsonObject
										.getString("map_data_url");
							if (retJsonObject.has("map_data_reuslt"))
								cmrRight.map_data_reuslt = retJsonObject
										.getString("map_data_reuslt");
							if (retJsonObject.has("map_right_flag"))
								cmrRight.map_right_flag = retJsonObject
										.getString("map_right_flag");
							if (retJsonObject.has("map_data_version"))
								cmrRight.map_data_version = retJsonObject
										.getString("map_data_version");

							// Left null when the key is absent; UpdateUIHandler treats a data URL
							// with no license as the signal to start the list loader.
							if (retJsonObject.has("license_url"))
								cmrRight.license_url = retJsonObject
										.getString("license_url");
							else
								cmrRight.license_url = null;
							Message msg = updataUIHandler.obtainMessage();
							msg.what = (DataUpdataFlag);
							msg.obj = cmrRight;
							updataUIHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							updataUIHandler.sendEmptyMessage(-1);
						}
					}
				} else {
					updataUIHandler.sendEmptyMessage(-1);
				}
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Shows an alert whose button is added only when a label is given; the key listener consumes
	 * every key except DPAD_CENTER, so back does not close it.
	 */
	private void showMessageAlert(String message, String negativeStr) {
		AlertDialog.Builder alertBuilder;
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.dialog_message61);
		alertBuilder.setMessage(message);
		if (negativeStr != null && negativeStr.length() > 0) {
			alertBuilder.setNegativeButton(negativeStr, null);
		}
		alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					return false;
				} else {
					return true;
				}
			}
		});
		alertBuilder.show();
	}

	/**
	 * Fetches the payment offer. A 200 reply with data always sends message 1, even when JSON
	 * parsing stops part-way, carrying whatever fields were filled; other statuses send -1.
	 */
	private void requestDwnData(String url) {
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				if (responseCode == 200) {
					if (data != null) {
						PayDwn cmr_pay = new PayDwn();
						try {
							JSONObject retJsonObject = new JSONObject(
									new String(data).toString());
							if (retJsonObject.has("description"))
								cmr_pay.description = retJsonObject
										.getString("description");
							// cmr_right_type is read as a plain string array, while map_right_type
							// is an array of objects that become the dwn_right_type entries.
							if (retJsonObject.has("cmr_right_type")) {
								JSONArray arr = retJsonObject
										.getJSONArray("cmr_right_type");
								if (arr.length() > 0) {
									cmr_pay.map_right_type = new String[arr
											.length()];
									for (int i = 0; i < arr.length(); i++) {
										cmr_pay.map_right_type[i] = (String) arr
												.get(i);
									}
								}
							}
							if (retJsonObject.has("error_id"))
								cmr_pay.error_id = retJsonObject
										.getString("error_id");
							if (retJsonObject.has("notify_url"))
								cmr_pay.notify_url = retJsonObject
										.getString("notify_url");
							if (retJsonObject.has("map_right_type")) {
								JSONArray arr = retJsonObject
										.getJSONArray("map_right_type");
								if (arr.length() > 0) {
									cmr_pay.dwn_right_type = new DwnRigthType[arr
											.length()];
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = (JSONObject) arr
												.getJSONObject(i);
										DwnRigthType type = new DwnRigthType();
										if (obj.has("right_id"))
											type.right_id = obj
													.getString("right_id");
										if (obj.has("right_name"))
											type.right_name = obj
													.getString("right_name");
										if (obj.has("right_price"))
											type.right_price = obj
													.getString("right_price");
										cmr_pay.dwn_right_type[i] = type;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = updataUIHandler.obtainMessage();
						msg.what = 1;
						msg.obj = cmr_pay;
						updataUIHandler.sendMessage(msg);
					}
				} else {
					updataUIHandler.sendEmptyMessage(-1);
				}
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Fetches device details behind a progress dialog that message 4 or -1 dismisses. Missing keys
	 * become empty strings, so the brand and model check in UpdateUIHandler compares against empty
	 * rather than null.
	 */
	private void requestInformbinData(String url) {
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.getinformbin));
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				if (responseCode == 200) {
					if (data != null) {
						Informbin ircmrInformbin = new Informbin();
						try {
							JSONObject retJsonObject = new JSONObject(
									new String(data).toString());
							if (retJsonObject.has("error_id")) {
								ircmrInformbin.error_id = retJsonObject
										.getString("error_id");
							} else {
								ircmrInformbin.error_id = "";
							}
							if (retJsonObject.has("brand")) {
								ircmrInformbin.brand = retJsonObject
										.getString("brand");
							} else {
								ircmrInformbin.brand = "";
							}
							if (retJsonObject.has("model")) {
								ircmrInformbin.model = retJsonObject
										.getString("model");
							} else {
								ircmrInformbin.model = "";
							}
							if (retJsonObject.has("map_data_name")) {
								ircmrInformbin.map_data_name = retJsonObject
										.getString("map_data_name");
							} else {
								ircmrInformbin.map_data_name = "";
							}
							if (retJsonObject.has("map_data_version")) {
								ircmrInformbin.map_data_version = retJsonObject
										.getString("map_data_version");
							} else {
								ircmrInformbin.map_data_version = "";
							}
							if (retJsonObject.has("soft_data_name")) {
								ircmrInformbin.soft_data_name = retJsonObject
										.getString("soft_data_name");
							} else {
								ircmrInformbin.soft_data_name = "";
							}
							if (retJsonObject.has("active_time")) {
								ircmrInformbin.active_time = retJsonObject
										.getString("active_time");
							} else {
								ircmrInformbin.active_time = "";
							}
							if (retJsonObject.has("soft_data_version")) {
								ircmrInformbin.soft_data_version = retJsonObject
										.getString("soft_data_version");
							} else {
								ircmrInformbin.soft_data_version = "";
							}
							if (retJsonObject.has("tmc")) {
								ircmrInformbin.tmc = retJsonObject
										.getString("tmc");
							} else {
								ircmrInformbin.tmc = "";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = updataUIHandler.obtainMessage();
						msg.what = 4;
						msg.obj = ircmrInformbin;
						updataUIHandler.sendMessage(msg);
					}
				} else {
					updataUIHandler.sendEmptyMessage(-1);
				}
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Runs server replies on the main thread: 4 saves device details and restarts the flow,
	 * DataUpdataFlag handles the update/right reply, 1 starts payment, and -1 reports a network
	 * error.
	 */
	class UpdateUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4: {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Informbin informbin = (Informbin) msg.obj;
				// Builds the device vector in the layout buildRequestUrl reads: 0 map
				// name.version, 1 software name.version, 2 and 3 IMEI, 4 brand, 5 model, 6 map
				// data name, 7 tmc, 8 and 9 activation time.
				Vector<String> vector = new Vector<String>();
				vector.add(0, informbin.map_data_name + "."
						+ informbin.map_data_version);
				vector.add(1, informbin.soft_data_name + "."
						+ informbin.soft_data_version);
				vector.add(2, imei);
				vector.add(3, imei);
				vector.add(4, informbin.brand);
				vector.add(5, informbin.model);
				vector.add(6, informbin.map_data_name);
				vector.add(7, informbin.tmc);
				vector.add(8, informbin.active_time);
				vector.add(9, informbin.active_time);
				// With both brand and model empty, nothing is saved and dialog 2 is shown instead.
				if ("".equals(informbin.brand) && "".equals(informbin.model)) {
					showDialog(2);
					return;
				}
				// After a successful save, the cache is dropped and getMapUrl rereads the file,
				// restarting the flow with the new details; clearing isReqCmrRight makes the next
				// download click request the right again.
				boolean success = RoadCameraActivity
						.saveDeviceInformation(vector);
				if (success) {
					DownLoadManager.isReqCmrRight = false;
					inform_Ok_bin = null;
					getMapUrl();
				} else {
					showMessageAlert(
							NaviDataDownload.this
									.getString(R.string.check_sdcard_fail),
							NaviDataDownload.this.getString(R.string.cmd_ok));
				}
				break;
			}
			case DataUpdataFlag: {
				DownloadRight CMRRight = (DownloadRight) msg.obj;
				// Errors 001 and 002 both lead to a device-detail request, through dialogs 4 and
				// 3.
				if (CMRRight.error_id.equalsIgnoreCase("001")) {
					showDialog(4);
					return;
				} else if (CMRRight.error_id.equalsIgnoreCase("002")) {
					showDialog(3);
					return;
				}
				if (CMRRight.map_data_reuslt.equalsIgnoreCase("0")) {
					IsUpdate = true;
				} else if (CMRRight.map_data_reuslt.equalsIgnoreCase("1")) {
					IsUpdate = false;
				}
				// A data URL with no license ends the handling here: the URL becomes
				// DownLoadManager.DATA_URL and the loader thread starts. The NEW-state check stops
				// a second reply from calling start on a thread that already ran, which would
				// throw.
				if (!"".equals(CMRRight.map_data_url) && thread != null
						&& CMRRight.license_url == null) {
					DownLoadManager.DATA_URL = CMRRight.map_data_url;
					if (thread.getState() == Thread.State.NEW) {
						thread.start();
					}
					break;
				}
				// Right flags 002 and 001 are both treated as a refusal; 000 grants the right,
				// starts the license download and then the pending download.
				if (CMRRight.map_right_flag.equalsIgnoreCase("002")) {
					req_right_flag = "002";
					DownLoadManager.isReqCmrRight = true;
					DownLoadManager.isCmrRight = false;
					showDialog(NoRight);
				} else if (CMRRight.map_right_flag.equalsIgnoreCase("001")) {
					req_right_flag = "002";
					DownLoadManager.isReqCmrRight = true;
					DownLoadManager.isCmrRight = false;
					showDialog(NoRight);
				} else if (CMRRight.map_right_flag.equalsIgnoreCase("000")) {
					DownLoadManager.isCmrRight = true;
					DownLoadManager.isReqCmrRight = true;
					req_right_flag = "000";
					downLicense(CMRRight.license_url);
					WifiManager wifiManager = (WifiManager) NaviDataDownload.this
							.getSystemService(Context.WIFI_SERVICE);

					// On Wi-Fi the download starts at once. Otherwise a prompt appears: its
					// settings button only opens wireless settings, while cancel or dismissing it
					// still starts the download.
					if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						downloadObj();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								NaviDataDownload.this);
						builder.setTitle(getString(R.string.dialog_message61));
						builder.setMessage(getString(R.string.map_layout_rsf_alert_download_all));
						builder.setPositiveButton(
								getString(R.string.net_setting),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										NaviDataDownload.this
												.startActivity(intent);
									}
								});
						builder.setNegativeButton(
								getString(R.string.cmd_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										downloadObj();
									}
								});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								downloadObj();

							}
						});
						builder.show();
					}
					builder = null;
				}
				break;
			}
			case 1: {
				PayDwn cmr_pay = (PayDwn) msg.obj;
				// Device code, right id, brand, model and rt are appended to notify_url from the
				// cached device vector before payment starts with the first offered right.
				cmr_pay.notify_url += ("&dc=" + inform_Ok_bin.get(2));
				cmr_pay.notify_url += ("&di=" + inform_Ok_bin.get(2));
				cmr_pay.notify_url += ("&mrti=" + cmr_pay.dwn_right_type[0].right_id + "&crti=");

				cmr_pay.notify_url += ("&bc=" + inform_Ok_bin.get(4));
				cmr_pay.notify_url += ("&mc=" + inform_Ok_bin.get(5));
				cmr_pay.notify_url += ("&rt=0");

				// Relies on this activity running inside LoadDataTabActivity; the payment result
				// returns through onResult because this is passed as the listener.
				LoadDataTabActivity ac = (LoadDataTabActivity) NaviDataDownload.this
						.getParent();
				ac.toPay(cmr_pay.dwn_right_type[0].right_name,
						cmr_pay.dwn_right_type[0].right_price,
						cmr_pay.notify_url, NaviDataDownload.this);
				updataUIHandler.removeMessages(1, msg.obj);
				break;
			}
			case -1: {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showDialog(Config_Net_Error);
				break;
			}
			}
		}
	}

	private UpdateUIHandler updataUIHandler = null;

	/**
	 * Starts what the user asked for before the right was granted: action selects bulk download,
	 * bulk update, or the single entry in downloadingDb. dwnBaseData then checks the zip and
	 * nationwide packages.
	 */
	private void downloadObj() {
		ArrayList<DataObject> serverlist = DownLoadManager
				.getmServerList();
		// 全部下载
		if (allDownload.equals(action)) {
			// The index never moves: the loop always inspects index 0, removes title and button
			// rows itself, and ends only when the server list becomes empty.
			int i = 0;
			while (i < serverlist.size()) {
				if (serverlist.get(0).getFlag() == -1
						|| serverlist.get(0).getFlag() == 5) {
					serverlist.remove(0);
					continue;
				}
				if (DownLoadManager.isCmrRight && !isReqesting) {
					DownLoadManager.startDownload(serverlist.get(0), false);
					DownLoadManager.addLocalFile(serverlist.get(0),
							this);
					SystemClock.sleep(10);
					updateList();
				}
			}

		} else if (allUpdate.equals(action)){
			// Bulk update starts each local entry marked for update, skips title and button rows,
			// and stops early if the right is lost or a request is pending.
			ArrayList<DataObject> locallist = DownLoadManager
					.getmLocalList();
			for (int i = 0; i < locallist.size(); i++) {
				if (locallist.get(i).getFlag() == -1
						|| locallist.get(i).getFlag() == 5) {
					continue;
				}
				if (!DownLoadManager.isCmrRight || isReqesting) {
					break;
				}
				if (!locallist.get(i).isUpdate()) {
					continue;
				}
				DownLoadManager.startDownload(locallist.get(i), false);
				SystemClock.sleep(10);
				updateList();
			}
			updateList();
		} else {
			DownLoadManager.startDownload(downloadingDb, true);
			DownLoadManager.addLocalFile(downloadingDb,
					this);
		}
		dwnBaseData();
		updateList();
	}

	/**
	 * Downloads the license and saves it with saveLicense; the outcome is posted as message 3 on
	 * success and 2 otherwise.
	 */
	private void downLicense(final String url) {
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				int resultCode;
				if (responseCode == 200) {
					if (data != null) {
						saveLicense(data);
						resultCode = 3;
					} else {
						resultCode = 2;
					}
				} else {
					resultCode = 2;
				}
				Message msg = updataUIHandler.obtainMessage();
				msg.what = (resultCode);
				updataUIHandler.sendMessage(msg);
			}
		});
		http.execute(url);
	}

	/**
	 * Writes the bytes to license.dat under Configs.MAPBAR_DATA_PATH, creating the directory first
	 * and replacing any earlier file; write errors are swallowed.
	 */
	public static void saveLicense(Object data) {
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
			try {
				out.close();
				out = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds a new indeterminate dialog on each call; back cancels the current request.
	 */
	private void showProgressDialog(String message) {
		progress = new ProgressDialog(this);
		progress.setMessage(message);
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					result = true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					http.cancel(true);
					result = false;
				}
				return result;
			}
		});
		progress.show();
	}

	/**
	 * Attaches bulk-download or bulk-update behaviour to a flag-5 row button. Both use the same
	 * right gate as single downloads; when the right still has to be requested, action records
	 * which bulk operation downloadObj runs once it is granted.
	 */
	private void setButtonLisenner(Button btn, final String title) {
		if (allDownload.equals(title)) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!DownLoadManager.isReqCmrRight && !isReqesting) {
						getDataCmr();
						action = allDownload;
					} else if (DownLoadManager.isCmrRight && !isReqesting) {
						ArrayList<DataObject> list = DownLoadManager
								.getmServerList();
						int i = 0;
						// Same index-0 loop as in downloadObj: it ends only when removals of title
						// and button rows, or entries leaving the list, empty the server list.
						while (i < list.size()) {
							if (list.get(0).getFlag() == -1
									|| list.get(0).getFlag() == 5) {
								list.remove(0);
								continue;
							}
							if (DownLoadManager.isCmrRight && !isReqesting) {
								DownLoadManager.startDownload(list.get(0),
										false);
								DownLoadManager.addLocalFile(list.get(0),
										NaviDataDownload.this);
								SystemClock.sleep(10);
							}
						}
						dwnBaseData();
					} else if (isReqesting) {
						Toast.makeText(
								NaviDataDownload.this,
								getString(R.string.enhance_download_request_dwn),
								1000).show();
					} else if ("002".equals(req_right_flag)) {
						showDialog(NoRight);
					}
					updateList();
				}
			});
		} else if (allUpdate.equals(title)){
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!DownLoadManager.isReqCmrRight && !isReqesting) {
						getDataCmr();
						action = allUpdate;
					} else if (DownLoadManager.isCmrRight && !isReqesting) {
						ArrayList<DataObject> locallist = DownLoadManager
								.getmLocalList();
						for (int i = 0; i < locallist.size(); i++) {
							if (locallist.get(i).getFlag() == -1
									|| locallist.get(i).getFlag() == 5) {
								continue;
							}
							if (!DownLoadManager.isCmrRight || isReqesting) {
								break;
							}
							if (!locallist.get(i).isUpdate()) {
								continue;
							}
							DownLoadManager.startDownload(locallist.get(i),
									false);
							SystemClock.sleep(10);
							updateList();
						}
						dwnBaseData();
					} else if (isReqesting) {
						Toast.makeText(
								NaviDataDownload.this,
								getString(R.string.enhance_download_request_dwn),
								1000).show();
					} else if ("002".equals(req_right_flag)) {
						showDialog(NoRight);
					}
					updateList();
				}

			});
		}
	}

	/**
	 * After a download starts, checks whether the offline zip and nationwide packages still need
	 * fetching; the zip starts silently, while the nationwide data first asks, showing its size in
	 * megabytes.
	 */
	private void dwnBaseData() {
		checkDate();
		// 判断离线包是否下载
		if (isZipNeedDwn
				&& (zipData.getFlag() == 0
						|| zipData.getFlag() == 2 || zipData
						.getFlag() == 4)) {
			donwloadzip();
		}
		// The prompt is skipped while the nationwide entry itself is the one being downloaded, or
		// while DownLoadManager's space dialog is on screen.
		if (isChinaNeedDwn
				&& (downloadingDb == null || !"全国路网数据"
						.equals(downloadingDb.getProvinceName()))
				&& (DownLoadManager.spaceDialog == null || !DownLoadManager.spaceDialog
						.isShowing())
				&& (chinaData.getFlag() == 0
						|| chinaData.getFlag() == 2 || chinaData
						.getFlag() == 4)) {
			chinaDialog = new AlertDialog.Builder(NaviDataDownload.this)
					.setCancelable(true)
					.setTitle(R.string.dialog_message61)
					.setMessage(
							String.format(
									getString(R.string.china_data_download),
									df.format(chinaData.getFileSize() / 1024
											/ 1024)))
					.setPositiveButton(
							R.string.map_layout_rsf_list_item_button_download,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									downloadchina();
								}
							})
					.setNegativeButton(R.string.menu_text_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * An entry taken from the server list is not yet in the local list, so addLocalFile is called
	 * only when its is-local flag is false; donwloadzip does the same for the zip.
	 */
	private void downloadchina() {
		DownLoadManager.startDownload(chinaData, true);
		if (!isLocalChina) {
			DownLoadManager.addLocalFile(chinaData, this);
		}
	}

	private void donwloadzip() {
		DownLoadManager.startDownload(zipData, true);
		if (!isLocalZip) {
			DownLoadManager.addLocalFile(zipData, this);
		}
	}

	/**
	 * Nationwide and zip entries located by checkDate, in whichever list holds them.
	 */
	private DataObject chinaData;
	private DataObject zipData;

	/**
	 * Recomputes need-download state for the nationwide and zip entries. A local entry needs
	 * download when it is incomplete, not flag 3 and not flag 1. A server entry always needs it
	 * and overrides the local result, with is-local set false.
	 */
	private void checkDate() {
		ArrayList<DataObject> mLocalList = DownLoadManager.getmLocalList();
		ArrayList<DataObject> mserverList = DownLoadManager.getmServerList();
		for (int i = 0; i < mLocalList.size(); i++) {
			if ("全国路网数据".equals(mLocalList.get(i).getProvinceName())) {
				if (mLocalList.get(i).getLocalFileSize() < mLocalList.get(i)
						.getFileSize()
						&& mLocalList.get(i).getFlag() != 3) {
					if (mLocalList.get(i).getFlag() == 1) {
						isChinaNeedDwn = false;
					} else if (mLocalList.get(i).getFlag() == 2) {
						isChinaNeedDwn = true;
						chinaData = mLocalList.get(i);
						isLocalChina = true;
					} else {
						isChinaNeedDwn = true;
						chinaData = mLocalList.get(i);
						isLocalChina = true;
					}
				} else {
					isChinaNeedDwn = false;
				}
			}
			if (DownLoadZip.name.equals(mLocalList.get(i).getProvinceName())) {

				if (mLocalList.get(i).getLocalFileSize() < mLocalList.get(i)
						.getFileSize()
						&& mLocalList.get(i).getFlag() != 3) {
					if (mLocalList.get(i).getFlag() == 1) {
						isZipNeedDwn = false;
					} else if (mLocalList.get(i).getFlag() == 2) {
						isZipNeedDwn = true;
						zipData = mLocalList.get(i);
						isLocalZip = true;
					} else {
						isZipNeedDwn = true;
						zipData = mLocalList.get(i);
						isLocalZip = true;
					}
				} else {
					isZipNeedDwn = false;
				}

			}
		}
		for (int i = 0; i < mserverList.size(); i++) {
			if ("全国路网数据".equals(mserverList.get(i).getProvinceName())) {
				isChinaNeedDwn = true;
				chinaData = mserverList.get(i);
				isLocalChina = false;
			}
			if (DownLoadZip.name.equals(mserverList.get(i).getProvinceName())) {
				isZipNeedDwn = true;
				zipData = mserverList.get(i);
				isLocalZip = false;
			}
		}
	}

	private AlertDialog chinaDialog;

	/**
	 * Reports whether Wi-Fi is enabled; false before onCreate sets wm, or on any error.
	 */
	public static boolean IsStartWifi() {
		boolean isStartWifi = false;
		try {
			if (null != wm) {
				if (WifiManager.WIFI_STATE_ENABLED == wm.getWifiState()) {
					isStartWifi = true;
				}
			}
		} catch (Exception e) {
		}
		return isStartWifi;
	}

	private Thread thread;

	/**
	 * Lets other classes post unzip results and confirmation requests to this screen.
	 */
	public Handler getZipHandler() {
		return zipHandler;
	}

	public void setZipHandler(Handler zipHandler) {
		this.zipHandler = zipHandler;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Clears the right so the next visit asks again, detaches from DownLoadManager, unregisters
	 * the receiver and cancels the current request. The process is killed only after the exit
	 * confirmation has set PROCESS_IS_KILL.
	 */
	@Override
	public void onDestroy() {
		DownLoadManager.isReqCmrRight = false;
		DownLoadManager.setmNaviActivity(null);
		unregisterReceiver(this.myReceiver);
		if (http != null) {
			http.cancel(true);
		}
		if (Configs.PROCESS_IS_KILL) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

	private UpZipBroadcastReceiver myReceiver;

	/**
	 * 删除省目录及下载的内容文件
	 */
	public void deleteDir(File filePath) {
		// 当为目录时，递归删除文件夹内容，然后删除文件夹
		if (filePath.isDirectory()) {

			// Depth-first: children are deleted before their directory, so the directory is empty
			// when its own delete runs.
			File[] files = filePath.listFiles();

			for (int i = 0; i < files.length; i++) {
				deleteDir(files[i]);
			}

			filePath.delete();
		}
		// 当是文件时，直接删除
		else {
			filePath.delete();
		}
	}

	
	/**
	 * Back counts local entries at flag 1 and, when the screen was opened from source 97, tells
	 * the user how many keep running, then navigates by source; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isIntercepted = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int nDownloading = 0;
			if (DownLoadManager.getmLocalList() != null) {
				for (int i = 0; i < DownLoadManager.getmLocalList().size(); i++) {
					DataObject obj = DownLoadManager.getmLocalList().get(i);
					if (obj != null
							&& obj.getFlag() == 1) {
						++nDownloading;
					}
				}
			}
			if (nDownloading > 0
					&& ResultContainer.view_from_where == 97) {
				String word = String
						.format(this.getResources().getString(
								R.string.rsf_background_download), nDownloading);
				Toast.makeText(this, word, Toast.LENGTH_LONG).show();
			}
			backActivity();
		} else {
			isIntercepted = super.onKeyDown(keyCode, event);
		}
		return isIntercepted;
	}

	// 按来源返回上一界面
	private void backActivity() {
		// Source 0 asks to exit, source 1 returns to the map, and 97 or any other value opens
		// SoftFunctionActivity; every path except source 0 finishes this activity.
		switch (ResultContainer.view_from_where) {
		case 0:
			this.dialogShow(this.getString(R.string.dialog_message26));
			break;
		case 1:
			ResultContainer.destroy(65);
			Intent mapIntent = new Intent();
			mapIntent.setClass(this, MMapActivity.class);
			this.startActivity(mapIntent);
			this.finish();
			break;
		case 97:
			ResultContainer.destroy(65);
			Intent functionIntent = new Intent();
			functionIntent.setClass(this, SoftFunctionActivity.class);
			this.startActivity(functionIntent);
			this.finish();
			break;
		default: {
			Intent intent = new Intent();
			intent.setClass(this, SoftFunctionActivity.class);
			this.startActivity(intent);
			this.finish();
			break;
		}
		}
	}

	// 读取启动本界面时传递过来的来源信息
	private void getFromWhere() {
		// FROM_WHERE goes into the shared ResultContainer.view_from_where; a missing key yields 0
		// from Bundle.getInt, the exit-confirm case, while missing extras leave the previous
		// value.
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				extras.getInt("CURRENT_ITEM");
				ResultContainer.view_from_where = extras.getInt("FROM_WHERE");
			}
		}
	}

	// 显示退出确认提示框
	private void dialogShow(String alertWord) {
		// Confirming marks the process to be killed in onDestroy, stops all downloads and drops
		// DownLoadManager's lists before finishing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertWord);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Configs.PROCESS_IS_KILL = true;
						ResultContainer.isBeNaving = false;
						DownLoadManager.stopAllDownload();
						DownLoadManager.setmServerList(null);
						DownLoadManager.setmLocalList(null);
						DownLoadManager.setmLocalList2(null);
						NaviDataDownload.this.finish();
					}
				});
		builder.setNegativeButton(
				getString(R.string.button_text_disclaimer_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialoginterface, int keyCode,
					KeyEvent keyevent) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					result = true;
				}
				return result;
			}
		});
		builder.show();
	}

	/**
	 * Code 9000 clears the right and requests it again, so a granting reply can start the pending
	 * download; any other code shows the payment message.
	 */
	@Override
	public void onResult(int payResultCode, String payResultMessage,
			String tradNo) {
		if (payResultCode == 9000) {
			DownLoadManager.isReqCmrRight = false;
			getDataCmr();
			isPaySuccess = true;
		} else {
			DownLoadManager.isReqCmrRight = false;
			String message = payResultMessage;
			showMessageAlert(message, getString(R.string.cmd_ok));
		}
	}

}
