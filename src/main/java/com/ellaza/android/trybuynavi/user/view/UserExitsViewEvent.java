/*
 * Drives the "my account" screen: it shows the logged-in account name, and its two click targets,
 * the change-password row and the exit button, both open the same confirmation dialog. The isExist
 * flag set in onClick decides the dialog text, whether the cancel button is shown, and what
 * confirm does. For exit, confirm logs the user out passing true, clears LoginResult.isSuccess and
 * leaves the screen; for the other row, confirm only closes the dialog. registerListener(View)
 * must run before any clicks, since it binds the views.
 */
package com.ellaza.android.trybuynavi.user.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.user.core.UserCenter;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

public class UserExitsViewEvent extends ViewEventAbs {
	/**
	 * Set by onClick just before the dialog is built and read again when confirm is pressed; true
	 * means the exit button was pressed.
	 */
	private boolean isExist=false; 
	private TextView textAccount;
	private Button btn_exist;
	private TitleBar title;
	private LinearLayout linLayout;
	
	public UserExitsViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	} 

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public void registerListener(View view) {
		// parentView must be set before initView, which looks up every child view from it.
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
		switch(v.getId()){
			
			case R.id.ui8_useraccount_changepwd:
				isExist=false;
				showConfirmDiaLog();
				break;
			case R.id.ui8_useraccount_btn_exit:
				isExist=true;
				showConfirmDiaLog();
				break;
			default:
				break;
		}
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
		int actionType = viewPara.getActionType();
		switch (actionType) {
		default:
			break;
		}
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public boolean keyBack() {
		hideKeyBoard();
		goBack();
		return true;
	}
	
	private void initView() {
		title = (TitleBar) this.parentView.findViewById(R.id.title_bar);
		title.setTitle("我的账号");
		title.setOnActionListener(new TitleBar.OnActionListener() {
			public void onClickRight() {
			}

			public void onClickLeft() {
				keyBack();
			}
		});
		this.linLayout=(LinearLayout)this.parentView.findViewById(R.id.ui8_useraccount_changepwd);
		this.btn_exist=(Button)this.parentView.findViewById(R.id.ui8_useraccount_btn_exit);
		// This class itself is the click listener; onClick dispatches on the view id.
		this.btn_exist.setOnClickListener(this);
		this.linLayout.setOnClickListener(this);
		this.textAccount=(TextView)this.parentView.findViewById(R.id.ui8_useraccount_account);
		this.textAccount.setText(UserCenter.getUserInfo().getAccount());	
		
	}

	private void login() {
		hideKeyBoard();
		if (NetInfoUtil.getInstance().isNetLinked() == false) {
			Toast.makeText(context, R.string.net_alert_open, Toast.LENGTH_LONG).show();
			return;
		}
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	private void hideKeyBoard() {
	}
	/**
	 * 弹出确认框界面
	 */
	private void showConfirmDiaLog() {
		// 使用AlertDialog创建对话框
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before setContentView, and its views are looked up only afterwards,
		// from the content just set.
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_continue);
		// Back does not close the dialog; only its buttons do.
		dialog.setCancelable(false);
		
		if(isExist){
			TextView tv=(TextView)dialog.findViewById(R.id.tv_txt1);
			tv.setText(context.getResources().getString(R.string.user_exists_info));
		}else{
			TextView tv=(TextView)dialog.findViewById(R.id.tv_txt1);
			tv.setText(context.getResources().getString(R.string.user_exists_alert));
		}
		View fisrt_Button = dialog.findViewById(R.id.route_dialog_confirm);
		fisrt_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isExist is read when confirm is pressed, not captured when the dialog was built.
				if(isExist){
					UserCenter.logoutUser(true);
					UserCenter.LoginResult.isSuccess=false;
					goBack();
					dialog.cancel();
				}else{
					dialog.cancel();
				}
			}
		});
		int id_cancel = View.VISIBLE;
		//关闭按钮
		if(isExist){
			id_cancel = View.VISIBLE;
			dialog.findViewById(R.id.route_dialog_cancel).setVisibility(id_cancel);
		}else{
			id_cancel = View.GONE;
			dialog.findViewById(R.id.route_dialog_cancel).setVisibility(id_cancel);
		}
		View cancelButton = dialog.findViewById(R.id.route_dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     dialog.cancel();	
			}
		});
	}
}
