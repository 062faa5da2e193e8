/*
 * Drives the details page of one data package or one zone: the constructor takes whichever the
 * view parameter holds, registerListener wires the page's buttons, and updateView copies the
 * halves' states, sizes, prices and order into the page. Download buttons become direct data
 * actions over packages(), while purchases and order queries go to the pay module. refreshView
 * redraws when a download event or a plain refresh arrives. A zone page acts on all its province
 * packages at once.
 */
package com.ellaza.android.trybuynavi.datamanage.view;

import android.app.Dialog;
import android.view.View;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseMapDataItem;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseNaviDataItem;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;
import com.ellaza.android.trybuynavi.datamanage.module.task.download.IDownItem;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataInfoView;
import com.ellaza.android.trybuynavi.datamanage.view.widget.IDataInfoView;
import com.ellaza.android.trybuynavi.map.view.MapViewEvent;
import com.ellaza.android.trybuynavi.pay.action.PayAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个省（或全国、基础数据）的数据详情页：显示免费地图数据与收费导航数据两半的状态和进度，
 * 把开始、暂停、继续、停止、更新、删除交给数据模块（2005/2006/2009-2012），购买交给支付模块
 */
public class DataInfoViewEvent extends ViewEventAbs {
	/** 地图页面：数据下载完后回到地图时由它刷新 */
	private static MapViewEvent mMapViewEvent;

	private DataInfoView mParentView;
	/** 当前显示的数据包；全国包时为 null */
	private BaseDataPackage mDataPackage;
	private BaseZonePackage mZonePackage;

	public static void setMapViewEvent(MapViewEvent mapViewEvent) {
		mMapViewEvent = mapViewEvent;
	}

