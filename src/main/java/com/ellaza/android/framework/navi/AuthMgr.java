package com.ellaza.android.framework.navi;

import com.ellaza.navi.License;

/**
 * Engine authorisation for a device (id and model) against a licence file, done at engine start.
 */
public class AuthMgr {
	private static String sCid, sBc;
	private static int sState = -1;

	public static void init(String cid, String bc) {
		sCid = cid;
		sBc = bc;
	}

	/** Names the licence file and checks it for the device given to init. */
	public static void setLicenseFilePath(String path) {
		sState = License.getInstance().check(sCid, sBc, path);
	}

	public static void cleanup() {
		License.getInstance().cleanupChecker();
		sState = -1;
	}
}
