package com.ellaza.android.trybuynavi.pay.module.task;

import android.os.Build;

/**
 * The device brand (bc) and model (mc) sent to the licence and trial servers.
 */
public class MobileInfo {
	private static String sMark = Build.BRAND;
	private static String sModel = Build.MODEL;

	public static String getMark() {
		return sMark;
	}

	public static void setMark(String mark) {
		sMark = mark;
	}

	public static String getModel() {
		return sModel;
	}

	public static void setModel(String model) {
		sModel = model;
	}
}
