/*
 * Declares the integer action codes for the user module: login, register, password recovery and
 * logout. The controller itself handles none of them and passes every ActPara straight to the
 * framework base class.
 */
package com.ellaza.android.trybuynavi.user.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;
import com.ellaza.android.framework.struct.ActPara;

@SuppressWarnings("UnusedDeclaration")
public class UserAction extends ActionControlAbs {

    /* 登录 */
    public static final int USER_LOGIN = 0x1000;
    /**
     * Codes follow a pattern: 0x10xx opens a screen and 0x20xx submits its form. The 0x3000,
     * 0x4000 and 0x5000 ranges report success (xx00) or failure (xx01) for login, register and
     * find-password.
     */
    public static final int USER_LOGIN_SUBMIT = 0x2000;
    public static final int USER_LOGIN_SUCCEED = 0x3000;
    public static final int USER_LOGIN_FAILD = 0x3001;

    /* 注册 */
    public static final int USER_REGISTER = 0x1001;
    public static final int USER_REGISTER_SUBMIT = 0x2001;
    public static final int USER_REGISTER_SUCCEED = 0x4000;
    public static final int USER_REGISTER_FAILD = 0x4001;

    /* 忘记密码 */
    public static final int USER_FINDPWD = 0x1003;
    public static final int USER_FINDPWD_SUBMIT = 0x2002;
    public static final int USER_FINDPWD_SUCCEED = 0x5000;
    public static final int USER_FINDPWD_FAILD = 0x5001;

    /* 注销 */
    public static final int USER_EXITS = 0x50021;

    public UserAction(IViewHandle viewHandle, IModuleHandle functionHandle) {
        super(viewHandle, functionHandle);
    }

    @Override
    public void action(ActPara actPara) {
        super.action(actPara);
    }
}
