/*
 * Sets up an HttpHandler task for navigation and payment requests under the fixed tag NaviTask,
 * and gathers the server endpoints and path fragments the rest of the program pairs with requests,
 * such as the main site root and the bus, route, hot-spot and cell-position search paths meant to
 * follow it. Either constructor ends in the superclass call with the same tag and keeps the
 * Context.
 */
package com.ellaza.android.net;

import android.content.Context;

/**
 * 导航请求任务HttpHandler
 */
public class NaviHttpHandler extends HttpHandler
{
	/** 任务TAG **/
	private static final String TASK_TAG = "NaviTask";
	/** 检测版本更新路径 **/
	public static final String UPDATE_ADDRESS = "http://192.168.1.144:8080/android/getApk.jsp";
	/** 检查数据更新 **/
	public static final String CHECK_DATA_UPDATE_URL = "http://market.pay.example/app/?tp=100";
	/**上传是否首次注册	**/
	public static final String UPLOAD_FIRSTTIME_URL = "http://admin.pay.example/mis/ActivationAction.do?method=addRecord&device_type=mobile";
	/** 检测程序授权路径 **/
	public static final String CHECK_LICENSE_URL = "http://apphome.example/app/?";
	/** 检测版本更新(正式)路径 **/
	public static final String UPDATE_ADDRESS_APP = "http://datamobile.example/map/android/update/getAppList.jsp?prj=";
	/** 购卡路径 **/
	public static final String BUY_CARD_URL = "http://manage.pay.example/mis/req2YeePay.do?method=req2YeePayAction&";
	/** 银联支付请求路径 **/
	public static final String UNIONPAY_URL_REQ = "http://manage.pay.example/mis/req2UnionPay.do?method=req2UnionPayAction";
	/** 主站路径 **/
	public static final String SERVER_ADDRESS = "http://wireless.example/";
	/** 公共交通搜索(公交) **/
	public static final String BUS_SEARCH = "bus/?gb=02&";
	/** 路线搜索 **/
	public static final String DRIVER_SEARCH = "route/?gb=02&";
	/** 热点搜索 **/
	public static final String HOT_SEARCH = "search/?gb=02&";
	/** 短信通知地址 **/
	public static final String SEND_MMS_URL = "http://wireless.example/space/?ch=UTF-8&tp=15_1";
	/** 基站定位动态url **/
	public static final String CELLID_LOCATION = "position/?gb=02&";

	private Context mContext;

	/**
	 * 默认构造函数
	 */
	public NaviHttpHandler(Context context)
	{
		// Delegates to the two-argument constructor so both ways of building the handler share one
		// setup.
		this(TASK_TAG, context);
	}

	
	/**
	 * 构造函数，任务名固定使用 TASK_TAG
	 */
	public NaviHttpHandler(String processName, Context context)
	{
		super(TASK_TAG, context);
		// The caller's Context is held in this subclass as well as being passed to the superclass.
		this.mContext = context;
	}

}
