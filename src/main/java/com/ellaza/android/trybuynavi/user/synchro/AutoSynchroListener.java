/*
 * Starts the shared SynchroCenter when a user logs in; start() does nothing if a sync round is
 * already running.
 */
package com.ellaza.android.trybuynavi.user.synchro;

import com.ellaza.android.trybuynavi.user.bean.UserInfoBean;
import com.ellaza.android.trybuynavi.user.model.UserListener;

/**
 * 自动同步监听器，在用户登录后触发收藏夹同步动作
 * 
 */
public class AutoSynchroListener extends UserListener {
	@Override
	public void onLogin(UserInfoBean user) {
		SynchroCenter.getInstance().start();
	}
}
