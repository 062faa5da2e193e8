/*
 * Holds login input and hands each field to UserFormChecker, passing its return code through
 * unchanged.
 */
package com.ellaza.android.trybuynavi.user.bean;

/**
 * 登录表单，帐号与注册时一样按小写处理
 */
public class LoginFormBean {

    private String account = null;
    private String password = null;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        // Lowercases with the default locale; a null account throws NullPointerException here.
        this.account = account.toLowerCase();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int checkAccount() {
        return UserFormChecker.checkAccount(account);
    }

    public int checkPassword() {
        return UserFormChecker.checkPassword(password);
    }

}
