/*
 * Base for payment tasks that check the price before paying. doTask reads the order from the
 * request's Map, makes sure a trade number and province id exist, shows a progress dialog and
 * queries the price server. The HTTP listener reduces the answer to a code and posts it to
 * mPriceHandler. The handler closes the dialog and either calls the subclass's payTypeForData when
 * the prices match, or shows a message and stops. Subclasses fill mPara in initViewPara and may
 * use bundle, mPack, rightId and the server's price and province name.
 */
package com.ellaza.android.trybuynavi.pay.module.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;
import com.ellaza.android.trybuynavi.search.module.ManualAsynchTask;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.URLConfigs;

import org.json.JSONObject;

import java.util.Map;

/**
 * What the UnionPay, phone-bill and licence-retry tasks share, the way AliPayTask does it alone:
 * the order's details from the payload map, the price asked of the server and compared with the
 * shown price, then payTypeForData pays; the trade number; the progress dialog.
 */
public abstract class PayBaseTask extends ManualAsynchTask {
	/**
	 * Sent unchanged when the request carries no order map; initViewPara fills it.
	 */
	protected ViewPara mPara = new ViewPara();
	protected Map<String, Object> bundle;
	protected Object mPack;
	protected PayConstants.PayType payType;
	protected String provinceName;
	protected String rightId;
	protected String serverPrice;
	protected String model = MobileInfo.getModel();
	/**
	 * The shown price, taken from the map, or "0" when the map has no price key.
	 */
	private String localPrice;
	private boolean mPaySuccess;
	/**
	 * Created in doTask and closed by mPriceHandler on every answer.
	 */
	private ProgressDialog mPriceDialog;
	/** the pay progress dialog of a subclass */
	protected ProgressDialog mpDialog;

	public PayBaseTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
		// initViewPara runs inside this constructor, before any field initialisers of the subclass
		// run.
		initViewPara();
	}

	protected abstract void initViewPara();

	protected abstract void updateSubDialog();

	/** Pays once the server's price matches. */
	public abstract void payTypeForData();

	/** Asks the licence server again; LicenseRetryTask polls with it. */
	protected void updateLicense() {
		LicenseCheck.updateLicense(context, null);
	}

	protected void setPayState(boolean success) {
		mPaySuccess = success;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doTask() {
		// Without an order map, mPara is still sent so the page receives an answer, and the task
		// stops.
		if (funcPara == null || !(funcPara.getObj() instanceof Map)) {
			sendAction(mPara);
			stop();
			return;
		}
		bundle = (Map<String, Object>) funcPara.getObj();
		// Each missing key gets a default: price "0", province id "" and pack null.
		localPrice = bundle.containsKey("price") ? bundle.get("price").toString() : "0";
		rightId = bundle.containsKey("pay_province_id") ? bundle.get("pay_province_id").toString() : "";
		mPack = bundle.containsKey("pay_tag") ? bundle.get("pay_tag") : null;
		// With no trade number (no configured order id and no device id) or an empty province id,
		// the user is asked to clear the cache, and no price query is made.
		if (getTradeNo() == null || StringUtil.isNull(rightId)) {
			Toast.makeText(context, "请清除本应用的缓存资源后，重新尝试支付！", Toast.LENGTH_SHORT).show();
			stop();
			return;
		}
		mPriceDialog = new ProgressDialog(context);
		showProgressDialog("联网获取信息，请稍候...", mPriceDialog);
		getPriceFromServer();
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs messages on the looper of the
	 * thread that creates the task. The dialog and toasts are touched only there.
	 */
	private final Handler mPriceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog(mPriceDialog);
			// Codes come from onResponse: 1 means no network, 2 means the prices match, 3 means
			// they differ, and any other value means the server is busy.
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "联网失败或没有网络，请稍候再试！", Toast.LENGTH_SHORT).show();
				stop();
				break;
			case 2:
				payTypeForData();
				break;
			case 3:
				// The shown price is out of date: the catalogue is fetched again for next time.
				Toast.makeText(context, "商品价格已变更，请重新选择！", Toast.LENGTH_SHORT).show();
				String url = URLConfigs.SERVER_DATA_JSON_URL;
				// With a data guid, the catalogue comes from the root URL plus "&gc=" and the
				// guid; otherwise from the default data URL.
				if (!StringUtil.isNull(LicenseCheck.getDataGuid())) {
					url = URLConfigs.SERVER_DATA_JSON_ROOT_URL + "&gc=" + LicenseCheck.getDataGuid();
				}
				if (DataManager.getInstance() != null) {
					DataManager.getInstance().getJsonFromServer(url);
				}
				stop();
				break;
			default:
				Toast.makeText(context, "服务器繁忙，请稍候再试！", Toast.LENGTH_SHORT).show();
				stop();
				break;
			}
		}
	};

	private void getPriceFromServer() {
		StringBuilder url = new StringBuilder(URLConfigs.SERVER_PRICE_URL);
		// Version and type parameters are added only when ORDER_INFO_TYPE is set; "&ri=" with the
		// province id is always appended.
		if (Config.ORDER_INFO_TYPE) {
			url.append("&x_ver=5.1").append("&x_type=").append(Config.ORDER_INFO_OBD);
		}
		url.append("&ri=").append(rightId);
		HttpHandler http = new MapHttpHandler(context);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.GET);
		// No caching, so every check sees the server's current price.
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int code, String message, byte[] data) {
				// Defaults to 4, so a 200 response whose error_id is not "000", or whose price is
				// empty, is reported as server busy.
				int what = 4;
				if (code != 200 || data == null) {
					what = 1;
				} else {
					try {
						JSONObject json = new JSONObject(new String(data, "UTF-8"));
						if ("000".equals(json.optString("error_id"))) {
							provinceName = json.optString("province_name");
							serverPrice = json.optString("price");
							if (!StringUtil.isNull(serverPrice)) {
								// Prices are compared as doubles, so "12" and "12.00" match. A
								// price that does not parse throws and becomes code 4.
								what = Double.valueOf(serverPrice).doubleValue() == Double.valueOf(localPrice).doubleValue() ? 2 : 3;
							}
						}
					} catch (Exception e) {
						what = 4;
					}
				}
				// The result goes through the handler rather than being acted on inside the
				// listener.
				mPriceHandler.sendEmptyMessage(what);
			}
		});
		http.execute();
	}

	/** The order number: the time and the device id cut or padded to 14 characters. */
	protected String getTradeNo() {
		// A non-empty configured order id is used as it is.
		if (!"".equals(Config.ORDER_INFO_ID)) {
			return Config.ORDER_INFO_ID;
		}
		String imei = AndroidUtil.getIdentifyId();
		if (imei == null || imei.equals("")) {
			return null;
		}
		// The device id is cut to 14 characters or padded with '0'. For example, "12345" becomes
		// "12345000000000", which is then placed after the current time in milliseconds.
		StringBuilder sb = new StringBuilder(imei.length() > 14 ? imei.substring(0, 14) : imei);
		while (sb.length() < 14) {
			sb.append('0');
		}
		return System.currentTimeMillis() + sb.toString();
	}

	/**
	 * No-op on null. The dialog is made non-cancelable so it cannot be dismissed while the request
	 * runs.
	 */
	protected void showProgressDialog(String message, ProgressDialog dialog) {
		if (dialog == null) {
			return;
		}
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void dismissProgressDialog(ProgressDialog dialog) {
		// Closes the dialog only while it is showing, so a second call does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
