package com.ellaza.android.trybuynavi.datamanage.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.qihoo360.mobilesafe.service.IBDCooperationService;

import java.io.File;

/**
 * The security app offered for battery saving during navigation: where its installer comes
 * from, whether it has been downloaded, installing it, and asking its service for the
 * navigation battery mode.
 */
public class DownLoadQhUtil {
	public static String urls = "http://download.vendor.example/360MobileSafe.apk";
	public static String mSecret = "SECRET_PLACEHOLDER";
	private static final String BATTERY_MODE = "-10,-10,0,-10,-10,-10,0,0";

	private static File getApk() {
		return new File(Environment.getExternalStorageDirectory() + "/download", "360MobileSafe_complete.apk");
	}

	public static boolean isDownloadQihu() {
		return getApk().exists();
	}

	public static void installApk(Context context) {
		File apkfile = getApk();
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/** True when the service took every part of the mode (each result 0). */
	public static boolean setBatteryMode(IBDCooperationService service, Context context) {
		if (service == null) {
			return false;
		}
		try {
			int[] results = service.setBatteryMode(mSecret, BATTERY_MODE.split(","));
			if (results == null) {
				return false;
			}
			for (int r : results) {
				if (r != 0) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
