/*
 * Holds process-wide feature and debug switches as public static booleans that other code reads.
 * The values here are only startup defaults. None are final, so any class may change them at
 * runtime, and the change affects every later reader.
 */
package com.ellaza.android.trybuynavi;

public class NaviSwitch {

	/*
	 * 这是关于整体软件功能的开关.
	 */
	/** 是否在地图中心绘制水印包括logo */
	public static boolean isDrawWmk = false;
	/** 调试log输出 */
	public static boolean bGPSDebug = false;
	/**
	 * Like the other flags, a plain static field: there is no synchronisation, so writes from
	 * other threads carry no visibility guarantee.
	 */
	public static boolean bJNIDebug = false;
	public static boolean bDebugManager = false;
	public static boolean bCatchLogError = false;
	/**
	 * 是否启用地图数据的下载功能
	 */
	public static boolean isOpenDataDownload = false;
	/**
	 * 是否启用惯性导航
	 */
	public static boolean isUseInertialNavigation = false;
	/**
	 * 激活流程控制
	 */
	public static boolean isAfterActivation = true;
	/**
	 * 是否可以试用
	 */
	public static boolean CanTryUse = false;
	public static boolean isLicense_activatePND = false;
	/**
	 * 地图数据是否已更新的提醒
	 */
	public static boolean isRemindDataUpdated = false;
	/**
	 * 是否开启地图动画缩放
	 */
	public static boolean isAnimationZoom = true;
	public static boolean bHaveScanner = true;
	public static boolean bHaveCallCenter = false;
	/**
	 * 是否使用真三维
	 */
	public static boolean b25DMap = false;
	/** 是否有道路监控 */
	public static boolean hasRoadCamera = false;

	public static boolean isArpic = true;
	
	public static boolean isM3d = false;
}
