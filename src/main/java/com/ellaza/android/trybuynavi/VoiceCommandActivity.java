/*
 * Shows a voice command notice with a single OK button and a checkbox whose state is saved only
 * when OK is pressed. The caller's FROM_WHERE extra, read in onCreate, decides where OK, the
 * title's left view and Back lead: the map screen, after setting the static Form_Talk flag; the
 * help screen; or nowhere.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class VoiceCommandActivity extends MTitleSubActivity {

	private Button btn_voice_accept;
	private Button btn_voice_cancle;
	private CheckBox cb_hide_aitalk_confirm;

	/**
	 * Stays -1 without extras, and backActivity then does nothing, so Back is consumed and the
	 * screen stays open.
	 */
	private int from_where = -1;
	/**
	 * Public and static so another screen can read it; it is set true just before opening
	 * MMapActivity and never reset here.
	 */
	public static boolean Form_Talk = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_voice_command);
		setMyTitle();
		getFromWhere();
		initView();
	}

	private void initView() {
		btn_voice_accept = (Button) findViewById(R.id.btn_voice_accept);
		btn_voice_accept.setText(R.string.cmd_ok);
		btn_voice_cancle = (Button) findViewById(R.id.btn_voice_cancle);
		// The cancel button is hidden, leaving OK as the only way to save the checkbox; Back and
		// the title's left view leave without saving.
		btn_voice_cancle.setVisibility(View.GONE);
		cb_hide_aitalk_confirm = (CheckBox) findViewById(R.id.cb_hide_talk_confirm);
		// The checkbox starts checked only when the stored setting is 1.
		if (Configs.SETTINGS_AITALK == 1) {
			cb_hide_aitalk_confirm.setChecked(true);
		}
		btn_voice_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting 19 is written as 1 when checked and 0 otherwise, before leaving the
				// screen.
				if (cb_hide_aitalk_confirm.isChecked()) {
					SettingsUtils.updateState(VoiceCommandActivity.this,
							19, 1, 0);
				} else {
					SettingsUtils.updateState(VoiceCommandActivity.this,
							19, 0, 0);
				}
				backActivity();
			}
		});
	}

	/** 设置标题 */
	private void setMyTitle() {
		setCustomTitle();
		setTitle(R.string.title_voice_command);
		setHideTopRightView(true);

		setTopLeftViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 for a missing key, which matches no case in
				// backActivity.
				from_where = extras.getInt("FROM_WHERE");
			}
		}
	}

	private void backActivity() {
		switch (from_where) {
		case 1:
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			Form_Talk = true;
			startActivity(intentMap);
			finish();
			break;
		case 99:
			Intent functionIntent = new Intent();
			functionIntent.setClass(this, SoftHelpActivity.class);
			startActivity(functionIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
}
