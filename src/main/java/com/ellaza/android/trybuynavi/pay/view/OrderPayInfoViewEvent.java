/*
 * View event handler for the order payment info screen, plus a static helper that submits an OBD
 * device order. registerListener looks up the four package rows in the OrderPayInfoView and makes
 * this object their click listener. keyBack always calls goBack and consumes the key, and most
 * other lifecycle hooks are empty or defer to the superclass. putClientInfoByAlipay sends the
 * buyer's details as query parameters and reports success from the response text. getPrice reads
 * the "obd" right item's price from the China zone package.
 */
package com.ellaza.android.trybuynavi.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.data.RightItems;
import com.ellaza.android.trybuynavi.pay.view.widget.OrderPayInfoView;
import com.ellaza.android.trybuynavi.util.URLConfigs;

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

public class OrderPayInfoViewEvent extends ViewEventAbs implements View.OnClickListener {
	/**
	 * Date pattern yyyyMMdd, the same layout as the date prefix of payment order numbers.
	 */
	SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
	private OrderPayInfoView mParentView;
	private RelativeLayout all_china;
	private TextView all_china_name;
	private TextView all_china_price;
	private RelativeLayout strong_camera;
	private TextView the_strong_camera_name;
	private TextView the_strong_camera_price;
	private RelativeLayout china_and_camera;
	private TextView china_and_camera_name;
	private TextView china_and_camera_price;
	private RelativeLayout china_and_obd;
	private TextView china_and_camera_obd_name;
	private TextView china_and_camera_obd_price;
	/**
	 * Holds the last price found by getPrice, so a later lookup with no "obd" item returns this
	 * earlier value.
	 */
	private String price=null;
	private String right_id;
	public OrderPayInfoViewEvent(ModType tag, ViewPara viewPara,
			IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public boolean keyBack() {
		this.goBack();
		return true;
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void configurationChanged(Configuration newConfig) {
		super.configurationChanged(newConfig);
	}

	@Override
	public void ModuleEvent(ActPara actPara) {

	}
	
	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public Object storeUIData() {

		return null;
	}

	/**
	 * The view passed in must be an OrderPayInfoView containing the four row ids, or the cast or
	 * the listener setup fails.
	 */
	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		mParentView = (OrderPayInfoView)v;
		
		all_china = (RelativeLayout) mParentView.findViewById(R.id.the_whole_nation);
		strong_camera = (RelativeLayout) mParentView.findViewById(R.id.the_strong_camera);
		china_and_camera = (RelativeLayout) mParentView.findViewById(R.id.the_nation_camera);
		china_and_obd = (RelativeLayout) mParentView.findViewById(R.id.the_nation_camera_obd);
		
		all_china.setOnClickListener(this);
		strong_camera.setOnClickListener(this);
		china_and_camera.setOnClickListener(this);
		china_and_obd.setOnClickListener(this);
	}

	/**
	 * Scans every right item in the China zone package, and the last one whose x_type is "obd"
	 * wins, e.g. two obd items priced 99 and 199 return 199. With none, the previous field value
	 * is returned, initially null.
	 */
	private String getPrice(){
		int j = DataManager.getChinaZonePackage().getRightItems().size();
		for(int i = 0; i < j;i++){
			if(((RightItems) DataManager.getChinaZonePackage().getRightItems().get(i)).getX_type().equals("obd")){
				price = ((RightItems) DataManager.getChinaZonePackage().getRightItems().get(i)).getPrice();
			}
		}
		return price;
	}
	
	
	@Override
	public void doRefreshView(ViewPara para) {
	}

	@Override
	public void registerListener(Dialog v) {

	}

	@Override
	public void refreshView(int who, Object what) {
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	
	/**
	 * clientInfo needs at least six entries: 0 goods number, 1 total fee, 2 user name, 3 address,
	 * 4 phone, 5 order number. Fewer throw ArrayIndexOutOfBoundsException.
	 */
	public static boolean putClientInfoByAlipay(Context context, String[] clientInfo) {
		boolean result = false;
		try {
			StringBuffer url = new StringBuffer("http://" + URLConfigs.OBD_ORDER + "/order/submitOrder?");
			url.append("order_num=" + clientInfo[5] + "&");
			url.append("goods_number=" + clientInfo[0] + "&");
			// Only the subject, user name and address are URL-encoded, and the other values go
			// into the query as given.
			url.append("subject=" + URLEncoder.encode("OBD设备","utf-8") + "&");
			url.append("total_fee=" + clientInfo[1] + "&");
			url.append("user_name=" + URLEncoder.encode(clientInfo[2],"utf-8") + "&");
			url.append("user_address=" + URLEncoder.encode(clientInfo[3],"utf-8") + "&");
			url.append("user_phone=" + clientInfo[4]);
			Log.v("test","url:   " + url.toString());
			URL u = new URL(url.toString());
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// All order data travels in the query string, so the request body written below is
			// empty.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.flush();
			out.close();
			BufferedReader read = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String lines;
			StringBuffer sb = new StringBuffer("");
			while ((lines = read.readLine()) != null) {
				lines = new String(lines.getBytes(), "utf-8");
				sb.append(lines);
			}
			Log.v("test","提交用户信息返回结果" + sb);
			
			// Any occurrence of "true" in the body counts as success, e.g. {"success":true}.
			if(sb.indexOf("true") != -1){
				result = true;
			}
			
			read.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			// Each failure is only logged, and result stays false.
			Log.v("test",e.toString());
		} catch (ProtocolException e) {
			Log.v("test",e.toString());
		} catch (IOException e) {
			Log.v("test",e.toString());
		}
		return result;
	}
	
	/**
	 * Outcome states for a payment; nothing in this class sets or reads them.
	 */
	public enum PayState{
		SUCCESS,
		FAILURE,
		CANCEL,
		NONE
	}
}
