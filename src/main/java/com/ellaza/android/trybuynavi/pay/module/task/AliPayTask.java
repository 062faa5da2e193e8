/*
 * Runs one payment through the payment client and reports the result as actions. doTask reads the
 * order fields from a map in funcPara, builds a trade number, shows a progress dialog and asks the
 * server for the current price of the right id. The HTTP callback posts a code to mHandler, which
 * then reports an error, pays at once when the prices match, or asks the user to confirm a changed
 * price. onResult logs the client status, sends it on, refreshes the license and then sends the
 * final outcome with the pay_tag object. The fields set in doTask are read by every later
 * callback, so doTask must run first.
 */
package com.ellaza.android.trybuynavi.pay.module.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.alipay.client.AlipayClient;
import com.ellaza.android.alipay.client.PayResultListener;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;
import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;
import com.ellaza.android.trybuynavi.search.module.ManualAsynchTask;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.DebugWrite;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.URLConfigs;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AliPayTask extends ManualAsynchTask implements PayResultListener {
	private ViewPara mPara = new ViewPara();
	private Object mPack = null;
	
	private PayResultListener mPayListener = null;
	private String name = null;
	private String content = null;
	private String callUrl = null;
	private String tradeNo = null;
	private String localPrice = null;
	private String serverPrice = null;
	private String rightId = null;
	private Handler mHandler = null;
	
	private ProgressDialog mpDialog = null;
	private String provinceName = null;
	
	/**
	 * Static, so it is shared by all instances. onResult writes it, and the license callback
	 * compares it with 9000 to decide success.
	 */
	private static int payResult = -1;
	
	/**
	 * Copied from funcPara.arg1. The value 1111 sends the final result to DataAction instead of
	 * the default action target.
	 */
	private int iGoDataModal = 0;
	
	public AliPayTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
		initViewPara();
		iGoDataModal = funcPara.arg1;
	}

	/**
	 * 初始化默认发送的事件
	 */
	private void initViewPara() {
		// Action 3001 is sent when the input map is missing, and again by onResult with the client
		// status in arg1.
		mPara.setActionType(3001);
	}

	@Override
	protected void doTask() {
		// Without a map there is nothing to pay for, so the default action is sent with arg1 unset
		// and the task stops.
		if (funcPara == null || funcPara.getObj() == null || !(funcPara.getObj() instanceof Map)) {
			sendAction(mPara);
			stop();
			return;
		}
		Map<String, Object> bundle = (Map<String, Object>) funcPara.getObj();
		// Each key falls back to a default. For example, a missing price becomes "0.01", which is
		// later compared with the server price.
		name = bundle.containsKey("name") ? bundle.get("name").toString() : "图吧支付";
		content = bundle.containsKey("content") ? bundle.get("content").toString() : "图吧支付内容";
		callUrl = bundle.containsKey("callbackurl") ? bundle.get("callbackurl").toString() : "";
		localPrice = bundle.containsKey("price") ? bundle.get("price").toString() : "0.01";
		rightId = bundle.containsKey("pay_province_id") ? bundle.get("pay_province_id").toString() : "";
		mPack = bundle.containsKey("pay_tag") ? bundle.get("pay_tag") : null;
		// The trade number is built once and reused by payForData. The second call below only
		// tests for null; any new value it builds is discarded.
		tradeNo = getTradeNo();
		mPayListener = this;
		
		// A blank callback URL becomes null, so the client gets null rather than an empty or
		// whitespace string.
		if (callUrl == null || "".equals(callUrl) || "".equals(callUrl.trim())) {
			callUrl = null;
		}
		
		if (getTradeNo() == null) {
			Toast.makeText(context, context.getString(R.string.no_imei), Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtil.isNull(rightId)) {
			Toast.makeText(context, "请清除本应用的缓存资源后，重新尝试支付！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The dialog is shown before the request, and the handler is built before it, because
			// the HTTP callback posts to mHandler.
			showProgressDialog();
			initHandler();
			getPriceFromServer(context, rightId);
		}
	}
	
	private void initHandler() {
		if (mHandler == null) {
			// Built without a Looper argument, the handler runs handleMessage on the thread that
			// called doTask. Every code first dismisses the progress dialog. Codes 1 to 6 come
			// from getPriceFromServer.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dismissProgressDialog();
					switch (msg.what) {
					case 1:
						MapbarExternal.onEvent(context, "datamanage_event", "支付宝:联网失败或没有网络");
						Toast.makeText(context, 
								context.getString(R.string.mapbar_alert_location_nonet),
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						payForData();
						break;
					case 3:
						// For code 3 (price differs), the dialog is shown and the data JSON is
						// fetched again. A non-blank data GUID switches to the root URL with a gc
						// parameter.
						showPriceChangeDialog();
						//从服务器获取json
						String url = URLConfigs.SERVER_DATA_JSON_URL;
						if (LicenseCheck.getDataGuid() != null && !"".equals(LicenseCheck.getDataGuid().trim())) {
							url = URLConfigs.SERVER_DATA_JSON_ROOT_URL + "&gc="+LicenseCheck.getDataGuid();
						}
						DataManager.getInstance().getJsonFromServer(url);
						break;
					case 4:
						Toast.makeText(context, "商品信息不正确，请联系图吧客服！", Toast.LENGTH_SHORT).show();
						break;
					case 5:
						Toast.makeText(context, "商品名称与价格不匹配，请联系图吧客服！", Toast.LENGTH_SHORT).show();
						break;
					case 6:
						MapbarExternal.onEvent(context, "datamanage_event", "支付宝:服务器繁忙");
						Toast.makeText(context, "服务器繁忙，请稍候再试！", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
	}
	
	private void getPriceFromServer(Context context, String rightId) {
		final StringBuffer url = new StringBuffer();
		// When ORDER_INFO_TYPE is set, version and type parameters are added. The right id is
		// always appended last.
		if (Config.ORDER_INFO_TYPE) {
			url.append(URLConfigs.SERVER_PRICE_URL)
			.append("&x_ver=5.1")
			.append("&x_type="+Config.ORDER_INFO_OBD);			
		} else {
			url.append(URLConfigs.SERVER_PRICE_URL);
		}
		url.append("&ri=").append(rightId);
		final HttpHandler http = new MapHttpHandler(context);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.GET);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int statusCode, String message, byte[] data) {
				// Any status other than 200 becomes code 1, the no-network toast.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					mHandler.sendEmptyMessage(1);
				} else {
					try {
						String jsonStr = new String(data, "UTF-8");
						JSONObject json = new JSONObject(jsonStr);
						// getString throws when a key is absent, and province_name is read before
						// the error id is checked. Such exceptions are only printed, and no
						// message is posted.
						String errorId = json.getString("error_id");
						provinceName = json.getString("province_name");
						if ("000".equals(errorId)) {
							serverPrice = json.getString("price");
							if (!StringUtil.isNull(serverPrice)) {
								double sPrice = Double.valueOf(serverPrice);
								double lPrice = Double.valueOf(localPrice);
								// The two comparisons together mean "not equal". Server "0.02"
								// against local "0.01" posts 3; "0.01" against "0.01" posts 2.
								if (sPrice > lPrice || sPrice < lPrice) {
									mHandler.sendEmptyMessage(3);
								} else {
									mHandler.sendEmptyMessage(2);
								}
							} else {
								mHandler.sendEmptyMessage(4);
							}
						} 
						else if ("001".equals(errorId)||"002".equals(errorId)){
							mHandler.sendEmptyMessage(6);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		http.execute();
	}
	
	/**
	 * ORDER_INFO_ID is used when it is non-empty. Otherwise the device id is cut or zero-padded to
	 * 14 characters and prefixed with the current millis; id "12345" at millis 1000 gives
	 * "100012345000000000". An empty id returns null.
	 */
	private String getTradeNo() {
		String s = null;
		if (Config.ORDER_INFO_ID.equals("")) {
			String imei = AndroidUtil.getIdentifyId();
			if (imei == null || imei.equals("")) {
				return s;
			}
			int len = imei.length();
			if (len > 14) {
				imei = imei.substring(0, 14);
			} else if (len < 14) {
				StringBuffer sb = new StringBuffer(imei);
				for (int i = 0; i < 14 - len; i++) {
					sb.append("0");
				}
				imei = sb.toString();
			}
			s = System.currentTimeMillis() + imei;
		} else {
			s = Config.ORDER_INFO_ID;
		}
		return s;
	}

	/**
	 * Maps payment status codes to analytics labels under one event name. Codes not listed log
	 * nothing.
	 */
	private void statisticsAlipay(int resultStatus) {
		switch (resultStatus) {
		case 4000:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:系统异常");
			break;
		case 4001:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:数据格式不正确");
			break;
		case 4003:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:该用户绑定的支付宝账户被冻结或不允许支付");
			break;
		case 4004:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:该用户已接触绑定");
			break;
		case 4006:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:订单支付失败");
			break;
		case 4010:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:重新绑定账号");
			break;
		case 6000:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:支付服务正在进行升级操作");
			break;
		case 6001:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:用户中途取消支付操作");
			break;
		case 9000:
			MapbarExternal.onEvent(context, "datamanage_event", "支付宝:操作成功");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The raw status goes out first as action 3001, and is also kept in payResult for the license
	 * callback. The sleep blocks the calling thread for two seconds before the license update
	 * starts.
	 */
	@Override
	public void onResult(int resultStatus, String memo, String result) {
		statisticsAlipay(resultStatus);
		
		mPara.arg1 = resultStatus;
		payResult = resultStatus;
		sendAction(mPara);
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		LicenseCheck.updateLicense(context, new LicenseCheck.LicenseHandle() {

			@Override
			public void onLicenseUpdate(String cityName) {				
				
				// 用户取消(6001)或系统异常(4000)时不再发送结果
				if(mPara.arg1 != 6001 && mPara.arg1 != 4000){
					// A fresh ViewPara is built, so the status and action type of the first send
					// do not leak into the final one.
					mPara = new ViewPara();
					
					// A verified package gives arg1 1 when the status is 9000, else 3. A zone
					// package names itself by its province string when it has no right id, else by
					// its zone name.
					if (mPack != null && mPack instanceof BaseDataPackage && ((BaseDataPackage) mPack).isVerify()) {
						if (payResult == 9000) {
							mPara.arg1 = 1;
						} else {
							mPara.arg1 = 3;
						}
						mPara.arg3 = ((BaseDataPackage) mPack).getProvinceName();
					} else if (mPack != null && mPack instanceof BaseZonePackage && ((BaseZonePackage) mPack).isVerify()) {
						if (payResult == 9000) {
							mPara.arg1 = 1;
						} else {
							mPara.arg1 = 3;
						}
						if (StringUtil.isNull(((BaseZonePackage) mPack).getRightId())) {
							mPara.arg3 = ((BaseZonePackage) mPack).getProvinceString();
						} else {
							mPara.arg3 = ((BaseZonePackage) mPack).getZoneName();
						}
					}
					
					// Unverified packages always get arg1 0, overriding nothing set above. If
					// mPack is neither package type, arg1 and arg3 keep the ViewPara defaults.
					if ((mPack != null && mPack instanceof BaseDataPackage && !((BaseDataPackage) mPack).isVerify())) {
						mPara.arg1 = 0;
						mPara.arg3 = ((BaseDataPackage) mPack).getProvinceName();
					} else if ((mPack != null && mPack instanceof BaseZonePackage && !((BaseZonePackage) mPack).isVerify())) {
						mPara.arg1 = 0;
						if (StringUtil.isNull(((BaseZonePackage) mPack).getRightId())) {
							mPara.arg3 = ((BaseZonePackage) mPack).getProvinceString();
						} else {
							mPara.arg3 = ((BaseZonePackage) mPack).getZoneName();
						}
					}		
					
					// Both branches send the same map with the success flag and pay_tag, and arg2
					// as the ALIPAY ordinal. Only the action type (4003 or 3004) and the target
					// differ.
					if(iGoDataModal == 1111){//从数据页面来的
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("bSuccess", payResult == 9000);
						data.put("pay_tag", mPack);
						mPara.obj = data;
						mPara.arg2 = PayConstants.PayType.ALIPAY.ordinal();
						mPara.setActionType(4003);
						sendAction(mPara, DataAction.class);											
					}
					else{
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("bSuccess", payResult == 9000);
						data.put("pay_tag", mPack);
						mPara.obj = data;
						mPara.arg2 = PayConstants.PayType.ALIPAY.ordinal();
						mPara.setActionType(3004);
						sendAction(mPara);
					}
				}

				// Reached for every status, including 6001 and 4000, once the license update calls
				// back.
				stop();
			}
		});
	}

	/**
	 * An existing dialog is reused. Both listeners clear the field, so the next call creates a new
	 * dialog after a dismiss or cancel.
	 */
	private void showProgressDialog() {
		if (mpDialog == null) {
			mpDialog = new ProgressDialog(context);
		}
		mpDialog.setMessage("  正在获得商品信息，请稍候...");
		mpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mpDialog = null;
			}
		});
		mpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mpDialog = null;
			}
		});
		mpDialog.show();
	}

	/**
	 * Clears the field itself as well, so a later showProgressDialog call starts with a new
	 * dialog.
	 */
	private void dismissProgressDialog() {
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
			mpDialog = null;
		}
	}
	
	/**
	 * A non-blank province name from the server replaces the item name and content. The charge
	 * uses serverPrice, not the local price, and the client reports back to onResult through
	 * mPayListener.
	 */
	private void payForData() {
		if (!StringUtil.isNull(provinceName)) {
			name = provinceName + "数据";
			content = provinceName;
		}
		DebugWrite.writeLog("支付宝通知地址:" + callUrl);
		AlipayClient client = new AlipayClient(context, tradeNo, name, content, serverPrice, callUrl);
		client.setListener(mPayListener);
		client.pay();
	}
	
	private void showPriceChangeDialog() {
		// The dialog is shown before its layout is set, and its views are looked up only after
		// setContentView.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_delete);
		((TextView) dialog.findViewById(R.id.route_dialog_title)).setText("图吧提示");
		((TextView) dialog.findViewById(R.id.tv_txt1)).setText("    您好，本次购买的数据价格有变化，请确认是否购买!    \n最新费用：￥" + serverPrice);
		// Confirming closes the dialog and pays the new server price.
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				payForData();
			}
		});
		// Cancelling only logs an analytics event and closes the dialog; no payment is made.
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapbarExternal.onEvent(context, "datamanage_event", "支付宝:价格提示框选择取消");
				dialog.dismiss();
			}
		});
	}
}
