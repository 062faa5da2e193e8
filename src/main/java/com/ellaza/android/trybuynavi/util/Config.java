/*
 * Gathers the app's shared values in one class with no methods, where every member is static. Most
 * members are final flags and strings: settings keys, lowercase event ids with groups of Chinese
 * label texts, and Activity class names built from a package prefix. A smaller set of non-final
 * fields (screen size, the current POI and map event, order info, data ids and a few booleans)
 * acts as process-wide state. Any class may read or overwrite that state, and nothing here orders
 * those writes, so each reader sees whatever was stored last.
 */
package com.ellaza.android.trybuynavi.util;

import com.ellaza.android.trybuynavi.map.view.MapViewEvent;
import com.ellaza.android.trybuynavi.pojo.POIObject;

/**
 * 该类为静态全局变量
 */
public class Config {
	/**
	 * A compile-time constant, so javac copies its value into every class that reads it, and code
	 * under if (Config.DEBUG) is left out of the build while it stays false. Changing it means
	 * recompiling those readers too.
	 */
	public static final boolean DEBUG = false;
	/**
	 * Final and constant like DEBUG, so it is also inlined into readers, but it is set to true.
	 */
	public static final boolean DEBUG_UMENG = true;
	/**
	 * Final fixes only the reference: android.graphics.Point has public mutable x and y fields, so
	 * code that writes MAP_CENTER.x or MAP_CENTER.y changes the value for every other reader. It
	 * is an object, not a compile-time constant, so readers fetch it at run time rather than
	 * inlining it.
	 */
	public static final android.graphics.Point MAP_CENTER = new android.graphics.Point(11639750, 3990850);
	/**
	 * The trailing dot is required. Each Activity name below is this prefix plus a simple class
	 * name, e.g. PACKAGE_NAME + "SearchActivity" gives
	 * "com.ellaza.android.trybuynavi.SearchActivity". Without the dot the names would no longer
	 * contain the package separator.
	 */
	private static final String PACKAGE_NAME = "com.ellaza.android.trybuynavi.";
	// UMENG统计ChannelName
	public static final String UMENG_CHANNEL_NAME = "UMENG_CHANNEL";
	/**
	 * These keys are matched by their text wherever they are used, so renaming the field is
	 * harmless but editing the string changes which entry is found.
	 */
	public static final String ACTIVITY_CONFIGURATION_CONTENT = "activityConfigurationContent";
	public static final String CLOSE_ACTIVITY_KEYS = "closeActivityKeys";

	public static final String BASE_DATA_COMPLETE_VIEW = "base_data_complete_view";

	/**
	 * Label text reads "route planning - bus - install"; ROUTE_BUS_START further down is its
	 * "enable now" counterpart.
	 */
	public static final String ROUTE_BUS_INSTALL = "路线规划-公交-安装";

	/**
	 * Unlike the final flags around them, these two can be reassigned at run time by any class and
	 * are never inlined. isDownloadQh starts false and isQhFive starts true.
	 */
	public static boolean isDownloadQh = false;
	public static boolean isQhFive = true;
	/**
	 * Final, so unlike the two fields above it cannot change at run time.
	 */
	public static final boolean isAllUseRainBowBus = true;

	/**
	 * Labels for the two download choices: download on the phone, or not for now.
	 */
	public static final String MOBILE_DOWN_DATA = "手机下载";
	public static final String NO_DOWN_DATA = "暂不下载";
	/** 是否展示新版本新功能 */
	public static final boolean isShowNewFeature = true;

	/** 全局屏幕宽度 */
	public static int screenWidth = 0;
	/** 全局屏幕高度 */
	public static int screenHigth = 0;

	/** 是否一键导航 */
	public static boolean isOneKeyNavi = false;
	/**
	 * Starts null and stays null until some class stores a POIObject here, so every reader must
	 * handle null. It has no volatile or locking, so visibility across threads rests with the
	 * callers.
	 */
	public static POIObject poiObject = null;

	/**
	 * Same shared-slot rule as poiObject: null until assigned, one value for the whole process, no
	 * locking.
	 */
	public static MapViewEvent mapViewEvent = null;

