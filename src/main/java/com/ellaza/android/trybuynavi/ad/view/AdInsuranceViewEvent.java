/*
 * Insurance page: the title bar's left button and the back key both call goBack. The get-code
 * button calls onClick, which checks the phone number. It then sends the module a FuncPara of
 * action type 6 carrying the number and the insurance type. Every other callback does nothing.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

/**
 * 保险活动：输入手机号，向服务器要验证码（保险类型在ViewPara.arg3）
 */
public class AdInsuranceViewEvent extends ViewEventAbs {

	/** 模块的取验证码任务 */
	public static final int GET_AUTH_CODE = 6;

	/**
	 * Set in registerListener(View), which must run before onClick reads it.
	 */
	private EditText phoneEdit;

	public AdInsuranceViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(View v) {
		// The base class keeps the page's root view here.
		parentView = v;
		TitleBar title = (TitleBar) v.findViewById(R.id.ad_top_layout);
		title.setOnActionListener(new TitleBar.OnActionListener() {
			public void onClickLeft() {
				goBack();
			}

			public void onClickRight() {
			}
		});
		phoneEdit = (EditText) v.findViewById(R.id.insurance_phone);
		v.findViewById(R.id.insurance_get_code).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed first, so spaces at either end pass, but spaces inside the number fail the
		// 11-digit match.
		String phone = phoneEdit.getText().toString().trim();
		// 手机号为11位数字
		if (!phone.matches("\\d{11}")) {
			Toast.makeText(context, R.string.insurance_phone_error, Toast.LENGTH_SHORT).show();
			return;
		}
		FuncPara fp = new FuncPara();
		fp.setActionType(GET_AUTH_CODE);
		// The insurance type is passed through unchanged for the module's task.
		fp.arg3 = viewPara.arg3;
		fp.setObj(phone);
		// AdModuleHandler.doAsynchFunc starts the request task for this type, so the click does
		// not wait for the answer.
		sendAction(fp);
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public boolean keyBack() {
		goBack();
		// Returning true marks the key as handled, so no default back handling follows.
		return true;
	}
}
