/*
 * Shows and edits the route form: the mode buttons, the start, end and three via-point rows, the
 * rule line, and the compute and often-address buttons. The RouteBean is the model. reflash copies
 * it into the widgets, and refreshRouteBean copies the checked mode back. Taps on point fields and
 * their more buttons are passed to the RouteView and are ignored until setRouteView has run.
 */
package com.ellaza.android.trybuynavi.route.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.bean.RouteBean;

/**
 * 路线页的正文：出行方式，起点、至多三个途经点、终点，路线规则，查询按钮
 */
public class RouteBody extends LinearLayout implements View.OnClickListener {
	private static final String RAINBOW_BUS = "com.ellaza.rainbowbus";

	/**
	 * Starts as an empty bean so reflash works before setRouteBean. setRouteBean stores the
	 * caller's bean by reference, so later changes here reach it.
	 */
	private RouteBean mRouteBean = new RouteBean();
	private RouteView mRouteView;
	private ViewEventAbs mViewEvent;
	private final RadioGroup wayGroup;
	private final TextView startText, endText, ruleText;
	private final TextView[] midText = new TextView[3];
	/**
	 * Indexes 0 to 2 of midText and midRow match via points 1 to 3.
	 */
	private final View[] midRow = new View[3];

	public RouteBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.route_body, this, true);
		wayGroup = (RadioGroup) findViewById(R.id.route_body_way);
		startText = (TextView) findViewById(R.id.route_body_start);
		endText = (TextView) findViewById(R.id.route_body_end);
		ruleText = (TextView) findViewById(R.id.route_body_rule);
		midText[0] = (TextView) findViewById(R.id.route_body_mid1);
		midText[1] = (TextView) findViewById(R.id.route_body_mid2);
		midText[2] = (TextView) findViewById(R.id.route_body_mid3);
		midRow[0] = findViewById(R.id.route_body_mid1_row);
		midRow[1] = findViewById(R.id.route_body_mid2_row);
		midRow[2] = findViewById(R.id.route_body_mid3_row);
		// Every id listed here must exist in route_body, because each one is looked up and given
		// this listener. The compute and often buttons are wired separately.
		int[] clickable = { R.id.route_body_start, R.id.route_body_start_more, R.id.route_body_end,
				R.id.route_body_end_more, R.id.route_body_mid1, R.id.route_body_mid1_more, R.id.route_body_mid2,
				R.id.route_body_mid2_more, R.id.route_body_mid3, R.id.route_body_mid3_more, R.id.route_body_add_via };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void setRouteBean(RouteBean aRouteBean) {
		mRouteBean = aRouteBean;
	}

	public void setRouteView(RouteView routeView, ViewEventAbs viewEvent) {
		mRouteView = routeView;
		mViewEvent = viewEvent;
	}

	/**
	 * 按路线对象重画：方式、各点的名称；未设的途经点行隐藏
	 */
	public void reflash() {
		// CAR, and any other mode, checks the car button.
		switch (mRouteBean.getWayType()) {
		case BUS:
			wayGroup.check(R.id.route_body_bus);
			break;
		case WALK:
			wayGroup.check(R.id.route_body_walk);
			break;
		default:
			wayGroup.check(R.id.route_body_car);
			break;
		}
		startText.setText(name(mRouteBean.getStartPoi()));
		endText.setText(name(mRouteBean.getEndPoi()));
		POIObject[] mids = { mRouteBean.getMidPoi1(), mRouteBean.getMidPoi2(), mRouteBean.getMidPoi3() };
		for (int i = 0; i < 3; i++) {
			midText[i].setText(name(mids[i]));
			// A row stays visible only while its point is set. A row opened with the add button
			// but left empty hides again on the next redraw.
			if (mids[i] != null) {
				midRow[i].setVisibility(View.VISIBLE);
			} else {
				midRow[i].setVisibility(View.GONE);
			}
		}
		setControllerRoadType();
	}

	private static String name(POIObject poi) {
		// An unset point shows as empty text.
		return poi == null ? "" : poi.getName();
	}

	/**
	 * 选定的出行方式写回路线对象
	 */
	public RouteBean refreshRouteBean() {
		// With no button checked, the mode falls back to CAR.
		int checked = wayGroup.getCheckedRadioButtonId();
		if (checked == R.id.route_body_bus) {
			mRouteBean.setWayType(RouteBean.WayType.BUS);
		} else if (checked == R.id.route_body_walk) {
			mRouteBean.setWayType(RouteBean.WayType.WALK);
		} else {
			mRouteBean.setWayType(RouteBean.WayType.CAR);
		}
		return mRouteBean;
	}

	public void setNaviListener(OnClickListener btnComputeListener) {
		findViewById(R.id.route_body_compute).setOnClickListener(btnComputeListener);
	}

	public void setGoHomeEtcListener(OnClickListener listener) {
		findViewById(R.id.route_body_often).setOnClickListener(listener);
	}

	/**
	 * 彩虹巴士：起终点放入路线对象；isDirectStart 时打开已安装的彩虹巴士
	 */
	public void startRainBowBus(boolean isDirectStart, POIObject startPoi, POIObject endPoi) {
		// Mode, start and end are overwritten before the redraw, so an earlier start and end are
		// lost while via points stay.
		mRouteBean.setWayType(RouteBean.WayType.BUS);
		mRouteBean.setStartPoi(startPoi);
		mRouteBean.setEndPoi(endPoi);
		reflash();
		if (isDirectStart) {
			// The launch intent is null when the package is not installed, and then nothing
			// starts.
			Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(RAINBOW_BUS);
			if (intent != null) {
				getContext().startActivity(intent);
			}
		}
	}

	/**
	 * 显示导航控制器当前的路线规则和避让项
	 */
	public void setControllerRoadType() {
		NaviManager manager = NaviManager.getNaviManager();
		// Without a manager or controller, the rule line keeps its old text.
		if (manager == null || manager.getNaviController() == null) {
			return;
		}
		StringBuilder rule = new StringBuilder(manager.getRouteType());
		// Each avoid code is paired by index with the string at the same position in names. If
		// codes 1 and 4 are avoided, the text is the route type, then " + " and the first name,
		// then " + " and the third name.
		int[] avoid = { 1, 2, 4 };
		int[] names = { R.string.route_avoid_highway, R.string.route_avoid_toll, R.string.route_avoid_ferry };
		for (int i = 0; i < avoid.length; i++) {
			if (manager.getNaviController().isAvoidRoadType(avoid[i])) {
				rule.append(" + ").append(getContext().getString(names[i]));
			}
		}
		ruleText.setText(rule);
	}

	public void disPoiWindow() {
		if (mRouteView != null) {
			mRouteView.disPoiWindow();
		}
	}

	@Override
	public void onClick(View v) {
		if (mRouteView == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.route_body_add_via) {
			// Each tap on add via shows the first hidden row, so rows appear in the order 1, 2, 3.
			// Once all three are visible the tap does nothing.
			for (View row : midRow) {
				if (row.getVisibility() != View.VISIBLE) {
					row.setVisibility(View.VISIBLE);
					break;
				}
			}
		} else if (id == R.id.route_body_start) {
			// A point field asks the view for input for that slot, while a more button opens the
			// POI window anchored at the tapped view.
			mRouteView.inputCallBack(RouteView.mType.START);
		} else if (id == R.id.route_body_end) {
			mRouteView.inputCallBack(RouteView.mType.END);
		} else if (id == R.id.route_body_mid1) {
			mRouteView.inputCallBack(RouteView.mType.MIDWAY1);
		} else if (id == R.id.route_body_mid2) {
			mRouteView.inputCallBack(RouteView.mType.MIDWAY2);
		} else if (id == R.id.route_body_mid3) {
			mRouteView.inputCallBack(RouteView.mType.MIDWAY3);
		} else if (id == R.id.route_body_start_more) {
			mRouteView.showPoiWindow(RouteView.mType.START, v);
		} else if (id == R.id.route_body_end_more) {
			mRouteView.showPoiWindow(RouteView.mType.END, v);
		} else if (id == R.id.route_body_mid1_more) {
			mRouteView.showPoiWindow(RouteView.mType.MIDWAY1, v);
		} else if (id == R.id.route_body_mid2_more) {
			mRouteView.showPoiWindow(RouteView.mType.MIDWAY2, v);
		} else if (id == R.id.route_body_mid3_more) {
			mRouteView.showPoiWindow(RouteView.mType.MIDWAY3, v);
		}
	}
}
