/*
 * Runs the search result screen. Paged results arrive through refreshView, and setFirstVaribale
 * files each page into one of three page caches: offline results, online results, and a
 * distance-sorted online list used when mTypeCode is "150" and mSort is 0. updateViewShow then
 * draws the current page into the SCHResultView. Paging and tab switches read those caches first
 * and send a new search action only when a page is missing; each request takes a fresh aTask_key
 * and timestamp, and a reply that doesn't match the key or comes back more than 30 seconds late is
 * not shown. Taps on results become actions for the map, detail, bus/station search or
 * data-purchase screens.
 */
package com.ellaza.android.trybuynavi.search.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.ads.AdView;
import com.ellaza.android.ads.AdView.AdClick;
import com.ellaza.android.framework.Global;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ad.action.AdAction;
import com.ellaza.android.trybuynavi.ad.view.MapActivityButtonSetter.ConfigurationContent;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.search.module.constants.SearchDataConstants.SCH_RESULT_LIST_TYPE;
import com.ellaza.android.trybuynavi.search.view.widget.ISCHResultView;
import com.ellaza.android.trybuynavi.search.view.widget.SCHResultView;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SCHResultViewEvent extends SearchViewEventAbs implements
		DialogInterface.OnCancelListener {
	/**
	 * Static, so one toast serves every instance; showToast creates it lazily and then reuses it.
	 */
	private static Toast unDeleteToast; 

	/**
	 * Key of the latest request sent; refreshViewByData and refreshBusLine accept only replies
	 * whose arg2 equals it, and onCancel sets it to -1 so a late reply never matches.
	 */
	private int aTask_key;

	/**
	 * Raw page from the latest result bundle, before setFirstVaribale copies it into the offline,
	 * online or distance list.
	 */
	private List<POIObject> itemList = null;

	/**
	 * Page shown on the online list in its default order; for non-"150" searches updateViewShow
	 * reloads it from savedONLineData by currentPageOnline before drawing.
	 */
	private List<POIObject> itemListOnline;

	/*
	 * 距离排序结果
	 * */
	private List<POIObject> itemListOnlineGasDistance;

	//离线缓存信息
	private HashMap<Integer, List<POIObject>> savedOFFLineData;

	//加油站按距离排序在线缓存数据
	private HashMap<Integer, List<POIObject>> savedONLineAccordingDistanceData;

	//在线缓存数据,默认按相关度,加油站按价格
	private HashMap<Integer, List<POIObject>> savedONLineData;

	/**
	 * Coordinates copied from the entry bundle ("latitude", "lontitude", 0 when missing) and sent
	 * unchanged with every doSearch.
	 */
	private int mLatitude;

	private int mLongtitude;

	/**
	 * 0 selects the distance-sorted list for type "150"; it defaults to 1 when the entry bundle
	 * has no "sort", and onSearchByDistance and onSearchByGasPrice switch it.
	 */
	private int mSort;

	/**
	 * Purchase dialog from showBuyDataDialog; the handler cancels it when the 2-second timer
	 * fires.
	 */
	private AlertDialog dialog;

	private String mTypeName;

	/**
	 * Set to "" when the entry bundle lacks it, so it is non-null once refreshViewByPara has run;
	 * paging, rendering and the listener all call equals on it, so that entry must come first.
	 */
	private String mTypeCode;

	/**
	 * Entry "type", forwarded by doSearch; when it is 1, onChangedToOffline shows a toast instead
	 * of searching offline.
	 */
	private int searchType;

	/**
	 * The one open progress dialog, or null; cancelling it by the user reaches onCancel.
	 */
	private ProgressDialog searchPro;

	/**
	 * Daemon timer created again for each purchase dialog and cancelled by the handler after it
	 * fires.
	 */
	private Timer timer;
	// 定时器等待2秒取消已显示在界面上的AlertDialog
	private static String searchKey;

	/**
	 * Static like searchKey, so both outlive this instance; both change only on a non-empty first
	 * page with a non-blank value, and every later search reuses them.
	 */
	private static String city;

	/**
	 * Stamped just before each request is sent; replies that arrive more than 30000 ms after this
	 * are rejected with a toast.
	 */
	private static long onlineSearchTimeStart;

	/**
	 * Offline page currently shown, also kept in savedOFFLineData under its page number.
	 */
	private List<POIObject> itemListOff;

	/**
	 * Page numbers start at 1 and change only on a cache hit or when a reply's page_index is
	 * filed.
	 */
	private int currentPageOffline = 1;

	private int currentPageOnline = 1;
	
	/*
	 * 加油站按距离排序
	 * */
	private int currentPageOnlineGasDistance = 1;

	/**
	 * Taken from the reply's "page_count"; setToolStateShow compares the current page with it to
	 * set the pager.
	 */
	private int offLinePageTotal = 1;

	private int onLinePageTotal = 1;

	private int onLinePageTotalGasDistance = 1;
	
	/**
	 * Taken from the reply's "total_count" and shown as the online result count; updateViewShow
	 * may lower it by the removed station and bus rows.
	 */
	private int onLineTotalCount = 0;

	private int offLineTotalCount = 0;
	
	private int onLineTotalCountGasDistance = 0;
	
	/**
	 * Taken from isOffline() of the first item of a non-empty reply and also set by the tab
	 * switches; it chooses which list, counters and caches every paging method uses and whether
	 * action 2001 or 2002 is sent.
	 */
	private boolean isDataFromOffline;

	/**
	 * Set when entry 1003 carries arg1 4001; while true the title-bar map button stays hidden and
	 * the flag is passed to every list item.
	 */
	private boolean isOtherModel = false;

	/**
	 * Pending close task for the purchase dialog; it is cancelled before a new one is scheduled.
	 */
	private MyTimeTask myTimeTask;

	/**
	 * Layout of the current page; the station and bus variants come from
	 * setOnLineStationBusPageInfo and apply only to online page 1.
	 */
	SCH_RESULT_LIST_TYPE showType = SCH_RESULT_LIST_TYPE.init_value;

	/**
	 * The layouts saved when the user leaves a tab, restored when returning to it with cached
	 * data.
	 */
	SCH_RESULT_LIST_TYPE savedOnlineShowType = SCH_RESULT_LIST_TYPE.init_value;

	SCH_RESULT_LIST_TYPE savedOFFlineShowType = SCH_RESULT_LIST_TYPE.init_value;

	/**
	 * Never null once refreshViewByPara has run: a missing "nearbypoi" becomes an empty POIObject.
	 */
	private POIObject nearbyObject;

	/**
	 * Leading bus-line and station rows of online page 1, set while setOnLineStationBusPageInfo
	 * classifies the page.
	 */
	private POIObject busPoi;

	private POIObject stationPoi;

	private SCHResultView mParentView;

	/**
	 * Receives every action from the result view; registerListener attaches it.
	 */
	private ISCHResultView.OnActionListener mViewListener = new OnViewActionListner();

	/**
	 * Banner on the online list; it is set only in registerListener, so showAd and
	 * onChangedToOffline check it for null.
	 */
	private AdView ad;

	public SCHResultViewEvent(ModType tag, ViewPara viewPara,
			IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(View v) {
		// mParentView and ad are set only here, so every rendering and listener method relies on
		// this having run first.
		super.registerListener(v);
		mParentView = (SCHResultView) v;
		
		// 初始化时隐藏离线列表页广告
		mParentView.getOfflineListView().findViewById(R.id.ad_search)
				.setVisibility(View.GONE);

		ad = (AdView) mParentView.getOnlineListView().findViewById(
				R.id.ad_search);
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true, so the banner shows until the close icon writes false below; showAd
		// reads the same key on every online render.
		boolean showAd = mPreferences.getBoolean("search_showAd", true);
		if (!showAd) {
			ad.setVisibility(View.GONE);
		}
		ad.setAdType("gpsnavi");
		ad.addViewShowListener(new AdView.AdViewShow() {
			public void onAdViewShowed(boolean ifOk) {
				// The close icon appears only after an ad has loaded successfully.
				if (ifOk) {
					mParentView.getOnlineListView()
							.findViewById(R.id.img_close_pic)
							.setVisibility(View.VISIBLE);
				}
			}
		});
		// 搜索结果页广告条点击监听
		ad.setOnAdClick(new AdClick() {
			@Override
			public boolean onAdClick() {
				// 友盟统计(搜索列表页点击广告)
				try {
					// Analytics failures are swallowed so the click still opens the ad page.
					MobclickAgent.onEvent(context, "search_result_ad",
							"搜索结果页广告条");
				} catch (Exception e) {
				}
				// Opens the ad's URL through AdAction as a titled page and pushes history, so back
				// returns to this list.
				ViewPara ap = new ViewPara();
				ap.actionType = 7;
				ConfigurationContent config = new ConfigurationContent();
				config.setActivityTitle("活动");
				config.setPageUrl(ad.getMAdObj().getUrl());
				config.setMapAdCheckBoxShow(false);
				ap.setObj(config);
				sendActionAndPushHistory(ap, AdAction.class);
				return true;
			}
		});
		
		// Hides the banner and stores the choice, so later online renders keep it hidden.
		mParentView.findViewById(R.id.img_close_pic).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						mParentView.findViewById(R.id.adview).setVisibility(View.GONE);
						SharedPreferences mPreferences = PreferenceManager
								.getDefaultSharedPreferences(context);
						Editor editor = mPreferences.edit();
						editor.putBoolean("search_showAd", false);
						editor.commit();
					}
				});

		mParentView.setOnActionListener(mViewListener);
		// Both lists share the same handlers; the paging methods choose offline or online by
		// isDataFromOffline, not by which list was tapped.
		mParentView.getOnlineListView().setOnPageClickListner(
				new FeatureListView.OnPageClickListener() {

					@Override
					public void onPrePage() {
						showPreviousData();
					}

					@Override
					public void onNextPage() {
						showNextData();

					}
				});

		mParentView.getOfflineListView().setOnPageClickListner(
				new FeatureListView.OnPageClickListener() {

					@Override
					public void onPrePage() {
						showPreviousData();
					}

					@Override
					public void onNextPage() {
						showNextData();
					}
				});

	}

	/**
	 * Moves forward one page. A cached next page is shown at once; otherwise a progress dialog
	 * opens and nextPage sends a request, and the counter moves only when the reply is filed
	 * through refreshView 1000. At the last page nothing happens. Example: online page 2 of 5 with
	 * pages 1 and 2 cached sends a request; a reply with page_index 3 is stored under key 3 and
	 * becomes current.
	 */
	private void showNextData() {
		if (isDataFromOffline) {
			// offline_search_result_next

			MapbarExternal.onEvent(context, "search_event", "离线搜索结果下一页");
			// Station and bus layouts apply only to page 1, so any later page uses the plain or
			// gas-price layout.
			if (mTypeCode.equals("150")) {
				showType = SCH_RESULT_LIST_TYPE.gaspricePoi;
			} else {
				showType = SCH_RESULT_LIST_TYPE.totalPoi;
			}

			// Offline requests don't check the network because they search local data.
			if (currentPageOffline < offLinePageTotal) {
				if (savedOFFLineData.get(currentPageOffline + 1) != null) {
					itemListOff = savedOFFLineData.get(currentPageOffline + 1);
					currentPageOffline++;
					updateViewShow(showType);
				} else {
					showProgressBar(R.string.please_wait);
					nextPage();
				}
			}
		} else {

			// online_search_result_next
			MapbarExternal.onEvent(context, "search_event", "在线搜索结果下一页");
			// 加油站 按距离搜索
			if (mTypeCode.equals("150") && mSort == 0) {
				// The distance-sorted list keeps its own counter, total and cache, so switching
				// sort order keeps each list's place.
				showType = SCH_RESULT_LIST_TYPE.gaspricePoi;

				if (currentPageOnlineGasDistance < onLinePageTotalGasDistance) {
					if (savedONLineAccordingDistanceData
							.get(currentPageOnlineGasDistance + 1) != null) {
						itemListOnlineGasDistance = savedONLineAccordingDistanceData
								.get(currentPageOnlineGasDistance + 1);
						currentPageOnlineGasDistance++;
						updateViewShow(showType);
					} else {
						// With no network nothing is sent and the page stays as it is.
						if (!NetInfoUtil.getInstance().isNetLinked()) {
							showToast(context, "网络暂时无法连接，请稍候再试");
						} else {
							showProgressBar(R.string.please_wait);
							nextPage();
						}
					}
				}

			} else {
				if (mTypeCode.equals("150")) {
					showType = SCH_RESULT_LIST_TYPE.gaspricePoi;
				} else {
					showType = SCH_RESULT_LIST_TYPE.totalPoi;
				}

				if (currentPageOnline < onLinePageTotal) {
					if (savedONLineData.get(currentPageOnline + 1) != null) {
						itemListOnline = savedONLineData.get(currentPageOnline + 1);
						currentPageOnline++;
						updateViewShow(showType);
					} else {
						if (!NetInfoUtil.getInstance().isNetLinked()) {
							showToast(context, "网络暂时无法连接，请稍候再试");
						} else {
							showProgressBar(R.string.please_wait);
							nextPage();
						}
					}
				}
			}
		}

	}

	/**
	 * Moves back one page from the cache, or requests it with PreviousPage when it is missing.
	 * showType is kept, except that reaching online page 1 recomputes it, because only page 1 can
	 * begin with station or bus rows.
	 */
	private void showPreviousData() {
		if (isDataFromOffline) {
			if (currentPageOffline > 1) {
				if (savedOFFLineData.get(currentPageOffline - 1) != null) {
					itemListOff = savedOFFLineData.get(currentPageOffline - 1);
					currentPageOffline--;
					updateViewShow(showType);
				} else {
					showProgressBar(R.string.please_wait);
					PreviousPage();
				}
			}
		} else {

			// 加油站 按距离搜索
			if (mTypeCode.equals("150") && mSort == 0) {

				if (currentPageOnlineGasDistance > 1) {
					if (savedONLineAccordingDistanceData
							.get(currentPageOnlineGasDistance - 1) != null) {

						itemListOnlineGasDistance = savedONLineAccordingDistanceData
								.get(currentPageOnlineGasDistance - 1);
						currentPageOnlineGasDistance--;

						if (currentPageOnlineGasDistance == 1) {
							setOnLineStationBusPageInfo();
						}
						updateViewShow(showType);
					} else {
						showProgressBar(R.string.please_wait);
						PreviousPage();
					}
				}

			} else {

				if (currentPageOnline > 1) {
					if (savedONLineData.get(currentPageOnline - 1) != null) {
						itemListOnline = savedONLineData.get(currentPageOnline - 1);
						currentPageOnline--;
						if (currentPageOnline == 1) {
							setOnLineStationBusPageInfo();
						}
						updateViewShow(showType);
					} else {
						showProgressBar(R.string.please_wait);
						PreviousPage();
					}
				}
			}
		}
	}

	/**
	 * Dispatches frames by code: 1000 is a result page for a request, 1001 a return from another
	 * screen, 1003 a fresh entry, and 1004 and 1005 both carry bus/station replies to
	 * refreshBusLine.
	 */
	public void refreshView(int type, Object obj) {
		switch (type) {
		case 1000:
			refreshViewByData((ViewPara) obj);
			break;
		case 1001: // 返回
			refreshViewByBack((ViewPara) obj);
			MapbarExternal.onResume(context,
					"com.ellaza.android.trybuynavi.SearchResultActivity");
			break;
		case 1003: // 全新入口
			// arg1 4001 marks an entry that expects results back; keyBack and the listener check
			// viewPara.arg1 for the same value to return a POI through goBack instead of opening a
			// new screen.
			if (((ViewPara) obj).arg1 == 4001) {
				isOtherModel = true;
			}
			refreshViewByPara((ViewPara) obj);
			break;
		case 1004:
			refreshBusLine((ViewPara) obj);
			break;
		case 1005:
			refreshBusLine((ViewPara) obj);
			break;
		}
	}

	/**
	 * Starts a new search from the entry bundle and ignores a null one. Missing keys become "" for
	 * the type name and code, 1 for sort and 0 for coordinates. All three caches are replaced so
	 * earlier results can't show, and the same bundle's first page is then filed and drawn.
	 */
	private void refreshViewByPara(ViewPara vPara) {
		Bundle bundle = (Bundle) vPara.getObj();
		if (bundle != null) {
			hideProgressbar();
			searchType = bundle.getInt("type");
			mTypeName = bundle.containsKey("poi_type_name") ? bundle
					.getString("poi_type_name") : "";

			mTypeCode = bundle.containsKey("poi_type_code") ? bundle
					.getString("poi_type_code") : "";
			mSort = bundle.containsKey("sort") ? bundle.getInt("sort", 1) : 1;
			nearbyObject = bundle.containsKey("nearbypoi") ? (POIObject) bundle
					.getSerializable("nearbypoi") : null;
			if (nearbyObject == null) {
				nearbyObject = new POIObject();
			}
			savedOFFLineData = new HashMap<Integer, List<POIObject>>();
			savedONLineAccordingDistanceData = new HashMap<Integer, List<POIObject>>();
			savedONLineData = new HashMap<Integer, List<POIObject>>();
			mLatitude = bundle.containsKey("latitude") ? bundle.getInt(
					"latitude", 0) : 0;
			mLongtitude = bundle.containsKey("lontitude") ? bundle
					.getInt("lontitude") : 0;
			setFirstVaribale(vPara);
			updateViewShow(showType);
		}
	}

	/**
	 * The progress dialog is hidden before the key check, and only a reply for the current key is
	 * filed. Example: a request sent at t and answered at t + 31000 ms exceeds 30 * 1000, so only
	 * the failure toast appears.
	 */
	private void refreshViewByData(ViewPara para) {
		hideProgressbar();
		if (para.arg2 == aTask_key) {
			if (System.currentTimeMillis() - onlineSearchTimeStart > 30 * 1000) {
				showToast(context, "加载失败,请稍候再试");
				return;
			}

			setFirstVaribale(para);
			updateViewShow(showType);
		}
	}

	/**
	 * Redraws only; the caches and page counters are kept.
	 */
	private void refreshViewByBack(ViewPara obj) {
		mParentView.refresh();
	}

	/**
	 * Handles a bus/station reply with the same key and 30-second checks. A missing "type" counts
	 * as 7, which picks the station message for an empty list. A non-empty list is forwarded as
	 * action 20009 on the same para, with history pushed.
	 */
	private void refreshBusLine(ViewPara para) {
		hideProgressbar();
		if (para.arg2 == aTask_key) {
			if (System.currentTimeMillis() - onlineSearchTimeStart > 30 * 1000) {
				showToast(context, "加载失败,请稍候再试");
				return;
			}

			Bundle bundle = (Bundle) para.getObj();
			int mType;
			if (bundle.containsKey("type")) {
				mType = bundle.getInt("type", 7);
			} else {
				mType = 7;
			}

			@SuppressWarnings("unchecked")
			List<Object> objectList = (List<Object>) bundle
					.getSerializable("data");

			if (objectList == null || objectList.size() == 0) {
				if (mType == 0x07) {
					showToast(context, "没有更多站点信息，请稍候再试");
				} else {
					showToast(context, "没有更多公交线路，请稍候再试");
				}
				return;
			}
			para.setActionType(20009);
			sendActionAndPushHistory(para);
			MapbarExternal.onPause(context,
					"com.ellaza.android.trybuynavi.SearchResultActivity");
		}
	}

	/**
	 * Files one result bundle; missing ints read as 0. Page 1 starts a fresh cache for its list
	 * and, online, recomputes the page-1 layout; later pages are added to the cache that already
	 * exists, which refreshViewByPara created. The list is chosen from the first item's
	 * isOffline(), so an empty page 1 falls to whatever isDataFromOffline already holds.
	 */
	@SuppressWarnings("unchecked")
	private void setFirstVaribale(ViewPara para) {

		Bundle bundle = (Bundle) para.getObj();
		int currentPage = bundle.getInt("page_index");
		int pageCount = bundle.getInt("page_count");
		int total_count = bundle.getInt("total_count");
		itemList = (List<POIObject>) bundle.getSerializable("data");
		if (currentPage == 1) {

			// An empty first page clears the list and counters but leaves its cache as it was.
			if (itemList == null || itemList.size() == 0) {
				showToast(context, "找不到相关结果，请修改关键词重试");
				if (isDataFromOffline) {
					itemListOff = new ArrayList<POIObject>();
					currentPageOffline = currentPage;
					offLinePageTotal = pageCount;
					offLineTotalCount = total_count;
				} else {
					if (mTypeCode.equals("150") && mSort == 0) {
						itemListOnlineGasDistance = new ArrayList<POIObject>();
						currentPageOnlineGasDistance = currentPage;
						onLinePageTotalGasDistance = pageCount;
						onLineTotalCountGasDistance = total_count;
					} else {
						itemListOnline = new ArrayList<POIObject>();
						currentPageOnline = currentPage;
						onLinePageTotal = pageCount;
						onLineTotalCount = total_count;
					}
				}
			} else {

				isDataFromOffline = itemList.get(0).isOffline();
				if (isDataFromOffline) {
					itemListOff = itemList;
					currentPageOffline = currentPage;
					offLinePageTotal = pageCount;
					offLineTotalCount = total_count;
					savedOFFLineData = new HashMap<Integer, List<POIObject>>();
					savedOFFLineData.put(currentPageOffline, itemListOff);
					setOFFLineFirstPageInfo();
				} else {
					if (mTypeCode.equals("150") && mSort == 0) {
						itemListOnlineGasDistance = itemList;
						currentPageOnlineGasDistance = currentPage;
						onLinePageTotalGasDistance = pageCount;
						onLineTotalCountGasDistance = total_count;
						savedONLineAccordingDistanceData = new HashMap<Integer, List<POIObject>>();
						savedONLineAccordingDistanceData.put(
								currentPageOnlineGasDistance,
								itemListOnlineGasDistance);
					} else {
						itemListOnline = itemList;
						currentPageOnline = currentPage;
						onLinePageTotal = pageCount;
						onLineTotalCount = total_count;
						savedONLineData = new HashMap<Integer, List<POIObject>>();
						savedONLineData.put(currentPageOnline,
								itemListOnline);

					}
					setOnLineStationBusPageInfo();
				}
				// Key and city change only on a non-empty first page, and blank values are skipped
				// so the previous values survive.
				String receiveKey = bundle.getString("key");
				if (receiveKey != null && !"".equals(receiveKey)) {
					searchKey = receiveKey;
					mParentView.setKey(searchKey);
				}
				String receiveCity = bundle.getString("city");
				if (receiveCity != null && !"".equals(receiveCity)) {
					city = receiveCity;
				}
			}
		} else {
			if (itemList != null && itemList.size() != 0) {
				if (mTypeCode.equals("150")) {
					showType = SCH_RESULT_LIST_TYPE.gaspricePoi;
				} else {
					showType = SCH_RESULT_LIST_TYPE.totalPoi;
				}

				isDataFromOffline = itemList.get(0).isOffline();
				if (isDataFromOffline) {
					itemListOff = itemList;
					currentPageOffline = currentPage;
					offLinePageTotal = pageCount;
					offLineTotalCount = total_count;
					// The page is stored under its own page_index, so a page fetched out of order
					// still lands on the right key.
					savedOFFLineData.put(currentPageOffline, itemListOff);
				} else {
					if (mTypeCode.equals("150") && mSort == 0) {
						itemListOnlineGasDistance = itemList;
						currentPageOnlineGasDistance = currentPage;
						onLinePageTotalGasDistance = pageCount;
						onLineTotalCountGasDistance = total_count;
						savedONLineAccordingDistanceData.put(
								currentPageOnlineGasDistance,
								itemListOnlineGasDistance);
					} else {
						itemListOnline = itemList;
						currentPageOnline = currentPage;
						onLinePageTotal = pageCount;
						savedONLineData.put(currentPageOnline,
								itemListOnline);
					}
				}

			} else {
				showToast(context, "找不到相关结果，请修改关键词重试");
			}
		}
	}

	/**
	 * Draws the current page of the active list, its count and title-bar button, then sets the
	 * pager from the matching counters.
	 */
	private void updateViewShow(SCH_RESULT_LIST_TYPE showTypeValue) {

		if (itemListOnline == null) {
			itemListOnline = new ArrayList<POIObject>();
		}
		setGpsAndDistanceView();
		if (isDataFromOffline) {
			mParentView.setOFFlineView();
			mParentView.setOfflineText(String.valueOf(offLineTotalCount));
			mParentView.clearOfflinePOIItems();

			if (itemListOff != null && itemListOff.size() > 0) {

				mParentView
						.addOfflinePOIItems(itemListOff
								.toArray(new POIObject[0]), showTypeValue,
								searchKey, isOtherModel);
				// The map button shows only when there are items and the screen wasn't entered
				// with 4001.
				if (isOtherModel) {
					mParentView.setTitlebarShow(0);
				} else {
					mParentView.setTitlebarShow(R.drawable.sch_result_title_tomap);
				}
			} else {
				mParentView.setTitlebarShow(0);
			}
			setToolStateShow(isDataFromOffline, offLinePageTotal,
					currentPageOffline);
		} else {
			mParentView.setOnlineView();
			// Online renders turn the banner back on unless the user closed it.
			showAd();// 设置页面加载广告

			// 加油站按距离搜索
			if (mTypeCode.equals("150")) {
				if (mSort == 0) {
					mParentView.setOnlineText(String.valueOf(onLineTotalCountGasDistance));
					mParentView.clearOnlinePOIItems();
					if (itemListOnlineGasDistance != null
							&& itemListOnlineGasDistance.size() > 0) {

						mParentView.addOnlinePOIItems(itemListOnlineGasDistance
								.toArray(new POIObject[0]), showTypeValue,
								searchKey, isOtherModel);
						mParentView.setTitlebarShow(isOtherModel ? 0 : R.drawable.sch_result_title_tomap);
					} else {
						mParentView.setTitlebarShow(0);
					}

				} else {
					mParentView.setOnlineText(String.valueOf(onLineTotalCount));
					mParentView.clearOnlinePOIItems();
					if (itemListOnline != null && itemListOnline.size() > 0) {
						mParentView.addOnlinePOIItems(itemListOnline
								.toArray(new POIObject[0]), showTypeValue,
								searchKey, isOtherModel);
						mParentView.setTitlebarShow(isOtherModel ? 0 : R.drawable.sch_result_title_tomap);
					} else {
						mParentView.setTitlebarShow(0);
					}
				}

			} else {
				// Reading the cache by page keeps the drawn list in step with currentPageOnline.
				itemListOnline = savedONLineData.get(currentPageOnline);
				mParentView.clearOnlinePOIItems();
				if (itemListOnline == null) {
					itemListOnline = new ArrayList<POIObject>();
				} else {
					// For a 4001 entry on page 1, leading station and bus rows are dropped and the
					// count lowered, and the trimmed list goes back into the cache with showType
					// set to totalPoi so a second render removes nothing. Example: stationAndBus
					// with 10 items and total 25 becomes 8 items and total 23.
					if (currentPageOnline == 1
							&& viewPara.arg1 == 4001) {
						if (showTypeValue == SCH_RESULT_LIST_TYPE.oneStation || showTypeValue == SCH_RESULT_LIST_TYPE.oneBusLine) {
							itemListOnline.remove(0);
							onLineTotalCount = onLineTotalCount - 1;
						} else if (showTypeValue == SCH_RESULT_LIST_TYPE.stationAndBus ) {
							itemListOnline.remove(0);
							itemListOnline.remove(0);
							onLineTotalCount = onLineTotalCount - 2;
						}
						savedONLineData.put(Integer.valueOf(1),
								itemListOnline);
						showType = SCH_RESULT_LIST_TYPE.totalPoi;
						showTypeValue = SCH_RESULT_LIST_TYPE.totalPoi;
					}
					if (isOtherModel) {
						mParentView.setTitlebarShow(0);
					} else {
						mParentView.setTitlebarShow(R.drawable.sch_result_title_tomap);
					}
					mParentView.addOnlinePOIItems(itemListOnline
							.toArray(new POIObject[0]), showTypeValue, searchKey, isOtherModel);
				}
				mParentView.setOnlineText(String.valueOf(onLineTotalCount));
			}

			// The distance list's own counters drive the pager.
			if (mTypeCode.equals("150") && mSort == 0) {

				setToolStateShow(isDataFromOffline, onLinePageTotalGasDistance,
						currentPageOnlineGasDistance);
			} else {

				setToolStateShow(isDataFromOffline, onLinePageTotal,
						currentPageOnline);
			}

		}

	}

	/**
	 * 设置 加载广告
	 */
	private void showAd() {
		// Only makes the banner visible; when the preference is false the views are left as they
		// are.
		if (ad != null) {
			SharedPreferences mPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			boolean showAd = mPreferences.getBoolean("search_showAd", true);
			if (showAd) {
				mParentView.getOnlineListView().findViewById(R.id.adview)
						.setVisibility(View.VISIBLE);
				mParentView.getOnlineListView()
						.findViewById(R.id.img_close_pic).setVisibility(
								View.VISIBLE);
				ad.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean keyBack() {
		// With 4001 the caller gets code 4003 and its own arg2 and arg3 back; otherwise this is a
		// plain back.
		hideProgressbar();
		
		MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
		
		if (viewPara.arg1 == 4001) {
			ViewPara para = new ViewPara();
			para.arg1 = 4003;
			para.arg2 = viewPara.arg2;
			para.arg3 = viewPara.arg3;
			goBack(para, false);
		} else {
			goBack();
		}
		return true;
	}

	// 调用MAP action启动导航
	public void startNavi(POIObject obj) {
		// Sends MapAction a one-element POIObject array with arg1 1002 and arg2 3001, pushes
		// history and turns off the application's track mode.
		ViewPara vp = new ViewPara();
		vp.setActionType(1073742825);
		vp.arg1 = 1002;
		vp.setObj(new POIObject[] { obj });
		vp.arg2 = 3001;

		sendActionAndPushHistory(vp, MapAction.class);
		((NaviApplication) context.getApplicationContext()).setTrackMode(false);

		MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchActivity");
	}

	/**
	 * Action 2006 sends "type" 8 and any other sends 7. A new key and timestamp are set before
	 * sending so refreshBusLine accepts the reply; the static city is used.
	 */
	private void doStationAndBusSearch(int type, String serarchKey) {
		FuncPara para = new FuncPara();
		Bundle bundle = new Bundle();
		para.setActionType(type);
		if (type == 2006) {
			bundle.putInt("type", 8);
		} else {
			bundle.putInt("type", 7);
		}
		aTask_key = Global.generateATaskKey();
		para.setaTask_key(aTask_key);
		bundle.putString("city", city);
		bundle.putString("key", serarchKey);
		para.arg1 = 5003;
		para.setObj(bundle);

		// 获取当前时间戳
		onlineSearchTimeStart = System.currentTimeMillis();
		sendAction(para);

	}

	/**
	 * Searches from page index with a page size of 10 and every stored parameter. It also sets the
	 * static SearchManager.OFFLINE flag and saves the city as "lastlocationcity".
	 */
	private void doSearch(String city, String key, int index) {
		Bundle bundle = new Bundle();
		FuncPara para = new FuncPara();
		if (isDataFromOffline) {
			SearchManager.OFFLINE = true;
			bundle.putBoolean("search_type", false);
			// 离线搜索
			para.setActionType(2001);
		} else {
			SearchManager.OFFLINE = false;
			bundle.putBoolean("search_type", false);
			// 在线搜索
			para.setActionType(2002);
		}
		// 获取当前时间戳
		onlineSearchTimeStart = System.currentTimeMillis();

		// A new key replaces the old one, so a reply to any earlier request no longer matches in
		// refreshViewByData.
		aTask_key = Global.generateATaskKey();
		para.setaTask_key(aTask_key);
		bundle.putInt("type", searchType);
		bundle.putInt("page_size", 10);
		bundle.putInt("serial", FrameHelper.getSerial());
		bundle.putInt("page_index", index);
		bundle.putString("city", city);
		bundle.putString("key", key);

		bundle.putInt("latitude", mLatitude);
		bundle.putInt("lontitude", mLongtitude);
		bundle.putBoolean("search_need_changetype", false);
		bundle.putString("poi_type_name", mTypeName);
		bundle.putString("poi_type_code", mTypeCode);
		bundle.putInt("sort", mSort);
		para.arg1 = 5002;
		para.setObj(bundle);
		sendAction(para);

		SharedPreferences sp =
		PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("lastlocationcity", city);
		editor.commit();

	}

	/**
	 * Reloads the offline page from its cache and picks the gas-price or plain layout by type
	 * code.
	 */
	private void setOFFLineFirstPageInfo() {
		itemListOff = savedOFFLineData.get(currentPageOffline);
		if (mTypeCode.equals("150")) {
			showType = SCH_RESULT_LIST_TYPE.gaspricePoi;
		} else {
			showType = SCH_RESULT_LIST_TYPE.totalPoi;
		}
	}

	/**
	 * Picks the layout for online page 1 from its first two items. A station followed by an item
	 * typed "公交线路" gives stationAndBus, a station otherwise gives oneStation, a first item typed
	 * "公交线路" gives oneBusLine, and anything else gives totalPoi. Example: [station, bus line,
	 * shop] gives stationAndBus, with stationPoi item 0 and busPoi item 1.
	 */
	private void setOnLineStationBusPageInfo() {
		
		if (mTypeCode.equals("150") && mSort == 0) {
			itemListOnlineGasDistance = savedONLineAccordingDistanceData
					.get(currentPageOnlineGasDistance);
		} else {
			itemListOnline = savedONLineData.get(currentPageOnline);
		}

		if (mTypeCode.equals("150")) {
			showType = SCH_RESULT_LIST_TYPE.gaspricePoi;
		} else {
			if (itemListOnline != null && itemListOnline.size() > 0) {
				if (itemListOnline.size() >= 2) {
					if (itemListOnline.get(0).isStation()) {
						stationPoi = itemListOnline.get(0);
						String typeName2 = itemListOnline.get(1).getTypeName();
						if ("公交线路".equals(typeName2)) {
							showType = SCH_RESULT_LIST_TYPE.stationAndBus;
							busPoi = itemListOnline.get(1);
						} else {
							showType = SCH_RESULT_LIST_TYPE.oneStation;
							busPoi = null;
						}
					} else {
						stationPoi = null;
						String typeName = itemListOnline.get(0).getTypeName();
						if ("公交线路".equals(typeName)) {
							showType = SCH_RESULT_LIST_TYPE.oneBusLine;
							busPoi = itemListOnline.get(0);
						} else {
							showType = SCH_RESULT_LIST_TYPE.totalPoi;
							busPoi = null;
						}
					}
				} else {
					// A single station item gives oneStation; an empty or null list gives
					// totalPoi.
					if (itemListOnline.size() == 1) {
						if (itemListOnline.get(0).isStation()) {
							showType = SCH_RESULT_LIST_TYPE.oneStation;
							busPoi = null;
						} else {
							String typeName1 = itemListOnline.get(0).getTypeName();
							if ("公交线路".equals(typeName1)) {
								showType = SCH_RESULT_LIST_TYPE.oneBusLine;
								busPoi = itemListOnline.get(0);
							} else {
								showType = SCH_RESULT_LIST_TYPE.totalPoi;
								busPoi = null;
							}
						}
					}
				}
			} else {
				showType = SCH_RESULT_LIST_TYPE.totalPoi;
			}
		}

	}

	/**
	 * Any previous dialog is dismissed first, so at most one is open, and cancelling the new one
	 * calls onCancel.
	 */
	private void showProgressBar(int messageId) {
		if (searchPro != null) {
			searchPro.dismiss();
		}
		searchPro = new ProgressDialog(context);
		searchPro.setMessage(context.getString(messageId));
		searchPro.setOnCancelListener(this);
		searchPro.show();
	}

	private void hideProgressbar() {
		if (searchPro != null) {
			searchPro.dismiss();
			searchPro = null;
		}
	}

	private void showNoOfflineDataView() {
		mParentView.setNoDataOFFlineView();
	}

	/**
	 * The layout is set after show(), and the lookups that follow read views from that layout. A
	 * tap on the purchase row opens DataAction and cancels the dialog.
	 */
	private void showBuyDataDialog(String message) {
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.sch_buy_offline_data_dialog);
		TextView tx = (TextView) dialog.findViewById(R.id.sch_buy_data_title);
		tx.setText(message);

		dialog.findViewById(R.id.sch_buy_data_lay).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						MapbarExternal.onEvent(context, "search_event",
						"进入数据购买页面");
						MapbarExternal
								.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
						ViewPara vp = new ViewPara();
						vp.actionType = 1001;
						sendActionAndPushHistory(vp, DataAction.class);
						dialog.cancel();
					}
				});

		// Only one close task is pending at a time.
		if (timer != null && myTimeTask != null) {
			myTimeTask.cancel();
		}
		timer = new Timer(true);
		myTimeTask = new MyTimeTask();
		// After 2000 ms the task posts message 1 to handler, which runs on the thread that created
		// it, so the dialog is cancelled there and not on the timer thread.
		timer.schedule(myTimeTask, 2000);
	}

	class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	public void showToast(Context context, String message) {
		// One static Toast is reused, so a new message replaces the one on screen instead of
		// queueing behind it. It holds the application context, not a screen.
		if (unDeleteToast != null) {
			// Later calls ignore the context argument and reuse the toast built from the first
			// one.
			unDeleteToast.setText(message);
			unDeleteToast.setDuration(Toast.LENGTH_SHORT);

		} else {
			unDeleteToast = Toast.makeText(context.getApplicationContext(), message,
					Toast.LENGTH_SHORT);
		}

		unDeleteToast.show();
	}

	/**
	 * Message 1 cancels the purchase dialog and its timer; other messages only go to the base
	 * class.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (dialog != null) {
					dialog.cancel();
				}

				if (timer != null) {
					timer.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Searches by the POI's name: type 0 sends action 2005 and any other sends 2006. Without a
	 * network only a toast appears and nothing is sent.
	 */
	private void checkBusStationSearch(int type, POIObject object) {

		if (!NetInfoUtil.getInstance().isNetLinked()) {
			showToast(context, "网络暂时无法连接，请稍候再试");
		} else {
			showProgressBar(R.string.please_wait);
			if (type == 0) {
				doStationAndBusSearch(
						2005, object
								.getName());
			} else {
				doStationAndBusSearch(2006,
						object.getName());
			}

		}
	}

	/**
	 * Turns taps on the result view into navigation and searches; on online page 1 the leading
	 * station and bus rows start a bus/station search instead of opening the map or details.
	 */
	public class OnViewActionListner implements ISCHResultView.OnActionListener {

		public void onBack() {
			SCHResultViewEvent.this.keyBack();

		}

		public void onClickFeature(POIObject[] list, int index) {

		}

		/**
		 * With 4001 the result returns to the caller as 4002. Otherwise the map gets the tapped
		 * list without the leading station and bus rows of page 1. Example: stationAndBus with 10
		 * rows sets j to 2, so 8 POIs are sent as {list, 0}.
		 */
		public void onBrowserInMap(POIObject[] list) {
			ViewPara poiPara = new ViewPara();
			MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
			if (viewPara.arg1 == 4001) {
				poiPara.arg1 = 4002;
				poiPara.arg2 = viewPara.arg2;
				poiPara.arg3 = viewPara.arg3;
				ViewEventAbs.truncateHistoryWithoutCheck(tag);
				goBack(poiPara, false);
			} else {
				poiPara.actionType = 1073742825;
				poiPara.arg1 = 1004;
				List<POIObject> poiList = new ArrayList<POIObject>();
				int j = 0;
				if (currentPageOnline == 1) {
					if (showType == SCH_RESULT_LIST_TYPE.oneStation
							|| showType == SCH_RESULT_LIST_TYPE.oneBusLine) {
						j = 1;
					}else if(showType == SCH_RESULT_LIST_TYPE.stationAndBus){
						j = 2;
					}
				}
				for (int i = j; i < list.length; i++) {
					poiList.add(list[i]);
				}
				poiPara.obj = new Object[] { poiList, 0 };
				((NaviApplication) context.getApplicationContext())
						.setTrackMode(false);
				sendActionAndPushHistory(poiPara, MapAction.class);
				MapbarExternal.onEvent(context, "search_event", "地图打点");
			}

		}

		/**
		 * Saves the online layout, then shows the offline tab with the banner hidden.
		 */
		public void onChangedToOffline() {

			MapbarExternal.onEvent(context, "search_event",
					"切到离线搜索结果");
			savedOnlineShowType = showType;
			// Set before doSearch so that it sends the offline action 2001.
			isDataFromOffline = true;
			mParentView.setOFFlineView();
			setGpsAndDistanceView();
			mParentView.setTitlebarShow(0);
			mParentView.getOfflineListView().setToolState(false, true, "",
					false);
			if (ad != null) {
				mParentView.findViewById(R.id.adview).setVisibility(View.GONE);
				ad.setVisibility(View.GONE);
				LayoutParams layoutParams = null;
				layoutParams = (LayoutParams) mParentView.getOfflineListView()
						.findViewById(R.id.sch_result_list_tools)
						.getLayoutParams();
			}
			// With no offline cache, page 1 is searched only if navi data exists for the city and
			// trial data or a valid license is present; otherwise the no-data view is shown.
			if (savedOFFLineData == null || savedOFFLineData.size() == 0) {
				itemListOff = new ArrayList<POIObject>();
				if (DataManager.checkNaviData(city)
						&& (LicenseCheckResult.NaviDataState_TryData || LicenseCheckResult.isLicenseValidate)) {
					if (searchType == 1) {
						showToast(context, "没有找到相关关键词，请更换关键词");
					} else {
						showProgressBar(R.string.please_wait);
						doSearch(city, searchKey, 1);
					}
					
				} else {
					showNoOfflineDataView();
				}
			} else {
				//显示离线缓存信息
				showType = savedOFFlineShowType;
				updateViewShow(savedOFFlineShowType);
			}

		}

		/**
		 * Saves the offline layout and shows the online tab.
		 */
		public void onChangedToOnline() {

			MapbarExternal.onEvent(context, "search_event",
					"切到在线搜索结果");
			savedOFFlineShowType = showType;
			mParentView.setOnlineView();
			mParentView.setTitlebarShow(0);
			showAd();
			LayoutParams layoutParams = (LayoutParams) mParentView
					.getOnlineListView()
					.findViewById(R.id.sch_result_list_tools).getLayoutParams();
			// Cleared before doSearch so that it sends the online action 2002.
			isDataFromOffline = false;
			// Each sort order has its own cache; a search runs only when the cache for the current
			// order is empty and the network is up.
			if (mTypeCode.equals("150") && mSort == 0) {
				if (savedONLineAccordingDistanceData == null
						|| savedONLineAccordingDistanceData.size() == 0) {
					itemListOnlineGasDistance = new ArrayList<POIObject>();
					if (NetInfoUtil.getInstance().isNetLinked()) {
						showProgressBar(R.string.please_wait);
						doSearch(city, searchKey, 1);
					} else {
						setGpsAndDistanceView();
						Toast.makeText(context, "网络暂时无法连接，请稍候再试",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					//显示距离排序在线结果
					updateViewShow(savedOnlineShowType);
				}

			} else {
				if (savedONLineData == null || savedONLineData.size() == 0) {
					itemListOnline = new ArrayList<POIObject>();
					mParentView.getOnlineListView().setToolState(false, true, "0",
							true);

					if (NetInfoUtil.getInstance().isNetLinked()) {
						showProgressBar(R.string.please_wait);
						doSearch(city, searchKey, 1);
					} else {
						Toast.makeText(context, "网络暂时无法连接，请稍候再试",
								Toast.LENGTH_SHORT).show();
					}
					
				} else {
					//显示保存在线结果
					showType =savedOnlineShowType;
					updateViewShow(savedOnlineShowType);
				}
			}

		}

		/**
		 * Copies the array into a list. A 4001 entry returns the tapped POI to the caller;
		 * otherwise page-1 station and bus rows start a bus/station search, and other rows open
		 * the map at position with the flag false.
		 */
		public void onItemToMap(POIObject[] object, int position) {
			ViewPara poiPara = new ViewPara();
			List<POIObject> poiList = new ArrayList<POIObject>();
			for (int i = 0; i < object.length; i++) {
				poiList.add(object[i]);
			}
			if (viewPara.arg1 == 4001) {
				poiPara.arg1 = 4002;
				poiPara.arg2 = viewPara.arg2;
				poiPara.arg3 = viewPara.arg3;
				poiPara.obj = poiList.get(position);
				ViewEventAbs.truncateHistoryWithoutCheck(tag);
				goBack(poiPara, false);
				MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
			} else {
				MapbarExternal.onEvent(context, "search_event", "搜索结果列表项");

				if (currentPageOnline == 1) {
					switch (showType) {
					case oneStation:

						if (position == 0) {
							checkBusStationSearch(0, poiList.get(position));
						} else {
							poiPara.actionType = 1073742825;
							poiPara.arg1 = 1004;
							poiPara.obj = new Object[] { poiList, position,
									false };
							((NaviApplication) context.getApplicationContext())
									.setTrackMode(false);
							sendActionAndPushHistory(poiPara, MapAction.class);
							MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
						}
						break;
					case oneBusLine:
						if (position == 0) {
							checkBusStationSearch(1, poiList.get(position));
						} else {
							poiPara.actionType = 1073742825;
							poiPara.arg1 = 1004;
							poiPara.obj = new Object[] { poiList, position,
									false };
							((NaviApplication) context.getApplicationContext())
									.setTrackMode(false);
							sendActionAndPushHistory(poiPara, MapAction.class);
							MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
						}
						break;
					case stationAndBus:
						if (position == 0) {
							checkBusStationSearch(0, poiList.get(position));
						} else if (position == 1) {
							checkBusStationSearch(1, poiList.get(position));
						} else {
							poiPara.actionType = 1073742825;
							poiPara.arg1 = 1004;
							poiPara.obj = new Object[] { poiList, position,
									false };
							((NaviApplication) context.getApplicationContext())
									.setTrackMode(false);
							sendActionAndPushHistory(poiPara, MapAction.class);
							MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
						}
						break;
					default:
						poiPara.actionType = 1073742825;
						poiPara.arg1 = 1004;
						poiPara.obj = new Object[] { poiList, position, false };
						((NaviApplication) context.getApplicationContext())
								.setTrackMode(false);
						sendActionAndPushHistory(poiPara, MapAction.class);
						MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
						break;
					}
				} else {
					MapbarExternal
							.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
					poiPara.actionType = 1073742825;
					poiPara.arg1 = 1004;
					poiPara.obj = new Object[] { poiList, position, false };
					((NaviApplication) context.getApplicationContext())
							.setTrackMode(false);
					sendActionAndPushHistory(poiPara, MapAction.class);
				}
			}

		}

		/**
		 * Opens details through OptionAction (1073741846), except that a 4001 entry returns the
		 * POI to the caller, and on online page 1 the station and bus rows start a bus/station
		 * search instead.
		 */
		public void onChangToDetail(POIObject object, int position) {
			ViewPara poiPara = new ViewPara();
			ViewPara vp = new ViewPara();
			poiPara.setObj(object);
			if (isDataFromOffline) {

				MapbarExternal.onEvent(context, "search_event", "搜索结果进入详情");
				MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
				if (viewPara.arg1 == 4001) {
					poiPara.arg1 = 4002;
					poiPara.arg2 = viewPara.arg2;
					poiPara.arg3 = viewPara.arg3;
					ViewEventAbs.truncateHistoryWithoutCheck(tag);
					goBack(poiPara, false);
				} else {

					vp.setObj(object);
					vp.setActionType(1073741846);
					sendActionAndPushHistory(vp, OptionAction.class);
				}
			} else if (viewPara.arg1 == 4001) {

				MapbarExternal.onEvent(context, "search_event", "搜索结果进入详情");
				MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
				poiPara.arg1 = 4002;
				poiPara.arg2 = viewPara.arg2;
				poiPara.arg3 = viewPara.arg3;
				ViewEventAbs.truncateHistoryWithoutCheck(tag);
				goBack(poiPara, false);// 直接调用返回方法，但是不抛出新的页面
			} else {
				if (currentPageOnline == 1) {
					switch (showType) {
					case oneStation:

						if (position == 0) {
							checkBusStationSearch(0, object);
						} else {
							MapbarExternal.onEvent(context, "search_event",
									"搜索结果进入详情");
							MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
							vp.setObj(object);
							vp.setActionType(1073741846);
							sendActionAndPushHistory(vp, OptionAction.class);
						}
						break;
					case oneBusLine:

						if (position == 0) {
							checkBusStationSearch(1, object);
						} else {
							MapbarExternal.onEvent(context, "search_event",
									"搜索结果进入详情");
							MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
							vp.setObj(object);
							vp.setActionType(1073741846);
							sendActionAndPushHistory(vp, OptionAction.class);
						}
						break;
					case stationAndBus:

						if (position == 0) {
							checkBusStationSearch(0, object);
						} else if (position == 1) {
							checkBusStationSearch(1, object);
						} else {
							MapbarExternal.onEvent(context, "search_event",
									"搜索结果进入详情");
							MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
							vp.setObj(object);
							vp.setActionType(1073741846);
							sendActionAndPushHistory(vp, OptionAction.class);

						}
						break;
					default:
						MapbarExternal.onEvent(context, "search_event",
								"搜索结果进入详情");
						MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
						vp.setObj(object);
						vp.setActionType(1073741846);
						sendActionAndPushHistory(vp, OptionAction.class);
						break;
					}
				} else {
					MapbarExternal.onEvent(context, "search_event", "搜索结果进入详情");
					MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
					vp.setObj(object);
					vp.setActionType(1073741846);
					sendActionAndPushHistory(vp, OptionAction.class);
				}

			}

		}

		/**
		 * mSort changes first, so setGpsAndDistanceView and doSearch use distance mode; page 1 is
		 * fetched only when the distance list is still empty.
		 */
		public void onSearchByDistance() {
			mSort = 0;
			if (itemListOnlineGasDistance == null
					|| itemListOnlineGasDistance.size() == 0) {

				setGpsAndDistanceView();
				mParentView.setTitlebarShow(0);
				mParentView.getOnlineListView().setToolState(false, true, "0",
						true);
				mParentView.clearOnlinePOIItems();
				if (NetInfoUtil.getInstance().isNetLinked()) {
					showProgressBar(R.string.please_wait);
					doSearch(city, searchKey, 1);
				} else {
					Toast.makeText(context, "网络暂时无法连接，请稍候再试",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				updateViewShow(showType);
			}
		}

		/**
		 * Switches to price order and shows the online list without a request when it already has
		 * items.
		 */
		public void onSearchByGasPrice() {
			mSort = 1;
			setGpsAndDistanceView();
			if (itemListOnline == null || itemListOnline.size() == 0) {

				if (NetInfoUtil.getInstance().isNetLinked()) {
					showProgressBar(R.string.please_wait);
					doSearch(city, searchKey, 1);
				} else {
					Toast.makeText(context, "网络暂时无法连接，请稍候再试",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				updateViewShow(showType);
			}
		}

		@Override
		public void onGoTOBuyData() {
			MapbarExternal.onEvent(context, "search_event", "进入数据购买页面");
			MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchResultActivity");
			ViewPara vp = new ViewPara();
			vp.actionType = 1001;
			sendActionAndPushHistory(vp, DataAction.class);

		}

		public void onNavi(POIObject object, int positon) {
			startNavi(object);
		}

	}

	/**
	 * Runs when the user cancels the progress dialog: it asks SearchAction (5005) to cancel the
	 * current key, then sets the key to -1 so its reply is not shown.
	 */
	public void onCancel(DialogInterface dialog) {
		FuncPara fp = new FuncPara();
		fp.actionType = 5005;
		fp.setaTask_key(aTask_key);
		sendAction(fp, SearchAction.class);
		aTask_key = -1;
	}

	/**
	 * Builds the "current/total" label; e.g. page 2 of 5 gives "2/5". The second flag is false
	 * only on page 1 and the fourth only on the last page, and one page or fewer passes false,
	 * false, "".
	 */
	private void setToolStateShow(boolean isOffline, int totalPage,
			int currentPage) {
		if (isOffline) {
			if (totalPage > 1) {
				if (currentPage == 1) {
					mParentView.getOfflineListView().setToolState(true, false,
							currentPage + "/" + totalPage, true);
				} else {
					if (currentPageOffline == totalPage) {
						mParentView.getOfflineListView().setToolState(true,
								true, currentPage + "/" + totalPage, false);
					} else {
						mParentView.getOfflineListView().setToolState(true,
								true, currentPage + "/" + totalPage, true);
					}

				}
			} else {
				mParentView.getOfflineListView()
						.setToolState(false, false, "", false);
			}

		} else {
			if (totalPage > 1) {
				if (currentPage == 1) {
					mParentView.getOnlineListView().setToolState(true, false,
							currentPage + "/" + totalPage, true);
				} else {
					if (currentPage == totalPage) {
						mParentView.getOnlineListView().setToolState(true,
								true, currentPage + "/" + totalPage, false);
					} else {
						mParentView.getOnlineListView().setToolState(true,
								true, currentPage + "/" + totalPage, true);
					}
				}
			} else {
				mParentView.getOnlineListView()
						.setToolState(false, false, "", false);
			}

		}
	}

	/**
	 * Gas views show only for online "150" searches: the distance variant when mSort is 0, the
	 * price variant otherwise.
	 */
	private void setGpsAndDistanceView() {
		if (!isDataFromOffline) {
			if (mTypeCode.equals("150")) {
				if (mSort == 0) {

					mParentView.showGasView();
				} else {

					mParentView.showGasViewPrice();
				}

			} else {
				mParentView.hiddlenGasView();
			}
		} else {
			mParentView.hiddlenGasView();
		}
	}

	/**
	 * The bundle carries only "type" 11 and the search flag, not the keyword or page index, so the
	 * reply's page_index decides where setFirstVaribale files the page.
	 */
	private void nextPage() {
		Bundle bundle = new Bundle();
		FuncPara para = new FuncPara();
		if (isDataFromOffline) {
			SearchManager.OFFLINE = true;
			bundle.putBoolean("search_type", false);
			para.setActionType(2001);
		} else {
			SearchManager.OFFLINE = false;
			bundle.putBoolean("search_type", false);
			para.setActionType(2002);
		}
		// 获取当前时间戳
		onlineSearchTimeStart = System.currentTimeMillis();

		aTask_key = Global.generateATaskKey();
		para.setaTask_key(aTask_key);
		bundle.putInt("type", 11);
		para.arg1 = 5002;
		para.setObj(bundle);
		sendAction(para);

		SharedPreferences sp =
		PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("lastlocationcity", city);
		editor.commit();
	}

	/**
	 * Same as nextPage but with "type" 12; the reply is filed under its page_index.
	 */
	private void PreviousPage() {
		Bundle bundle = new Bundle();
		FuncPara para = new FuncPara();
		if (isDataFromOffline) {
			SearchManager.OFFLINE = true;
			bundle.putBoolean("search_type", false);
			para.setActionType(2001);
		} else {
			SearchManager.OFFLINE = false;
			bundle.putBoolean("search_type", false);
			para.setActionType(2002);
		}
		// 获取当前时间戳
		onlineSearchTimeStart = System.currentTimeMillis();

		aTask_key = Global.generateATaskKey();
		para.setaTask_key(aTask_key);
		bundle.putInt("type", 12);
		para.arg1 = 5002;
		para.setObj(bundle);

		sendAction(para);

		SharedPreferences sp =
		PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("lastlocationcity", city);
		editor.commit();
	}

	/**
	 * Opens a fixed download link in whatever app handles a VIEW intent and logs a statistics
	 * event; no dialog is shown.
	 */
	public void showSuxingDialog() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri CONTENT_URI_BROWSERS = Uri
				.parse("http://datamobile.example/map/mobile/app/accompany_map.apk");
		intent.setData(CONTENT_URI_BROWSERS);
		context.startActivity(intent);
		MapbarExternal.onEvent(context, "tuiguang_event", "广告随行点击安装");
	}
}
