/*
 * Drives the option main screen. registerListener finds the header and four tab views, wires their
 * listeners and opens the tab saved under SAVED_OPTION_CURRENTVIEW, with 1 as the default. Header
 * clicks switch tabs through showTab, which leaves one tab visible for indexes 1 to 4 and marks
 * the matching header button. The fifth header button and the data links open other screens with a
 * history entry. refreshView reloads the often-used addresses on return, first saving a point
 * brought back from search or the map, and activityResult moves the map to a city chosen in
 * settings.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.map.view.MapViewEvent;
import com.ellaza.android.trybuynavi.option.view.widget.OptionMainDataView;
import com.ellaza.android.trybuynavi.option.view.widget.OptionMainHeaderView;
import com.ellaza.android.trybuynavi.option.view.widget.OptionMainSettingView;
import com.ellaza.android.trybuynavi.option.view.widget.OptionMainSoftView;
import com.ellaza.android.trybuynavi.option.view.widget.OptionMainWebView;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.db.OftenAddressSetter;

/**
 * 选项主界面：头部的按钮切换设置、我的数据、软件、车主服务四页
 */
public class OptionMainTabViewEvent extends ViewEventAbs {

	/** 地图底栏保存的选项页 */
	private static final String SAVED_OPTION_CURRENTVIEW = "saved_option_currentview";

	/**
	 * All five are found in registerListener and stay null until it runs, so showTab,
	 * setSecondView and refreshView must not be called before then.
	 */
	private OptionMainHeaderView headerView;
	private OptionMainSettingView settingView;
	private OptionMainDataView dataView;
	private OptionMainSoftView softView;
	private OptionMainWebView webView;

