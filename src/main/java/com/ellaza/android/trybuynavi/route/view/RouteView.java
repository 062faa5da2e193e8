/*
 * Hosts the route-planning screen, a title bar plus a body that shows and edits a RouteBean
 * holding a start point, up to three midway points and an end point. Each slot can be filled from
 * a popup with five sources: the current location, which is written straight into the bean, or
 * history, useful addresses, favorites and picking on the map, which are each sent through the
 * view event as a ViewPara carrying slot-specific arg codes, with history pushed. A search action
 * can also be launched for a slot. The view event should be set before init, because init hands it
 * to the body, and init must run before initListener and the methods that delegate to the body.
 * checkPoi classifies which of the bean's points are unusable.
 */
package com.ellaza.android.trybuynavi.route.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.bean.RouteBean;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 路线页面
 */
public class RouteView extends RelativeLayout {

	/**
	 * Identifies which of the five route slots an action targets; every dispatch method below
	 * switches on it.
	 */
	public static enum mType {
		START, MIDWAY1, MIDWAY2, MIDWAY3, END;
	}

	/**
	 * Result of checkPoi, naming which group of slots failed isPoi, or NO_ERROR when enough
	 * distinct coordinates are present.
	 */
	public static enum PoiErrorType {

		ERROR_START, // 起点错误
		ERROR_END, // 终点错误
		ERROR_MIDWAY, // 中点错误
		ERRAO_START_AND_MID, // 起点与中点错误
		ERRAO_END_AND_MID, // 终点与中点错误
		ERRAO_END_AND_START, // 终点与起点错误
		ERRAO_ALL, // 起点与终点与中点错误
		ERROR_UNKNOWS, NO_ERROR; // 无错误
	}

	/**
	 * context
	 */
	public Context mContext = null;
	/**
	 * 路线标题-控件
	 */
	public RouteTitle mRouteTitle = null;
	/**
	 * 路线正文-控件
	 */
	public RouteBody mRouteBody = null;
	/**
	 * 路线对象-bean
	 */
	public RouteBean mRouteBean = new RouteBean();
	/**
	 * 事件监听
	 */
	private ViewEventAbs mViewEvent = null;

	public RouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public RouteView(Context context) {
		super(context);
		this.mContext = context;
	}

	public RouteBean getRouteBean() {
		return this.mRouteBean;
	}

	/**
	 * The body is looked up lazily here as well, so a bean can be set before init has run,
	 * provided the layout is already inflated.
	 */
	public void setRouteBean(RouteBean aRouteBean) {
		mRouteBean = aRouteBean;
		// 二次设置路线会导致空指针。。。
		if (mRouteBody == null) {
			mRouteBody = (RouteBody) this.findViewById(R.id.route_body);
		}
		mRouteBody.setRouteBean(mRouteBean);
	}

	/**
	 * 设置监听
	 */
	public void initListener() {
		// mRouteTitle is only assigned in initRouteTitle, so init must be called first.
		mRouteTitle.addBackBtnListener(BtnBackListener);
	}

	/**
	 * 初期化
	 */
	public void init() {
		initRouteTitle();
		initRouteBody();
	}

	/**
	 * 初期化-控件标题
	 */
	public void initRouteTitle() {
		if (mRouteTitle == null) {
			mRouteTitle = (RouteTitle) this.findViewById(R.id.route_title);
		}
	}

	/**
	 * 初期化-控件正文
	 */
	public void initRouteBody() {
		if (mRouteBody == null) {
			mRouteBody = (RouteBody) this.findViewById(R.id.route_body);
		}
		// The body receives whatever mViewEvent holds at this moment, so setViewEvent should
		// already have been called.
		mRouteBody.setRouteBean(mRouteBean);
		mRouteBody.reflash();
		mRouteBody.setRouteView(this,mViewEvent);
	}

