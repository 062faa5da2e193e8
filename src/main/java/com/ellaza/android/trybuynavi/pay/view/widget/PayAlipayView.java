/*
 * Builds the data-package purchase screen: it finds the package item whose id matches the current
 * right id, fills the title, prices and description from it, and shows or hides payment options by
 * package type. Clicks on payment options are passed to the OnActionListener set by the caller,
 * and two options are refused with a toast while Config.ORDER_INFO_TYPE is set. In that order mode
 * it also builds an order id into Config.ORDER_INFO_ID and shows a form. A valid submission starts
 * a worker thread that posts the order over HTTP and reports back through mHandler with codes 100,
 * 200 and 500. mHandler changes the dialog and layouts on the thread that created the view.
 */
package com.ellaza.android.trybuynavi.pay.view.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.data.RightItems;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.URLConfigs;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;
import com.ellaza.android.trybuynavi.util.widget.ViewWidgetAbs;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PayAlipayView extends ViewWidgetAbs implements IPayAlipayView {
	private TitleBar mTitle;// 数据购买标题栏
	private ScrollView scrollView;
	private RelativeLayout layout;
	private View mAlipayView;// 支付宝
	private View mNetpayView;// 网银充值
	private View mUnionpayView;// 银联充值
	private View mYeepayView;// 易宝充值
	private View mIntegralView;// 积分墙
	private View mMobileView;// 移动
	private View mTelecomView;// 电信

	/**
	 * Rows of the description block: text1 to text3 are made visible for the camera and
	 * whole-country packages and hidden for the combined and OBD packages.
	 */
	private LinearLayout layout_text0;// 初始化隐藏 显示了哪个同行数据其他隐藏
	private LinearLayout layout_text1;// 初始化隐藏 显示了哪个同行数据其他隐藏
	private LinearLayout layout_text2;// 初始化隐藏 显示了哪个同行数据其他隐藏
	private LinearLayout layout_text3;// 初始化隐藏 显示了哪个同行数据其他隐藏
	private TextView rice_normal;// 原价

	private RelativeLayout data_pay_telecom_img;// 隐藏电信图片
	private Button btn_submit;
	private View btn_integral_divide_line;
	private TextView tv_integral_tip;

	private EditText name_eText;
	private EditText addr_eText;
	private EditText phone_eText;
	private String name;
	private String addr;
	private String phone;
	/**
	 * Set by getPrice on each submit click; it keeps its last value, which getPrice returns again
	 * when no item of type obd exists.
	 */
	private String price;
	private Context mContext;

	SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");

	private View the_mUnionpayView;
	private View the_mYeepayView;
	private TextView the_data_tittle_describe;
	private TextView the_data__price; // 价格
	private TextView the_new_data_text0;
	private TextView the_new_data_text1;
	private TextView the_new_data_text2;
	private TextView the_new_data_text3;
	private TextView r_txt2;
	private TextView r_txt3;
	private ImageView the_data_img;// 右侧的图片

	private Button un_btn;// 银联button
	private Button yee_btn;// 易宝支付
	private Button te_btn;// 电信翼支付

	/**
	 * Created only in showDialog on message 100; cases 200 and 500 dismiss it, so 100 must reach
	 * the handler before either of them.
	 */
	private ProgressDialog checkProgressDialog;

	/**
	 * Linear search of the package's right items for the first one whose trimmed id equals the
	 * package's trimmed current right id; null comes back when none matches. Callers use the
	 * result directly, so the current id must be in the list. Every call repeats the whole search.
	 */
	private RightItems getRightData() {
		RightItems rightItems = null;
		int size = DataManager.getChinaZonePackage().getRightItems().size();
		for (int i = 0; i < size; i++) {
			String right = DataManager.getChinaZonePackage().getRightItems()
					.get(i).getRightId();
			if (right.trim().equals(
					DataManager.getChinaZonePackage().getRightId().trim())) {
				rightItems = DataManager.getChinaZonePackage().getRightItems()
						.get(i);
				break;
			} else {
				continue;

			}
		}

		return rightItems;

	}

	/** 构造函数 */
	public PayAlipayView(Context context) {
		super(context);
		// Kept for the string and drawable lookups in setDataInfoDescribe.
		mContext = context;
		initView();

	}

	public PayAlipayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

	}

	@Override
	protected void onCreateView() {
		createViewFromId(R.layout.pay_buy);
	}

	@Override
	protected void onFindView() {

		scrollView = (ScrollView) findViewById(R.id.pay_scro);
		layout = (RelativeLayout) findViewById(R.id.layout);

		mTitle = (TitleBar) findViewById(R.id.data_pay_title);
		mAlipayView = findViewById(R.id.data_pay_alipay);
		mNetpayView = findViewById(R.id.data_pay_netpay);
		mUnionpayView = findViewById(R.id.data_pay_unionpay);
		mYeepayView = findViewById(R.id.data_pay_yeepay);
		mIntegralView = findViewById(R.id.data_pay_integral);
		mMobileView = findViewById(R.id.data_pay_mobile);
		mTelecomView = findViewById(R.id.data_pay_telecom);

		rice_normal = (TextView) findViewById(R.id.los);

		layout_text0 = (LinearLayout) findViewById(R.id.text0);// 初始化隐藏
																// 显示出来通行数据其他隐藏
		layout_text1 = (LinearLayout) findViewById(R.id.text1);// 初始化隐藏
																// 显示出来通行数据其他隐藏
		layout_text2 = (LinearLayout) findViewById(R.id.text2);// 初始化隐藏
																// 显示出来通行数据其他隐藏
		layout_text3 = (LinearLayout) findViewById(R.id.text3);// 初始化隐藏
																// 显示出来通行数据其他隐藏

		the_mUnionpayView = findViewById(R.id.the_new_data_unionpay);
		the_mYeepayView = findViewById(R.id.the_new_data_pay_yeepay);

		data_pay_telecom_img = (RelativeLayout) findViewById(R.id.data_pay_telecom_img);// 影藏
																							// 从新界面出来
																							// 电信右侧图片

		/** 以下是数据描述 */
		the_data_tittle_describe = (TextView) findViewById(R.id.the_text_data_describe);
		the_data__price = (TextView) findViewById(R.id.the_data_price);
		the_new_data_text0 = (TextView) findViewById(R.id.the_new_data_text_d0);
		the_new_data_text1 = (TextView) findViewById(R.id.the_new_data_text_d1);
		the_new_data_text2 = (TextView) findViewById(R.id.the_new_data_text_d2);
		the_new_data_text3 = (TextView) findViewById(R.id.the_new_data_text_d3);
		the_data_img = (ImageView) findViewById(R.id.the_new_buy_data);

		un_btn = (Button) findViewById(R.id.data_pay_unionpay_div);
		yee_btn = (Button) findViewById(R.id.data_pay_yeepay_div);
		te_btn = (Button) findViewById(R.id.data_pay_telecom_div);

		r_txt2 = (TextView) findViewById(R.id.data_pay_remind_2);
		r_txt3 = (TextView) findViewById(R.id.data_pay_remind_3);

		// Name of the matched item; for the whole-country package setDataInfoDescribe then
		// replaces this title with the part before '('.
		the_data_tittle_describe.setText(getRightData().getName());// 设置标题
		setDataInfoDescribe();// 设置右侧数据信息

		// The sale price is the matched item's price string as it stands, so a price of "99" shows
		// 特价 ¥ 99.
		the_data__price.setText("特价" + " ¥ " + getRightData().getPrice());// 设置价格
		/**
		 * obd数据购买与其他购买的区别 ，obd订单中的“预览字段”， true既为true ，false既为false..游览字段为
		 * Config.ORDER_INFO_TYPE
		 */
		if (Config.ORDER_INFO_TYPE) {
			// Order mode shows the order-detail layout with the form and hides the payment list;
			// mHandler case 200 later switches them back.
			mTitle.setTitle("订单详情");
			layout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		} else {
			mTitle.setTitle("数据购买");
			scrollView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
		}

		btn_integral_divide_line = findViewById(R.id.btn_integral_divide_line);
		tv_integral_tip = (TextView) findViewById(R.id.tv_integral_tip);

		NaviApplication app = (NaviApplication) getContext()
				.getApplicationContext();

		// The integral option is shown when the wall state and its channel state are both on, or
		// when the new channel flag alone is on; refreshIntegralNum tests the same condition.
		if ((app.getbIntegralWallState() && app
				.getbIntegralWallChannelState()) ||// 开启积分墙购买
					app.getbNewIntegralWallChannelState()) {// 获取积分墙购买(优化接口)
			mIntegralView.setVisibility(View.VISIBLE);
			btn_integral_divide_line.setVisibility(View.VISIBLE);
			// Same -1 the field starts with; refreshIntegralNum resets to it under the same
			// condition.
			integralNum = -1;
		}

		// Runs after the layouts are found, because it looks up the order form fields and wires
		// the submit button.
		init();// 订单号,用于用户识别数据包购买信息
	}

	/**
	 * Picks one of four setups by comparing the matched item's trimmed id with four ids from
	 * Config; the first equal id wins, and an id that matches none leaves the layout as inflated.
	 * Each branch sets the description lines, the right-hand image and the original price shown
	 * beside the sale price.
	 */
	private void setDataInfoDescribe() {

		if (getRightData().getRightId().trim()
				.equals(Config.the_camera_id.trim())) {// 电子眼
			layout_text1.setVisibility(View.VISIBLE);
			layout_text2.setVisibility(View.VISIBLE);
			layout_text3.setVisibility(View.VISIBLE);
			the_new_data_text0.setText(mContext
					.getString(R.string.the_str_data_info_describe_camera_data0));// 电子眼
																					// title
			the_new_data_text1.setText(mContext
					.getString(R.string.the_str_data_info_describe_camera_data1));// 电子眼
																					// 列表
			the_new_data_text2.setText(mContext
					.getString(R.string.the_str_data_info_describe_camera_data2));// 电子眼
																					// 列表
			the_new_data_text3.setText(mContext
					.getString(R.string.the_str_data_info_describe_camera_data3));// 电子眼
																					// 列表
			the_data_img
					.setBackgroundResource(R.drawable.the_new_data_info_camera);// 电子眼
																				// 图片
			rice_normal.setText("原价" + " ¥ " + 100);

		} else if (getRightData().getRightId().trim()
				.equals(Config.the_whole_china_id.trim())) {// 全国数据(标题中有一个"("号键)
			String china = getRightData().getName();
			// The name must contain '(': only the text before it is kept as the title, so a name
			// of the form A(B) shows A.
			int i = china.indexOf("(");
			String china_text = china.substring(0, i);
			the_data_tittle_describe.setText(china_text);
			layout_text1.setVisibility(View.VISIBLE);
			layout_text2.setVisibility(View.VISIBLE);
			layout_text3.setVisibility(View.VISIBLE);
			the_new_data_text0.setText(mContext
					.getString(R.string.the_str_data_info_describe_china_data0));
			the_new_data_text1.setText(mContext
					.getString(R.string.the_str_data_info_describe_china_data1));
			the_new_data_text2.setText(mContext
					.getString(R.string.the_str_data_info_describe_china_data2));
			the_new_data_text3.setText(mContext
					.getString(R.string.the_str_data_info_describe_china_data3));

			// 客服电话提示，电话号码可点击
			r_txt2.setText("2.有疑问请咨询客服：400-555-0100");
			// Auto-link makes the number in this text tappable; the third reminder is hidden so
			// this hint is the last one shown.
			r_txt2.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			r_txt3.setVisibility(View.GONE);

			the_data_img
					.setBackgroundResource(R.drawable.the_new_data_info_china);
			rice_normal.setText("原价" + " ¥ " + 288);
		} else if (getRightData().getRightId().trim()
				.equals(Config.the_whole_china_and_camera_id.trim())) {// 全国数据+电子眼
			the_new_data_text0.setText(mContext
					.getString(R.string.the_str_data_info_describe_camera_add));
			// The combined package uses a single description line, hides the telecom image and the
			// net-pay entry, and hides two of the payment buttons.
			layout_text1.setVisibility(View.GONE);
			layout_text2.setVisibility(View.GONE);
			layout_text3.setVisibility(View.GONE);
			data_pay_telecom_img.setVisibility(View.GONE);

			// 隐藏网银充值控件
			mNetpayView.setVisibility(View.GONE);
			// 隐藏易宝、电信支付按钮
			yee_btn.setVisibility(View.GONE);
			te_btn.setVisibility(View.GONE);

			rice_normal.setText("原价" + " ¥ " + 388);

			the_mYeepayView.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.search_result_list_click_state_down));// 改为一个item

			the_data_img
					.setBackgroundResource(R.drawable.the_new_data_info_china_and_camera);
		} else if (getRightData().getRightId().trim()
				.equals(Config.the_whole_china_and_camera_obd_id.trim()))// ＯＢＤ数据
		{
			// The OBD package keeps only the_mUnionpayView in its group, hides the other entries
			// and all three buttons, and gives that entry the single-item background.
			the_new_data_text0.setText(mContext
					.getString(R.string.the_str_data_info_describe_obd));
			layout_text1.setVisibility(View.GONE);
			layout_text2.setVisibility(View.GONE);
			layout_text3.setVisibility(View.GONE);

			the_data_img.setBackgroundResource(R.drawable.the_new_data_info_obd);

			// 隐藏
			data_pay_telecom_img.setVisibility(View.GONE);
			// 隐藏其他支付方式
			the_mYeepayView.setVisibility(View.GONE);
			mNetpayView.setVisibility(View.GONE);
			yee_btn.setVisibility(View.GONE);
			un_btn.setVisibility(View.GONE);
			te_btn.setVisibility(View.GONE);
			rice_normal.setText("原价" + " ¥ " + 588);
			the_mUnionpayView.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.search_result_list_click_state_down));// 改为一个item

		}
	}

	/** 订单号 */

	private void init() {
		// 订单号
		int i = new Random().nextInt(100000);
		// Random part is 0 to 99999, left-padded with zeros to five digits, so 42 becomes 00042.
		String order_num = i + "";
		int num = order_num.length();
		if (num < 5) {
			StringBuffer sb = new StringBuffer(order_num);
			for (int j = 0; j < 5 - num; j++) {
				sb.insert(0, "0");

			}
			order_num = sb.toString();
		}
		// 交易时间+设备标识
		long eTime = System.currentTimeMillis();
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
		// The device id is cut or right-padded with '0' to exactly 14 characters; a 10-character
		// id gets four zeros appended.
		String imei = AndroidUtil.getIdentifyId();
		int phoneNum = imei.length();
		if (phoneNum > 14) {
			imei = imei.substring(0, 14);
		} else if (phoneNum < 14) {
			StringBuffer sb = new StringBuffer(imei);
			for (int j = 0; j < 14 - phoneNum; j++) {
				sb.append("0");

			}
			imei = sb.toString();
		}
		/** 用于区分或者ＯＢＤ订单付款页面的订单信息是否由游览进入 */
		if (Config.ORDER_INFO_TYPE) {
			// The id is yyyyMMdd, then 5 digits, then 14 id characters, 27 characters in all;
			// outside order mode it is set to the empty string.
			Config.ORDER_INFO_ID = formatter2.format(new Date(eTime))
					+ order_num + imei;
		} else {
			Config.ORDER_INFO_ID = "";
			;
		}

		/** 以下是OBD 购买的内容 */
		name_eText = (EditText) findViewById(R.id.navi_obd_order_name);
		addr_eText = (EditText) findViewById(R.id.navi_obd_order_addr);
		phone_eText = (EditText) findViewById(R.id.navi_obd_order_phone);
		btn_submit = (Button) findViewById(R.id.btn_ok);
		
		//提交订单到服务器
		btn_submit.setOnClickListener(new View.OnClickListener() {

			// Checks run in order: empty name, empty address, empty phone, then a phone whose
			// length is not 11. The first failure shows its toast and nothing is sent, so a
			// 10-digit phone is rejected.
			public void onClick(View v) {

				name = name_eText.getText().toString();
				addr = addr_eText.getText().toString();
				phone = phone_eText.getText().toString();
				// The price is read again from the package list on every click.
				price = getPrice();

				if (name.equals("")) {
					Toast.makeText(getContext(), "请输入姓名", Toast.LENGTH_SHORT)
							.show();
				} else if (addr.equals("")) {
					Toast.makeText(getContext(), "请输入收货地址",
							Toast.LENGTH_SHORT).show();
				} else if (phone.equals("")) {
					Toast.makeText(getContext(), "请输入电话号码",
							Toast.LENGTH_SHORT).show();
				} else if (!phone.equals("") && phone.length() != 11) {

					Toast.makeText(getContext(), "请输入正确电话号码",
							Toast.LENGTH_SHORT).show();

				} else {
					// Array order is fixed: the static submit method reads index 0 as goods
					// number, 1 fee, 2 name, 3 address, 4 phone and 5 order id. The request runs
					// on a new thread and its result comes back through mHandler.
					Thread task = new Thread(new putOrederToService(new String[] {
							Config.ORDER_INFO_OBD_NO,price, name, addr, phone,
							Config.ORDER_INFO_ID }, getContext()));
					task.start();

				}

			}
		});

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * handleMessage runs there and may change widgets. Each worker run sends 100, then exactly one
	 * of 200 or 500.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				showDialog();
				break;

			case 200:
				// Messages from one thread to one handler arrive in the order sent, so the dialog
				// from case 100 already exists here.
				checkProgressDialog.dismiss();
				// On success the form is replaced by the purchase list, the same layout non-order
				// mode shows.
				mTitle.setTitle("数据购买");
				scrollView.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);

				break;

			case 500:
				checkProgressDialog.dismiss();
				Toast.makeText(getContext(), "订单提交失败，请检查网络后重新提交",
						Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		}
	};

	/******************** dataPay sumbit action ************************/

	private long integralNum = -1;// 积分墙数据购买参数

	/********************* view's algorithm methods ************************/
	/** 积分墙数据购买参数 */
	@Override
	public void refreshIntegralNum() {
		// Resets to -1 only under the same wall condition as onFindView; otherwise the current
		// value is kept.
		NaviApplication app = (NaviApplication) getContext()
				.getApplicationContext();
		if ((app.getbIntegralWallState() && app
				.getbIntegralWallChannelState()) ||// 开启积分墙购买
					app.getbNewIntegralWallChannelState()) {// 获取积分墙购买
			integralNum = -1;
		}
	}

	@Override
	public long getIntegralNum() {
		return integralNum;
	}

	/************************ dataPay pay action at Alipay ****************************/
	/** UI进度对话框 */
	private void showDialog() {
		// Every call makes a new dialog and replaces the reference. It cannot be cancelled, so it
		// stays until case 200 or 500 dismisses it.
		checkProgressDialog = new ProgressDialog(getContext());
		checkProgressDialog.setMessage("订单提交中请稍后.......");
		checkProgressDialog.setCancelable(false);
		if (!checkProgressDialog.isShowing()) {
			checkProgressDialog.show();
		}
	}

	/** OBD价格 */
	private String getPrice() {
		// Scans every item without stopping, so with several items of type obd the last one's
		// price wins; with none, the field's previous value is returned, which is null before any
		// match.
		int size = DataManager.getChinaZonePackage().getRightItems().size();
		for (int i = 0; i < size; i++) {
			String rightId = DataManager.getChinaZonePackage().getRightItems()
					.get(i).getX_type();
			if (rightId.equals("obd")) {
				price = DataManager.getChinaZonePackage().getRightItems().get(i)
						.getPrice();
			} else {

				continue;
			}
		}
		return price;
	}

	/** 上传订单内容到服务器上 */

	private class putOrederToService implements Runnable {
		private String[] info;
		private Context context;

		public putOrederToService(String[] info, Context context) {
			this.info = info;
			this.context = context;
		}

		public void run() {
			// Sent before the blocking request so the progress dialog appears while it runs.
			mHandler.sendEmptyMessage(100);
			boolean result = false;

			result = putClientInfoByAlipay(context, info);// 提交服务器

			if (result == true) {
				mHandler.sendEmptyMessage(200);
			} else {
				mHandler.sendEmptyMessage(500);

			}

		}
	}

	/** 将填写的信息发送到服务器 */
	public static boolean putClientInfoByAlipay(Context context, String[] info) {
		// Returns true only when the request completes and the response body contains "true"
		// anywhere. A malformed URL, protocol error or I/O error leaves it false.
		boolean aa = false;

		try {
			// All order data goes in the query string. Name, address and the fixed subject are
			// URL-encoded as UTF-8; the order id, goods number, fee and phone are appended as
			// given.
			StringBuffer stringBuffer = new StringBuffer("http://"
					+ URLConfigs.OBD_ORDER + "/order/submitOrder?");
			stringBuffer.append("order_num=" + info[5] + "&");
			stringBuffer.append("goods_number=" + info[0] + "&");
			stringBuffer.append("subject=" + URLEncoder.encode("OBD设备", "utf-8")
					+ "&");
			stringBuffer.append("total_fee=" + info[1] + "&");
			stringBuffer.append("user_name="
					+ URLEncoder.encode(info[2], "utf-8") + "&");
			stringBuffer.append("user_address="
					+ URLEncoder.encode(info[3], "utf-8") + "&");
			stringBuffer.append("user_phone=" + info[4]);

			Log.v("test", "url:   " + stringBuffer.toString());
			URL url;
			// The built address goes through HttpHandler.serverUrl before the connection is
			// opened.
			url = new URL(HttpHandler.serverUrl(stringBuffer.toString()));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			con.connect();

			// The stream is opened and closed with nothing written, so the POST body is empty and
			// the server gets only the URL parameters.
			DataOutputStream out = new DataOutputStream(con.getOutputStream());

			out.flush();
			out.close();

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					line = new String(line.getBytes(), "utf-8");
					sb.append(line);

				}
				// Plain substring test: a body such as {"success":true} counts as success.
				if (sb.indexOf("true") != -1) {

					aa = true;
				}
			} finally {
				// The reader and the connection are released even when reading fails.
				if (reader != null) {
					reader.close();
				}

				con.disconnect();
			}
		} catch (MalformedURLException e) {
		} catch (ProtocolException e) {
		} catch (IOException e) {
		}

		return aa;

	}

	@Override
	protected void onInitStyleView() {

	}

	@Override
	protected void onRegisterView() {
		// Each handler below forwards to the listener set through setOnActionListener and does
		// nothing while none is set.
		mTitle.setOnActionListener(new TitleBar.OnActionListener() {
			@Override
			public void onClickLeft() {
				if (getOnActionListener() != null) {
					getOnActionListener().onBack();
				}
			}

			@Override
			public void onClickRight() {

			}
		});
		// 支付宝充值
		mAlipayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onAlipay();
				}
			}
		});
		// 网银充值
		mNetpayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					// In order mode this option shows a toast instead of reaching the listener;
					// the telecom option below does the same.
					if (Config.ORDER_INFO_TYPE) {
						Toast.makeText(getContext(), "暂不支持此支付方式，请选择其它方式支付",
								Toast.LENGTH_SHORT).show();
					} else {
						getOnActionListener().onNetpay();
					}
				}
			}
		});
		// 银联充值
		mUnionpayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onUnionpay();
				}
			}
		});
		// 易宝充值
		mYeepayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onYeepay();
				}
			}
		});
		// 积分墙
		mIntegralView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onIntegral();
				}
			}
		});
		// 移动充值
		mMobileView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onMobile();
				}
			}
		});
		// 电信充值
		mTelecomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					if (Config.ORDER_INFO_TYPE) {
						Toast.makeText(getContext(), "暂不支持此支付方式，请选择其它方式支付",
								Toast.LENGTH_SHORT).show();
					} else {
						getOnActionListener().onTelecom();
					}
				}
			}
		});
	}

	/******************** view ├ dataPay ├ setOnActionListener ********************/

	private IPayAlipayView.OnActionListener mActionListener;

	/** 设置监听器 */
	@Override
	public void setOnActionListener(
			IPayAlipayView.OnActionListener actionListener) {
		// Only one listener is kept; a later call replaces the earlier one.
		mActionListener = actionListener;
	}

	/** 获取监听器 */
	@Override
	public IPayAlipayView.OnActionListener getOnActionListener() {
		return mActionListener;
	}
}