	/**
	 * Mutable global that starts false; every class shares this one value.
	 */
	public static boolean isRunning = false;

	/**
	 * Mutable global that starts true, the opposite default to isRunning.
	 */
	public static boolean isShowRouteDialog_out = true;

	public static final String VT = "0";

	/** qh switch */
	public static final boolean qHSwitch = false;

	/**
	 * The four ORDER_INFO fields are reassignable despite their constant-style names. The id
	 * starts as an empty string while the two OBD strings start as null, so a check for an unset
	 * value differs between them, and ORDER_INFO_TYPE starts false.
	 */
	public static String ORDER_INFO_ID = "";
	public static boolean ORDER_INFO_TYPE = false;
	public static String ORDER_INFO_OBD = null;
	public static String ORDER_INFO_OBD_NO = null;

	/** 存放导航播报类型的key */
	public static final String naviPlayTypeKey = "NAVIPLAYTYPEKEY";
	/*** 我的存放语音导航类型的sp key */
	public static final String voicePlayTypeKey = "VOICEPLAYTYPEKEY";

	/*** 摄像头播报开关标识 */
	public static final String CAMERABROADCAST_CHOICE = "camerabroadcast_setting";

	/*** 显示语音按钮 */
	public static final String SHOW_VOICE_BUTTON_ON_MAP = "showVoiceButtonOnMap";

	/**
	 * Lowercase ids such as this one and TRY_BUY_HOTEL differ in form from the upper-case settings
	 * keys.
	 */
	public static final String TRY_BUY_VIEW = "try_buy_view";

	public static final String TRY_BUY_HOTEL = "try_buy_hotel";

	/**
	 * The value text differs from the field name (it begins with ENABLE), so a search for the
	 * stored key must use the value.
	 */
	public static final String noRoutePlayStateKey = "ENABLENOROUTEPLAYSTATE";
	/** 是否第一次进入记录仪 */
	public static final String isFirstEnterRecorder = "ISFIRSTENTERRECORDER";

	// 设置项的key
	public static final String settingGpsTrace = "SETTINGGPSTRACE";
	/**
	 * The keys from settingGpsTrace through settingwuba are distinct strings. A new key must not
	 * reuse one of these texts, or two settings would collide on the same key.
	 */
	public static final String settingAutoRecording = "SETTINGAUTORECORDING";
	public static final String settingLoopRecording = "SETTINGLOOPRECORDING";
	public static final String settingStopRecording = "SETTINGSTOPRECORDING";
	public static final String settingEmergencyRecording = "SETTINGEMERGENCYRECORDING";
	public static final String settingSoundRecording = "SETTINGSOUNDRECORDING";
	public static final String settingroad = "SETTINGGPROAD";
	public static final String settinghotel = "SETTINGGPHOTEL";
	public static final String settingroadvice = "SETTINGGPROADVOICE";
	public static final String settingObd = "SETTINGGPOBD";
	public static final String settingwuba = "SETTINGGPWUBA";

	/** 数据ID */
	public static String the_whole_china_id = "1";
	/**
	 * These data ids are public and non-final, so any class can replace them at run time.
	 */
	public static String the_camera_id = "81";
	/**
	 * A separate literal, not the_whole_china_id + "-" + the_camera_id, so reassigning either of
	 * those fields leaves "1-81" unchanged. The obd id "85-81" shares only the trailing "81".
	 */
	public static String the_whole_china_and_camera_id = "1-81";
	public static String the_whole_china_and_camera_obd_id = "85-81";

