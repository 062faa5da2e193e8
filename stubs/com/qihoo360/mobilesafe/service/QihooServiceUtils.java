/*
 * Stand-in for 360 Mobile Safe's helper (com.qihoo360.mobilesafe.service), which no registry
 * serves. Called members only. It asks the package manager whether 360 Mobile Safe is on the
 * device and whether it offers the cooperation service; here that app is not installed, so the
 * answer is UNINSTALLED.
 */
package com.qihoo360.mobilesafe.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class QihooServiceUtils {
	private static final String PACKAGE = "com.qihoo360.mobilesafe";
	private static final String ACTION = "com.qihoo360.mobilesafe.service.BD_COOPERATION";

	public enum QihooServiceStatus {
		SUPPORT, UNSUPPORT, UNINSTALLED
	}

	public static QihooServiceStatus getQihooServiceStatus(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return QihooServiceStatus.UNINSTALLED;
		}
		if (pm.resolveService(new Intent(ACTION), 0) == null) {
			return QihooServiceStatus.UNSUPPORT;
		}
		return QihooServiceStatus.SUPPORT;
	}
}
