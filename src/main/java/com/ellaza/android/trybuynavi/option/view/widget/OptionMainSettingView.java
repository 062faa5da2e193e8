/*
 * Builds a settings panel by inflating a layout into this LinearLayout and binding each control to
 * a stored setting or to a live map or navigation component. During construction initView finds
 * the views and reads each setting from the default SharedPreferences, the NaviApplication or the
 * NaviManager. It then draws the matching switch image or radio choice, and only afterwards
 * attaches the radio-group listeners, so the initial checks do not fire them. Most click listeners
 * flip their state, redraw the switch, persist the value and push it to the map, the navigation
 * controller or the camera system. Two data links go to an OnActionListener, and the trace and
 * recorder entries go to an OptionMainTabViewEvent; callers supply both through their setters.
 */
package com.ellaza.android.trybuynavi.option.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ad.view.MapActivityButtonSetter;
import com.ellaza.android.trybuynavi.city.CityActivity;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.option.view.OptionMainTabViewEvent;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.navi.CameraSystem;

/**
 * 系统设置页面
 */
public class OptionMainSettingView extends LinearLayout{

	/**
	 * Context given to the constructor. Listeners later cast it to Activity or MapViewActivity,
	 * and its application context is cast to NaviApplication throughout.
	 */
	private Context context;
	//主View
	private View settingContentView;
	
	/**
	 * Receives the two underlined data-link taps; clickListener ignores taps while this is null.
	 */
	private OnActionListener mOnActionListener; 
	
	/**
	 * Activity与View交互事务类
	 */
	private OptionMainTabViewEvent mOpentionViewEvent;
	/**
	 * Default preferences of the context, opened once in initView and used for most reads. Several
	 * listeners open their own preferences and editor instead of using these fields.
	 */
	SharedPreferences sp = null;
	/**
	 * One editor reused by every write made through this field; each write is committed right
	 * away.
	 */
	SharedPreferences.Editor editor = null;
	/**
	 * Cached switch states read once in initView; isShowPrivilege comes from
	 * MapActivityButtonSetter, the rest from preferences. Each click listener toggles its cached
	 * copy rather than rereading storage, so a change made elsewhere to the same key is not seen
	 * until the view is rebuilt.
	 */
	private boolean isShowPrivilege = false;
	private boolean isShowObd= false;
	private boolean isHotelObd= false;
	private boolean isWuBa= false;
	private boolean isRoad= false;
	private boolean isVoice;
	
	//车标设置
	private View car_logo_1,car_logo_2,car_logo_3,car_logo_4;
	/**
	 * Paired with car_logo_1 to car_logo_4; each setCarLogoViewN method keeps a frame and its
	 * radio in step.
	 */
	private RadioButton carLogoRadio1,carLogoRadio2,carLogoRadio3,carLogoRadio4;
	//白天晚上模式
	private View system_setting_d_n,system_setting_night,system_setting_day;
	/**
	 * Tapping it hands action type 99 to OptionAction through the view event object.
	 */
	private View	system_setting_trace;//轨迹功能按钮
	
	//SharedPreferences的key
	public static String CAR_LOGO="car_logo";
	//车标
	public static final int RED_CAR_3D_LOGO = 0;
	/**
	 * Stored logo codes as returned by getCarLogoMode. Code 0 drives the first radio, 1 the
	 * second, 2 the third and 3 the fourth, so numeric order matches radio order even though the
	 * declarations are not sorted.
	 */
	public static final int BENZ_LOGO = 2;
	public static final int DEFAULT_LOGO = 1;
	public static final int LAN_LOGO = 3;
	//导航模式
	private View system_setting_navi_legend1,system_setting_navi_legend2,system_setting_navi_legend3;
	
