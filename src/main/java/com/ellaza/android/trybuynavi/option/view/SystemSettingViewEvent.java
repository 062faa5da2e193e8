/*
 * Binds the system-settings screen to navigation state. registerListener casts the view, then init
 * loads shared preferences and the application object to set each control's initial state and
 * attach the click and radio listeners. Each toggle listener re-reads the current state through
 * its matching init helper, flips the view, then pushes the new value to preferences, the
 * application object or NaviManager events. The city row starts CityActivity for request 123, and
 * the result flows through activityResult and refreshView into setCityName, which recentres the
 * map and shortens the displayed name. The sp and editor fields stay null until init runs, so
 * every listener relies on registerListener having received a view.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.city.CityActivity;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.option.view.SystemSettingView.CrossingZoom;
import com.ellaza.android.trybuynavi.option.view.SystemSettingView.DayNightType;
import com.ellaza.android.trybuynavi.option.view.SystemSettingView.GodPleaseType;
import com.ellaza.android.trybuynavi.option.view.SystemSettingView.NaviViewType;
import com.ellaza.android.trybuynavi.option.view.SystemSettingView.RouteInfoOverView;
import com.ellaza.android.trybuynavi.option.view.SystemSettingView.RouteInfoType;
import com.ellaza.android.trybuynavi.pojo.CityInfo;
import com.ellaza.android.trybuynavi.pojo.POIObject;

public class SystemSettingViewEvent extends ViewEventAbs {

	/**
	 * Set only in registerListener; every listener and init helper writes to this view.
	 */
	private SystemSettingView mSsv = null;

	/**
	 * 获取偏好设置数据
	 */
	SharedPreferences sp = null;
	/**
	 * Shared by the listeners and set once in init, so each toggle commits through the same
	 * default-preferences editor.
	 */
	SharedPreferences.Editor editor = null;

	/**
	 * 路况信息点击
	 */
	View.OnClickListener routeInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The current state comes from the map controller's traffic flag rather than the
			// stored checkbox_tmc value, so the toggle follows what the map actually shows.
			switch (initRouteInfoType()) { // 根据当前路况状态，显示相应界面
			case TYPE_ON:
				mSsv.setRouteInfoType(RouteInfoType.TYPE_OFF);
				// 开关TMC
				boolean traffic = false;
				NaviManager.getNaviManager().getNaviMapView().getController().setTraffic(traffic);
				NaviManager.getNaviManager().sendNaviViewEvents(24, traffic);
				editor.putBoolean("checkbox_tmc", false);
				editor.commit();
				break;
			case TYPE_OFF:
				// The key defaults to true, so the dialog keeps appearing until the user confirms
				// once with the box ticked; that stores false and later taps switch traffic on
				// directly.
				boolean isAlert = sp.getBoolean("shard_key_not_alert", true);
				if (!isAlert) {
					// 开关TMC
					NaviManager.getNaviManager().getNaviMapView().getController().setTraffic(true);
					editor.putBoolean("checkbox_tmc", true);
					editor.commit();
					NaviManager.getNaviManager().sendNaviViewEvents(24, true);
					mSsv.setRouteInfoType(RouteInfoType.TYPE_ON);
				} else {
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					// The custom layout is set after show() so it replaces the content AlertDialog
					// installs when first shown; the findViewById calls below depend on that
					// layout.
					dialog.show();
					dialog.setContentView(R.layout.navi_dialog_checkbox);
					final CheckBox cb = (CheckBox) dialog.findViewById(R.id.checkbox1);
					TextView tv = (TextView) dialog.findViewById(R.id.tv_txt1);
					tv.setText(R.string.dialog_msg_navi_tmc);
					// Tapping anywhere on the row flips the checkbox, not just the box itself.
					dialog.findViewById(R.id.navi_dialog_item1).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cb.isChecked()) {
								cb.setChecked(false);
							} else {
								cb.setChecked(true);
							}
						}
					});
					dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Confirm repeats the direct switch-on steps; cancelling leaves
							// traffic off and the alert preference unchanged.
							dialog.cancel();
							// 开关TMC
							NaviManager.getNaviManager().getNaviMapView().getController().setTraffic(true);
							editor.putBoolean("checkbox_tmc", true);
							editor.commit();
							NaviManager.getNaviManager().sendNaviViewEvents(24, true);
							mSsv.setRouteInfoType(RouteInfoType.TYPE_ON);
							if (cb.isChecked()) {
								editor.putBoolean("shard_key_not_alert", false).commit();
							}
						}
					});
					dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.cancel();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取神曲点击
	 */
	View.OnClickListener godPleaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean godChoice = false;
			// State is read from "gold_choice" (default false), and the flipped value is both
			// stored and forwarded to the map screen.
			switch (initGodPleaseType()) { // 根据当前偏好设置，显示相应界面，修改偏好设置界面的展示选择
			case TYPE_OFF:
				godChoice = true;
				mSsv.setGodPleaseType(GodPleaseType.TYPE_ON);
				break;
			case TYPE_ON:
				godChoice = false;
				mSsv.setGodPleaseType(GodPleaseType.TYPE_OFF);
				break;
			default:
				break;
			}
			editor.putBoolean("gold_choice", godChoice); // 存储偏好设置
			editor.commit();
			// The handler gets 0 when the option is turned on and 1 when off; any exception, such
			// as context not being a MapViewActivity, is ignored after the preference is already
			// saved.
			try {
				Handler godHandler = ((MapViewActivity) context).getGodHandler();
				godHandler.sendEmptyMessage(godChoice ? 0 : 1);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 交叉点放大点击
	 */
	View.OnClickListener crossingZoomListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			boolean interEnlarge = false;
			// State lives in the application object, and the new value is written back only there,
			// not to preferences.
			switch (initCrossingZoom()) {
			case TYPE_ON:
				interEnlarge = false;
				mSsv.setCrossingZoom(CrossingZoom.TYPE_OFF);
				break;
			case TYPE_OFF:
				interEnlarge = true;
				mSsv.setCrossingZoom(CrossingZoom.TYPE_ON);
				break;
			default:
				break;
			}
			((NaviApplication) context.getApplicationContext()).setInterEnlarge(interEnlarge);
		}
	};

	/**
	 * 驾车路线图实时交通点击
	 */
	View.OnClickListener routeInfoOverViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean openTrafficBlock = false;
			// "realtraffic_block" defaults to true, so with no stored key the first tap turns it
			// off; the result is saved, set on the application and sent to NaviManager as event
			// 41.
			switch (initRouteInfoOverView()) { // 控制展示和偏好设置存储
			case TYPE_ON:
				mSsv.setRouteInfoOverView(RouteInfoOverView.TYPE_OFF);
				openTrafficBlock = false;
				break;
			case TYPE_OFF:
				mSsv.setRouteInfoOverView(RouteInfoOverView.TYPE_ON);
				openTrafficBlock = true;
				break;
			default:
				break;
			}
			editor.putBoolean("realtraffic_block", openTrafficBlock);
			editor.commit();
			((NaviApplication) context.getApplicationContext()).setOpenTrafficBlock(openTrafficBlock);
			NaviManager.getNaviManager().sendNaviViewEvents(41, openTrafficBlock);
		}
	};

	/**
	 * 城市设置点击事件
	 */
	View.OnClickListener cityNameListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Records the settings page as paused before leaving; refreshView records the resume
			// when the city result comes back.
			MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SystemSettingActivity");
			Intent intent = new Intent(context, CityActivity.class);
			((Activity) context).startActivityForResult(intent, 123);
		}
	};

	/**
	 * 昼夜模式点击事件
	 */
	RadioGroup.OnCheckedChangeListener dayNightModeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An unknown checked id leaves -1 and an empty label, which are still passed on.
			// Example: the night radio gives 2, stored through both setNightMode and
			// setMapNightMode.
			int nightMode = -1; // 切换到的昼夜模式
			// 该变量用于记录切换到的昼夜模式
			String mode = "";
			switch (checkedId) {
			case R.id.system_setting_radio_day: // 白天
				nightMode = 1;
				mode = "白天模式";
				break;
			case R.id.system_setting_radio_night: // 夜晚
				nightMode = 2;
				mode = "夜晚模式";
				break;
			case R.id.system_setting_radio_auto: // 自动
				nightMode = 3;
				mode = "自动模式";
				break;
			default:
				break;
			}
			MapbarExternal.onEvent(context, mode);
			// 将偏好数据存储
			((NaviApplication) context.getApplicationContext()).setNightMode(context, nightMode);
			((NaviApplication) context.getApplicationContext()).setMapNightMode(context, nightMode);
		}
	};

	/**
	 * 地图展示模式控制
	 */
	RadioGroup.OnCheckedChangeListener mapModeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// north gives 1, car 2 and 3d 4, the same values initNaviViewType decodes; any other
			// id sends -1.
			int mapMode = -1;
			switch (checkedId) {
			case R.id.system_setting_radio_north:
				mapMode = 1;
				break;
			case R.id.system_setting_radio_car:
				mapMode = 2;
				break;
			case R.id.system_setting_radio_3d:
				mapMode = 4;
				break;
			default:
				break;
			}
			NaviManager.getNaviManager().sendNaviViewEvents(29, mapMode);
			((NaviApplication) context.getApplicationContext()).setDisplayMode(context, mapMode);
		}
	};

	public SystemSettingViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(View view) {
		// A null view skips init, leaving sp and editor null for later calls.
		if (view != null) {
			mSsv = (SystemSettingView) view;
			TextView tv = (TextView) mSsv.findViewById(R.id.text_title);
			tv.setText(R.string.option_system_setting);
			mSsv.findViewById(R.id.route_btn_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					keyBack();
				}
			});
			// Controls are initialised and wired before the base class registers the view.
			init();
			super.registerListener(view);
		}
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {

	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean keyBack() {
		// Pairs with the resume recorded in refreshView.
		MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.SystemSettingActivity");
		goBack();
		return super.keyBack();
	}

	private void init() {
		// Preferences must be loaded before the helpers below, since initGodPleaseType reads sp.
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sp.edit();
		mSsv.setDayNightType(initDayNightType());
		mSsv.setRouteInfoType(initRouteInfoType());
		mSsv.setGodPleaseType(initGodPleaseType());
		mSsv.setMapModeType(initNaviViewType());
		mSsv.setCrossingZoom(initCrossingZoom());
		mSsv.setCityInfo(initCityName());

		mSsv.setDayNightControlListener(dayNightModeListener);
		mSsv.setCityClickListener(cityNameListener);
		mSsv.setRouteInfoClickListener(routeInfoListener);
		mSsv.setGodPleaseClickListener(godPleaseListener);
		mSsv.setMapModeControl(mapModeListener);
		mSsv.setCrossingZoomClickListener(crossingZoomListener);
		mSsv.setRouteInfoOverViewClickListener(routeInfoOverViewListener);

		TextView crossing_text = (TextView) mSsv.findViewById(R.id.system_setting_crossing_link_text);
		// Wraps the existing label in an HTML underline so it reads as a link.
		crossing_text.setText(Html.fromHtml("<u>" + crossing_text.getText() + "</u>"));
		crossing_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewPara vp = new ViewPara();
				// Opens DataAction with action type 1001 and pushes history, so going back returns
				// to this screen.
				vp.setActionType(1001);
				sendActionAndPushHistory(vp, DataAction.class);
			}
		});
	}

	/**
	 * 初始化昼夜模式
	 * 
	 * @return
	 */
	private DayNightType initDayNightType() {
		DayNightType type;
		int mode = ((NaviApplication) context.getApplicationContext()).getNightMode(context);
		// Values other than 1, 2 and 3 fall back to day.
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
	 * 获取路况信息点击结果
	 * 
	 * @return
	 */
	private RouteInfoType initRouteInfoType() {
		boolean isTraffic = NaviManager.getNaviManager().getNaviMapView().getController().isTraffic();
		return isTraffic ? RouteInfoType.TYPE_ON : RouteInfoType.TYPE_OFF;
	}

	/**
	 * 获取到神曲点击结果
	 * 
	 * @return
	 */
	private GodPleaseType initGodPleaseType() {
		return sp.getBoolean("gold_choice", false) ? GodPleaseType.TYPE_ON : GodPleaseType.TYPE_OFF;
	}

	/**
	 * 获取驾车地图展示结果
	 * 
	 * @return
	 */
	private NaviViewType initNaviViewType() {
		NaviViewType type;
		int mode = ((NaviApplication) context.getApplicationContext()).getDisplayMode(context);
		// Any stored mode other than 1, 2 or 4 falls back to north-up.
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
			type = NaviViewType.TYPE_NORTH;
			break;
		}
		return type;
	}

	/**
	 * 初始化交叉点放大
	 * 
	 * @return
	 */
	private CrossingZoom initCrossingZoom() {
		// Unboxed in the ternary, so the application getter must return a non-null value.
		Boolean isOpenCrossing = ((NaviApplication) context.getApplicationContext()).getInterEnlarge();
		return isOpenCrossing ? CrossingZoom.TYPE_ON : CrossingZoom.TYPE_OFF;
	}

	/**
	 * 初始化路线俯瞰中实时交通
	 * 
	 * @return
	 */
	private RouteInfoOverView initRouteInfoOverView() {
		return sp.getBoolean("realtraffic_block", true) ? RouteInfoOverView.TYPE_ON : RouteInfoOverView.TYPE_OFF;
	}

	/**
	 * 获取当前城市
	 * 
	 * @return
	 */
	private String initCityName() {
		// Falls back to the last remembered city, or the literal default, when there is no center
		// POI or its city is empty.
		if (((NaviApplication) context.getApplicationContext()).getCenterPoi() == null) {
			return sp.getString("lastlocationcity", "全国");
		}
		String cityName = ((NaviApplication) context.getApplicationContext()).getCenterPoi().getCity();
		if (cityName == null || StringUtil.isNull(cityName)) {
			cityName = sp.getString("lastlocationcity", "全国");
		}
		return cityName;
	}

	/** the city choice (request 123) comes back here */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; the returned intent is wrapped as is and handled by
		// setCityName.
		if (requestCode == 123) {
			ViewPara vp = new ViewPara();
			vp.setObj(data);
			refreshView(123, vp);
		}
	}

	@Override
	public void refreshView(int tag, Object obj) {
		// The resume is recorded for every tag, while only 123 changes the city.
		MapbarExternal.onResume(context, "com.ellaza.android.trybuynavi.SystemSettingActivity");
		// 该方法处理 在城市选中之后的情况
		if (tag == 123) {
			setCityName((ViewPara)obj);
		}
	}

	private void setCityName(final ViewPara obj) {
		String cityname = "";
		// These locals shadow the fields, so this method works even if init has not run.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// With no result, keep the center POI's city and remember it, otherwise reuse the last
		// remembered city.
		if (obj == null) {
			POIObject centerPOI = ((NaviApplication) context.getApplicationContext()).getCenterPoi();
			if (centerPOI != null && !StringUtil.isNull(centerPOI.getCity())) {
				cityname = ((NaviApplication) context.getApplicationContext()).getCenterPoi().getCity();
				editor.putString("lastlocationcity", cityname);
				editor.commit();
			} else {
				cityname = sp.getString("lastlocationcity", "全国");
			}
		} else {
			Intent intent = (Intent) obj.getObj();
			if (intent == null) {
				return;
			}
			CityInfo cityInfo = (CityInfo) intent.getSerializableExtra("cityResult");
			if (!StringUtil.isNull(cityInfo.getLocation())) {
				try {
					// The location is read as "lat,lon" and each part is scaled by 100000 to an
					// int. For example "39.9,116.4" gives lat 3990000 and lon 11640000, and the
					// Point takes lon as x and lat as y.
					String[] latlon = cityInfo.getLocation().split(",");
					Point centerPoint = new Point((int) (Double.parseDouble(latlon[1]) * 100000), (int) (Double
							.parseDouble(latlon[0]) * 100000));
					// Zooms to level 9 and turns tracking off so the map stays on the chosen city
					// instead of following position, then animates there.
					NaviManager.getNaviManager().onMapZoomChanged(9);
					((NaviApplication) context.getApplicationContext()).setTrackMode(false);
					NaviManager.getNaviManager().animateTo(centerPoint);
					POIObject poiObject = new POIObject();
					poiObject.setCity(cityInfo.getName());
					poiObject.setLon((int) (Double.parseDouble(latlon[1]) * 100000));
					poiObject.setLat((int) (Double.parseDouble(latlon[0]) * 100000));
					((NaviApplication) context.getApplicationContext()).setCenterPoi(poiObject);
					NaviManager.getNaviManager().getCenterPoiGenCodeing();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// After a successful parse this is the chosen city's name; otherwise it is the
			// previous center POI's city.
			cityname = ((NaviApplication) context.getApplicationContext()).getCenterPoi().getCity().trim();
			editor.putString("lastlocationcity", cityname);
			editor.commit();
			// A true "returnmap" extra trims history and leaves the settings screen straight away.
			if (intent.getBooleanExtra("returnmap", false)) {
				truncateHistoryWithoutCheck(tag);
				goBack();
			}
		}

		cityname = cityname.trim();
		// Trimmed names longer than three characters show their first two characters plus "...",
		// so a five-character name shows two characters; shorter names are shown whole with "..."
		// appended.
		if (cityname.length() > 3) {
			mSsv.setCityInfo(cityname.substring(0, 2) + "...");
		} else {
			mSsv.setCityInfo(cityname + "...");

		}

	}
}
