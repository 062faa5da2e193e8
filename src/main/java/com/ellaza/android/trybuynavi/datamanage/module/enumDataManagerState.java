package com.ellaza.android.trybuynavi.datamanage.module;

/**
 * What the data manager shows on the map's data button: nothing read yet, some download
 * running, paused, an update waiting, data not licensed, or none of these.
 */
public enum enumDataManagerState {
	UnInit, Loading, Pause, Update, UnAuthored, Default
}
