/*
 * Shows a summary of the route currently held by the native engine and offers actions on it:
 * details, simulated navigation, a map overview, deletion, and re-planning with via points.
 * onCreate reads the launch extras, then fills the distance, time, start, end and via-point labels
 * from engine route 0, and arranges the button rows to fit the screen shape. onResume adds the
 * routing-mode label. Route points named like a useful address, or with the fixed current-position
 * literal, are swapped for a nearby point from ResultContainer and written back to the engine. The
 * overview action fetches route 1 on a worker thread under ResultContainer.lockCApi and passes it
 * to the main thread through vRouteInfos and mHandler.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteInfo;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;

import java.util.Vector;

/**
 * The four route action buttons are dispatched in onClick. The recalc button and the top-right
 * edit view use RouteResetClickListener instead.
 */
public class RouteManagerExActivity extends MTitleSubActivity implements View.OnClickListener {

	private static final String TAG = "RouteManagerExActivity";

	/**
	 * Set from the CURRENT_ITEM extra. It stays -1 only when the intent has no extras; if extras
	 * exist without that key, getInt yields 0.
	 */
	private int itemState = -1;

	/* 路径详情 */
	private Button btn_routeinfo_detail;
	/* 模拟导航 */
	private Button btn_routeinfo_simnavi;
	/* 概览路径 */
	private Button btn_routeinfo_viewroute;
	/* 删除路径 */
	private Button btn_routeinfo_delroute;
	
	/**
	 * Opens via-point planning through RouteResetClickListener rather than through onClick.
	 */
	private Button btn_recalc_route;
	/* 路径信息-距离 */
	private TextView tv_routeinfo_totaldis;
	/* 路径信息-时间 */
	private TextView tv_routeinfo_time;
	/* 路径信息-起点 */
	private TextView tv_routeinfo_orig;
	/* 路径信息-终点 */
	private TextView tv_routeinfo_decs;
	/**
	 * Filled in onResume, not initView, so it reflects the value of Configs.SETTINGS_ROUTE each
	 * time the screen returns.
	 */
	private TextView tv_routeinfo_calc_rouler;
	/**
	 * initViaPoints fills both this vector and viaPoint_vPois with the same POIs in engine order.
	 */
	private Vector<POIObject> vPois;
	/**
	 * Kept so that showDeleteDialog does not stack a second confirmation while one is still
	 * showing.
	 */
	AlertDialog deleteDialog;

	/**
	 * Index 0 is the start and the last index is the destination; entries in between are via
	 * points. An entry can be null if the engine returned null for that index, so indices stay
	 * aligned with the engine.
	 */
	private Vector<POIObject> viaPoint_vPois;
	/**
	 * initViaPointInfo appends one horizontal name/address row per via point to this container.
	 */
	private LinearLayout ll_via_layout;
	/**
	 * Prefix for via-point labels, which are numbered from 1 by getPoiName.
	 */
	private String viapName;
	private String [] routes;
	private LinearLayout ll_route_mode_other;
	private LinearLayout ll_route_set;
	private LinearLayout ll_route_btns;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");

		// The layout must be set before setCustomTitle and before any findViewById call in
		// initView.
		setContentView(R.layout.layer_routemanager_reset_ex);
		super.setCustomTitle();
		setTopRightViewClick(new RouteResetClickListener());
		// The edit view is hidden but still has its listener, so it works as soon as it is shown.
		setHideTopRightView(true);// 默认隐藏
		setTitle(R.string.title_route_manager);
		setTopRightViewTitle(R.string.button_text_edit);

