package com.ellaza.android.trybuynavi.datamanage.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;

/**
 * Asks before a download: whether to fetch the base data when it is missing or out of date,
 * and whether to download over a mobile network.
 */
public class DataUpdateAlert {
	public interface OnLoadResultListener {
		void onResult(boolean isOk);
	}

	/**
	 * The base files (resource, map base, navi base) are missing or older than the catalogue.
	 * getBaseData holds the map and navi base together (getMapBaseData's navi half is a
	 * placeholder that stays in state 0).
	 */
	public static boolean canUpdateBase() {
		BaseDataPackage[] bases = { DataManager.getBaseResource(), DataManager.getBaseData() };
		for (BaseDataPackage p : bases) {
			if (p.isUpdate() || p.getMapDataItem().getState() == 0 || p.getNaviDataItem().getState() == 0) {
				return true;
			}
		}
		return false;
	}

	private static void ask(Context context, String message, final OnLoadResultListener listener) {
		new AlertDialog.Builder(context).setTitle("友情提示").setMessage(message)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onResult(true);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onResult(false);
					}
				}).show();
	}

	public static void showLoadBaseData(Context context, OnLoadResultListener listener) {
		ask(context, "基础数据需要下载或更新，是否现在下载？", listener);
	}

	/** On Wi-Fi the answer is yes at once; on another network the user is asked. */
	public static void canLoadData(Context context, OnLoadResultListener listener) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			listener.onResult(true);
		} else {
			ask(context, "您好，您当前的联网方式为手机网络！是否继续下载？", listener);
		}
	}
}
