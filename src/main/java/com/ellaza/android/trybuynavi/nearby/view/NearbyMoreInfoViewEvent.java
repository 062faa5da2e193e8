/*
 * Runs the nearby-search screen: a header showing the search center, a grid of hot categories, an
 * expandable list of POI categories, and voice or keyboard input. putData supplies the center POI
 * and the category list. Taps on the grid, the list, the header or the keyword box all funnel into
 * sendSearchRequest. That method picks offline or online search, sends a Bundle to SearchAction
 * under a fresh aTask_key, and shows a cancellable progress dialog. doRefreshView accepts a result
 * only when its arg2 matches that key; it then hands the result to dealPOIResult, which opens the
 * result page or shows a toast. The fields curPoi, aTask_key, searchKeyWord and isShowButtom are
 * shared by these callbacks, and cancelling the progress dialog invalidates the pending key.
 */
package com.ellaza.android.trybuynavi.nearby.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.Global;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.offline.MPoiSearcher;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.WubaUrlConfigs;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.nearby.view.custom.CustomExpandListAdapter;
import com.ellaza.android.trybuynavi.nearby.view.custom.CustomWubaLayoutView;
import com.ellaza.android.trybuynavi.nearby.view.custom.NearbyHeaderView;
import com.ellaza.android.trybuynavi.nearby.view.custom.WubaWebKit;
import com.ellaza.android.trybuynavi.nearby.view.widget.HotAdapterWb;
import com.ellaza.android.trybuynavi.nearby.view.widget.ItemHotModel;
import com.ellaza.android.trybuynavi.nearby.view.widget.enumHotType;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.widget.VoiceInput;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * @Package: com.ellaza.android.trybuynavi.nearby.view
 * @ClassName: NearbyMoreInfoViewEvent
 * @Description: 搜索周边event处理
 * 
 */
public class NearbyMoreInfoViewEvent extends ViewEventAbs implements HeaderCallback, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener, VoiceInput.Callback, DialogInterface.OnCancelListener {
	public static final String TAG = "NearbyMoreInfoViewEvent";
	/**
	 * True while the input area is collapsed. The voice and keyboard handlers set it false, and
	 * keyBack reads it to decide between leaving the screen and collapsing the input again.
	 */
	private Boolean isShowButtom = true;
	private NearbyHeaderView nheaderView;
	private POIObject curPoi;
	private List<InfoTypeObject> data;
	private CustomExpandListAdapter ela;
	/**
	 * Key of the most recent search request. doRefreshView compares incoming arg2 against it, and
	 * onCancel sets it to -1 so a result for a cancelled search no longer matches.
	 */
	private int aTask_key;
	private HotAdapterWb mHotAdapter = null;
	/**
	 * Category codes filled in initHotView by matching type names from
	 * MPoiSearcher.getNaviTypeHot; a name that is absent leaves its field null, and that null is
	 * then sent as poi_type_code.
	 */
	private String p_car, add_oil, ser_car, g_food, b_hotel, a_bank, b_buy;
	private String[] hotNeary = { "停车场", "加油站", "汽车服务", "餐饮美食", "宾馆住宿",
			"ATM/银行", "商场超市", "小区地名" };
	/**
	 * Preference key holding the millisecond time this screen was first built; initZhouType counts
	 * days from it.
	 */
	public static final String LAST_SHOWTIME = "suixing_type_showTime";
	/**
	 * Set by initZhouType from the day bucket and placed into the data URI by callAccompany; the
	 * expert bucket leaves whatever value was set before, and the expert branch of callAccompany
	 * does not read it.
	 */
	public static String suixingTypeCode;
	/**
	 * Last toast shown by showToast, kept so the next message can cancel it instead of queueing
	 * behind it.
	 */
	private Toast unDeleteToast;
	private CustomWubaLayoutView wubaLayoutView;

	// img_input
	public View img_input;
	public EditText img_input_edit;
	public View img_input_btn;

