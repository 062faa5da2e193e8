/*
 * Drives the search input screen: it wires the view's action callbacks and keyword suggestions,
 * picks the city to search in, sends offline or online search requests, and turns each answer into
 * either a toast or a move to the result list. doSearch stores a fresh aTask_key and start time
 * while a progress dialog shows; refreshView(1000) then hands the answer to refreshData, which
 * acts only if the key still matches. Cancelling the dialog sends a cancel and sets the key to -1.
 * cityname is static, so the chosen city is shared by every instance and read again by each
 * search, online suggestion and label refresh.
 */
package com.ellaza.android.trybuynavi.search.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.framework.Global;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.nearby.action.NearbyAction;
import com.ellaza.android.trybuynavi.pojo.CityInfo;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.search.module.constants.SearchConstants;
import com.ellaza.android.trybuynavi.search.view.widget.ISCHConditionView;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.service.SuggestionProviderUtil;
import com.ellaza.android.trybuynavi.util.widget.suggest.SuggestAble;
import com.ellaza.android.trybuynavi.util.widget.suggest.SuggestView;
import com.ellaza.android.trybuynavi.util.widget.suggest.SuggestionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description:   搜索输入页面事件类
 */
public class SCHConditionViewEvent extends SearchViewEventAbs implements
		DialogInterface.OnCancelListener {
	/**
	 * Key of the search in flight; refreshData ignores results tagged with any other key, and
	 * onCancel sets it to -1.
	 */
	private int aTask_key;
	private ProgressDialog searchPro;
	private ISCHConditionView mParentView;
	/**
	 * Static and reused by showToast, so a new message replaces the shown one instead of queueing
	 * behind it.
	 */
	private static Toast unDeleteToast;
	
	private String key;
	private List<POIObject> itemList;
	
	/**
	 * Set by doSearch; refreshData treats results that arrive more than 30000 ms later as failed.
	 */
	private static long onlineSearchTimeStart;
	/**
	 * City used for every search and for online suggestions; set by refreshCity and
	 * refreshView(1007), starting from the literal shown.
	 */
	private static String cityname = "北京市";

	// 历史搜索历史记录列表
	List<Map<String, String>> historyList;
	
	// 距中心点距离
	private int mRadious = 30;
	
	//用来判断是在线搜索还是离线搜索
	private int searchType;
	
	/**
	 * Receives the view's back, search, navigate, show-on-map and nearby callbacks; attached in
	 * registerListener.
	 */
	private ISCHConditionView.OnActionListener mActionListener = new ViewOnActionListener();
	
	public SCHConditionViewEvent(ModType tag, ViewPara viewPara,
			IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	/**
	 * 注册监听
	 */
	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		// The view must implement ISCHConditionView, or the cast fails; its current edit text is
		// then also treated as a SuggestView.
		mParentView = (ISCHConditionView) v;
		mParentView.setOnActionListener(mActionListener);
		// 输入提示：以前搜索过的关键字（doSearch 存的 mark 5，同周边页），及本页城市中联网提示的地点
		final SuggestView suggest = (SuggestView) mParentView.getCurrentEditText();
		suggest.setProvider(new SuggestAble() {
			@Override
			public List<String[]> getSuggestList(String str) {
				List<String[]> rows = new ArrayList<String[]>();
				// Local suggestions are earlier keywords matching str under mark 5, and each row
				// gets an empty second column.
				for (String s : SuggestionProviderUtil.getAlls(context, str, 5)) {
					rows.add(new String[] { s, "" });
				}
				return rows;
			}

			@Override
			public void getURLSuggestList(String str) {
				// Online suggestions read cityname at call time, so a city change applies to later
				// lookups without registering the provider again.
				suggest.getSuggests(context, SuggestionUtil.SuggestType.TYPE_KEYWORD, cityname, str);
			}
		});
	}

	/** 更换城市页面（CityActivity，由城市标签以 1002 启动）的结果交给 refreshView(1002) */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		// data may be null; refreshCity then returns before touching the city label.
		if (requestCode == 1002) {
			ViewPara vp = new ViewPara();
			vp.setObj(data);
			refreshView(1002, vp);
		}
	}

	@Override
	public boolean keyBack() {
		FrameHelper.hideSoftKeyword(context, mParentView.getCurrentEditText());
		hideProgressbar();
		// The first back press only sets the go-back flag to true, and leaving needs the flag
		// already true; either way the key press is consumed.
		if (!mParentView.getGOBackDirect()) {
			mParentView.setGOBackDirect(true);
		} else {
			MapbarExternal.onPause(context,
					"com.ellaza.android.trybuynavi.SearchActivity");
			// Launched with arg1 4001, the screen returns with arg1 4003 and passes arg2 and arg3
			// back unchanged.
			if (viewPara.arg1 == 4001) {
				ViewPara para = new ViewPara();
				para.arg1 = 4003;
				para.arg2 = viewPara.arg2;
				para.arg3 = viewPara.arg3;
				goBack(para, false);
			} else {
				goBack();
			}
		}
		return true;
	}

	private class ViewOnActionListener implements ISCHConditionView.OnActionListener {
		@Override
		public void onBack() {
			keyBack();
		}
		
		@Override
		public void onSearch(String city, String key) {
			// Blank input after trimming does nothing: no dialog is shown and no request is sent.
			if (city == null || "".equals(city.trim())
					|| key == null || "".equals(key.trim())) {
				// 城市或关键字为空时不搜索
				return;
			}
			
			// Offline (2001) is chosen when local navigation data exists for cityname and either
			// trial data or a valid license is present. Otherwise online (2002) needs a network
			// link, and with neither only a toast is shown. The request is built with the field
			// cityname.
			if (DataManager.checkNaviData(cityname)
					&& (LicenseCheckResult.NaviDataState_TryData || LicenseCheckResult.isLicenseValidate)) {
				showProgressBar(R.string.please_wait);
				searchType = 2001; 
				doSearch(cityname, key, searchType);
			}else if(NetInfoUtil.getInstance().isNetLinked()){
				showProgressBar(R.string.please_wait);
				searchType = 2002; 
				doSearch(cityname, key, searchType);
			}else{
				showToast(context, "\u7f51\u7edc\u6682\u65f6\u65e0\u6cd5\u8fde\u63a5\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5");
			}
		}

		@Override
		public void startNavi(POIObject obj) {
			ViewPara vp = new ViewPara();
			// Sends the POI to MapAction as a one-element array with arg1 1002 and arg2 3001, then
			// turns track mode off.
			vp.setActionType(1073742825);
			vp.arg1 = 1002;
			vp.setObj(new POIObject[] { obj });
			vp.arg2 = 3001;

			sendActionAndPushHistory(vp, MapAction.class);
			((NaviApplication) context.getApplicationContext())
					.setTrackMode(false);
			MapbarExternal.onPause(context,
					"com.ellaza.android.trybuynavi.SearchActivity");
		}
		
		@Override
		public void onItemToMap(POIObject obj) {
			ViewPara poiPara = new ViewPara();
			poiPara.actionType = 1073742825;
			poiPara.arg1 = 1004;
			List<POIObject> poiList = new ArrayList<POIObject>();
			poiList.add(obj);
			
			// obj pairs a one-item list with the number 0.
			poiPara.obj = new Object[] { poiList, 0 };
			((NaviApplication) context.getApplicationContext()).setTrackMode(false);
			
			sendActionAndPushHistory(poiPara, MapAction.class);
			MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SearchActivity");
		}

		@Override
		public void goTONearby() {
			ViewPara ap = new ViewPara();
			// The nearby search starts from the point chosen by checkCenterPoi: either the own
			// position or the converted screen point.
			ap.setObj(checkCenterPoi());
			ap.actionType = 1073741826;
			sendActionAndPushHistory(ap, NearbyAction.class);
	
			MapbarExternal.onPause(context,
					"com.ellaza.android.trybuynavi.SearchActivity");
		}
	}	
	
	/**
	 * At the cursor centre, the position comes from getMyPosPoi and is not stored. Otherwise a
	 * point 30 px from screen point (width / 2, height / 2) is converted and saved with setCenterPoi.
	 */
	private POIObject checkCenterPoi() {
		POIObject poiObject;
		if (NaviManager.getNaviManager().isCursorCener()) {
			poiObject = ((NaviApplication) context
					.getApplicationContext()).getMyPosPoi();
		} else {
			// Angle 90 becomes 90 inside getCursorPostion, so on a 480x800 screen the point is
			// (240, 370).
			Point centerPoint = getCursorPostion(new Point(
					((NaviApplication) context
							.getApplicationContext())
							.getScreenWidth() / 2,
					((NaviApplication) context
							.getApplicationContext())
							.getScreenHeight() / 2), 90,
					NaviManager.getNaviManager()
							.getNaviMapView().getController());
			poiObject = new POIObject();
			poiObject.setLon(centerPoint.x);
			poiObject.setLat(centerPoint.y);
			((NaviApplication) context
					.getApplicationContext()).setCenterPoi(poiObject);
		}
		return poiObject;
	}
	
	/**
	 * Moves center in place by mRadious screen pixels in a direction set by angle, then converts
	 * the result to map coordinates through proj. A non-negative angle is mirrored to 180 - angle
	 * and moves up the screen (y decreases); a negative one becomes 180 + angle and moves down.
	 * Mapped angles of 0, 90 and 180 are set exactly, while others go through cos and sin and are
	 * truncated by the int cast. Example: center (240, 400) at angle 45 maps to 135, so X = -21.21
	 * and Y = 21.21, giving (218, 378).
	 */
	public Point getCursorPostion(Point center, double angle, MapController proj) {
		if (angle >= 0) {
			angle = 180 - angle;
			double rad = Math.PI * angle / 180;
			double X = Math.cos(rad) * mRadious;
			double Y = Math.sin(rad) * mRadious;

			if (angle == 0) {
				center.x = center.x + mRadious;
			} else if (angle == 90) {
				center.y = center.y - mRadious;
			} else if (angle == 180) {
				center.x = center.x - mRadious;
			} else {
				center.x = (int) (center.x + X);
				center.y = (int) (center.y - Y);
			}

		} else {
			angle = 180 + angle;
			double rad = Math.PI * angle / 180;
			double X = Math.cos(rad) * mRadious;
			double Y = Math.sin(rad) * mRadious;
			if (angle == 0) {
				center.x = center.x + mRadious;
			} else if (angle == 90) {
				center.y = center.y + mRadious;
			} else if (angle == 180) {
				center.x = center.x - mRadious;
			} else {
				center.x = (int) (center.x + X);
				center.y = (int) (center.y + Y);
			}
		}
		return proj.screen2World(new PointF(center.x, center.y));
	}
	
	/**
	 * Builds and sends the search request, then saves the keyword as a suggestion with mark 5 for
	 * city and stores city as lastlocationcity in preferences.
	 */
	private void doSearch(String city, String key, int type) {
		this.key = key;
		Bundle bundle = new Bundle();
		FuncPara para = new FuncPara();
		if (type == 2001) {
			// The static flag is set on every call, so it always matches the latest request.
			SearchManager.OFFLINE = true;
			bundle.putBoolean(SearchConstants.SEARCH_TYPE, true);
		} else {
			SearchManager.OFFLINE = false;
			bundle.putBoolean(SearchConstants.SEARCH_TYPE, false);
		}
		// 开始搜索时间
		onlineSearchTimeStart = System.currentTimeMillis();

		para.setActionType(type);
		// A new key per request makes results from earlier searches fail the match in refreshData.
		aTask_key = Global.generateATaskKey();
		para.setaTask_key(aTask_key);

		// 设置serial和搜索参数
		bundle.putInt("serial", FrameHelper.getSerial());
		// Always asks for the first page of 10 results.
		bundle.putInt("page_size", 10);
		bundle.putInt("page_index", 1);
		bundle.putInt("type", 1);
		bundle.putString(SearchConstants.CITY, city);
		bundle.putString(SearchConstants.KEY, key);
		POIObject centerPOI = ((NaviApplication) context
				.getApplicationContext()).getMyPosPoi();
		// The own position is used only when both values are positive; otherwise the fixed pair
		// below is sent.
		if (centerPOI != null && centerPOI.getLat() > 0
				&& centerPOI.getLon() > 0) {
			bundle.putInt(SearchConstants.LATITUDE, centerPOI.getLat());
			bundle.putInt(SearchConstants.LONTITUDE, centerPOI.getLon());
		}
		else {
			bundle.putInt(SearchConstants.LATITUDE, 3990850);
			bundle.putInt(SearchConstants.LONTITUDE, 11639750);
		}
		// sort is 1 when the keyword contains either of the two string resources, else 0.
		if(isOil(key)){
			bundle.putInt(SearchConstants.SEARCH_GASPOI_PRICE, 1);		
		}else{
			bundle.putInt(SearchConstants.SEARCH_GASPOI_PRICE, 0);			
		}
		para.arg1 = 5001;
		para.setObj(bundle);
		sendAction(para);

		// 把关键字写入数据库作为以后搜索联想
		SuggestionProviderUtil.insertSuggestion(context, key,
				5, city);

		// 保存搜索的城市
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastlocationcity", city);
		// commit writes synchronously, and refreshCity reads this value as a fallback.
		editor.commit();

		FrameHelper.hideSoftKeyword(context, mParentView.getCurrentEditText());
	}
	
	private boolean isOil(String key) {
		return key.contains(context.getString(R.string.add_oil)) || key.contains(context.getString(R.string.add_air));
	}
	
	@Override
	public void refreshView(int type, Object obj) {
		// Dispatch by type: 1000 delivers a result, 1001 means the screen resumed, 1002 a city was
		// picked, 1003 the screen is shown first, and 1007 gives a city name directly.
		switch (type) {
		case 1000:
			refreshData((ViewPara) obj);
			break;
		case 1001:
			// Clearing and then requesting focus makes the edit text take focus again on resume.
			mParentView.getCurrentEditText().clearFocus();
			mParentView.getCurrentEditText().requestFocus();
			MapbarExternal.onResume(context,
					"com.ellaza.android.trybuynavi.SearchActivity");
			mParentView.refreshCurrentView();
			break;
		case 1002:
			mParentView.refresh();
			MapbarExternal.onResume(context,
					"com.ellaza.android.trybuynavi.SearchActivity");
			refreshCity((ViewPara) obj);
			break;
		case 1003:
			refreshFirstView((ViewPara) obj);
			break;
		case 1007:
			ViewPara vp = (ViewPara) obj;
			// Unlike in refreshCity, this value is not trimmed. A name longer than 3 characters
			// shows its first 2 plus "...", so a 5-character name shows 2 characters and the
			// ellipsis.
			cityname = vp.getObj().toString();
			if (cityname.length() > 3) {
				mParentView.setCity(cityname.substring(0, 2) + "...");
			} else {
				mParentView.setCity(cityname);
			}
			break;
		}
	}
	
	/**
	 * 根据启动方式得到不同的初始View
	 * 
	 * @param para
	 */
	private void refreshFirstView(ViewPara para) {
		final EditText et = mParentView.getCurrentEditText();
		final View suggestLay = mParentView.getSuggestLay();
		boolean isSearchModule = true;
		// A launch with arg1 4001 opens with the cursor visible and the keyboard shown, and
		// setCurrentView gets false. Other launches hide the cursor until the user lifts a finger
		// on the field.
		if (viewPara.arg1 == 4001) {
			et.clearFocus();
			et.requestFocus();
			et.setCursorVisible(true);
			suggestLay.setFocusable(true);
			FrameHelper.showSoftKeyword(context, et);
			isSearchModule = false;
		} else {
			et.clearFocus();
			et.setCursorVisible(false);
			et.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						et.clearFocus();
						et.requestFocus();
						et.setCursorVisible(true);
						suggestLay.setFocusable(true);
						FrameHelper.showSoftKeyword(context, et);
					}
					// Returning false lets the edit text still handle the touch normally after
					// focus is taken.
					return false;
				}
			});
		}
		mParentView.setCurrentView(isSearchModule);
		// null makes refreshCity pick the city from stored positions instead of from a city-picker
		// result.
		refreshCity(null);
	}
	
	/**
	 * 刷新搜索结果
	 * 
	 * @param para
	 */
	private void refreshData(ViewPara para) {
		// The dialog is hidden even when the result belongs to another key.
		hideProgressbar();
		if (para.arg2 == aTask_key) {
			// 超过等待时间则提示加载失败
			if (System.currentTimeMillis() - onlineSearchTimeStart > 30000L) {
				showToast(context, "\u52a0\u8f7d\u5931\u8d25,\u8bf7\u7a0d\u5019\u518d\u8bd5");
			} else {
				Bundle bundle = (Bundle) para.getObj();
				itemList = (List<POIObject>) bundle.getSerializable("data");

				if (itemList == null || itemList.size() == 0) {
					// Empty data with result 200 means the search ran but found nothing; any other
					// code gets the failure toast.
					if (bundle.getInt("result") == 200) {
						showToast(context, "\u627e\u4e0d\u5230\u76f8\u5173\u7ed3\u679c\uff0c\u8bf7\u4fee\u6539\u5173\u952e\u8bcd\u91cd\u8bd5");
					} else {
						showToast(context, "\u641c\u7d22\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}
				} else {
					ViewPara para1 = new ViewPara();
					para1
							.setActionType(10002);
					// The result list opens with action 10002, this screen's launch arguments and
					// the whole result bundle.
					para1.arg1 = viewPara.arg1;
					para1.arg2 = viewPara.arg2;
					para1.arg3 = viewPara.arg3;
					para1.setObj(bundle);
					sendActionAndPushHistory(para1);
					MapbarExternal.onPause(context,
							"com.ellaza.android.trybuynavi.SearchActivity");
				}
			}
		}
	}
	
	/**
	 * 处理城市相关，刷新城市
	 * 首次进入时，根据传回来的信息来设值city。
	 * 点击更换城市后，刷新城市，并把城市的经纬度设入到map中为中心点。
	 */
	private void refreshCity(ViewPara obj) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// With null, the order is: center POI city, then own position city, then the saved
		// lastlocationcity, then the default literal. Only the center branch saves its choice.
		if (obj == null) {
			POIObject centerPOI = ((NaviApplication) context.getApplicationContext()).getCenterPoi();
			if (centerPOI != null && !StringUtil.isNull(centerPOI.getCity())) {
				// 中心点有城市时使用中心点城市
				cityname = centerPOI.getCity().trim();
				editor.putString("lastlocationcity", cityname);
				editor.commit();
			} else {
				// 取定位点城市，若无则取上次保存的城市，默认“北京市”
				POIObject myPoi = ((NaviApplication) context.getApplicationContext()).getMyPosPoi();
				if (myPoi == null) {
					cityname = sp.getString("lastlocationcity", "北京市");
				} else {
					// An own position without a city sends action 6001 with that POI, and the
					// saved city is shown meanwhile.
					if (StringUtil.isNull(myPoi.getCity())) {
						cityname = sp.getString("lastlocationcity", "北京市");
						FuncPara para = new FuncPara();
						para.setActionType(6001);
						para.setObj(myPoi);
						sendAction(para);
					} else {
						cityname = myPoi.getCity();
					}

				}
			}
		} else {
			//选择更换城市页面结束后
			Intent i = (Intent) obj.getObj();
			if(i == null){
				return;
			}
			// The location is read as "a,b", with a used as latitude and b as longitude.
			CityInfo cityInfo = (CityInfo) i.getSerializableExtra("cityResult");

			if(!StringUtil.isNull(cityInfo.getLocation())){
				try{
					String[] latlon = cityInfo.getLocation().split(",");
					// Degrees are scaled by 100000 and truncated: "39.5,116.25" gives x 11625000
					// and y 3950000.
					Point gp = new Point((int) (Double
							.parseDouble(latlon[1]) * 100000), (int) (Double
							.parseDouble(latlon[0]) * 100000));
			
					// 先缩放到城市级别，再移动到城市定位点
					NaviManager.getNaviManager().getNaviController().zoomTo(9);
					NaviManager.getNaviManager().animateTo(gp);
				
					POIObject poiObject = new POIObject();
					poiObject.setCity(cityInfo.getName());
					poiObject.setLon((int) (Double.parseDouble(latlon[1]) * 100000));
					poiObject.setLat((int) (Double.parseDouble(latlon[0]) * 100000));
					((NaviApplication) context.getApplicationContext()).setCenterPoi(poiObject);

					// 手动刷新中心点的反向地址
					NaviManager.getNaviManager().getCenterPoiGenCodeing();
				} catch(NumberFormatException e){
					// A bad number skips the map move and center update, but the picked name is
					// still applied below.
					e.printStackTrace();
				}
			}
			cityname = cityInfo.getName();
			editor.putString("lastlocationcity", cityname);
			editor.commit();
		}

		// After trimming, a 4-character name shows as its first 2 characters plus "...".
		cityname = cityname.trim();
		if (cityname.length() > 3) {
			mParentView.setCity(cityname.substring(0, 2) + "...");
		} else {
			mParentView.setCity(cityname);
		}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressBar(int messageId) {
		// Dismissing an earlier dialog keeps only one open. This class is the cancel listener, so
		// cancelling the dialog ends in onCancel.
		if (searchPro != null) {
			searchPro.dismiss();
		}
		searchPro = new ProgressDialog(context);
		searchPro.setMessage(context.getString(messageId));
		searchPro.setOnCancelListener(this);
		searchPro.show();
	}
	
	/**
	 * 取消进度条
	 */
	private void hideProgressbar() {
		if (searchPro != null) {
			searchPro.dismiss();
			// Set to null so a later hide or show does not act on a dismissed dialog.
			searchPro = null;
		}
	}
	
	private void setProgressbarText(String text) {
		// Runs only while a progress dialog exists: it is dismissed and an alert with the text and
		// one closing button is shown, and searchPro keeps its reference.
		if (searchPro != null) {
			searchPro.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("\u63d0\u793a");
			builder.setMessage(text);
			builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * 复用同一个Toast显示提示
	 * 
	 * @param context
	 * @param message
	 */
	public void showToast(Context context, String message) {
		// The Toast is static and reused, so it holds the application context, not a screen.
		if (unDeleteToast != null) {
			unDeleteToast.setText(message);
			unDeleteToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			unDeleteToast = Toast.makeText(context.getApplicationContext(), message,
					Toast.LENGTH_SHORT);
		}
		unDeleteToast.show();
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// 发送取消请求
		FuncPara fp = new FuncPara();
		fp.actionType = 5005;
		// The cancel names the current key for SearchAction; setting the key to -1 afterwards
		// makes refreshData drop a late result unless that result carries -1.
		fp.setaTask_key(aTask_key);
		sendAction(fp, SearchAction.class);
		aTask_key = -1;
	}
}
