/*
 * Runs the register screen. registerListener stores the inflated layout, and initView wires the
 * title bar, two text fields, a show/hide-password button, a register button and a protocol link,
 * with every click going to onClick. The bisshowpwd flag records whether the password is shown in
 * plain text, and showPwd flips it on each press. Registering hides the keyboard, checks the
 * network and sends a RegisterFormBean inside a FuncPara with action 8193. The protocol link sets
 * OptionMainWebView.WEBVIEW_TYPE to 9 and then sends action 15 to OptionAction.
 */
package com.ellaza.android.trybuynavi.user.view;

import android.app.Dialog;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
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
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.option.view.widget.OptionMainWebView;
import com.ellaza.android.trybuynavi.user.bean.RegisterFormBean;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

/**
 * 类描述:注册
 */
public class UserRegisterViewEvent extends ViewEventAbs {
	public UserRegisterViewEvent(ModType tag, ViewPara viewPara,
			IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}
	/**
	 * 添加 子UI监听
	 */
	@Override
	public void registerListener(Dialog dialog) {

	}
	@Override
	public void registerListener(View parentView) {
		// parentView has to be stored before initView, because every widget is found through
		// parentView.findViewById.
		this.parentView = parentView;
		initView();
	}

	/** 保存ui 封装数据 */
	@Override
	public Object storeUIData() {
		return null;
	}
	/** 更新ui */
	@Override
	public void doRefreshView(ViewPara viewPara) {

	}
	/** 注册本页面需要监听的modType 子类实现 */
	@Override
	public void ModuleEvent(ActPara actPara) {

	}
	/** 特殊事件监听(比如触摸) */
	@Override
	public void appendRegisterListener(int actiontype, View view) {
	}

	/** 子类重写要提供Back(),使用此方法Back时 */
	@Override
	public boolean keyBack() {
		hideKeyBoard();
		this.goBack();
		return true;
	}

	private TitleBar title;
	private EditText userregister_edit_account;
	private EditText userregister_edit_pwd;
	private Button userregister_showpwd;
	private Button userregister_register;
	private TextView userregister_protocol;
	/**
	 * False while the password is masked. showPwd receives the current value and sets the
	 * opposite, which keeps the input type and the button label in step.
	 */
	private boolean bisshowpwd = false;
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		title = (TitleBar)parentView.findViewById(R.id.userregister_title_layout);;
		title.setTitle("注册新账号");
		// The left title-bar button reuses keyBack, so it hides the keyboard and goes back like
		// the back key; the right button does nothing.
		title.setOnActionListener(new TitleBar.OnActionListener() {
			@Override
			public void onClickRight() {
			}
			@Override
			public void onClickLeft() {
				keyBack();
			}
		});
		userregister_edit_account = (EditText)parentView.findViewById(R.id.userregister_edit_account);
		userregister_edit_pwd = (EditText)parentView.findViewById(R.id.userregister_edit_pwd);
		userregister_showpwd = (Button)parentView.findViewById(R.id.userregister_showpwd);
		userregister_showpwd.setOnClickListener(this);
		userregister_register = (Button)parentView.findViewById(R.id.userregister_register);
		userregister_register.setOnClickListener(this);
		userregister_protocol = (TextView)parentView.findViewById(R.id.userregister_protocol);
		userregister_protocol.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.userregister_showpwd:
			showPwd(bisshowpwd);
			break;
		case R.id.userregister_register:
			register();
			break;
		case R.id.userregister_protocol:
			// WEBVIEW_TYPE is a static field, so the 9 stored here is shared by every reader of
			// OptionMainWebView; it is assigned before the action is sent.
			OptionMainWebView.WEBVIEW_TYPE = 9;
			ViewPara vp = new ViewPara();
			vp.setActionType(15);
			sendActionAndPushHistory(vp, OptionAction.class);
			break;

		default:
			break;
		}
	}
	private void showPwd(boolean bisshow){
		// The argument is the current state. False means masked now, so the field becomes plain
		// TYPE_CLASS_TEXT and the button reads 隐藏. True masks it again with the password
		// variation, and the button reads 显示.
		if(!bisshow){
			userregister_edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
			userregister_showpwd.setText("隐藏");
			bisshowpwd = true;
		}else{
			userregister_edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			userregister_showpwd.setText("显示");
			bisshowpwd = false;
		}
		// Changing the input type can move the caret, so it is set back to the end when the text
		// is Spannable; with six characters typed, the selection goes to 6.
		CharSequence text = userregister_edit_pwd.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	private void register(){
		hideKeyBoard();
		// With no network link, only the net_alert_open toast is shown and no request is sent.
		if(NetInfoUtil.getInstance().isNetLinked()){
			final String account = userregister_edit_account.getText().toString();
			final String pwd = userregister_edit_pwd.getText().toString();
			FuncPara fp =	new FuncPara();
			// Action 8193 carries the register form, next to the 8192 that UserLoginViewEvent uses
			// for login.
			fp.setActionType(8193);
			RegisterFormBean bean = new RegisterFormBean();
			bean.setAccount(account);
			bean.setPassword(pwd);
			fp.setObj(bean);
			sendAction(fp);
		}else{
			Toast.makeText(context, R.string.net_alert_open, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 提示窗口
	 * @param message
	 */
	private void showToast(String message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	private void hideKeyBoard(){
		// Only the field that has focus gets its keyboard hidden; if neither has focus, nothing
		// happens.
		if(userregister_edit_account.isFocused()){
			FrameHelper.hideSoftKeyword(context, userregister_edit_account);
		}
		if(userregister_edit_pwd.isFocused()){
			FrameHelper.hideSoftKeyword(context, userregister_edit_pwd);
		}
	}
}
