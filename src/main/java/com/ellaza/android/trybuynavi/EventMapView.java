/*
 * Map view hooks for moving back to the current position and checking the map lock.
 */
package com.ellaza.android.trybuynavi;

public interface EventMapView {

	/**
	 * 描述:将地图移回当前位置
	 */
	void moveMapBack();

	
	boolean isLockMap();
}