	/*** 搜索界面Event ****/
	public static final String SEARCH_EVENT = "search_event";
	/**
	 * Tab labels: hot types, search history and marked history.
	 */
	public static final String SEARCH_EVENT_HOTTYPE_TAB = "热门类型";
	public static final String SEARCH_EVENT_HISTORY_TAB = "历史搜索";
	public static final String SEARCH_EVENT_MARK_TAB = "历史标记";
	/*** 数据管理Event ****/
	public static final String DATAMANAGE_EVENT = "datamanage_event";
	public static final String DOWNLOAD_FEATURE_LABLE = "特色数据";
	public static final String BUY_VIPDATA_LABLE = "购买专业版本数据";
	public static final String BUY_OTHER_EYEDATE_LABLE = "购买特色数据电子眼";
	public static final String CITY_CHANGE = "城市切换";
	public static final String DOWNLOAD_MAP_LABLE = "地图下载";
	/**
	 * Labels for the enhanced electronic-eye page use a "page---action" form with three hyphens,
	 * as do the ELEEYE_PAY_MOBILE, ELEEYE_PAY_YEEPAY and ELEEYE_PAY_TELCOM labels later on.
	 */
	public static final String ELEEYE_PAY_ALIPAY = "增强版电子眼页面---手机支付宝购买";
	public static final String ELEEYE_PAY_UNIONPAY = "增强版电子眼页面---银联在线支付";
	/*** 推广应用Event ****/
	public static final String TUIGUANG_EVENT = "tuiguang_event";
	/**
	 * This block runs from the app-recommendation label through free points, activation outcomes
	 * and each payment channel's purchase labels.
	 */
	public static final String NAVI_APP_NAME = "应用推荐";
	public static final String FREE_INTEGRAL_LABLE = "免费积分";
	public static final String PAYBY_INTEGRAL_LABLE = "免费积分换购";
	public static final String GOTO_REGISTER_LABLE = "激活";
	public static final String REGISTER_FAIL_LABLE = "激活失败";
	public static final String REGISTER_SUCC_LABLE = "激活成功";
	public static final String PAYBY_TEL_LABLE = "手机支付购买";
	public static final String PAYBY_TEL_SUCC_LABLE = "手机支付购买成功";
	public static final String PAYBY_TEL_FAIL_LABLE = "手机支付购买失败";
	public static final String PAYBY_NET_LABLE = "网站支付购买";
	public static final String PAYBY_MOBILE_LABLE = "手机话费支付";
	public static final String PAYBY_TELCOM_LABLE = "电信话费支付";
	public static final String PAYBY_TEL_LICENSE_FAIL_LABLE = "手机支付授权失败";
	public static final String PAYBY_TEL_LICENSE_RETRY_BUTTON = "手机支付获取授权重试操作";
	public static final String PAYBY_TEL_LICENSE_RETRY_LABLE = "手机支付自动重新获取授权";
	public static final String PAYBY_UNION_LABLE = "银联支付购买";
	public static final String PAYBY_YEEPAY_LABLE = "充值卡支付购买";
	/*** 下载普通数据Event ****/
	public static final String ELEEYE_DOWNLOAD_BUTTON = "数据详情页面---立即下载按钮（增强版电子眼）";
	/** *导航地图上的过程监听事件 ******** */
	public static final String NAVI_EVENT = "navi_event";
	public static final String MENU_NAVI_MUTE_LABLE = "MENU键静音";

	/** ********周边TAB界面Event *********** */
	public static final String NEARBY_EVENT = "nearby_event";
	public static final String NEARBY_SUIXING_CLICK = "周边随行点击";
	public static final String NEARBY_BUS_CLICK = "周边公交点击";
	public static final String NEARBY_SEARCHKEYWORD_LABEL = "周边关键字查询";

	/** ***广告统计*************** */
	public static final String AD_SUIXING_CLICK = "广告随行点击";
	public static final String NAVI_APP_VIEW = "navi_app_view";

