/*
 * Inflates the system settings panel and fills its controls from stored state. Night and display
 * modes come from the application object, and the real-time traffic icon from the map controller
 * through NaviManager. The traffic broadcast, reminder and voice play type controls read default
 * shared preferences. The constructor must inflate the layout before init looks up child views by
 * id. Only the voice play type is saved to preferences here, through a radio group listener; the
 * other controls are public fields for outside code to wire.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;

public class OptionSystemSetingView extends LinearLayout {
	// 城市名称的textview
	public Button btn_cityName;
	// 是否开启黄牛提醒
	public ToggleButton btn_god_choice;;
	// 夜间模式的textview
	public Button btn_nightMode;
	// 地图显示模式的textview
	public Button btn_displayMode;
	// 实时路况的togglebutton
	public ImageView btn_realTraffic;
	// 交通路况播报的togglebutton
	public ToggleButton btn_realTraffic_block;
	// 路口放大的togglebutton
	public ToggleButton btn_interEnlarge;

	private Context context;
	// 夜间模式
	private String txtNightMode;
	// 地图显示模式
	private String txtDisplayMode;
	/**
	 * Preference key for the voice play type; the code reads and writes only 1, 2 or 3, with 3
	 * when the key is absent.
	 */
	private static final String VOICEPLAYTYPEKEY = "VOICEPLAYTYPEKEY";
	public OptionSystemSetingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this (third argument true) makes the layout's children descendants of this
		// view, so the findViewById calls in init can find them; init has to run after this line.
		LayoutInflater.from(context).inflate(
				R.layout.option_system_seting_contents, this, true);
		this.context = context;
		init();
	}

	void init() {

		btn_cityName = (Button) findViewById(R.id.btn_option_city_change);
		btn_realTraffic = (ImageView) findViewById(R.id.togglebtn_option_real_time_traffic);
		btn_realTraffic_block = (ToggleButton) findViewById(R.id.togglebtn_option_real_time_traffic_block);
		btn_god_choice = (ToggleButton) findViewById(R.id.togglebtn_option_god_choice);
		btn_nightMode = (Button) findViewById(R.id.btn_option_night_mode);
		btn_displayMode = (Button) findViewById(R.id.btn_option_map_display_mode);
		btn_interEnlarge = (ToggleButton) findViewById(R.id.togglebtn_option_intersection_enlargement);
		// Both modes are read once here, so the button text shows the values as they were when
		// init ran.
		Integer nightMode = ((NaviApplication) context
				.getApplicationContext()).getNightMode(context);
		Integer displayMode = ((NaviApplication) context
				.getApplicationContext()).getDisplayMode(context);

		// 1:白天 2:夜间 3:自动
		switch (nightMode) {
		case 1:
			txtNightMode = context.getString(R.string.option_night_mode_day);
			break;
		case 2:
			txtNightMode = context.getString(R.string.option_night_mode_night);
			break;
		case 3:
			txtNightMode = context.getString(R.string.option_night_mode_auto);
			break;
		default:
			break;
		}
		// Value 4 selects the third display mode string; 3 and any other unlisted value leave
		// txtDisplayMode unchanged.
		switch (displayMode) {
		case 1:
			txtDisplayMode = context
					.getString(R.string.option_map_display_mode_1);
			break;
		case 2:
			txtDisplayMode = context
					.getString(R.string.option_map_display_mode_2);
			break;
		case 4:
			txtDisplayMode = context
					.getString(R.string.option_map_display_mode_3);
			break;
		default:
			break;
		}
		btn_nightMode.setText(txtNightMode);
		btn_displayMode.setText(txtDisplayMode);
		// 交通路况初始化
		setTrafficView();
		setTrafficBlock();
		// 黄牛提醒初始化
		setGodChoice();
		RadioButton voiceCB1 = (RadioButton) findViewById(R.id.system_setting_play_type_rb_1);
		RadioButton voiceCB2 = (RadioButton) findViewById(R.id.system_setting_play_type_rb_2);
		RadioButton voiceCB3 = (RadioButton) findViewById(R.id.system_setting_play_type_rb_3);
		// Any stored value other than 1 or 2, including the default 3, checks the third radio
		// button.
		int voicePlayType = getVoicePlayTypeKey();
		if(voicePlayType==1){
			voiceCB1.setChecked(true);
		}else if(voicePlayType==2){
			voiceCB2.setChecked(true);
		}else{
			voiceCB3.setChecked(true);
		}
		RadioGroup rg = (RadioGroup) findViewById(R.id.system_setting_voiceplaytype_group);
		// The listener is registered after the saved choice is restored with setChecked, so
		// restoring it does not trigger a save.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==(R.id.system_setting_play_type_rb_1)){
					saveVoicePlayTypeKey(1);
				}else if(checkedId==(R.id.system_setting_play_type_rb_2)){
					saveVoicePlayTypeKey(2);
				}else{
					saveVoicePlayTypeKey(3);
				}
			}
		});
		Boolean interEnlarge = ((NaviApplication) context
				.getApplicationContext()).getInterEnlarge();
		// The toggle's checked state is the inverse of the flag: it is checked when
		// getInterEnlarge returns false.
		btn_interEnlarge.setChecked(!interEnlarge);

	}

	/**
	 * 实时路况设置参数
	 */
	public void setTrafficView() {

		// The state lives in the map controller, and the icon is a background image rather than a
		// toggle state, so it only changes when this method is called again.
		if (NaviManager.getNaviManager().getNaviMapView().getController()
				.isTraffic()) {
			btn_realTraffic.setBackgroundResource(R.drawable.switch_on);
		}

		else {
			btn_realTraffic.setBackgroundResource(R.drawable.switch_off);
		}
	}

	/**
	 * 交通路况播报设置参数
	 */
	public void setTrafficBlock() {
		// A missing key counts as true; the toggle gets the inverse, and the same value is pushed
		// to the application.
		boolean isOpen = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("realtraffic_block", true);
		btn_realTraffic_block.setChecked(!isOpen);
		((NaviApplication) context.getApplicationContext())
				.setOpenTrafficBlock(isOpen);
	}
	
	public int getVoicePlayTypeKey(){
		SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(context);
		return	sp.getInt(VOICEPLAYTYPEKEY, 3);
	}
	public void saveVoicePlayTypeKey(int i){
		SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(VOICEPLAYTYPEKEY, i);
		// commit writes synchronously and returns a success flag, which is not checked here.
		ed.commit();
	}
	/**
	 * 黄牛提醒设置参数
	 */
	public void setGodChoice() {
		// Uses the same inverse mapping and default true as setTrafficBlock, but the value is not
		// passed on to the application.
		boolean isOpen = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("gold_choice", true);
		btn_god_choice.setChecked(!isOpen);
	}

}
