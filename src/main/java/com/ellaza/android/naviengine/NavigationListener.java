package com.ellaza.android.naviengine;

/**
 * Receives guidance data and the navigation process codes (ProcessEvent.PROCESSCODE_*).
 */
public interface NavigationListener {
	void onNaviDataChange(NaviData naviData);

	void onNaviProcessEvent(int processCode, ProcessEvent event);
}