	/**
	 * Writes the first-show time only when the key reads back as 0, so later constructions keep
	 * the original time and the day count in initZhouType keeps growing.
	 */
	public NearbyMoreInfoViewEvent(ModType tag, ViewPara viewPara,
			IActivityProxy proxy) {
		super(tag, viewPara, proxy);
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		long last = mPreferences.getLong(LAST_SHOWTIME, 0);
		if (last == 0) {
			// 第一次
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong(LAST_SHOWTIME, System.currentTimeMillis());
			editor.commit();
		}
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {

		// arg2 carries the task key of an async result; any other value, including a result for a
		// cancelled search whose key was reset to -1, is treated as a plain refresh of the center.
		if (viewPara.arg2 != aTask_key) {
			refresh_center_poi();
		} else {
			// Both result codes share one handler. searchKeyWord is set by keyword searches and
			// cleared by category searches, so a category search passes null.
			switch (viewPara.actionType) {
			case 3001:
				dealPOIResult(viewPara, searchKeyWord);
				break;
			case 3002:
				dealPOIResult(viewPara, searchKeyWord);
				break;
			default:
				refresh_center_poi();
				break;
			}
		}
	}

	/**
	 * @Description 刷新中心点
	 */
	private void refresh_center_poi() {
		// Reads the application's center POI. If it has neither a name nor an address, it falls
		// back to the my-position POI and shows only its name. Otherwise the header shows address
		// plus name, or whichever of the two is non-empty.
		curPoi = POIObject.clonePOI(((NaviApplication) context
				.getApplicationContext()).getCenterPoi());
		if (curPoi != null) {
			Log.d(TAG, "name:"
					+ (curPoi.getName() != null
							&& curPoi.getName().length() != 0 ? curPoi
							.getName() : "null")
					+ " address:"
					+ (curPoi.getAddress() != null
							&& curPoi.getAddress().length() != 0 ? curPoi
							.getAddress() : "null"));
			// Negated form of "name or address is non-empty", so this branch runs only when both
			// are null or empty.
			if (!((curPoi.getName() != null && curPoi.getName().length() != 0) || (curPoi
					.getAddress() != null && curPoi.getAddress().length() != 0))) {
				curPoi = ((NaviApplication) context.getApplicationContext())
						.getMyPosPoi();
				nheaderView.setCenter(curPoi.getName());
			} else {
				// Example: name "Station", address "Main St" gives "Main StStation"; a name with
				// an empty address shows just "Station".
				if (curPoi.getName() != null && curPoi.getName().length() > 0
						&& curPoi.getAddress() != null
						&& curPoi.getAddress().length() > 0) {
					nheaderView.setCenter(curPoi.getAddress() + curPoi.getName());
				} else if (curPoi.getName() != null
						&& curPoi.getName().length() > 0) {
					nheaderView.setCenter(curPoi.getName());
				} else if (curPoi.getAddress() != null
						&& curPoi.getAddress().length() > 0) {
					nheaderView.setCenter(curPoi.getAddress());
				}
			}
		}
	}

	@Override
	public void configurationChanged(Configuration newConfig) {
		// Lets the header re-lay out the center text after a rotation or other configuration
		// change.
		nheaderView.checkCenterPoiLayout();
	}

	@Override
	public void ModuleEvent(ActPara actPara) {

	}

	/**
	 * @Description 注册事件
	 * @param v
	 */
	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		nheaderView = (NearbyHeaderView) v.findViewById(R.id.header_id);
		nheaderView.hideInputView(true);
		// arg1 == 1 means selection mode: onChildClick returns the chosen category instead of
		// searching, and the list's top margin is removed.
		if (viewPara.arg1 == 1) {
			nheaderView.setSelectStatus(viewPara.arg3);
			((LinearLayout.LayoutParams) v.findViewById(
					R.id.expand_list_id).getLayoutParams()).topMargin = 0;
		}
		nheaderView.register(this);

		wubaLayoutView = (CustomWubaLayoutView) v
				.findViewById(R.id.wuba_layout_banjia);

		// 语音输入
		img_input = v.findViewById(R.id.img_input);
		img_input_edit = (EditText) v.findViewById(R.id.img_input_edit);
		img_input_btn = v.findViewById(R.id.img_input_btn);
		// Shared by the mic icon and the mic button. It hides the collapsed bar, shows the
		// header's full input and opens VoiceInput; recognized text comes back through
		// onGetMessag.
		View.OnClickListener iol = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_input.setVisibility(View.GONE);
				nheaderView.hideInputView(false);
				VoiceInput vi = new VoiceInput(context);
				vi.setCallback(NearbyMoreInfoViewEvent.this);
				vi.show();
				isShowButtom = false;
			}
		};
		// On finger lift, this expands the header input and forces the soft keyboard open, the
		// same way the voice path opens its dialog.
		img_input_edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					img_input.setVisibility(View.GONE);
					nheaderView.hideInputView(false);
					// 强制弹出软键盘
					InputMethodManager m = (InputMethodManager) parentView
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					isShowButtom = false;

					restoreList();
				}
				// Returning true consumes every touch on this EditText, so it never takes focus
				// itself; typing happens in the header's input instead.
				return true;
			}
		});
		img_input.setOnClickListener(iol);
		img_input_btn.setOnClickListener(iol);

		initHotView(v);

	}

	Runnable r = new Runnable() {

		@Override
		public void run() {
			h.sendEmptyMessageDelayed(0, 500);
		}
	};
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {

		};
	};

	public void restoreList() {

		new Thread(r).start();
	}

	@Override
	public void putData(Object obj) {
		// obj must be an Object[] with the center POIObject at index 0 and a List<InfoTypeObject>
		// at index 1.
		Object[] para = (Object[]) obj;
		curPoi = POIObject.clonePOI((POIObject) para[0]);
		if (curPoi != null) {
			checkCenterPoi();
		}
		data = (List<InfoTypeObject>) para[1];
		if (data != null && data.size() != 0) {
			// Drops a leading "all types" entry so it is not shown as a group; the check looks
			// only at index 0.
			if ("全部类型".equals(data.get(0).getTypeName())) {
				data.remove(0);
			}
			// The adapter and the list listeners are installed only when the category list is
			// non-empty, so a null or empty list leaves the previous adapter in place.
			ela = new CustomExpandListAdapter(context, data);
			ela.setItemListener(ocl);
			ExpandableListView list = (ExpandableListView) parentView.findViewById(R.id.expand_list_id);
			list.setAdapter(ela);
			list.setOnChildClickListener(this);
			list.setOnGroupClickListener(this);
			list.setOnGroupExpandListener(this);
		}
	}

	/**
	 * @Description view click listener
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!checkCurPoi()) {
				String[] hot_name = context.getResources().getStringArray(
						R.array.hot_names);
				switch (v.getId()) {
				case R.id.text_nearby:
					checkAppState((TextView) v);
					break;
				// Each id pairs a hot_names index with one of the category codes. Only text_1_1
				// uses the literal code "150" with sort 1; the rest use sort 0.
				case R.id.text_0_0:
					sendSearchRequest(curPoi.getCity(), hot_name[0], false,
							g_food, 0);
					MapbarExternal.onEvent(context, "nearby_event", "热门类型餐馆");
					break;
				case R.id.text_0_2:
					sendSearchRequest(curPoi.getCity(), hot_name[2], false,
							b_buy, 0);
					MapbarExternal.onEvent(context, "nearby_event", "热门类型超市");
					break;
				case R.id.text_0_1:
					sendSearchRequest(curPoi.getCity(), hot_name[1], false,
							a_bank, 0);
					MapbarExternal.onEvent(context, "nearby_event", "热门类型银行");
					break;
				case R.id.text_1_0:
					sendSearchRequest(curPoi.getCity(), hot_name[3], false,
							b_hotel, 0);
					MapbarExternal.onEvent(context, "nearby_event", "热门类型宾馆");
					break;
				case R.id.text_1_2:
					MapbarExternal.onEvent(context, "nearby_event", "热门类型景点");
					sendSearchRequest(curPoi.getCity(), hot_name[5], false,
							p_car, 0);
					break;
				case R.id.text_1_1:
					sendSearchRequest(curPoi.getCity(), hot_name[4], false,
							"150", 1);
					MapbarExternal.onEvent(context, "nearby_event", "热门类型加油站");
					break;
				// The external bus app is launched only when it is installed at or above the
				// version threshold; when it is missing, or older, the install dialog is shown
				// instead.
				case R.id.text_rainbow:
					PackageInfo packageInfo = null;
					try {
						packageInfo = context.getPackageManager()
								.getPackageInfo("com.ellaza.rainbowbus", 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (packageInfo == null) {
						install();
					} else if (packageInfo.versionCode < 27000000) {
						install();
					} else {
						callBus();
					}
					break;
				default:
					break;
				}
			}
		}
	};
	private String searchKeyWord = null;
	private ProgressDialog searchPro = null;

	/**
	 * Builds the four-column hot grid of eight tiles, moves the grid into the expandable list as a
	 * header, resolves the category codes and wires the grid clicks.
	 */
	private void initHotView(View v) {
		LayoutInflater.from(getContext());
		View gridParent = v.findViewById(R.id.nearby_headr_gri);
		GridView gird = (GridView) v.findViewById(R.id.nearby_header_grid_id);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gird.getLayoutParams();

		FrameHelper.getDensity(getContext());

		gird.requestLayout();
		gird.setNumColumns(4);
		mHotAdapter = new HotAdapterWb(getContext());
		// initZhouType's image and name are overwritten right below, so its lasting effect here is
		// setting suixingTypeCode.
		ItemHotModel item = initZhouType();
		item.setType(enumHotType.accompany);
		item.setImageResId(R.drawable.a_nearby_btn_ye);
		item.setName("保健按摩");
		mHotAdapter.addItem(item);

		item = new ItemHotModel();
		item.setImageResId(R.drawable.a_nearby_btn_bus);
		item.setType(enumHotType.bus);
		item.setName("公交站点");
		mHotAdapter.addItem(item);

		item = new ItemHotModel();
		item.setImageResId(R.drawable.a_nearby_btn_oil);
		item.setType(enumHotType.oilstation);
		item.setName("加油站");
		mHotAdapter.addItem(item);

		item = new ItemHotModel();
		item.setImageResId(R.drawable.a_nearby_btn_bank);
		item.setType(enumHotType.bank);
		item.setName("银行");
		mHotAdapter.addItem(item);

		item = new ItemHotModel();
		item.setImageResId(R.drawable.a_nearby_btn_sail);
		item.setType(enumHotType.supermarket);
		item.setName("超市");
		mHotAdapter.addItem(item);

		item = new ItemHotModel();
		item.setImageResId(R.drawable.a_nearby_btn_p);
		item.setType(enumHotType.parking);
		item.setName("停车场");
		mHotAdapter.addItem(item);

		item = new ItemHotModel();
		item.setImageResId(R.drawable.a_nearby_btn_hotel);
		item.setType(enumHotType.hotel);
		item.setName("宾馆");
		mHotAdapter.addItem(item);

		item = new ItemHotModel();
		item.setImageResId(R.drawable.a_nearby_btn_food);
		item.setType(enumHotType.restaurant);
		item.setName("餐馆");
		mHotAdapter.addItem(item);

		gird.setAdapter(mHotAdapter);
		mHotAdapter.notifyDataSetChanged();
		wubaLayoutView.addHeaderView(gridParent);
		((ViewGroup) gridParent.getParent()).removeView(gridParent);
		((ExpandableListView) v.findViewById(R.id.expand_list_id)).addHeaderView(gridParent);

		List<InfoTypeObject> lists = MPoiSearcher.getNaviTypeHot();
		// Matches names exactly; the last branch matches but assigns nothing, and names not listed
		// here are skipped.
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getTypeName().equals("停车场")) {
				p_car = lists.get(i).getTypeCode();
			} else if (lists.get(i).getTypeName().equals("加油站")) {
				add_oil = lists.get(i).getTypeCode();
			} else if (lists.get(i).getTypeName().equals("汽车服务")) {
				ser_car = lists.get(i).getTypeCode();
			} else if (lists.get(i).getTypeName().equals("餐饮美食")) {
				g_food = lists.get(i).getTypeCode();
			} else if (lists.get(i).getTypeName().equals("宾馆住宿")) {
				b_hotel = lists.get(i).getTypeCode();
			} else if (lists.get(i).getTypeName().equals("ATM/银行")) {
				a_bank = lists.get(i).getTypeCode();
			} else if (lists.get(i).getTypeName().equals("商场超市")) {
				b_buy = lists.get(i).getTypeCode();
			} else if (lists.get(i).getTypeName().equals("小区地名")) {
			}
		}
		gird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!checkCurPoi()) {
					String[] hot_name = context.getResources()
							.getStringArray(R.array.hot_names);
					ItemHotModel item = (ItemHotModel) mHotAdapter
							.getItem(position);
					// Index mapping into hot_names: 0 restaurant, 1 bank, 2 supermarket, 3 hotel,
					// 4 gas station, 5 parking. Only the gas station search uses sort 1.
					switch (item.getType()) {
					case restaurant:
						sendSearchRequest(curPoi.getCity(), hot_name[0], false,
								g_food, 0);
						MobclickAgent.onEvent(context, "canguan", "热门类型餐馆");
						break;
					case bank:
						sendSearchRequest(curPoi.getCity(), hot_name[1], false,
								a_bank, 0);
						MobclickAgent.onEvent(context, "yinhang", "热门类型银行");
						break;
					case supermarket:
						sendSearchRequest(curPoi.getCity(), hot_name[2], false,
								b_buy, 0);
						MobclickAgent.onEvent(context, "chaoshi", "热门类型超市");
						break;
					case hotel:
						sendSearchRequest(curPoi.getCity(), hot_name[3], false,
								b_hotel, 0);
						MobclickAgent.onEvent(context, "binguan", "热门类型宾馆");
						break;
					case oilstation:
						sendSearchRequest(curPoi.getCity(), hot_name[4], false,
								add_oil, 1);
						MobclickAgent.onEvent(context, "jiayouzhan", "热门类型加油站");
						break;
					case parking:
						MobclickAgent.onEvent(context, "tingchezhan", "热门类型停车场");
						sendSearchRequest(curPoi.getCity(), hot_name[5], false,
								p_car, 0);
						break;
					case bus:
						MobclickAgent.onEvent(context, "gongjiao", "热门类型公交");
						PackageInfo packageInfo = null;
						try {
							packageInfo = context
									.getPackageManager()
									.getPackageInfo("com.ellaza.rainbowbus", 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if (packageInfo == null) {
							install();
						} else if (packageInfo.versionCode < 32130315) {
							install();
						} else {
							callBus();
						}
						break;
					// Opens the in-app web page with the url and title extras, using the "tittle"
					// key as it stands, rather than running a POI search.
					case accompany:
						Intent intent = new Intent();
						intent.putExtra("url",WubaUrlConfigs.baojiananmoUrl);
						intent.putExtra("tittle", "保健按摩");
						intent.setClass(context, WubaWebKit.class);
						context.startActivity(intent);
						MobclickAgent.onEvent(context,"wubabaojian","保健按摩");
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Picks a rotating promotion tile from the whole days elapsed since LAST_SHOWTIME. The day
	 * count mod 14 gives seven two-day buckets. Example: first shown 20 days and a few hours ago,
	 * day = 20, index = 6, which falls in 6..7 and gives "周边团购". A missing time keeps index 0.
	 */
	private ItemHotModel initZhouType() {
		ItemHotModel item = new ItemHotModel();
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		long last = mPreferences.getLong(LAST_SHOWTIME, 0);
		long now = System.currentTimeMillis();

		// 现算是第几个了
		String type = null;
		int day = 0;
		int resId = -1;
		int index = 0;
		if (last != 0) {
			// Integer division truncates partial days, so the index changes only after a full 24
			// hours.
			day = (int) ((now - last) / 1000 / 60 / 60 / 24);
			index = day % 14;
		}
		if (index <= 1) {
			type = "周边夜生活";
			resId = R.drawable.nearby_hot_zhou_ye;
			suixingTypeCode = "50093d083812d30f4c157c2e";
		} else if (index > 1 && index <= 3) {
			type = "查周边专家";
			resId = R.drawable.nearby_hot_live;
		} else if (index > 3 && index <= 5) {
			type = "周边星巴克";
			resId = R.drawable.nearby_hot_zhou_xingbake;
			suixingTypeCode = "503b0b6fc050c30f84806a9c";
		} else if (index > 5 && index <= 7) {
			type = "周边团购";
			resId = R.drawable.nearby_hot_zhou_buy;
			suixingTypeCode = "4fa3918823ae7527168df18d";
		} else if (index > 7 && index <= 9) {
			type = "周边电影院";
			resId = R.drawable.nearby_hot_zhou_movie;
			suixingTypeCode = "4fc5fcc30ae936122c108303";
		} else if (index > 9 && index <= 11) {
			type = "周边活动";
			resId = R.drawable.nearby_hot_zhou_play;
			suixingTypeCode = "4fbf6bb5a605042054c0e7df";
		} else {
			type = "周边微博";
			resId = R.drawable.nearby_hot_zhou_weibo;
			suixingTypeCode = "4fbf6bf8a605042054c0e7e0";
		}

		item.setImageResId(resId);
		item.setName(type);
		return item;
	}

	/**
	 * @Description check current poi
	 */
	private void checkCenterPoi() {
		// A POI lacking a name or a city is sent with actionType 3 to be resolved, and the header
		// is left as it is. Otherwise the header shows address plus name, or only the name when it
		// equals the my-position label.
		if (!((curPoi.getName() != null && curPoi.getName().length() != 0) && (curPoi
				.getCity() != null && curPoi.getCity().length() != 0))) {
			FuncPara fp = new FuncPara();
			fp.actionType = 3;
			fp.obj = curPoi;
			sendAction(fp);
		} else {
			if (!curPoi.getName().equals(context.getString(R.string.mypoi))) {
				// A null address becomes an empty prefix, so the header never shows the text
				// "null".
				nheaderView.setCenter((curPoi.getAddress() != null ? curPoi.getAddress() : "") + curPoi.getName());
			} else {
				nheaderView.setCenter(curPoi.getName());
			}
		}
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public void refreshView(int type, Object obj) {
		// Type 0 re-renders after a return to this screen: the list's adapter is wrapped in
		// HeaderViewListAdapter because of the grid header, so the inner adapter is unwrapped and
		// notified, an optional new center replaces curPoi, and the grid is redrawn.
		switch (type) {
		case 0:
			nheaderView.clearFocus();
			HeaderViewListAdapter hAdapter = (HeaderViewListAdapter) ((ExpandableListView) parentView
					.findViewById(R.id.expand_list_id)).getAdapter();
			if (hAdapter != null) {
				BaseAdapter bAdapter = (BaseAdapter) hAdapter
						.getWrappedAdapter();
				bAdapter.notifyDataSetChanged();
			}
			if (obj != null) {
				// Unlike putData, the passed POI is assigned directly, not through clonePOI.
				curPoi = (POIObject) obj;
				checkCenterPoi();
			}
			mHotAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void dealPOIResult(ViewPara obj, String key) {
		// The result Bundle carries the POI list under "data". The progress dialog is hidden in
		// both branches, and only a non-empty list leaves the screen.
		Bundle bundle = (Bundle) obj.getObj();
		List<POIObject> items = (List<POIObject>) bundle
				.getSerializable("data");
		if (items.isEmpty()) {
			hideProgressbar();
			showToast(context, "   查询无结果,请返回");
		} else {
			hideProgressbar();
			jumpResult(key, bundle);
		}
	}

	/**
	 * @param key
	 * @param bundle
	 * @Description到搜索结果页面
	 */
	private void jumpResult(String key, Bundle bundle) {
		// Marks this screen paused for statistics, then opens the result page with actionType
		// 10002 through SearchAction and pushes history so back returns here.
		MapbarExternal.onPause(context,
				"com.ellaza.android.trybuynavi.NearbyActivity");
		ViewPara para = new ViewPara();
		para.setActionType(10002);
		para.arg1 = viewPara.arg1;
		// A null key (a category search) leaves arg3 unset, so the result page gets a search
		// keyword only after a keyword search.
		if (key != null) {
			para.arg3 = key;
		}
		// The current center travels with the results under "nearbypoi".
		bundle.putSerializable("nearbypoi", curPoi);
		para.setObj(bundle);
		sendActionAndPushHistory(para, SearchAction.class);
	}

	/**
	 * @Description 回退
	 * @return
	 */
	@Override
	public boolean keyBack() {
		// While the input is expanded, back only collapses it and hides the keyboard. Returning
		// true in both cases means the event is always handled here.
		if (isShowButtom) {
			goBack();
			MapbarExternal.onPause(context,
					"com.ellaza.android.trybuynavi.NearbyActivity");
		} else {
			img_input.setVisibility(View.VISIBLE);
			nheaderView.hideInputView(true);
			isShowButtom = true;
			hideSoftKeyboard();
		}

		return true;
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	private void checkAppState(String name) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.ellaza.android.accompany", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			// 安装
			showSuxingDialog();
		} else if (packageInfo.versionCode < 250) {
			// 安装新版本
			showSuxingDialog();
		} else {
			// 本地存在 执行
			callAccompany("" + name);
		}
	}

	/**
	 * The accompany app is launched only at versionCode 250 or higher; when it is missing, or
	 * older, the install dialog is shown. The tapped view's text is passed as the channel name.
	 */
	private void checkAppState(TextView v) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.ellaza.android.accompany", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			// 安装
			showSuxingDialog();
		} else if (packageInfo.versionCode < 250) {
			// 安装新版本
			showSuxingDialog();
		} else {
			// 本地存在 执行
			callAccompany("" + v.getText());
		}
	}

	private void callAccompany(String name) {
		// The expert entry opens the app's main screen. Any other name opens OutCallActivity with
		// the current location, caller flags and a data URI of the form "accompany:" +
		// suixingTypeCode + "," + name.
		if ("查周边专家".equals(name)) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(
					"com.ellaza.android.accompany",
					"com.ellaza.android.accompany.MainActivity"));
			context.startActivity(intent);
		} else {
			Intent intent = new Intent();
			Bundle p = new Bundle();
			p.putParcelable(
					"loc",
					((NaviApplication) context.getApplicationContext())
							.getLocation());
			p.putString("OUT_FLAG", "CHANNEL_LIST");
			p.putBoolean("OUTAPP_CALL", true);
			intent.putExtras(p);
			intent.setData(Uri.parse("accompany:" + suixingTypeCode + "," + name));
			intent.setComponent(new ComponentName(
					"com.ellaza.android.accompany",
					"com.ellaza.android.accompany.OutCallActivity"));
			context.startActivity(intent);
		}

		MapbarExternal.onEvent(context, "tuiguang_event", "周边随行点击:" + name);
	}

	private void callBus() {
		Intent intent = new Intent();
		// Launches the bus app through an implicit intent matched by this custom action and the
		// default category.
		intent.setAction("android.Intent.Action.MainActivity.AroundTabActivity");
		intent.addCategory("android.intent.category.DEFAULT");
		context.startActivity(intent);
		MapbarExternal.onEvent(context, "tuiguang_event", "周边公交点击");
	}

	/**
	 * Locks the activity to portrait (orientation constant 1) while the promotion dialog is up;
	 * the cancel listener restores the user's choice (constant 2).
	 */
	public void showSuxingDialog() {
		((Activity) context).setRequestedOrientation(1);
		final Dialog dialog = new Dialog(context, R.style.my_dialog);
		dialog.setContentView(R.layout.dialog_tuijian);
		dialog.setCancelable(true);
		dialog.findViewById(R.id.route_dialog_body).setBackgroundResource(
				R.drawable.guide_suixing);
		((TextView) dialog.findViewById(R.id.route_dialog_confirm)).setText("立即开启");
		((TextView) dialog.findViewById(R.id.route_dialog_confirm))
				.setBackgroundResource(R.drawable.btn_tuijian);
		// Opens the download link in a browser. The cancel() call that follows also fires the
		// cancel listener, so orientation is restored on both the confirm path and the back key.
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri CONTENT_URI_BROWSERS = Uri
								.parse("http://downloads.example/app/accompany.apk");
						intent.setData(CONTENT_URI_BROWSERS);
						context.startActivity(intent);
						MapbarExternal.onEvent(context, "tuiguang_event",
								"周边随行点击安装");
						dialog.cancel();
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				((Activity) context).setRequestedOrientation(2);
			}
		});
		// The cancel button is hidden, leaving back, which works because the dialog is cancelable,
		// as the only way to dismiss.
		dialog.findViewById(R.id.route_dialog_cancel).setVisibility(View.GONE);
		dialog.show();
	}

	/**
	 * Same flow as showSuxingDialog, but for the bus app, with its own artwork and download link.
	 */
	private void install() {
		((Activity) context).setRequestedOrientation(1);
		final Dialog dialog = new Dialog(context, R.style.my_dialog);
		dialog.setContentView(R.layout.dialog_tuijian);
		dialog.setCancelable(true);
		dialog.findViewById(R.id.route_dialog_body).setBackgroundResource(
				R.drawable.guide_bus);
		((TextView) dialog.findViewById(R.id.route_dialog_confirm)).setText("立即开启");
		((TextView) dialog.findViewById(R.id.route_dialog_confirm))
				.setBackgroundResource(R.drawable.btn_tuijian);
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri CONTENT_URI_BROWSERS = Uri
								.parse("http://downloads.example/app/rainbowbus.apk");
						intent.setData(CONTENT_URI_BROWSERS);
						context.startActivity(intent);
						MapbarExternal.onEvent(context, "tuiguang_event",
								"周边公交点击 安装");
						dialog.cancel();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				((Activity) context).setRequestedOrientation(2);
			}
		});
		dialog.findViewById(R.id.route_dialog_cancel).setVisibility(View.GONE);
		dialog.show();
	}

	private void installApk() {
		Intent intentInstall = new Intent();
		String path = "/data/data/" + context.getPackageName() + "/files";
		String name = "RainbowBus.apk";
		File file = new File(path, name);
		try {
			InputStream is = context.getAssets().open(name);
			if (!file.exists()) {
				file.createNewFile();
				FileOutputStream os = context.openFileOutput(file.getName(),
						Context.MODE_WORLD_WRITEABLE);
				byte[] b = new byte[512];
				int len;
				while ((len = is.read(b)) > 0) {
					os.write(b, 0, len);
				}
				os.close();
				is.close();
			}
			String permission = "666";
			try {
				String command = "chmod " + permission + " " + path + "/"
						+ name;
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.e("", e.toString());
		}
		intentInstall.setAction(Intent.ACTION_VIEW);
		intentInstall.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentInstall);
		MapbarExternal.onEvent(context, "tuiguang_event", "周边公交点击 安装");
	}

	/**
	 * @Description 回退
	 */
	@Override
	public void back() {
		goBack();
	}

	/**
	 * @Description 语音监听
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Voice recognition result, placed into the header's text field.
	 */
	@Override
	public void onGetMessag(String text) {
		nheaderView.setEtText(text);
	}

	/**
	 * @return
	 * @Description 判断当前poi是否可用
	 */
	private boolean checkCurPoi() {
		if (!poiIsValid()) {
			showToast(context, context.getString(R.string.nearby_search_imp_label));
			return true;
		}
		return false;
	}

	/**
	 * @return boolean
	 * @Description 判断当前poi是否可用
	 */
	private boolean poiIsValid() {
		return !(curPoi == null || curPoi.getCity() == null || curPoi.getCity()
				.length() == 0);

	}

	@Override
	public void searchKeyword(String searchKey) {
		// Null or empty keys are ignored. searchKeyWord is stored before the request so that
		// doRefreshView can forward it to the result page.
		if (!checkCurPoi() && searchKey != null && searchKey.length() != 0) {
			String city = curPoi.getCity();
			searchKeyWord = searchKey;
			sendSearchRequest(city, searchKey, true, null, 0);
			MapbarExternal.onEvent(context, "nearby_event", "周边关键字查询");
		}
	}

	private int currentGroupId = 0;

	/**
	 * @Description 子列表的点击事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		hideSoftKeyboard();
		if (viewPara.arg1 == 1) {
		    ActPara ap = new ViewPara();
			ap.obj = data.get(groupPosition).getChildren()
					.get(childPosition);
			goBack(ap, false);
		} else {
			if (groupPosition != -1 && !checkCurPoi()) {
				String label = data.get(groupPosition).getChildren()
						.get(childPosition).getTypeName();
				sendSearchRequest(curPoi.getCity(), label, false,
						data.get(groupPosition).getChildren().get(childPosition)
								.getTypeCode(), 0);
				MapbarExternal.onEvent(context, "nearby_event", label);
				Log.d(TAG, "onChildClick");
			}
		}
		return true;
	}

	private void hideSoftKeyboard() {
		InputMethodManager m = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(nheaderView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * @param city
	 * @param key
	 * @param type
	 *            false 表示以分类浏览为准,true表示以关键字为准
	 * @param type_code
	 * @param sort
	 * @Description 发送搜索请求
	 */
	private void sendSearchRequest(String city, String key, Boolean type,
			String type_code, int sort) {
		// Offline search is used when local map data exists for the trimmed city and the data is a
		// trial or the license is valid. Otherwise online search is used if a network is up. With
		// neither, it shows a toast and returns before any key or progress change.
		Boolean searchType = true;
		String cityname = curPoi.getCity().trim();
		String keyword = key;
		Boolean offlineSearch;
		if (DataManager.checkNaviData(cityname)
				&& (LicenseCheckResult.NaviDataState_TryData || LicenseCheckResult.isLicenseValidate)) {
			offlineSearch = true;
			// SearchManager.OFFLINE is a static flag, so this choice also applies to other users
			// of SearchManager until the next request.
			SearchManager.OFFLINE = true;
		} else {
			if (NetInfoUtil.getInstance().isNetLinked()) {
				offlineSearch = false;
				SearchManager.OFFLINE = false;
			} else {
				showToast(context, context.getString(R.string.net_unconnect_imp_label));
				return;
			}
		}

		int i = getSearchType(offlineSearch);
		Bundle bundle = new Bundle();
		FuncPara para = new FuncPara();
		para.actionType = i;
		// Each request gets a fresh key, so only the latest request's result passes the match in
		// doRefreshView.
		aTask_key = Global.generateATaskKey();
		para.setaTask_key(aTask_key);
		bundle.putInt("page_size", 10);
		bundle.putBoolean("search_type", offlineSearch);
		bundle.putInt("serial", FrameHelper.getSerial());
		bundle.putInt("page_index", 1);
		bundle.putString("city", city);
		// type true is a keyword search (type 2). false is a category search (type 3) that sends
		// the code and clears searchKeyWord. Example: the gas station tile sends type 3,
		// poi_type_code add_oil, key hot_names[4], sort 1, page 1 of 10.
		if (type) {

			bundle.putInt("type", 2);
		} else {
			bundle.putString("poi_type_code", type_code);
			bundle.putInt("type", 3);
			searchKeyWord = null;
		}
		bundle.putString("key", keyword);
		bundle.putInt("latitude", curPoi.getLat());
		bundle.putInt("lontitude", curPoi.getLon());
		bundle.putInt("sort", sort);
		para.setObj(bundle);
		sendAction(para, SearchAction.class);
		showProgressBar();

	}

	/**
	 * Cancels any toast still showing, so rapid messages replace one another instead of stacking.
	 */
	public void showToast(Context context, String message) {
		if (unDeleteToast != null) {
			unDeleteToast.cancel();
			unDeleteToast = null;
		}
		unDeleteToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		unDeleteToast.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		FuncPara fp = new FuncPara();
		fp.actionType = 5005;
		fp.setaTask_key(aTask_key);
		sendAction(fp, SearchAction.class);
		aTask_key = -1;
		Log.d(TAG, "onCancel");
	}

	private void showProgressBar() {
		// The dialog is created once and reused until hideProgressbar clears it. Registering this
		// object as the cancel listener ties the back key during a search to onCancel.
		if (searchPro == null) {
			searchPro = new ProgressDialog(context);
		}
		searchPro.setMessage(context.getString(R.string.search_wait_label));
		searchPro.setOnCancelListener(this);
		searchPro.show();
	}

	private void hideProgressbar() {
		// Nulling the field after dismiss means the next search builds a new dialog.
		if (searchPro != null) {
			searchPro.dismiss();
			searchPro = null;
		}
	}

	/**
	 * @param offlineSearch
	 * @return
	 * @Description 获取搜索方式 在线或者离线搜索
	 */
	private int getSearchType(boolean offlineSearch) {
		boolean isHasCityData = true;
		boolean isKeyAdapter = false;
		if (isHasCityData || !NetInfoUtil.getInstance().isNetLinked()
				|| !isKeyAdapter) {
		}
		int searchType;
		if (offlineSearch) {
			searchType = 2001;
		} else {
			searchType = 2002;
		}
		return searchType;
	}

	/**
	 * @Description 展开
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		long position = ExpandableListView
				.getPackedPositionForGroup(groupPosition);
		Log.d(TAG, "onGroupExpand");
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	/**
	 * Compares the integer coordinates for exact equality; a null on either side counts as not the
	 * same position.
	 */
	private boolean isMyPosition() {
		POIObject myPoi = ((NaviApplication) context.getApplicationContext()).getMyPosPoi();
		if (myPoi == null || curPoi == null) {
			return false;
		} else {
			return curPoi.getLat() == myPoi.getLat()
					&& curPoi.getLon() == myPoi.getLon();
		}
	}

	@Override
	public void centerChange() {

		// show() comes before setContentView so the dialog's own layout is already installed when
		// this custom view replaces it.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final View modeView = LayoutInflater.from(context).inflate(
				R.layout.nearby_center_context_dialog, null);
		dialog.setContentView(modeView);
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.nearby_center_context_1:
					MapbarExternal.onEvent(context, "nearby_event", "中心点我的位置");
					// Choosing my position while already there only shows a toast; otherwise the
					// center switches through refreshView, which updates the header.
					Boolean isMyPosition = isMyPosition();
					if (isMyPosition) {
						Toast.makeText(context,
								context.getString(R.string.already_is_myposition_label),
								Toast.LENGTH_SHORT).show();
					} else {
						curPoi = ((NaviApplication) context.getApplicationContext())
								.getMyPosPoi();
						refreshView(0, curPoi);
					}
					dialog.cancel();
					hideSoftKeyboard();
					break;
				case R.id.nearby_center_context_2:
					MapbarExternal.onEvent(context, "nearby_event", "中心点图上选择");
					MapbarExternal.onPause(context,
							"com.ellaza.android.trybuynavi.NearbyActivity");
					dialog.cancel();
					// Opens the map in pick-a-point mode and pushes history so the screen can come
					// back here.
					ViewPara vpReq = new ViewPara();
					vpReq.setActionType(1007);
					vpReq.arg1 = 1073741826;
					sendActionAndPushHistory(vpReq, MapAction.class);
					hideSoftKeyboard();
					break;
				case R.id.nearby_center_context_3:
					MapbarExternal.onEvent(context, "nearby_event", "中心点我的收藏");
					MapbarExternal.onPause(context,
							"com.ellaza.android.trybuynavi.NearbyActivity");
					dialog.cancel();
					// Opens the favorites screen (OptionAction, actionType 3) and pushes history
					// so the screen can come back here.
					ViewPara vp = new ViewPara();
					vp.setActionType(3);
					sendActionAndPushHistory(vp, OptionAction.class);
					hideSoftKeyboard();
					break;
				default:
					break;
				}
			}
		};
		modeView.findViewById(R.id.nearby_center_context_1).setOnClickListener(
				ocl);
		modeView.findViewById(R.id.nearby_center_context_2).setOnClickListener(
				ocl);
		modeView.findViewById(R.id.nearby_center_context_3).setOnClickListener(
				ocl);
	}

}
