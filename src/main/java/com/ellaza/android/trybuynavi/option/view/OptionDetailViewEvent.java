/*
 * Drives a place-detail screen for one POIObject held in poiObj. setViewData fills the title and
 * text, then checkPoiDetail either shows data the object already carries or starts a chain of
 * requests (nid search, city lookup, detail request) whose answers come back through
 * doRefreshView. Results become message codes posted to mhandler, which calls refreshView to show
 * images, intro text, a web page or an empty page. Three tri-state flags record whether images,
 * intro and web content exist, and checkLoadResult shows the empty page only when all three are
 * known and empty. Click listeners build route point arrays, open nearby search, sharing, feedback
 * and the map, manage favorites and home-screen shortcuts, and dial the phone; reset clears the
 * POI and flags for the next use.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.MRoutePoisInfo;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.OutCallActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.nearby.action.NearbyAction;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.option.bean.UmengFeedBackBean;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.action.RouteAction;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.share.ShareAction;
import com.ellaza.android.trybuynavi.share.model.ShareModel;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;
import com.ellaza.android.trybuynavi.util.Utils;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one POI at a time in poiObj and every listener reads it, so registerListener and then
 * setViewData must run before any click or handler message.
 */
public class OptionDetailViewEvent extends ViewEventAbs {
	public static final String TAG = "PoiDetailViewEvent";

	/**
	 * Message codes posted to mhandler; refreshView switches on the same values, so the literal
	 * 101 the handler passes matches GOT_POI_DETAIL, while POI_NULL and IMAGE_DATA_FAIL have no
	 * refreshView case and change nothing.
	 */
	private static final int IMAGE_DATA_FAIL = 1002;
	private static final int IMAGE_DATA = 1001;
	private static final int GOT_POI_DETAIL = 101;
	private static final int GOT_IMAGE_DATA = 100;
	private static final int GOT_POI_WEB = 102;
	private static final int POI_NID_DATA = 103;
	private static final int NULL_OBJ = 404;
	private static final int POI_NULL = 1011;
	private static final int WEB_NULL = 1021;
	/**
	 * Kept only so storeUIData can save it and reStoreUIData can pass it back to setViewData.
	 */
	private OPTION_VIEW_TYPE optionInfo;
	private TitleBar optionTopView;
	private OptionDetailView optionDetailView;
	private POIObject poiObj;
	/**
	 * Written by favoritedRefresh and checkFavorite; stays null until one of them runs.
	 */
	private Boolean isFavorited;// 是否已经收藏
	/**
	 * Web page address built from the POI's nid in dealPoiDetailResult, then read by the loadWeb
	 * thread and by showWebKit. In validStatusCode, new URL(...) still names the java.net class,
	 * not this field.
	 */
	private String URL;
	
