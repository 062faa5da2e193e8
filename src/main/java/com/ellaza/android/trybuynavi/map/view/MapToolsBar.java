package com.ellaza.android.trybuynavi.map.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.MRoutePoisInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.teamlocation.utils.LogTools;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.NaviStateInit;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.city.CityActivity;
import com.ellaza.android.trybuynavi.datamanage.util.DownLoadQhUtil;
import com.ellaza.android.trybuynavi.gpsstate.AHDGPSActivity;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.NaviManager.NaviViewType;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.map.view.hud.MapHudView;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.CityInfo;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.tachograph.action.TGAction;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.MapNaviAnalysis;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;
import com.ellaza.android.trybuynavi.util.Utility;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.db.OftenAddressSetter;
import com.qihoo360.mobilesafe.service.IBDCooperationService;
import com.qihoo360.mobilesafe.service.QihooServiceUtils;
import com.qihoo360.mobilesafe.service.QihooServiceUtils.QihooServiceStatus;
import com.qihoo360.mobilesafe.service.RefreshScreenBrightActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * 地图的右上角工具栏
 * 
 */
public class MapToolsBar extends LinearLayout implements View.OnClickListener,
		NaviViewEvents, NaviManager.NaviDataChange {
	public static final String KEY_TMC_NOT_ALERT = "shard_key_not_alert";

	/**
	 * Current map view type, replaced by event 20. While it is ar, events 1, 17 and 28 leave the
	 * navigation buttons alone, and event 46 hides the toolbar row instead of showing it.
	 */
	private NaviViewType naviViewType = NaviViewType.maps;

	private MapLeftBar leftBar;

	/**
	 * HUD overlay supplied through setHudView. It starts invisible and is shown by btn_hud. It
	 * gets navigation data only while visible, and keyback hides and destroys it.
	 * onNaviDataChange, keyback and destory dereference it, so setHudView must run first.
	 */
	private MapHudView mapHudView;
	/**
	 * btn_hud, btn_navi_menu and btn_navi_overview live in the separate message view, not in this
	 * layout. They stay null until setMessgeView runs, and most navigation events dereference
	 * them.
	 */
	private Button btn_hud;
	/**
	 * Its tag holds the LockCar value last passed to setNaviMenuState; onClick reads that tag to
	 * decide what a press does.
	 */
	private Button btn_navi_menu;
	private Button btn_navi_overview;
	/**
	 * Shows the city name, cut to its first two characters plus "..." when it is longer than
	 * three. Tapping it or ll_city folds the panel and opens city selection.
	 */
	private TextView city_text;

	/**
	 * A press opens the tools panel through openTool, or folds it when it is already open. Its
	 * background switches between the normal and selected icons.
	 */
	private ImageButton imbtn_expand;
	private ImageButton imbtn_yjad;
	private ImageButton imbtn_mycar;

	private LinearLayout ll_toolbar;
	private LinearLayout messageView;

	/**
	 * Host context, set in initView. It is cast to Activity for the location service and
	 * startActivityForResult, and getContext is cast to MapViewActivity for the driving recorder,
	 * so this view must be created with that activity.
	 */
	private Context mContext;
	private NaviController mNaviController;

	/**
	 * Used only to reveal the download layout when the external app is not installed but its
	 * package has already been downloaded.
	 */
	private MapViewEvent mapViewEvent;

	/**
	 * Action sender for startNavi, goToSearch, getPoiFromMap and goDrivingRecorder; it must be set
	 * through setViewEvent before any of those run.
	 */
	private ViewEventAbs mViewEvent;

	/**
	 * Satellite counter badge. Event 23 fills it, and onProviderDisabled or a zero count hides it.
	 */
	private TextView tv_map_gps_statenum;
	private View map_toolsbar;
	/**
	 * Latest satellite count, clamped to the range 0..12 by event 23.
	 */
	private int gpsCount = 0;

	SharedPreferences sp;

	/**
	 * Dialog text paired with the qihu_update flag. The next message is used with both qihu_down
	 * and qihu_install.
	 */
	private String updateQihu = "您的360手机卫士版本不支持续航功能，建议您尽快更新手机卫士版本。";
	private String downloadQihu = "安装360手机卫士可以有效提升续航时间，是否马上安装？";

	/**
	 * Builds a launcher-style MAIN intent that starts a new task or brings the existing one
	 * forward. initView uses it so that tapping the download notification reopens MapViewActivity.
	 */
	@SuppressWarnings("deprecation")
	private static Intent setActivity(ComponentName className) {
		return setActivity(className, (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
	}

	/**
	 * Combines an explicit component with ACTION_MAIN and CATEGORY_LAUNCHER. setFlags replaces any
	 * earlier flags rather than adding to them.
	 */
	private static Intent setActivity(ComponentName className, int launchFlags) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
		return intent;
	}

	/**
	 * Flags passed to showQihuDialog. On confirm, down and update start downloadApkThread, and
	 * install calls installApk. Down and install get yes/no labels, and update gets update/cancel.
	 */
	private int qihu_down = 0;
	private int qihu_update = 1;
	private int qihu_install = 2;

	private View imbtn_gps;
	private ToggleButton imbtn_3d;
	/** 行车记录仪按钮 */
	private View imbtn_drivingrecorder;
	/**
	 * Container whose child checkbox_tmc is the real-time traffic toggle. Clicking the container
	 * flips that toggle, which fires its listener.
	 */
	private View imbtn_tmc;
	/**
	 * Message codes that downloadApkThread posts to handlers. DOWNLOAD refreshes the notification
	 * progress; DOWNLOAD_FINISH removes the notification and offers installation.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * notification的关键字 notifykey
	 */
	private static final String mNotifyKey = "notifykey";

	/**
	 * Often-used addresses, reloaded on every openTool. Slots 0, 1 and 2 back the home, company
	 * and first extra address buttons, so those clicks rely on the panel having been opened first.
	 */
	private Vector<POIObject> oftenAddressVector;
	/**
	 * Slot of the often-used address being edited, where -1 means none. A home, company or
	 * address1 click sets 0, 1 or 2. setOftenAddress consumes the slot and resets it, and openTool
	 * also resets it.
	 */
	private int mOften_address_id = -1;
	/**
	 * Preference key for the one-time tip on the tools_new view; event 56 writes false under it.
	 */
	private String toolTipKey = "";

	/**
	 * True only when a HUD has been supplied and is currently VISIBLE.
	 */
	public boolean isHudShow() {
		return (mapHudView != null && mapHudView.getVisibility() == View.VISIBLE) ? true
				: false;
	}

	/**
	 * Download percent and the last percent reported. Example: 512 of 1024 bytes gives progress
	 * 50. The handler is notified only when progress differs from pro, so each percent value is
	 * reported once.
	 */
	private int progress = 0;
	private int pro = -1;
	/**
	 * Directory under external storage that downloadApkThread writes to and installApk reads from.
	 */
	private String mSavePath;
	private RemoteViews view = null;
	/**
	 * Replaced in initView with a notification whose contentView is the progress layout that the
	 * DOWNLOAD message updates.
	 */
	private Notification notification = new Notification();
	private NotificationManager managers = null;

	private PendingIntent pIntent = null;
	@SuppressLint("HandlerLeak")
	/**
	 * handler用于线程交互操作ui
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// Rewrites the RemoteViews progress bar (max 100) and the percent text, then
				// re-posts under the fixed id 1050299 so each update replaces the same
				// notification entry.
				notification.contentView.setProgressBar(R.id.data_manager_notify_progress_id,
						100, progress, false);
				notification.contentView.setTextViewText(R.id.data_manager_notify_center_city_id,
						"下载中" + progress + "%");
				managers.notify(1050299, notification);
				break;
			case DOWNLOAD_FINISH:
				// Removes the progress notification with the same id, then asks whether to
				// install.
				managers.cancel(1050299);
				showQihuDialog(DownLoadQhUtil.urls, downloadQihu, qihu_install);
				break;
			case 1001:
				// Both battery bars take the level that mReceiver computed.
				bar_battery.setProgress(batteryLevel);
				bar_battery_route.setProgress(batteryLevel);
				break;
			case 1002:
				// Polls every 200 ms until onServiceConnected has filled iBDCooperationService,
				// then applies the battery mode once and unbinds, ignoring any unbind failure. If
				// the service never connects, the message keeps rescheduling itself.
				if (iBDCooperationService == null)
					handlers.sendEmptyMessageDelayed(1002, 200);
				else {
					setBatteryMode();
					try{
						if (serviceConnection!=null){
							mContext.unbindService(serviceConnection);
						}
					}catch (Exception e) {
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Launches the package installer only when the renamed complete file exists in the download
	 * folder; otherwise it does nothing.
	 */
	private void installApk() {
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
	 * Downloads the APK from DownLoadQhUtil.urls into the external download folder on a background
	 * thread. It does nothing when external storage is not mounted, and it reports progress only
	 * by posting to handlers.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// 判断SD卡是否存在
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment
							.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					URL url = new URL(DownLoadQhUtil.urls);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "360MobileSafe.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						if (progress != pro) {
							handlers.sendEmptyMessage(DOWNLOAD);
						}
						pro = progress;
						// At end of stream it posts the finish message and renames the partial
						// file to the complete name that installApk looks for. Only positive reads
						// reach the write below.
						if (numread <= 0) {
							// 下载完成
							handlers.sendEmptyMessage(DOWNLOAD_FINISH);
							apkFile.renameTo(new File(mSavePath+ "/360MobileSafe_complete.apk"));
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (true);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * Battery indicators in the tools panel and in the toolbar row. Both follow batteryLevel,
	 * which starts at 100 until the first broadcast arrives.
	 */
	private ProgressBar bar_battery;
	private ProgressBar bar_battery_route;
	private int batteryLevel = 100;
	/**
	 * Registered when the panel is opened while the external service reports SUPPORT. It turns the
	 * battery-changed broadcast into a percent and hands it to handlers as message 1001.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) { // 如果是电池电量改变的广播
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Example: level 45 with scale 100 gives 45. If the result exceeds 100, for
				// instance level 950 with scale 100 giving 950, the raw level divided by 10 (95)
				// is used instead.
				level = (level * 100) / scale;
				if (level > 100) {
					level = intent.getIntExtra("level", 0) / 10;
				}
				batteryLevel = level;
				handlers.sendEmptyMessage(1001);
			}
		}
	};
	/**
	 * Holds the cooperation service interface between connect and disconnect; message 1002 in
	 * handlers waits for it to become non-null.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iBDCooperationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iBDCooperationService = IBDCooperationService.Stub
					.asInterface(service);
		}
	};
	private IBDCooperationService iBDCooperationService;

	private RelativeLayout layout;

	private boolean bTMCState = false;

	/** 静音模式是否开启 */
	private boolean isMute = false;

	/**
	 * Overridden so callers toggle only the ll_toolbar row, not this LinearLayout itself; code
	 * that must hide or show the whole bar calls super.setVisibility. Making the row visible also
	 * refreshes the map-type icon. ll_toolbar is assigned in initNewToolBar, so this must not be
	 * reached before that.
	 */
	@Override
	public void setVisibility(int visibility) {
		ll_toolbar.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			setNewToolbarMapType();
		}
	}

	/**
	 * Each constant is stored under a preference key equal to its name; only mypoi and tmc have
	 * widgets in this view.
	 */
	private enum CHECKBOX {
		checkbox_oil, checkbox_mypoi, checkbox_tmc, checkbox_hotel
	}

	private boolean ifRealityNavi = false;

	/**
	 * True until the first navigation data with an existing route switches the layout through
	 * change4NaviView. indexShow sets it back so the next navigation does the switch again.
	 */
	private boolean isTopPos = true;
	/**
	 * While true, event 23 updates the satellite text but does not make the badge visible.
	 */
	private boolean isNavi = false;
	/**
	 * Auto-close timer for the navigation menu: message 0 is posted 10 s after the menu opens. If
	 * no setNaviMenuState call has happened since then (bMenuStateChange still false) and the menu
	 * button is visible, it reverts to MENU and sends event 46 with false.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!bMenuStateChange && btn_navi_menu.getVisibility() == View.VISIBLE) {
				setNaviMenuState(LockCar.MENU);
				NaviManager.getNaviManager().sendNaviViewEvents(46, false);
			}
		}

	};

	/**
	 * States of btn_navi_menu. MENU shows the menu icon and opens on press, CLOSE shows the close
	 * icon and closes, and CONTINUE shows the continue icon and resumes the locked navigation
	 * view.
	 */
	enum LockCar {
		MENU, CLOSE, CONTINUE
	}

	/**
	 * Every setNaviMenuState call sets it to true, and it is cleared right after the menu opens,
	 * so any later state change cancels the pending auto-close.
	 */
	private boolean bMenuStateChange = false;


    /**
     * False only in the MENU state; read through getMeauBtnVisibilty.
     */
    private boolean bMeauBtnVisible = false;
	/**
	 * Location manager shared by startLoactionService and updateGPSCount. updateGPSCount replaces
	 * it with a fresh lookup every time it runs.
	 */
	LocationManager manager = null;
	GpsStatus.Listener mStatusListener = null;
	/**
	 * True while the GPS provider is disabled; event 23 then hides the count even if satellites
	 * are reported.
	 */
	private boolean gpsLock = false;

	/**
	 * Registers a GPS status listener. On each satellite-status event it counts the satellites by
	 * walking the iterator and sends the count as event 23, which onNaviViewChangeEvent renders; a
	 * stopped event sends 59. Registration happens only when a GPS provider exists, and any
	 * exception is swallowed.
	 */
	private void updateGPSCount() {
		manager = (LocationManager) ((Activity) mContext).getSystemService(Context.LOCATION_SERVICE);
		mStatusListener = new GpsStatus.Listener() {
			@Override
			public void onGpsStatusChanged(int event) {
				switch (event) {
				// 定位停止事件
				case GpsStatus.GPS_EVENT_STOPPED:
					NaviManager.getNaviManager().sendNaviViewEvents(59);
					break;
				// 卫星状态改变，统计卫星数量
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					int count = 0;
					// Reads a fresh status object from the shared manager field on each event.
					GpsStatus gpsStatus = manager.getGpsStatus(null);
					Iterable<GpsSatellite> allSatellites = gpsStatus
							.getSatellites();
					Iterator<GpsSatellite> it = allSatellites.iterator();
					while (it.hasNext()) {
						count++;
						it.next();
					}
					NaviManager.getNaviManager().sendNaviViewEvents(23, count);
					break;
				default:
					break;
				}
			}
		};
		try {
			if (manager.getAllProviders().contains(
					LocationManager.GPS_PROVIDER)) {
				manager.addGpsStatusListener(mStatusListener);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Only provider enable and disable matter here; position callbacks are ignored. Disabling also
	 * hides the satellite badge at once.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			gpsLock = false;
		}

		@Override
		public void onProviderDisabled(String provider) {
			gpsLock = true;
			if (tv_map_gps_statenum.getVisibility() != View.GONE) {
				tv_map_gps_statenum.setVisibility(View.GONE);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Shows a toast when the device has no GPS provider. When GPS exists and is enabled, it
	 * requests updates every 1000 ms with no minimum distance so locationListener can track enable
	 * and disable. Exceptions are printed and dropped.
	 */
	public void startLoactionService() {
		String serviceName = Context.LOCATION_SERVICE;
		try {
			if (manager == null) {
				manager = (LocationManager) ((Activity) mContext).getSystemService(serviceName);
			}
			// 判断是否支持GPS定位
			if (!manager.getAllProviders().contains(
					LocationManager.GPS_PROVIDER)) {
				Toast.makeText(mContext, R.string.devices_no_gps,
						Toast.LENGTH_SHORT).show();
			} else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						1000L, 0.0F, locationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both constructors call initView, so inflation and NaviManager registration happen whether
	 * the view is created in code or from XML.
	 */
	public MapToolsBar(Context context) {
		super(context);
		initView(context);
	}

	public MapToolsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setLeftBar(MapLeftBar leftBar) {
		this.leftBar = leftBar;
	}

	private boolean isFirst = true;

	/**
	 * On the first size change only, and only if the parent contains a MapTopToolsBar with id
	 * navi_toptoolsbar, asks that sibling to reset its normal tool length.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (isFirst) {
			isFirst = !isFirst;
			ViewGroup bar_group = (ViewGroup) this.getParent();
			if (bar_group != null) {
				MapTopToolsBar topToolsBar = (MapTopToolsBar) bar_group
						.findViewById(R.id.navi_toptoolsbar);
				if (topToolsBar != null) {
					topToolsBar.setNormalToolsLength();
				}
			}
		}
	}

	/**
	 * INVISIBLE keeps the HUD in the layout while hidden; btn_hud later makes it VISIBLE.
	 */
	public void setHudView(MapHudView hudView) {
		this.mapHudView = hudView;
		mapHudView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置当前的ViewEvent, 用来发送Action
	 * 
	 * @param mViewEvent
	 */
	public void setViewEvent(ViewEventAbs mViewEvent) {
		this.mViewEvent = mViewEvent;
	}

	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		this.mapViewEvent = mapViewEvent;
	}

	/**
	 * 进入选路页面
	 * 
	 * @param poi
	 */
	public void startNavi(POIObject poi) {
		// Builds a route request from the application's current position to poi, turns track mode
		// off and pushes it with history onto MapAction. selectInvoidJam sends the same action
		// type and arguments.
		ViewPara vp = new ViewPara();
		vp.setActionType(1073742825);
		vp.arg1 = 1002;
		vp.arg2 = 3001;
		NaviApplication app = (NaviApplication) mContext
				.getApplicationContext();
		POIObject pois[] = new POIObject[2];
		pois[0] = app.getMyPosPoi();
		pois[1] = poi;
		vp.setObj(pois);
		((NaviApplication) mContext.getApplicationContext())
				.setTrackMode(false);
		mViewEvent.sendActionAndPushHistory(vp, MapAction.class);
	}

	/**
	 * 常用地址的操作管理
	 */
	public void showOftenAddressOperatorDialog() {
		// Offers search or map picking to fill the pending slot. It needs oftenAddressVector
		// loaded and mOften_address_id within its range, because the title reads that slot's name.
		// The rename entry, its divider and delete are hidden.
		final AlertDialog dialog = new Builder(mContext).create();
		dialog.show();
		dialog.setContentView(R.layout.option_maindata_edit_dialog);
		((TextView) dialog.findViewById(R.id.route_dialog_title)).setText("添加常用地址-"
				+ oftenAddressVector.get(mOften_address_id)
						.getOftenAddressName());
		TextView search = (TextView) dialog
				.findViewById(R.id.option_dialog_search);
		TextView map = (TextView) dialog.findViewById(R.id.option_dialog_map);
		TextView rename = (TextView) dialog
				.findViewById(R.id.option_dialog_rename);
		TextView delete = (TextView) dialog
				.findViewById(R.id.option_dialog_delete);
		TextView cancel = (TextView) dialog
				.findViewById(R.id.option_dialog_cancel);
		View renameLine = dialog.findViewById(R.id.option_rename_line);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSearch();
				dialog.dismiss();
			}
		});

		map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getPoiFromMap();
				dialog.dismiss();
			}
		});

		rename.setVisibility(View.GONE);

		renameLine.setVisibility(View.GONE);

		delete.setVisibility(View.GONE);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * 从搜索获取地址
	 */
	public void goToSearch() {
		// Pushes a SearchAction request onto the history stack; the address dialog calls it and
		// then dismisses itself.
		ViewPara para = new ViewPara();
		para.actionType = 10001;
		para.arg1 = 4001;
		mViewEvent.sendActionAndPushHistory(para, SearchAction.class);
	}

	/**
	 * 从地图上获取POI
	 */
	public void getPoiFromMap() {
		// Same pattern as goToSearch but with MapAction, and it turns track mode off first, as
		// startNavi does.
		ViewPara vp = new ViewPara();
		vp.setActionType(1007);
		((NaviApplication) mContext.getApplicationContext())
				.setTrackMode(false);
		mViewEvent.sendActionAndPushHistory(vp, MapAction.class);
	}

	/**
	 * 检查常用地址是否未设置
	 * @param poi
	 * @return
	 */
	public boolean checkOftenAddressIsNull(POIObject poi) {
		// A slot counts as unset when the POI is null, when either coordinate is zero or negative,
		// or when it has no name. Example: lat 0 with a name still counts as unset.
		if (poi == null || poi.getLat() <= 0
				|| poi.getLon() <= 0
				|| poi.getOftenAddressName() == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With null it shows the center POI's city, or the stored lastlocationcity (default 北京市) when
	 * there is no center city. With a ViewPara it expects the Intent returned by CityActivity,
	 * moves the map to the chosen city, makes that city the center POI and shows it. The shown
	 * name is cut to two characters plus "..." when it is longer than three.
	 */
	public void setCityName(ViewPara viewPara) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = sp.edit();
		String cityname = "";
		if (null == viewPara) {
			POIObject centerPOI = ((NaviApplication) mContext
					.getApplicationContext()).getCenterPoi();
			if (centerPOI == null
					|| StringUtil.isNull(centerPOI.getCity())) {
				cityname = sp.getString("lastlocationcity", "北京市");
			} else {
				cityname = ((NaviApplication) mContext
						.getApplicationContext()).getCenterPoi().getCity();
				if (!StringUtil.isequals(cityname)) {
						editor.putString("lastlocationcity", cityname);
					editor.commit();
				}
			}
		} else {
			// With no Intent nothing changes, not even the label.
			Intent i = (Intent) viewPara.getObj();
			if (null == i) {
				return;
			}
			CityInfo cityInfo = (CityInfo) i
					.getSerializableExtra("cityResult");
			// The map moves only when the result carries a location. The location text is split so
			// index 1 becomes x/longitude and index 0 latitude, both scaled by 100000. Example:
			// "39.9,116.4" gives Point(11640000, 3990000).
			if (!StringUtil.isNull(cityInfo.getLocation())
					&& !StringUtil.isequals(cityInfo.getName())) {
				try {
					String latlon[] = cityInfo.getLocation().split(",");
					Point gp = new Point(
							(int) (Double.parseDouble(latlon[1]) * 100000),
							(int) (Double.parseDouble(latlon[0]) * 100000));
					NaviManager.getNaviManager().onMapZoomChanged(9);
					((NaviApplication) mContext.getApplicationContext())
							.setTrackMode(false);
					NaviManager.getNaviManager().animateTo(gp);
					POIObject poiObject = new POIObject();
					poiObject.setCity(cityInfo.getName());
					poiObject
							.setLon((int) (Double.parseDouble(latlon[1]) * 100000));
					poiObject.setLat((int) (Double.parseDouble(latlon[0]) * 100000));
					((NaviApplication) mContext.getApplicationContext())
							.setCenterPoi(poiObject);
					NaviManager.getNaviManager().getCenterPoiGenCodeing();
				} catch (NumberFormatException e) {
					// A malformed coordinate leaves the map where it was; the label below is still
					// refreshed from the current center POI.
					e.printStackTrace();
				}
			}
			// Reads the center POI city whether or not the map moved, so after a failed parse it
			// shows the previous center's city.
			final String citynametemp = cityname = ((NaviApplication) mContext
					.getApplicationContext()).getCenterPoi().getCity()
					.trim();
			if (!StringUtil.isequals(cityname)) {
					editor.putString("lastlocationcity", citynametemp);
				editor.commit();
			}
		}
		cityname.trim();
		// Example: a five-character name becomes its first two characters plus "...", while a
		// three-character name such as 北京市 is shown whole.
		if (cityname.length() > 3) {
			city_text.setText(cityname.substring(0, 2)
					+ "...");
		} else {
			city_text.setText(cityname);
		}
	}

	/**
	 * 设置常用地址的名称
	 * @param viewPara
	 */
	public void setOftenAddress(ViewPara viewPara) {
		// Expects a POIObject in viewPara and acts only when a slot is pending; the slot is passed
		// 1-based (0 becomes 1). A result code of 0 shows a success toast. The slot is cleared
		// right after the dialog is started, not when its result arrives.
		POIObject poi = (POIObject) viewPara.getObj();
		if (poi != null && mOften_address_id != -1) {
			OftenAddressSetter.dialogStrategy2(mContext, poi,
					mOften_address_id + 1,
					new OftenAddressSetter.OftenAddressDialogListener() {
						@Override
						public void onComplete(OftenAddressSetter.DialogResult result) {
							if (result.getOperationResultCode() == 0) {
								Toast.makeText(
										mContext,
										R.string.often_address_setup_success_tips,
										Toast.LENGTH_LONG).show();
							}
						}

					});
			mOften_address_id = -1;
		}
	}

	/**
	 * Preference key recording that the tools_friend_new badge was dismissed. The imbtn_qihu press
	 * sets it, and initView hides the badge when it is already set.
	 */
	private String FRIEND_FIRST_CLICK = "tools_bar_friend_first_click";

	private boolean isFriendFirstClicked() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sp.getBoolean(FRIEND_FIRST_CLICK, false);
	}

	private void setFriendClicked() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = sp.edit();
		editor.putBoolean(FRIEND_FIRST_CLICK, true);
		editor.commit();
	}

	/**
	 * Uses the same city fallback and truncation as setCityName but saves nothing: the center POI
	 * city, else lastlocationcity, else 北京市.
	 */
	private String initCityName() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String cityname; 
			if (((NaviApplication) mContext.getApplicationContext())
					.getCenterPoi() == null) {
				cityname = sp.getString("lastlocationcity", "北京市");
			} else {
				cityname = ((NaviApplication) mContext.getApplicationContext())
						.getCenterPoi().getCity();
			}
			if(cityname==null || StringUtil.isNull(cityname)){
				cityname = sp.getString("lastlocationcity", "北京市");
			}
			if (cityname.length() > 3) {
				cityname = cityname.substring(0, 2)
						+ "...";
			}
		return cityname;
	}

	/**
	 * The order of steps matters here. The notification is built once; then the layout is inflated
	 * and added to this view, so findViewById on this works for the tip key and later lookups.
	 * Location setup casts mContext to Activity. checkBoxListener must run before
	 * checkBoxInitState so that restored states fire the listeners, and initNewToolBar assigns the
	 * ll_toolbar that setVisibility uses.
	 */
	private void initView(Context context) {

		// 状态栏添加通知
		if (managers == null) {
			managers = (NotificationManager) FrameHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// The contentView is the RemoteViews layout whose progress bar and text the DOWNLOAD
			// message rewrites. The content intent carries notifykey and reopens MapViewActivity.
			notification = new Notification(R.drawable.notify_logo, "图吧数据下载提示", System.currentTimeMillis());
			Intent i = setActivity(new ComponentName(FrameHelper.getAppContext().getPackageName(), MapViewActivity.class.getName()));
			i.putExtra(mNotifyKey, mNotifyKey);
			notification.contentIntent = PendingIntent.getActivity(
					FrameHelper.getAppContext(), 0, i,	PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView = new RemoteViews(FrameHelper.getAppContext().getPackageName(),R.layout.data_manager_notify);
		}
		this.mContext = context;
		// Inflated with no parent and then added, so the root's layout_ attributes are not
		// applied; the root gets default LinearLayout params from addView.
		map_toolsbar = LayoutInflater.from(mContext).inflate(
				R.layout.map_toolsbar, null);
		imbtn_expand = (ImageButton) map_toolsbar.findViewById(R.id.imbtn_expand);
		imbtn_expand.setOnClickListener(this);
		tv_map_gps_statenum = (TextView) map_toolsbar.findViewById(R.id.tv_map_gps_statenum);
		// Registration lets NaviManager deliver numbered events to onNaviViewChangeEvent and
		// navigation data to onNaviDataChange.
		NaviManager.getNaviManager().addNaviViewControllers(
				MapToolsBar.this);
		NaviManager.getNaviManager().addDataChangeListener(MapToolsBar.this);
		addView(map_toolsbar);
		// Runs after addView because findViewById on this only finds children once the inflated
		// tree is attached to it.
		toolTipKey = AndroidUtil.generateViewTipKey(findViewById(R.id.tools_new), context);
		getToolHeight();
		map_toolsbar.findViewById(R.id.tool_home).setOnClickListener(this);
		map_toolsbar.findViewById(R.id.tool_company).setOnClickListener(this);
		map_toolsbar.findViewById(R.id.tool_address1).setOnClickListener(this);
		imbtn_gps = map_toolsbar.findViewById(R.id.imbtn_gps);
		imbtn_tmc = map_toolsbar.findViewById(R.id.imbtn_tmc);
		imbtn_yjad = (ImageButton) map_toolsbar.findViewById(R.id.ib_invoid_jam);
		imbtn_yjad.setOnClickListener(this);
        map_toolsbar.findViewById(R.id.toolbar_mypoi).setOnClickListener(this);

		imbtn_gps.setOnClickListener(this);
		imbtn_tmc.setOnClickListener(this);
		map_toolsbar.findViewById(R.id.imbtn_screenshot).setOnClickListener(this);

		imbtn_3d = (ToggleButton) map_toolsbar.findViewById(R.id.imbtn_3d);
		imbtn_3d.setOnClickListener(this);
		city_text = (TextView) map_toolsbar.findViewById(R.id.city_text);
		city_text.setOnClickListener(this);
		map_toolsbar.findViewById(R.id.ll_city).setOnClickListener(this);
		// The new-feature badge stays visible until the first imbtn_qihu press records
		// FRIEND_FIRST_CLICK.
		if (isFriendFirstClicked()) {
			map_toolsbar.findViewById(R.id.tools_friend_new).setVisibility(
					View.GONE);
		} else {
			map_toolsbar.findViewById(R.id.tools_friend_new).setVisibility(
					View.VISIBLE);
		}

		bar_battery = (ProgressBar) map_toolsbar
				.findViewById(R.id.mapbar_battery);
		// Both battery-saving entries start hidden.
		map_toolsbar.findViewById(R.id.imbtn_qihu).setVisibility(View.GONE);
		map_toolsbar.findViewById(R.id.btn_qihu_d).setVisibility(View.GONE);
		// Queries the service status on each press. SUPPORT binds the cooperation service (flag 1
		// is BIND_AUTO_CREATE) and starts the 200 ms poll of message 1002. UNSUPPORT offers an
		// update. UNINSTALLED offers the download, or reveals the download layout through
		// mapViewEvent when the package was already downloaded.
		map_toolsbar.findViewById(R.id.imbtn_qihu).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						foldTools();
						qihooServiceStatus = QihooServiceUtils
								.getQihooServiceStatus(mContext);
						if (QihooServiceUtils.QihooServiceStatus.SUPPORT == qihooServiceStatus) {
							IntentFilter intentFilter = new IntentFilter();
							intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
							mContext.bindService(
									new Intent("com.qihoo360.mobilesafe.service.BD_COOPERATION").setPackage("com.qihoo360.mobilesafe"),
									serviceConnection, 1);
							handlers.sendEmptyMessageDelayed(1002, 200);
						}
						if (QihooServiceUtils.QihooServiceStatus.UNSUPPORT == qihooServiceStatus) {
							showQihuDialog(DownLoadQhUtil.urls, updateQihu, qihu_update);
						}
						if (QihooServiceUtils.QihooServiceStatus.UNINSTALLED == qihooServiceStatus
								&& !DownLoadQhUtil.isDownloadQihu()) {
							showQihuDialog(DownLoadQhUtil.urls, downloadQihu,
									qihu_down);
						} else if (QihooServiceUtils.QihooServiceStatus.UNINSTALLED == qihooServiceStatus
								&& DownLoadQhUtil.isDownloadQihu()) {
							mapViewEvent.setQhLayoutViewVisiblity(View.VISIBLE);
						}
						// The first press hides the badge and records that it was dismissed.
						if (!isFriendFirstClicked()) {
							map_toolsbar.findViewById(R.id.tools_friend_new)
									.setVisibility(View.GONE);
							setFriendClicked();
						}
					}
				});
		// Location and satellite listeners are started here, once per view; both cast mContext to
		// Activity.
		startLoactionService();
		updateGPSCount();
		checkBoxListener();
		initNewToolBar();
		checkBoxInitState();
		// Looked up on this view, which already contains the inflated layout.
		imbtn_drivingrecorder = findViewById(R.id.toolsbar_drivingrecorder);
		imbtn_drivingrecorder.setOnClickListener(this);
	}

	/**
	 * 是否 2D / 3D
	 */
	public static boolean is3d = false;

	/**
	 * The map counts as 2D when the camera is flat (elevation 90) or the zoom is below 12.
	 * Example: elevation 40 at zoom 14 gives 3D, and elevation 40 at zoom 10 gives 2D. The result
	 * goes into the static is3d, which every instance shares.
	 */
	private void check2D3D() {
		if (NaviManager.getNaviManager() != null
				&& NaviManager.getNaviManager().getNaviMapView() != null) {
			float elevation = NaviManager.getNaviManager().getNaviMapView()
					.getController().getElevation();
			float zoomLevel = NaviManager.getNaviManager().getNaviMapView()
					.getController().getZoomLevel();
			if (elevation == 90 || zoomLevel < 12) {
				is3d = false;
			} else {
				is3d = true;
			}
		}
	}

	private void initTMCState() {

	}

	/**
	 * Cached service status. The imbtn_expand and imbtn_qihu presses refresh it; the
	 * bar_battery_route press queries only when nothing is cached yet.
	 */
	private QihooServiceStatus qihooServiceStatus;

	/**
	 * Hides the extra battery-saving entries, grabs ll_toolbar, sets the map-type icon and wires
	 * the row buttons. ib_gps sends event 58, which onNaviViewChangeEvent answers by refreshing
	 * that icon. The mute icon is chosen from the controller's sound state.
	 */
	private void initNewToolBar() {
		layout = (RelativeLayout) map_toolsbar.findViewById(R.id.btn_qihu_navi);
		map_toolsbar.findViewById(R.id.qihu_navi_dr).setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		ll_toolbar = (LinearLayout) map_toolsbar.findViewById(R.id.ll_toolbar);
		setNewToolbarMapType();
		findViewById(R.id.ib_gps).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviManager.getNaviManager().sendNaviViewEvents(58);
			}
		});
		map_toolsbar.findViewById(R.id.ib_tmc).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewPara optionPara = new ViewPara();
						optionPara.actionType = 1073741915;
						NaviManager.getNaviManager().getMapViewEvent()
								.sendActionAndPushHistory(optionPara,
										OptionAction.class);
					}
				});

		map_toolsbar.findViewById(R.id.ib_reality).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						foldTools();
						MapNaviAnalysis.onEvent(NaviApplication.getInstance(),
								"drivingrecorder_event", "行车记录仪导航入口");
						goDrivingRecorder();
					}
				});
		// A ProgressBar used as a button; its click repeats the status-driven handling of the
		// imbtn_qihu press without folding the panel.
		bar_battery_route = (ProgressBar) map_toolsbar
				.findViewById(R.id.ib_qihu);
		bar_battery_route.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (qihooServiceStatus == null)
					qihooServiceStatus = QihooServiceUtils
							.getQihooServiceStatus(mContext);
				if (QihooServiceUtils.QihooServiceStatus.SUPPORT == qihooServiceStatus) {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter
							.addAction(Intent.ACTION_BATTERY_CHANGED);
					mContext.bindService(
							new Intent("com.qihoo360.mobilesafe.service.BD_COOPERATION").setPackage("com.qihoo360.mobilesafe"),
							serviceConnection, 1);
					handlers.sendEmptyMessageDelayed(1002, 200);
				}
				if (QihooServiceUtils.QihooServiceStatus.UNSUPPORT == qihooServiceStatus) {
					showQihuDialog(DownLoadQhUtil.urls, updateQihu,
							qihu_update);
				}
				if (QihooServiceUtils.QihooServiceStatus.UNINSTALLED == qihooServiceStatus
						&& !DownLoadQhUtil.isDownloadQihu()) {
					showQihuDialog(DownLoadQhUtil.urls, downloadQihu,
							qihu_down);
				} else if (QihooServiceUtils.QihooServiceStatus.UNINSTALLED == qihooServiceStatus
						&& DownLoadQhUtil.isDownloadQihu()) {
					mapViewEvent.setQhLayoutViewVisiblity(View.VISIBLE);
				}
			}
		});
		// Without a controller yet, the flag starts false.
		if (NaviManager.getNaviManager().getNaviController() != null) {
			isMute = NaviManager.getNaviManager().getNaviController()
					.isEnableSound();
		} else {
			isMute = false;
		}
		if (!isMute) {
			map_toolsbar.findViewById(R.id.ib_mute).setBackgroundResource(
					R.drawable.tool_button_mute_open);
		} else {
			map_toolsbar.findViewById(R.id.ib_mute).setBackgroundResource(
					R.drawable.tool_button_mute);
		}
		map_toolsbar.findViewById(R.id.ib_mute).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dealMute();
					}
				});
	}

	/**
	 * Each press calls enableSound with the current isMute value, swaps the icon to match and then
	 * flips isMute.
	 */
	private void dealMute() {
		if (isMute) {
			NaviManager.getNaviManager().getNaviController().enableSound(true);
			map_toolsbar.findViewById(R.id.ib_mute).setBackgroundResource(
					R.drawable.tool_button_mute_open);
			isMute = false;
		} else {
			NaviManager.getNaviManager().getNaviController().enableSound(false);
			map_toolsbar.findViewById(R.id.ib_mute).setBackgroundResource(
					R.drawable.tool_button_mute);
			isMute = true;
		}
	}

	/**
	 * 刷新选项状态
	 */
	private void checkBoxInitState() {
		// Restores the saved toggles, and the traffic layer is switched on here only when the
		// saved value is true, never off. setChecked fires the checkBoxListener listeners only
		// when the state actually changes. Restoring mypoi (default true) therefore shows the POI
		// list, and a saved traffic value of true re-runs the network check. Nothing happens
		// before the map view exists; event 50 runs this again.
		CheckBox checkbox_mypoi = (CheckBox) map_toolsbar
				.findViewById(R.id.checkbox_mypoi);
		ToggleButton checkbox_tmc = (ToggleButton) map_toolsbar
				.findViewById(R.id.checkbox_tmc);

		if (NaviManager.getNaviManager() != null) {
			if(NaviManager.getNaviManager().getNaviMapView() != null){
				if ( getCheckBoxState(CHECKBOX.checkbox_tmc) ) {
					//初始 若有记录 且开启 则打开流量图层				
					NaviManager.getNaviManager().getNaviMapView().getController().setTraffic(true);
				}
				checkbox_tmc.setChecked(getCheckBoxState(CHECKBOX.checkbox_tmc));
				checkbox_mypoi.setChecked(getCheckBoxState(CHECKBOX.checkbox_mypoi));	
			}
		}	
		
	}

	/**
	 * 保存checkbox 的状态,false 不选中，true选中
	 * 
	 * @param checkBox
	 * @param isChecked
	 */
	private void saveCheckBoxState(CHECKBOX checkBox, boolean isChecked) {
		// commit() writes synchronously, and the keys are the enum constant names.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor editor = sp.edit();
		switch (checkBox) {
		case checkbox_oil:
			editor.putBoolean("checkbox_oil", isChecked);
			break;
		case checkbox_hotel:
			editor.putBoolean("checkbox_hotel", isChecked);
			break;
		case checkbox_mypoi:
			editor.putBoolean("checkbox_mypoi", isChecked);
			break;
		case checkbox_tmc:
			editor.putBoolean("checkbox_tmc", isChecked);
			break;
		}
		editor.commit();
	}

	/**
	 * checkbox 是否选中了,false 不选中，true选中
	 * 
	 * @param checkBox
	 * @return
	 */
	private boolean getCheckBoxState(CHECKBOX checkBox) {
		// Missing keys default to false except mypoi, which defaults to true, so personal POIs
		// show on the first run.
		boolean checkboxState = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		switch (checkBox) {
		case checkbox_oil:
			checkboxState = sp.getBoolean("checkbox_oil", false);
			break;
		case checkbox_hotel:
			checkboxState = sp.getBoolean("checkbox_hotel", false);
			break;
		case checkbox_mypoi:
			checkboxState = sp.getBoolean("checkbox_mypoi", true);
			break;
		case checkbox_tmc:
			checkboxState = sp.getBoolean("checkbox_tmc", false);
			break;
		}
		return checkboxState;
	}

	/**
	 * 监听checkbox 的选中与未选中动作
	 */
	public void checkBoxListener() {
		//我的标注
		((CheckBox) map_toolsbar.findViewById(R.id.checkbox_mypoi)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
							// Stores the flag in the application, then shows or clears the
							// personal POIs on the map and saves the choice.
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								((NaviApplication) mContext
										.getApplicationContext()).setShowMyPoi(isChecked);
								if (isChecked) {
									NaviManager.getNaviManager().showMyPoiList();
									saveCheckBoxState(	CHECKBOX.checkbox_mypoi, true);
								} else {
									NaviManager.getNaviManager().clearMyPois();
									saveCheckBoxState(CHECKBOX.checkbox_mypoi, false);
								}
							}
					});
		((ToggleButton) imbtn_tmc.findViewById(R.id.checkbox_tmc)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								foldTools();
								if (!isChecked) {
									//实时路况关闭 关流量图层
									NaviManager.getNaviManager().getNaviMapView().getController().setTraffic(false);

									((ToggleButton) imbtn_tmc
											.findViewById(R.id.checkbox_tmc))
											.setChecked(false);
									saveCheckBoxState(	CHECKBOX.checkbox_tmc,	false);
								} else {
									if (new NaviStateInit(mContext)
											.checkPhoneNet()) {
										NaviManager
										.getNaviManager()
										.getNaviMapView()
										.getController()
										.setTraffic(true);

										((ToggleButton) imbtn_tmc.findViewById(R.id.checkbox_tmc)).setChecked(true);
										saveCheckBoxState( CHECKBOX.checkbox_tmc, true);
									} else {
										Toast.makeText(mContext, "实时路况未开启，需要联网使用。", Toast.LENGTH_SHORT).show();
									}
								}
							}
					});
	}

	private void showTMCDialog() {
		final AlertDialog dialog = new Builder(mContext).create();
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_checkbox);
		dialog.findViewById(R.id.navi_dialog_item1).setVisibility(
				View.GONE);
		((TextView) dialog.findViewById(R.id.tv_txt1))
				.setText(R.string.net_alert_open);
		((TextView) dialog.findViewById(R.id.route_dialog_confirm))
				.setText(R.string.net_setting);

		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						mContext.startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						saveCheckBoxState(CHECKBOX.checkbox_tmc, true);
					}
				});

		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
	}

	/**
	 * The dialog labels come from flag: yes/no for download and install, update/cancel for update.
	 * Confirm starts downloadApkThread for download or update and calls installApk for install;
	 * cancel just dismisses.
	 */
	private void showQihuDialog(final String url, String msg, final int flag) {
		final AlertDialog dialog = new Builder(mContext).create();
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_continue_qihu);
		((TextView) dialog.findViewById(R.id.route_dialog_title))
				.setText(R.string.mapbar_prompt);
		((TextView) dialog.findViewById(R.id.tv_txt1)).setText(msg);
		if (flag == qihu_down || flag == qihu_install) {
			((TextView) dialog.findViewById(R.id.route_dialog_confirm))
					.setText("是");
			((TextView) dialog.findViewById(R.id.route_dialog_cancel))
					.setText("否");
		} else if (qihu_update == flag) {
			((TextView) dialog.findViewById(R.id.route_dialog_confirm))
					.setText("更新");
			((TextView) dialog.findViewById(R.id.route_dialog_cancel))
					.setText("取消");
		}
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (flag == qihu_down || qihu_update == flag) {
							new downloadApkThread().start(); // 启动下载线程
						} else if (flag == qihu_install) {
							installApk();
						}
					}
				});
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Sends a fixed eight-value battery mode together with DownLoadQhUtil.mSecret. A
	 * SecurityException or other exception, or any result of -2, -1 or 0 (a null or short array,
	 * an illegal value, or out of range, per the messages), suppresses the success toast. When
	 * results[0] == 1, the first mode value would set the screen brightness, but it is -10 here,
	 * so RefreshScreenBrightActivity is not started.
	 */
	private void setBatteryMode() {
		if (iBDCooperationService != null) {
			String strbatteryMode = "-10,-10,0,-10,-10,-10,0,0";
			String [] batteryMode = strbatteryMode.split(",");
			int[] results = null;
			String msg = null;
			try {
				results = iBDCooperationService.setBatteryMode(DownLoadQhUtil.mSecret, batteryMode);
			} catch (SecurityException se) {
				msg = "调用权限认证失败";
			} catch (Exception e) {
				msg = "调用接口异常";
			}
			if (results != null) {
				for (int result : results) {
					if (result == -2) {
						msg = "传递参数为Null 或者长度小于 8";
						break;
					} else if (result == -1) {
						msg = "传递参数非法";
						break;
					} else if (result == 0) {
						msg = "传递参数越界";
						break;
					}
				}
			}
			if (msg == null) {
				Toast.makeText(mContext,
						"您已经进入到续航模式，360手机卫士为您提高续航时间。",
						Toast.LENGTH_SHORT).show();
				if (results!=null){
					if (results[0] == 1){
						try {
							int i = Integer.valueOf(batteryMode[0]);
							if (i != -10) {
								// 按设置的亮度刷新屏幕
								Intent intent = new Intent(mContext,RefreshScreenBrightActivity.class);
								intent.putExtra("level", i);
								mContext.startActivity(intent);
							}
						} catch (Exception e) {
						}								
					}
				}
			}
		}
	}

	/**
	 * 设置真实效果图标记
	 * 
	 * @param ifRealityNavi
	 */
	public void setIfRealityNavi(boolean ifRealityNavi) {
		this.ifRealityNavi = ifRealityNavi;
	}

	/**
	 * Ignores null data and data without a route. The first route update switches to the
	 * navigation layout, guarded by isTopPos so it happens once. The HUD gets the data only while
	 * visible, which requires setHudView to have run.
	 */
	@Override
	public void onNaviDataChange(NaviData naviData) {
		if (naviData != null) {
			if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
				if (isTopPos) {
					change4NaviView();
					isTopPos = false;
				}
				if (mapHudView.getVisibility() == View.VISIBLE) {
					mapHudView.onNaviDataChange(naviData);
				}
			}
		}
	}

	/**
	 * Dispatches by view id; most tool entries fold the panel after acting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Unlocks the map from the car before showing the whole route.
		case R.id.btn_navi_overview:
			NaviManager.getNaviManager().getNaviController().doLockMap(false);
			NaviManager.getNaviManager().viewRouteonNav();
			break;
		case R.id.btn_navi_menu:
			LockCar lockCar = (LockCar) btn_navi_menu.getTag();

			switch (lockCar) {
			// Opening the menu: setNaviMenuState sets bMenuStateChange, which is then cleared so
			// the 10 s auto-close in mHandler applies. Any earlier timer message is removed first.
			// Event 46 with true shows the bottom bar.
			case MENU:
				setNaviMenuState(LockCar.CLOSE);
				// 发送显示导航底部条事件
				NaviManager.getNaviManager().sendNaviViewEvents(46,true);
				bMenuStateChange = false;
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
				MapbarExternal.onEvent(mContext, "navi_event",  "导航状态下显示菜单");
				break;
			case CLOSE:
				setNaviMenuState(LockCar.MENU);
				NaviManager.getNaviManager().sendNaviViewEvents(46,false);
				break;
			// Resumes following: operation type 0, car image on, map locked, then it hides the
			// bottom bar's ll_navi_bottom_index and truncates the view history. The parent must
			// contain the bottombar view.
			case CONTINUE:
				setNaviMenuState(LockCar.MENU);
				NaviManager.getNaviManager().getNaviController().setMapOperationType(0);
				NaviManager.getNaviManager().getNaviController().setCarImage(true);
				NaviManager.getNaviManager().disEnableLoc();
				NaviManager.getNaviManager().getNaviController().doLockMap(true);
				NaviManager.getNaviManager().disEnableLoc();
				// 隐藏图标
				MapBottomBar bottomBar = (MapBottomBar) ((ViewGroup) this.getParent())
						.findViewById(R.id.bottombar);
				View ll_navi_bottom_index = bottomBar
						.findViewById(R.id.ll_navi_bottom_index);
				ll_navi_bottom_index.setVisibility(View.GONE);

				MapViewEvent.truncateHistory();
			}
			break;
		case R.id.btn_hud:
			if (mapHudView.getVisibility() != View.VISIBLE){
				mapHudView.setVisibility(View.VISIBLE);
			}
			break;
		// When opening with the external service at SUPPORT, it registers the battery receiver and
		// binds the service before openTool fills the panel.
		case R.id.imbtn_expand:
			if (isShow()) {
				foldTools();
			} else {
				qihooServiceStatus = QihooServiceUtils.getQihooServiceStatus(mContext);
				if (QihooServiceUtils.QihooServiceStatus.SUPPORT == qihooServiceStatus) {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
					mContext.registerReceiver(mReceiver, intentFilter);
					mContext.bindService(new Intent("com.qihoo360.mobilesafe.service.BD_COOPERATION").setPackage("com.qihoo360.mobilesafe"), serviceConnection, 1);
				}
				openTool();
			}
			break;
		case R.id.ib_invoid_jam:
			selectInvoidJam();
			break;
		// Request code 888 marks the CityActivity result for the host activity.
		case R.id.ll_city:
		case R.id.city_text:
			foldTools();
			Intent intent = new Intent(mContext, CityActivity.class);
			((Activity) mContext).startActivityForResult(intent,888);
			break;
		// is3d comes from check2D3D during openTool. From 3D it flattens the camera to elevation
		// 90. From 2D it first zooms to at least 13, because check2D3D treats zoom below 12 as 2D,
		// then tilts to 40. Example: at zoom 10 it calls zoomTo(13) and sets elevation 40, so the
		// next check2D3D gives 3D. Location is re-enabled afterwards.
		case R.id.imbtn_3d:
			if (is3d) {
				NaviManager.getNaviManager().getNaviMapView().getController()
						.setElevation(90.0F);
			} else {
				if (NaviManager.getNaviManager().getNaviMapView()
						.getController().getZoomLevel() < 13) {
					NaviManager.getNaviManager().getNaviController()
							.zoomTo(13);
				}

				NaviManager.getNaviManager().getNaviMapView().getController()
						.setElevation(40.0F);
			}
			is3d = !is3d;
			NaviManager.getNaviManager().enableLoc();
			foldTools();

			break;
		// Flipping the toggle fires its OnCheckedChangeListener, which does the real work.
		case R.id.imbtn_tmc:
			foldTools();
			if (((ToggleButton) map_toolsbar.findViewById(R.id.imbtn_tmc).findViewById(R.id.checkbox_tmc)).isChecked()) {
				((ToggleButton) map_toolsbar.findViewById(R.id.imbtn_tmc)
						.findViewById(R.id.checkbox_tmc)).setChecked(false);
			} else {
				((ToggleButton) map_toolsbar.findViewById(R.id.imbtn_tmc)
						.findViewById(R.id.checkbox_tmc)).setChecked(true);
			}
			break;
		case R.id.imbtn_screenshot:// 截屏
			foldTools();
			ViewPara vp = new ViewPara();
			vp.setActionType(32768);
			NaviManager.getNaviManager().getMapViewEvent()
					.sendActionAndPushHistory(vp);
			break;
		// Hides the tools_new2 badge, logs the entry and opens the driving recorder.
		case R.id.toolsbar_drivingrecorder:// 行车记录仪地图入口
			findViewById(R.id.tools_new2).setVisibility(View.GONE);
			MapNaviAnalysis.onEvent(NaviApplication.getInstance(),
					"drivingrecorder_event", "行车记录仪地图入口");
			goDrivingRecorder();
			break;
		case R.id.imbtn_gps:
			goGPSView();
			break;
		// 常用地址,家、公司、常用地1
		// 常用地址之家
		case R.id.tool_home:
			mOften_address_id = 0;
			POIObject homePoi = oftenAddressVector.get(mOften_address_id);
			if (homePoi.getLat() > 0 && homePoi.getLon() > 0) {
				startNavi(homePoi);
			} else {
				showOftenAddressOperatorDialog();
			}
			foldTools();
			break;
		// 常用地址之公司
		case R.id.tool_company:
			mOften_address_id = 1;
			POIObject companyPoi = oftenAddressVector.get(mOften_address_id);
			if (companyPoi.getLat() > 0 && companyPoi.getLon() > 0) {
				startNavi(companyPoi);
			} else {
				showOftenAddressOperatorDialog();
			}
			foldTools();
			break;
		case R.id.tool_address1:
			mOften_address_id = 2;
			POIObject address1Poi = oftenAddressVector.get(mOften_address_id);
			if (address1Poi.getLat() > 0 && address1Poi.getLon() > 0) {
				startNavi(address1Poi);
			} else {
				showOftenAddressOperatorDialog();
			}
			foldTools();
			break;
        // Flipping the checkbox fires its listener, which updates the map and saves the state.
        case R.id.toolbar_mypoi:
            if (((CheckBox) map_toolsbar.findViewById(R.id.checkbox_mypoi)).isChecked()) {
                ((CheckBox) map_toolsbar.findViewById(R.id.checkbox_mypoi)).setChecked(false);
            } else {
                ((CheckBox) map_toolsbar.findViewById(R.id.checkbox_mypoi)).setChecked(true);
            }
            break;
		}
	}

	private boolean getEnableNoRoutePlayState() {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		boolean enable = sp.getBoolean("ENABLENOROUTEPLAYSTATE", true);

		return enable;
	}

	private void saveEnableNoRoutePlayState(boolean enable) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		Editor editor = sp.edit();

		editor.putBoolean("ENABLENOROUTEPLAYSTATE", enable);

		editor.commit();
	}

	/**
	 * Folds the panel and opens the GPS status screen.
	 */
	private void goGPSView() {
		foldTools();
		Intent intent = new Intent();
		
		intent.setClass(mContext, AHDGPSActivity.class);

		mContext.startActivity(intent);
	}

	private void goDrivingRecorder() {
		((MapViewActivity) getContext())
		.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((MapViewActivity) getContext())
		.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		// After requesting portrait and then landscape, it shrinks the NaviManager map view to 1×1
		// px, pinned to the parent's bottom with negative margins, by changing that view's layout
		// params in place before pushing TGAction.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) NaviManager
				.getNaviManager().mNaviMapView.getLayoutParams();
		lp.width = 1;
		lp.height = 1;		
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.setMargins(-10, -10, 0, 0);
		ViewPara vp = new ViewPara();
		// 设置加载行车记录仪界面的标志
		vp.setActionType(4096);
		mViewEvent.sendActionAndPushHistory(vp, TGAction.class);
	}

	private void goRealityView() {

	}

	/**
	 * Hides only ll_tools_bar and resets the expand icon; calling it when the panel is already
	 * folded changes nothing visible.
	 */
	public void foldTools() {
		findViewById(R.id.ll_tools_bar).setVisibility(View.GONE);
		findViewById(R.id.imbtn_expand).setBackgroundResource(R.drawable.btn_tool_btn_n);
	}

	/**
	 * Prepares and shows the panel. It clears any pending address slot, hides the tools_new tip
	 * and recomputes is3d. The 3D row is shown only when there is no route and no drawn lines, and
	 * its toggle is checked when the map is 2D. It then syncs the traffic toggle from the map,
	 * picks the landscape or portrait layout, refreshes the city and reloads the often-used
	 * addresses.
	 */
	public void openTool() {
		mOften_address_id = -1;
		findViewById(R.id.tools_new).setVisibility(View.GONE);
		check2D3D();
		findViewById(R.id.ll_tools_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.imbtn_expand).setBackgroundResource(R.drawable.btn_tool_btn_s);
		if (NaviManager.getNaviManager().getNaviController().isRouteExist()
				|| NaviManager.getNaviManager().getLineSize() > 0) {
			map_toolsbar.findViewById(R.id.ll_3d).setVisibility(View.GONE);
		} else {
			if (is3d) {
				map_toolsbar.findViewById(R.id.ll_3d).setVisibility(View.VISIBLE);
				imbtn_3d.setChecked(false);
			} else {
				map_toolsbar.findViewById(R.id.ll_3d).setVisibility(View.VISIBLE);
				imbtn_3d.setChecked(true);
			}
		}
		if(NaviManager.getNaviManager().getNaviMapView().getController().isTraffic()){
			((ToggleButton) map_toolsbar.findViewById(R.id.imbtn_tmc)
					.findViewById(R.id.checkbox_tmc)).setChecked(true);
		}else{
			((ToggleButton) map_toolsbar.findViewById(R.id.imbtn_tmc)
					.findViewById(R.id.checkbox_tmc)).setChecked(false);
		}
		Configuration configuration = mContext.getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			switchViewStype(2);
		} else {
			switchViewStype(1);
		}
		city_text.setText(initCityName());
		oftenAddressVector = FavoriteProviderUtil
				.queryOfenAddresses(mContext, false);
		// Each icon switches to its added variant only when the slot exists and is not unset by
		// checkOftenAddressIsNull. Example: with two stored addresses, slot 2 gets null, counts as
		// unset and keeps the default address1 icon.
		if (oftenAddressVector == null
				|| checkOftenAddressIsNull(oftenAddressVector.size() > 0 ? oftenAddressVector
						.get(0) : null)) {
			((ImageView) findViewById(R.id.tool_home_ic))
					.setImageResource(R.drawable.toolbar_home);
		} else {
			((ImageView) findViewById(R.id.tool_home_ic))
					.setImageResource(R.drawable.toolbar_home_added);
		}
		if (oftenAddressVector == null
				|| checkOftenAddressIsNull(oftenAddressVector.size() > 1 ? oftenAddressVector
						.get(1) : null)) {
			((ImageView) findViewById(R.id.tool_company_ic))
					.setImageResource(R.drawable.toolbar_company);
		} else {
			((ImageView) findViewById(R.id.tool_company_ic))
					.setImageResource(R.drawable.toolbar_company_added);

		}
		if (oftenAddressVector == null
				|| checkOftenAddressIsNull(oftenAddressVector.size() > 2 ? oftenAddressVector
						.get(2) : null)) {
			((ImageView) findViewById(R.id.tool_address1_ic))
					.setImageResource(R.drawable.toolbar_address1);
		} else {
			((ImageView) findViewById(R.id.tool_address1_ic))
					.setImageResource(R.drawable.toolbar_address1_added);
		}
		// The address1 label shows the stored name only for a set slot; otherwise it keeps the
		// text it already had.
		if (oftenAddressVector == null
				|| checkOftenAddressIsNull(oftenAddressVector.size() > 2 ? oftenAddressVector
						.get(2) : null)) {
		} else {
			((TextView) findViewById(R.id.tool_address1_text))
					.setText(oftenAddressVector.get(2).getOftenAddressName());
		}
	}

	/**
	 * Reflects the panel row ll_tools_bar, not this view's own visibility.
	 */
	public boolean isShow() {
		return findViewById(R.id.ll_tools_bar).getVisibility() == View.VISIBLE ? true
				: false;
	}

	/**
	 * Leaves the navigation state only when not simulating. isTopPos is reset so the next route
	 * data calls change4NaviView again.
	 */
	private void indexShow() {
		if(!NaviManager.getNaviManager().getNaviController().isSimulating()){
			isNavi = false;
			if (map_toolsbar != null) {
				isTopPos = true;
			}
		}
	}

	/**
	 * Handles numbered events from NaviManager. Many cases reach the three message-view buttons,
	 * so setMessgeView must have run. Here setVisibility affects only ll_toolbar, while
	 * super.setVisibility shows or hides the whole bar.
	 */
	@Override
	public void onNaviViewChangeEvent(int action, Object obj) {
		switch (action) {
		// Outside AR it hides the navigation buttons and the inflated content; the setVisibility
		// call shows only the ll_toolbar row.
		case 1:
		case 17:
			if (naviViewType!=NaviViewType.ar) {
				btn_hud.setVisibility(View.GONE);
				btn_navi_menu.setVisibility(View.GONE);
				btn_navi_overview.setVisibility(View.GONE);
				if (map_toolsbar != null) {

					setVisibility(View.VISIBLE);
					map_toolsbar.setVisibility(View.GONE);
				}
			}
			break;
		case 4:
			change4NaviView();
			btn_navi_menu.setVisibility(View.VISIBLE);
			btn_navi_overview.setVisibility(View.VISIBLE);
			break;
		// When the map operation type is 0 and a route exists, only a log is written. Otherwise a
		// route hides fl_toolsbar. With no route the normal map toolbar comes back: the expand
		// button and content are shown, and the ll_toolbar row and navigation buttons are hidden.
		case 5:
				if (NaviManager.getNaviManager().getNaviMapView()
					.getMapOperationType() == 0
					&& NaviManager.getNaviManager().getNaviController()
							.isRouteExist()) {
					LogTools.d("MapToolsBar - 导航状态 工具栏不显示");
				} else {
					if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
						findViewById(R.id.fl_toolsbar).setVisibility(View.GONE);
					} else {
						findViewById(R.id.fl_toolsbar).setVisibility(View.VISIBLE);
						findViewById(R.id.imbtn_expand).setVisibility(View.VISIBLE);
						setVisibility(View.GONE);
						if (findViewById(R.id.ll_out) != null) {
							findViewById(R.id.ll_out).setVisibility(View.VISIBLE);
						}
						map_toolsbar.setVisibility(View.VISIBLE);
						indexShow();
						if (!NaviManager.getNaviManager().getNaviController().isRouteExist()) {
							checkEgg();
							btn_navi_menu.setVisibility(View.GONE);
							btn_hud.setVisibility(View.GONE);
							btn_navi_overview.setVisibility(View.GONE);
						}
					}
				}
			break;
		// The HUD button is hidden in both branches. With no route, the whole bar, ll_out and
		// fl_toolsbar are shown, and the navigation row and buttons are hidden. With a route it is
		// the opposite: the navigation buttons and row are shown, the map-type icon is refreshed
		// and fl_toolsbar is hidden.
		case 6:
			btn_hud.setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
			findViewById(R.id.fl_toolsbar).setVisibility(View.VISIBLE);
			indexShow();
			checkEgg();
			if (!NaviManager.getNaviManager().getNaviController().isRouteExist()) {
				super.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_out).setVisibility(View.VISIBLE);
				btn_navi_menu.setVisibility(View.GONE);
				btn_navi_overview.setVisibility(View.GONE);
				ll_toolbar.setVisibility(View.GONE);
				findViewById(R.id.fl_toolsbar).setVisibility(View.VISIBLE);
			} else {
				btn_navi_menu.setVisibility(View.VISIBLE);
				btn_navi_overview.setVisibility(View.VISIBLE);
				ll_toolbar.setVisibility(View.VISIBLE);
				setNewToolbarMapType();
				findViewById(R.id.fl_toolsbar).setVisibility(View.GONE);
			}
			break;
		// Enters navigation: marks isNavi, shows the menu and overview buttons, and hides the row
		// and the HUD button.
		case 7:
			isNavi = true;
			btn_hud.setVisibility(View.GONE);
			btn_navi_menu.setVisibility(View.VISIBLE);
			btn_navi_overview.setVisibility(View.VISIBLE);
			setVisibility(View.GONE);
			break;
		case 15:
			findViewById(R.id.fl_toolsbar).setVisibility(View.GONE);
			break;
		// After rotation, a visible HUD reinitialises for the new orientation, the panel is folded
		// and the toolbar layout is chosen again.
		case 19:
			// 横竖屏切换
			getToolHeight();
            if (mapHudView.getVisibility() == View.VISIBLE) {
                mapHudView.init();
                mapHudView.switchOrientation();
            }
			foldTools();
			Configuration configuration = mContext.getResources().getConfiguration();
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				switchViewStype(2);
			} else {
				switchViewStype(1);
			}
			break;
		// super.setVisibility first restores the whole bar. Then maps shows the row unless the map
		// is locked, ar hides the whole bar, and any other type hides just the row.
		case 20:
			// 切换视图类型
			naviViewType = (NaviViewType) obj;
			super.setVisibility(View.VISIBLE);
			if (naviViewType == NaviViewType.maps) {
				if (NaviManager.getNaviManager().getNaviController().isLockMap()) {
					setVisibility(View.GONE);
				}else{
					setVisibility(View.VISIBLE);
				}
			} else if (naviViewType == NaviViewType.ar) {
				super.setVisibility(View.GONE);
			} else {
				setVisibility(View.GONE);
			}
			break;
		case 22:
			if (mNaviController == null) {
				mNaviController = NaviManager.getNaviManager().getNaviController();
			}
			break;
		case 23:
			// 更新卫星数量
			try {
				// Clamps to 12 and treats a non-numeric value as 0. Example: "15" gives 12, and
				// "abc" gives 0, which hides the badge. During navigation the text updates but the
				// badge is not made visible.
				gpsCount = Integer.parseInt(obj.toString()) >= 12 ? 12 : Integer.parseInt(obj.toString());
			} catch (NumberFormatException e) {
				gpsCount = 0;
			}
			if (gpsCount > 0 && !gpsLock) {
				if (!isNavi) {
					if (tv_map_gps_statenum.getVisibility() != View.VISIBLE) {
						tv_map_gps_statenum.setVisibility(View.VISIBLE);
					}
				}
				tv_map_gps_statenum.setText(gpsCount + "");
			}else {
				if (tv_map_gps_statenum.getVisibility() != View.GONE) {
					tv_map_gps_statenum.setVisibility(View.GONE);
				}
			}

			break;
		case 27:
			// Hides the navigation buttons only for true in landscape. In every other case it
			// shows menu and overview, and the HUD button is left as it was.
			if (((Boolean) obj) && isLandscape()) {
				btn_navi_menu.setVisibility(View.GONE);
				btn_hud.setVisibility(View.GONE);
				btn_navi_overview.setVisibility(View.GONE);
			} else {
				btn_navi_menu.setVisibility(View.VISIBLE);
				btn_navi_overview.setVisibility(View.VISIBLE);
			}
			break;
		// True hides the row, sets the MENU icon and hides the HUD button. False shows the row,
		// sets CONTINUE and shows the HUD button. getVisibility() returns this view's own
		// visibility, which the overridden setVisibility does not change, so the two buttons
		// follow the whole bar rather than the row.
		case 28:
			if (naviViewType != NaviViewType.ar) {
				setVisibility(((Boolean) obj) ? View.GONE : View.VISIBLE);
				btn_navi_menu.setVisibility(getVisibility());
				btn_navi_overview.setVisibility(getVisibility());
				if (!((Boolean) obj)) {
					setNaviMenuState(LockCar.CONTINUE);
					btn_hud.setVisibility(View.VISIBLE);
				} else {
					setNaviMenuState(LockCar.MENU);
					btn_hud.setVisibility(View.GONE);
				}
			}
			break;
		case 29:
			setNewToolbarMapType();
			break;
		case 32:
			// Keeps only the first ImageButton passed.
			if (imbtn_mycar == null && obj instanceof ImageButton){
				imbtn_mycar = (ImageButton) obj;
			}
			break;
		case 36:
			foldTools();
			break;
		case 40:
			foldTools();
			break;
		// When the whole bar is not visible, true sets the icon to CONTINUE with a route or CLOSE
		// without one. False picks CONTINUE when a route exists and the map is unlocked, otherwise
		// MENU. The row and HUD button then follow the flag, and the content and row are revealed
		// only for true outside simulation.
		case 46:
			// 显示或隐藏导航菜单
			if (naviViewType == NaviViewType.ar) {
				findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
				break;
			}
			if ((Boolean) obj) {
				if (getVisibility() != View.VISIBLE) {
					if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
						setNaviMenuState(LockCar.CONTINUE);
					} else {
						setNaviMenuState(LockCar.CLOSE);
					}
				}
			} else if (NaviManager.getNaviManager().getNaviController().isRouteExist()
					&& !NaviManager.getNaviManager().getNaviController().isLockMap()) {
				setNaviMenuState(LockCar.CONTINUE);
			} else {
				setNaviMenuState(LockCar.MENU);
			}
			int visibility = ((Boolean) obj) ? View.VISIBLE : View.GONE;
			setVisibility(visibility);
			btn_hud.setVisibility(visibility);
			if ((Boolean) obj && !NaviManager.getNaviManager().getNaviController().isSimulating()) {
				map_toolsbar.setVisibility(View.VISIBLE);
				super.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
				setNewToolbarMapType();
			} else {
				findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
			}
			break;
		// Same opening as a MENU press but without sending event 46: the close icon and a fresh 10
		// s auto-close.
		case 47:
			setNaviMenuState(LockCar.CLOSE);
			bMenuStateChange = false;
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
			break;
		case 50:
			checkBoxInitState();
			break;
		// Shows the inflated content unless the map operation type is 0 and a route exists, the
		// same guard as event 5.
		case 51:
			if (NaviManager.getNaviManager().getNaviMapView().getMapOperationType() == 0
					&& NaviManager.getNaviManager().getNaviController().isRouteExist()) {
				break;
			}
			map_toolsbar.setVisibility(View.VISIBLE);
			break;
		// Writes false only while the stored value is still true, so the tip stays dismissed
		// afterwards.
		case 56:
			// 提示只显示一次
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (sp.getBoolean(toolTipKey, true)) {
				Editor editor = sp.edit();
				editor.putBoolean(toolTipKey, false);
				editor.commit();
			}
			break;
		case 58:
			((NaviApplication) mContext.getApplicationContext()).getDisplayMode(mContext);
			// Refreshes the map-type icon from the application's display mode.
			setNewToolbarMapType();
			break;
		default:
			break;
		}
	}

	/**
	 * 是否是横屏
	 */
	private boolean isLandscape(){
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}

	/**
	 * aStype 1 is used for landscape and 2 for portrait. Both measure bottombar_btn_group
	 * unconstrained (spec 0 is UNSPECIFIED) and take its smaller side. Landscape keeps
	 * navi_toolbar aligned right with that value as the right margin; portrait uses it as the
	 * bottom margin and removes the right-align rule. The ll_toolbar margins are 16/43 dp in
	 * landscape and 5/80 dp in portrait.
	 */
	public void switchViewStype(int aStype) {
		ViewGroup bar_group = (ViewGroup) this.getParent();

		RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) bar_group
				.findViewById(R.id.navi_toolbar).getLayoutParams();
		RelativeLayout.LayoutParams rl3 = (RelativeLayout.LayoutParams) bar_group
				.findViewById(R.id.ll_toolbar).getLayoutParams();
		switch (aStype) {
			case 1:
				rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				View v1 = bar_group.findViewById(R.id.bottombar_btn_group);
				v1.measure(0, 0);
				int i = v1.getMeasuredWidth() >  v1.getMeasuredHeight()?
						v1.getMeasuredHeight()
						: v1.getMeasuredWidth();

				rl2.setMargins(0, Utility.dipTopx(mContext, 10.0F), i, 0);
				rl3.rightMargin = Utility.dipTopx(mContext, 16.0F);
				rl3.topMargin = Utility.dipTopx(mContext, 43.0F);
				break;
			case 2:
				View v = bar_group.findViewById(R.id.bottombar_btn_group);
				v.measure(0, 0);
				int i2 = v.getMeasuredWidth() > v.getMeasuredHeight()? v.getMeasuredHeight()
						: v.getMeasuredWidth();

				rl2.setMargins(0, Utility.dipTopx(mContext, 10.0F), 0, i2);
				rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				rl3.rightMargin = Utility.dipTopx(mContext, 5.0F);
				rl3.topMargin = Utility.dipTopx(mContext, 80.0F);
				break;
		}
	}


	private int toolbar_height;

	private void getToolHeight() {
		Configuration config = mContext.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toolbar_height = ((NaviApplication) mContext
					.getApplicationContext()).getScreenWidth();
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			toolbar_height = ((NaviApplication) mContext
					.getApplicationContext()).getScreenHeight();
		}
	}

	/**
	 * Marks navigation and hides the ll_out area when present.
	 */
	private void change4NaviView() {
		isNavi = true;
		if (findViewById(R.id.ll_out) != null) {
			findViewById(R.id.ll_out).setVisibility(View.GONE);
		}
		initTMCState();
	}

	
	/**
	 * Delegates to the HUD; setHudView must have run.
	 */
	public void destory() {
		mapHudView.destory();
	}

	public void clickCallBack() {
		foldTools();
	}

	/**
	 * While the HUD is visible it consumes the back key: it hides and destroys the HUD and returns
	 * true. Otherwise it returns false so the caller handles back.
	 */
	public boolean keyback() {
		if (mapHudView.getVisibility() == View.VISIBLE) {
			mapHudView.setVisibility(View.GONE);
			mapHudView.destory();
			return true;
		}
		return false;
	}

	/**
	 * Binds the three navigation buttons from the supplied message view to this listener and
	 * starts the menu button in the MENU state. It must be called before navigation events arrive.
	 */
	public void setMessgeView(LinearLayout view) {
		messageView = view;
		btn_hud = (Button) messageView.findViewById(R.id.btn_hud);
		btn_hud.setOnClickListener(this);
		btn_navi_menu = (Button) messageView.findViewById(R.id.btn_navi_menu);
		btn_navi_menu.setOnClickListener(this);
		btn_navi_overview = (Button) messageView.findViewById(R.id.btn_navi_overview);
		btn_navi_overview.setOnClickListener(this);
		setNaviMenuState(LockCar.MENU);
	}

	public boolean getMeauBtnVisibilty(){
		return bMeauBtnVisible;
	}

	/**
	 * Besides the icon and tag, it sets bMenuStateChange, which stops a pending auto-close from
	 * reverting the state, and it updates bMeauBtnVisible.
	 */
	public void setNaviMenuState(LockCar lockCar){
        bMenuStateChange = true;
		btn_navi_menu.setTag(lockCar);
		switch (lockCar) {
			case MENU:
                bMeauBtnVisible = false;
				btn_navi_menu
						.setBackgroundResource(R.drawable.navi_menu);
				break;
			case CLOSE:
                bMeauBtnVisible = true;
				btn_navi_menu
						.setBackgroundResource(R.drawable.navi_close);
				break;
			case CONTINUE:
                bMeauBtnVisible = true;
				btn_navi_menu
						.setBackgroundResource(R.drawable.navi_continue);
				break;
		}
	}

	/**
	 * Flips avoid-congestion mode relative to the current route, then re-requests the route with
	 * the same POIs as a MapAction, using the action and arguments that startNavi uses. The array
	 * holds the start at 0, the end at 1 and via points from 2. Example: two via points give a
	 * four-element array. Without a route only the icon refresh runs.
	 */
	private void selectInvoidJam() {
		MRouteInfo routeInfo = NaviManager.getNaviManager()
				.getNaviController().getRouteInfo();
		if (routeInfo != null) {
			if (!routeInfo.isAvoidCongestion()) {
				NaviManager.getNaviManager().getNaviController()
						.enableTrafficMode(true);
			} else {
				NaviManager.getNaviManager().getNaviController()
						.enableTrafficMode(false);
			}
			MRoutePoisInfo mRoutePoisInfo = routeInfo.mRoutePoisInfo;
			POIObject[] pois = null;
			if (mRoutePoisInfo != null && mRoutePoisInfo.getViaPois() != null
					&& mRoutePoisInfo.getViaPois().size() > 0) {
				pois = new POIObject[2 + mRoutePoisInfo.getViaPois().size()];
				for (int i = 0; i < mRoutePoisInfo.getViaPois().size(); i++) {
					MPoiObject poiObject = mRoutePoisInfo.getViaPois().get(i);
					pois[i + 2] = PoiTransferUtil.transferToPOI(poiObject);
				}
			} else {
				pois = new POIObject[2];
			}
			pois[0] = PoiTransferUtil.transferToPOI(mRoutePoisInfo.getStartPoi());
			pois[1] = PoiTransferUtil.transferToPOI(mRoutePoisInfo.getEndPoi());
			ViewPara routePara = new ViewPara();
			routePara.setActionType(1073742825);
			routePara.setObj(pois);
			routePara.arg1 = 1002;
			routePara.arg2 = 3001;
			((NaviApplication) getContext().getApplicationContext())
					.setTrackMode(false);
			NaviManager
					.getNaviManager()
					.getMapViewEvent()
					.sendActionAndPushHistory(routePara,
							MapAction.class);
		}
		updateCongestion();
	}

	/**
	 * Shows the pressed icon only when the current route avoids congestion, and the normal icon
	 * when it does not or when there is no route.
	 */
	private void updateCongestion() {
		MRouteInfo routeInfo = NaviManager.getNaviManager()
				.getNaviController().getRouteInfo();
		if (routeInfo != null) {
			if (routeInfo.isAvoidCongestion()) {
				map_toolsbar
						.findViewById(R.id.ib_invoid_jam)
						.setBackgroundResource(
								R.drawable.ui8_toolsbar_ic_keepaway_press);
			} else {
				map_toolsbar.findViewById(R.id.ib_invoid_jam)
						.setBackgroundResource(
								R.drawable.ui8_toolsbar_ic_keepaway_normal);
			}
		} else {
			map_toolsbar.findViewById(R.id.ib_invoid_jam).setBackgroundResource(
					R.drawable.ui8_toolsbar_ic_keepaway_normal);
		}

	}

	private void checkEgg() {
		String myString = "2013-01-31 00:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date curDate = Calendar.getInstance().getTime();
		try {
			Date lastdate = sdf.parse(myString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 动态设置底部工具栏内容
	 */
	private void setNewToolbarMapType() {
		// 根据地图显示模式设置按钮图标
		int maptype = ((NaviApplication) mContext.getApplicationContext()).getDisplayMode(mContext);

		// Display modes 1, 2 and 4 pick the normal, true and 3d compass icons; any other value
		// leaves the icon unchanged.
		switch (maptype) {
		case 1:
			findViewById(R.id.ib_gps).setBackgroundResource(R.drawable.compass_maptype_normal);
			break;
		case 2:
			findViewById(R.id.ib_gps).setBackgroundResource(R.drawable.compass_maptype_true);
			break;
		case 4:
			findViewById(R.id.ib_gps).setBackgroundResource(R.drawable.compass_maptype_3d);
			break;
		default:
			break;
		}
	}

}
