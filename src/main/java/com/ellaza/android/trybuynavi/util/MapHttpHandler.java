package com.ellaza.android.trybuynavi.util;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

import org.json.JSONObject;

/**
 * 新版联网请求. A refused request whose body is a JSON object with a numeric "code" (the user
 * centre's 1001, 1002, 1004, 1006, 1070 ...) is reported under that code instead of the HTTP status.
 */
public class MapHttpHandler extends HttpHandler {

	private static final String TASK_TAG = "MapTask";

	public MapHttpHandler(Context context) {
		super(TASK_TAG, context);
	}

	@Override
	protected int getResponseCode(int statusCode, byte[] body) {
		if (statusCode != 200 && body != null) {
			try {
				JSONObject json = new JSONObject(new String(body, "UTF-8"));
				if (json.has("code")) {
					return json.getInt("code");
				}
			} catch (Exception e) {
				// not a coded answer: keep the status
			}
		}
		return statusCode;
	}
}
