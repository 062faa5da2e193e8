/*
 * Drives the password-recovery screen: the user types an account and presses the find button.
 * findPwd checks the network and sends action 8194 carrying a ForgotPasswordFormBean with the
 * typed text. When the framework refreshes the view with action 20480, doRefreshView shows a
 * dialog whose confirm button closes it and leaves the screen. registerListener(View) must run
 * before clicks or key events, since initView binds the fields they use.
 */
package com.ellaza.android.trybuynavi.user.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.user.bean.ForgotPasswordFormBean;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

/**
 * 找回密码界面
 *
 */
public class UserFindPwdViewEvent extends ViewEventAbs {
	private TitleBar title;
	private EditText userlogin_edit_account;
	private Button userlogin_submit;
	
	public UserFindPwdViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public void registerListener(View view) {
		// parentView is set first because initView finds every child view from it.
		this.parentView = view;
		initView();
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void appendRegisterListener(int action, View extraView) {
	}

	@Override
	public void ModuleEvent(ActPara params) {
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.userfindpwd_find:
				findPwd();
			break;
		}
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
		int actionType = viewPara.getActionType();
		switch (actionType) {
			// 找回密码成功
			case 20480:
				// Shown before setContentView; its views are looked up afterwards, from the new
				// content.
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.show();
				dialog.setContentView(R.layout.navi_dialog_delete);
				TextView title = (TextView)dialog.findViewById(R.id.route_dialog_title);
				TextView contentText = (TextView)dialog.findViewById(R.id.tv_txt1);
				View confirmButton = dialog.findViewById(R.id.route_dialog_confirm);
				View cancelButton = dialog.findViewById(R.id.route_dialog_cancel);
				title.setText("找回密码成功");
				contentText.setText("新密码已发送到您的手机号码/邮箱，请注意查收");
				// Confirm is the only visible button. Back still cancels the dialog without
				// leaving the screen, since setCancelable is never called here.
				cancelButton.setVisibility(View.GONE);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						goBack();
					}
				});
			break;
		}
	}

	@Override
	public boolean keyBack() {
		hideKeyBoard();
		goBack();
		return true;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		title = (TitleBar) this.parentView.findViewById(R.id.userfindpwd_title_layout);
		userlogin_edit_account = (EditText) this.parentView.findViewById(R.id.userfindpwd_edit_account);
		userlogin_submit = (Button) this.parentView.findViewById(R.id.userfindpwd_find); 
		title.setTitle("找回密码");
		title.setOnActionListener(new TitleBar.OnActionListener() {

			public void onClickRight() {
			}

			public void onClickLeft() {
				keyBack();
			}
		});
		
		userlogin_submit.setOnClickListener(this);
		
	}

	
	/**
	 * 找回密码，发送账户到后台
	 */
	private void findPwd() {
		hideKeyBoard();
		// Without a network the form is never sent; only a toast is shown.
		if (NetInfoUtil.getInstance().isNetLinked() == false) {
			Toast.makeText(context, R.string.net_alert_open, Toast.LENGTH_LONG).show();
			return;
		}
		// The account text is sent as typed; empty input is sent too.
		String loginAccount = userlogin_edit_account.getText().toString();
		FuncPara uiCtrlPara = new FuncPara();
		uiCtrlPara.setActionType(8194);
		ForgotPasswordFormBean loginFormBean = new ForgotPasswordFormBean();
		loginFormBean.setAccount(loginAccount);
		uiCtrlPara.setObj(loginFormBean);
		sendAction(uiCtrlPara);
	}

	private void hideKeyBoard() {
		// The keyboard is hidden only when the account field has focus; keyBack calls this, so it
		// relies on initView having set the field.
		if (userlogin_edit_account.isFocused()) {
			FrameHelper.hideSoftKeyword(context, userlogin_edit_account);
		}
	}
}