	/** ****路线规划事件统计************** */
	public static final String ROUTE_EVENT = "route_event";
	public static final String ROUTE_SEARCH_CAR_LABLE = "查询驾车方案";
	public static final String ROUTE_SEARCH_WALK_LABLE = "查询步行方案";
	public static final String ROUTE_SEARCH_BUS_LABLE = "查询公交方案";
	public static final String ROUTE_MORE_MAP_LABLE = "更多输入图上选择";
	public static final String ROUTE_MORE_HISTORY_LABLE = "更多输入历史目的地";
	public static final String ROUTE_MORE_MYPOSITION_LABLE = "更多输入我的位置";
	public static final String ROUTE_MORE_MYFAVORITE_LABLE = "更多输入我的收藏";
	public static final String ROUTE_MORE_OFTENADDRESS_LABLE = "更多输入常用地址";
	/**
	 * The six driving-route option labels share the prefix "driving route - route plan -",
	 * followed by avoid tolls, avoid highways, avoid ferries, faster, shorter and system
	 * recommended.
	 */
	public static final String ROUTE_NO_TOLLWAY = "驾车路线-路线方案-避让收费";
	public static final String ROUTE_NO_HIGHWAY = "驾车路线-路线方案-避让高速";
	public static final String ROUTE_NO_SAILINGWAY = "驾车路线-路线方案-避让轮渡";
	public static final String ROUTE_FASTEST_WAY = "驾车路线-路线方案-更快到达";
	public static final String ROUTE_SHORTER_WAY = "驾车路线-路线方案-更短路线";
	public static final String ROUTE_SUGGRESS_WAY = "驾车路线-路线方案-系统推荐";
	public static final String ROUTE_CAR_NAVI_LABLE = "线路进入驾车导航";
	/**
	 * Bus plan preferences: fewest transfers, fastest arrival, least walking.
	 */
	public static final String ROUTE_LEAST_TRANSFER_BUS_LABLE = "最少换乘";
	public static final String ROUTE_FASTEST_BUS_LABLE = "最快到达";
	public static final String ROUTE_LEAST_WALK_BUS_LABLE = "最少步行";

	/** ******导航路线规划页面事件统计*********** */
	public static final String NAVI_SEARCH_HISTORY_LABLE = "搜索-历史标识点-开始导航";
	public static final String NAVI_SEARCH_RESULT_LABLE = "搜索结果-开始导航";
	public static final String NAVI_REPLANNING_LABLE = "重新规划";
	public static final String SHARE_MAPBAR_LABLE = "分享图吧";

	/** 地图页面 ******* */
	public static final String CLICK_DATA = "点击数据";
	public static final String CLICK_ROUTE = "点击路线";
	public static final String CLICK_SEARCH = "点击搜索";
	public static final String CLICK_NEARBY = "点击周边";
	public static final String CLICK_TOP_SEARCH = "点击顶部搜索";

	public static final String BOTTOMBAR_CLICK_NAVI = "点击菜单导航按钮";
	/** 导航下 ***** */
	public static final String NAVI_SHOW_PRE_LABLE = "上一个路段";
	public static final String NAVI_SHOW_NEXT_LABLE = "下一个路段";
	public static final String NAVI_SHOW_BOTTOM_MENU_LABLE = "导航状态下显示菜单";
	public static final String NAVI_CLICK_DATA = "导航时点击数据";
	public static final String NAVI_CLICK_ROUTE = "导航时点击路线";
	public static final String NAVI_CLICK_SEARCH = "导航时点击搜索";
	public static final String NAVI_CLICK_NEARBY = "导航时点击周边";

	public static final String ROUTE_EXCHANGE = "互换起终点";

	public static final String SPEAK_LABLE = "点击语言搜索按钮";
	public static final String GOTO_BUYDATDA_LABLE = "进入数据购买页面";
	public static final String CHANGETO_ONLINE_LABLE = "切到在线搜索结果";
	public static final String CHANGETO_OFFLINE_LABLE = "切到离线搜索结果";
	public static final String ONLINE_NEXTPAGE_LABLE = "在线搜索结果下一页";
	public static final String OFFLINE_NEXTPAGE_LABLE = "离线搜索结果下一页";
	public static final String CHANGETO_ITEMPOI_LABLE = "搜索结果列表项";
	public static final String CHANGETO_POI_DETAIL_LABLE = "搜索结果进入详情";
	public static final String SEARCH_RESULT_TO_MAP_LABLE = "搜索结果-条目-在地图打点";
	public static final String CHANGE_MAP_TO_POI_DETAIL_LABLE = "地图选点进入详情";
	/*** 离线地图管理 ****/
	public static final String DOWNLOAD_FREE_LABLE = "开始下载免费普通数据";
	public static final String DOWNLOAD_CHINA_FREE_LABLE = "下载全国免费数据";

