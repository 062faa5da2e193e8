/*
 * doTask dispatches on the action type to the matching UserCenter submit call, casting the request
 * payload to that form's bean. Each listener reduces the server result to a code, and replyResult
 * turns that code into a ViewPara sent back through sendAction. The view receives either the
 * form's own success action with arg1 0 or the shared failure action with a prompt type in arg1.
 */
package com.ellaza.android.trybuynavi.user.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.user.action.UserAction;
import com.ellaza.android.trybuynavi.user.bean.ForgotPasswordFormBean;
import com.ellaza.android.trybuynavi.user.bean.LoginFormBean;
import com.ellaza.android.trybuynavi.user.bean.RegisterFormBean;
import com.ellaza.android.trybuynavi.user.core.UserCenter;
import com.ellaza.android.trybuynavi.user.core.UserCenter.ForgotPasswordResult;
import com.ellaza.android.trybuynavi.user.core.UserCenter.LoginResult;
import com.ellaza.android.trybuynavi.user.core.UserCenter.RegisterResult;

/**
 * 提交用户表单，把结果作为界面动作发回：
 * 登录成功 USER_LOGIN_SUCCEED，注册成功 USER_REGISTER_SUCCEED，找回密码成功 USER_FINDPWD_SUCCEED；
 * 三者失败都发界面读的 USER_LOGIN_FAILD，arg1 为登录页的提示类型
 * （2 账号不存在或账号填写有误，3 密码错误或密码填写有误，1 其他错误）
 */
public class UserSubmitTask extends AsynchTask {

	public UserSubmitTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
	}

	@Override
	protected void doTask() {
		switch (funcPara.actionType) {
		case UserAction.USER_LOGIN_SUBMIT:
			// The payload must be a LoginFormBean; any other type throws ClassCastException here.
			UserCenter.loginSubmit((LoginFormBean) funcPara.getObj(), new UserCenter.LoginListener() {
				@Override
				public void onComplete(LoginResult result) {
					// The caller chooses the success action, so one mapping serves all three
					// forms.
					replyResult(result.getResultCode(), UserAction.USER_LOGIN_SUCCEED);
				}
			});
			break;
		case UserAction.USER_REGISTER_SUBMIT:
			UserCenter.registerSubmit((RegisterFormBean) funcPara.getObj(), new UserCenter.RegisterListener() {
				@Override
				public void onComplete(RegisterResult result) {
					int code = result.getResultCode();
					// 已存在的账号与"账号不存在"同码，按其他错误提示
					replyResult(code == RegisterResult.RESULT_CODE_ACCOUNT_EXIST ? RegisterResult.RESULT_CODE_ERROR : code,
							UserAction.USER_REGISTER_SUCCEED);
				}
			});
			break;
		case UserAction.USER_FINDPWD_SUBMIT:
			UserCenter.forgotPasswordSubmit((ForgotPasswordFormBean) funcPara.getObj(),
					new UserCenter.ForgotPasswordListener() {
						@Override
						public void onComplete(ForgotPasswordResult result) {
							replyResult(result.getResultCode(), UserAction.USER_FINDPWD_SUCCEED);
						}
					});
			break;
		default:
			break;
		}
	}

	private void replyResult(int code, int succeed) {
		// Codes from all three forms are checked against LoginResult's constants; a register or
		// forgot-password code gets prompt 2 or 3 only if it equals one of those values.
		if (code == LoginResult.RESULT_CODE_SUCCESS) {
			reply(succeed, 0);
		} else if (code == LoginResult.RESULT_CODE_ACCOUNT_INEXISTENCE
				|| code == LoginResult.RESULT_CODE_ACCOUNT_ERROR) {
			reply(UserAction.USER_LOGIN_FAILD, 2);
		} else if (code == LoginResult.RESULT_CODE_PASSWORD_WRONG
				|| code == LoginResult.RESULT_CODE_PASSWORD_ERROR) {
			reply(UserAction.USER_LOGIN_FAILD, 3);
		} else {
			// Anything unmatched, including codes not listed here, gets the generic prompt 1.
			reply(UserAction.USER_LOGIN_FAILD, 1);
		}
	}

	private void reply(int actionType, int type) {
		ViewPara vp = new ViewPara();
		vp.setActionType(actionType);
		// arg1 carries the prompt type; a success sends 0.
		vp.arg1 = type;
		sendAction(vp);
	}
}