	public DataInfoViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
		// When the object is neither type, both stay null; packages() is then empty and updateView
		// leaves the page untouched.
		if (viewPara.getObj() instanceof BaseDataPackage) {
			mDataPackage = (BaseDataPackage) viewPara.getObj();
		} else if (viewPara.getObj() instanceof BaseZonePackage) {
			mZonePackage = (BaseZonePackage) viewPara.getObj();
		}
	}

	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		// The view must be a DataInfoView. The updateView at the end fills it at once rather than
		// waiting for the first refresh.
		mParentView = (DataInfoView) v;
		mParentView.setViewEvent(this);
		mParentView.setOnActionListener(new IDataInfoView.OnActionListener() {
			@Override
			public void onBack() {
				keyBack();
			}

			@Override
			public void onData() {
				ViewPara para = new ViewPara();
				para.setActionType(1001);
				sendActionAndPushHistory(para);
			}

			@Override
			public void onRegister() {
				ViewPara para = new ViewPara();
				para.setActionType(1003);
				sendActionAndPushHistory(para, PayAction.class);
			}

			@Override
			public void onEleeyeStart() {
				// Always the advanced camera package, whatever this page shows.
				sendDownload(2005, new BaseDataPackage[] { DataManager.getAdvancedCmrData() });
			}

			@Override
			public void onFreeStart() {
				sendDownload(2005, packages());
			}

			@Override
			public void onFreePause() {
				sendDownload(2006, packages());
			}

			@Override
			public void onFreeResume() {
				// Resume and update send the same code as start, and pause is shared by both
				// halves; stop and delete use separate codes for the free and paid halves.
				sendDownload(2005, packages());
			}

			@Override
			public void onFreeStop() {
				sendDownload(2009, packages());
			}

			@Override
			public void onFreeUpdate() {
				sendDownload(2005, packages());
			}

			@Override
			public void onFreeDelete() {
				sendDownload(2011, packages());
			}

			@Override
			public void onPayBuy() {
				ViewPara para = new ViewPara();
				para.setActionType(5003);
				para.arg1 = DataOfflinemapViewEvent.BACK_DATA_MODAL;
				// 有权益列表时买的是列表中选中的全国权益（DataInfoView.buyListToPay 已把它的权限号和价格放进全国包）
				BaseZonePackage zone = DataManager.getChinaZonePackage();
				// With right items the China zone is billed even from a province page; otherwise
				// the bundle describes this page's package or zone.
				para.setObj(zone.getRightItems().size() > 0 ? storePayData(null, zone) : storePayData());
				sendActionAndPushHistory(para, PayAction.class);
			}

			@Override
			public void onPayState() {
				FuncPara para = new FuncPara();
				para.setActionType(5005);
				Map<String, Object> bundle = storePayData();
				// A package's order takes precedence over the zone's; with neither, the bundle
				// goes without a tradeNO.
				if (mDataPackage != null && mDataPackage.getOrderItem() != null) {
					bundle.put("tradeNO", mDataPackage.getOrderItem().getOrderNO());
				} else if (mZonePackage != null && mZonePackage.getOrderItem() != null) {
					bundle.put("tradeNO", mZonePackage.getOrderItem().getOrderNO());
				}
				para.setObj(bundle);
				para.arg1 = 4003;
				sendDirectAction(para, PayAction.class);
			}

			@Override
			public void onPayStart() {
				sendDownload(2005, packages());
			}

			@Override
			public void onPayPause() {
				sendDownload(2006, packages());
			}

			@Override
			public void onPayResume() {
				sendDownload(2005, packages());
			}

			@Override
			public void onPayStop() {
				sendDownload(2010, packages());
			}

			@Override
			public void onPayUpdate() {
				sendDownload(2005, packages());
			}

			@Override
			public void onPayDelete() {
				sendDownload(2008, packages());
			}

			@Override
			public void onPayOnlyDelete() {
				sendDownload(2012, packages());
			}
		});
		updateView();
	}

	/**
	 * A zone expands to an array of its province packages taken at this moment, so each action
	 * covers the whole zone.
	 */
	private BaseDataPackage[] packages() {
		if (mDataPackage != null) {
			return new BaseDataPackage[] { mDataPackage };
		}
		if (mZonePackage != null) {
			List<BaseDataPackage> list = mZonePackage.getProvincePackages();
			return list.toArray(new BaseDataPackage[list.size()]);
		}
		return new BaseDataPackage[0];
	}

	private void sendDownload(int actionType, BaseDataPackage[] pkgs) {
		FuncPara para = new FuncPara();
		para.setActionType(actionType);
		para.setObj(pkgs);
		sendDirectAction(para);
		// The page is redrawn right after the action returns, showing whatever states it set
		// synchronously; later progress arrives through refreshView.
		updateView();
	}

	private Map<String, Object> storePayData() {
		return storePayData(mDataPackage, mZonePackage);
	}

	/** 支付模块要的订单内容：名称、价格、回调地址、数据包和权限号 */
	private Map<String, Object> storePayData(BaseDataPackage dataPackage, BaseZonePackage zonePackage) {
		Map<String, Object> bundle = new HashMap<String, Object>();
		String name;
		String price;
		String rightId;
		Object tag;
		// A package is billed at its navi half's price and right id, a zone at its own. The
		// callback url is the notify url with the right id appended, and with neither argument the
		// map is empty.
		if (dataPackage != null) {
			name = dataPackage.getProvinceName();
			price = dataPackage.getNaviDataItem().getDataPrice() + "";
			rightId = dataPackage.getNaviDataItem().getRightId();
			tag = dataPackage;
		} else if (zonePackage != null) {
			name = zonePackage.getZoneName();
			price = zonePackage.getZonePrice() + "";
			rightId = zonePackage.getRightId();
			tag = zonePackage;
		} else {
			return bundle;
		}
		bundle.put("name", name);
		bundle.put("content", name);
		bundle.put("price", price);
		bundle.put("callbackurl", DataManager.getNotifyUrl() + rightId);
		bundle.put("pay_tag", tag);
		bundle.put("pay_province_id", rightId);
		return bundle;
	}

	/**
	 * Maps an item state to the page's progress code: 1, 2, 3 and 4 each have their own code, 5
	 * and 6 share one, and 0 or any unknown state gives 1000.
	 */
	private static int progressState(int state) {
		switch (state) {
		case 1:
			return 1005;
		case 2:
			return 1003;
		case 3:
			return 1004;
		case 4:
			return 1001;
		case 5:
		case 6:
			return 1007;
		default:
			return 1000;
		}
	}

	private static int percent(long local, long size) {
		// Multiplies before dividing in long, so 2,500,000 of 10,000,000 gives 25; a zero size
		// gives 0 instead of dividing by zero.
		return size == 0 ? 0 : (int) (local * 100 / size);
	}

	/** 按数据包当前状态刷新页面 */
	public void updateView() {
		if (mParentView == null) {
			return;
		}
		if (mDataPackage != null) {
			mParentView.setTitle(mDataPackage.getProvinceName());
			mParentView.setVersionDescribe(mDataPackage.getVersionDescribe());
			BaseMapDataItem map = mDataPackage.getMapDataItem();
			BaseNaviDataItem navi = mDataPackage.getNaviDataItem();
			mParentView.setVEnable(mDataPackage.isVerify());
			if (map != null) {
				mParentView.setFreeDataSize((int) map.getFileSize());
				// A loaded half flagged for update shows 1006 in place of its loaded code.
				mParentView.setFreeProgressState(map.isUpdate() && map.getState() == 4 ? 1006 : progressState(map.getState()));
				mParentView.setFreeProgress(percent(map.getLocalFileSize(), map.getFileSize()));
			}
			if (navi != null) {
				mParentView.setPayDataSize((int) navi.getFileSize());
				mParentView.setPayPrice(navi.getDataPrice());
				int state = progressState(navi.getState());
				if (navi.isUpdate() && navi.getState() == 4) {
					state = 1006;
				}
				mParentView.setPayProgressState(state);
				mParentView.setPayProgress(percent(navi.getLocalFileSize(), navi.getFileSize()));
				// The navi data state follows the shared code of states 5 and 6.
				if (state == 1007) {
					mParentView.setNaviDataState(1002);
				} else {
					mParentView.setNaviDataState(1000);
				}
			}
			mParentView.setOrderItem(mDataPackage.getOrderItem());
		} else if (mZonePackage != null) {
			mParentView.setTitle(mZonePackage.getZoneName());
			mParentView.setVersionDescribe(mZonePackage.getVersionDescribe());
			mParentView.setVEnable(mZonePackage.isVerify());
			// A zone page draws no progress and no map size; its pay size is set to -2.
			mParentView.setPayDataSize(-2);
			mParentView.setPayPrice(mZonePackage.getZonePrice());
			mParentView.setOrderItem(mZonePackage.getOrderItem());
		}
	}

	@Override
	public void refreshView(int type, Object obj) {
		switch (type) {
		case 1000:
			// Download events refresh the page only when their view parameter carries an
			// IDownItem; code 1001 always refreshes.
			if (obj instanceof ViewPara && ((ViewPara) obj).getObj() instanceof IDownItem) {
				updateView();
			}
			break;
		case 1001:
			updateView();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean keyBack() {
		// Returning true marks the back press as handled after going back.
		goBack();
		return true;
	}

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
}
