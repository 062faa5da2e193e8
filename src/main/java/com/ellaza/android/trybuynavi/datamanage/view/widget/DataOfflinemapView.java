/*
 * Builds the offline-data screen with two tabs: a map-data list grouped by download state and an
 * "other data" list holding the advanced camera package, plus an optional flow banner and a
 * new-feature badge. updateView must run before getLoaddingItems or refreshView have adapters to
 * use, and user actions are passed to the OnActionListener. The battery button links this screen
 * to an external cooperation service. Depending on that service's status, it either binds and
 * polls the service or offers to download or install its APK. A background download reports
 * progress through mHandlers into a status-bar notification built in onCreateView.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.util.DownLoadQhUtil;
import com.ellaza.android.trybuynavi.datamanage.view.DataListViewAdapter;
import com.ellaza.android.trybuynavi.datamanage.view.DataListViewAdapter.ListViewItemEntity;
import com.ellaza.android.trybuynavi.datamanage.view.DataListViewAdapter.enumListViewType;
import com.ellaza.android.trybuynavi.map.ConfirmExit;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.widget.ViewWidgetAbs;
import com.qihoo360.mobilesafe.service.IBDCooperationService;
import com.qihoo360.mobilesafe.service.QihooServiceUtils;
import com.qihoo360.mobilesafe.service.QihooServiceUtils.QihooServiceStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class DataOfflinemapView extends ViewWidgetAbs implements IDataOfflinemapView {
	private View						mMapDownloadTabView;
	private View						mOtherDownloadTabView;
	private View						mMapDownloadLayout;
	private View						mOtherDownloadLayout;
	private ListView					mMapDownloadListView;
	private DataListViewAdapter			mOtherAdapter;
	private DataListViewAdapter			mDownloadAdapter;
	private View						mFlowLayout;
	private View						mFlowDelete;
	private View						mResetupSystemMessage;
	private OnActionListener			mListener;
	private CustomDataEleeyeView		mCustomDataEleeyeView;
	/**
	 * Preference key for the time the flow banner was closed; checkisShow and onInitStyleView
	 * compare it with the current time to keep the banner hidden for seven days.
	 */
	private static String 				mStaticFlowCloseTimeKey = DataOfflinemapView.class.getSimpleName() + "_flow_time";
	public static final String NEW_FEATURE = "NEW_FEATURE";
	public static final boolean NEW_FEATURE_SHOW_DEFAULT = true;
	private ImageView dataoffline_btn_new;
	private ImageView	iv_left;
	private Button 		btn_right;
	private LinearLayout ll_title;
	private Button btn_integral;
	private TextView tv_title;
	private Context mContext;
	private String isQihuSwitch;
	private RelativeLayout.LayoutParams keyParams;
	
	private Button btn_qihu_battery;
	private IBDCooperationService iBDCooperationService;
	private QihooServiceStatus qihooServiceStatus;
	/**
	 * Download progress in percent, static so it is shared by every instance; pro keeps the last
	 * value that was reported so each percent is posted only once.
	 */
	private static int progress = 0 ;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static int pro = -1 ;
	private static final String mNotifyKey = "notifykey";
	private Notification notification = new Notification() ;
	private NotificationManager managers = null ;
	NaviApplication app = NaviApplication.getInstance();
	private String mSavePath;
	
	/**
	 * Polls every 200 ms until serviceConnection has delivered the binder, then asks
	 * DownLoadQhUtil to set battery mode and unbinds only if that call returned true.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(iBDCooperationService == null) {
				sendEmptyMessageDelayed(0, 200);
			} else {
				boolean b = DownLoadQhUtil.setBatteryMode(iBDCooperationService, mContext);
				if(b) {
					try {
						mContext.unbindService(serviceConnection);
					} catch (Exception e) {
					}
				}
			}
		}
	};
	
	/**
	 * Holds the binder for the cooperation service; mHandler reads iBDCooperationService, so a
	 * disconnect sends the poll back into its waiting loop.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iBDCooperationService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iBDCooperationService = IBDCooperationService.Stub.asInterface(service);
		}
	};
	
	/**
	 * Runs on the thread that created the view and turns messages from downloadApkThread into
	 * notification updates; it needs managers and notification.contentView from onCreateView, or
	 * DOWNLOAD would dereference null.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandlers = new Handler() {			
		public void handleMessage(Message msg) {		
			switch(msg.what) {		
				case DOWNLOAD :		
					notification.contentView.setProgressBar(R.id.data_manager_notify_progress_id, 100, progress, false) ;		
					notification.contentView.setTextViewText(R.id.data_manager_notify_center_city_id, "下载中" + progress + "%") ;		
					// The same notification id is used here and in cancel, so the finish message
					// removes exactly the progress notification.
					managers.notify(1050284, notification);		
					break ;		
				case DOWNLOAD_FINISH :		
					managers.cancel(1050284) ;
					// Flag 0 makes the dialog's confirm button install the downloaded APK.
					showQihuDialog(mContext, 0) ;
					break ;		
			}			
		}			
	};

	@Override
	protected void onCreateView() {
		createViewFromId(R.layout.data_offlinemap);
		// The null check makes this setup run once per instance, replacing the field's default
		// Notification with one that has a custom RemoteViews layout and a tap intent.
		if(managers == null) {		
			managers = (NotificationManager) FrameHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) ;		
			notification =new Notification(R.drawable.notify_logo, "图吧数据下载提示", System.currentTimeMillis());		
			Intent i = setActivity(new ComponentName(FrameHelper.getAppContext().getPackageName(), MapViewActivity.class.getName())) ;	
			// Tapping the notification relaunches MapViewActivity with this extra, so the activity
			// can see that the launch came from the notification.
			i.putExtra(mNotifyKey, mNotifyKey);		
			notification.contentIntent = PendingIntent.getActivity(FrameHelper.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT) ;		
			notification.contentView = new RemoteViews(FrameHelper.getAppContext().getPackageName(), R.layout.data_manager_notify) ;		
		}
	}
	
	public DataOfflinemapView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public DataOfflinemapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	/**
	 * Builds a MAIN/LAUNCHER intent aimed at the given component, using a fixed flag value as the
	 * default launch flags.
	 */
	private static Intent setActivity(ComponentName className) {
		return setActivity(className, 270532608);
	}
	
	private static Intent setActivity(ComponentName className, int launchFlags) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setComponent(className);
		intent.setFlags(launchFlags);
		return intent;
	}

	@Override
	protected void onFindView() {
		mMapDownloadTabView = findViewById(R.id.data_offlinemap_mapdownload);
		mOtherDownloadTabView = findViewById(R.id.data_offlinemap_otherdownload);
		mMapDownloadLayout = findViewById(R.id.data_offlinemap_mapdownload_content);
		mOtherDownloadLayout = findViewById(R.id.data_offlinemap_otherdownload_content);
		mMapDownloadListView = ((ListView) findViewById(R.id.data_offlinemap_mapdownload_listview));
		mFlowLayout = findViewById(R.id.data_offlinemap_data_message);
		mFlowDelete = findViewById(R.id.data_offlinemap_data_message_delete);
		mResetupSystemMessage = findViewById(R.id.data_offlinemap_data_resetup_message);
		iv_left = (ImageView) this.findViewById(R.id.iv_left);
		btn_right = (Button) this.findViewById(R.id.btn_right);
		btn_integral = (Button) this.findViewById(R.id.btn_integral);
		ll_title = (LinearLayout) this.findViewById(R.id.ll_title);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		keyParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
		btn_qihu_battery = (Button) this.findViewById(R.id.qihu_data_set_battery);
		// The battery button starts hidden; nothing shown here makes it visible again.
		btn_qihu_battery.setVisibility(View.GONE);
		keyParams.rightMargin = 12;
		keyParams.addRule(11, -1);
		dataoffline_btn_new = (ImageView) findViewById(R.id.dataoffline_btn_new);
		// The badge shows until showOtherDownload stores false under NEW_FEATURE; with no stored
		// value it shows, because the default is true.
		if (isNewFeatureShow()) {
			dataoffline_btn_new.setVisibility(View.VISIBLE);
		}
		
		mCustomDataEleeyeView = (CustomDataEleeyeView)findViewById(R.id.customEleeeyeView);
	}
	
	/**
	 * 控制新功能提示是否显示
	 * @return  true 显示，false 不显示
	 */
	private boolean isNewFeatureShow() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		return sp.getBoolean(NEW_FEATURE, NEW_FEATURE_SHOW_DEFAULT);
	}
	
	public CustomDataEleeyeView getCustomDataEleeyeView() {
		return mCustomDataEleeyeView;
	}
	
	/**
	 * Showing or hiding the reset message always hides the flow banner as well, so the two never
	 * appear together through this call.
	 */
	public void setResetupState(int visible) {
		this.mResetupSystemMessage.setVisibility(visible);
		this.mFlowLayout.setVisibility(View.GONE);
	}
	
	public ListView getMapDownloadListView() {
		return mMapDownloadListView;
	}
	
	private boolean checkisShow(){
		long saveTime = FrameHelper.readSharedTime(getContext(), mStaticFlowCloseTimeKey);
		long currentTime = System.currentTimeMillis();
		// 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int; for example, a banner
		// closed six days ago stays hidden, and one closed eight days ago may show again.
		if(currentTime < saveTime + 1000 * 60 * 60 * 24 * 7){
			this.mFlowLayout.setVisibility(View.GONE);
			return false;
		} else {
			return true;
		}
	}
	
	private void showMapDownload(){
		this.mMapDownloadLayout.setVisibility(View.VISIBLE);
		this.mOtherDownloadLayout.setVisibility(View.GONE);
		// The tab that is showing is disabled and the other is enabled, so a tab cannot be clicked
		// again while it is open.
		this.mMapDownloadTabView.setEnabled(false);
		this.mOtherDownloadTabView.setEnabled(true);
		if(checkisShow()){
			this.mFlowLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void showOtherDownload(){
		MapbarExternal.onEvent(getContext(), "datamanage_event", "数据页面---增强版电子眼按钮");
		this.mOtherDownloadLayout.setVisibility(View.VISIBLE);
		this.mMapDownloadLayout.setVisibility(View.GONE);
		this.mMapDownloadTabView.setEnabled(true);
		this.mOtherDownloadTabView.setEnabled(false);
		// Opening this tab for the first time clears the new-feature flag for good and hides the
		// badge.
		if(isNewFeatureShow()) {
			// 去掉新功能提示
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			sp.edit().putBoolean(NEW_FEATURE, false).commit();
			dataoffline_btn_new.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Merges the map-tab loading items before the other-tab ones; both adapters must already
	 * exist, so updateView has to run first.
	 */
	public List<BaseDataPackage> getLoaddingItems(){
		List<BaseDataPackage> retList = new LinkedList<BaseDataPackage>();
		List<BaseDataPackage> downItems = mDownloadAdapter.getLoadingItems() ;
		List<BaseDataPackage> otherItem = mOtherAdapter.getLoadingItems();
		if(downItems != null && downItems.size() != 0){
			retList.addAll(downItems);
		}
		if(otherItem != null && otherItem.size() != 0){
			retList.addAll(otherItem);
		}
		return retList;
	}

	@Override
	protected void onInitStyleView() {
		this.mMapDownloadListView.setDivider(getContent().getResources().getDrawable(R.drawable.listview_div));
		this.mMapDownloadListView.setDividerHeight(0);
		this.mMapDownloadListView.setCacheColorHint(0);
		this.mMapDownloadListView.setChoiceMode(0);
		this.mMapDownloadListView.setFadingEdgeLength(0);
		
		long saveTime = FrameHelper.readSharedTime(getContext(), mStaticFlowCloseTimeKey);
		long currentTime = System.currentTimeMillis();
		// Repeats the seven-day check from checkisShow, so the banner starts hidden if it was
		// closed less than a week ago.
		if(currentTime < saveTime + 1000 * 60 * 60 * 24 * 7){
			this.mFlowLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRegisterView() {
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( getOnActionListener() != null )
				{
					// When entry is not allowed but trial navigation data or a valid licence
					// exists, back asks for confirmation to exit the app instead of calling
					// onBack.
					if(!DataManager.isAllowEntry() &&
							(LicenseCheckResult.NaviDataState_TryData//但是有试用版导航数据
									|| LicenseCheckResult.isLicenseValidate)){//或者有许可证
						
						new ConfirmExit().exit(getContext(), NaviManager.getNaviManager().getMapViewEvent());
					}else{
						getOnActionListener().onBack();
					}
				}
			}
		});

		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( getOnActionListener() != null )
					getOnActionListener().onRegister();
			}
		});
		
		btn_integral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(getOnActionListener() != null) {
					getOnActionListener().onIntegralWall();
				}
			}
		});

		mMapDownloadTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMapDownload();
				// Unlike the other buttons, the tab clicks call the listener without a null check,
				// so setOnActionListener must be called before the user can switch tabs.
				getOnActionListener().changeArg1(10);
			}
		});
		mOtherDownloadTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapbarExternal.onEvent(getContext(), "datamanage_event", "特色数据");
				mFlowLayout.setVisibility(View.GONE);
				showOtherDownload();
				getOnActionListener().changeArg1(100);
			}
		});

		mFlowDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFlowLayout.setVisibility(View.GONE);
				// Saving the current time starts the seven-day period in which checkisShow keeps
				// the banner hidden.
				FrameHelper.saveSharedTime(getContext(), mStaticFlowCloseTimeKey);
			}
		});
		
		btn_qihu_battery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QihooServiceStatus qihooServiceStatus = QihooServiceUtils.getQihooServiceStatus(mContext);
				// SUPPORT binds the service and starts mHandler's polling; UNSUPPORT offers an
				// update download (flag 1); UNINSTALLED offers a download (flag 2) unless
				// DownLoadQhUtil.isDownloadQihu is true, in which case the map view's layout is
				// shown instead.
				if(QihooServiceStatus.SUPPORT == qihooServiceStatus) {
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
						mContext.bindService(new Intent("com.qihoo360.mobilesafe.service.BD_COOPERATION").setPackage("com.qihoo360.mobilesafe"), serviceConnection, Context.BIND_AUTO_CREATE);
						mHandler.sendEmptyMessageDelayed(0, 200);
				} else if(QihooServiceStatus.UNSUPPORT == qihooServiceStatus) {
					showQihuDialog(mContext, 1);
				} else if(QihooServiceStatus.UNINSTALLED == qihooServiceStatus && !DownLoadQhUtil.isDownloadQihu()){
					showQihuDialog(mContext, 2);
				} else if(QihooServiceStatus.UNINSTALLED == qihooServiceStatus && DownLoadQhUtil.isDownloadQihu()){
					NaviManager.getNaviManager().getMapViewEvent().setQhLayoutViewVisiblity(View.VISIBLE);
				}
			}
		});
		
	}
	
	/**
	 * Posts to the URL without caching or gzip and sets Config.isDownloadQh from the reply; any
	 * non-200 code or missing body leaves it true.
	 */
	private void getJsonFromServer(String url, Context context) {
		HttpHandler http = new MapHttpHandler(context);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int responseCode, String message, byte[] data) {
				if (responseCode == 200 && data != null) {
					String result = null;
					try {
						result = new String(data, "UTF-8").trim();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The switch value is taken as the first quoted token after the first colon;
					// for example, {"k":"0"} splits into "\"0\"}", then into "", "0", "}", giving
					// "0", which sets the flag true, while "1" sets it false.
					String[] s = result.split(":");
					if (s.length > 1) {
						isQihuSwitch = s[1].split("\"")[1];
						if (isQihuSwitch.trim().equals("0")) {
							Config.isDownloadQh = true;
						} else if (isQihuSwitch.trim().equals("1")) {
							Config.isDownloadQh = false;
						}
					}
				} else {
					Config.isDownloadQh = true;
				}
			}
		});
		http.execute();
	}
	
	/**
	 * Flags: 0 means the download has finished and confirm installs it; 1 means the service is
	 * unsupported, confirm reads "更新" and starts a download; 2 means it is not installed, confirm
	 * reads "是" and also downloads.
	 */
	public void showQihuDialog(Context mContext, final int flag) {
		// The dialog is shown before setContentView, so that its window exists when the custom
		// layout replaces the default content.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_continue_qihu);
		TextView mRouteDialogTitle = ((TextView) dialog.findViewById(R.id.route_dialog_title));
		TextView mRouteDialogTables = ((TextView) dialog.findViewById(R.id.tv_txt1));
		mRouteDialogTitle.setText(R.string.mapbar_prompt);
		mRouteDialogTables.setText(mContext.getString(R.string.navi_qihu_install));
		if(flag == 0 || flag == 2) {
			((TextView) dialog.findViewById(R.id.route_dialog_confirm)).setText("是");
			((TextView) dialog.findViewById(R.id.route_dialog_cancel)).setText("否");
		} else {
			((TextView) dialog.findViewById(R.id.route_dialog_confirm)).setText("更新");
			((TextView) dialog.findViewById(R.id.route_dialog_cancel)).setText("取消");
		}
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(flag == 0) {
					installApk(mContext);
				} else if(flag == 1) {
					new Thread(new downloadApkThread()).start();
				} else if(flag == 2) {
					new Thread(new downloadApkThread()).start();
				}
			}
		});
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Installs only the "_complete" file, which downloadApkThread creates by renaming once the
	 * stream ends; if it is missing, nothing happens.
	 */
	private void installApk(Context mContext) {
		String sdpath = Environment.getExternalStorageDirectory() + "/";
		mSavePath = sdpath + "download";        
		File apkfile = new File(mSavePath, "360MobileSafe_complete.apk");		
		if (apkfile.exists()) {		
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}
	
	/**
	 * Runs inside a separate Thread and streams the APK from DownLoadQhUtil.urls into the download
	 * folder of external storage, reporting progress through mHandlers; it does nothing when
	 * external storage is not mounted.
	 */
	private class downloadApkThread extends Thread {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					URL url = new URL(DownLoadQhUtil.urls);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "360MobileSafe.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						count += numread;
						// Percent of the content length received; for example, 512,000 of
						// 2,048,000 bytes gives 25, and a message goes out only when this differs
						// from the last posted value.
						progress = (int) (((float) count / length) * 100);
						if(progress != pro) {
							mHandlers.sendEmptyMessage(DOWNLOAD) ;
						}
						pro = progress ;
						// End of stream reports completion and renames the partial file to the
						// name installApk looks for.
						if (numread <= 0) {
							mHandlers.sendEmptyMessage(DOWNLOAD_FINISH) ;
							apkFile.renameTo(new File(mSavePath + "/360MobileSafe_complete.apk"));
							break;
						}
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void updateView() {
		updateMapdataView();
		updateOtherdataView();
	}
	
	/**
	 * Only redraws the existing adapters; updateView is the method that rebuilds them from
	 * DataManager.
	 */
	public void refreshView(){
		if(mDownloadAdapter != null){
			mDownloadAdapter.notifyDataSetChanged();
		}
		if(mOtherAdapter != null){
			mOtherAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates a fresh adapter on every call, holding one entry for the advanced camera package;
	 * item clicks are forwarded to the listener, and stop and start are ignored.
	 */
	private void updateOtherdataView(){
		List<ListViewItemEntity> list = new LinkedList<ListViewItemEntity>();
		mOtherAdapter = new DataListViewAdapter(this.getContext());
		
		mOtherAdapter.setOnActionListener(new DataListViewAdapter.OnActionListener(){

			@Override
			public void onClickItem(DataListViewAdapter sender, int position) {
				
				ListViewItemEntity item = (ListViewItemEntity) sender.getItem(position);
				if(getOnActionListener() != null)
					getOnActionListener().onClickItem(item);
			}

			@Override
			public void onClickStop(DataListViewAdapter sender) {
				
			}

			@Override
			public void onClickStart(DataListViewAdapter sender) {
				
			}
			
		});
		
		ListViewItemEntity item = new ListViewItemEntity();
		item.setIsType(false);
		item.setDataPackage(DataManager.getAdvancedCmrData());
		list.add(item);
		
		mOtherAdapter.addItems(list.toArray(new ListViewItemEntity[0]));
		mOtherAdapter.notifyDataSetChanged();
		
		
	}
	
	private void updateMapdataView(){

		// Nothing is rebuilt when DataManager returns no package list, so the previous adapter
		// stays in place.
		List<BaseDataPackage> mDataItems = DataManager.getAllDataPackages();
		if (mDataItems != null) {
			int size = mDataItems.size();

			List<ListViewItemEntity> list = new LinkedList<ListViewItemEntity>();
			List<BaseDataPackage> loadingItems = DataManager.getLoaddingDataPackages();
			List<BaseDataPackage> loadedItems = new LinkedList<BaseDataPackage>();
			List<BaseDataPackage> emptyItems = new LinkedList<BaseDataPackage>();
			BaseDataPackage tempData = DataManager.getAutoDownPackage();
			// The auto-download package is sorted before the regular ones: states 1, 2 and 3 are
			// skipped here; an update, or state 4 or 5, counts as loaded; anything else counts as
			// not downloaded.
			if (tempData.getState()!=2
					&&tempData.getState()!=1
					&&tempData.getState()!=3) {
				if(tempData.isUpdate()) {
					loadedItems.add(tempData);
				} else {
					if (tempData.getState() == 4
							|| tempData.getState() == 5) {
						loadedItems.add(tempData);
					} else {
						emptyItems.add(tempData);
					}
				}
			}
			
			//分别添加到相应的列表中
			for (int i = 0; i < size; i++) {
				if (mDataItems.get(i).getState() != 2
						&& mDataItems.get(i).getState() != 1
						&& mDataItems.get(i).getState() != 3) {
					if(mDataItems.get(i).isUpdate()) {
						loadedItems.add(mDataItems.get(i));
					} else{
						// For regular packages, state 4 counts as loaded; states 5 and 6 count as
						// loaded only when their map data item is in state 4, and otherwise they
						// are left out of both lists.
						if (mDataItems.get(i).getState() == 4) {
							loadedItems.add(mDataItems.get(i));
						} else if(mDataItems.get(i).getState() == 5
								|| mDataItems.get(i).getState() == 6){
							if(mDataItems.get(i).getMapDataItem().getState() == 4){
								loadedItems.add(mDataItems.get(i));
							}
						}else{
							emptyItems.add(mDataItems.get(i));
						}
					}
				}
			}

			// A new adapter replaces the old one on every rebuild and is attached to the ListView
			// before its items are added.
			mDownloadAdapter = new DataListViewAdapter(this.getContext());
			mDownloadAdapter.setOnActionListener(new DataListViewAdapter.OnActionListener() {
				
				@Override
				public void onClickStop(DataListViewAdapter sender) {
					if(getOnActionListener() != null)
						getOnActionListener().onAllStop();
				}
				
				@Override
				public void onClickStart(DataListViewAdapter sender) {
					if(getOnActionListener() != null)
						getOnActionListener().onAllStart();
				}
				
				@Override
				public void onClickItem(DataListViewAdapter sender, int position) {					
					ListViewItemEntity item = (ListViewItemEntity) sender.getItem(position);
					if(item.getDataPackage() != null){
						if(getOnActionListener() != null)
							getOnActionListener().onClickItem(item);
					}else{
						if(getOnActionListener() != null)
							getOnActionListener().onClickItem(item);	
					}					
				}
			});
			
			this.getMapDownloadListView().setAdapter(mDownloadAdapter);
			
	
			// The China zone package is always the first row, followed by one header plus rows for
			// each non-empty group; for example, 2 loading, 0 loaded and 1 empty give zone,
			// downloading header, 2 rows, init header and 1 row, which makes 6 entries.
			ListViewItemEntity item = new ListViewItemEntity();
			item.setIsType(false);
			item.setZonePackage(DataManager.getChinaZonePackage());
			
			list.add(item);
			//加载正在下载列表的item
			int count = loadingItems.size();
			for (int i = 0; i < count; i++) {
				ListViewItemEntity itemTemp;
				// A group's header is added only before its first item, so an empty group gets
				// neither a header nor rows.
				if (i == 0) {
					itemTemp = new ListViewItemEntity();
					itemTemp.setIsType(true);
					itemTemp.setType(enumListViewType.downloading);
					list.add(itemTemp);					
				}
				itemTemp = new ListViewItemEntity();
				itemTemp.setDataPackage(loadingItems.get(i));
				itemTemp.setIsType(false);
				list.add(itemTemp);					
			}
			//加载已下载列表的item
			count = loadedItems.size();
			for (int i = 0; i < count; i++) {
				ListViewItemEntity itemTemp;
				if (i == 0) {
					itemTemp = new ListViewItemEntity();
					itemTemp.setIsType(true);
					itemTemp.setType(enumListViewType.downloaded);
					list.add(itemTemp);				
				}
				itemTemp = new ListViewItemEntity();
				itemTemp.setDataPackage(loadedItems.get(i));
				itemTemp.setIsType(false);
				list.add(itemTemp);					
			}
			//加载未下载列表的item
			count = emptyItems.size();
			for (int i = 0; i < count; i++) {
				ListViewItemEntity itemTemp;
				if (i == 0) {
					itemTemp = new ListViewItemEntity();
					itemTemp.setIsType(true);
					itemTemp.setType(enumListViewType.init);
					list.add(itemTemp);				

				}				
				itemTemp = new ListViewItemEntity();
				itemTemp.setDataPackage(emptyItems.get(i));
				itemTemp.setIsType(false);
				list.add(itemTemp);				
			}
			
			mDownloadAdapter.addItems(list.toArray(new ListViewItemEntity[0]));
			mDownloadAdapter.notifyDataSetChanged();
			
		}
	}


	@Override
	public void setOnActionListener(OnActionListener listener) {
		mListener = listener;
	}

	@Override
	public OnActionListener getOnActionListener() {
		return mListener;
	}
	
	/**
	 * In landscape the title gets one rule added and its anchor rule cleared; in portrait it is
	 * anchored to ll_title only when the integral-wall state flags allow it, and otherwise its
	 * rules are left unchanged.
	 */
	public void updateUI4Configration(Configuration config) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.addRule(13);
			lp.addRule(0, 0);
		} else {
			if((app.getbIntegralWallState()&&app.getbIntegralWallChannelState())||app.getbNewIntegralWallChannelState()) {
				lp.addRule(0, R.id.ll_title);
			}
		} 
	}
	
	/**
	 * 设置省电模式
	 */
	public void setSaveBattery() {
		// Only SUPPORT binds the service, and this method does not start mHandler's polling, so
		// the battery mode is not set from here.
		qihooServiceStatus = QihooServiceUtils.getQihooServiceStatus(mContext);
		if(QihooServiceStatus.SUPPORT == qihooServiceStatus) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
				mContext.bindService(new Intent("com.qihoo360.mobilesafe.service.BD_COOPERATION").setPackage("com.qihoo360.mobilesafe"), serviceConnection, Context.BIND_AUTO_CREATE);
		} else if(QihooServiceStatus.UNSUPPORT == qihooServiceStatus) {
		} else if(QihooServiceStatus.UNINSTALLED == qihooServiceStatus) {
		}
	}
	
}
