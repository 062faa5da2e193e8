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
 * 登录成功 USER_LOGIN_SUCCEED；失败 USER_LOGIN_FAILD，arg1 为界面提示类型
 * （2 账号不存在或账号填写有误，3 密码错误或密码填写有误，1 其他错误）；
 * 注册成功 USER_REGISTER_SUCCEED、失败 USER_REGISTER_FAILD；
 * 找回密码成功 USER_FINDPWD_SUCCEED、失败 USER_FINDPWD_FAILD
 */
public class UserSubmitTask extends AsynchTask {

	public UserSubmitTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
	}

	@Override
	protected void doTask() {
		switch (funcPara.actionType) {
		case UserAction.USER_LOGIN_SUBMIT:
			UserCenter.loginSubmit((LoginFormBean) funcPara.getObj(), new UserCenter.LoginListener() {
				@Override
				public void onComplete(LoginResult result) {
					int code = result.getResultCode();
					if (code == LoginResult.RESULT_CODE_SUCCESS) {
						reply(UserAction.USER_LOGIN_SUCCEED, 0);
					} else if (code == LoginResult.RESULT_CODE_ACCOUNT_INEXISTENCE
							|| code == LoginResult.RESULT_CODE_ACCOUNT_ERROR) {
						reply(UserAction.USER_LOGIN_FAILD, 2);
					} else if (code == LoginResult.RESULT_CODE_PASSWORD_WRONG
							|| code == LoginResult.RESULT_CODE_PASSWORD_ERROR) {
						reply(UserAction.USER_LOGIN_FAILD, 3);
					} else {
						reply(UserAction.USER_LOGIN_FAILD, 1);
					}
				}
			});
			break;
		case UserAction.USER_REGISTER_SUBMIT:
			UserCenter.registerSubmit((RegisterFormBean) funcPara.getObj(), new UserCenter.RegisterListener() {
				@Override
				public void onComplete(RegisterResult result) {
					int code = result.getResultCode();
					reply(code == RegisterResult.RESULT_CODE_SUCCESS ? UserAction.USER_REGISTER_SUCCEED
							: UserAction.USER_REGISTER_FAILD, 0);
				}
			});
			break;
		case UserAction.USER_FINDPWD_SUBMIT:
			UserCenter.forgotPasswordSubmit((ForgotPasswordFormBean) funcPara.getObj(),
					new UserCenter.ForgotPasswordListener() {
						@Override
						public void onComplete(ForgotPasswordResult result) {
							int code = result.getResultCode();
							reply(code == ForgotPasswordResult.RESULT_CODE_SUCCESS ? UserAction.USER_FINDPWD_SUCCEED
									: UserAction.USER_FINDPWD_FAILD, 0);
						}
					});
			break;
		default:
			break;
		}
	}

	private void reply(int actionType, int type) {
		ViewPara vp = new ViewPara();
		vp.setActionType(actionType);
		vp.arg1 = type;
		sendAction(vp);
	}
}
