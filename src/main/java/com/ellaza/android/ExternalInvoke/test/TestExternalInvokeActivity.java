/*
 * Test activity that only shows the alert_input_text layout when created and adds no other
 * behavior.
 */
package com.ellaza.android.ExternalInvoke.test;

import android.app.Activity;
import android.os.Bundle;

import com.ellaza.android.trybuynavi.R;

public class TestExternalInvokeActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.alert_input_text);
		
	}
}
