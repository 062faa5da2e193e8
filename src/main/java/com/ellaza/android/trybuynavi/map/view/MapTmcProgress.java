/*
 * Draws a vertical traffic bar for the current route, with a car icon that climbs it as the trip
 * advances. Route traffic is fetched by a TmcDownloadMgr built in initView. This view is that
 * manager's listener, and its updateStatus pushes the route's per-pixel section data into the
 * CustomTmcView. NaviManager data changes recompute the driven fraction, store it in the
 * CarDrawable and repaint the car view. The drawable then places its icon from that stored
 * fraction and the bar's bottom and height. show only makes the bar visible when traffic display
 * is switched on for an existing route.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.view.tmc.CustomTmcView;
import com.ellaza.android.trybuynavi.map.view.tmc.RouteCaluInfo;
import com.ellaza.android.trybuynavi.map.view.tmc.TmcDownloadMgr;

/**
 * 拥堵的进度条
 * 
 */
public class MapTmcProgress extends LinearLayout implements NaviManager.NaviDataChange,
		NaviViewEvents, TmcDownloadMgr.TmcDownloadLisenter {
	private Context mContext;
	private View rootView;
	/**
	 * Traffic bar whose height sets both the pixel layout of the sections and the car icon's
	 * travel range.
	 */
	private CustomTmcView v_tmc;
	/**
	 * Same view as tmc_car, kept as a plain View for repainting after progress changes.
	 */
	private View v_car;
	private int showType;
	private int img_end_height = -1;// 终点图标高度
	private View infoBar;
	private ImageView tmc_car ;
	/**
	 * Last start, end and navigation type handed to the traffic manager, rebuilt on every
	 * updateRouteCaluInfo2UI call.
	 */
	private RouteCaluInfo routeRequestInfo;
	private TmcDownloadMgr tmcDownloadMgr;
	/**
	 * Car icon drawable; its stored progress, not a fresh query, decides where the icon is drawn.
	 */
	private CarDrawable carDrawable = new CarDrawable();
	private boolean isAr = false;

	public MapTmcProgress(Context context) {
		super(context);
		initView(context);
	}

	public MapTmcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setShowType(int type) {
		this.showType = type;
	}

	public void setInfoBar(View view) {
		this.infoBar = view;
	}

	private void initView(Context context) {
		this.mContext = context;
		this.rootView = LayoutInflater.from(mContext).inflate(
				R.layout.layer_tmc_control, null);
		this.v_tmc = (CustomTmcView) rootView
				.findViewById(R.id.tmc_progress);
		this.tmc_car = (ImageView) rootView.findViewById(R.id.image_car_id);
		this.v_car = rootView.findViewById(R.id.image_car_id);
		this.tmc_car.setImageDrawable(carDrawable);
		addView(rootView);
		// Registers for navigation data so onNaviDataChange can move the car, and for view events
		// so onNaviViewChangeEvent receives mode switches.
		NaviManager.getNaviManager().addDataChangeListener(this);
		NaviManager.getNaviManager().addNaviViewControllers(this);
		tmcDownloadMgr = new TmcDownloadMgr(context);
		tmcDownloadMgr.setTmcLisenter(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// the bar leaves the window with its screen: its traffic refresh timer, a thread of its
		// own, stops asking for the route's traffic and no longer keeps the bar and its activity
		tmcDownloadMgr.close();
	}

	/** New traffic for the route (1): the bar takes the route's sections for its height. */
	public void updateStatus(int code) {
		// Any code other than 1, or no route, leaves the bar's current sections untouched.
		MRouteInfo routeInfo = NaviManager.getNaviManager().getNaviController().getRouteInfo();
		if (code == 1 && routeInfo != null) {
			v_tmc.update(routeInfo.getTmcBarPixelInfo(v_tmc.getHeight()));
			v_tmc.invalidate();
		}
	}

	public boolean isOpenTrafficBlock() {
		boolean result = false;
		// Without a route the answer is false whatever the settings say; with one, both the
		// application flag and the controller's traffic mode must be on.
		if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
			NaviApplication application = (NaviApplication) mContext
					.getApplicationContext();
			result = application.getOpenTrafficBlock()
					&& NaviManager.getNaviManager().getNaviController()
							.getTrafficMode();
		}
		return result;
	}

	@Override
	public void onNaviDataChange(NaviData naviData) {
		updateCar();
	}

	private void updateCar() {
		// Stores the fraction first, then asks for a repaint, which may run off the UI thread
		// through postInvalidate.
		carDrawable.setDrivingProgress(getDrivingProgress());
		v_car.postInvalidate();
	}
	
	private double getDrivingProgress(){
		final NaviData data = NaviManager.getNaviManager().getNaviData();
		// A missing data object or a zero total distance gives 0.0 and avoids a division by zero.
		if (data== null || data.mTotalDistance == 0) {
			return 0.0;
		} else {
			// Fraction already driven, e.g. total 10000 m and 2500 m left gives (10000 - 2500) /
			// 10000 = 0.75.
			return  (data.mTotalDistance - data.mDistanceToEnd) / (double) data.mTotalDistance;
		}
	}

	public void reSet() {
		// The car view must sit in a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tmc_car.getLayoutParams();
		lp.bottomMargin = 0;
	}

	/**
	 * 更新RouteRequest信息
	 */
	public void updateRouteCaluInfo2UI() {
			MRouteInfo routeInfo = NaviManager.getNaviManager()
					.getNaviController().getRouteInfo();
			// With no route, no route POIs or no end POI, no request is built and the traffic
			// manager keeps its previous one.
			if (routeInfo == null
					|| routeInfo.mRoutePoisInfo == null
					|| routeInfo.mRoutePoisInfo.getEndPoi() == null) {
				return;
			}
			routeRequestInfo = new RouteCaluInfo();
			routeRequestInfo.start = routeInfo.mRoutePoisInfo
					.getStartPoi().getPoint();
			routeRequestInfo.end = routeInfo.mRoutePoisInfo.getEndPoi()
					.getPoint();
			routeRequestInfo.style = NaviManager.getNaviManager()
					.getNaviController().getNaviType();
			// The manager takes the new start, end and navigation type for its traffic requests.
			tmcDownloadMgr.updateRouteCaluInfo(routeRequestInfo);
	}

	public void close() {
		this.setVisibility(View.GONE);
	}

	public void show() {
		if (this.isOpenTrafficBlock()) {
			// Moves the car to the current progress before the bar becomes visible, so it does not
			// first appear at an old position.
			onNaviDataChange(NaviManager.getNaviManager().getNaviData());
			this.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onNaviViewChangeEvent(int event, Object data) {
		switch (event) {
		case 20:// 地图视图模式切换
			NaviManager.NaviViewType naviViewType = (NaviManager.NaviViewType) data;
			if (naviViewType == NaviManager.NaviViewType.ar) {
				isAr = true;
			}else{
				isAr = false;
			}
			break;
		}
	}
	
	/**
	 * Draws the car image centred across its bounds, at a height taken from the driving fraction.
	 */
	private final class CarDrawable extends Drawable{
		private double drivingProgress = 0.0;
		private Drawable bitmap = getResources().getDrawable(R.drawable.hc);
		public CarDrawable(){
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void draw(Canvas canvas) {
			final int width = bitmap.getIntrinsicWidth();
			final int height = bitmap.getIntrinsicHeight();
			Rect bounds = getBounds();
			// bounds.bottom cancels out, so the icon's bottom ends up at the bar's bottom plus
			// half the icon height minus bar height times progress. For example, with bar bottom
			// 500, bar height 400, icon height 40 and progress 0.25, bottomP gives a bottom of 420
			// and a top of 380, putting the icon's centre 100 px above the bar's bottom.
			final int bottomP = bounds.bottom - v_tmc.getBottom() - height/2 + (int) (v_tmc.getHeight() * getDrivingProgress());
			final int bottom = bounds.bottom - bottomP;
			final int top = bottom - height;
			// Half the leftover width on each side, e.g. bounds 60 wide and image 40 wide gives
			// offset 10.
			final int offset = (bounds.width() - width ) /2; 
			final int left = bounds.left + offset;
			final int right = left + width;
			final Rect r = new Rect(left, top, right, bottom);
			bitmap.setBounds(r);
			bitmap.draw(canvas);
		}
		public double getDrivingProgress() {
			return drivingProgress;
		}
		public void setDrivingProgress(double drivingProgress) {
			this.drivingProgress = drivingProgress;
		}
	}
}