	/*** Activity类名 ****/
	public static final String SEARCH_ACTIVITY = PACKAGE_NAME + "SearchActivity";
	/**
	 * PACKAGE_NAME is a constant, so each of these concatenations is itself a compile-time
	 * constant. It yields a fully qualified class name that javac inlines into every reader.
	 */
	public static final String SEARCH_RESULT_ACTIVITY = PACKAGE_NAME + "SearchResultActivity";
	public static final String VIRTUAL_NAVI_ACTIVITY = PACKAGE_NAME + "VirtualActivity";
	public static final String ROUTE_ACTIVITY = PACKAGE_NAME + "RouteActivity";
	public static final String HISTORY_ACTIVITY = PACKAGE_NAME + "HistoryActivity";
	public static final String POI_DETAIL_ACTIVITY = PACKAGE_NAME + "POIDetailActivity";
	public static final String BUS_ROUTE_ACTIVITY = PACKAGE_NAME + "BusRouteActivity";
	public static final String ROUTE_DETAIL_ACTIVITY = PACKAGE_NAME + "RouteDetailActivity";
	public static final String OFTENADDRESS_ACTIVITY = PACKAGE_NAME + "OftenAddressActivity";
	public static final String AUTOVOICE_ACTIVITY = PACKAGE_NAME + "AutoVoiceActivity";
	public static final String MAP_NAVIROUTE_ACTIVITY = PACKAGE_NAME + "MapNaviRouteActivity";
	public static final String GODVIEW_ACTIVITY = PACKAGE_NAME + "GodViewActivity";
	public static final String MAP_NAVI_FIRST_ACTIVITY = PACKAGE_NAME + "MapNaviFirstActivity";
	public static final String NEARBY_ACTIVITY = PACKAGE_NAME + "NearbyActivity";

	public static final String GOD_CHOICE = "gold_choice";

	private static final String GOD_ONE_EVENT = "如来";
	private static final String GOD_TWO_EVENT = "财神";
	private static final String GOD_THREE_EVENT = "观音";
	private static final String GOD_FOUR_EVENT = "志玲";
	private static final String GOD_FIVE_EVENT = "人民币";
	private static final String GOD_SIX_EVENT = "机器人";
	/*** 搜索结果Activity（列表、地图） */
	public static final String SETPOINT_ONMAP_LABEL = "地图打点";
	/**
	 * Unlike the Chinese labels around it, this value is a lowercase identifier-style string.
	 */
	public static final String SHOW_NAVIREALROAD_BUTTON_ON = "checkbox_navirealroad";

	/*** 中心点选择 ****/
	public static final String SETCENTERPOI_MAP_LABEL = "中心点图上选择";
	public static final String SETCENTERPOI_MYPOSITION_LABEL = "中心点我的位置";
	public static final String SETCENTERPOI_USERFAVORITE_LABEL = "中心点我的收藏";

	/*** 系统设定Activity ****/
	public static final String SYSTEMSETTING_ACTIVITY = PACKAGE_NAME + "SystemSettingActivity";
	/**
	 * Labels for viewing system settings, camera broadcast setting, auto-updated splash page,
	 * traffic statistics, software update, version info and help.
	 */
	public static final String SHOW_SYSTENSETTING_LABEL = "查看系统设定";
	public static final String SYSTENSETTING_CAMERABROADCAST_LABEL = "摄像头播报设置";
	public static final String USE_AUTO_START_PNG_LABEL = "使用自动更新启动页";
	public static final String SHOW_NETINFO_LABEL = "查看流量统计";
	public static final String SHOW_SOFTUPDATE_LABEL = "查看软件更新";
	public static final String SHOW_VERSION_INFO_LABEL = "查看版本信息";
	public static final String SHOW_HELP_INFO_LABEL = "查看帮助信息";
	/*** 意见反馈Activity ****/
	public static final String FEEDBACK_ACTIVITY = "com.ellaza.android.trybuynavi.user.FeedbackActivity";

