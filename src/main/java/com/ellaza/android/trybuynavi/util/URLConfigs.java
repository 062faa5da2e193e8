package com.ellaza.android.trybuynavi.util;

/**
 * 新版数据、授权与支付服务器地址. Each address ends where its caller appends "&name=value"
 * (CHECK_TRY_DATA_URL: "name=value", UNIONPAY_URL_REQ: "?name=value", OBD_ORDER: a host).
 */
public class URLConfigs {
	/** 授权申请 **/
	public static final String SERVER_LICENSE_URL = "http://datahome.example/app/?tp=140";
	/** 全部省份数据目录, with no data guid **/
	public static final String SERVER_DATA_JSON_URL = "http://datahome.example/app/?tp=141&gc=";
	/** 某一数据版本的省份数据目录 ("&gc=" follows) **/
	public static final String SERVER_DATA_JSON_ROOT_URL = "http://datahome.example/app/?tp=141";
	/** 数据价格 ("&ri=" follows) **/
	public static final String SERVER_PRICE_URL = "http://datahome.example/app/?tp=143";
	/** 手机支付价格提示 ("&pt=" follows) **/
	public static final String SERVER_PRICE_TIP_URL = "http://datahome.example/app/?tp=144";
	/** 试用数据 ("tp=150&..." follows) **/
	public static final String CHECK_TRY_DATA_URL = "http://datahome.example/app/?";
	/** 银联支付下单 **/
	public static final String UNIONPAY_URL_REQ = "http://manage.pay.example/mis/unionpay/order";
	/** OBD订单服务器 **/
	public static final String OBD_ORDER = "obd.pay.example";
}