		// Runs before initView so that ResultContainer.routeManager_from_where is updated before
		// the screen can navigate away.
		getFromWhere();
		initView();
		// Depends on ll_route_btns, which initView looks up, so this call must come after
		// initView.
		initViewOrientation();
		// 重置途经点集合
		ViaPointPlanActivity.Via_Points = null;
	}

	private void initView() {
		btn_routeinfo_detail = (Button) findViewById(R.id.btn_routereset_detail_ex);
		btn_routeinfo_simnavi = (Button) findViewById(R.id.btn_routeinfo_simnavi_ex);
		btn_routeinfo_viewroute = (Button) findViewById(R.id.btn_routeinfo_viewroute_ex);
		btn_routeinfo_delroute = (Button) findViewById(R.id.btn_routeinfo_delroute_ex);
		
		btn_recalc_route = (Button)findViewById(R.id.btn_recalc_route);
		btn_recalc_route.setOnClickListener(new RouteResetClickListener());

		tv_routeinfo_totaldis = (TextView) findViewById(R.id.tv_routeinfo_totaldis_ex);
		tv_routeinfo_time = (TextView) findViewById(R.id.tv_routeinfo_time_ex);
		tv_routeinfo_orig = (TextView) findViewById(R.id.tv_routeinfo_orig_ex);
		tv_routeinfo_decs = (TextView) findViewById(R.id.tv_routeinfo_decs_ex);
		tv_routeinfo_calc_rouler = (TextView)findViewById(R.id.tv_routeinfo_calc_rouler);
		ll_via_layout = (LinearLayout) findViewById(R.id.ll_via_layout);
		ll_route_btns = (LinearLayout)findViewById(R.id.ll_route_btns);
		
		routes = getResources().getStringArray(R.array.settings_list_routes);
		viapName = getString(R.string.view_text_viapoint);
		
		// Route 0 supplies the summary. When it is null, no labels or via rows are filled, but the
		// button listeners below are still attached.
		RouteInfo mRouteInfo = MapbarJNI.getInstance(this).getRouteInfo(0);
		if (mRouteInfo != null) {
			// 判断显示公里还是英里
			if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
				tv_routeinfo_totaldis.setText(getString(R.string.view_text_totaldis) + Utils.formatKM(mRouteInfo.nTotalDistance));
			} else {
				tv_routeinfo_totaldis.setText(getString(R.string.view_text_totaldis) + Utils.formatKMen(mRouteInfo.nTotalDistance));
			}
			tv_routeinfo_time.setText(getString(R.string.view_text_remaintime) + Utils.formatTime(mRouteInfo.nTotalTime));
			
			// With n points, index 0 is the start and n - 1 is the destination; for example, n = 4
			// gives start 0, end 3, and via points 1 and 2.
			if (MapbarJNI.getInstance(this).getDestinationNum() >= 2) {// 显示起点
				POIObject mOrigPoint = MapbarJNI.getInstance(this).getRoutePoint(0);
				POIObject mDecsPoint = MapbarJNI.getInstance(this).getRoutePoint(MapbarJNI.getInstance(this).getDestinationNum() - 1);
				
				String[] arrName = getResources().getStringArray(
						R.array.useful_address_list_name);
				// On a name match, the point is replaced by the nearby POI at the same coordinates
				// and written back to the engine, so later screens see the resolved name. The
				// checks inside repeat on every pass over arrName and test the possibly replaced
				// point.
				if (mOrigPoint != null && arrName != null && arrName.length > 0) {
					for (int i = 0; i < arrName.length; i++) {
						if (arrName[i].equals(mOrigPoint.getName())) {
							// 能找到周边点的进行周边点查找
							mOrigPoint = ResultContainer.getNearbyPoint(this,
									new Point(mOrigPoint.getLon(), mOrigPoint.getLat()));
							MapbarJNI.getInstance(this).updateRoutePoint(0,
									mOrigPoint.getLon(), mOrigPoint.getLat(),
									mOrigPoint.getName());
						}
						// Same replacement when the start carries the fixed current-position name
						// literal.
						if ("当前位置".equals(mOrigPoint.getName())) {
							mOrigPoint = ResultContainer.getNearbyPoint(this,
									new Point(mOrigPoint.getLon(), mOrigPoint.getLat()));
							MapbarJNI.getInstance(this).updateRoutePoint(0,
									mOrigPoint.getLon(), mOrigPoint.getLat(),
									mOrigPoint.getName());
						}
						// The destination gets the same treatment, guarded against a null point
						// from the engine.
						if (mDecsPoint != null && arrName[i].equals(mDecsPoint.getName())) {
							// 能找到周边点的进行周边点查找
							mDecsPoint = ResultContainer.getNearbyPoint(this,
									new Point(mDecsPoint.getLon(), mDecsPoint.getLat()));
							MapbarJNI.getInstance(this).updateRoutePoint(MapbarJNI.getInstance(this).getDestinationNum() - 1,
									mDecsPoint.getLon(), mDecsPoint.getLat(),
									mDecsPoint.getName());
						}
						if (mDecsPoint != null && "当前位置".equals(mDecsPoint.getName())) {
							mDecsPoint = ResultContainer.getNearbyPoint(this,
									new Point(mDecsPoint.getLon(), mDecsPoint.getLat()));
							MapbarJNI.getInstance(this).updateRoutePoint(MapbarJNI.getInstance(this).getDestinationNum() - 1,
									mDecsPoint.getLon(), mDecsPoint.getLat(),
									mDecsPoint.getName());
						}
					}
				}
				
				// Fallback chain for a missing or nameless start: if GPS is connected, show the
				// default position text; otherwise use the nearby POI at the current route's
				// startPos; failing that, use ResultContainer.mOrigPoint's name, or the default
				// text if that name is empty.
				if (mOrigPoint == null || mOrigPoint.getName().length() == 0) {// 起点为空或没有名字
					if (GpsInfo.mConnected) {
						tv_routeinfo_orig.setText(getString(R.string.default_text_position));
					} else {
						// 获取路径结果
						RouteResultEx mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
						// 获取路径起点
						if (mRouteResultEx != null && mRouteResultEx.startPos != null) {
							int lon = mRouteResultEx.startPos.getLon();
							int lat = mRouteResultEx.startPos.getLat();
							// -1 in either coordinate is treated as an unset start position, which
							// skips the nearby lookup.
							if (lon != -1 && lat != -1) {
								// 周边点查找
								POIObject tmpPoi = ResultContainer.getNearbyPoint(this, new Point(mRouteResultEx.startPos.getLon(), mRouteResultEx.startPos.getLat()));
								if (tmpPoi != null) {
									tv_routeinfo_orig.setText(getTranslatedName(tmpPoi.getName()));
								} else {
									tv_routeinfo_orig.setText(getTranslatedName(ResultContainer.mOrigPoint.getName().length() == 0 ? getString(R.string.default_text_position) : ResultContainer.mOrigPoint.getName()));
								}
							} else {
								tv_routeinfo_orig.setText(getTranslatedName(ResultContainer.mOrigPoint.getName().length() == 0 ? getString(R.string.default_text_position) : ResultContainer.mOrigPoint.getName()));
							}
						} else {
							tv_routeinfo_orig.setText(getTranslatedName(ResultContainer.mOrigPoint.getName().length() == 0 ? getString(R.string.default_text_position) : ResultContainer.mOrigPoint.getName()));
						}
					}
				} else {
					// GPS已连接时显示当前位置
					if (GpsInfo.mConnected) {
						tv_routeinfo_orig.setText(getString(R.string.default_text_position));
					} else {
						tv_routeinfo_orig.setText(getTranslatedName(mOrigPoint.getName()));
					}
				}
				// When the engine's destination is missing or has no name, the label falls back to
				// ResultContainer.mDecsPoint.
				if (mDecsPoint == null || mDecsPoint.getName().length() == 0) {
					tv_routeinfo_decs.setText(getTranslatedName(ResultContainer.mDecsPoint.getName()));
				} else {
					tv_routeinfo_decs.setText(getTranslatedName(mDecsPoint.getName()));
				}
			}
			
			//途经点处理
			initViaPoints();
			// initViaPoints must run first; this call reads the viaPoint_vPois vector it builds.
			initViaPointInfo();
		}
		btn_routeinfo_detail.setOnClickListener(this);
		btn_routeinfo_simnavi.setOnClickListener(this);
		btn_routeinfo_viewroute.setOnClickListener(this);
		btn_routeinfo_delroute.setOnClickListener(this);
	}
	
	/**
	 * Only when the language type is not 0 does this map a saved useful-address name to the
	 * localized label. It walks engine useful-address items 0 to arrName.length - 1; when item i's
	 * name equals one of the five fixed slot literals and also equals name (ignoring case), it
	 * returns arrName[0..4] for that slot. In all other cases, name is returned unchanged, null
	 * included.
	 */
	private String getTranslatedName(String name){
		
		// 域比较字符串 
		String[] arrName = getResources().getStringArray(R.array.useful_address_list_name);
		// 取出来的名称如果与域名称一致，那么进行名称替换
		if (arrName != null && arrName.length > 0) {
			if (name != null && Configs.SETTINGS_LANGUAGE_TYPE != 0) {//如果语言是中文，直接返回用户保存的名称
				for (int i = 0; i < arrName.length; i++) {
					// Only the engine items are compared, but the loop bound comes from the
					// resource array length.
					String useFulAddrName= MapbarJNI.getInstance(this).getUseFulAddrItem(i).getName();
					if (useFulAddrName != null && useFulAddrName.trim().length() > 0) {
						if (useFulAddrName.equalsIgnoreCase("家") && name.equalsIgnoreCase(useFulAddrName)) {
							name = arrName[0];
							break;
						} else if (useFulAddrName.equalsIgnoreCase("公司") && name.equalsIgnoreCase(useFulAddrName)) {
							name = arrName[1];
							break;
						} else if (useFulAddrName.equalsIgnoreCase("地址1") && name.equalsIgnoreCase(useFulAddrName)) {
							name = arrName[2];
							break;
						} else if (useFulAddrName.equalsIgnoreCase("地址2") && name.equalsIgnoreCase(useFulAddrName)) {
							name = arrName[3];
							break;
						} else if (useFulAddrName.equalsIgnoreCase("地址3") && name.equalsIgnoreCase(useFulAddrName)) {
							name = arrName[4];
							break;
						}
					}
				}
			}
		}
		return name;
	}

	/**
	 * 初始化途经点信息
	 */
	private void initViaPointInfo() {
		// Via points exist only when there are more than 2 points. For count = 4, rows are built
		// for i = 1 and 2, labelled with the prefix plus 1 and plus 2.
		int count = 0;
		if(viaPoint_vPois != null){
			count = viaPoint_vPois.size();
		}
		POIObject mPoi;
		if (count > 2) {

			for (int i = 1; i < count - 1; i++) {
				mPoi = viaPoint_vPois.elementAt(i);
				// 名字
				TextView tv1 = getViaTextView(i);
				// getPoiName(i - 1) returns viapName + i, so the first via point shows number 1.
				tv1.setText(getPoiName(i - 1) + ": ");
				// 地址
				TextView tv2 = getViaTextView(i + count);
				// The address view is created with index i + count, so its id (i + count + 1) *
				// 100 never collides with a name id. For count = 4, i = 1 gives ids 200 and 600,
				// and i = 2 gives 300 and 700.
				tv2.setText(mPoi.getName());

				LinearLayout ll = new LinearLayout(this);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(params);
				ll.setOrientation(LinearLayout.HORIZONTAL);

				ll.addView(tv1);
				ll.addView(tv2);

				ll_via_layout.addView(ll);
			}
		}
		// Asks for a new layout pass so that the rows added above are measured.
		ll_via_layout.requestLayout();
	}

	private String getPoiName(int id) {
		return viapName + (id + 1);
	}

	/**
	 * The id is (id + 1) * 100, which keeps ids a multiple of 100 and never 0.
	 */
	private TextView getViaTextView(int id) {
		TextView tv = new TextView(this);
		tv.setId((id + 1) * 100);
		tv.setTextColor(Color.BLACK);
		LayoutParams params;
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		tv.setTextAppearance(this, R.style.TextAppearance_textAppearanceMedium);
		return tv;
	}

	/**
	 * 初始化途经点信息
	 */
	private void initViaPoints() {
		// Both vectors are rebuilt fresh from the engine on each call. Null POIs are still added,
		// which keeps positions equal to engine indices.
		viaPoint_vPois = new Vector<POIObject>();
		vPois = new Vector<POIObject>();

		POIObject mPoi;
		int totalNum = MapbarJNI.getInstance(this).getDestinationNum();
		for (int i = 0; i < totalNum; i++) {
			mPoi = MapbarJNI.getInstance(this).getRoutePoint(i);
			// 域比较字符串 
			String[] arrName = getResources().getStringArray(
					R.array.useful_address_list_name);
			// 取出来的名称如果与域名称一致，那么进行名称替换
			if (mPoi != null && arrName != null && arrName.length > 0) {
				for (int j = 0; j < arrName.length; j++) {
					if (arrName[j].equals(mPoi.getName())) {
						// 能找到周边点的进行周边点查找
						mPoi = ResultContainer.getNearbyPoint(this,
								new Point(mPoi.getLon(), mPoi.getLat()));
						MapbarJNI.getInstance(this).updateRoutePoint(i,
								mPoi.getLon(), mPoi.getLat(), mPoi.getName());
					}
					// This tests mPoi after any replacement made earlier in the same iteration.
					if ("当前位置".equals(mPoi.getName())) {
						mPoi = ResultContainer.getNearbyPoint(this,
								new Point(mPoi.getLon(), mPoi.getLat()));
						MapbarJNI.getInstance(this).updateRoutePoint(i,
								mPoi.getLon(), mPoi.getLat(), mPoi.getName());
					}
				}
			}
			viaPoint_vPois.addElement(mPoi);
			vPois.addElement(mPoi);
		}
	}

	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		switch (viewID) {
		/* 路线详情 */
		case R.id.btn_routereset_detail_ex:
			// 转跳界面
			Intent intentMap = new Intent();
			intentMap.setClass(this, RouteInfoExActivity.class);
			// ACTION_FLAG 18 tells the details screen what to do. This screen finishes right after
			// starting it.
			intentMap.putExtra("ACTION_FLAG", 18);
			startActivity(intentMap);
			finish();
			break;
		/* 概览路径 */
		case R.id.btn_routeinfo_viewroute_ex:
			// Dialog 5 is the progress dialog from onCreateDialog. The worker holds lockCApi only
			// around the engine call. If getRouteInfo(1) returns null, vRouteInfos keeps its
			// earlier value; on first use that is null, and the handler then does nothing.
			showDialog(5);
			new Thread(new Runnable() {
				public void run() {
					synchronized (ResultContainer.lockCApi) {
						RouteInfo mRouteInfo = MapbarJNI
								.getInstance(RouteManagerExActivity.this)
								.getRouteInfo(1);
						if (mRouteInfo != null) {
							vRouteInfos = mRouteInfo.vRouteInfos;
						}
					}
					dismissDialog(5);
					mHandler.sendEmptyMessage(0);
				}
			}).start();
			break;
			/* 模拟导航 */
		case R.id.btn_routeinfo_simnavi_ex:
			Intent intentMap1 = new Intent();
			intentMap1.setClass(this, MMapActivity.class);
			intentMap1.putExtra("ACTION_FLAG", 6);
			startActivity(intentMap1);
			finish();
			// Clears ResultContainer state after the simulation screen has been started.
			ResultContainer.destroy(8);
			break;

		/* 删路线 */
		case R.id.btn_routeinfo_delroute_ex:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化主线程的进度条，并设定相关的属性 以及取消事件的相关响应响应
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 5 is an indeterminate progress dialog. It is cancelable, but its key listener
		// consumes the back and search keys, so those keys cannot dismiss it while the worker
		// runs. Other ids go to the superclass.
		Dialog dialog;
		switch (id) {
		case 5:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.toast_text_init));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
						// 让后退键和搜索键失效
						return true;
					}
					return false;
				}

			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Written by the overview worker thread and read by mHandler on the main thread after message
	 * 0.
	 */
	private Vector<RouteInfo.InfoItem> vRouteInfos = null;

	/**
	 * Message 0 turns vRouteInfos into step POIs named by segInfo. Step 0 sits at
	 * ResultContainer.mOrigPoint, and step i sits at item i - 1's point, so each step starts where
	 * the previous one ended. With three items, the steps are at the origin, item 0's point, and
	 * item 1's point. The list goes to ResultContainer.routeInfo_routeStep before the map opens
	 * with FROM_WHERE 73 and ACTION_FLAG 4.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (vRouteInfos != null) {
					Vector<POIObject> vRouteStep = new Vector<POIObject>();
					for (int i = 0; i < vRouteInfos.size(); i++) {
						POIObject poi = new POIObject();
						if (i == 0) {
							poi.setLon(ResultContainer.mOrigPoint.getLon());
							poi.setLat(ResultContainer.mOrigPoint.getLat());
							poi.setName(vRouteInfos.elementAt(i).segInfo);
						} else {
							poi.setName(vRouteInfos.elementAt(i).segInfo);
							poi.setLon(vRouteInfos.elementAt(i - 1).point.x);
							poi.setLat(vRouteInfos.elementAt(i - 1).point.y);
						}
						vRouteStep.addElement(poi);
					}
					ResultContainer.routeInfo_routeStep = vRouteStep;
					// 转跳界面
					Intent intentMap = new Intent();
					intentMap.setClass(RouteManagerExActivity.this, MMapActivity.class);
					intentMap.putExtra("FROM_WHERE", 73);
					intentMap.putExtra("ACTION_FLAG", 4);
					startActivity(intentMap);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Shared by the top-right edit view and the recalc button. It opens via-point planning with
	 * ACTION_FLAG 5 and finishes this screen.
	 */
	class RouteResetClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 转跳界面
			Intent intentRouteReset = new Intent(RouteManagerExActivity.this, ViaPointPlanActivity.class);
			intentRouteReset.putExtra("ACTION_FLAG", 5);
			startActivity(intentRouteReset);
			finish();
		}

	}

	/**
	 * On confirm, the start point is cleared, the engine drops the current route, and the map is
	 * reopened. Cancel only closes the dialog.
	 */
	private void showDeleteDialog() {
		if (deleteDialog == null || !deleteDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message21));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 点击确认按钮的时候，删除路径清空route图层
							ResultContainer.mOrigPoint = null;
							MapbarJNI
									.getInstance(RouteManagerExActivity.this)
									.removeCurrentRoute();
							backActivity();

						}
					});
			builder.setNegativeButton(
					getString(R.string.button_text_disclaimer_cancle), null);
			deleteDialog = builder.create(); // 创建dialog
			deleteDialog.show();
		}
	}

	/**
	 * FROM_WHERE is stored only when it is nonzero, since getInt returns 0 for a missing key; an
	 * earlier ResultContainer value survives otherwise.
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				int tmp;
				tmp = extras.getInt("CURRENT_ITEM");
				itemState = tmp;
				tmp = extras.getInt("FROM_WHERE");
				if (tmp != 0) {
					ResultContainer.routeManager_from_where = tmp;
				}
			}
		}
	}

	/* 返回地图界面 */
	private void backActivity() {
		// Opens the map with no extras, unlike the other exits.
		Intent intentMap = new Intent();
		intentMap.setClass(RouteManagerExActivity.this, MMapActivity.class);
		startActivity(intentMap);
		finish();
		ResultContainer.destroy(8);
	}

	/* 返回键关闭 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and leads to the map, not to the previous screen on the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重新初始化View
	 */
	private void initViewOrientation() {
		// Portrait means width is less than height; a square screen counts as landscape.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		boolean isVertical = false;// 水平
		if (screenWidth < screenHeight) {
			isVertical = true;
		}

		// Both rows are looked up inside ll_route_btns. Portrait stacks them vertically at full
		// width; landscape places them side by side at wrap width.
		LinearLayout ll_route_btns_1 = (LinearLayout) ll_route_btns.findViewById(R.id.ll_route_btns_1);
		LinearLayout ll_route_btns_2 = (LinearLayout) ll_route_btns.findViewById(R.id.ll_route_btns_2);
		
		//设置为自适应
		ll_route_btns_1.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		ll_route_btns_2.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		
		if (isVertical) {

			ll_route_btns.setOrientation(LinearLayout.VERTICAL);
			ll_route_btns_1.getLayoutParams().width = LayoutParams.FILL_PARENT;
			ll_route_btns_2.getLayoutParams().width = LayoutParams.FILL_PARENT;
			
		}else{

			ll_route_btns.setOrientation(LinearLayout.HORIZONTAL);
			ll_route_btns_1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			ll_route_btns_2.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the button layout when a configuration change is delivered to this activity.
		initViewOrientation();
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		// SETTINGS_ROUTE values 0, 1 and any unknown value show routeNames[1]; 2 and 3 show
		// routeNames[3]; 4 and 5 show routeNames[2].
		String[] routeNames = getResources().getStringArray(R.array.settings_list_routes);
		//显示当前设置的路线模式
		switch (Configs.SETTINGS_ROUTE) {
		case 0:
		case 1:
			tv_routeinfo_calc_rouler.setText(getString(R.string.text_view_calc_route) + routeNames[1]);
			break;
		case 2:
		case 3:
			tv_routeinfo_calc_rouler.setText(getString(R.string.text_view_calc_route) + routeNames[3]);
			break;
		case 4:
		case 5:
			tv_routeinfo_calc_rouler.setText(getString(R.string.text_view_calc_route) + routeNames[2]);
			break;
		default:
			tv_routeinfo_calc_rouler.setText(getString(R.string.text_view_calc_route) + routeNames[1]);
			break;
		}
		
		//统计时长
		DebugManager.println(TAG, "====================onResume");
		// Paired with MapbarExternal.onPause in onPause for timing.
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
		// 统计时长
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including after exits that already called destroy(8).
		ResultContainer.destroy(8);
		DebugManager.println(TAG, "====================onDestroy");
	}
};
