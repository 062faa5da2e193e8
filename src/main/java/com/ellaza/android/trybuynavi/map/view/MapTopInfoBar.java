package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.trybuynavi.MapNaviUtils;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;

/**
 * The planned routes over the map (event 1: the route menu): one tab per route with its length
 * and time; the chosen one (curRouteIndex) is the one shown, simulated and driven. Its share
 * button hands the chosen route's name and description on. Gone again when the route goes or
 * the drive starts. Event 1 from a bus or walking search brings {plans, way}: then one tab per
 * plan, the chosen plan drawn on the map (NaviManager.showLineView) and the bottom bar told to
 * take its bus/walk menu (event 13, true).
 */
public class MapTopInfoBar extends LinearLayout implements NaviViewEvents, View.OnClickListener {

	/** the route chosen among the planned ones */
	public static int curRouteIndex = 0;

	public interface OnClickShareListener {
		void onClick(String name, String message);
	}

	private OnClickShareListener mShareListener;
	private LinearLayout ll_routes;
	private TextView tv_top_info_name;
	private TextView tv_top_info_message;
	/** the bus or walking plans shown, null while the bar shows the car routes */
	private Object[] mPlans;

	public MapTopInfoBar(Context context) {
		super(context);
		initView(context);
	}

	public MapTopInfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.map_top_infobar, null);
		ll_routes = (LinearLayout) root.findViewById(R.id.ll_top_info_routes);
		tv_top_info_name = (TextView) root.findViewById(R.id.tv_top_info_name);
		tv_top_info_message = (TextView) root.findViewById(R.id.tv_top_info_message);
		root.findViewById(R.id.btn_top_info_share).setOnClickListener(this);
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		NaviManager.getNaviManager().addNaviViewControllers(this);
	}

	public void setOnClickShareListener(OnClickShareListener listener) {
		mShareListener = listener;
	}

	private MRouteInfo[] getRoutes() {
		MRouteInfo[] routes = NaviManager.getNaviManager().getNaviController().getRouteInfos();
		return routes != null ? routes : new MRouteInfo[0];
	}

	private String describe(MRouteInfo route) {
		return MapNaviUtils.formatKM((int) route.mDis) + " " + (route.mTime / 60) + "分钟";
	}

	/** Tabs for the bus/walk plans; the chosen one is drawn as a line on the map. */
	private void showPlans(int index) {
		ll_routes.removeAllViews();
		for (int i = 0; i < mPlans.length; i++) {
			Button tab = new Button(getContext());
			tab.setText(((RouteObject) mPlans[i]).getDis() + "公里");
			tab.setSelected(i == index);
			tab.setTag(i);
			tab.setOnClickListener(this);
			ll_routes.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		RouteObject plan = (RouteObject) mPlans[index];
		tv_top_info_name.setText(plan.getSegInfos().isEmpty() ? "" : plan.getSegInfos().get(0).getInfo());
		tv_top_info_message.setText(plan.getDis() + "公里");
		setVisibility(View.VISIBLE);
		NaviManager.getNaviManager().showLineView(plan, 0);
	}

	/** Fills the tabs from the planned routes and marks the chosen one. */
	private void showRoutes() {
		mPlans = null;
		MRouteInfo[] routes = getRoutes();
		if (routes.length == 0) {
			setVisibility(View.GONE);
			return;
		}
		if (curRouteIndex >= routes.length) {
			curRouteIndex = 0;
		}
		ll_routes.removeAllViews();
		for (int i = 0; i < routes.length; i++) {
			Button tab = new Button(getContext());
			tab.setText(describe(routes[i]));
			tab.setSelected(i == curRouteIndex);
			tab.setTag(i);
			tab.setOnClickListener(this);
			ll_routes.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		MRouteInfo route = routes[curRouteIndex];
		tv_top_info_name.setText(route.description);
		tv_top_info_message.setText(describe(route));
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_info_share) {
			if (mShareListener != null) {
				mShareListener.onClick(tv_top_info_name.getText().toString(),
						tv_top_info_message.getText().toString());
			}
		} else if (v.getTag() instanceof Integer && mPlans != null) {
			showPlans((Integer) v.getTag());
		} else if (v.getTag() instanceof Integer) {
			curRouteIndex = (Integer) v.getTag();
			NaviManager.getNaviManager().getNaviMapView().showAllRoutes(curRouteIndex);
			showRoutes();
		}
	}

	/** Back closes the bar when it is open. */
	public boolean keyBack() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onNaviViewChangeEvent(int event, Object args) {
		switch (event) {
		case 1:
			if (args instanceof Object[]) {
				mPlans = (Object[]) ((Object[]) args)[0];
				showPlans(0);
				NaviManager.getNaviManager().sendNaviViewEvents(13, true);
			} else {
				showRoutes();
			}
			break;
		case 4:
		case 5:
		case 7:
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