	private ImageView system_setting_btn_playnavi; //回城后是否播放导航
	private ImageView act_privilege; //特权设置
	private RelativeLayout system_setting_drivingrecorder;
	//移动mapbar云可见性
	private ImageView show_obd; //移动WEB
	private ImageView show_hotel; //酒店
	private ImageView show_wuba; //58
	private ImageView show_road; //路况
	private ImageView show_roadvoice; //路况播报
	
	
	/**
	 * Used when the view is inflated from XML. Both constructors run initView, so the panel is
	 * fully drawn and bound once it is created.
	 */
	public OptionMainSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public OptionMainSettingView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Safe to call at any time, because clickListener reads the field when a tap arrives.
	 */
	public void setOnActionListener(OnActionListener onActionListener){
		mOnActionListener = onActionListener;
	}
	public OnActionListener getOnActionListener(){
		return mOnActionListener;
	}
	/**
	 * 初始化页面
	 * @param context
	 */
	private void initView(Context context) {
		// Stored first because the init helpers called below read it.
		this.context = context;
		// Inflating with this view as root attaches the layout's children here, so findViewById on
		// this view reaches them.
		settingContentView = LayoutInflater.from(context).inflate(R.layout.new_system_setting, this);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sp.edit();
		
		// The car logo and day/night views must be found before setCarLogo and setDayNightType run
		// further down, because both select them.
		car_logo_1=findViewById(R.id.car_logo_1);
		car_logo_2=findViewById(R.id.car_logo_2);
		car_logo_3=findViewById(R.id.car_logo_3);
		car_logo_4=findViewById(R.id.car_logo_4);
		carLogoRadio1=(RadioButton)findViewById(R.id.car_logo_radio1);
		carLogoRadio2=(RadioButton)findViewById(R.id.car_logo_radio2);
		carLogoRadio3=(RadioButton)findViewById(R.id.car_logo_radio3);
		carLogoRadio4=(RadioButton)findViewById(R.id.car_logo_radio4);
		system_setting_d_n=findViewById(R.id.system_setting_d_n);
		system_setting_night=findViewById(R.id.system_setting_night);
		system_setting_day=findViewById(R.id.system_setting_day);
		
		//轨迹功能按钮
		system_setting_trace=findViewById(R.id.option_soft_view_trace);
		system_setting_trace.setOnClickListener(showTraceInfoListener);
		
		// Must be found before initNaviViewType runs, because it updates these icons as a side
		// effect.
		system_setting_navi_legend1=findViewById(R.id.system_setting_navi_legend1);
		system_setting_navi_legend2=findViewById(R.id.system_setting_navi_legend2);
		system_setting_navi_legend3=findViewById(R.id.system_setting_navi_legend3);
		
		system_setting_btn_playnavi = (ImageView) findViewById(R.id.system_setting_btn_playnavi); //回城后是否播放导航
		system_setting_btn_playnavi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the stored value on each tap. For example, a stored true swaps in the off
				// image and saves false.
				boolean isplay = getPlayNavi();
				ImageView iv = (ImageView) findViewById(R.id.system_setting_btn_playnavi);
				if(isplay){
					iv.setImageResource(R.drawable.switch_off);
					savePlayNavi(false);
				}else{
					iv.setImageResource(R.drawable.switch_on);
					savePlayNavi(true);
				} 
			}
		});
		// Each setter in this block draws the stored or live state. The radio-group listeners are
		// attached further down, so the setChecked calls made here do not reach them and write
		// nothing back.
		initPlayNavi(getPlayNavi());
		setDayNightType(initDayNightType());//白天黑夜
		setRouteInfoType(initRouteInfoType());//路况
		setGodPleaseType(initGodPleaseType());//神女提醒
		setCameraBroadcastType(initCameraBroadcastType());//电子眼测速播报(巡航篇)
		setCameraBroadcastType2(initCameraBroadcastType2());//电子眼测速播报(无线路巡航)
		setMapModeType(initNaviViewType());//视图切换
		setCrossingZoom(initCrossingZoom());//路口放大图开关
		setRouteInfoOverView(initRouteInfoOverView());//交通堵塞快览
		setCityInfo(initCityName());//设置城市名称
		setWelcomeVoice(getWelcomeVoice());
		findViewById(R.id.system_setting_btn_welcomvoice).setOnClickListener(welcomVoiceClickListener);
		// Runs before setCarLogListener, so checking the saved radio does not reach
		// carLogoListener. It still reapplies the saved logo to the map and writes the code back
		// through NaviApplication.
		setCarLogo();//设置车标
		setCarLogListener(carLogoListener);//车标按钮
		setDayNightControlListener(dayNightModeListener);//昼夜模式按钮
		setCityClickListener(cityNameListener);//城市点击
		setRouteInfoClickListener(routeInfoListener);//路况点击
		setGodPleaseClickListener(godPleaseListener);//神女模式
		setCameraBroadcastlickListener(cameraListener);
		setCameraBroadcastlickListener2(cameraListener2);
		setMapModeControl(mapModeListener);//地图模式切换
		setCrossingZoomClickListener(crossingZoomListener);
		setRouteInfoOverViewClickListener(routeInfoOverViewListener);
		/**
		 * 路口大图数据链接
		 */
		TextView crossing_text = (TextView) settingContentView.findViewById(R.id.system_setting_crossing_link_text);
		// Wraps the layout text in an underline tag so it reads as a link. Both link texts share
		// clickListener, which dispatches on the view id.
		crossing_text.setText(Html.fromHtml("<u>" + crossing_text.getText() + "</u>"));
		crossing_text.setOnClickListener(clickListener);
		/**
		 * 电子眼数据链接
		 */
		TextView eyeDataLinek = (TextView) settingContentView.findViewById(R.id.system_setting_eyedata_link);
		eyeDataLinek.setText(Html.fromHtml("<u>" + eyeDataLinek.getText() + "</u>"));
		eyeDataLinek.setOnClickListener(clickListener);
		
		RadioButton voiceCB1 = (RadioButton)findViewById(R.id.system_setting_play_type_rb_1);
		RadioButton voiceCB2 = (RadioButton)findViewById(R.id.system_setting_play_type_rb_2);
		RadioButton voiceCB3 = (RadioButton)findViewById(R.id.system_setting_play_type_rb_3);
		// Stored values run from 1 to 3. A value of 1 or 2 picks the first or second radio;
		// anything else, including the default 3, picks the third.
		int voicePlayType = getVoicePlayTypeKey();
		if (voicePlayType == 1) {
			voiceCB1.setChecked(true);		
		} else if (voicePlayType == 2) {
			voiceCB2.setChecked(true);
		} else {
			voiceCB3.setChecked(true);
		}
	
		RadioGroup rg = (RadioGroup)findViewById(R.id.system_setting_voiceplaytype_group);
		// Attached after the initial check, so it fires only on user changes. The speak mode
		// passed to the controller is the stored value minus one; for example, the second radio
		// sets mode 1 and stores 2.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.system_setting_play_type_rb_1) {
					NaviManager.getNaviManager().getNaviController().setSpeakMode(0);
					saveVoicePlayTypeKey(1);
				} else if (checkedId == R.id.system_setting_play_type_rb_2) {
					NaviManager.getNaviManager().getNaviController().setSpeakMode(1);
					saveVoicePlayTypeKey(2);
				} else {
					NaviManager.getNaviManager().getNaviController().setSpeakMode(2);
					saveVoicePlayTypeKey(3);
				}
			}
		});	
		
		// Tapping the recorder row hands action type 98 to OptionAction through the view event
		// object.
		system_setting_drivingrecorder=(RelativeLayout) findViewById(R.id.system_setting_drivingrecorder);
		system_setting_drivingrecorder.setOnClickListener(showRecordingSettingListener);
		//特权设置
		isShowPrivilege = MapActivityButtonSetter.isOpen();
	
		act_privilege = (ImageView) findViewById(R.id.system_setting_btn_act_privilege);
		// The privilege state comes from MapActivityButtonSetter rather than preferences, and
		// privilegeClick writes it back only there.
		act_privilege.setImageResource(isShowPrivilege ? R.drawable.switch_on : R.drawable.switch_off);
		act_privilege.setOnClickListener(privilegeClick);
		
		/* 移动WEB设置 */
		isShowObd=sp.getBoolean("SETTINGGPOBD", true);
		show_obd = (ImageView) findViewById(R.id.system_setting_btn_act_obd);
		show_obd.setImageResource(isShowObd ? R.drawable.switch_on : R.drawable.switch_off);
		show_obd.setOnClickListener(obdClick);
		
		/* 58设置*/
		isWuBa=sp.getBoolean("SETTINGGPWUBA", true);
		show_wuba= (ImageView) findViewById(R.id.system_setting_btn_act_wuba);
		show_wuba.setImageResource(isWuBa ? R.drawable.switch_on : R.drawable.switch_off);
		show_wuba.setOnClickListener(wubaClick);
		
		/* 路况设置 */
		isRoad=sp.getBoolean("SETTINGGPROAD", false);
		show_road = (ImageView) findViewById(R.id.system_setting_btn_act_road);
		show_road.setImageResource(isRoad ? R.drawable.switch_on : R.drawable.switch_off);
		show_road.setOnClickListener(roadClick);
		
		/* 路况播报设置*/
		isVoice=sp.getBoolean("SETTINGGPROADVOICE", false);
		show_roadvoice = (ImageView) findViewById(R.id.system_setting_btn_act_roadvoice);
		show_roadvoice.setImageResource(isVoice ? R.drawable.switch_on : R.drawable.switch_off);
		show_roadvoice.setOnClickListener(roadVoiceClick);
		
		/* 酒店设置*/
		isHotelObd=sp.getBoolean("SETTINGGPHOTEL", true);
		show_hotel= (ImageView) findViewById(R.id.system_setting_btn_act_hotel);
		show_hotel.setImageResource(isHotelObd ? R.drawable.switch_on : R.drawable.switch_off);
		show_hotel.setOnClickListener(hotelClick);
	
	}
	
	
	/**
	 * Only draws the switch; the stored value is passed in by the caller.
	 */
	private void initPlayNavi(boolean plystate) {
		ImageView iv = (ImageView) findViewById(R.id.system_setting_btn_playnavi); //回城后是否播放导航
		if(plystate){
			iv.setImageResource(R.drawable.switch_on);
		}else{
			iv.setImageResource(R.drawable.switch_off);
		} 
	}
	
	/**
	 * 屏幕事务类
	 * @param settingViewEvent
	 */
	public void setSettingViewEvent(OptionMainTabViewEvent settingViewEvent){
		// Must be set before the trace or recorder entries are tapped, because their listeners
		// call this object without a null check.
		this.mOpentionViewEvent = settingViewEvent;
	}
	
	// 回城后是否播放导航，true开启（默认），false关闭
	public boolean getPlayNavi(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Reads a fresh preferences instance; when the key has never been written it returns true.
		return sp.getBoolean("NAVIPLAYTYPEKEY", true);
	}
	
	public void savePlayNavi(boolean plystate){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("NAVIPLAYTYPEKEY", plystate);
		// commit writes synchronously, so the next getPlayNavi call sees the new value.
		ed.commit();
	}
	
	public int getVoicePlayTypeKey(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 3, which selects the third radio in initView.
		return sp.getInt("VOICEPLAYTYPEKEY", 3);
	}
	
	public void saveVoicePlayTypeKey(int key){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("VOICEPLAYTYPEKEY", key);
		ed.commit();
	}
	
	/**
	 * 设置自适应夜模式
	 * @param type
	 */
	public void setDayNightType(DayNightType type){
		// Checks the radio for the type and then syncs the icons. It is called from initView
		// before dayNightModeListener is attached, so the check itself stores nothing.
		switch (type) {
		case TYPE_AUTO:
			((RadioButton) findViewById(R.id.system_setting_radio_auto)).setChecked(true);
			break;
		case TYPE_DAY:
			((RadioButton) findViewById(R.id.system_setting_radio_day)).setChecked(true);
			break;
		case TYPE_NIGHT:
			((RadioButton) findViewById(R.id.system_setting_radio_night)).setChecked(true);
			break;
		default:
			break;
		}
		udpateDayModeImageView(type);
	}
	/**
	 * 更新昼夜模式图标
	 * @param type
	 */
	public void udpateDayModeImageView(DayNightType type){
		// Exactly one of the three icons is marked selected for each type, so only the active mode
		// shows its selected look.
		switch (type) {
			case TYPE_AUTO:
				system_setting_d_n.setSelected(true);
				system_setting_night.setSelected(false);
				system_setting_day.setSelected(false);
			break;
			case TYPE_DAY:
				system_setting_d_n.setSelected(false);
				system_setting_night.setSelected(false);
				system_setting_day.setSelected(true);
				break;
			case TYPE_NIGHT:
				system_setting_d_n.setSelected(false);
				system_setting_night.setSelected(true);
				system_setting_day.setSelected(false);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 设置路况开关
	 * @param type
	 */
	public void setRouteInfoType(RouteInfoType type){
		// Only swaps the image; the traffic state itself lives in the map controller and is
		// changed by routeInfoListener.
		switch (type) {
		case TYPE_OFF:
			((ImageView) findViewById(R.id.system_setting_btn_route_info)).setImageResource(R.drawable.switch_off);
			break;
		case TYPE_ON:
			((ImageView) findViewById(R.id.system_setting_btn_route_info)).setImageResource(R.drawable.switch_on);
			break;
		default:
			break;
		}
	}
	/**
	 * 开机欢迎语音设置
	 * @param aBl
	 */
	public void setWelcomeVoice(boolean aBl){
		if(!aBl){
			((ImageView) findViewById(R.id.system_setting_btn_welcomvoice)).setImageResource(R.drawable.switch_off);
		}else{
			((ImageView) findViewById(R.id.system_setting_btn_welcomvoice)).setImageResource(R.drawable.switch_on);
		}
	}
	public void saveWelcomeVoice(boolean aBl){
		// Uses the shared editor field and commits at once.
		editor.putBoolean("welcomevoice", aBl);
		editor.commit();
	}
	public boolean getWelcomeVoice(){
		// Defaults to true when the key has never been written.
		return sp.getBoolean("welcomevoice", true);
	}
	
	/**
	 * 设置神女提醒开关
	 * @param type
	 */
	public void setGodPleaseType(GodPleaseType type){
		switch (type) {
		case TYPE_OFF:
			((ImageView) findViewById(R.id.system_setting_btn_god_please)).setImageResource(R.drawable.switch_off);
			break;
		case TYPE_ON:
			((ImageView) findViewById(R.id.system_setting_btn_god_please)).setImageResource(R.drawable.switch_on);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置电子眼测速播报开关
	 * @param type
	 */
	public void setCameraBroadcastType(Boolean type){
		if(type){
			((ImageView) findViewById(R.id.system_setting_camera_broadcast)).setImageResource(R.drawable.switch_on);
		}else{
			((ImageView) findViewById(R.id.system_setting_camera_broadcast)).setImageResource(R.drawable.switch_off);
		}
	}	
	
	/**
	 * 设置电子眼播报开关(无线路巡航)
	 * @param type
	 */
	public void setCameraBroadcastType2(Boolean type){
		if(type){
			((ImageView) findViewById(R.id.system_setting_camera_broadcast_2)).setImageResource(R.drawable.switch_on);
		}else{
			((ImageView) findViewById(R.id.system_setting_camera_broadcast_2)).setImageResource(R.drawable.switch_off);
		}
	}	
	/**
	 * 设置地图模式
	 * @param type
	 */
	public void setMapModeType(NaviViewType type){
		// Only checks the radio; the icons are synced by udpateNaviModeImageView, which
		// initNaviViewType has already called.
		switch (type) {
		case TYPE_3D:
			((RadioButton) findViewById(R.id.system_setting_radio_3d)).setChecked(true);
			break;
		case TYPE_CAR:
			((RadioButton) findViewById(R.id.system_setting_radio_car)).setChecked(true);
			break;
		case TYPE_NORTH:
			((RadioButton) findViewById(R.id.system_setting_radio_north)).setChecked(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置路口放大图
	 * @param type
	 */
	public void setCrossingZoom(CrossingZoom type){
		switch (type) {
		case TYPE_OFF:
			((ImageView) findViewById(R.id.system_setting_btn_crossing_zoom)).setImageResource(R.drawable.switch_off);
			break;
		case TYPE_ON:
			((ImageView) findViewById(R.id.system_setting_btn_crossing_zoom)).setImageResource(R.drawable.switch_on);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置交通堵塞快览
	 * @param type
	 */
	public void setRouteInfoOverView(RouteInfoOverView type){
		switch (type) {
		case TYPE_OFF:
			((ImageView) findViewById(R.id.system_setting_btn_route_info_overview)).setImageResource(R.drawable.switch_off);
			break;
		case TYPE_ON:
			((ImageView) findViewById(R.id.system_setting_btn_route_info_overview)).setImageResource(R.drawable.switch_on);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置城市名称
	 * @param cityName
	 */
	public void setCityInfo(String cityName){
		// A null or empty name leaves the button's current text unchanged.
		if(cityName!=null&&!"".equals(cityName)){
			((Button) findViewById(R.id.system_setting_city_btn)).setText(cityName);
		}
	}
	
	/**
	 * 添加白天夜晚控制监听
	 * @param aListener
	 */
	public void setDayNightControlListener(RadioGroup.OnCheckedChangeListener aListener){
		((RadioGroup) findViewById(R.id.system_setting_control_day_night)).setOnCheckedChangeListener(aListener);
	}
	
	/**
	 * 添加车标设置控制监听
	 * @param aListener
	 */
	public void setCarLogListener(RadioGroup.OnCheckedChangeListener aListener){
		((RadioGroup) findViewById(R.id.car_logo_radio)).setOnCheckedChangeListener(aListener);
	}
	
	/**
	 * 城市按钮点击监听
	 * @param listener
	 */
	public void setCityClickListener(OnClickListener listener){
		findViewById(R.id.system_setting_city_btn).setOnClickListener(listener);
	}
	
	/**
	 * 路况按钮点击监听
	 * @param listener
	 */
	public void setRouteInfoClickListener(OnClickListener listener){
		findViewById(R.id.system_setting_btn_route_info).setOnClickListener(listener);
	}
	
	/**
	 * 神女
	 * @param listener
	 */
	public void setGodPleaseClickListener(OnClickListener listener){
		findViewById(R.id.system_setting_btn_god_please).setOnClickListener(listener);
	}
	
	/**
	 * 巡航单独的电子眼开关。
	 */
	public void setCameraBroadcastlickListener(OnClickListener listener){
		findViewById(R.id.system_setting_camera_broadcast).setOnClickListener(listener);
	}
	
	
	/**
	 * 无线路巡航电子眼开关。
	 */
	public void setCameraBroadcastlickListener2(OnClickListener listener){
		findViewById(R.id.system_setting_camera_broadcast_2).setOnClickListener(listener);
	}
	
	/**
	 * 地图模式切换
	 * @param aListener
	 */
	public void setMapModeControl(RadioGroup.OnCheckedChangeListener aListener){
		((RadioGroup) findViewById(R.id.system_setting_control_map_mode)).setOnCheckedChangeListener(aListener);
	}
	/**
	 * 设置路口放大图
	 * @param listener
	 */
	public void setCrossingZoomClickListener(OnClickListener listener){
		findViewById(R.id.system_setting_btn_crossing_zoom).setOnClickListener(listener);
	}
	
	/**
	 * 设置交通堵塞快览
	 * @param listener
	 */
	public void setRouteInfoOverViewClickListener(OnClickListener listener){
		findViewById(R.id.system_setting_btn_route_info_overview).setOnClickListener(listener);
	}
	
	// 所有设置初始化===============
	/**
	 * 初始化夜间模式
	 * @return
	 */
	private DayNightType initDayNightType(){
		// Converts the stored mode code: 1 gives day, 2 night and 3 auto. Any other value, such as
		// 0, falls back to day.
		int mode = ((NaviApplication) context.getApplicationContext()).getNightMode(context);
		DayNightType type;
		switch (mode) {
		case 1:
			type = DayNightType.TYPE_DAY;
			break;
		case 2:
			type = DayNightType.TYPE_NIGHT;
			break;
		case 3:
			type = DayNightType.TYPE_AUTO;
			break;
		default:
			type = DayNightType.TYPE_DAY;
			break;
		}
		return type;
	}
	
	/**
	 * 初始化路况
	 * @return
	 */
	private RouteInfoType initRouteInfoType(){
		// Reads the live flag from the map controller, not preferences. routeInfoListener calls
		// this again on each tap, so the switch follows the map's actual state.
		boolean isTraffic = NaviManager.getNaviManager().getNaviMapView().getController().isTraffic();
		return isTraffic?RouteInfoType.TYPE_ON:RouteInfoType.TYPE_OFF;
	}
	
	/**
	 * 初始化神女提醒
	 * @return
	 */
	private GodPleaseType initGodPleaseType(){
		// Key gold_choice, off by default; godPleaseListener writes it through the shared editor.
		boolean isOpen = sp.getBoolean("gold_choice", false);
		return isOpen?GodPleaseType.TYPE_ON:GodPleaseType.TYPE_OFF;
	}
	/**
	 * 初始化电子眼测速播报(巡航) 
	 */
	private Boolean initCameraBroadcastType(){
		return sp.getBoolean("camerabroadcast_setting", true);
	}
	
	/**
	 * 初始化电子眼开关(无线路巡航)
	 */
	private Boolean initCameraBroadcastType2(){
		// On by default; cameraListener2 inverts and rewrites this key.
		return sp.getBoolean("ENABLENOROUTEPLAYSTATE", true);
	}
	
	/**
	 * 初始化地图模式
	 * @return
	 */
	private NaviViewType initNaviViewType(){
		// Converts the stored display code: 1 gives north, 2 car and 4 3D. Any other code keeps
		// the initial north value. It also updates the legend icons before returning.
		int mode = ((NaviApplication) context.getApplicationContext()).getDisplayMode(context);
		NaviViewType type = NaviViewType.TYPE_NORTH;
		switch (mode) {
		case 1:
			type = NaviViewType.TYPE_NORTH;
			break;
		case 2:
			type = NaviViewType.TYPE_CAR;
			break;
		case 4:
			type = NaviViewType.TYPE_3D;
			break;
		
		default:
			break;
		}
		udpateNaviModeImageView(type);
		return type;
	}
	
	/**
	 * 更新地图模式图标
	 * @param type
	 */
	public void udpateNaviModeImageView(NaviViewType type){
		// legend1 stands for north, legend2 for car and legend3 for 3D; one is selected and the
		// other two cleared.
		switch (type) {
			case TYPE_3D:
				system_setting_navi_legend1.setSelected(false);
				system_setting_navi_legend2.setSelected(false);
				system_setting_navi_legend3.setSelected(true);
			break;
			case TYPE_CAR:
				system_setting_navi_legend1.setSelected(false);
				system_setting_navi_legend2.setSelected(true);
				system_setting_navi_legend3.setSelected(false);
				break;
			case TYPE_NORTH:
				system_setting_navi_legend1.setSelected(true);
				system_setting_navi_legend2.setSelected(false);
				system_setting_navi_legend3.setSelected(false);
				break;
			default:
				break;
		}
	}
	/**
	 * 初始化路口放大图
	 * @return
	 */
	private CrossingZoom initCrossingZoom(){
		// The crossing-zoom state is held by NaviApplication, which crossingZoomListener also
		// updates.
		boolean isInterEnlarge = ((NaviApplication) context.getApplicationContext()).getInterEnlarge();
		return isInterEnlarge ? CrossingZoom.TYPE_ON : CrossingZoom.TYPE_OFF;
	}
	
	/**
	 * 初始化交通堵塞快览
	 * @return
	 */
	private RouteInfoOverView initRouteInfoOverView(){
		// Key realtraffic_block, on by default.
		boolean isInterEnlarge = sp.getBoolean("realtraffic_block", true);
		return isInterEnlarge ? RouteInfoOverView.TYPE_ON : RouteInfoOverView.TYPE_OFF;
	}
	/**
	 * 初始化城市名称
	 * @return
	 */
	private String initCityName(){

		// Uses the last stored city, or the built-in default string when none is stored. This
		// happens both when there is no center POI and when its city is null or empty per
		// StringUtil.isNull.
		if(((NaviApplication) context.getApplicationContext()).getCenterPoi() == null)
		{
			return sp.getString("lastlocationcity", "北京市");
		}
		String cityName = ((NaviApplication) context.getApplicationContext()).getCenterPoi().getCity();
		//如果获取失败，则显示默认城市名称
		if(cityName ==null || StringUtil.isNull(cityName)){
			cityName = sp.getString("lastlocationcity", "北京市");
		}
		return cityName;
	}
	/**
	 * 添加车标设置
	 */
	public void setCarLogo(){
		// Codes 0 to 3 each apply one logo. An unknown code selects no frame or radio and leaves
		// the map's car drawable unchanged.
		int  carlogo =((NaviApplication) context.getApplicationContext()).getCarLogoMode(context);
		switch (carlogo) {
		case RED_CAR_3D_LOGO:
			setCarLogoView1();
			break;
		case DEFAULT_LOGO:
			setCarLogoView2();
			break;
		case BENZ_LOGO:
			setCarLogoView3();
			break;
		case LAN_LOGO:
			setCarLogoView4();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each setCarLogoViewN method selects its own frame and radio, clears the other three, stores
	 * its code through NaviApplication and sets the shared halo background with its own car
	 * drawable. postInvalidate then asks the map to redraw, and it may be called from any thread.
	 */
	private void setCarLogoView1(){
		car_logo_1.setSelected(true);
		car_logo_2.setSelected(false);
		car_logo_3.setSelected(false);
		car_logo_4.setSelected(false);
		carLogoRadio1.setChecked(true);
		carLogoRadio2.setChecked(false);
		carLogoRadio3.setChecked(false);
		carLogoRadio4.setChecked(false);
		
		((NaviApplication) context.getApplicationContext()).setCarLogo(context, RED_CAR_3D_LOGO);
		NaviManager.getNaviManager().getNaviMapView().getUiController().setCarBgDrawable("res/loc/ic_car_halos.png");
		NaviManager.getNaviManager().getNaviMapView().getUiController().setCarDrawable("res/models/red_car.obj");
		NaviManager.getNaviManager().getNaviMapView().postInvalidate();
	}
	
	private void setCarLogoView2(){
		car_logo_1.setSelected(false);
		car_logo_2.setSelected(true);
		car_logo_3.setSelected(false);
		car_logo_4.setSelected(false);
		carLogoRadio1.setChecked(false);
		carLogoRadio2.setChecked(true);
		carLogoRadio3.setChecked(false);
		carLogoRadio4.setChecked(false);
		
		((NaviApplication) context.getApplicationContext()).setCarLogo(context, DEFAULT_LOGO);
		NaviManager.getNaviManager().getNaviMapView().getUiController().setCarBgDrawable("res/loc/ic_car_halos.png");
		NaviManager.getNaviManager().getNaviMapView().getUiController().setCarDrawable("res/loc/cars0.png");
		NaviManager.getNaviManager().getNaviMapView().postInvalidate();
	}
	
	private void setCarLogoView3(){
		car_logo_1.setSelected(false);
		car_logo_2.setSelected(false);
		car_logo_3.setSelected(true);
		car_logo_4.setSelected(false);
		carLogoRadio1.setChecked(false);
		carLogoRadio2.setChecked(false);
		carLogoRadio3.setChecked(true);
		carLogoRadio4.setChecked(false);
		((NaviApplication) context.getApplicationContext()).setCarLogo(context, BENZ_LOGO);
		NaviManager.getNaviManager().getNaviMapView().getUiController().setCarBgDrawable("res/loc/ic_car_halos.png");
		NaviManager.getNaviManager().getNaviMapView().getUiController().setCarDrawable("res/loc/car_open.png");
		NaviManager.getNaviManager().getNaviMapView().postInvalidate();
	}
	private void setCarLogoView4(){
		car_logo_1.setSelected(false);
		car_logo_2.setSelected(false);
		car_logo_3.setSelected(false);
		car_logo_4.setSelected(true);
		carLogoRadio1.setChecked(false);
		carLogoRadio2.setChecked(false);
		carLogoRadio3.setChecked(false);
		carLogoRadio4.setChecked(true);
		((NaviApplication) context.getApplicationContext()).setCarLogo(context, LAN_LOGO);
		NaviManager.getNaviManager().getNaviMapView().getUiController().setCarBgDrawable("res/loc/ic_car_halos.png");
		NaviManager.getNaviManager().getNaviMapView().getUiController().setCarDrawable("res/loc/car_sport.png");
		NaviManager.getNaviManager().getNaviMapView().postInvalidate();
	}
	// ======================控制接口==============================
	
	/**
	 * 车标设置:切换车标
	 */
	RadioGroup.OnCheckedChangeListener carLogoListener = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each case applies and stores the chosen logo at once; an id that matches none of the
			// four radios does nothing.
			switch(checkedId){
			case R.id.car_logo_radio1:
				setCarLogoView1();
				break;
			case R.id.car_logo_radio2:
				setCarLogoView2();
				break;
			case R.id.car_logo_radio3:
				setCarLogoView3();
				break;
			case R.id.car_logo_radio4:
				setCarLogoView4();
				break;
			}
		}
	};
	
	
	/**
	 * 设置白天黑夜监听。
	 */
	RadioGroup.OnCheckedChangeListener dayNightModeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // When the id matches none of the three radios, these defaults are what get passed on:
            // code -1, an empty event label and the day icon.
            int nightMode = -1;
            String mode = "";
            DayNightType dayNigthMode=DayNightType.TYPE_DAY;
            switch (checkedId) {
                case R.id.system_setting_radio_day:
                    // Codes 1, 2 and 3 match the ones initDayNightType decodes.
                    nightMode = 1;
                    mode = "白天模式";
                    break;
                case R.id.system_setting_radio_night:
                    nightMode = 2;
                    dayNigthMode=DayNightType.TYPE_NIGHT;
                    mode = "夜晚模式";
                    break;
                case R.id.system_setting_radio_auto:
                    nightMode = 3;
                    dayNigthMode=DayNightType.TYPE_AUTO;
                    mode = "自动模式";
                    break;
                default:
                    break;
            }
            udpateDayModeImageView(dayNigthMode);
            // Logs the chosen label as a statistics event, then stores the code and applies it to
            // the map's night mode.
            MapbarExternal.onEvent(context, mode);
            ((NaviApplication) context.getApplicationContext()).setNightMode(context, nightMode);
            ((NaviApplication) context.getApplicationContext()).setMapNightMode(context, nightMode);
        }
    };
    
  // 地图 模式
    RadioGroup.OnCheckedChangeListener mapModeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Codes 1, 2 and 4 match the ones initNaviViewType decodes. An unmatched id sends -1
            // with the north icon.
            int mapMode = -1;
            NaviViewType type = NaviViewType.TYPE_NORTH;
            switch (checkedId) {
                case R.id.system_setting_radio_north:
                    mapMode = 1;
                    type = NaviViewType.TYPE_NORTH;
                    break;
                case R.id.system_setting_radio_car:
                    mapMode = 2;
                    type = NaviViewType.TYPE_CAR;
                    break;
                case R.id.system_setting_radio_3d:
                    mapMode = 4;
                    type = NaviViewType.TYPE_3D;
                    break;
                default:
                    break;
            }
            udpateNaviModeImageView(type);
            // Sends event 29 with the code to the map first, then stores the code through
            // NaviApplication.
            NaviManager.getNaviManager().sendNaviViewEvents(29, Integer.valueOf(mapMode));
            ((NaviApplication) context.getApplicationContext()).setDisplayMode(context, mapMode);
        }
    };
    
    /**
     * 显示自定义路况
     */
	OnClickListener routeInfoListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
				// Reads the live traffic flag on each tap, so the switch turns off whatever the
				// map currently shows.
				switch(initRouteInfoType()){
				case TYPE_OFF:
					//自定义路况
					boolean isAlert = sp.getBoolean("shard_key_not_alert", true);
					if(!isAlert){
						//发送拓展Action事件给Map.
						NaviManager.getNaviManager().getNaviMapView().getController().setTraffic(true);
						NaviManager.getNaviManager().sendNaviViewEvents(24, Boolean.valueOf(true));
						setRouteInfoType(RouteInfoType.TYPE_ON);
					}else{
						//设置路况
						final Context myContext= context;
						// Shown before setContentView, so the custom layout replaces the content
						// the dialog installs when it is created.
						final AlertDialog dialog = new AlertDialog.Builder(myContext).create();
						dialog.show();
						dialog.setContentView(R.layout.navi_dialog_checkbox);
						final CheckBox cb = (CheckBox) dialog.findViewById(R.id.checkbox1);
						TextView tip = (TextView) dialog.findViewById(R.id.tv_txt1);
						tip.setText(R.string.dialog_msg_navi_tmc);
						// Tapping anywhere on the row toggles the checkbox, not just the box
						// itself.
						dialog.findViewById(R.id.navi_dialog_item1).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								if(cb.isChecked()){
									cb.setChecked(false);
								}else{
									cb.setChecked(true);
								}
							}
						});
						dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// Confirming turns traffic on exactly as the direct path does. A
								// ticked checkbox also stores false, so later taps skip the
								// dialog.
								dialog.cancel();
								//发送拓展Action事件给Map.
								NaviManager.getNaviManager().getNaviMapView().getController().setTraffic(true);
								NaviManager.getNaviManager().sendNaviViewEvents(24, Boolean.valueOf(true));
								setRouteInfoType(RouteInfoType.TYPE_ON);
								if(cb.isChecked()){
									editor.putBoolean("shard_key_not_alert", false).commit(); //更新参数
								}
							}
						});
						dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// Cancelling leaves traffic off and the switch image unchanged.
								dialog.cancel();
							}
						});
					}
					break;
				case TYPE_ON:
					// Turning traffic off never asks for confirmation; the image is swapped first,
					// then the map and event 24 are updated.
					setRouteInfoType(RouteInfoType.TYPE_OFF);
					//发送拓展Action事件给Map.
					NaviManager.getNaviManager().getNaviMapView().getController().setTraffic(false);
					NaviManager.getNaviManager().sendNaviViewEvents(24, Boolean.valueOf(false));
					break;
				}
			
		}};
		
		/**
		* 显示神女提醒
		*/
		OnClickListener godPleaseListener = new OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
                // The new state is the opposite of the stored gold_choice value, which the switch
                // image mirrors.
                boolean checkedboolean=false;					
				switch(initGodPleaseType()){
				case TYPE_OFF:
					checkedboolean=true;
					setGodPleaseType(GodPleaseType.TYPE_ON);
					break;
				case TYPE_ON:
					checkedboolean=false;
					setGodPleaseType(GodPleaseType.TYPE_OFF);
					break;
				}
				// Saved before the map page is notified, so the value is stored even if the
				// notification fails.
				editor.putBoolean("gold_choice", checkedboolean);
				editor.commit();//edit end
				// 通知地图页面神女提醒开关变化
				try {
					// Sends message 0 for on and 1 for off. Any exception, such as the context not
					// being a MapViewActivity or a null handler, is caught and ignored.
					Handler goHandler = ((MapViewActivity)context).getGodHandler();
					goHandler.sendEmptyMessage(checkedboolean?0:1);
				} catch (Exception e) {
				}
			}};
			
			
			/**
			* 巡航单独的电子眼开关。
			*/
			OnClickListener cameraListener = new OnClickListener(){
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Inverts the stored value; for example, a stored true draws off, stores false
					// and disables camera voice.
					boolean checkedboolean= true;					
					if(initCameraBroadcastType()){
						checkedboolean=false;
					}
					setCameraBroadcastType(checkedboolean);
					editor.putBoolean("camerabroadcast_setting", checkedboolean);
					editor.commit();//edit end
					// Applies the new state to CameraSystem after it has been persisted.
					CameraSystem.enableVoice(checkedboolean); 
				}
			};	
			
			OnClickListener cameraListener2 = new OnClickListener(){
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// checkedboolean ends equal to the stored value, and the new state is its
					// negation. For example, a stored true draws off, stores false and disables
					// no-route play.
					boolean checkedboolean= true;					
					if(!initCameraBroadcastType2()){
						checkedboolean=false;
					}
					setCameraBroadcastType2(!checkedboolean);
					editor.putBoolean("ENABLENOROUTEPLAYSTATE",!checkedboolean);
					editor.commit();//edit end
					
					NaviManager.getNaviManager().getNaviController().enableNoRoutePlay(!checkedboolean); 
				}
			};		
			
			/**
			 * enumeration of day or night mode
			 */
			public enum DayNightType{
				TYPE_DAY,TYPE_NIGHT,TYPE_AUTO
			}
			/**
			 * enumeration of route info
			 */
			public enum RouteInfoType{
				TYPE_OFF,TYPE_ON
			}
			/**
			 * enumeration of god please
			 */
			public enum GodPleaseType{
				TYPE_OFF,TYPE_ON
			}
			/**
			 * enumeration of navi view
			 */
			public enum NaviViewType{
				/**
				 * Ordinal order does not match the stored codes 1, 2 and 4; initNaviViewType and
				 * mapModeListener convert between them.
				 */
				TYPE_NORTH,TYPE_CAR,TYPE_3D
			}
			/**
			 * enumeration of crossing zoom
			 */
			public enum CrossingZoom{
				TYPE_OFF, TYPE_ON
			}
			/**
			 * enumeration of route info overview
			 */
			public enum RouteInfoOverView{
				TYPE_OFF, TYPE_ON
			}
			
			OnClickListener crossingZoomListener = new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Toggles the flag held by NaviApplication. The switch covers both enum
					// values, so isOpen always ends as the opposite of the current state.
					boolean isOpen =false;
					switch(initCrossingZoom()){
					case TYPE_OFF:
						isOpen=true;
						setCrossingZoom(CrossingZoom.TYPE_ON); //变成打开
						break;
					case TYPE_ON:
						isOpen=false;
						setCrossingZoom(CrossingZoom.TYPE_OFF); //变成关闭
						break;
					}
					((NaviApplication) context.getApplicationContext()).setInterEnlarge(isOpen); //更新层全局参数
				}};
			
			OnClickListener routeInfoOverViewListener = new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Toggles the realtraffic_block preference, stores the new value and pushes it
					// to NaviApplication and to the map.
					boolean isOpen =false;
					switch(initRouteInfoOverView()){
					case TYPE_OFF:
						isOpen=true;
						setRouteInfoOverView(RouteInfoOverView.TYPE_ON); //变成打开
						break;
					case TYPE_ON:
						isOpen=false;
						setRouteInfoOverView(RouteInfoOverView.TYPE_OFF); //变成关闭
						break;
					}
					editor.putBoolean("realtraffic_block", isOpen);
					editor.commit();
					((NaviApplication) context.getApplicationContext()).setOpenTrafficBlock(isOpen); //更新层全局参数
					// Event 41 carries the new on/off value to the map.
					NaviManager.getNaviManager().sendNaviViewEvents(41, Boolean.valueOf(isOpen)); //发送拓展Action事件给Map.
				}};


	/**
	 * 显示城市列表界面
	 */
	OnClickListener cityNameListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			//统计
			MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SystemSettingActivity");
			Intent intent = new Intent(context, CityActivity.class);
			Activity act = (Activity) context;
			// The context must be an Activity. The city choice comes back to that activity's
			// result handler under request code 123.
			act.startActivityForResult(intent, 123);
		}};
		
		/**
		 * 点击特权设置按钮 开，关
		 */
		OnClickListener privilegeClick = new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Flips the cached copy and tells MapActivityButtonSetter; no preference is
				// written here.
				isShowPrivilege = !isShowPrivilege;
				act_privilege.setImageResource(isShowPrivilege ? R.drawable.switch_on : R.drawable.switch_off);
				if(isShowPrivilege){
					MapActivityButtonSetter.open();
				}else{
					MapActivityButtonSetter.close();
				}
			}};
		
			
			
		/**
		 * 点击移动web设置按钮 开，关
		 */
		OnClickListener obdClick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the cached copy, redraws, commits SETTINGGPOBD and then sets OBD
						// visibility through NaviManager.
						isShowObd = !isShowObd;
						show_obd.setImageResource(isShowObd ? R.drawable.switch_on
								: R.drawable.switch_off);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("SETTINGGPOBD", isShowObd);
						ed.commit();
						
						NaviManager.getNaviManager().setOBdVisible(isShowObd);
					}};
					
		/**
		 * 酒店按钮 开，关
		 */
		OnClickListener hotelClick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same toggle pattern as obdClick, using the hotel key and NaviManager's
						// hotel visibility.
						isHotelObd = !isHotelObd;
						show_hotel.setImageResource(isHotelObd ? R.drawable.switch_on
								: R.drawable.switch_off);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("SETTINGGPHOTEL", isHotelObd);
						ed.commit();
						
						NaviManager.getNaviManager().setHotelVisible(isHotelObd);
						
					}};
					
		/**
		 * 58按钮 开，关
		 */
		OnClickListener wubaClick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same toggle pattern as obdClick, using the 58 key and NaviManager's wuba
						// visibility.
						isWuBa = !isWuBa;
						show_wuba.setImageResource(isWuBa ? R.drawable.switch_on
								: R.drawable.switch_off);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("SETTINGGPWUBA", isWuBa);
						ed.commit();
						
						NaviManager.getNaviManager().setWubaVisible(isWuBa);
					}};
						
		/**
		 * 路况按钮 开，关
		 */
		OnClickListener roadClick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the map view from FrameHelper rather than NaviManager to switch
						// route traffic colors.
						isRoad = !isRoad;
						show_road.setImageResource(isRoad ? R.drawable.switch_on
								: R.drawable.switch_off);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("SETTINGGPROAD", isRoad);
						ed.commit();
						
						// 关闭打开地图上路线的路况颜色
						FrameHelper.getMapView().getUiController().enableRouteTmcColors(isRoad);
					}};
					
		/**
		 * 路况播报按钮 开，关
		 */
		OnClickListener roadVoiceClick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same toggle pattern, pushing the new value to the navigation
						// controller's traffic voice through FrameHelper.
						isVoice = !isVoice;
						show_roadvoice.setImageResource(isVoice ? R.drawable.switch_on
								: R.drawable.switch_off);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("SETTINGGPROADVOICE", isVoice);
						ed.commit();
						FrameHelper.getNaviController().enableTMCVoice(isVoice);
					}};

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Taps are ignored when the view is null or no OnActionListener has been set.
			if (view != null && mOnActionListener != null) {
				switch (view.getId()) {
				case R.id.system_setting_crossing_link_text:
					mOnActionListener.goTODataView();
					break;
				case R.id.system_setting_eyedata_link:
					mOnActionListener.goTOEyeDataView();
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * 欢迎语音 监听。
	 */
	View.OnClickListener welcomVoiceClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the stored value on each tap, so no cached field is needed; the image is
			// redrawn before the value is saved.
			boolean plystate =!getWelcomeVoice();
			setWelcomeVoice(plystate);
			saveWelcomeVoice(plystate);
		}
	};
	
	/**
	 * 轨迹监听
	 */
	View.OnClickListener   showTraceInfoListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Action type 99 is handed to OptionAction through sendActionAndPushHistory; this
			// needs setSettingViewEvent to have been called.
			ViewPara vp=new ViewPara();
			vp.setActionType(99);
			mOpentionViewEvent.sendActionAndPushHistory(vp , OptionAction.class);
		}
	};
	
	OnClickListener showRecordingSettingListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			ViewPara vp=new ViewPara();
			// Same as the trace entry, but with action type 98.
			vp.setActionType(98);
			mOpentionViewEvent.sendActionAndPushHistory(vp , OptionAction.class);
		}};
		
	/**
	 * Implemented by the host to open the crossing-data or camera-data page when the matching
	 * underlined link is tapped.
	 */
	public interface OnActionListener {
		public void goTODataView();
		public void goTOEyeDataView();
	}
}
