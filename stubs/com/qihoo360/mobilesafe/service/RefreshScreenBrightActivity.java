/*
 * Stand-in for 360 Mobile Safe's screen-brightness screen (com.qihoo360.mobilesafe.service), which
 * no registry serves. Called members only: started with the extra "level" (0-255, the system's
 * brightness scale), it applies that brightness to the screen and closes.
 */
package com.qihoo360.mobilesafe.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class RefreshScreenBrightActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int level = getIntent().getIntExtra("level", -1);
		if (level >= 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = Math.min(level, 255) / 255f;
			getWindow().setAttributes(lp);
		}
		finish();
	}
}
