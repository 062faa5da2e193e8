package com.ellaza.android.mapbarmap.log;

/**
 * The areas the log can be switched on for, one by one.
 */
public enum LogTag {
	LAUNCH, LOCATION, MAP, NAVI, TEMP
}
