package com.ellaza.android.trybuynavi.datamanage.module;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;

/**
 * The status-bar notifications of data downloads, one per package (its id is the package's
 * name). An intent opened from one of them carries EXTRA_DATA, so the program opens the data
 * screen directly (START_DATA).
 */
public class DataNotificationManager {
	public static final String EXTRA_DATA = "data_notification";
	public static boolean START_DATA = false;
	private static NotificationManager sManager;

	public static void init() {
		sManager = (NotificationManager) NaviApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static int idOf(BaseDataPackage pkg) {
		return ("data:" + pkg.getProvinceName()).hashCode();
	}

	public static void closeNotify(BaseDataPackage pkg) {
		if (sManager != null && pkg != null) {
			sManager.cancel(idOf(pkg));
		}
	}

	public static boolean isDirectDataModule(Intent intent) {
		return intent != null && intent.getBooleanExtra(EXTRA_DATA, false);
	}

	/** An intent from a data notification starts the data screen and clears the notifications. */
	public static void tryCloseNotify(Intent intent) {
		START_DATA = isDirectDataModule(intent);
		if (START_DATA) {
			tryCloseSoft();
		}
	}

	public static void tryCloseSoft() {
		if (sManager != null) {
			sManager.cancelAll();
		}
	}
}
