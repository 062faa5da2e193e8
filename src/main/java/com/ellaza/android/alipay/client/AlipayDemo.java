/*
 * An Activity whose button click calls pay on an AlipayClient built with fixed order values, with
 * the activity registered as that client's result listener. onCreate makes the activity the
 * button's click listener, and onResult prints the result code and message to standard output. The
 * trade number is not used.
 */
package com.ellaza.android.alipay.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ellaza.android.trybuynavi.R;

public class AlipayDemo extends Activity implements View.OnClickListener, PayResultListener {
    private Button btn_pay;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionbar);
        btn_pay = (Button) findViewById(R.id.ecar_call);
        btn_pay.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        AlipayClient client = new AlipayClient(this, "111111-11-111112", "示例导航", "示例导航零售版", "0.01", "http://wap.navi-vendor.example/");
        client.setListener(this);
        client.pay();
    }
    @Override
    public void onResult(int payResultCode, String payResultMessage, String tradeNo) {
        System.out.println(payResultCode + " " + payResultMessage);
    }
}
