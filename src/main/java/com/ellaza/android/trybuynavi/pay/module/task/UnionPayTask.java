/*
 * Requests a UnionPay transaction number from the server and passes it to the UnionPay SDK.
 * payTypeForData calls toPayByUnionpay, which builds an order number and a signed POST URL from
 * device identifiers, the server price and fields inherited from PayBaseTask, then sends it
 * through MapHttpHandler. The response listener parses the JSON body into UnionPayEntity and posts
 * the outcome to mHandler. mHandler attaches an OrderItem to the current package, starts the SDK
 * payment activity and stops the task, or shows a toast. The progress dialog is kept in
 * mPayInfoDialog so the listener can dismiss it when the response arrives.
 */
package com.ellaza.android.trybuynavi.pay.module.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.OrderItem;
import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;
import com.ellaza.android.trybuynavi.pay.util.Md5Encrypt;
import com.ellaza.android.trybuynavi.pay.util.UnionPayEntity;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.URLConfigs;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 银联支付
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class UnionPayTask extends PayBaseTask {
	
	// Message codes shared by the response listener and mHandler to choose between starting the
	// payment and reporting a network failure.
	private static final int MSG_START_UNION = 0;
	private static final int MSG_NET_FAILURE = 1;
	
	// Shown before the request is sent and dismissed first thing in onResponse, whatever the
	// result.
	private ProgressDialog mPayInfoDialog;
	
	/**
	 * 调用支付服务的模式
	 */
	private String mMode = "00";
	
	public UnionPayTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func,context,funcPara);
	}
	
	@Override
	protected void doTask() {
		super.doTask();
	}
	
	@Override
	public void payTypeForData() {
		toPayByUnionpay();
	}
	
	/**
	 * 银联支付
	 */
	private void toPayByUnionpay() {
		mPayInfoDialog = new ProgressDialog(context);
		showProgressDialog("联网获取信息，请稍候...",mPayInfoDialog);
		String infoCode = LicenseCheck.changeImei(AndroidUtil.getIdentifyId());
		String macStr = AndroidUtil.getMAC();
		
		// Random value from 0 to 99999, left-padded with zeros to exactly five digits, e.g. 42
		// becomes "00042", so the order number has a fixed layout.
		int random = new Random().nextInt(100000);
		String rand_str = random + "";
		int len1 = rand_str.length();
		if (len1 < 5) {
			StringBuffer strBuff = new StringBuffer(rand_str);
			for (int i = 0; i < 5 - len1; i++) {
				strBuff.insert(0, "0");
			}
			rand_str = strBuff.toString();
		}
		long time_str = System.currentTimeMillis();
		// The date part of the order number, e.g. 20240101, comes from the current time captured
		// just above.
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
		String imei = AndroidUtil.getIdentifyId();
		// Forces the device id to exactly 14 characters: longer ids are cut, and shorter ones are
		// right-padded with '0', e.g. a 10-character id gets four zeros.
		int len = imei.length();
		if (len > 14) {
			imei = imei.substring(0, 14);
		} else if (len < 14) {
			StringBuffer strBuf = new StringBuffer(imei);
			for(int i = 0; i < 14 - len; i++) {
				strBuf.append("0");
			}
			imei = strBuf.toString();
		}
		String productName = "示例导航激活码";
		try {
			// The subject sent to the server is the URL-encoded provinceName; the default text is
			// kept only if encoding throws.
			productName = URLEncoder.encode(provinceName, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		// Converts the price to whole cents, rounded, e.g. "12.5" gives 1250; a non-numeric
		// serverPrice throws NumberFormatException here.
		double price = Math.round(Double.parseDouble(serverPrice)*100);
		String orderNum = "";
		// The generated order number is 8 date digits + 5 random digits + 14 id characters = 27
		// characters, used only when Config.ORDER_INFO_ID is empty.
		if (Config.ORDER_INFO_ID.equals("")) {
			orderNum = formatter2.format(new Date(time_str)) + rand_str + imei;
		} else {
			orderNum = Config.ORDER_INFO_ID;
		}
		StringBuilder signInfo = new StringBuilder();
		// The signature covers only the order number and the integer amount, plus a fixed suffix;
		// its MD5 goes into the sign parameter below.
		signInfo.append("orderNumber=").append(orderNum).append("&orderAmount=").append((int)price).append("SIGN_KEY_PLACEHOLDER");
		StringBuilder mReqUrl = new StringBuilder();
		mReqUrl.append(URLConfigs.UNIONPAY_URL_REQ).append("?orderNumber=").append(orderNum)
		.append("&subject=").append(productName).append("&orderAmount=")
		.append((int)price).append("&dc=").append(infoCode)
		.append("&di=").append(infoCode).append("&mac=").append(macStr)
		.append("&bc=").append("gps").append("&mc=")
		.append(model).append("&ri=")
		.append(rightId).append("&sign=")
		.append(Md5Encrypt.md5(signInfo.toString()))
		.append(DataManager.getAppendPara())
		.append(DataManager.getVersionPara());
		//进行联网请求获取token
		HttpHandler http = new MapHttpHandler(context);
		http.setRequest(mReqUrl.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				dismissProgressDialog(mPayInfoDialog);
				// Stays a failure unless decoding and JSON parsing both succeed, so a non-200
				// code, null data or a parse exception all reach the failure toast.
				int msgLabel = MSG_NET_FAILURE;
				UnionPayEntity entity = null;
				if(responseCode == 200 && data != null) {
					try {
						String result = new String(data, "UTF-8");
						Gson gson = new Gson();
						entity = gson.fromJson(result, UnionPayEntity.class);
						msgLabel = MSG_START_UNION;
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (JsonSyntaxException e1) {
						e1.printStackTrace();
					}
				}
				if (msgLabel != MSG_NET_FAILURE) {
					Message msg = mHandler.obtainMessage();
					msg.what = msgLabel;
					msg.obj = entity;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(msgLabel);
				}
				
			}
		});
		http.execute(mReqUrl.toString());
	}
	
	// Created with the no-argument constructor, so messages are delivered on the thread that
	// builds the task, where the toasts and the activity launch run.
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_START_UNION:
				UnionPayEntity entity = (UnionPayEntity) msg.obj;
				// A parsed entity whose result flag is false gets a different toast from a network
				// failure.
				if(entity != null && entity.isResult()) {
					String tn = entity.getTn();
					//存入订单信息
					OrderItem orderItem = new OrderItem(entity.getOrderNumber(), PayConstants.PayType.UNIONPAY);
					// Records the order on whichever package type mPack is, so the order can be
					// matched to the package later.
					if (mPack != null && mPack instanceof BaseDataPackage) {
						((BaseDataPackage)mPack).setOrderItem(orderItem);
					} else if (mPack != null && mPack instanceof BaseZonePackage) {
						((BaseZonePackage)mPack).setOrderItem(orderItem);
					}
					// context must be an Activity for this cast; the transaction number and mMode
					// are passed to the SDK.
					UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null, tn, mMode);
					stop();
				} else {
					Toast.makeText(context, "请求服务器信息提交失败,请重新请求!", Toast.LENGTH_LONG).show();
				}
				break;
			case MSG_NET_FAILURE:
				Toast.makeText(context, "联网失败，请确认已开通联网或检查网络状态后再试。", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void initViewPara() {
		// Tags this task's view parameters with action type 4002.
		mPara.setActionType(4002);
	}
	
	@Override
	protected void updateSubDialog() {
		
	}
}
