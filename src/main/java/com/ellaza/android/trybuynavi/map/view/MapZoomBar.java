/*
 * Shows zoom-in and zoom-out buttons and a scale bar over the map, and mirrors their state into an
 * optional MapBottomBar. Button clicks zoom through NaviController and then send view event 40.
 * NaviManager calls onZoomChanged, which clamps the level and enables or disables the buttons.
 * That same call sets the scale text from a per-level table and sizes the scale icon from the
 * map's metres-to-pixels conversion. View events show or hide the bar, change its margin on
 * rotation, track AR mode, raise the top zoom limit and run voice zoom commands, while night-mode
 * changes recolour the scale text.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.navi.NaviController;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.Utility;

/**
 * @description: 缩放条
 */

@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
public class MapZoomBar extends LinearLayout implements View.OnClickListener,
		NaviManager.ZoomChanged, NaviViewEvents,
		NaviManager.MapNightChaged {
	// 比例尺数据
	private final int MSCALES[] = { 1600000, 800000, 320000, 160000, 80000,
			32000, 16000, 8000, 3200, 1600, 800, 400, 200, 50, 25 };// 15级
	public static final String PRE_KEY_QUIT_MAPZOOM = "key_quit_mapzoom";
	private Context mContext;
	private View map_zoombar;
	// 图标
	private ImageButton imbtn_zoomup;
	private ImageButton imbtn_zoomout;
	private TextView tv_scale;
	private ImageView scale_icon;
	private LinearLayout re_scale;
	private MapBottomBar bottomBar;
	// Upper clamp for zoom levels; starts at 14, the last index of MSCALES, and event 44 replaces
	// it with the map controller's maximum.
	private int MAX_ZOOM_LEVEL = 14;
	private final int MIN_ZOOM_LEVEL = 0;
	private boolean isAr = false;
	private boolean isLandscape = false;
	private boolean isNavi = false;
	
	public MapZoomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MapZoomBar(Context context) {
		super(context);
		initView(context);
	}
	
	public void setBottomBar(MapBottomBar bar) {
		bottomBar = bar;
	}
	
	/**
	 * @description 初始化布局
	 */
	private void initView(Context context) {
		// Inflates the zoom layout with a 45 dip bottom margin (the portrait value used by event
		// 19), wires both buttons, then registers as zoom, view-event and map-mode listener.
		mContext = context;
		map_zoombar = LayoutInflater.from(mContext).inflate(
				R.layout.map_zoombar, null);
		imbtn_zoomup = (ImageButton) map_zoombar
				.findViewById(R.id.imbtn_zoomup);
		imbtn_zoomout = (ImageButton) map_zoombar
				.findViewById(R.id.imbtn_zoomout);
		tv_scale = (TextView) map_zoombar.findViewById(R.id.tv_scale);
		scale_icon = (ImageView) map_zoombar.findViewById(R.id.scale_icon);
		re_scale = (LinearLayout) map_zoombar.findViewById(R.id.re_scale);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, Utility.dipTopx(mContext, 45));
		map_zoombar.setLayoutParams(lp);
		imbtn_zoomup.setOnClickListener(this);
		imbtn_zoomout.setOnClickListener(this);
		
		this.addView(map_zoombar);
		NaviManager.getNaviManager().setZoomChangedListener(this);
		NaviManager.getNaviManager().addNaviViewControllers(this);
		updateScale4Oriention(getContext().getResources().getConfiguration());
		NaviManager.getNaviManager().setMapModeChanged(this);
	}


	private void updateScale4Oriention(Configuration config){
	}
	
	public void setZoomBarVisible(boolean flag) {
		if (flag) {
			imbtn_zoomup.setVisibility(View.VISIBLE);
			imbtn_zoomout.setVisibility(View.VISIBLE);
			re_scale.setVisibility(View.VISIBLE);
		} else {
			imbtn_zoomup.setVisibility(View.GONE);
			imbtn_zoomout.setVisibility(View.GONE);
			re_scale.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.imbtn_zoomup:
			NaviManager.getNaviManager().getNaviController().zoomIn();
			// After either zoom, event 40 is sent with false; zoom-in also shows a button tip.
			NaviManager.getNaviManager().sendNaviViewEvents(
					40, false);
			NaviManager.getNaviManager().showButtonTip(paramView, "200\u7c73\u4ee5\u4e0b\u663e\u793a3D\u5efa\u7b51");
			break;
		case R.id.imbtn_zoomout:
			NaviManager.getNaviManager().getNaviController().zoomOut();
			NaviManager.getNaviManager().sendNaviViewEvents(
					40, false);
			break;
		}
	}

	@Override
	public void onZoomChanged(int zoom) {
		updateZoomAndScaleState(zoom);
	}

    public void updateZoomAndScaleState(int zoom){
		// Text colour follows the map's night mode on every zoom update, the same rule
		// onMapModeChanged applies.
		if (NaviManager.getNaviManager().getNaviMapView().getController()
				.isNightMode()) {
			tv_scale.setTextColor(getResources().getColor(R.color.white));
		} else {
			tv_scale.setTextColor(getResources().getColor(R.color.black));
		}
		// Both buttons are re-enabled first, so only the end reached below is disabled again.
		imbtn_zoomout.setEnabled(true);
		imbtn_zoomup.setEnabled(true);
		// Clamps into MIN_ZOOM_LEVEL..MAX_ZOOM_LEVEL, e.g. 20 becomes 14 with the starting
		// maximum.
		if(zoom>MAX_ZOOM_LEVEL){
			zoom  = MAX_ZOOM_LEVEL;
		}
		
		if (zoom < MIN_ZOOM_LEVEL) {
			zoom  = MIN_ZOOM_LEVEL;
		}
		
		// The bottom bar gets the same enabled pair in the order zoom-out, zoom-up: (false, true)
		// at the minimum, (true, false) at the maximum, (true, true) in between.
		if (zoom == MIN_ZOOM_LEVEL) {
			imbtn_zoomout.setEnabled(false);
			if(bottomBar!=null)bottomBar.updateZoomState(false, true);
		}
		
		if (zoom == MAX_ZOOM_LEVEL) {
			imbtn_zoomup.setEnabled(false);
			if(bottomBar!=null)bottomBar.updateZoomState(true, false);
		}
		
		if (zoom != MAX_ZOOM_LEVEL && zoom != MIN_ZOOM_LEVEL) {
			if(bottomBar!=null)bottomBar.updateZoomState(true, true);
		}
		
		// The level indexes the metre table, from 1600000 at level 0 to 25 at level 14.
		int scale = MSCALES[zoom];
		String scaleText;
		if (scale >= 1000) {
			final String unit = mContext.getString(R.string.unit_kilometre);
			// Integer division drops the remainder, e.g. level 5 gives 32000 and 32 in the
			// kilometre format, while level 9 gives 1600 and shows 1.
			scaleText = String.format(unit, scale / 1000);
		} else {
			final String unit = mContext.getString(R.string.unit_meter);
			scaleText = String.format(unit, scale);
		}

		tv_scale.setText(scaleText);
		
		if(bottomBar!=null)bottomBar.setScaleText(scaleText);
		
		if (NaviManager.getNaviManager() != null
				&& NaviManager.getNaviManager().getNaviMapView() != null) {
			float scaleViewWidth = NaviManager.getNaviManager()
					.getNaviMapView().getController().meter2Pixel(scale);
			// If the scale's pixel width exceeds half the screen width, the method returns and the
			// icon and bottom bar keep their previous width.
			if (scaleViewWidth > ((NaviApplication) mContext
					.getApplicationContext()).getScreenWidth() / 2) {
				return;
			}
			scale_icon.getLayoutParams().width = (int) scaleViewWidth;
			if(bottomBar!=null)bottomBar.setScaleIconWidth((int) scaleViewWidth);
		}
	}

	@Override
	public void onNaviViewChangeEvent(int event, Object data) {
		switch (event) {
		case 1:
		// Events 1 and 17, like 5 and 6, show the bar only while AR mode is off.
		case 17:
			if (!isAr) {
				setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			setVisibility(View.GONE);
			break;
		case 5:
		case 6:
			if (!isAr) {
				setVisibility(View.VISIBLE);
			}
			break;
		case 7:
			setVisibility(View.GONE);
			// Event 7 hides the bar and sets the map to zoom level 13.
			NaviManager.getNaviManager().getNaviController().zoomTo(13);
			break;
		case 15:
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
			break;
		case 19:
			Configuration config = (Configuration) data;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Landscape uses a 48 dip bottom margin and portrait 45. Any other orientation leaves
			// zero margins and keeps the previous isLandscape value.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				lp.setMargins(0, 0, 0, Utility.dipTopx(mContext, 48));
				isLandscape = true;
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				lp.setMargins(0, 0, 0, Utility.dipTopx(mContext, 45));
				isLandscape = false;
			}
			map_zoombar.setLayoutParams(lp);
			updateScale4Oriention(config);
			break;

		case 20:// 地图视图模式切换
			NaviManager.NaviViewType naviViewType = (NaviManager.NaviViewType) data;
			if (naviViewType == NaviManager.NaviViewType.ar) {
				isAr = true;
				setVisibility(View.GONE);
			}else{
				isAr = false;
				// Leaving AR shows the bar only while the map is not locked.
				if(NaviManager.getNaviManager().getNaviController().isLockMap()){
					setVisibility(View.GONE);
				}else{
					setVisibility(View.VISIBLE);
				}
				
			}
			break;
		case 28:
			if (!isAr) {
				// data must be a non-null Boolean, since it is unboxed here. For 28, true hides
				// the bar; for 46 below, true shows it.
				setVisibility(((Boolean)data)?View.GONE:View.VISIBLE);
			}
			break;
		case 46:
			if (!isAr) {
				setVisibility(((Boolean) data) == true ? View.VISIBLE
						: View.GONE);
			}
			break;
		case 44:
			// Takes the map's maximum zoom as the new clamp, then zooms the controller to the
			// map's current level.
			MAX_ZOOM_LEVEL = (int)NaviManager.getNaviManager().getNaviMapView().getController().getMaxZoomLevel();
			NaviController naviController = NaviManager.getNaviManager().getNaviController();
			if(naviController != null){
				naviController.zoomTo((int)NaviManager.getNaviManager().getNaviMapView().getController().getZoomLevel());
			}
			break;
		case 25:
			// Voice commands reuse the same controller zoom calls as the buttons, without sending
			// event 40.
			VoiceInstruction.VoiceType vt = (VoiceInstruction.VoiceType) data;
			switch (vt) {
			case zoomin:
				NaviManager.getNaviManager().getNaviController().zoomIn();
				break;
			case zoomout:
				NaviManager.getNaviManager().getNaviController().zoomOut();
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapModeChanged() {
		if (NaviManager.getNaviManager().getNaviMapView().getController()
				.isNightMode()) {
			tv_scale.setTextColor(getResources().getColor(R.color.white));
		} else {
			tv_scale.setTextColor(getResources().getColor(R.color.black));
		}		
	}
}
