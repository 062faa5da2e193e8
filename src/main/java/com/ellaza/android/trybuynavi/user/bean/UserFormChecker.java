/*
 * Validates account and password strings, returning 0 on pass or a negative code for the first
 * problem found.
 */
package com.ellaza.android.trybuynavi.user.bean;

import com.ellaza.android.framework.util.StringUtil;

public class UserFormChecker {

    public static final int CODE_PASS = 0;

    public static final int CODE_ACCOUNT_NONE = -10;
    public static final int CODE_ACCOUNT_FORMAT = -11;

    public static final int CODE_PASSWORD_NONE = -20;
    public static final int CODE_PASSWORD_TOO_SHORT = -21;

    public static int checkAccount(String account) {
        int result = CODE_PASS;
        if (StringUtil.isNull(account)) {
            result = CODE_ACCOUNT_NONE;
        } else {
            boolean isEmailFormat = account.matches("^[a-z0-9]+([\\.\\_]*[a-z0-9]+)*@[a-z0-9]+([\\_\\.][a-z0-9]+)+$");
            boolean isPhoneFormat = account.matches("^[0-9]{11}$");
            if (!(isEmailFormat || isPhoneFormat)) {
                result = CODE_ACCOUNT_FORMAT;
            }
        }

        return result;
    }

    public static int checkPassword(String password) {
        int result = CODE_PASS;
        if (StringUtil.isNull(password)) {
            result = CODE_PASSWORD_NONE;
        } else {
            if (password.length() < 6) {
                result = CODE_PASSWORD_TOO_SHORT;
            }
        }

        return result;
    }
}
