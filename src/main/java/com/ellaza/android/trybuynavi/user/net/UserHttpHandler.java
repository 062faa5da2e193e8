/*
 * Builds user-center HTTP requests on top of MapHttpHandler: setRequest lets the parent set the
 * URL and method first, then adds the current login token as a "token" header.
 */
package com.ellaza.android.trybuynavi.user.net;

import android.content.Context;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.user.core.UserCenter;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;

/**
 * 用户中心接口公用请求类
 *
 */
public class UserHttpHandler extends MapHttpHandler {
	
	public final static String DOMAIN = "uc.navivendor.example";
	public final static String DOMAIN_HTTPS = "uc.navivendor.example";
	
	public UserHttpHandler(Context context) {
		super(context);
	}

	@Override
	public void setRequest(String url, HttpHandler.HttpRequestType request) {
		super.setRequest(url, request);
		String token = UserCenter.getToken();
		// When StringUtil.isNull reports no token, the request goes out with no token header.
		if (!StringUtil.isNull(token)) {			
			this.setHeader("token", token);
		}
	}
}
