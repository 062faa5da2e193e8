package com.ellaza.android.trybuynavi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.ServiceInfo;
import com.ellaza.android.alipay.client.AlipayClient;
import com.ellaza.android.alipay.client.PayResultListener;

/**
 * 呼叫中心服务购买: pays for the service CallCenterActivity chose
 * (ResultContainer.callCenterServices_current) at the price its rates name. A paid order sets
 * ResultContainer.bCheckPaidComplete and goes back to CallCenterActivity, which reloads the services
 * and checks the right; an unpaid one shows the payment's message and stays.
 */
public class CallCenterBuyActivity extends Activity implements PayResultListener {

	private ServiceInfo mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_callcenter_buy);
		mService = ResultContainer.callCenterServices
				.elementAt(ResultContainer.callCenterServices_current);
		((TextView) findViewById(R.id.tv_callcenter_buy_name)).setText(mService.getName());
		((TextView) findViewById(R.id.tv_callcenter_buy_rates)).setText(mService.getRates());
		findViewById(R.id.btn_callcenter_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tradeNo = "CC" + mService.getId() + System.currentTimeMillis();
				AlipayClient client = new AlipayClient(CallCenterBuyActivity.this, tradeNo,
						mService.getName(), mService.getRates(), price(mService.getRates()), "");
				client.setListener(CallCenterBuyActivity.this);
				client.pay();
			}
		});
	}

	/** The first amount in the rates text, e.g. "5元/月" gives "5"; none gives "". */
	private static String price(String rates) {
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(rates == null ? "" : rates);
		return m.find() ? m.group() : "";
	}

	@Override
	public void onResult(int payResultCode, String payResultMessage, String tradeNo) {
		if (payResultCode == 9000) {
			ResultContainer.bCheckPaidComplete = true;
			startActivity(new Intent(this, CallCenterActivity.class));
			finish();
		} else {
			Toast.makeText(this, payResultMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, CallCenterActivity.class));
		finish();
	}
}
