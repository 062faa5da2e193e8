/*
 * Drives the route page. It fills a RouteBean from the way the page was opened, or from a point
 * picked on another page, and pushes the bean into the RouteView. On the compute button it checks
 * the points and sends the route on. Bus and walk routes go to this module as a search, with a
 * progress dialog and a history entry. The module's no-result replies close the dialog, drop that
 * entry and show a toast. Drive routes go to the map.
 */
package com.ellaza.android.trybuynavi.route.view;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.bean.RouteBean;

/**
 * 路线页的事件：1003 打开（0 整条路线，393217 起点，393221 终点，393225 整条路线或 arg1 393233 途经点），
 * 1001 从选点页面返回（arg2 为选点的位置），397313/397315 检索无结果；查询按钮按出行方式
 * 把驾车路线交给地图（1073742825，arg1 1002），公交、步行交给本模块检索
 */
public class RouteViewEvent extends ViewEventAbs {
	private RouteView routeView;
	private RouteBean bean = new RouteBean();

	public RouteViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(View parentView) {
		super.registerListener(parentView);
		// The parent must be a RouteView, and it is set up before the button handlers are
		// attached.
		routeView = (RouteView) parentView;
		routeView.setViewEvent(this);
		routeView.init();
		routeView.initListener();
		routeView.setNaviListener(computeListener);
		routeView.setGoHomeEtcListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The often-address button fills the end point.
				routeView.dealUsefulAddresses(RouteView.mType.END);
			}
		});
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		// The checked mode is read into the bean before the bean is saved.
		routeView.refreshRouteBean();
		return routeView.getRouteBean();
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void onClick(View v) {
	}

	/** Back leaves the route page, as the search, nearby and option pages do */
	@Override
	public boolean keyBack() {
		goBack();
		return true;
	}

	@Override
	public void refreshView(int type, Object obj) {
		ViewPara para = (ViewPara) obj;
		switch (type) {
		case 1003:
			open(para);
			break;
		case 1001:
			// A pick with no POI, or with a position code slotOf does not know, leaves the form
			// unchanged.
			POIObject poi = para.obj instanceof POIObject ? (POIObject) para.obj : null;
			RouteView.mType slot = slotOf(para.arg2);
			if (poi != null && slot != null) {
				// The checked mode is read back first so the redraw from the bean does not reset
				// the mode buttons.
				routeView.refreshRouteBean();
				bean = routeView.getRouteBean();
				set(slot, poi);
				routeView.setRouteBean(bean);
				routeView.initRouteBody();
			}
			break;
		case 397313:
		case 397315:
			// Both search codes close the progress dialog before anything else.
			RouteTools.isProgressVisible(context, false);
			// 检索前压入的本页历史不再需要
			popTopHistoryNode();
			Toast.makeText(context, R.string.route_no_result, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/** 打开路线页时的各点 */
	private void open(ViewPara para) {
		// Every opening starts from a new bean, so points from an earlier visit are dropped.
		bean = new RouteBean();
		switch (para.actionType) {
		case 0:
			setAll(para.obj);
			break;
		case 393217:
			bean.setStartPoi((POIObject) para.obj);
			break;
		case 393221:
			bean.setEndPoi((POIObject) para.obj);
			break;
		case 393225:
			// Under 393225, arg1 393233 puts the single POI into via slot 1. Any other arg1
			// expects a full point array.
			if (para.arg1 == 393233) {
				bean.setMidPoi1((POIObject) para.obj);
			} else {
				setAll(para.obj);
			}
			break;
		default:
			break;
		}
		// 起点默认是当前位置
		if (bean.getStartPoi() == null) {
			POIObject my = ((NaviApplication) context.getApplicationContext()).getMyPosPoi();
			// -1 in either coordinate is treated as no position, and then the start stays empty.
			// The shared my-position POI is renamed in place.
			if (my != null && my.getLat() != -1 && my.getLon() != -1) {
				my.setName(context.getString(R.string.mypoi));
				bean.setStartPoi(my);
			}
		}
		routeView.setRouteBean(bean);
		routeView.initRouteBody();
	}

	/** [0] 起点，[1] 终点，其后为途经点 */
	private void setAll(Object obj) {
		if (!(obj instanceof POIObject[])) {
			return;
		}
		// Entries after the fifth are ignored and null entries clear their slot. An array of three
		// fills start, end and via 1.
		POIObject[] pois = (POIObject[]) obj;
		RouteView.mType[] slots = { RouteView.mType.START, RouteView.mType.END, RouteView.mType.MIDWAY1,
				RouteView.mType.MIDWAY2, RouteView.mType.MIDWAY3 };
		for (int i = 0; i < pois.length && i < slots.length; i++) {
			set(slots[i], pois[i]);
		}
	}

	private void set(RouteView.mType slot, POIObject poi) {
		switch (slot) {
		case START:
			bean.setStartPoi(poi);
			break;
		case END:
			bean.setEndPoi(poi);
			break;
		case MIDWAY1:
			bean.setMidPoi1(poi);
			break;
		case MIDWAY2:
			bean.setMidPoi2(poi);
			break;
		case MIDWAY3:
			bean.setMidPoi3(poi);
			break;
		default:
			break;
		}
	}

	/**
	 * 选点页面返回的位置码：地图选点/搜索 393232-393236，历史 393226-393231，收藏 393237-393241
	 */
	static RouteView.mType slotOf(int code) {
		// For example, 393234 from a map pick or search and 393239 from favourites both give
		// MIDWAY2. Any code not listed gives null.
		switch (code) {
		case 393226:
		case 393232:
		case 393237:
			return RouteView.mType.START;
		case 393227:
		case 393233:
		case 393238:
			return RouteView.mType.MIDWAY1;
		case 393228:
		case 393234:
		case 393239:
			return RouteView.mType.MIDWAY2;
		case 393229:
		case 393235:
		case 393240:
			return RouteView.mType.MIDWAY3;
		case 393231:
		case 393236:
		case 393241:
			return RouteView.mType.END;
		default:
			return null;
		}
	}

	private final View.OnClickListener computeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			routeView.refreshRouteBean();
			RouteBean route = routeView.getRouteBean();
			int error;
			// Combined errors that include the start report the start, and end-and-via reports the
			// end. Any result not listed reports the same-point message.
			switch (routeView.checkPoi()) {
			case NO_ERROR:
				error = 0;
				break;
			case ERROR_START:
			case ERRAO_START_AND_MID:
			case ERRAO_END_AND_START:
			case ERRAO_ALL:
				error = R.string.route_error_start;
				break;
			case ERROR_END:
			case ERRAO_END_AND_MID:
				error = R.string.route_error_end;
				break;
			case ERROR_MIDWAY:
				error = R.string.route_error_mid;
				break;
			default:
				error = R.string.route_error_same;
				break;
			}
			if (error != 0) {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				return;
			}
			routeView.setPoiWindow();
			switch (route.getWayType()) {
			case BUS:
			case WALK:
				FuncPara fp = new FuncPara();
				fp.setFunctionType(FuncPara.FuncType.asynch);
				// The bean itself becomes the request obj, which the walk and bus tasks read as
				// their RouteBean.
				fp.actionType = route.getWayType() == RouteBean.WayType.BUS ? 397313 : 397315;
				fp.obj = route;
				// The dialog is shown before the request is sent, so it is up while the search
				// runs.
				RouteTools.isProgressVisible(context, true);
				sendActionAndPushHistory(fp);
				break;
			default:
				ViewPara vp = new ViewPara();
				// Drive routes go to the map with this action code and arg1 1002. Track mode is
				// switched off before the map takes over.
				vp.setActionType(1073742825);
				vp.arg1 = 1002;
				// The map gets the points with the start at index 0 and the end at index 1, as
				// getPoiArray builds them.
				vp.setObj(route.getPoiArray());
				((NaviApplication) context.getApplicationContext()).setTrackMode(false);
				sendActionAndPushHistory(vp, MapAction.class);
				break;
			}
		}
	};
}
