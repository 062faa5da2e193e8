/*
 * Sends a one-off POST to the user-center logout endpoint when a user logs out, through
 * UserHttpHandler, so a token header is added if UserCenter still returns a token at setRequest
 * time.
 */
package com.ellaza.android.trybuynavi.user.synchro;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.user.bean.UserInfoBean;
import com.ellaza.android.trybuynavi.user.model.UserListener;
import com.ellaza.android.trybuynavi.user.net.UserHttpHandler;

/**
 * 附带发送退出登录信息监听器
 * 
 */
public class LogoutRequestListener extends UserListener {
	@Override
    public void onLogout(UserInfoBean user) {
		UserHttpHandler httpHandler = new UserHttpHandler(NaviApplication.getInstance());
		httpHandler.setRequest("https://uc.navivendor.example/user/logout", HttpHandler.HttpRequestType.POST);
		httpHandler.setCache(HttpHandler.CacheType.NOCACHE);
		httpHandler.setGzip(false);
		// The listener body is empty, so nothing here reacts to the server's answer or to a failed
		// request.
		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int code, String message, byte[] response) {
			}
		});
		httpHandler.execute();
    }
}
