/*
 * Runs the login screen. Once registerListener receives the inflated layout, it finds the widgets,
 * sends their clicks to onClick and pre-fills the account from UserInfoStorage. Submitting, by
 * button or by the keyboard's editor action, hides the soft keyboard, checks the network and sends
 * a LoginFormBean with action 8192. A failed login comes back through doRefreshView with action
 * 12289; there arg1 picks the toast and which fields are cleared. Back, from the title bar or the
 * back key, hides the keyboard and then calls goBack.
 */
package com.ellaza.android.trybuynavi.user.view;

import android.app.Dialog;
import android.view.KeyEvent;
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
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.user.action.UserAction;
import com.ellaza.android.trybuynavi.user.bean.LoginFormBean;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

/**
 * 类描述:登录events
 */
public class UserLoginViewEvent extends ViewEventAbs {
	private TitleBar title;
	
	/**
	 * These widgets are set in initView and stay null until registerListener has run, so
	 * doRefreshView and hideKeyBoard rely on that call having come first.
	 */
	private EditText userlogin_edit_account;
	private EditText userlogin_edit_pwd;
	private Button userlogin_submit;
	private TextView userlogin_findpwd;
	private TextView userlogin_register;
	
	/**
	 * [构造函数].
	 * @param tag
	 * @param viewPara
	 * @param proxy
	 */
	public UserLoginViewEvent(ModType tag, 
			final ViewPara viewPara, IActivityProxy proxy) {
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
		// parentView has to be stored before initView, which finds every widget through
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
		System.out.println("userlogin-----dorefreshview:::"+viewPara.getActionType());
		switch (viewPara.getActionType()) {
		// UserViewHandle.switchView passes action 12289 here. With arg1 = 3 the wrong-password
		// toast shows and only the password is cleared. With 2 the account is reported missing and
		// both fields are cleared. 1 and any other value show the same unknown-error text.
		case 12289:
			int type = viewPara.arg1;
			if(type==1){
				showToast("登录失败，未知错误");
			}else if(type==2){
				showToast("账号不存在，请重试");
				userlogin_edit_pwd.setText("");
				userlogin_edit_account.setText("");
			}else if(type==3){
				showToast("密码错误，请重试");
				userlogin_edit_pwd.setText("");
			}else {
				showToast("登录失败，未知错误");
			}
			break;

		default:
			break;
		}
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

	@Override
	public void resume() {
		super.resume();
		
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		System.out.println("----------------------------");
		title = (TitleBar)parentView.findViewById(R.id.userlogin_title_layout);;
		title.setTitle("用户登录");
		// The left title-bar button reuses keyBack, so it acts like the back key; the right button
		// does nothing.
		title.setOnActionListener(new TitleBar.OnActionListener() {
			@Override
			public void onClickRight() {
			}
			@Override
			public void onClickLeft() {
				keyBack();
			}
		});
		userlogin_edit_account = (EditText)parentView.findViewById(R.id.userlogin_edit_account);
		userlogin_edit_pwd = (EditText)parentView.findViewById(R.id.userlogin_edit_pwd);
		userlogin_submit = (Button)parentView.findViewById(R.id.userlogin_submit);
		// All three clickable views share this object as their listener, and onClick tells them
		// apart by view id.
		userlogin_submit.setOnClickListener(this);
		userlogin_findpwd = (TextView)parentView.findViewById(R.id.userlogin_findpwd);
		userlogin_findpwd.setOnClickListener(this);
		userlogin_register = (TextView)parentView.findViewById(R.id.userlogin_register);
		userlogin_register.setOnClickListener(this);
		
		// The account UserInfoStorage kept is placed in the account field, skipped when
		// StringUtil.isNull reports it as null.
		String account = UserInfoStorage.loadOldUserAccount();
		System.out.println("userlogin------000000:"+account);
		if(!StringUtil.isNull(account)){
			userlogin_edit_account.setText(account);
		}
		userlogin_edit_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A key-driven editor action can arrive as both a down and an up event. Only the
				// down event, or a null event such as the IME action button sends, reaches login,
				// so one press sends one request. The event is consumed either way.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				login();
				return true;
			}
		});
	}
	
	/**
	 * 控件点击事件
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.userlogin_submit:
			login();
			break;
		case R.id.userlogin_findpwd:
			// 4099 and 4097 are the codes UserViewHandle.switchView handles by opening the
			// find-password and register screens.
			ViewPara vp = new ViewPara();
			vp.setActionType(4099);
			sendActionAndPushHistory(vp, UserAction.class);
			break;
		case R.id.userlogin_register:
			ViewPara desViewpara = new ViewPara();
			desViewpara.setActionType(4097);
			sendActionAndPushHistory(desViewpara, UserAction.class);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 点击登录，传递参数给handler
	 */
	private void login(){
		hideKeyBoard();
		// With no network link, nothing is built or sent; only the net_alert_open toast appears.
		if(NetInfoUtil.getInstance().isNetLinked()){
			final String account = userlogin_edit_account.getText().toString();
			final String pwd = userlogin_edit_pwd.getText().toString();
			FuncPara fp = new FuncPara();
			fp.setActionType(8192);
			LoginFormBean bean = new LoginFormBean();
			bean.setAccount(account);
			bean.setPassword(pwd);
			fp.setObj(bean);
			sendAction(fp);
		}else{
			Toast.makeText(context, R.string.net_alert_open, Toast.LENGTH_LONG).show();
		}
	}
	private void showToast(String message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	/**
	 * 登录时 隐藏键盘
	 */
	private void hideKeyBoard(){
		System.out.println("userlogin---hideKeyBoard--3333:::"+userlogin_edit_account.isFocusable()+userlogin_edit_account.isFocused()+userlogin_edit_pwd.isFocusable()+userlogin_edit_pwd.isFocused());
		// Only a field that has focus is passed to FrameHelper.hideSoftKeyword, so if neither is
		// focused nothing is hidden.
		if(userlogin_edit_account.isFocused()){
			FrameHelper.hideSoftKeyword(context, userlogin_edit_account);
		}
		if(userlogin_edit_pwd.isFocused()){
			FrameHelper.hideSoftKeyword(context, userlogin_edit_pwd);
		}
	}
	

}
