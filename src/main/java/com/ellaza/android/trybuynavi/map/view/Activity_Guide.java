package com.ellaza.android.trybuynavi.map.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ellaza.android.trybuynavi.R;

/**
 * The guide page shown instead of the OBD app when that app (com.ellaza.obd) is not installed
 * (MapLeftBar and QhGuideView, goObdApp).
 */
public class Activity_Guide extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_obd_guide_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
