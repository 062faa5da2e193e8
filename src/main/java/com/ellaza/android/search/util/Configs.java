/*
 * Holds the server base address, the path fragments appended to it for each request type, and the
 * mutable isPrintLog switch that gates request logging.
 */
package com.ellaza.android.search.util;

public class Configs {
	/** 设置服务器地址 */
	public static final String  SERVER_ADDRESS=Tools.d("");
	public static final String GEO_SEARCH = "";
	public static final String HOT_SEARCH = "search/?gb=02";
	public static final String DRIVER_SEARCH = "route/?gb=02";
	public static final String BUS_SEARCH = "bus/?gb=02";
	public static final String NAVI_SEARCH = "phonelog/?gb=02";
	/** 是否打印Log日志 */
	public static boolean isPrintLog=false;

}