	public OptionMainTabViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(View v) {
		// Every lookup below searches this root. The casts assume the layout places the matching
		// custom classes at these ids.
		parentView = v;
		headerView = (OptionMainHeaderView) v.findViewById(R.id.option_main_header_view);
		// initView runs before the listener is attached and before showTab, which calls the
		// header's marking methods.
		headerView.initView();
		headerView.setOnActionListener(new OptionMainHeaderView.OnActionListener() {
			public void clickFirstView() {
				showTab(1);
			}

			public void clickSecondView() {
				showTab(2);
			}

			public void clickThirdView() {
				showTab(3);
			}

			public void clickFourthView() {
				showTab(4);
			}

			public void clickFivethView() {
				ViewPara vp = new ViewPara();
				vp.setActionType(8125);
				// Action 8125 is sent with a history entry pushed, the same way as the favourite
				// and history links below.
				sendActionAndPushHistory(vp);
			}
		});
		settingView = (OptionMainSettingView) v.findViewById(R.id.option_main_setting_view);
		settingView.setSettingViewEvent(this);
		settingView.setOnActionListener(new OptionMainSettingView.OnActionListener() {
			public void goTODataView() {
				goToData(0);
			}

			public void goTOEyeDataView() {
				// 数据 opens on 其他数据 (the speed-camera data) for arg1 100
				goToData(100);
			}
		});
		dataView = (OptionMainDataView) v.findViewById(R.id.option_main_data_view);
		dataView.setOptionViewEvent(this);
		dataView.setOnActionListener(new OptionMainDataView.OnActionListener() {
			public void goToFavoriteDataView() {
				ViewPara vp = new ViewPara();
				// 3 and 2 are the favourites and history list types that OptionAction fills with
				// data before they reach the view.
				vp.setActionType(3);
				sendActionAndPushHistory(vp);
			}

			public void goToHistoryDataView() {
				ViewPara vp = new ViewPara();
				vp.setActionType(2);
				sendActionAndPushHistory(vp);
			}
		});
		softView = (OptionMainSoftView) v.findViewById(R.id.option_main_soft_view);
		softView.setOptionViewEvent(this);
		webView = (OptionMainWebView) v.findViewById(R.id.option_main_web_view);
		webView.setViewEvent(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// On a first start nothing is saved, so the settings tab (1) opens; this class itself
		// never writes the key.
		showTab(sp.getInt(SAVED_OPTION_CURRENTVIEW, 1));
	}

	/** 数据管理界面 */
	private void goToData(int arg1) {
		ViewPara vp = new ViewPara();
		vp.setActionType(1001);
		vp.arg1 = arg1;
		// Goes through DataAction rather than this module. arg1 picks the starting page: 0 for the
		// default, 100 as passed from the settings tab.
		sendActionAndPushHistory(vp, DataAction.class);
	}

	/** 显示我的数据页 */
	public void setSecondView() {
		// Lets the tab views switch this screen to the data tab.
		showTab(2);
	}

	/** 1设置，2我的数据，3软件，4车主服务 */
	private void showTab(int index) {
		// Each tab's visibility is set on every call, so no record of the previous tab is needed.
		// For index 3, only softView is VISIBLE and the header marks its third button.
		settingView.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		dataView.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
		softView.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
		webView.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
		switch (index) {
		case 2:
			headerView.setSecondView();
			break;
		case 3:
			headerView.setThirdView();
			break;
		case 4:
			headerView.setFourthView();
			break;
		// Covers index 1, so the settings tab marks the first button.
		default:
			headerView.setFirstView();
			break;
		}
	}

	/**
	 * Dialog wiring, stored UI data, refresh by ViewPara, module events and clicks do nothing
	 * here; all the work runs through the listeners wired in registerListener.
	 */
	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 回到这页时常用地址可能已改，重新读出；检索选回的POI（arg1 4002）或查看地图选回的点（地图模块返回的POI，同地图工具栏的回家）
	 * 先存入selectedItem记下的常用地址（成功时提示）再读出
	 */
	@Override
	public void refreshView(int type, Object obj) {
		// Only a ViewPara can carry a returned point. Anything else, including null, just reloads
		// the list at the end.
		ViewPara back = obj instanceof ViewPara ? (ViewPara) obj : null;
		// Two sources are accepted: search results tagged with arg1 4002, and anything whose
		// srcTag equals a ModType built from MapAction's class name. In both cases obj must be a
		// POIObject.
		if (back != null && (back.arg1 == 4002 || new ModType(MapAction.class.getName()).equals(back.srcTag))
				&& back.obj instanceof POIObject) {
			// selectedItem is a static field of OptionMainDataView and counts from 0, while the
			// slot passed here counts from 1. This is the numbering queryOftenAddressByTrench
			// uses, where 1 is home and 2 is the company, so row 0 saves the home address.
			OftenAddressSetter.dialogStrategy1(context, (POIObject) back.obj, OptionMainDataView.selectedItem + 1,
					new OftenAddressSetter.OftenAddressDialogListener() {
						public void onComplete(OftenAddressSetter.DialogResult result) {
							// Code 0 means success. Any other code skips the toast, but the list
							// is still reloaded.
							if (result.getOperationResultCode() == 0) {
								Toast.makeText(context, R.string.often_address_setup_success_tips, Toast.LENGTH_LONG).show();
							}
							// Reloaded inside the callback so the list shows what the dialog has
							// stored.
							dataView.updateOftenAddressData(FavoriteProviderUtil.queryOfenAddresses(context, false));
						}
					});
			// Returns here so the list is not read before the dialog finishes; the callback does
			// the reload.
			return;
		}
		dataView.updateOftenAddressData(FavoriteProviderUtil.queryOfenAddresses(context, false));
	}

	/** the settings tab's city choice (request 123): the map goes to the city as from its own city button, the tab shows it */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		// Other request codes only reach the base class. With no Intent, nothing changes.
		if (requestCode == 123 && data != null) {
			ViewPara vp = new ViewPara();
			vp.setObj(data);
			// The whole Intent goes to the map under CHANGE_CITY_BACK. The settings tab then reads
			// the city from the application's centre POI rather than from the Intent.
			NaviManager.getNaviManager().getMapViewEvent().refreshView(MapViewEvent.CHANGE_CITY_BACK, vp);
			settingView.setCityInfo(((NaviApplication) context.getApplicationContext()).getCenterPoi().getCity());
		}
	}

	@Override
	public boolean keyBack() {
		// The key is always consumed: goBack runs, and true tells the caller not to handle back
		// any further.
		goBack();
		return true;
	}
}