	/**
	 * 地图取点
	 */
	protected void getPoiFromMap(mType type) {
		// The constants differ per slot, and the receiving MapAction reads them back from arg1 and
		// arg2; the default branch leaves arg2 at ViewPara's own default.
		ViewPara vp = new ViewPara();
		vp.setActionType(1007);
		vp.arg1 = 393225;
		switch (type) {
		case START:
			vp.arg2 = 393232;
			break;
		case END:
			vp.arg2 = 393236;
			break;
		case MIDWAY1:
			vp.arg2 = 393233;
			break;
		case MIDWAY2:
			vp.arg2 = 393234;
			break;
		case MIDWAY3:
			vp.arg2 = 393235;
			break;
		default:
			break;
		}
		// 关闭追踪模式
		((NaviApplication) this.getContext().getApplicationContext())
		.setTrackMode(false);
		mViewEvent.sendActionAndPushHistory(vp, MapAction.class);
		
	}

	/**
	 * 常用地址
	 */
	protected void dealUsefulAddresses(mType type) {
		ViewPara vp = new ViewPara();
		// Uses the same per-slot arg2 codes as getPoiFromMap, but is routed to OptionAction with
		// action type 1.
		vp.setActionType(1);
		switch (type) {
		case START:
			vp.arg2 = 393232;
			break;
		case END:
			vp.arg2 = 393236;
			break;
		case MIDWAY1:
			vp.arg2 = 393233;
			break;
		case MIDWAY2:
			vp.arg2 = 393234;
			break;
		case MIDWAY3:
			vp.arg2 = 393235;
			break;
		default:
			break;
		}
		mViewEvent.sendActionAndPushHistory(vp, OptionAction.class);
	}

	/**
	 * 获取定位点-赋值
	 */
	protected void  myPoiReflash(mType type) {
		// A null position means no fix has arrived yet, and a latitude or longitude of -1 means
		// positioning is still in progress; both only show a toast and leave the bean untouched.
		POIObject poiObj = ((NaviApplication) mContext
				.getApplicationContext()).getMyPosPoi();
		if (poiObj != null) {
			if(poiObj.getLat()==-1||poiObj.getLon()==-1){
				Toast.makeText(mContext,R.string.mapview_toast_positioning, Toast.LENGTH_SHORT).show();
				return ;
			}
			// The object returned by getMyPosPoi is renamed in place before being stored in the
			// chosen slot.
			poiObj.setName(mContext.getString(R.string.mypoi));
			switch (type) {
			case START:
				mRouteBean.setStartPoi(poiObj);
				break;
			case END:
				mRouteBean.setEndPoi(poiObj);
				break;
			case MIDWAY1:
				mRouteBean.setMidPoi1(poiObj);
				break;
			case MIDWAY2:
				mRouteBean.setMidPoi2(poiObj);
				break;
			case MIDWAY3:
				mRouteBean.setMidPoi3(poiObj);
				break;
			default:
				break;
			}
			// Re-running initRouteBody pushes the updated bean into the body and redraws it.
			initRouteBody();
		}else{//首次载入情况下
			Toast.makeText(mContext,R.string.mapview_toast_positioning, Toast.LENGTH_SHORT).show();
			return ;
		}
	}

	/**
	 * 输入的回调
	 */
	protected void inputCallBack(mType type) {
		ViewPara para = new ViewPara();
		// Every named slot gets arg1 4001 plus its own arg2; the default branch leaves both unset.
		para.actionType = 10001;
		switch (type) {
		case START:
			para.arg1 = 4001;
			para.arg2 = 393232;
			break;
		case END:
			para.arg1 = 4001;
			para.arg2 = 393236;
			break;
		case MIDWAY1:
			para.arg1 = 4001;
			para.arg2 = 393233;
			break;
		case MIDWAY2:
			para.arg1 = 4001;
			para.arg2 = 393234;
			break;
		case MIDWAY3:
			para.arg1 = 4001;
			para.arg2 = 393235;
			break;
		default:
			break;
		}
		mViewEvent.sendActionAndPushHistory(para,SearchAction.class);
	}

	/**
	 * 历史记录-赋值
	 */
	protected void myHistory(mType type) {
		ViewPara vp = new ViewPara();
		// History and favorites use their own sets of per-slot arg2 codes, different from those of
		// the map and useful-address paths.
		vp.actionType = 2;
		switch (type) {
		case START:
			vp.arg2 = 393226;
			break;
		case END:
			vp.arg2 = 393231;
			break;
		case MIDWAY1:
			vp.arg2 = 393227;
			break;
		case MIDWAY2:
			vp.arg2 = 393228;
			break;
		case MIDWAY3:
			vp.arg2 = 393229;
			break;
		default:
			break;
		}
		mViewEvent.sendActionAndPushHistory(vp, OptionAction.class);
	}

