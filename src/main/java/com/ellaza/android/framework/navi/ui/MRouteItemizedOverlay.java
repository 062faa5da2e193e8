/*
 * Keeps the route line overlays and a single arrow overlay on the NaviMapView's controller, so
 * they can be replaced or removed as a group. Route lines build up in a list unless setRouteLine
 * is told to drop the old ones, while each new arrow replaces the previous one. Each added overlay
 * is sent to the back, and after an arrow is added the first route line is sent back again so it
 * ends up beneath the arrow.
 */
package com.ellaza.android.framework.navi.ui;

import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.map.ArrowOverlay;
import com.ellaza.map.RouteOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线模块控制
 *
 */
public class MRouteItemizedOverlay {

	private NaviMapView mNaviMapView;
	//地图绘制的路线
	private List<RouteOverlay> mRouteLine = new ArrayList<RouteOverlay>();
	//地图绘制箭头
	private ArrowOverlay mRouteArraw; 
	
	public MRouteItemizedOverlay(NaviMapView naviMapView){
		this.mNaviMapView = naviMapView;
	}
	
	/**
	 * 设置路线
	 * @param routeline 路线
	 * @param isKeepOldRoute 是否保留原有路线（true为保留原有路线，false为不保留，及删除原有路线）
	 */
	public void setRouteLine(RouteOverlay routeline,boolean isKeepOldRoute){
		if(!isKeepOldRoute){
			clean();
		}
		mNaviMapView.getController().addOverlay(routeline);
		// Sending the line to the back puts it beneath overlays already on the map.
		mNaviMapView.getController().sendOverlayToBack(routeline);
		mRouteLine.add(routeline);
	}
	
	/**
	 * 设置箭头
	 * @param routearraw 箭头
	 */
	public void setRouteArraw(ArrowOverlay routearraw){
		// The previous arrow is removed first, so at most one arrow is tracked.
		if(mRouteArraw!=null){
			mNaviMapView.getController().removeOverlay(mRouteArraw);
		}
		
		if(routearraw!=null){
			// The arrow color comes from the application's resources, not from the ArrowInfo.
			int color = NaviApplication.getInstance().getResources().getColor(R.color.route_arraw);
			routearraw.setColor(color);
		}
		mNaviMapView.getController().addOverlay(routearraw);
		mNaviMapView.getController().sendOverlayToBack(routearraw);
		
		/* 将路线覆盖物移到所有覆盖物的最底层 */
		if(mRouteLine != null && mRouteLine.size() > 0){
			// Only the first route line is moved, and only after the arrow, so that line lies
			// beneath the arrow.
			mNaviMapView.getController().sendOverlayToBack(mRouteLine.get(0));
		}
		
		mRouteArraw = routearraw;
	}

	/**
	 * 清除箭头覆盖物
	 */
	public void removeRouteArraw(){
		if(mRouteArraw!=null){
			mNaviMapView.getController().removeOverlay(mRouteArraw);
			mRouteArraw = null;
		}
	}
	
	/**
	 * 清除箭头和路线覆盖物
	 */
	public void clean(){
		for(int i=0;i<mRouteLine.size();i++){
			mNaviMapView.getController().removeOverlay(mRouteLine.get(i));
		}
		// The list is emptied after removal, so a later clean does not remove these lines twice.
		mRouteLine.clear();
		
		if(mRouteArraw!=null){
			mNaviMapView.getController().removeOverlay(mRouteArraw);
		}
		
		mRouteArraw = null;
	}
}
