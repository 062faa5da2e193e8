/*
 * Keeps the turn bar over the map in step with the navigation data. initView inflates the layout
 * and registers the bar with NaviManager both for data changes and for view events.
 * onNaviDataChange hides the bar unless a route is driven or simulated in map mode; otherwise it
 * sets the turn arrow, the distance and road, the progress towards the junction and the enlarged
 * view. The enlarged views for each orientation must be handed in through the two setters. Until
 * then showExpand skips them. Events 5 and 20 rerun the update with NaviManager's current data.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.trybuynavi.MapNaviUtils;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;

/**
 * The bar over the map: the compass, and while a route is driven (or simulated) in map mode the
 * next turn (its arrow, the distance to it with its progress, the next road), the junction's
 * enlarged view when the engine has one, and the traffic bar of the route.
 */
public class MapTopBar extends RelativeLayout implements NaviManager.NaviDataChange, NaviViewEvents {

	private Context mContext;
	private RelativeLayout rl_navi_top;
	private ImageView btn_navi_title_pic;
	private TextView tv_navi_top_dis;
	private TextView tv_navi_top_road;
	private ProgressBar progressbar_updown_top;
	private MapTmcProgress tmcProgress;
	private ImageView expandView, landsExpandView;
	private ImageButton expandClose, landsExpandClose;
	private View expandProxy, landsExpandProxy;
	private NaviManager.NaviViewType mType = NaviManager.NaviViewType.maps;
	/**
	 * It starts at -1, so the first data always counts as a new junction and sets the progress
	 * maximum.
	 */
	private int nowIndex = -1;
	/** the enlarged view the user closed stays closed until the next junction */
	private boolean expandClosed = false;

	public MapTopBar(Context context) {
		super(context);
		initView(context);
	}

	public MapTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		View root = LayoutInflater.from(context).inflate(R.layout.map_topbar, null);
		rl_navi_top = (RelativeLayout) root.findViewById(R.id.rl_navi_top);
		btn_navi_title_pic = (ImageView) root.findViewById(R.id.btn_navi_title_pic);
		tv_navi_top_dis = (TextView) root.findViewById(R.id.tv_navi_top_dis);
		tv_navi_top_road = (TextView) root.findViewById(R.id.tv_navi_top_road);
		progressbar_updown_top = (ProgressBar) root.findViewById(R.id.progressbar_updown_top);
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Registration happens in the constructor, so every bar created gets both data and view
		// events.
		NaviManager.getNaviManager().addDataChangeListener(this);
		NaviManager.getNaviManager().addNaviViewControllers(this);
	}

	public void setTmcProgress(MapTmcProgress tmcProgress) {
		this.tmcProgress = tmcProgress;
	}

	public void setExpandView(ImageView expandView, ImageButton close, View proxy) {
		this.expandView = expandView;
		this.expandClose = close;
		this.expandProxy = proxy;
		// Both orientations share one close listener, so closing either hides both.
		close.setOnClickListener(closeExpand);
	}

	public void setLandsExpandView(ImageView expandView, ImageButton close, View proxy) {
		this.landsExpandView = expandView;
		this.landsExpandClose = close;
		this.landsExpandProxy = proxy;
		close.setOnClickListener(closeExpand);
	}

	private OnClickListener closeExpand = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is cleared again at the next junction in onNaviDataChange.
			expandClosed = true;
			showExpand(null);
		}
	};

	private boolean isLand() {
		return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Shows the enlarged junction (in the view of the current orientation), or hides both. */
	private void showExpand(NaviData.MExpandViewInfo info) {
		// For example, in portrait with a bitmap and not closed, expandView shows it and
		// landsExpandView is hidden.
		boolean show = info != null && info.bitmap != null && !expandClosed;
		boolean land = isLand();
		setExpand(expandView, expandClose, expandProxy, show && !land ? info : null);
		setExpand(landsExpandView, landsExpandClose, landsExpandProxy, show && land ? info : null);
	}

	private void setExpand(ImageView image, ImageButton close, View proxy, NaviData.MExpandViewInfo info) {
		// An orientation whose views were never set is skipped; its close button is assumed to be
		// set alongside the image.
		if (image == null) {
			return;
		}
		// Hiding leaves the last bitmap in the view; only visibility changes.
		int visibility = info != null ? View.VISIBLE : View.GONE;
		if (info != null) {
			image.setImageBitmap(info.bitmap);
		}
		image.setVisibility(visibility);
		close.setVisibility(visibility);
		if (proxy != null) {
			proxy.setVisibility(visibility);
		}
	}

	private boolean isNaving() {
		NaviManager naviManager = NaviManager.getNaviManager();
		// Navigating means a route exists and is either really driven or simulated.
		return naviManager.getNaviController() != null
				&& naviManager.getNaviController().isRouteExist()
				&& (naviManager.getNaviController().isRealNaving()
						|| naviManager.getNaviController().isSimulating());
	}

	@Override
	public void onNaviDataChange(NaviData naviData) {
		// In AR mode, without data or without navigation, the bar, the progress and the enlarged
		// view are all hidden.
		if (naviData == null || mType == NaviManager.NaviViewType.ar || !isNaving()) {
			rl_navi_top.setVisibility(View.GONE);
			progressbar_updown_top.setVisibility(View.GONE);
			showExpand(null);
			return;
		}
		rl_navi_top.setVisibility(View.VISIBLE);
		progressbar_updown_top.setVisibility(View.VISIBLE);
		// A turn index outside the picture table keeps the previous arrow.
		if (naviData.mTurnImgIndex >= 0 && naviData.mTurnImgIndex < MNaviElements.imgActions.length) {
			btn_navi_title_pic.setImageResource(MNaviElements.imgActions[naviData.mTurnImgIndex]);
		}
		tv_navi_top_dis.setText(MapNaviUtils.formatKM(naviData.mDistanceToNextTurn));
		tv_navi_top_road.setText(naviData.mNextRoadName);
		// a new junction: the bar's length is the distance seen when it comes up
		if (nowIndex != naviData.mPoisitionForDetail) {
			// The maximum is the distance when the junction comes up; e.g. 800 m gives max 800,
			// and at 300 m the progress is 500.
			progressbar_updown_top.setMax(naviData.mDistanceToNextTurn);
			expandClosed = false;
		}
		// If the distance grows beyond the maximum, the value goes negative and ProgressBar clamps
		// it to 0.
		progressbar_updown_top.setProgress(progressbar_updown_top.getMax() - naviData.mDistanceToNextTurn);
		// It is stored only after the comparison, so a new junction is seen once.
		nowIndex = naviData.mPoisitionForDetail;
		showExpand(naviData.mShowExpandView ? naviData.mExpandViewInfo : null);
		// The traffic bar is only shown here; hiding it is left to other code.
		if (tmcProgress != null && tmcProgress.getVisibility() != View.VISIBLE) {
			tmcProgress.show();
		}
	}

	@Override
	public void onNaviViewChangeEvent(int event, Object args) {
		switch (event) {
		case 5:
			// navigation ended (MapBottomBar.exitNavi sends no navigation data): hidden once no route is driven
			onNaviDataChange(NaviManager.getNaviManager().getNaviData());
			break;
		case 20:
			// Event 20 carries the new NaviViewType; switching to AR hides the bar at once through
			// the rerun.
			mType = (NaviManager.NaviViewType) args;
			onNaviDataChange(NaviManager.getNaviManager().getNaviData());
			break;
		default:
			break;
		}
	}
}
