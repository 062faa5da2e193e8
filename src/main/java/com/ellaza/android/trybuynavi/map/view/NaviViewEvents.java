/*
 * Defines the integer event codes that view components pass, along with a payload object, to
 * implementers of onNaviViewChangeEvent, which can tell events apart only by eventCode. Every
 * constant here has a different value, so a new code must be checked against all of them, not only
 * its neighbours, before it is added.
 */
package com.ellaza.android.trybuynavi.map.view;

public interface NaviViewEvents {
	/**
	 * These two codes sit in a 10000 range, well away from the small codes below, so they cannot
	 * clash with them.
	 */
	int UPDATE_VOICE_BUTTON_ON_MAP = 10001;
	int UPDATE_ACTIVITY_BUTTON_ON_MAP = 10002;
	public int EVENT_BOTTOMBAR_RUOTEINFO_VIEW = 1;//带路规划线路
	public int EVENT_BOTTOMBAR_SIMULATE_VIEW = 7;//模拟导航路线选择
	public int EVENT_BOTTOMBAR_SIMULATE_GO_PUASE = 11;//停止模拟导航或暂停模拟导航
	public int EVENT_BOTTOMBAR_SIMULATE_SPEED_CONTROL = 12;//模拟导航快慢速
	public int EVENT_BOTTOMBAR_SIMULATE_STOP = 17;//模拟导航结束
	public int EVENT_BOTTOMBAR_INDEX_VIEW = 5;
	public int EVENT_BOTTOMBAR_NAVI_VIEW = 4;
	public int EVENT_BOTTOMBAR_INDEX_VIEW_SHOW = 6;
	public int EVENT_BOTTOMBAR_RUOTE_OK = 8;//带路规划OK按钮
	public int EVENT_BOTTOMBAR_RUOTE_REPLANNING = 9;//带路规划重选线路按钮
	public int EVENT_BOTTOMBAR_RUOTE_DELRUOTE = 10;//带路规划退出按钮
	public int EVENT_FUNCTION_VIEW_CHANGE = 46;//地图上功能条布局改变
	
	public int EVENT_BOTTOMBAR_BUSORWALK_RUOTEINFO_VIEW=13;
	
	
	public int EVENT_MAPTOOLSBAR_VISIBLE=51;//mapToolsBar展开时变化
	public int EVENT_MAPAD_VISIBLE=52;//地图上广告visiblie
	public int EVENT_MAPAD_GONE=53;//地图上广告gone
	public int EVENT_CHANGE_MAPTYPE=58;//地图类型改变的时候
	
	public int EVENT_CHANGE_LOCATION_BUTTON= 45;//定位按钮变化时
	/**符合导航切换**/
	public int PROCESSCODE_GPS_CLOSE = 59;
	
	public int EVENT_ROUTE_FULLVIEW=14;
	public int EVENT_VISIBILIT_GET_POINT=15;//地图联想提示列表的高度发生改变时 
	public int EVENT_TOOLBAR_OPENED_CHANGE=16;//ToolsBar展开切换动画完成后 返回流量结果
	public int EVENT_SEARCH_MAP=18;//MainActivity 发送搜索的点
	public int EVENT_SREEN_ORIENTATION=19;//屏幕方向变化
	public int EVENT_NAVI_CHANGE_VIEW=20;//地图地形变化
	public int EVENT_NAVI_LACTION_CHANGE=22;//定位点变化
	
	public int EVENT_NAVI_GPS_COUNT_CHANGE = 23;
	
	public int EVENT_NAVI_VOICE_ACIONT=25;//语音播报变化
	
	public int EVENT_NAVI_ISOPEN_TMC=24;//当前是否开启路况
	
	public int EVENT_NAVI_ENABLE_VIEWALL=26;//查看全览 恢复视图变化
	
	public int EVENT_NAVI_EXPAND_SHOW=27;//导航botombar 显不显示	
	
	public int EVENT_NAVI_STARTING_LOCK_CHANGE=28;//启动的时候状态的变化
	
	public int EVENT_NAVI_MAP_TYPE=29;//地图二维三维变化；
	
	public int EVENT_NAVI_MAP_UPDATE_ROAD=30;//更新带路

	public int EVENT_NAVI_MAP_TYPECHANGE=32;//2D 3D变化
	/**
	 * 291 is a code of its own and is not related to EVENT_NAVI_MAP_TYPE (29) by value, so a
	 * handler must match it separately.
	 */
	public int EVENT_NAVI_MAP_TYPE_NOSYN=291;//2D不同步状态
	
	public int EVENT_NAVI_BOTTOME_INDEX_ISDISABLE=37;//底部是否可用
	public int EVENT_NAVI_ACTIVITY_STATE_CHANGE=38;//流量状态的变化
	public int EVENT_NAVI_FULL_CHANGE=40;//“全”按钮改变
	public int EVENT_TMC_SWITCH=41;//打开或关闭路况按钮
	public int EVENT_GOD_SHOW=42;
	public int EVENT_GOD_CHANGE=43;//联动的按钮
	
	public int EVENT_CHANGE_NAVI_MENU_STATE=47;
	
	public int EVENT_ZOOM_LEVEL=44;//比例尺
	public int PROCESSCODE_GPS_CONN=39;//GPS连接
	public int PROCESSCODE_GPS_LOSE=33;//GPS丢失
	public int PROCESSCODE_GPS_CLEAR_ROUTE=34;//清除路线
	public int PROCESSCODE_GPS_CLEAR_POI=35;//清除模拟导航POI点
	public int PROCESSCODE_CHANGE_MYCAR_IMAGE=36;//改车标icon
	/**
	 * This large literal is far outside the range of the other codes and still fits in an int,
	 * which tops out at 2147483647.
	 */
	public int MAP_OR_NAVI_MODE_SWITCH = 1312182015;//导航模式变化
	
	//当地图引擎初始化完成时发送
	public int EVENT_MAPINIT_SUCCESS=50;
	
	public int EVENT_NEW_FUNCTION_TIP=56;
	
	/**
	 * eventCode is one of the constants above. obj is untyped here, so each handler must cast it
	 * to whatever type the sender of that code passes, and nothing in this signature stops it from
	 * being null.
	 */
	public void onNaviViewChangeEvent(int eventCode, Object obj);
}
