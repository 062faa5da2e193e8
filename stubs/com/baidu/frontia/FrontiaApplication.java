/*
 * Stand-in for the Baidu Frontia push SDK, which no registry serves. Called members only: the
 * application hands it its context at start; no push service runs.
 */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	private static Context appContext;

	public static void initFrontiaApplication(Context context) {
		appContext = context;
	}
}
