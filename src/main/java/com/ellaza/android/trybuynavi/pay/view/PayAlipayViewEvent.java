/*
 * Handles the payment-choice page. Each pay button sends the module a request carrying the
 * button's action type, the page's arg1 and a fresh copy of the order from storePayData. Choosing
 * UnionPay sets the static bUnion flag, so the next resume, after returning from the plugin, sends
 * 4002 once to fetch the licence. A result for request 5554 is sent on as 7002 with its success
 * flag.
 */
package com.ellaza.android.trybuynavi.pay.view;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;
import com.ellaza.android.trybuynavi.pay.view.widget.IPayAlipayView;

import java.util.HashMap;
import java.util.Map;

/**
 * 购买页（选择付款方式）的事件：支付宝 2001、银联 4001、手机话费 7001、电信话费 8003 交给支付模块，
 * 网站支付 1000 打开说明页；充值卡 5001 没有页面，不入历史。订单内容是页面参数里的 Map；没有时买全国数据包
 */
public class PayAlipayViewEvent extends ViewEventAbs {

	/** 支付宝返回的结果 */
	public enum PayState {
		NONE, SUCCESS, FAILURE, CANCEL
	}

	/** 已经打开银联支付插件；回到页面时（resume）据此取授权 */
	public static boolean bUnion = false;

	private IPayAlipayView mParentView;

	public PayAlipayViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> storePayData() {
		// The map is copied, so keys added later, such as bSuccess, do not change the page's own
		// parameter.
		if (viewPara.getObj() instanceof Map) {
			return new HashMap<String, Object>((Map<String, Object>) viewPara.getObj());
		}
		Map<String, Object> bundle = new HashMap<String, Object>();
		// With no national package, an empty map is returned; tasks built on PayBaseTask then stop
		// at their province-id check.
		BaseZonePackage zone = DataManager.getChinaZonePackage();
		if (zone != null) {
			bundle.put("name", zone.getZoneName());
			bundle.put("content", zone.getZoneName());
			bundle.put("price", zone.getZonePrice() + "");
			bundle.put("callbackurl", DataManager.getNotifyUrl() + zone.getRightId());
			bundle.put("pay_tag", zone);
			bundle.put("pay_province_id", zone.getRightId());
		}
		return bundle;
	}

	/**
	 * Goes straight to the module; no page or history entry is added.
	 */
	private void sendPay(int actionType) {
		FuncPara para = new FuncPara();
		para.setActionType(actionType);
		para.arg1 = viewPara.arg1;
		para.setObj(storePayData());
		sendDirectAction(para);
	}

	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		mParentView = (IPayAlipayView) v;
		mParentView.setOnActionListener(new IPayAlipayView.OnActionListener() {
			@Override
			public void onAlipay() {
				sendPay(2001);
			}

			@Override
			public void onNetpay() {
				ViewPara para = new ViewPara();
				para.setActionType(1000);
				// Pushed to history, so going back from the web-payment page returns here.
				sendActionAndPushHistory(para);
			}

			@Override
			public void onUnionpay() {
				bUnion = true;
				sendPay(4001);
			}

			@Override
			public void onYeepay() {
				ViewPara para = new ViewPara();
				para.setActionType(5001);
				para.arg1 = viewPara.arg1;
				para.setObj(storePayData());
				// Sent as a view action without pushing history.
				sendAction(para);
			}

			@Override
			public void onMobile() {
				sendPay(7001);
			}

			@Override
			public void onTelecom() {
				sendPay(8003);
			}

			@Override
			public void onIntegral() {
				mParentView.refreshIntegralNum();
			}

			@Override
			public void onBack() {
				keyBack();
			}
		});
	}

	@Override
	public void resume() {
		super.resume();
		if (bUnion) {
			// Cleared before sending, so a later resume does not send 4002 again.
			bUnion = false;
			sendPay(4002);
		}
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5554) {
			// When there is no result data or no extras, the payment is treated as failed.
			boolean bSuccess = data != null && data.getExtras() != null
					&& data.getExtras().getBoolean("succ");
			FuncPara para = new FuncPara();
			para.setActionType(7002);
			para.arg1 = viewPara.arg1;
			Map<String, Object> bundle = storePayData();
			bundle.put("bSuccess", bSuccess);
			para.setObj(bundle);
			sendDirectAction(para);
		}
		// The parent's handling runs for every request code, including 5554.
		super.activityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean keyBack() {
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