	/**
	 * 收藏夹-赋值
	 */
	protected void myCollection(mType type) {
		ViewPara vp = new ViewPara();
		vp.actionType = 3;
		switch (type) {
		case START:
			vp.arg2 = 393237;
			break;
		case END:
			vp.arg2 = 393241;
			break;
		case MIDWAY1:
			vp.arg2 = 393238;
			break;
		case MIDWAY2:
			vp.arg2 = 393239;
			break;
		case MIDWAY3:
			vp.arg2 = 393240;
			break;
		default:
			break;
		}
		mViewEvent.sendActionAndPushHistory(vp, OptionAction.class);
	}

	/**
	 * A missing view id is ignored silently rather than throwing.
	 */
	public void addOnClickListener(int aViewId, OnClickListener aListener) {
		View v = findViewById(aViewId);
		if (v != null) {
			v.setOnClickListener(aListener);
		}
	}

	@Deprecated
	public void showPoiListDialog(final int aType) {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		// show() comes first so the AlertDialog builds its window before the content is replaced
		// by route_dialog.
		dialog.show();
		dialog.setContentView(R.layout.route_dialog);
		((TextView) dialog.findViewById(R.id.route_dialog_title))
				.setText(getPoiListTitle(aType));
		ListView list = ((ListView) dialog.findViewById(R.id.route_dialog_list));
		// Only the two type codes handled in getPoiListByType yield a list; any other value
		// returns null.
		final List<com.ellaza.android.search.poi.POIObject> poiList = getPoiListByType(aType);
		String[] pois = new String[poiList.size()];
		for (int i = 0; i < poiList.size(); i++) {
			pois[i] = poiList.get(i).getName();
		}
		list.setAdapter(new ArrayAdapter(mContext,
				android.R.layout.simple_list_item_1, pois));
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes poiList directly, because the adapter was built from the same
				// list in the same order.
				dealItemOnClick(aType, poiList, position);
				dialog.cancel();
			}
		});
	}

	@Deprecated
	public List<com.ellaza.android.search.poi.POIObject> getPoiListByType(int aType) {
		List<com.ellaza.android.search.poi.POIObject> poiList = null;
		switch (aType) {
		case 393217:
			poiList = mRouteBean.getStartPoiList();
			break;
		case 393221:
			poiList = mRouteBean.getEndPoiList();
			break;
		}
		return poiList;
	}

	public void dealItemOnClick(int aType, List<com.ellaza.android.search.poi.POIObject> aPoiList,
			int aIndex) {
		switch (aType) {
		case 393217:
			// Search results use a different POIObject class, so each pick is converted with
			// PoiTransferUtil before being stored; an unknown type changes nothing but still
			// refreshes the body.
			mRouteBean.setStartPoi(PoiTransferUtil.transferPOI(aPoiList
					.get(aIndex)));
			break;
		case 393221:
			mRouteBean.setEndPoi(PoiTransferUtil.transferPOI(aPoiList
					.get(aIndex)));
			break;
		}
		mRouteBody.reflash();
	}

	public String getPoiListTitle(int aType) {
		// Unknown types produce an empty title.
		String title = "";
		switch (aType) {
		case 393217:
			title = mContext.getString(R.string.startpoi);
			break;
		case 393221:
			title = mContext.getString(R.string.endpoi);
			break;
		}
		return title;
	}

	public PoiErrorType checkPoi() {
		// num is a product of prime flags: 2 for an invalid start, 3 for each midway slot that is
		// set but invalid (an empty midway slot is allowed), and 5 for an invalid end. tmp counts
		// the valid points.
		int num = 1;
		HashMap<Integer, Integer> hm = new HashMap<Integer, Integer>();
		int tmp = 0;
		if (isPoi(mRouteBean.getStartPoi())) {
			// Each valid point adds its latitude and its longitude as keys, so equal coordinates
			// collapse. For a start at (100, 200) and an end at (100, 200), hm ends with 2 keys
			// and the result is ERROR_UNKNOWS.
			hm.put(mRouteBean.getStartPoi().getLat(), mRouteBean.getStartPoi()
					.getLon());
			hm.put(mRouteBean.getStartPoi().getLon(), mRouteBean.getStartPoi()
					.getLat());
			tmp = tmp + 1;
		} else {
			num = num * 2;
		}
		if (isPoi(mRouteBean.getMidPoi1())) {
			hm.put(mRouteBean.getMidPoi1().getLat(), mRouteBean.getMidPoi1()
					.getLon());
			hm.put(mRouteBean.getMidPoi1().getLon(), mRouteBean.getMidPoi1()
					.getLat());
			tmp = tmp + 1;
		} else if (mRouteBean.getMidPoi1() != null) {
			num = num * 3;
		}
		if (isPoi(mRouteBean.getMidPoi2())) {
			hm.put(mRouteBean.getMidPoi2().getLat(), mRouteBean.getMidPoi2()
					.getLon());
			hm.put(mRouteBean.getMidPoi2().getLon(), mRouteBean.getMidPoi2()
					.getLat());
			tmp = tmp + 1;
		} else if (mRouteBean.getMidPoi2() != null) {
			num = num * 3;
		}
		if (isPoi(mRouteBean.getMidPoi3())) {
			hm.put(mRouteBean.getMidPoi3().getLat(), mRouteBean.getMidPoi3()
					.getLon());
			hm.put(mRouteBean.getMidPoi3().getLon(), mRouteBean.getMidPoi3()
					.getLat());
			tmp = tmp + 1;
		} else if (mRouteBean.getMidPoi3() != null) {
			num = num * 3;
		}
		if (isPoi(mRouteBean.getEndPoi())) {
			hm.put(mRouteBean.getEndPoi().getLat(), mRouteBean.getEndPoi()
					.getLon());
			hm.put(mRouteBean.getEndPoi().getLon(), mRouteBean.getEndPoi()
					.getLat());
			tmp = tmp + 1;
		} else {
			num = num * 5;
		}

		// num!=1 需判断单点与多点的错误情况
		if (num % 30 == 0) {
			return PoiErrorType.ERRAO_ALL;
		}
		if (num % 15 == 0) {
			return PoiErrorType.ERRAO_END_AND_MID;
		}
		if (num % 10 == 0) {
			return PoiErrorType.ERRAO_END_AND_START;
		}
		if (num % 6 == 0) {
			return PoiErrorType.ERRAO_START_AND_MID;
		}
		if (num % 2 == 0) {
			return PoiErrorType.ERROR_START;
		}
		if (num % 3 == 0) {
			return PoiErrorType.ERROR_MIDWAY;
		}
		if (num % 5 == 0) {
			return PoiErrorType.ERROR_END;
		}
		// Reached only when num is still 1. At least two valid points and more than two distinct
		// coordinate values are required.
		if (tmp > 1 && hm.size() > 2) {// 两个以上点
			return PoiErrorType.NO_ERROR;
		}
		return PoiErrorType.ERROR_UNKNOWS;
	}

	public boolean isPoi(POIObject aPoi) {
		boolean result = false;
		// Coordinates must be strictly positive. A null name passes this check, since only the
		// exact empty string is rejected.
		if (aPoi != null && aPoi.getLat() > 0 && aPoi.getLon() > 0
				&& !"".equals(aPoi.getName())) {
			result = true;
		}
		return result;
	}

	/**
	 * 返回点
	 */
	OnClickListener BtnBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 关闭路线页
			FrameHelper.hideViewWithoutRemove(mContext);
			MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.RouteActivity");
		}
	};

	/**
	 * 设置事件监听
	 * 
	 * @param routeViewEvent
	 */
	public void setViewEvent(RouteViewEvent routeViewEvent) {
		mViewEvent = routeViewEvent;
	}

	/**
	 * These delegates dereference mRouteBody directly, so init or setRouteBean must have run
	 * first.
	 */
	public void setNaviListener(OnClickListener btnComputeListener) {
		mRouteBody.setNaviListener(btnComputeListener);
	}

	public void setGoHomeEtcListener(OnClickListener listener) {
		mRouteBody.setGoHomeEtcListener(listener);
	}

	/**
	 * 彩虹巴士入口2
	 * 
	 * @param isDirectStart
	 * @param startPoi
	 * @param endPoi
	 */
	public void startRainBowBus(boolean isDirectStart, POIObject startPoi,
			POIObject endPoi) {
		mRouteBody.startRainBowBus(isDirectStart, startPoi, endPoi);
	}

	public void refreshRouteBean() {
		// Before init there is no body, and the current bean is kept.
		if (mRouteBody != null) {
			mRouteBean = mRouteBody.refreshRouteBean();
		}
	}

	/**常用地址界面**/
	public PopupWindow poiWindow;
	
	public void showPoiWindow(final mType type,View v) {
		// Calling this again while the popup is showing acts as a toggle and closes it.
		if (poiWindow != null && poiWindow.isShowing()) {
			poiWindow.dismiss();
		} else {
			//加入上移距离
			int positin[] = new int[2];
			v.getLocationOnScreen(positin);
			// The popup is only built when the field is null. Because the dismiss listener clears
			// the field, each opening rebuilds it, so the listeners bind the current slot type.
			if(poiWindow==null){
			View view = LinearLayout.inflate(mContext, R.layout.layout_route_window, null);
			viewOnClick(type, view);
			int popMinWidth = (int)mContext.getResources().getDimension(R.dimen.route_pop_width);
			int popMinHeight = (int)mContext.getResources().getDimension(R.dimen.route_pop_height);
			//高度
			int h = Config.screenHigth-(positin[1]+(v.getHeight()/2)+10);
			int height;
			if(h>popMinHeight){
				height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}else{
				height = h;
			}
			poiWindow = new PopupWindow(view, popMinWidth,
					height);
			poiWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.select_poi_bg));
			poiWindow.setFocusable(true);
			poiWindow.setOutsideTouchable(true);
			poiWindow.setTouchable(true);
			poiWindow.setAnimationStyle(2);
			poiWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					poiWindow = null;
				}
			});
			}
			if (poiWindow != null && !poiWindow.isShowing()) {
				// x = anchor left - popup width + anchor width, which right-aligns the popup with
				// the anchor. y matches the offset used for h.
				poiWindow.showAtLocation(v,Gravity.NO_GRAVITY, positin[0]-poiWindow.getWidth()+v.getWidth(), positin[1]+(v.getHeight()/2)+10);
				}
			
			
		}
	}
	public void disPoiWindow() {
		if (poiWindow != null && poiWindow.isShowing()) {
			poiWindow.dismiss();
			// The dismiss listener also nulls the field; clearing it here as well lets the next
			// showPoiWindow build a fresh popup.
			poiWindow = null;
		}
	}
	
	private void viewOnClick(final mType type,final View view) {
		// Every entry dismisses the popup before dispatching, so the window is not left open over
		// the screen it navigates to.
		View ll_my_loc = view.findViewById(R.id.ll_my_loc);
		ll_my_loc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disPoiWindow();
				myPoiReflash(type);
			}
		});
		View ll_navi_history = view.findViewById(R.id.ll_navi_history);
		ll_navi_history.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disPoiWindow();
				myHistory(type);
			}
		});
		View ll_userful_address = view.findViewById(R.id.ll_userful_address);
		ll_userful_address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disPoiWindow();
				dealUsefulAddresses(type);
			}
		});
		View ll_favorite_address = view.findViewById(R.id.ll_favorite_address);
		ll_favorite_address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disPoiWindow();
				myCollection(type);
			}
		});
		View ll_from_map_point= view.findViewById(R.id.ll_from_map_point);
		ll_from_map_point.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disPoiWindow();
				getPoiFromMap(type);
			}
		});
	}
	
	public void setControllerRoadType() {
		if (mRouteBody != null) {
			mRouteBody.setControllerRoadType();
		}
		
	}

	/**
	 * Closes both this view's slot popup and any popup the body holds.
	 */
	public void setPoiWindow() {
		disPoiWindow();
		if(mRouteBody!=null){
			mRouteBody.disPoiWindow();
		}
	}
}
