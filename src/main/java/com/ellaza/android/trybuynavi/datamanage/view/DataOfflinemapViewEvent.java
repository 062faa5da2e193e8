/*
 * Runs the offline map data page: it attaches callbacks to the DataOfflinemapView and to its
 * eleeye sub-view and pay view, turns taps into FuncPara or ViewPara actions, and sends them
 * either to this page's own handler or to PayAction. Results come back through refreshView,
 * activityResult and resume, which redraw the views or forward pay outcomes to PayAction.
 * registerListener must run before anything else that touches mParentView, because it is the only
 * place that field is set. Every pay bundle is built by storePayData from
 * DataManager.getAdvancedCmrData(), and the mIsAlipaying flag blocks repeat pay taps for one
 * second.
 */
package com.ellaza.android.trybuynavi.datamanage.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.struct.BackType;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.OrderItem;
import com.ellaza.android.trybuynavi.datamanage.module.task.download.IDownItem;
import com.ellaza.android.trybuynavi.datamanage.util.LicenseVersionItem;
import com.ellaza.android.trybuynavi.datamanage.util.PingUtil;
import com.ellaza.android.trybuynavi.datamanage.util.VersionHelper;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataOfflinemapView;
import com.ellaza.android.trybuynavi.datamanage.view.widget.IDataEleeyeView;
import com.ellaza.android.trybuynavi.datamanage.view.widget.IDataOfflinemapView;
import com.ellaza.android.trybuynavi.map.ConfirmExit;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pay.action.PayAction;
import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;
import com.ellaza.android.trybuynavi.pay.util.MobileInfoUtil;
import com.ellaza.android.trybuynavi.pay.view.PayAlipayViewEvent;
import com.ellaza.android.trybuynavi.pay.view.widget.IPayAlipayView;
import com.ellaza.android.trybuynavi.search.view.SearchViewEventAbs;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.DialogUtil;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataOfflinemapViewEvent extends SearchViewEventAbs {
	/**
	 * Read from mParentView again on each updateEleeyeView call, so it is null until that method
	 * first runs.
	 */
	private IDataEleeyeView mEleeyeView;
	/**
	 * Set as arg1 on the pay-start and pay-result actions this page sends to PayAction. onPayState
	 * uses 4003 instead, and onNetpay and the register callbacks set no arg1.
	 */
	public final static int BACK_DATA_MODAL = 1111;
	
	private DataOfflinemapView mParentView;
	/**
	 * Starts as viewPara.arg1 and can later be overwritten by the view's changeArg1 callback. The
	 * value 100 keeps the history entry when Back is pressed and shows the other-download section
	 * in registerListener.
	 */
	private int arg1 = 0;
	

	/**
	 * mNameExt is loaded here once and later appended to the province name in every pay bundle.
	 */
	public DataOfflinemapViewEvent(ModType tag, ViewPara viewPara,
			IActivityProxy proxy) {
		super(tag, viewPara, proxy);
		// Kept so registerListener can read the entry arg1 and arg2. The arg1 field may drift
		// through changeArg1, but mViewPara.arg1 keeps the value the page was opened with.
		mViewPara = viewPara;
		mNameExt = context.getString(R.string.data_pay_name);
		arg1 = viewPara.arg1;
	}
	
	// guards against repeated payment taps; reset by a delayed handler message
	private boolean mIsAlipaying = false;
	
	private ViewPara mViewPara;

	@Override
	public boolean keyBack() {
		boolean isExit = false;
		if( (!DataManager.isAllowEntry())
				&& (LicenseCheckResult.NaviDataState_TryData || LicenseCheckResult.isLicenseValidate)) {
			new ConfirmExit().exit(context, NaviManager.getNaviManager().getMapViewEvent());
			isExit = true;
		} else {
			// With arg1 == 100 the history is left as it is. Any other value first trims the
			// history back to this page's tag, so goBack leaves from here.
			if(arg1 != 100) {
				this.truncateHistoryWithoutCheck(tag);
			}
			// nothing under the page took the key: Back leaves it
			isExit = super.keyBack() || goBack() == BackType.success;
		}
		return isExit;
	}
	
	@Override
	public void resume() {
		super.resume();
		if(PayAlipayViewEvent.bUnion) {
			PayAlipayViewEvent.bUnion = false;
			FuncPara para = new FuncPara();
			para.setActionType(4002);
			para.arg1 = BACK_DATA_MODAL;
			para.setObj(storePayData());
			sendDirectAction(para, PayAction.class);
		}
	}
	private String mNameExt;
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5554) {
			boolean bSuccess = false;
			if(data != null){
				bSuccess = data.getExtras().getBoolean("succ");
			}
			if (bSuccess) {
				MapbarExternal.onEvent(context, "datamanage_event", "手机话费:支付成功");
			} else {
				MapbarExternal.onEvent(context, "datamanage_event", "手机话费:支付失败或取消");
			}
			Map<String, Object> bundle = storePayData();
			bundle.put("bSuccess", bSuccess);
			
			FuncPara para = new FuncPara();
			para.setActionType(7002);
			para.arg1 = BACK_DATA_MODAL;
			para.setObj(bundle);
			sendDirectAction(para, PayAction.class);
		} else {

			// A missing Intent, missing extras or an empty pay_result falls through without any
			// action, so nothing is sent to PayAction.
			if (data == null
					|| data.getExtras() == null
					|| StringUtil.isNull(data.getExtras().get("pay_result"))) {
				// 假如用户点了返回
			} else {
				PayAlipayViewEvent.PayState mPayState = PayAlipayViewEvent.PayState.NONE;
				String str = (String) data.getExtras().getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					mPayState = PayAlipayViewEvent.PayState.SUCCESS;
				} else if (str.equalsIgnoreCase("fail")) {
					mPayState = PayAlipayViewEvent.PayState.FAILURE;
				} else if (str.equalsIgnoreCase("cancel")) {
					mPayState = PayAlipayViewEvent.PayState.CANCEL;
				}
				// Example: pay_result "FAIL" matches equalsIgnoreCase("fail"), so the state
				// becomes FAILURE and 4002 is sent with bSuccess false, not treated as a cancel.
				if ((mPayState == PayAlipayViewEvent.PayState.SUCCESS)
						|| (mPayState == PayAlipayViewEvent.PayState.FAILURE)) {
					FuncPara para = new FuncPara();
					para.setActionType(4002);
					Map<String, Object> bundle = storePayData();
					bundle.put("bSuccess", mPayState == PayAlipayViewEvent.PayState.SUCCESS);
					para.setObj(bundle);
					para.arg1 = BACK_DATA_MODAL;
					sendDirectAction(para, PayAction.class);
				} else {
					DataManager.getAdvancedCmrData().setOrderItem(null);
				}
			}
		}
		// Runs after both branches, so the superclass sees every result, including request 5554.
		super.activityResult(requestCode, resultCode, data);
	}

	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		mParentView = (DataOfflinemapView) v;

		PingUtil.getDownUrlFromNet(context);
		mParentView.setOnActionListener(new IDataOfflinemapView.OnActionListener() {

			@Override
			public void onRegister() {
				MapbarExternal.onEvent(context, "datamanage_event", "激活");
				ViewPara para = new ViewPara();
				para.setActionType(1003);
				sendActionAndPushHistory(para, PayAction.class);
			}

			@Override
			public void onBack() {
				MapbarExternal.onPause(
						context,
						"com.ellaza.android.trybuynavi.RsfManageActivity");
				keyBack();
			}

			@Override
			public void onAllStop() {
				// 全部停止
				FuncPara para = new FuncPara();
				para.setActionType(4007);
				List<BaseDataPackage> retList = new LinkedList<BaseDataPackage>();
				// Packages the auto-download package reports as loading and the list's own loading
				// items are merged into one list. Null or empty sources are skipped, and
				// duplicates between the two are not removed.
				List<BaseDataPackage> tempList = DataManager
						.getAutoDownPackage().getLoadingPackages();
				List<BaseDataPackage> tempList2 = mParentView.getLoaddingItems();
				if (tempList != null && tempList.size() != 0) {
					retList.addAll(tempList);
				}
				if (tempList2 != null && tempList2.size() != 0) {
					retList.addAll(tempList2);
				}
				para.setObj(retList);
				sendDirectAction(para);
				updateView();
			}

			@Override
			public void onAllStart() {
				// 启动所有数据下载
				if (NetInfoUtil.getInstance().isNetLinked()
						&& !NetInfoUtil.getInstance().isWifiLinked()) {
					showUnWifiDialog(DataType.allData);
				} else {
					downLoadAllData();
				}
			}

			@Override
			public void onClickItem(DataListViewAdapter.ListViewItemEntity item) {
				// 显示数据详细信息
				ViewPara para = new ViewPara();
				// Packages are compared by identity. The advanced or base camera package opens
				// action 1004, and any other data package opens 1002. An item with no data package
				// opens 1002 with its zone package instead.
				if (item.getDataPackage() != null) {
					if(item.getDataPackage() == DataManager.getAdvancedCmrData() || item.getDataPackage() == DataManager.getBaseCmrData()) {
						para.setActionType(1004);
					} else {
						para.setActionType(1002);
					}
					para.setObj(item.getDataPackage());
				} else {
					para.setActionType(1002);
					para.setObj(item.getZonePackage());
				}

				sendActionAndPushHistory(para);
			}

			/**
			 * 免费积分点击事件
			 */
			@Override
			public void onIntegralWall() {
				MapbarExternal.onEvent(context, "datamanage_event", "免费积分");
			}

			@Override
			public void changeArg1(int arg1) {
				// Only the outer arg1 field changes here; mViewPara keeps its original arg1.
				DataOfflinemapViewEvent.this.arg1 = arg1;
			}

		});

		updateView();

		// The prompt's callback sends action 2001 with an empty package array, and only when the
		// base package state is neither 2 nor 3. A package already in one of those states is not
		// sent again.
		boolean isUpdate = DataUpdateAlert.canUpdateBase();
		if (isUpdate) {
			DataUpdateAlert.showLoadBaseData(getContext(),
					new DataUpdateAlert.OnLoadResultListener() {
						@Override
						public void onResult(boolean isOk) {
							if (isOk) {
								if(DataManager.getBaseData().getState() != 3 && DataManager.getBaseData().getState() != 2) {
									FuncPara para = new FuncPara();
									para.setActionType(2001);
									para.setObj(new BaseDataPackage[] {});
									sendDirectAction(para);
									updateView();
								}
							}
						}
					});
		}
		// Opening with arg1 10 starts a download straight away. arg2 of 2 or 3 sends 2005 for the
		// advanced camera package, and any other arg2 sends 2001 for the base package. Either is
		// skipped when that package's state is 2 or 3.
		if (mViewPara.arg1 == 10) {
			if (mViewPara.arg2 == 2 || mViewPara.arg2 == 3) {
				if(DataManager.getAdvancedCmrData().getState() != 3 && DataManager.getAdvancedCmrData().getState() != 2) {
					FuncPara para = new FuncPara();
					para.setActionType(2005);
					para.setObj(new BaseDataPackage[] { DataManager.getAdvancedCmrData() });
					sendDirectAction(para);
					updateView();
				}
			} else {
				if(DataManager.getBaseData().getState() != 3 && DataManager.getBaseData().getState() != 2) {
					FuncPara para = new FuncPara();
					para.setActionType(2001);
					para.setObj(new BaseDataPackage[] { DataManager.getBaseData() });
					sendDirectAction(para);
					updateView();
				}
			}
		}
		registerDataEleeyeListener();
		updateEleeyeView();
		
		if(arg1 == 100) {
			mParentView.showOtherDownload();
		}
	}
	
	private void registerDataEleeyeListener() {
		// The advanced package is captured once, so every callback below acts on that same object
		// even if DataManager later returns a different one.
		final BaseDataPackage mDataPackage = DataManager.getAdvancedCmrData();
		mParentView.getCustomDataEleeyeView().setOnActionListener(new IDataEleeyeView.OnActionListener() {
			
			@Override
			public void onStop() {
				FuncPara para = new FuncPara();
				para.setActionType(2006);
				para.setObj(new BaseDataPackage[] { mDataPackage });
				sendActionToDownload(para);
			}
			
			@Override
			public void onStart() {
				// Same network rule as onAllStart: only a non-Wi-Fi link asks before downloading
				// the eleeye data.
				if (NetInfoUtil.getInstance().isNetLinked() && !NetInfoUtil.getInstance().isWifiLinked()) {
					showUnWifiDialog(DataType.eleeyeData);
				} else {
					downLoadEleeye();
				}
			}
			
			@Override
			public void onRemove() {
				FuncPara para = new FuncPara();
				para.setActionType(2010);
				para.setObj(new BaseDataPackage[] { mDataPackage });
				sendActionToDownload(para);
			}
			
			@Override
			public void onRegister() {
				ViewPara para = new ViewPara();
				para.setActionType(1003);
				sendActionAndPushHistory(para, PayAction.class);
			}
			
			@Override
			public void onPayState() {
				// With a null package the bundle stays empty. Otherwise it carries the package,
				// its order number and the type string from getPayType, and arg1 is 4003 rather
				// than BACK_DATA_MODAL.
				FuncPara para = new FuncPara();
				para.setActionType(5005);
				Map<String, Object> bundle = new HashMap<String, Object>();
				if(mDataPackage != null){
					bundle.put("pay_tag", mDataPackage);
					bundle.put("tradeNO", mDataPackage.getOrderItem().getOrderNO());
					bundle.put("type", getPayType(mDataPackage.getOrderItem()));
				}
				para.setObj(bundle);
				para.arg1 = 4003;
				sendDirectAction(para, PayAction.class);
			}
			
			@Override
			public void onDelete() {
				// show() is called before setContentView so the custom delete layout replaces the
				// dialog's default content.
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.show();
				dialog.setContentView(R.layout.navi_dialog_delete);
				((TextView) dialog.findViewById(R.id.route_dialog_title)).setText(R.string.mapbar_prompt);
				((TextView)dialog.findViewById(R.id.tv_txt1)).setText("    您确定要删除"+mDataPackage.getProvinceName()+"离线数据吗？");
			    dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(
			    		new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								FuncPara para = new FuncPara();
								// Confirming sends action 2012 for the captured package through
								// sendActionToDownload, which redraws the eleeye view. The extra
								// updateEleeyeView that follows redraws it once more.
								para.setActionType(2012);
								para.setObj(new BaseDataPackage[] { mDataPackage });
								sendActionToDownload(para);
								
								updateEleeyeView();
							}
						});
			    dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
			    		new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
			
			@Override
			public void onData() {
				
			}
			
			@Override
			public void onBuy() {
				mParentView.getCustomDataEleeyeView().scrollToBottom();
			}
			
			@Override
			public void onBack() {
			}
		});
		// The pay view inside the eleeye sub-view gets its own listener; the pay choices below all
		// build their bundle from storePayData.
		mParentView.getCustomDataEleeyeView().getCustomPayView().setOnActionListener(new OnViewActionListener());
	}
	
	/**
	 * onTelecom, onMobile, onAlipay and onUnionpay check and set mIsAlipaying. onNetpay and
	 * onYeepay do not, so repeated taps on those push history each time.
	 */
	public class OnViewActionListener implements IPayAlipayView.OnActionListener {
		@Override
		public void onTelecom() {	
			if (!mIsAlipaying) {
				MapbarExternal.onEvent(getContext(), "datamanage_event", "增强版电子眼页面---电信手机话费支付");
				MobileInfoUtil.OPERATOR oper = MobileInfoUtil.getOperator(context);
				
				// A toast and a log entry are shown for UNICOM, MOBILE or UNKNOWN. Only an
				// operator outside those three reaches the default branch, which shows a
				// confirmation dialog instead of sending the action directly.
				switch (oper) {
					case UNICOM:
					case MOBILE:
						MapbarExternal.onEvent(context, "datamanage_event", "增强版电子眼-电信话费:非电信卡");
						Toast.makeText(context, "该支付方式只支持电信SIM卡,请确认您的设备中是否支持或已插入电信SIM卡", Toast.LENGTH_SHORT).show();
						break;
					case UNKNOWN :
						MapbarExternal.onEvent(context, "datamanage_event", "增强版电子眼-电信话费:无SIM卡");
						Toast.makeText(context, "该支付方式只支持电信SIM卡,请确认您的设备中是否支持或已插入电信SIM卡,若为双模手机,请确认将电信手机卡插入主卡槽内", Toast.LENGTH_SHORT).show();
						break;
					default:

						// A Handler created without a Looper binds to the calling thread's Looper,
						// and its message clears the flag 1000 ms later. Example: a second tap 400
						// ms after the first is ignored, while one at 1200 ms goes through.
						new Handler() {
							public void handleMessage(Message msg) {
								mIsAlipaying = false;
							};
						}.sendEmptyMessageDelayed(0, 1000);
						mIsAlipaying = true;
						
						// Action 8003 is sent only if the user confirms in showTelcomTip;
						// cancelling leaves the flag to expire on its own.
						showTelcomTip();
						
					break;
				}
			}
		}
		
		@Override
		public void onMobile() {
			if (!mIsAlipaying) {
				MapbarExternal.onEvent(getContext(), "datamanage_event", "增强版电子眼页面---移动手机话费支付");
				
				MobileInfoUtil.OPERATOR oper = MobileInfoUtil.getOperator(context);
				
				// The mirror of onTelecom: TELECOM, UNICOM and UNKNOWN are rejected with a toast,
				// and any other operator sends action 7001 with the pay bundle.
				switch (oper) {
					case TELECOM:
					case UNICOM:
						MapbarExternal.onEvent(context, "datamanage_event", "增强版电子眼-手机话费:非移动卡");
						Toast.makeText(context, "该支付方式只支持移动SIM卡,请确认您的设备中是否支持或已插入移动SIM卡", Toast.LENGTH_SHORT).show();
						break;
					case UNKNOWN :
						MapbarExternal.onEvent(context, "datamanage_event", "增强版电子眼-手机话费:无SIM卡");
						Toast.makeText(context, "该支付方式只支持移动SIM卡,请确认您的设备中是否支持或已插入移动SIM卡,若为双模手机,请确认将移动手机卡插入主卡槽内", Toast.LENGTH_SHORT).show();
						break;
					default:

						new Handler() {
							public void handleMessage(Message msg) {
								mIsAlipaying = false;
							};
						}.sendEmptyMessageDelayed(0, 1000);
						mIsAlipaying = true;
						
						FuncPara para = new FuncPara();	
						para.setActionType(7001);
						para.arg1 = BACK_DATA_MODAL;
						para.setObj(storePayData());
						sendDirectAction(para, PayAction.class);		
					break;
				}
			}
		}
		
		@Override
		public void onIntegral() {
			
		}

		@Override
		public void onAlipay() {
			if (!mIsAlipaying) {
				MapbarExternal.onEvent(getContext(), "datamanage_event",  "增强版电子眼页面---手机支付宝购买");
				new Handler() {
					public void handleMessage(Message msg) {
						mIsAlipaying = false;
					};
				}.sendEmptyMessageDelayed(0, 1000);
				mIsAlipaying = true;
				
				FuncPara para = new FuncPara();	
				// Sent to PayAction, not to this page, so 2001 here is a separate action from the
				// 2001 this page sends itself for the base package.
				para.setActionType(2001);
				para.arg1 = BACK_DATA_MODAL;
				para.setObj(storePayData());
				sendDirectAction(para, PayAction.class);			
			}
		}

		@Override
		public void onNetpay() {
			// Opens action 1000 in PayAction with no bundle and no debounce.
			MapbarExternal.onEvent(getContext(), "datamanage_event", "网站支付购买");
			ViewPara para = new ViewPara();
			para.setActionType(1000);
			sendActionAndPushHistory(para, PayAction.class);
		}

		@Override
		public void onUnionpay() {
			if (!mIsAlipaying) {
				MapbarExternal.onEvent(getContext(), "datamanage_event",  "增强版电子眼页面---银联在线支付");
				new Handler() {
					public void handleMessage(Message msg) {
						mIsAlipaying = false;
					};
				}.sendEmptyMessageDelayed(0, 1000);
				mIsAlipaying = true;
				
				FuncPara para = new FuncPara();	
				para.setActionType(4001);
				para.arg1 = BACK_DATA_MODAL;
				para.setObj(storePayData());
				sendDirectAction(para, PayAction.class);							
			}
		}

		@Override
		public void onYeepay() {
			
			// An identity id that is null or empty blocks this pay route with a toast. Otherwise
			// action 5001 is pushed onto history with the pay bundle.
			String imei = AndroidUtil.getIdentifyId();
			if(imei == null || "".equals(imei)){
				Toast.makeText(context, context.getString(R.string.no_imei), Toast.LENGTH_SHORT).show();
			} else {
				MapbarExternal.onEvent(getContext(), "datamanage_event", "增强版电子眼页面---手机充值卡支付");
				
				ViewPara para = new ViewPara();
				para.setObj(storePayData());
				para.arg1 = BACK_DATA_MODAL;
				para.setActionType(5001);
				sendActionAndPushHistory(para, PayAction.class);
			}
		}

		@Override
		public void onBack() {
		}
	}
	
	/**
	 * Uses the same show-then-setContentView order as onDelete. Confirm sends 8003 with
	 * sendAction, not with sendDirectAction as the other pay routes do; cancel only logs.
	 */
	private void showTelcomTip() {
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_mobilepay_tip);
		((TextView) dialog.findViewById(R.id.route_dialog_title)).setText("图吧提示");
		((TextView)dialog.findViewById(R.id.tv_txt1)).setText("亲，由于电信运营商的防盗刷保障功能，您的支付过程中可能需要等待５分－６０分钟，请确认是否要购买支付！");
	    dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(
	    		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						MapbarExternal.onEvent(context, "datamanage_event", "增强版电子眼-电信话费:提示框选择确认");
						
						FuncPara para = new FuncPara();	
						para.setActionType(8003);
						para.setObj(storePayData());
						para.arg1 = BACK_DATA_MODAL;
						sendAction(para, PayAction.class);		
					}
				});
	    dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
	    		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						MapbarExternal.onEvent(context, "datamanage_event", "增强版电子眼-电信话费:提示框选择取消");
					}
				});
	}
	
	/**
	 * A new map is built on each call, so callers such as activityResult can add bSuccess without
	 * affecting later bundles. callbackurl is the notify URL with the right id appended, price is
	 * the data price turned into text by string concatenation, and pay_tag carries the package
	 * object itself.
	 */
	private Map<String, Object> storePayData() {
		BaseDataPackage mDataPackage = DataManager.getAdvancedCmrData();
		String name = mDataPackage.getProvinceName();
		String price = mDataPackage.getNaviDataItem().getDataPrice() + "";
		String url = DataManager.getNotifyUrl() + mDataPackage.getNaviDataItem().getRightId();
		String rightId = mDataPackage.getNaviDataItem().getRightId();
		
		Map<String, Object> bundle = new HashMap<String, Object>();
		bundle.put("name", name + mNameExt);
		bundle.put("content", name);
		bundle.put("price", price);
		bundle.put("callbackurl", url);
		bundle.put("pay_tag", mDataPackage);
		bundle.put("pay_province_id", rightId);
		return bundle;
	}
	/**
	 * Only the YEEPAY and UNIONPAY order types map to a name; a null order item or any other type
	 * gives an empty string.
	 */
	private String getPayType(OrderItem orderItem) {
		if (orderItem == null)
			return "";
		if (orderItem.getType() == PayConstants.PayType.YEEPAY) {
			return "yeepay";
		} else if (orderItem.getType() == PayConstants.PayType.UNIONPAY) {
			return "unionpay";
		} else {
			return "";
		}
	}
	private void downLoadEleeye(){
		startDownData();
	}
	private void startDownData(){
 		// The download starts only when the canLoadData prompt reports OK. It then sends 2005 for
 		// the advanced package, redraws the eleeye view and may show the base data notice.
 		DataUpdateAlert.canLoadData(getContext(), new DataUpdateAlert.OnLoadResultListener() {
			@Override
			public void onResult(boolean isOk) {
				if (isOk) {
					FuncPara para = new FuncPara();
					para.setActionType(2005);
					para.setObj(new BaseDataPackage[] { DataManager.getAdvancedCmrData() });
					sendActionToDownload(para);
					
					isDownBaseToast();
				}
			}
		});
	}
	/**
	 * Static, so once the notice has been shown it stays suppressed for every later instance of
	 * this page while the class stays loaded.
	 */
	private static boolean mShowBaseDownTitle = false;
	private void isDownBaseToast(){
		if(mShowBaseDownTitle){
			return;
		}
		// Only an auto-download package in state 2 shows the toast and pushes its detail page
		// (1002). The flag is set at that point, so this happens at most once.
		if(DataManager.getAutoDownPackage().getState() == 2){
			Toast.makeText(getContext(), "正在下载基础数据", Toast.LENGTH_SHORT).show();
			mShowBaseDownTitle = true;
			
			ViewPara para = new ViewPara();
			para.setActionType(1002);
			para.setObj(DataManager.getAutoDownPackage());
			sendActionAndPushHistory(para);
		}
	}
	/**
	 * Each eleeye command is followed by a redraw so the sub-view shows the new package state at
	 * once.
	 */
	private void sendActionToDownload(FuncPara para){
		sendDirectAction(para);
		updateEleeyeView();
	}
	@Override
	public void configurationChanged(Configuration newConfig) {
		super.configurationChanged(newConfig);
		if (mParentView != null) {
		}
	}
	
	@Override
	public void refreshView(int type, Object obj) {
		switch (type) {
		case 1000:
			refreshView((ViewPara) obj);
			break;
		case 1001:
			updateView();
			updateEleeyeView();
			break;
		case 4003:
			refreshPayResult((ViewPara) obj);
			break;
		case 4004:
			goPayRefreshView((ViewPara) obj);
			break;
		case 8004:
			dealTelcomPayPriceResult((ViewPara) obj);
			break;
		}
		
	}
	
	/**
	 * Only obj is carried over into the new 8002 view action; the incoming arg values are dropped.
	 */
	private void dealTelcomPayPriceResult(ViewPara obj) {
		ViewPara para = new ViewPara();
		para.setActionType(8002);
		para.obj = obj.obj;
		sendActionAndPushHistory(para, PayAction.class);
	}
	/**
	 * Copies arg1 to arg3 and obj into a fresh ViewPara so PayAction receives them under action
	 * type 5003.
	 */
	private void goPayRefreshView(ViewPara viewPara) {
		ViewPara para = new ViewPara();
		para.setActionType(5003);
		para.arg1 = viewPara.arg1;
		para.arg2 = viewPara.arg2;
		para.arg3 = viewPara.arg3;
		para.obj = viewPara.obj;

		sendActionAndPushHistory(para, PayAction.class);
	}
	private void refreshPayResult(ViewPara viewPara) {
		ViewPara para = new ViewPara();
		para.setActionType(1002);

		para.arg1 = viewPara.arg1;
		para.arg2 = viewPara.arg2;
		para.arg3 = viewPara.arg3;
		para.obj = viewPara.obj;

		sendActionAndPushHistory(para, PayAction.class);
	}
	private void updateView() {
		// When the static RESETUP_SYSTEM flag is set, the view's reset state is forced to 0 before
		// each redraw. The flag itself is not cleared here.
		if (DataViewHandle.RESETUP_SYSTEM) {
			mParentView.setResetupState(0);
		}
		mParentView.updateView();
	}
	private void updateEleeyeView(){
		// An unverified package in state 5 or 6 shows state 1007 with the message and hides the
		// pay type tip, and any other state shows 1000. A verified package maps -1 and 0 to 1000,
		// 1 to 1005, 2 to 1003 and 3 to 1004 with a progress percent. State 4 gives 1001, or, when
		// an update exists, 1006 unless the license version is older than the data version. Other
		// states keep the previous display state.
		mEleeyeView = mParentView.getCustomDataEleeyeView();
		BaseDataPackage mDataPackage = DataManager.getAdvancedCmrData();
		mEleeyeView.setTitle(mDataPackage.getNaviDataItem().getProvinceName());
		// The file size is a long cast to int, so values above Integer.MAX_VALUE wrap.
		mEleeyeView.setSize((int)mDataPackage.getNaviDataItem().getFileSize());
		mEleeyeView.setPrice(mDataPackage.getNaviDataItem().getDataPrice());
		if(!mDataPackage.getNaviDataItem().isVerify()){
			switch (mDataPackage.getNaviDataItem().getState()) {
			case 5:
			case 6:
				mEleeyeView.setState(1007);
				mEleeyeView.setMessageState(true);
				mEleeyeView.setPayTypeTipVisible(View.GONE);
				break;
			default:
				mEleeyeView.setState(1000);
				mEleeyeView.setVerfity(false);
				mEleeyeView.setMessageState(false);
				break;
			}
		}else{
			mEleeyeView.setVerfity(true);
			switch (mDataPackage.getNaviDataItem().getState()) {
			case -1:
			case 0:
				mEleeyeView.setState(1000);
				mEleeyeView.setMessageState(false);
				break;
			case 1:
				mEleeyeView.setState(1005);
				mEleeyeView.setProgress(getPercent());
				mEleeyeView.setMessageState(false);
				break;
			case 2:
				mEleeyeView.setState(1003);
				mEleeyeView.setProgress(getPercent());
				mEleeyeView.setMessageState(false);
				break;
			case 3:
				mEleeyeView.setState(1004);
				mEleeyeView.setProgress(getPercent());
				mEleeyeView.setMessageState(false);
				break;
			case 4:
				if(mDataPackage.getNaviDataItem().isUpdate()){
					int jsonTime = DataManager.getAdvancedCmrData().getNaviDataItem().getVersion();
					LicenseVersionItem lItem = LicenseCheck.getAdwancedVertify();
					int licenseTime = VersionHelper.getVersionByVersionString(lItem.getVersion());
					// Example: a license version of 5 against a data version of 7 means the
					// license is older. The view then drops back to state 1000 and unverified
					// rather than offering the update.
					if(licenseTime < jsonTime){
						mEleeyeView.setState(1000);
						mEleeyeView.setVerfity(false);
						mEleeyeView.setMessageState(false);
					}else{
						mEleeyeView.setState(1006);
					}
				}else{
					mEleeyeView.setState(1001);
				}
				mEleeyeView.setMessageState(false);
				break;
			default:
				break;
			}
		}
		// Runs for every state, so the pay view always gets the current order item, which may be
		// null.
		mEleeyeView.setOrderItem(mDataPackage.getOrderItem());
	}
	/**
	 * The multiplication is done in long before dividing, which keeps large sizes from overflowing
	 * int. Example: 250 of 1000 bytes gives 25. A zero file size returns 0 instead of dividing by
	 * zero.
	 */
	private int getPercent(){
		long fileSize = DataManager.getAdvancedCmrData().getNaviDataItem().getFileSize();
		long localSize = DataManager.getAdvancedCmrData().getNaviDataItem().getLocalFileSize();
		int cent = 0;
		if(fileSize != 0){
			cent = (int)(localSize*100  / fileSize);
		}
		return cent;
	}
	/**
	 * A progress item for the advanced package redraws only the eleeye view. An item whose package
	 * is in state 4 or that reports completion redraws the whole list. Everything else, including
	 * a non-IDownItem obj, takes the lighter mParentView.refreshView.
	 */
	private void refreshView(ViewPara obj) {
		if (DataViewHandle.RESETUP_SYSTEM) {
			mParentView.setResetupState(0);
		}
		if (obj.getObj() instanceof IDownItem) {
			IDownItem item = (IDownItem) obj.getObj();
			if(item.getPackage() == DataManager.getAdvancedCmrData()){
				updateEleeyeView();
				return;
			}
			if (item.getPackage().getState() == 4
					|| item.isCompleted()) {
				updateView();
				return;
			}
		}
		mParentView.refreshView();
	}
	/**
	 * Sends 2005 with the list view's loading items as they stand, then redraws the list.
	 */
	private void downLoadAllData() {
		FuncPara para = new FuncPara();
		para.setActionType(2005);
		para.setObj(mParentView.getLoaddingItems());
		sendDirectAction(para);
		updateView();
	}

	/**
	 * A source of -5 resumes the download chosen by type, and -7 dismisses the dialog. Any other
	 * source value does nothing.
	 */
	private void showUnWifiDialog(final DataType type) {
		DialogUtil.DialogOnClickListener onClickListener = new DialogUtil.DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton,
					int source) {
				switch (source) {
				case -5:
					switch (type) {
					case allData:
						downLoadAllData();
						break;
					case eleeyeData:
						downLoadEleeye();
						break;
					}
					break;
				case -7:
					dialog.dismiss();
					break;
				}
			}
		};
		View view = LayoutInflater.from(context).inflate(
				R.layout.layer_net_change_tip, null);
		((TextView)  view.findViewById(R.id.wifi_message)).setText("您好，您当前的联网方式为手机网络！");
		DialogUtil
				.dialogCustom(context, "友情提示", view, "继续下载", "取消下载", onClickListener, null)
				.show();
	}

	/**
	 * Tells showUnWifiDialog which download to resume once the user accepts the mobile-network
	 * prompt.
	 */
	enum DataType {
		allData, eleeyeData
	}

}