	/*** 行车记录仪Event ****/
	public static final String DRIVINGRECORDER_EVENT = "drivingrecorder_event";
	/**
	 * Driving-recorder labels: entry from navigation, entry from the map, tap to photograph, tap
	 * to record video.
	 */
	public static final String DRIVINGRECORDER_NAVI_ENTER_LABLE = "行车记录仪导航入口";
	public static final String DRIVINGRECORDER_MAP_ENTER_LABLE = "行车记录仪地图入口";
	public static final String DRIVINGRECORDER_PHOTOGRAPH_FUNCTION_LABLE = "行车记录仪点击拍照";
	public static final String DRIVINGRECORDER_VIDEO_FUNCTION_LABLE = "行车记录仪点击录像";

	// HUD界面启动
	public static final String NAVI_HUD = "HUD界面启动";

	/** 友盟---基础数据下载完成按钮 */
	public static final String BASE_DATA_COMPLETE = "基础数据下载完成";

	// 首次定位城市统计
	public static final String FIRST_CITY_ANALYSIS = "firstCityAnalysis";
	/**
	 * It is the only label here that ends in a colon, the full-width "：", unlike the ASCII colon
	 * used by the payment result labels.
	 */
	public static final String FIRST_CITY_ANALYSIS_LABLE = "首次定位城市：";
	/** 获取清单页面 */
	public static final String DOWN_DATA_VIEW = "down_data_view";

	/** 增强版电子眼页面---手机话费支付 */
	public static final String ELEEYE_PAY_MOBILE = "增强版电子眼页面---移动手机话费支付";
	/** 增强版电子眼页面---手机充值卡支付 */
	public static final String ELEEYE_PAY_YEEPAY = "增强版电子眼页面---手机充值卡支付";
	/** 增强版电子眼页面---电信手机话费支付 */
	public static final String ELEEYE_PAY_TELCOM = "增强版电子眼页面---电信手机话费支付";

	/** 增强版电子眼主界面 */
	public static final String ELEEYE_DATAVIEW_BUTTON = "数据页面---增强版电子眼按钮";

	/** 手机话费请求webservice与手机给出的状态码 */
	public static final String MOBILE_RESULT_CARD_NOEXIST = "手机话费:无SIM卡";
	/**
	 * Every MOBILE_RESULT label begins with the same "mobile bill:" prefix before an ASCII colon,
	 * as the ALIPAY and TELCOM groups below do with their own prefixes. The prefix names the
	 * payment channel and the text after the colon the outcome.
	 */
	public static final String MOBILE_RESULT_CARD_INVALID = "手机话费:非移动卡";
	public static final String MOBILE_RESULT_SUCCESS = "手机话费:支付成功";
	public static final String MOBILE_RESULT_DIALOG_CANCEL = "手机话费:价钱提示框选择取消";
	public static final String MOBILE_RESULT_FAIL = "手机话费:支付失败或取消";
	public static final String MOBILE_RESULT_NET_FAILURE = "手机话费:联网失败或没有网络";
	public static final String MOBILE_RESULT_PLUGIN_CANCEL = "手机话费:取消安装插件";
	public static final String MOBILE_RESULT_SERVER_BUSY = "手机话费:服务器繁忙";
	public static final String MOBILE_RESULT_PLUGIN_UPDATE_CANCEL = "手机话费:取消升级插件";
	
