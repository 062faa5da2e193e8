/*
 * Shows the outcome of a payment attempt and drives what happens next. registerListener(View)
 * reads the incoming ViewPara: obj is a Map or a bare payload, arg1 is the outcome, arg2 is a
 * PayType ordinal and arg3 is a message. It then sets the result view, logs a statistics event and
 * installs the view's action callbacks. Those callbacks send a refresh to DataAction and, after a
 * success, also submit the purchased packages. refreshView and keyBack read the state that
 * registerListener stores, so it must run first.
 */
package com.ellaza.android.trybuynavi.pay.view;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;
import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;
import com.ellaza.android.trybuynavi.pay.view.widget.IPayAlipayResultView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PayAlipayResultViewEvent extends ViewEventAbs {
	
	/**
	 * Assigned only in registerListener(View); refreshView dereferences it, so it is null until
	 * then.
	 */
	private IPayAlipayResultView mParentView;
	/**
	 * Payload taken from the map's "pay_tag" entry or from obj itself; onLoadData uses it to
	 * choose which packages to submit.
	 */
	private Object mData;
	/**
	 * Set by the arg1 outcome or by refreshView action 1000; onLoadData and keyBack both read it.
	 */
	private boolean mIsSucess = false;
	/**
	 * Prefix for statistics event text; stays empty for pay types the switch below does not
	 * handle.
	 */
	private String strPayType = "";
	
	public PayAlipayResultViewEvent(ModType tag, ViewPara viewPara,
			IActivityProxy activityProxy) {
		super(tag, viewPara, activityProxy);
	}
	
	@Override
	public void registerListener(Dialog dialog) {	
	}

	@Override
	public void configurationChanged(Configuration config) {
		super.configurationChanged(config);
	}
	
	/**
	 * The default case leaves the previous prefix unchanged.
	 */
	private void setPayType(PayConstants.PayType payType){
		switch (payType) {
		case ALIPAY:
			strPayType = "支付宝:";
			break;
		case UNIONPAY:
			strPayType = "银联:";
			break;
		case MOBILE:
			strPayType = "手机话费:";
			break;
		case INTEGRAL:
			strPayType = "积分墙:";
			break;
		case TELCOM:
			strPayType = "电信话费:";
			break;
		case YEEPAY:
			strPayType = "充值卡:";
			break;
		default:
			break;
		}
	}

	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		// The view must implement IPayAlipayResultView, or this cast throws ClassCastException.
		mParentView = (IPayAlipayResultView) v;
		boolean bSuccess = false;
		String strErrMsg = null;
		if(viewPara.obj instanceof Map){
			@SuppressWarnings("unchecked")
			Map<String, Object> dataMap = (Map<String, Object>)viewPara.obj;
			mData = dataMap.get("pay_tag");
			// parseBoolean yields true only for "true" in any letter case, so any other text
			// counts as failure.
			if(dataMap.containsKey("bSuccess"))
				bSuccess = Boolean.parseBoolean(dataMap.get("bSuccess").toString());
			else
				bSuccess = false;
			// arg2 is an ordinal into PayType.values(), and an out-of-range value throws. Error
			// text is read only for YEEPAY, so strErrMsg stays null for other types.
			if(PayConstants.PayType.values()[viewPara.arg2] == PayConstants.PayType.YEEPAY){
				if(dataMap.get("errorInfo") != null)
					strErrMsg = dataMap.get("errorInfo").toString();
				else
					strErrMsg = null;
			}
		}else{
			mData = viewPara.obj;
		}
		mParentView.setPayType(PayConstants.PayType.values()[viewPara.arg2]);//设置支付方式类型
		setPayType(PayConstants.PayType.values()[viewPara.arg2]);//设置统计事件中的支付方式字段
		// Outcome 0 with bSuccess true sets code 1009 and triggers the block after the listener.
		// Outcome 0 without it, or outcome 3, sets 1003. Outcome 1 sets 1001. Any other value sets
		// no result.
		switch (viewPara.arg1) {//设置支付结果
		case 0:
			if(!bSuccess){
				MapbarExternal.onEvent(getContext(), "datamanage_event", strPayType + "手机支付购买失败");
				mIsSucess = false;
				mParentView.setPayResult(1003);
				if(PayConstants.PayType.values()[viewPara.arg2] == PayConstants.PayType.YEEPAY)
					mParentView.setCustomErrorInfo(strErrMsg);
			}else{
				MapbarExternal.onEvent(getContext(), "datamanage_event", strPayType + "手机支付授权失败");
				mIsSucess = false;
				mParentView.setPayResult(1009);
			}
			break;
		case 1:
			MapbarExternal.onEvent(getContext(), "datamanage_event", strPayType + "手机支付购买成功");
			mIsSucess = true;
			mParentView.setPayResult(1001);
			mParentView.setPayResultMessage(viewPara.arg3);
			break;
		case 3:
			MapbarExternal.onEvent(getContext(), "datamanage_event", strPayType + "手机支付购买失败");
			mIsSucess = false;
			mParentView.setPayResult(1003);
			if(PayConstants.PayType.values()[viewPara.arg2] == PayConstants.PayType.YEEPAY)
				mParentView.setCustomErrorInfo(strErrMsg);
			break;
		default:
			break;
		}
		mParentView.setOnActionListener(new IPayAlipayResultView.OnActionListener() {
			
			@Override
			public void onLoadData() {
				truncateHistoryWithoutCheck(tag);
				truncateHistoryWithoutCheck(new ModType(DataAction.class.getName()));
				//刷数据
				ViewPara viewPara = new ViewPara();
				viewPara.setActionType(1001);
				// The refresh payload is three empty lists.
				Object[] objs = new Object[3];
				objs[0] = new ArrayList<BaseDataPackage>();
				objs[1] = new ArrayList<Object>();
				objs[2] = new ArrayList<Object>();
				viewPara.setObj(objs);
				sendAction(viewPara, DataAction.class);
				// A single BaseDataPackage is wrapped in a one-item list, and a BaseZonePackage
				// contributes its province packages. Any other payload leaves obj unset on action
				// 2005.
				if (mIsSucess) {
					// 支付成功，提交已购买的数据包
					FuncPara fPara = new FuncPara();
					fPara.setActionType(2005);
					if (mData instanceof BaseDataPackage) {
						List<BaseDataPackage> items = new LinkedList<BaseDataPackage>();
						items.add((BaseDataPackage) mData);
						fPara.setObj(items);
					} else if (mData instanceof BaseZonePackage) {
						BaseZonePackage zPack = (BaseZonePackage) mData;
						fPara.setObj(zPack.getProvincePackages());
					}
					sendAction(fPara, DataAction.class);
				}
			}

			@Override
			public void onAgainPay() {
				truncateHistoryWithoutCheck(tag);
				truncateHistoryWithoutCheck(new ModType(DataAction.class.getName()));
				//刷数据
				ViewPara viewPara = new ViewPara();
				// Unlike onLoadData, this sends no payload and submits nothing.
				viewPara.setActionType(1001);
				sendAction(viewPara, DataAction.class);
			}
			
			@Override
			public void onBack() {
				keyBack();
			}
		});
		// bSuccess can only be true when obj was a Map. Example: arg1=0 with "bSuccess" set to
		// "true" shows 1009, then sends action 10000 carrying the original map.
		if(bSuccess && viewPara.arg1 == 0){
			MapbarExternal.onEvent(getContext(), "datamanage_event", strPayType + "手机支付自动重新获取授权");
			FuncPara fPara = new FuncPara();
			fPara.setActionType(10000);
			fPara.setObj(viewPara.obj);
			sendDirectAction(fPara);
		}
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void refreshView(int actionType, Object obj) {
		// Action 1000 repeats the arg1=1 success path, reusing the arg3 message from the original
		// ViewPara.
		switch (actionType) {
		case 1000:
			MapbarExternal.onEvent(getContext(), "datamanage_event", strPayType + "手机支付购买成功");
			mIsSucess = true;
			mParentView.setPayResult(1001);
			mParentView.setPayResultMessage(viewPara.arg3);
			break;
		default:
			break;
		}
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	@Override
	public boolean keyBack() {
		// After a success, this module's history entry is removed before goBack; the method always
		// reports the key as handled.
		if(mIsSucess){
			truncateHistoryWithoutCheck(tag);
		}
		goBack();
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

}
