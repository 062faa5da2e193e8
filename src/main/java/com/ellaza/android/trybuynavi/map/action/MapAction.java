/*
 * Defines the integer action codes used to ask the map action controller for map screens and
 * steps, while MapAction itself only passes its view and module handles on to ActionControlAbs.
 * Each constant has a distinct value, so a dispatcher can tell them apart with a plain equality
 * test. The codes are not contiguous, and several sit far outside the 1000 to 1010 run.
 */
package com.ellaza.android.trybuynavi.map.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

public class MapAction extends ActionControlAbs {

	/**
	 * Holds no state of its own; both handles go straight to the base controller.
	 */
	public MapAction(IViewHandle view, IModuleHandle module) {
		super(view, module);
	}

	/**
	 * 进入导航图
	 */
	public static final int MAPACTION_SPLASH = 1000;
	/**
	 * 画导航配置的那根线
	 */
	public static final int MAPACTION_NAVI_START = 1002;
	/**
	 * 添加摄像头
	 */
	public static final int MAPACTION_ADD_CAMERA = 1003;
	/**
	 * 浏览兴趣点
	 */
	public static final int MAPACTION_VIEW_POI = 1004;
	/**
	 * 退出兴趣点浏览（收藏）
	 */
	public static final int MAPACTION_VIEW_POI_END = 65689;
	/**
	 * 查看配置的线路
	 */
	public static final int MAPACTION_NAVI_VIEW_ROUTE = 1005;
	/**
	 * 打开地图浏览 Activity
	 */
	public static final int MAPACTION_VIEW_ROUTE_MAP = 1006;
	/**
	 * 在地图上选点
	 */
	public static final int MAPCATION_GET_POINT = 1007;
	/**
	 * 显示导航界面
	 */
	public static final int MAPACTION_NAVI_SHOWNAVI = 1008;
	/**
	 * 隐藏导航界面
	 */
	public static final int MAPACTION_NAVI_HIDEVIEW = 1009;
	/**
	 * 显示全览界面
	 */
	public static final int MAPACTION_NAVI_SHOWALL = 1010;
	public static final int MAPACTION_INIT = 1021;
	/**
	 * 返回
	 */
	public static final int MAPACTION_TOMAP = 1073742825;
	/**
	 * Written in hex, unlike its neighbours; it equals 32771, just above the screenshot and
	 * god-entry codes.
	 */
	public static final int MAPACTION_TOMAP_END = 0x8003;
	/**
	 * 截取地图图片
	 */
	public static final int MAPACTION_CUTIMAGE = 32768;

	/**
	 * 进入上帝之眼
	 */
	public static final int MAPACTION_GOD_ENTRY = 32769;
}