	/** 支付宝请求webservice与支付宝给出的状态码 */
	public static final String ALIPAY_RESULT_SUCCESS = "支付宝:操作成功";
	/**
	 * Alipay outcomes range from user cancel and bad data format through account binding states,
	 * server busy, system exception and upgrade to order failure and network failure.
	 */
	public static final String ALIPAY_RESULT_CANCEL = "支付宝:用户中途取消支付操作";
	public static final String ALIPAY_RESULT_FORMAT_ERROR = "支付宝:数据格式不正确";
	public static final String ALIPAY_RESULT_RELEASE_BIND = "支付宝:该用户已接触绑定";
	public static final String ALIPAY_RESULT_REBIND = "支付宝:重新绑定账号";
	public static final String ALIPAY_RESULT_SERVER_BUSY = "支付宝:服务器繁忙";
	public static final String ALIPAY_RESULT_REJECT_PAY = "支付宝:该用户绑定的支付宝账户被冻结或不允许支付";
	public static final String ALIPAY_RESULT_SYSTEM_EXCEPTION = "支付宝:系统异常";
	public static final String ALIPAY_RESULT_UPGRADE = "支付宝:支付服务正在进行升级操作";
	public static final String ALIPAY_RESULT_FAIL = "支付宝:订单支付失败";
	public static final String ALIPAY_RESULT_NET_FAILURE = "支付宝:联网失败或没有网络";
	public static final String ALIPAY_RESULT_DIALOG_CANCEL = "支付宝:价格提示框选择取消";

	/** 电信话费的状态码 */
	public static final String TELCOM_RESULT_CARD_INVALID = "电信话费:非电信卡";
	/**
	 * The telecom group, unlike the mobile group, has a label for confirming the prompt dialog
	 * (TELCOM_RESULT_DIALOG_OK) as well as cancelling it.
	 */
	public static final String TELCOM_RESULT_CARD_NOEXIST = "电信话费:无SIM卡";
	public static final String TELCOM_RESULT_DIALOG_CANCEL = "电信话费:提示框选择取消";
	public static final String TELCOM_RESULT_DIALOG_OK = "电信话费:提示框选择确认";
	public static final String TELCOM_RESULT_NET_FAILURE = "电信话费:联网失败或没有网络";
	public static final String TELCOM_RESULT_SERVER_BUSY = "电信话费:服务器繁忙";

	/** 帮助信息Activity */
	public static final String HELPINFO_ACTIVITY = PACKAGE_NAME + "HelpInfoActivity";
	/**
	 * Label text reads "route planning - bus - enable now".
	 */
	public static final String ROUTE_BUS_START = "路线规划-公交-立即启用";

	// 分享状态：发送微信邀请
	public static final String LOCATION_SHARE_SEND_WX = "朋友圈微信邀请";
	/**
	 * Built from PACKAGE_NAME like the other Activity names, so these are also inlined
	 * compile-time constants.
	 */
	public static final String RSFMANAGE_ACTIVITY = PACKAGE_NAME + "RsfManageActivity";
	public static final String FAVORITE_EDIT_ACTIVITY = PACKAGE_NAME + "FavoriteEditActivity";
	public static final String OPTION_ACTIVITY = PACKAGE_NAME + "OptionActivity";
	public static final String REALTRAFFIC_BLOCK = "realtraffic_block";
	/** 模拟导航事件 */
	public static final String ACCELARATE_SIMULAT_LABLE = "加速模拟导航";
	/**
	 * Simulated-navigation controls: pause, slow down and more speed choices, alongside the
	 * speed-up label above.
	 */
	public static final String PAUSE_SIMULAT_LABLE = "暂停模拟导航";
	public static final String DECELERATE_SIMULAT_LABLE = "减速模拟导航";
	public static final String MORE_SIMULAT_LABLE = "更多模拟导航速度";

	public static final String CITY_EVENT = "city_event";

	/** 模拟导航Activity */
	public static final String NAVI_SIMULAT_ACTIVITY = PACKAGE_NAME + "NaviSimulatActivity";
	/** 地图上单击，长按，在poi气泡-开始导航 */
	public static final String MAP_TO_POI_NAVI_LABLE = "地图上单击，长按，在poi气泡-开始导航";
	public static final String NAVI_MAP_POP_LABLE = "地图上单击，长按，在poi气泡-开始导航";
	public static final String NAVI_DELETEROUTE_LABLE = "删除路线";
	public static final String NAVI_CONTINUE_LABLE = "继续上次导航";
	public static final String NAVI_ROUTE_DETAIL_LABLE = "路线详情";

