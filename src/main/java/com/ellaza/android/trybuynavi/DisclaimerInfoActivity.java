/*
 * Shows the disclaimer screen with only an OK button and a "don't show at startup" checkbox. On
 * OK, the checkbox state is saved through SettingsUtils and the screen leaves through
 * backActivity. The title's left button and the back key also go through backActivity. Where it
 * goes depends on the FROM_WHERE value read from the launching intent in onCreate.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

//免责申明Activity类

public class DisclaimerInfoActivity extends MTitleSubActivity {
	
	private Button btn_disclaimer_accept;//接受
	private Button btn_disclaimer_cancle;//拒绝
	private TextView tv_disclaimer_title;//免责申明标题
	private CheckBox cb_hide_disclaimer;//开机不再提示
	/**
	 * Stays -1 when the intent has no extras. When extras exist but lack FROM_WHERE, Bundle.getInt
	 * returns 0. Either value is ignored by backActivity.
	 */
	private int from_where=-1;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_disclaimer);
        //得到来自哪个Activity
        getFromWhere();
        //设置自定义标题
        setMyTitle();
        //初始化控件
        initView();
	}

	/**
	 * 描述:初始化控件
	 */
	private void initView() {
		btn_disclaimer_accept = (Button) findViewById(R.id.btn_disclaimer_accept);
		// Reuses the accept button as a single OK button; the title and the cancel button are
		// hidden below.
		btn_disclaimer_accept.setText(R.string.cmd_ok);
		tv_disclaimer_title = (TextView) findViewById(R.id.tv_disclaimer_title);
		tv_disclaimer_title.setVisibility(View.GONE);
		btn_disclaimer_cancle = (Button) findViewById(R.id.btn_disclaimer_cancle);
		btn_disclaimer_cancle.setVisibility(View.GONE);
		cb_hide_disclaimer = (CheckBox) findViewById(R.id.cb_hide_disclaimer);
		// Pre-checks the box from the stored setting so the saved value is what the user sees.
		if (Configs.SETTINGS_HIDE_DISCLAIMER == 1) {
			cb_hide_disclaimer.setChecked(true);
		}
		btn_disclaimer_accept.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//保存"开机不再提示"设置
				if (cb_hide_disclaimer.isChecked()) {
					// Saves 1 when checked and 0 when not, so unchecking clears an earlier choice.
					SettingsUtils.updateState(DisclaimerInfoActivity.this, 12, 1, 0);
				}else{
					SettingsUtils.updateState(DisclaimerInfoActivity.this, 12, 0, 0);
				}
				backActivity();
			}
		});
	}
	
	//设置自定义标题
	private void setMyTitle() {
		setCustomTitle();
		setTitle(R.string.title_disclaimer_info);
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener(){
			public void onClick(View v){
				backActivity();
			}
		});
	}

	/**
	 * 响应返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, even when backActivity takes no action; other keys go to
		// the default handling.
		boolean bResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}
	
	/**
	 * 描述:得到来自哪个Activity
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			// 得到上一个Activity那里传来的Bundle对象
			if (extras != null) {
				from_where = extras.getInt("FROM_WHERE");
			}
		}
	}
	
	//返回操作方法
	private void backActivity(){
		// Only 99 starts SoftHelpActivity and finishes this screen. For any other value, the OK
		// button, the title button and the back key all leave the screen open.
		switch (from_where) {
		case 99:
			//启动Activity
			Intent functionIntent = new Intent();
		    functionIntent.setClass(DisclaimerInfoActivity.this, SoftHelpActivity.class);//设置跳转Activity
		    startActivity(functionIntent);
			finish();
			break;
		}
	}
	
	/**
	 * Keeps the MapbarExternal pause/resume calls paired with the activity lifecycle.
	 */
	public void onPause(){
		super.onPause();
		MapbarExternal.onPause(this);
	}
	
	public void onResume(){
		super.onResume();
		MapbarExternal.onResume(this);
	}
}
