/*
 * Both callbacks default to doing nothing; UserEventCenter passes the bean of the user concerned.
 */
package com.ellaza.android.trybuynavi.user.model;

import com.ellaza.android.trybuynavi.user.bean.UserInfoBean;

/**
 * 用户登录、注销事件监听，子类只重写关心的事件
 */
public abstract class UserListener {

    public void onLogin(UserInfoBean user) {
    }

    public void onLogout(UserInfoBean user) {
    }

}
