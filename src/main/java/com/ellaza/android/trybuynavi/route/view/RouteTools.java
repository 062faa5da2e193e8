/*
 * Keeps one shared loading dialog for the route module in a static field; true shows it and false
 * hides it.
 */
package com.ellaza.android.trybuynavi.route.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.ellaza.android.trybuynavi.R;

/**
 * 路线模块的界面工具
 */
public class RouteTools {
	private static ProgressDialog progressDialog;

	/**
	 * 显示或关闭"加载中"进度框；同一时间只有一个
	 */
	public static void isProgressVisible(Context context, boolean visible) {
		if (visible) {
			// A show call while the dialog is up is ignored, so repeated show calls stack nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				return;
			}
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.route_loading));
			progressDialog.setCancelable(true);
			try {
				progressDialog.show();
			} catch (Exception e) {
				// the window is gone
				progressDialog = null;
			}
		} else if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// the window is gone
			}
			// The field is cleared even if dismiss fails, so the next show builds a new dialog.
			progressDialog = null;
		}
	}
}
