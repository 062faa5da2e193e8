/*
 * Holder for a logged-in user's uid, token, account and password, set only in the constructor; the
 * password has no getter, and UserInfoStorage builds the bean with a null password.
 */
package com.ellaza.android.trybuynavi.user.bean;

/**
 * 已登录用户的信息（登录后由服务器分配uid和令牌）
 */
public class UserInfoBean {

    private String uid;
    private String token;
    private String account;
    private String password;

    public UserInfoBean(String uid, String token, String account, String password) {
        this.uid = uid;
        this.token = token;
        this.account = account;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

}
