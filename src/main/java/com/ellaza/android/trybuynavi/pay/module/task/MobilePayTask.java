/*
 * Pays for a data package through the Huafubao phone-bill plugin. payTypeForData calls
 * checkMobileSp; when the plugin is detected, it stamps the order date, builds a Huafubao bound to
 * the Activity, and calls toPayByHuafubao. toPayByHuafubao maps serverPrice to a goods id and
 * sends the order map. getPriceTipFromServer fetches a price notice, and nHandler turns its
 * outcome into a toast or a tip dialog whose confirm button goes back into checkMobileSp. The
 * plugin reports errors through onError, which decides whether to show them to the user.
 */
package com.ellaza.android.trybuynavi.pay.module.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;
import com.ellaza.android.trybuynavi.pay.util.MobileSecurePayHelper;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.DebugWrite;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.URLConfigs;
import com.umpay.huafubao.plugin.android.intf.Huafubao;
import com.umpay.huafubao.plugin.android.intf.HuafubaoListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobilePayTask extends PayBaseTask implements HuafubaoListener {

	/**
	 * 请求服务器超时或无网络
	 */
	private static final int	MSG_NET_FAILURE	= 1;

	/**
	 * 服务器繁忙
	 */
	private static final int	MSG_SERVER_BUSY	= 2;

	/**
	 * 显示支付价格提示
	 */
	private static final int	MSG_SHOW_TIP	= 3;

	/**
	 * 弹提示框显示的内容
	 */
	private String				mobileTip		= "";

	private HttpHandler			mHttpHandler	= null;												// 联网查询手机支付提示信息

	private Handler				nHandler		= new Handler() {

													@Override
													public void handleMessage( Message msg ) {
														// Every outcome first dismisses mpDialog, so the
														// progress display ends whatever the server
														// returned.
														dismissProgressDialog(mpDialog);
														switch(msg.what) {
															case MSG_NET_FAILURE:
																MapbarExternal.onEvent(context, "datamanage_event", "手机话费:联网失败或没有网络");
																Toast.makeText(context, context.getString(R.string.mapbar_alert_location_nonet),
																		Toast.LENGTH_SHORT).show();
																break;
															case MSG_SERVER_BUSY:
																MapbarExternal.onEvent(context, "datamanage_event", "手机话费:服务器繁忙");
																Toast.makeText(context, "服务器繁忙，请稍候再试！", Toast.LENGTH_SHORT).show();
																break;
															case MSG_SHOW_TIP:
																showMobilePayTipDialog();
																break;
															default:
																break;
														}
													}
												};

	/**
	 * 用户唯一标示
	 */
	private String				imei			= "";

	/**
	 * 商户ID
	 */
	private String				merId			= "YOUR_MERCHANT_ID";

	/**
	 * 华付宝分配的商品id <br>
	 * 5元对应050,8元对应080,30元对应300
	 */
	private String[][]			goodsId			= { { "5", "050" }, { "8", "080" }, { "30", "300" } };

	/**
	 * 生成订单的日期
	 */
	String						curDateStr		= "";

	private Huafubao			huafubao;

	/**
	 * 构造函数
	 */
	public MobilePayTask( ModuleAbs func, Context context, FuncPara funcPara ) {
		super(func, context, funcPara);

	}

	@Override
	protected void doTask() {
		// No behaviour of its own; the base class drives the flow that reaches payTypeForData.
		super.doTask();
	}

	@Override
	protected void initViewPara() {
		// Marks the task as a phone-bill payment for the base class.
		payType = PayConstants.PayType.MOBILE;
	}

	@Override
	public void payTypeForData() {
		// 移动话费

		checkMobileSp();
	}

	/**
	 * 获取移动话费提示信息
	 * @param context
	 */
	private void getPriceTipFromServer( Context context ) {
		mHttpHandler = new MapHttpHandler(context);
		String url = URLConfigs.SERVER_PRICE_TIP_URL;
		// Builds the pt query value from rightId: "4" gives "&pt=1", "46" gives "&pt=" with an
		// empty value, and any other id gives "&pt=2".
		String pt = "&pt=";
		if( "4".equals(rightId) ) {
			pt = pt.concat("1");
		} else if( "46".equals(rightId) ) {
			pt = pt.concat("");
		} else {
			pt = pt.concat("2");
		}
		url = url.concat(pt);
		mHttpHandler.setRequest(url, HttpHandler.HttpRequestType.GET);
		// The price notice is cached for one day, so repeat requests within that time may not
		// reach the server.
		mHttpHandler.setCache(HttpHandler.CacheType.ONE_DAY);
		mHttpHandler.setGzip(false);
		mHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse( int statusCode, String responseText, byte[] data ) {
				// Any non-200 status, including a failed connection, is shown as the no-network
				// toast.
				if( statusCode != 200 ) {
					nHandler.sendEmptyMessage(MSG_NET_FAILURE);

				} else { // 请求服务器成功

					try {
						String jsonStr = new String(data, "UTF-8");
						JSONObject json = new JSONObject(jsonStr);
						String errorId = json.getString("error_id");

						// Only "000" yields a notice to show; "001" and "002" both become the
						// server-busy toast.
						if( "000".equals(errorId) ) {
							// 调用接口成功，得到提示信息
							mobileTip = json.getString("message");
							nHandler.sendEmptyMessage(MSG_SHOW_TIP);

						} else if( "001".equals(errorId) || "002".equals(errorId) ) {
							// 有异常，调用接口失败
							nHandler.sendEmptyMessage(MSG_SERVER_BUSY);
						}

					} catch(Exception e) {
						// A decoding or JSON failure, such as a missing error_id or message key,
						// is treated the same as a busy server.
						e.printStackTrace();
						nHandler.sendEmptyMessage(MSG_SERVER_BUSY);
					}
				}
			}
		});
		mHttpHandler.execute();
	}

	// 提示支付信息
	private void showMobilePayTipDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_mobilepay_tip);
		( (TextView) dialog.findViewById(R.id.route_dialog_title) ).setText("导航提示");
		( (TextView) dialog.findViewById(R.id.tv_txt1) ).setText(Html.fromHtml(mobileTip));
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				dialog.dismiss();
				// Confirming the notice goes straight into the plugin check and payment, the same
				// path as payTypeForData.
				checkMobileSp();
			}
		});
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				MapbarExternal.onEvent(context, "datamanage_event", "手机话费:价钱提示框选择取消");
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void updateSubDialog() {
		}

	/**
	 * 判断手机话费组件是否安装
	 */
	private void checkMobileSp() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		// 手机话费支付
		// ----------------询问安全支付控件是否已经安装----------------
		if( mspHelper.detectMobile_sp() ) {
			// The order date is eight digits in year-month-day order and is sent as merDate.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			curDateStr = sdf.format(new Date());

			// 获取设备标识
			String deviceId = AndroidUtil.getIdentifyId();
			deviceId.replace("-", "".trim());
			// 实例化华付宝plugin
			huafubao = new Huafubao((Activity) context, this);
			toPayByHuafubao();
		}
	}

	private void toPayByHuafubao() {
		// 使用变换后的IMEI
		imei = LicenseCheck.changeImei(AndroidUtil.getIdentifyId());
		String rightPrice = serverPrice;
		String merGoodsId = "";
		// Drops any decimal part, so "8.00" becomes "8" and matches goods id "080"; "12.5" becomes
		// "12", matches nothing and leads to the disable dialog.
		if( !rightPrice.trim().equals("") ) {
			if( rightPrice.indexOf('.') != -1 ) {
				rightPrice = rightPrice.substring(0, rightPrice.lastIndexOf('.'));
			}
		}
		for( String[] gId : goodsId ) {
			if( gId[0].equals(rightPrice) ) {
				merGoodsId = gId[1];
				break;
			}
		}

		// 华付宝需要传递的参数单位为分
		if( !StringUtil.isNull(merGoodsId) ) {
			// Only "5", "8" and "30" can reach here, so parseInt succeeds and each is below 100;
			// the amount sent is in fen: 500, 800 or 3000.
			int right_price_mobile = Integer.parseInt(rightPrice);
			if( right_price_mobile < 100 ) {
				right_price_mobile *= 100;
			}
			// merPriv packs the product id, device ids, model and MAC as asterisk-separated
			// key:value pairs, as listed in the comment below.
			Map<String, String> map = new HashMap<String, String>();
			// 商户Id
			map.put("merId", merId);
			// 购买的商品id
			map.put("goodsId", merGoodsId);
			// 订单号
			map.put("orderId", getTradeNo());
			// 订单日期
			map.put("merDate", curDateStr);
			// 价格
			map.put("amount", "" + right_price_mobile);
			// ri:产品id，dc/di:设备号，bc:渠道标示，mc:机型，mac:MAC地址
			map.put("merPriv", "ri:" + rightId + "*dc:" + imei + "*di:" + imei + "*bc:gps*mc:" + model + "*mac:"
					+ AndroidUtil.getMACSource() + "*vt:0*from:umpay_client");
			DebugWrite.writeLog("移动话费传递信息为:ri:" + rightId + "*dc:" + imei + "*di:" + imei + "*bc:gps*mc:" + model + "*mac:"
					+ AndroidUtil.getMACSource() + "*vt:0*from:umpay_client");
			map.put("expand", provinceName.concat("数据"));

			huafubao.setRequest(map, true);

		} else {
			showMobileDisableDialog();
		}
	}

	/**
	 * 移动话费目前不可用时提示
	 */
	private void showMobileDisableDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_mobilepay_tip);
		( (TextView) dialog.findViewById(R.id.route_dialog_title) ).setText("导航提示");
		( (TextView) dialog.findViewById(R.id.tv_txt1) ).setText("抱歉，您选择的商品不支持话费支付");
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				dialog.dismiss();
				stop();
			}
		});
		// With cancel hidden, the only way out is confirm, which ends the task.
		dialog.findViewById(R.id.route_dialog_cancel).setVisibility(View.GONE);
	}

	/**
	 * 华付宝处理事件监听
	 */
	@Override
	public boolean onError( int code, String msg ) {

		// Codes 5, 6 and 7 return true with no dialog; 1, 2, 4 and any unlisted code return false,
		// log a statistics event and show msg in a dialog.
		boolean flag = false;
		switch(code) {
			case 1:
				flag = false;
				break;
			case 2:
				flag = false;
				break;
			case 4:
				flag = false;
				break;
			case 5:
				flag = true;
				break;
			case 6:
				flag = true;
				break;
			case 7:
				flag = true;
				break;
			default:
				break;
		}

		if( !flag ) {
			// 给出提示信息
			MapbarExternal.onEvent(context, "datamanage_event", "手机话费:" + msg);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("商户提示").setMessage(msg).setPositiveButton("确定", null);
			builder.create().show();
		}
		return flag;
	}
}