	/** 地图页面的电子眼的开启与关闭 */
	public static final String TOOLBAR_EYE_MAP_OPEN = "工具栏电子眼开启";
	/**
	 * Paired with TOOLBAR_EYE_MAP_OPEN; the two texts differ only in their last two characters,
	 * open versus close.
	 */
	public static final String TOOLBAR_EYE_MAP_CLOSE = "工具栏电子眼关闭";
	/** 地图页面实景导航 */
	public static final String TOOLBAR_REALNAVI_MAP = "工具栏实景导航_地图";
	/** 地图页面的实时路况图层的开启与关闭 */
	public static final String REAL_TRAFFIC_LABLE_OPEN_MAP = "实时路况图层开启_地图";
	/**
	 * Paired with REAL_TRAFFIC_LABLE_OPEN_MAP; both end in "_地图" to mark the map page.
	 */
	public static final String REAL_TRAFFIC_LABLE_CLOSE_MAP = "实时路况图层关闭_地图";

	/** PUSH服务开关 */
	public static final String PUSH_SWITCH = "push_switch";

	/** 用户相关数据统计event */
	public static final String USER_EVENT = "user_event";
	/** 图吧用户云收藏同步成功 */
	public static final String USER_SYNCHRO_SUCCEED = "图吧用户云收藏同步成功";
	/** 图吧用户云收藏同步失败 */
	public static final String USER_SYNCHRO_FAILURE = "图吧用户云收藏同步失败";
	/** 图吧用户注册成功 */
	public static final String USER_REGISTER_SUCCEED = "图吧用户注册成功";

	/** 网络事件统计 */
	public static final String WEBSERVICE_EVENT = "webservice_event";

	/**
	 * Four compass view changes: north-up to 3D, 3D to north-up, north-up to car-heading, and
	 * car-heading to 3D.
	 */
	public static final String COMPASS_NORTH_TO_3D_LABEL = "正北变3D";
	public static final String COMPASS_3D_TO_NORTH_LABEL = "3D变正北";
	public static final String COMPASS_NORTH_TO_CAR_LABEL = "正北变车头";
	public static final String COMPASS_CAR_TO_3D_LABEL = "车头变3D";

	/** 试用购买 */
	public static final String TRY_BUY_REG = "点击购买";
	/**
	 * Trial prompt labels: buy now (TRY_BUY_REG) or keep using the trial (this one).
	 */
	public static final String TRY_BUY_GOON = "继续试用";

	/** 首页酒店 */
	public static final String TRY_HOTEL = "首页酒店";
	/** 分享事件 */
	public static final String SHARE_POI_LABLE = "分享POI";
	public static final String SHARE_CUTIMAGE_LABLE = "分享截图";

	/**
	 * Map overlay labels for the hotel layer and the gas-station layer.
	 */
	public static final String WEBOVERLAY_HOTEL_LABLE = "酒店图层";
	public static final String WEBOVERLAY_GASSTATION_LABLE = "加油站图层";
	// 公交广告
	public static final String AD_BUS_CLICK = "公交广告点击";

	// 热门类型的event
	public static final String HOT_GASSTATION_LABEL = "热门类型加油站";
	/**
	 * Hot-type labels for bank, restaurant, hotel, attractions and supermarket, all sharing the
	 * "热门类型" prefix with HOT_GASSTATION_LABEL.
	 */
	public static final String HOT_BANK_LABEL = "热门类型银行";
	public static final String HOT_RESTAURANT_LABEL = "热门类型餐馆";
	public static final String HOT_HOTEL_LABEL = "热门类型宾馆";
	public static final String HOT_ATTRACTIONS_LABEL = "热门类型景点";
	public static final String HOT_SUPERMARKET_LABEL = "热门类型超市";
	/**
	 * Closing search labels: learn about offline data, search by city, and find a city by letter.
	 */
	public static final String SEARCH_WATCH_MORE = "了解离线数据详情";
	public static final String SEARCH_CITY_LABEL = "城市搜索";
	public static final String LETTER_CITY_LABEL = "按字母搜索城市";
}
