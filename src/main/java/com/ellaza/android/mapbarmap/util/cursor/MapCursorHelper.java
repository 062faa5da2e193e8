/*
 * Process-wide holder of map cursor state: the cursor point, myPoint, and an operation flag that
 * gates both setters. Each real change is broadcast as a MapCursorEvent to registered listeners.
 * Cursor moves also feed a 500 ms frequency reducer. Its callback posts an inverse-geocode query
 * on the application handler and then announces UPDATE_ADDRESS. The POI and description getters
 * read that last result and fall back to the map-centre string until one exists.
 */
package com.ellaza.android.mapbarmap.util.cursor;

import android.graphics.Point;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.mapbarmap.util.ig.InverseGeocodeHelper;
import com.ellaza.android.mapbarmap.util.ig.InverseGeocodeResult;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.mapbarmap.util.listener.WeakListeners;
import com.ellaza.android.mapbarmap.util.reducer.FrequencyReducerListener;
import com.ellaza.android.mapbarmap.util.reducer.LastFrequencyReducer;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.FrameHelper;

public class MapCursorHelper {
	/**
	 * Created eagerly; MapCursorTitleHelper and MapCursorUIHelper both subscribe to this one
	 * instance.
	 */
	private static MapCursorHelper instance = new MapCursorHelper();
	
	static public enum MapCursorEvent{
		UPDATE_CURSOR_POINT,
		UPDATE_MY_POINT,
		UPDATE_OPERATION,
		UPDATE_ADDRESS;
	}
	
	public static MapCursorHelper getInstance() {
		return instance;
	}
	
	private InverseGeocodeResult inverseGeocodeResult;
	
	//0.5s后响应反向地理编码
	private LastFrequencyReducer reducer = new LastFrequencyReducer(
		500, new FrequencyReducerListener() {
			@Override
			public void onLowFrequency() {
				// The runnable reads cursorPoint when it runs, so the query uses the latest cursor
				// position, not the one that triggered the reducer.
				NaviApplication.getHandler().post(new Runnable() {
					public void run() {
						inverseGeocodeResult = InverseGeocodeHelper.query(cursorPoint);
						listeners.conveyEvent(MapCursorEvent.UPDATE_ADDRESS);
					}			
				});     		
			}
	});
	
	
	private  WeakListeners<Listener.SimpleListener<MapCursorEvent>, MapCursorEvent> 
		listeners = new WeakListeners<Listener.SimpleListener<MapCursorEvent>, MapCursorEvent>();

	
	public void add(Listener.SimpleListener<MapCursorEvent> listener){
		listeners.add(listener);
	}
	
	/******************************中心点的相关信息*********************************/
	private boolean operation = true;
	private Point cursorPoint = new Point();
	private Point myPoint = new Point();

	/**
	 * Prefers the POI from the last geocode result; otherwise it builds one at cursorPoint, and in
	 * both cases a blank name becomes the map-centre string.
	 */
	public POIObject getCursorPOI(){
		POIObject p = null;
		if (this.inverseGeocodeResult != null) {
			p = this.inverseGeocodeResult.toPOI();
		}
		if (p == null) {
			p = new POIObject();
			p.setPoint(cursorPoint);
		}
		String poiName = p.getName();
		if(StringUtil.isNull(poiName)){
			p.setName(NaviApplication.getInstance().getString(R.string.map_center_point));
		}
		return p;
	}
	/**
	 * Falls back to the map-centre string when there is no result or its description is blank.
	 */
	public  String getLocationDescription(){
		String result = NaviApplication.getInstance().getString(R.string.map_center_point);
		if (this.inverseGeocodeResult != null) {
			String locationDescription = this.inverseGeocodeResult.toLocationDescription();
			if(!StringUtil.isNull(locationDescription)){
				result = locationDescription;
			}
		}
		return result;
	}

	/**
	 * Returns the stored Point itself, so a caller that changes it alters the cursor without any
	 * event or geocode.
	 */
	public Point getCursorPoint() {
		return cursorPoint;
	}

	/**
	 * Ignored while operation is off or when the coordinates are unchanged; e.g. setting (10,20)
	 * twice fires only once. Coordinates are copied into the existing Point before the reducer is
	 * poked and UPDATE_CURSOR_POINT goes out.
	 */
	public void setCursorPoint(Point cursorPoint) {
		if(isOperation() && !this.cursorPoint.equals(cursorPoint.x, cursorPoint.y)){
			this.cursorPoint.set(cursorPoint.x, cursorPoint.y);
			reducer.highFrequency();
			listeners.conveyEvent(MapCursorEvent.UPDATE_CURSOR_POINT);
		}
	}

	public Point getMyPoint() {
		return myPoint;
	}

	public void setMyPoint(Point myPoint) {
		if(isOperation() && !this.myPoint.equals(myPoint.x, myPoint.y)){
			this.myPoint.set(myPoint.x, myPoint.y);
			listeners.conveyEvent(MapCursorEvent.UPDATE_MY_POINT);
		}
	}

	public boolean isOperation() {
		return operation;
	}

	/**
	 * Acts only on a real change and announces UPDATE_OPERATION before syncing the cursor to the
	 * map's world centre. When turning off, setCursorPoint's own operation check drops that sync;
	 * when turning on, it fires UPDATE_CURSOR_POINT if the centre moved.
	 */
	public void setOperation(boolean operation) {
		if(this.operation != operation){
			this.operation = operation;
			listeners.conveyEvent(MapCursorEvent.UPDATE_OPERATION);
			//同步cursor到地图中心
			MapController mapController = FrameHelper.getMapController();
			if (mapController != null) {
				this.setCursorPoint(mapController.getWorldCenter());
			}
		}
	}
	/**
	 * Only map operation type 1 changes anything: track mode turns operation off, otherwise on;
	 * other types leave it as is.
	 */
	public void setVisible() {
		boolean trackMode = NaviApplication.getInstance().isTrackMode();
		
		FrameHelper.getNaviController().isLockMap();
		int mapOperationType = FrameHelper.getNaviController().getMapOperationType();
		
		if(mapOperationType == 1){
			//导航状态，鼠标状态不可用
			if(trackMode){
				this.setOperation(false);
			}else{
				//非导航状态，鼠标状态可用
				this.setOperation(true);
			}
			
		}
	}
}