	/**
	 * Last toast from showToast, cancelled before a new one is shown and when leaving the page.
	 */
	private Toast toast;
	/**
	 * Image download thread from showImgList; back interrupts it, and the download loop checks the
	 * interrupt flag before each image.
	 */
	private Thread showImageThread;
	private String savedOfenAddressName;
	/**
	 * Set by the feedback button and shown as the first choice in showSendErrorDialog.
	 */
	private String tipError;
	/* 快捷按钮监听 **/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewPara vp = new ViewPara();
			switch (v.getId()) {
			case R.id.ui8_optiondetail_setstart:// 设为起点
				// With an existing route its start, end and via points are carried over, so only
				// the tapped slot changes.
				MRouteInfo routeInfo = NaviManager.getNaviManager()
						.getNaviController().getRouteInfo();
				if (routeInfo != null && routeInfo.getRoutePoisInfo() != null) {
					MRoutePoisInfo routePoisInfo = routeInfo.getRoutePoisInfo();
					MPoiObject poiObject;
					POIObject[] pois;
					vp.setActionType(393225);
					if (routePoisInfo != null
							&& routePoisInfo.getViaPois()!=null
							&& routePoisInfo.getViaPois().size() > 0) {
						// Two leading slots plus the via points; with 2 via points the array has 4
						// entries, the via points at 2 and 3.
						pois = new POIObject[routePoisInfo.getViaPois().size() + 2];
						for (int i = 0; i < routePoisInfo.getViaPois().size(); i++) {
							poiObject = routePoisInfo.getViaPois().get(i);
							pois[i + 2] = PoiTransferUtil.transferToPOI(poiObject);
						}
					} else {
						pois = new POIObject[2];
					}
					// This POI replaces the start while the route's end is kept.
					pois[0] = poiObj;
					pois[1] = PoiTransferUtil.transferToPOI(routePoisInfo.getEndPoi());
					vp.setObj(pois);
					sendActionAndPushHistory(vp, RouteAction.class);
				}else {
					Log.e("result", "clcik start  null");
					// No route yet, so only this POI is sent, under a different action type than
					// the array form.
					vp.setActionType(393217);
					vp.setObj(poiObj);
					sendActionAndPushHistory(vp, RouteAction.class);
				}
				break;

			case R.id.ui8_optiondetail_setend:// 设为终点
				MRouteInfo routeInfo1 = NaviManager.getNaviManager()
						.getNaviController().getRouteInfo();
				if (routeInfo1 != null && routeInfo1.getRoutePoisInfo() != null) {
					MRoutePoisInfo routePoisInfo = routeInfo1.getRoutePoisInfo();
					MPoiObject poiObject;
					POIObject[] pois;
					vp.setActionType(393225);
					if (routePoisInfo != null
							&& routePoisInfo.getViaPois()!=null
							&& routePoisInfo.getViaPois().size() > 0) {
						pois = new POIObject[routePoisInfo.getViaPois().size() + 2];
						for (int i = 0; i < routePoisInfo.getViaPois().size(); i++) {
							poiObject = routePoisInfo.getViaPois().get(i);
							pois[i + 2] = PoiTransferUtil.transferToPOI(poiObject);
						}
					} else {
						pois = new POIObject[2];
					}
					// The route's start is kept and this POI becomes the end.
					pois[0] = PoiTransferUtil.transferToPOI(routePoisInfo.getStartPoi());
					pois[1] = poiObj;
					vp.setObj(pois);
					sendActionAndPushHistory(vp, RouteAction.class);
				}else {
					vp.setActionType(393221);
					vp.setObj(poiObj);
					sendActionAndPushHistory(vp, RouteAction.class);
				}
				break;

			case R.id.ui8_optiondetail_setpass:// 设为途经点
				MRouteInfo routeInfo11 = NaviManager.getNaviManager()
						.getNaviController().getRouteInfo();
				if (routeInfo11 != null && routeInfo11.getRoutePoisInfo() != null) {
					MRoutePoisInfo routePoisInfo = routeInfo11.getRoutePoisInfo();
					MPoiObject poiObject;
					POIObject[] pois;
					vp.setActionType(393225);
					// A via point is added only while fewer than three exist; e.g. with 2 existing
					// via points the array has 5 entries and this POI lands at index 4.
					if (routePoisInfo == null
							|| routePoisInfo.getViaPois()==null 
							|| routePoisInfo.getViaPois().size() < 3) {
						// 起始终点+自己 或是 起始终点+以前的途经点+自己
						if ((routePoisInfo != null
								&& routePoisInfo.getViaPois()!=null
								&& routePoisInfo.getViaPois().size() > 0)) {
							pois = new POIObject[routePoisInfo.getViaPois()
									.size() + 3];
							for (int i = 0; i < routePoisInfo.getViaPois()
									.size(); i++) {
								poiObject = routePoisInfo.getViaPois().get(i);
								pois[i + 2] = PoiTransferUtil.transferToPOI(poiObject);
							}
							pois[routePoisInfo.getViaPois().size() + 2] = poiObj;
						}else {
							// No via points yet: start, end, then this POI at index 2.
							pois = new POIObject[3];
							pois[2] = poiObj;
						}
						pois[0] = PoiTransferUtil.transferToPOI(routePoisInfo.getStartPoi());
						pois[1] = PoiTransferUtil.transferToPOI(routePoisInfo.getEndPoi());
						vp.setObj(pois);
						sendActionAndPushHistory(vp, RouteAction.class);
					}else {
						Toast.makeText(context, "最多只能添加三个途经点", Toast.LENGTH_SHORT).show();
					}
				}else {
					// No route yet: the POI is sent alone with the array action type and an extra
					// arg1 code.
					vp.setActionType(393225);
					vp.arg1 = 393233;
					vp.setObj(poiObj);
					sendActionAndPushHistory(vp, RouteAction.class);
				}
			default:
				break;
			}
		}

	};

	public OptionDetailViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	/**
	 * Clicks are handled by the listener fields instead of this override.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
		
	}

	/**
	 * Tri-state per content kind: -1 not known yet, 0 nothing to show, 1 content found; reset
	 * returns all three to -1.
	 */
	private int imageFlag=-1;
	private int introduceFlag=-1;
	private int webFlag=-1;
	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		optionTopView = (TitleBar) v.findViewById(R.id.option_top_layout);
		optionTopView.setOnActionListener(new TitleBar.OnActionListener() {

			@Override
			public void onClickRight() {
				
				// Reports leaving this page to the statistics call before switching to the map.
				MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.POIDetailActivity");
				goMap();
			}

			@Override
			public void onClickLeft() {
				back();
			}
		});
		optionDetailView = (OptionDetailView) v.findViewById(R.id.option_detail_layout);
		optionDetailView.setBtnClickListener(btnListener);
		v.findViewById(R.id.option_navi_id).setOnClickListener(viewListener);
		v.findViewById(R.id.option_nearby_id).setOnClickListener(viewListener);
		v.findViewById(R.id.option_share_id).setOnClickListener(viewListener);
		v.findViewById(R.id.feedback_id).setOnClickListener(viewListener);
		
		// The shortcut entry shares viewListener with the bottom buttons, while the three route
		// buttons use clickListener.
		v.findViewById(R.id.ll_shortcut_navi).setOnClickListener(viewListener);
		// 快捷按钮编辑的监听
		v.findViewById(R.id.ui8_optiondetail_setstart).setOnClickListener(
				clickListener);
		v.findViewById(R.id.ui8_optiondetail_setend).setOnClickListener(
				clickListener);
		v.findViewById(R.id.ui8_optiondetail_setpass).setOnClickListener(
				clickListener);
		
	}
	
	@Override
	public void registerListener(Dialog dialog) {
		
	}
	/**
	 * A null obj leaves the screen unchanged. POIs whose name starts with the "my location" label
	 * show only that label, but favoritedRefresh then resets the title to getFitName, so the final
	 * title comes from there.
	 */
	public void setViewData(OPTION_VIEW_TYPE optionInfo,Object obj){
		if(obj != null){
			this.poiObj = (POIObject) obj;
			this.optionInfo = optionInfo;
			//判断是否是我的位置
			if(poiObj.getName().trim().startsWith(context.getResources().getString(R.string.mypoi))){
				optionTopView.setTitle(context.getResources().getString(R.string.mypoi));
				optionDetailView.setDesInfo(context.getResources().getString(R.string.mypoi), poiObj.getAddress(), poiObj.getPhone());
			}else{
				optionTopView.setTitle(poiObj.getName());
				optionDetailView.setDesInfo(poiObj.getName(), poiObj.getAddress(), poiObj.getPhone());
			}
			favoritedRefresh();//是否收藏
			setDistance();//距离
			oftenAddressRefresh();//常用地址
			// Starts loading detail content only after the static fields are shown.
			checkPoiDetail();
		}
		
	}
	/** 获取Poi的Nid **/
	private void requestPOINid(){
		FuncPara para = new FuncPara();
		para.arg1 = 300;
		SearchManager.OFFLINE = false;
		para.setActionType(2002);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 6);
		bundle.putString("poi_label", poiObj.getName());
		bundle.putInt("latitude", poiObj.getLat());
		bundle.putInt("lontitude", poiObj.getLon());
		bundle.putBoolean("search_type", false);
		para.setObj(bundle);
		sendAction(para, SearchAction.class);
	}
	
	@Override
	public void doRefreshView(ViewPara viewPara) {
		if (viewPara.arg1 == 1) {
			dealPoiDetailResult(viewPara.obj);
		}else if (viewPara.arg1==3) {
			dealPoiInverseGeo(viewPara.obj);
		}else {
			dealPoiNidResult(viewPara.obj);
		}
	}
	/** 得到RegionName  然后继续获取POI详情*/
	private void dealPoiInverseGeo(Object obj){
		POIObject tmp = (POIObject)obj;
		if (tmp!=null) {
			poiObj.setRegionName(tmp.getCity());
			//避免被重置
			if (StringUtil.isNull(poiObj.getAddress())) {
				poiObj.setAddress(tmp.getAddress());
			}
			requestPOIDetail();
		}else {
			mhandler.sendEmptyMessage(NULL_OBJ);
		}
	}
	/** 处理返回的Nid信息 */
	private void dealPoiNidResult(Object obj){
		if (obj!=null) {
			Bundle bundle = (Bundle)obj;
			POIObject tmp = (POIObject)bundle.getSerializable("data");
			if (tmp!=null) {
				poiObj = tmp;
			}
			favoritedRefresh();//收藏状态
			if (poiObj!=null) {
				//获得名字,地址，电话
				optionDetailView.setDesInfo(poiObj.getName(), poiObj.getAddress(), poiObj.getPhone());
				if (!StringUtil.isNull(poiObj.getNid())) {
					//去获取Poi详情
					requestPOIDetail();
					return;
				}
			}	
		}
		//这样去显示空页面
		mhandler.sendEmptyMessage(NULL_OBJ);
	}
	/** 验证Poi的信息，是否重置原有的 **/
	private void validPoiInfo(POIObject poi){
		//更新地址，避免被重置
		if (StringUtil.isNull(poiObj.getAddress())) {
			poiObj.setAddress(poi.getAddress());
		}
		poiObj.setImagePath(poi.getImagePath());
		poiObj.setDetail(poi.getDetail());
		poiObj.setLink(poi.getLink());
		poiObj.setPhone(poi.getPhone());
		
	}

	/** 处理Poi详情的结果 **/
	public void dealPoiDetailResult(Object obj) {
		POIObject tmp = (POIObject)obj;
		//把原有的信息互补进来
		if (tmp!=null) {
			validPoiInfo(tmp);
		}
		//用户体验，替换原始数据
		optionDetailView.setDesInfo(poiObj.getName(), poiObj.getAddress(), poiObj.getPhone());
		//显示照片，周边有
		if (poiObj.getImagePath() != null && poiObj.getImagePath().size()!=0) {
			// Only the first path is tested; a blank first entry counts as no images even if later
			// entries exist.
			if (!"".equals(poiObj.getImagePath().get(0).trim())) {
				mhandler.sendEmptyMessage(GOT_IMAGE_DATA);
				imageFlag =1;
			}else {
				imageFlag =0;
			}
		}else {
			imageFlag =0;
		}
		// An empty detail or a single space counts as no intro; other whitespace-only text counts
		// as content.
		if (poiObj.getDetail() != null && !"".equals(poiObj.getDetail()) && !" ".equals(poiObj.getDetail())) {
			mhandler.sendEmptyMessage(GOT_POI_DETAIL);//显示简介
			introduceFlag =1;
		}else{
			introduceFlag =0;
			mhandler.sendEmptyMessage(POI_NULL);
		}
		
		if (poiObj.getNid()!=null) {
			//去加载Web数据
			URL = "http://life.ellaza.com/poi/nid.do?ver=2.0&nid="+ poiObj.getNid();
			loadWeb();
		}else{
			webFlag =0;
			mhandler.sendEmptyMessage(WEB_NULL);
		}
		checkLoadResult();
	}
	/** 检验Web内容，是否有数据 **/

	private synchronized void checkLoadResult() {
		//全部完成
		if (! (imageFlag==-1||introduceFlag==-1||webFlag==-1)) {
			if (imageFlag==0 && introduceFlag==0 && webFlag==0) {
				mhandler.sendEmptyMessage(NULL_OBJ);
				return;
			}
		}
	}

	/** 加载Web内容 **/

	private void loadWeb() {
		// 避免网络阻塞
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (validStatusCode(URL)) {
					mhandler.sendEmptyMessage(GOT_POI_WEB);
					webFlag =1;
				}else {
					mhandler.sendEmptyMessage(WEB_NULL);//显示空
					webFlag =0;
				}
				checkLoadResult();
			}
		}).start();
	}
	
	/** 获取是否收藏，刷新UI **/
	private void favoritedRefresh() {
		isFavorited = FavoriteProviderUtil.isFavorite(context,
				poiObj);
		optionTopView.setTitle(poiObj.getFitName());
		optionDetailView.isFavorited(isFavorited, poiObj);
	}
	
	/** 获取是否快速设置，刷新UI **/
	private void oftenAddressRefresh(){
		optionDetailView.isOftenAddSetted(poiObj);
	}

	/** 计算距离，设置界面数据**/
	private void setDistance() {
		if ((poiObj.getDis() == 0)) {
			optionDetailView.setDistance(false, poiObj.getDirection());
		} else {
			String distance = Utils.formatKM(poiObj.getDis()).replace("公里",
					"km").replace("米", "m");
			optionDetailView.setDistance(true, poiObj.getDirection()+distance);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOT_IMAGE_DATA:// 获取图片信息
				refreshView(100, poiObj);
				break;
			case GOT_POI_DETAIL:// 获取到详细信息,刷新UI
				refreshView(101, poiObj);
				break;
			case GOT_POI_WEB:// 获取到Web内容，刷新UI
				refreshView(102, poiObj);
				break;
			case POI_NID_DATA:// 获取到Poiid内容，刷新UI

				showPoiInfo();
				break;
			case NULL_OBJ:// 进来显示为空
				refreshView(404, null);
				break;
			case IMAGE_DATA:// 显示图片
				// msg.obj carries the image list, but refreshView reads the list from poiObj
				// instead.
				refreshView(1001,msg.obj);
				break;
			case IMAGE_DATA_FAIL:// 图片获取失败
				refreshView(1002,msg.obj);
				break;
			case POI_NULL:// 详细信息无内容
				refreshView(1011, null);
				break;
			case WEB_NULL:// Web无内容 
				refreshView(1021, null);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void refreshView(int type, Object obj) {
		switch (type) {
		case GOT_IMAGE_DATA:
			showImgList();
			break;
		case GOT_POI_DETAIL:
			showDetail();
			break;
		case GOT_POI_WEB:
			showWebKit();
			break;
		case NULL_OBJ:
			showNotFound();
			break;
		case IMAGE_DATA:
			showPicture(poiObj.getImagePath());
			break;
		case WEB_NULL:
			optionDetailView.detail.setVisibility(View.GONE);
			break;
		default:
			break;

		}
	}
	
	/** 显示什么都没找到的页面 **/
	private void showNotFound(){
		showPoiInfo();
		optionDetailView.showNotFound();
	}
	/**
	 * Coming from the map with more history than this page, it simply goes back; otherwise it
	 * opens the map with a one-item list holding this POI and index 0, with track mode switched
	 * off first.
	 */
	private void goMap(){
		// 地图层
		if (viewPara.srcTag.toString().equals(MapAction.class.getName())&&getHistorySize()!=1) {
			goBack();
		}else {
			ArrayList<POIObject> poiList = new ArrayList<POIObject>();
			poiList.add(poiObj);
			Object[] objs = { poiList, 0 };
			ViewPara vp = new ViewPara();
			vp.actionType = 1073742825;
			vp.arg1 = 1004;
			vp.obj = objs;
			((NaviApplication)context.getApplicationContext()).setTrackMode(false);
			sendActionAndPushHistory(vp, MapAction.class);
		}
	}
	
	/** 快捷按钮监听
	 * **/
	View.OnClickListener viewListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			ViewPara vp = new ViewPara();
			switch (v.getId()) {
			case R.id.option_nearby_id:// 附近查找
				vp.setActionType(1073741826);
				vp.setObj(poiObj);
				sendActionAndPushHistory(vp, NearbyAction.class);
				MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.POIDetailActivity");
				break;
			case R.id.option_navi_id:// 空中俯瞰
				vp.setActionType(1073742825);
				// The bird's-eye button sends a one-element array holding this POI to the map.
				POIObject[] l = new POIObject[]{poiObj};
				if (l == null || l.length == 0) {
					showToast(context, "不能导航，当前中心点信息不全");
					return;
				}
				vp.setObj(l);
				vp.arg1 = 1002;
				vp.arg2 = 3001;
				((NaviApplication)context.getApplicationContext()).setTrackMode(false);
				sendActionAndPushHistory(vp, MapAction.class);
				MapbarExternal.onPause(context,	"com.ellaza.android.trybuynavi.POIDetailActivity");
				break;
			case R.id.option_share_id:// 分享
				String str = "不认路就用图吧导航，我分享了:" + poiObj.getName();
				// Coordinates are stored as integers scaled by 100000, e.g. a latitude of 3990000
				// becomes 39.9 in the link.
				String url = "http://www.ellaza.com/maps?q="+ (poiObj.getLat() / 100000.0) + ","+ (poiObj.getLon() / 100000.0) + "&z=14&isCust=0";
				startNewShare(str, url);
				MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.POIDetailActivity");
				break;
			case R.id.feedback_id:// 错误反馈
				//用友盟接口做反馈

				//判断是否是我的位置
				if (poiObj.getName().trim().startsWith(context.getResources().getString(R.string.mypoi))) {
					tipError = "位置报错";
				}else {
					tipError = "信息错误";
				}
				
				UmengFeedBackBean umengFeedBackBean = new UmengFeedBackBean();
				umengFeedBackBean.setPoiCity(poiObj.getCity());
				umengFeedBackBean.setPoiAddr(poiObj.getAddress());
				umengFeedBackBean.setPoiCoordinate(poiObj.getLon() + ","+ poiObj.getLat());
				umengFeedBackBean.setPoiName(poiObj.getName());
				umengFeedBackBean.setPoiPhone(poiObj.getPhone());
				
				String fbType = "";
				if (poiObj.getName().trim().startsWith(context.getResources().getString(R.string.mypoi))) {
					fbType = "我的位置";
				}else {
					fbType = "poi";
				}
				umengFeedBackBean.setFbType(fbType);
				
				vp.setObj(umengFeedBackBean);
				vp.setActionType(11);
				// The feedback screen opens only when the POI has an address and the network is
				// up; each other case shows a toast instead.
				if (poiObj.getAddress() == null) {
					Toast.makeText(context, "未获取地址,请在地图上重新获取地址!", Toast.LENGTH_SHORT).show();
				}else {
					if (!NetInfoUtil.getInstance().isNetLinked()) {
						Toast.makeText(context, "网络错误,请检查网络后重试!", Toast.LENGTH_SHORT).show();
					}else {
						Utils.startFeedBackActivity(context, umengFeedBackBean);
					}
				}
				break;
			case R.id.ll_shortcut_navi:// 导航快捷
				// A POI already saved as a navi shortcut is updated, otherwise inserted with
				// category 5; a return of 0 means success and only then is the home-screen
				// shortcut created, while any other value shows the failure toast.
				if (poiObj != null && !StringUtil.isNull(poiObj.getName())) {
					// 判断是否已经添加了导航快捷
					boolean navi = FavoriteProviderUtil.getSaveShortNaviName(context, poiObj);
					int type = -1;
					if (navi) {
						type = FavoriteProviderUtil.updateShortCutData(context,poiObj, -1);
						if (type != 0) {
							showToast(context, context.getResources().getString(R.string.navi_shortcut_fail));
						}
					} else {
						type = FavoriteProviderUtil.insertPoiData(context, poiObj,5, -1);
					
					if (type != 0) {
						showToast(context, context.getResources().getString(R.string.navi_shortcut_fail));
					}
				}
					if (type == 0) {
						addShortCut(poiObj.getName(), 2);
				}
					// Clears the "new" marker on the detail view once a shortcut was tried.
					if (optionDetailView!=null&&optionDetailView.findViewById(R.id.iv_detail_new).getVisibility()==View.VISIBLE) {
					optionDetailView.setDetailNew();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/** 添加桌面快捷方式 **/
	private void addShortCut(String name,int flag) {
		try {
			Intent intent = new Intent(context,OutCallActivity.class);
			intent.setAction("com.ellaza.android.trybuynavi.navishortcut");
			intent.putExtra("name", name);
			intent.putExtra("flag", flag);
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name.trim()+context.getResources().getString(R.string.navi_shortcut_name));
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(context,R.drawable.shortcut_icon));
			shortcutIntent.putExtra("duplicate", false); // 不允许重复创建
			context.sendBroadcast(shortcutIntent);
			Toast.makeText(context, context.getResources().getString(R.string.toast_navi_shortcut), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			showToast(context, context.getResources().getString(R.string.navi_shortcut_fail));
			e.printStackTrace();
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		poiObj=null;
		imageFlag=-1;
		introduceFlag=-1;
		webFlag=-1;
		optionDetailView.introduce_lay.setVisibility(View.GONE);
		optionDetailView.introduceView.setVisibility(View.GONE);
		optionDetailView.detail.setVisibility(View.GONE);
		optionDetailView.pictureListView.setVisibility(View.GONE);
		optionDetailView.img_list.setVisibility(View.GONE);
	}
	
	/** 底部控制条点击事件 **/
	View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_poi_info_favorite:// 收藏
				if (checkFavorite()) {
					delFavorite();// 取消收藏
				} else {
					showRenameDialog();// 打开收藏输入框
				}
				break;
			case R.id.iv_poi_info_favorite_top:
				if (checkFavorite()) {
					delFavorite();// 取消收藏
				} else {
					showRenameDialog();// 打开收藏输入框
				}
				break;
			case R.id.iv_poi_info_favorite:
				if (checkFavorite()) {
					delFavorite();// 取消收藏
				} else {
					showRenameDialog();// 打开收藏输入框
				}
				break;
			case R.id.phone_layout:// 电话
				doCall();// 拨打电话
				break;

			case R.id.option_share_layout:// 分享
				// Unlike the bottom-bar share, the link is folded into the share text and an empty
				// url is passed.
				String str = "不认路就用图吧导航，我分享了:" + poiObj.getName() + ",";
				String url = "http://www.ellaza.com/maps?q=" + (poiObj.getLat() / 100000.0) + ","
						+ (poiObj.getLon() / 100000.0) + "&z=14&isCust=0";
				startNewShare(str + url, "");
				break;

			default:
				back();
				break;
			}
		}
	};
	
	@Override
	public Object storeUIData() {
		// Saved as [optionInfo, poiObj]; reStoreUIData reads the same two slots in that order.
		return new Object[]{optionInfo,poiObj};
	}

	@Override
	public void reStoreUIData(Object obj) {
		Object[] para = (Object[])obj;
		OPTION_VIEW_TYPE optionType = (OPTION_VIEW_TYPE)para[0];
		POIObject poi = (POIObject)para[1];
		// Goes through setViewData, so restoring reloads the details and a null POI leaves the
		// screen unchanged.
		setViewData(optionType, poi);
	}
	
	/** 键盘的返回 **/
	@Override
	public boolean keyBack() {
		// Returning true marks the key as handled after navigating back.
		back();
		return true;
	}
	
	/** 返回键的监听 **/
	public void back() {
		// Cancels the toast and interrupts the image download before leaving so neither outlives
		// the page.
		MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.POIDetailActivity");
		if (toast!=null)
			toast.cancel();
		if (showImageThread != null) {
			try {
				showImageThread.interrupt();
			} catch (Exception e) {
			}
		}

		ViewPara vp = new ViewPara();
		// Boolean set by favoritedRefresh or checkFavorite; null counts as not favorited. The caller receives 0 when
		// favorited and 1 when not.
		if (Boolean.TRUE.equals(isFavorited)) {
			vp.arg1 = 0;
		} else {
			vp.arg1 = 1;
		}
		goBack(vp, false);
	}

	/** 验证状态 **/
	private boolean validStatusCode(String url) {
		// True only for an HTTP 200 reply; any exception, including the 15 second connect timeout,
		// gives false, and the connection is always disconnected.
		boolean result = false;
		HttpURLConnection conn = null;
		try {
			URL urll = new URL(url);
			conn = (HttpURLConnection) urll.openConnection();
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				result = true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	/** 流转文件 **/
	private static void readAsFile(InputStream inSream, File file)
			throws Exception {
		// Copies in 1 KB chunks and closes both streams when done.
		try {
			// The outer finally closes the input stream even when the output file cannot be
			// opened.
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inSream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			} finally {
				outStream.close();
			}
		} finally {
			inSream.close();
		}
	}
	
	/** 显示我的位置 **/
	private void showMyPosition(String distance){
		optionDetailView.showMyPosition(distance);
	}
	
	/** 检查是否有Nid,只要有其中一个 **/
	private void checkPoiDetail(){
		//data = null 显示空的
		if (poiObj==null) {
			mhandler.sendEmptyMessage(NULL_OBJ);
			return;
		}
		//判断是否是我的位置
		if (poiObj.getName().trim().startsWith(context.getResources().getString(R.string.mypoi))) {
			showMyPosition(poiObj.getName().trim().substring(4));
			return;
		}
		showPoiInfo();//先显示自己的信息
		//如果Detail数据以及图片已经获取过,直接返回
		if ((!StringUtil.isNull(poiObj.getDetail())||!StringUtil.isNull(poiObj.getImagePath()))) {
				mhandler.sendEmptyMessage(GOT_IMAGE_DATA);
				mhandler.sendEmptyMessage(GOT_POI_DETAIL);
		}else {
			if (!StringUtil.isNull(poiObj.getNid())&&!StringUtil.isNull(poiObj.getRegionName())) {
				requestPOIDetail();
			}else if(!StringUtil.isNull(poiObj.getNid())&&StringUtil.isNull(poiObj.getRegionName())){
				requestPOICity();//请求城市
			}else {
				requestPOINid();//非收藏过来的，并不知道nid
			}
		}
	}
	
	/** 得到POi的Regionname,就是city,然后去获取详情*/
	private void requestPOICity(){
		SearchManager.OFFLINE = false;
		FuncPara fp = new FuncPara();
		fp.actionType = 83;
		fp.obj = poiObj;
		fp.arg2 = 300;
		sendAction(fp);
	}
	/** 获取Poi 的详情，设置为在线获取 **/
	private void requestPOIDetail(){
		SearchManager.OFFLINE = false;
		FuncPara fp = new FuncPara();
		fp.actionType = 12;
		fp.obj = poiObj;
		fp.arg2 = 300;
		sendAction(fp);
	}

	/** 显示加载中的请稍等 **/
	private void showLoading() {
		optionDetailView.showLoading();
	}

	/** 显示Toast **/
	private Toast showToast(Context context, String message) {
		if (toast!=null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}

	/** 显示图片 **/
	void showImgList() {
		 final List<String> imgList = poiObj.getImagePath();
		if (imgList != null && imgList.size() > 0) {
			// 判断是否有sdcard
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				
				final int length = imgList.size();
				
				showImageThread = new Thread(new Runnable() {
					public void run() {
						try {
							File f = new File(SdcardExtendUtil.getSdcardMapbarPath()+ "poi/image");
							if (!f.exists()) {
								f.mkdirs();
							}
							for (int i = 0; i < length && !Thread.currentThread().isInterrupted(); i++) {
								String path = imgList.get(i);
								String imagepath = SdcardExtendUtil.getSdcardMapbarPath()+ "poi/image"	+ path.substring(path.lastIndexOf("/"));
								URL aryURI = new URL("http://img.ellaza.com/maplite/mapbank/poidetail/"+ imgList.get(i));
								HttpURLConnection conn = (HttpURLConnection) aryURI.openConnection();
								conn.setDoInput(true);
								conn.connect();
								InputStream is = conn.getInputStream();
								readAsFile(is, new File(imagepath));
								Message msg = new Message();
								msg.obj = imgList;
								msg.what = IMAGE_DATA;
								mhandler.sendMessage(msg);
							}
						} catch (Exception e) {
							mhandler.sendEmptyMessage(IMAGE_DATA_FAIL);
						}
					}
				});
				showImageThread.start();
			}
		}
		mhandler.sendEmptyMessage(1002);
	}
	
	/** 显示简介 **/
	private void showDetail() {
		showPoiInfo();
		String detail = poiObj.getDetail();
		if (StringUtil.isNull(detail)) {
			optionDetailView.introduce_lay.setVisibility(View.GONE);
		}else {
			detail = detail.replaceAll("<br>", "\n\n");
			optionDetailView.introduce_lay.setVisibility(View.VISIBLE);
			optionDetailView.introduceView.setVisibility(View.VISIBLE);
			optionDetailView.introduceView.setText(detail);
		}
	}

	/** 显示优惠券等 **/
	private void showWebKit() {
		final WebSettings webSettings = optionDetailView.detail.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		optionDetailView.detail.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.setVisibility(View.GONE);
				optionDetailView.webViewLay.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView's own handling: links without "guid=" are
				// loaded here, and links with it are not loaded. The guid parameter is stripped,
				// e.g. "x?a=1&guid=7&b=2" gives "x?a=1&b=2", and "x?a=1&guid=7" drops the
				// separator before it, giving "x?a=1".
				if (url != null && url.contains("guid=")) {
					String temp = url.substring(url.indexOf("guid="));
					String newUrl = "";
					if (temp.indexOf('&') != -1) {
						temp = temp.substring(
								temp.substring(0, temp.indexOf('&'))
										.length() + 1, temp.length());
						newUrl = url.substring(0, url.indexOf("guid="))
								+ temp;
					} else {
						newUrl = url.substring(0, url.indexOf("guid=") - 1);
					}
					Uri uri = Uri.parse(newUrl);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		// Loads the address built in dealPoiDetailResult.
		optionDetailView.detail.loadUrl(URL);

		optionDetailView.webViewLay.setVisibility(View.VISIBLE);
	}
	
	/** 显示错误反馈页面 **/
	public void showSendErrorDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		LayoutInflater inflater = LayoutInflater.from(context);
		View modeView = inflater.inflate(
				R.layout.option_send_error_dialog, null);
		dialog.setContentView(modeView);
		TextView wrongInfo = (TextView)modeView.findViewById(R.id.item_error_info_1);
		wrongInfo.setText(tipError+"");
		View wrongPlace = modeView.findViewById(R.id.item_error_info_2);
		View.OnClickListener col = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int positon = 0;
				ViewPara vp = new ViewPara();
				switch (v.getId()) {
				case R.id.item_error_info_1:
					positon = 0;	
					//判断是否是我的位置
					if (poiObj.getName().trim().startsWith(context.getResources().getString(R.string.mypoi))) {
						positon = 1;
					}
					break;
				case R.id.item_error_info_2:
					positon = 2;
					break;
				default:
					break;
				}
				dialog.cancel();
				vp.arg1 = 2;
				vp.arg2 = positon;
				vp.setObj(poiObj);
				vp.setActionType(11);
				sendActionAndPushHistory(vp, OptionAction.class);
				MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.POIDetailActivity");
			}
		};
		wrongInfo.setOnClickListener(col);
		wrongPlace.setOnClickListener(col);
		
	}
	
	/** 跳出重命名的对话框 **/
	private void showRenameDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View modeView = inflater.inflate(R.layout.option_oftenadress_rename_dialog, null);
		final EditText searchKey = (EditText) modeView.findViewById(R.id.option_oftenaddress_rename);
		searchKey.setText(poiObj!=null?poiObj.getName():"");
		final Dialog dialog = new Dialog(context, R.style.dialog);
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(modeView);
		dialog.setCancelable(true);
		dialog.show();
		//set up dialog
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) dialog.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchKey, 0);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String newName = searchKey.getText().toString();
						if (newName != null && !newName.equals("")) {
							if (doFavorite(newName))
								dialog.cancel();
						} else
							showToast(dialog.getContext(), "输入的名字不能为空");
					}
				});
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
	}

	/* 是否已被收藏 **/
	private boolean checkFavorite() {
		// Refreshes isFavorited from the provider so later reads such as back see the current
		// state.
		isFavorited = FavoriteProviderUtil.isFavorite(context, poiObj);
		return isFavorited;
	}

	/* 取消收藏 **/
	private void delFavorite() {
		// Deletes under category 1, the same category doFavorite inserts with.
		FavoriteProviderUtil.deleteDataByUniquenessAndCategory(context, poiObj, 1);
		showToast(context, "已经取消收藏");
		favoritedRefresh();
	}

	/* 执行收藏操作 **/
	private boolean doFavorite(String poiName) {
		boolean result = true;
		poiObj.setCustomName(poiName);
		int i = FavoriteProviderUtil.insertPoiData(context, poiObj, 1, -1);
		if (i==0) {
			showToast(context, "收藏成功");
			favoritedRefresh();
		}else if(i==1){
			showToast(context, "该名字已经存在，请重新输入。");
			result = false;
		}else {
			showToast(context, "收藏错误，请检查手机设置");
			result = false;
		}
		return result;
	}
	
	/** 分享至第三方 **/
	private void startNewShare(String name, String url) {
		ViewPara para = new ViewPara();
		para.setActionType(1024);
		ShareModel model = new ShareModel();
		model.setName(name);
		model.setmUrl(url);
		para.setObj(model);
		sendActionAndPushHistory(para, ShareAction.class);
		MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.POIDetailActivity");
	}
	
	/** 打开电话页面 **/
	private void doCall() {
		try {
			String telNumber = optionDetailView.getPhoneNum().trim();
			if (StringUtil.isNull(telNumber)||"暂无电话".equals(telNumber)) {
				Toast.makeText(context, "暂无电话", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + optionDetailView.getPhoneNum()));
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 显示POI的信息 **/
	private void showPoiInfo(){
		optionDetailView.showPoiInfo();
	}
	
	/** 图片展示 **/
	private void showPicture(List<String> imgList){
		if (imgList==null) {
			optionDetailView.hiddlePictureList();
		}else {
			optionDetailView.showPictureList();
			//显示文件中的图片
			optionDetailView.img_list.setVisibility(View.VISIBLE);
			optionDetailView.img_list.setAdapter(new GalleryAdapter(context, optionDetailView.img_list,imgList));
		}
	}
}
