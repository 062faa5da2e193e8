/*
 * Runs an Alipay payment from a map of order fields. start reads the name, content, callback URL,
 * price and order number, using defaults for missing keys, and checks that an order ID can be
 * produced. It then hands those fields to an AlipayClient with this object as the listener. When
 * the client reports back through onResult, the status code is logged as a statistics event and
 * turned into a success or fail call on the PayResult set by setPayResultListener, so that
 * listener must be set before start. Only status 9000 counts as success.
 */
package com.ellaza.android.trybuynavi.pnd.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ellaza.android.alipay.client.AlipayClient;
import com.ellaza.android.alipay.client.PayResultListener;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.Config;

import java.util.Map;

/**
 * 类说明：支付宝支付的实现类
 */
public class PndAliPayTask implements PayResultListener {
	
	private Map<String, Object> bundle;
	private Context context;
	
	private Object mPack = null;
	private PayResultListener mPayListener = null;
	private String name = null;
	private String content = null;
	private String callUrl = null;
	private String tradeNo = null;
	private String localPrice = null;
	private String serverPrice = null;
	private static int payResult = -1;
	private Handler mHandler = null;
	private String provinceName = null;
	private PayResult pay;
	
	/**
	 * Keeps the map and context by reference, and nothing is read from the map until start, so
	 * entries added before start are still seen.
	 */
	public PndAliPayTask(Map<String, Object> bundle, Context context) {
		
		this.context = context;
		this.bundle = bundle;
	}
	
	public void setPayResultListener(PayResult pay){
		
		this.pay = pay;
	}
	
	/**
	 * Missing keys fall back to defaults, such as price 0.01 and an empty order. Present keys are
	 * read through toString, so each present key must map to a non-null value.
	 */
	public void start(){
		
		name = bundle.containsKey("name")?bundle.get("name").toString():"图吧支付";
		content = bundle.containsKey("content")?bundle.get("content").toString():"图吧支付内容";
		callUrl = bundle.containsKey("callbackurl")?bundle.get("callbackurl").toString():"";
		localPrice = bundle.containsKey("price")?bundle.get("price").toString():"0.01";
		tradeNo = bundle.containsKey("order")?bundle.get("order").toString():"";
		mPayListener = this;

		// A blank or whitespace-only callback URL becomes null, so the client gets null rather
		// than an empty address.
		if (callUrl == null || "".equals(callUrl) || "".equals(callUrl.trim())) {
			callUrl = null;
		}
		
		// getTradeNo's result is used only for this null check. A null means no device identifier
		// is available, and the user sees a toast instead of a payment. The order sent to Alipay
		// is still the bundle's order value.
		if(getTradeNo() == null) {
			Toast.makeText(context, context.getString(R.string.no_imei), Toast.LENGTH_SHORT).show();
		} else {
			payForData();
		}
	}
	
	private void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {		
						case 1:
							MapbarExternal.onEvent(context, "datamanage_event", "支付宝:联网失败或没有网络");
							Toast.makeText(context, context.getString(R.string.mapbar_alert_location_nonet), Toast.LENGTH_SHORT).show();
							break;
						
						case 2:
							payForData();
							break;
							
						case 4:
							Toast.makeText(context, "商品信息不正确，请联系图吧客服！", Toast.LENGTH_SHORT).show();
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
	
	/**
	 * Returns Config.ORDER_INFO_ID when it is non-empty. Otherwise it forces the device identifier
	 * to exactly 14 characters and prefixes it with the current time in milliseconds. For example,
	 * identifier "abc" is padded to "abc00000000000" and becomes that time followed by those 14
	 * characters. It returns null when no identifier exists.
	 */
	private String getTradeNo() {
		
		String buyId = Config.ORDER_INFO_ID;
		
		if(buyId.equals("")) {
			buyId = AndroidUtil.getIdentifyId();
			if(buyId != null && !buyId.equals("")) {
				int length = buyId.length();
				if(length > 14) {
					buyId = buyId.substring(0, 14);
				} else {
					if(length < 14) {
						StringBuffer buf = new StringBuffer(buyId);
						for(int i = 0; i < 14 - length; i++) {
							buf.append("0");
						}
						buyId = buf.toString();
					}
				}
				return System.currentTimeMillis() + buyId;
			} else {
				return null ;
			}
		} else {
			return buyId;
		}
	}
	/**
	 * Logs one statistics event for each listed Alipay status code; any other code is not logged.
	 */
	private void statisticsAlipay(int result){

		switch (result) {
			case 9000:
				MapbarExternal.onEvent(context, "datamanage_event", "支付宝:操作成功");
				break;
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
		}
	}
	
	/**
	 * Logs the status first, then reports to the PayResult listener, passing info as the message
	 * in both the success and the fail case.
	 */
	@Override
	public void onResult(int resultStatus, String resultValue,String info) {
		statisticsAlipay(resultStatus);
		if(resultStatus == 9000)
			pay.onPayResult(PayResult.success, info);
		else
			pay.onPayResult(PayResult.fail, info);
	}
	/**
	 * Builds a new AlipayClient on each call from the fields filled in by start, so start must run
	 * first.
	 */
	private void payForData() {
		
		AlipayClient alipayClient = new AlipayClient(context, tradeNo, name, content, localPrice, callUrl);
		alipayClient.setListener(mPayListener);
		alipayClient.pay();
	}
}
