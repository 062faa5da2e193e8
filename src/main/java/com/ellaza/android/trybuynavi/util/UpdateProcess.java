/*
 * Asks the update server for the newest version with a POST through NaviHttpHandler and compares
 * it with this package's versionName. The listener decodes the binary answer with parse; a
 * different version opens a dialog whose OK opens the download address and whose Cancel stores a
 * time one day ahead in the default preferences. Failure and up-to-date toasts appear only for a
 * manual check.
 */
package com.ellaza.android.trybuynavi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.trybuynavi.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 软件升级检查：向升级地址询问最新版本（与旧版地图相同的应答格式：跳过2字节，4字节安装包大小，
 * 跳过11字节，1字节项数，每项2字节长度、1字节键、内容；第2项为版本号（"V"加versionName，同旧版），第3项为下载地址）。
 * 有新版本时询问是否下载，选“以后”则一天内不再提示（UPDATE_SHOW_DATETIME）。
 */
public class UpdateProcess {

	/**
	 * One day in milliseconds, added to the current time when the user postpones.
	 */
	private static final long POSTPONE = 24L * 60 * 60 * 1000;

	private static UpdateProcess instance;

	private Context mContext;

	private UpdateProcess(Context context) {
		mContext = context;
	}

	/**
	 * One instance is kept per context object; a call with a different context replaces it, so
	 * dialogs use the latest caller's context.
	 */
	public static UpdateProcess getInstance(Context context) {
		if (instance == null || instance.mContext != context) {
			instance = new UpdateProcess(context);
		}
		return instance;
	}

	/**
	 * @param bShowResult 手动检查：无新版本或检查失败时也提示
	 */
	public void checkVersion(final boolean bShowResult) {
		NaviHttpHandler http = new NaviHttpHandler(mContext);
		http.setRequest(NaviHttpHandler.UPDATE_ADDRESS, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				// A null body, a short item or a missing version item all end in the same failure
				// toast.
				String[] info = result == null ? null : parse(result);
				if (info == null) {
					if (bShowResult) {
						DialogUtil.showToast(mContext, R.string.dialog_message79);
					}
				} else if (!info[0].equals("V" + getAppVersion())) {
					showUpdateDialog(info[1]);
				} else if (bShowResult) {
					DialogUtil.showToast(mContext, R.string.tv_text_softislatest);
				}
			}
		});
		http.execute("");
	}

	/** 返回 {版本号, 下载地址}，格式不符时返回null */
	private static String[] parse(byte[] result) {
		try {
			String version = null;
			String url = null;
			InputStream fis = new ByteArrayInputStream(result);
			fis.skip(2);
			byte[] buffer = new byte[4];
			fis.read(buffer);
			fis.skip(11);
			int count = fis.read();
			// Each item's length comes from two bytes via ByteArrayUtil.byte2Int and its one-byte
			// key is skipped; index 1 is taken as version and index 2 as address whatever their
			// keys.
			for (int i = 0; i < count; ++i) {
				buffer = new byte[2];
				if (fis.read(buffer) != 2) {
					return null;
				}
				int length = ByteArrayUtil.byte2Int(buffer);
				fis.skip(1);
				buffer = new byte[length];
				if (fis.read(buffer) != length) {
					return null;
				}
				String content = new String(buffer, "UTF-8");
				if (i == 1) {
					version = content;
				} else if (i == 2) {
					url = content;
				}
			}
			// A missing address is allowed; OK then opens nothing.
			return version == null ? null : new String[] { version, url };
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String getAppVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private void showUpdateDialog(final String url) {
		new AlertDialog.Builder(mContext).setMessage(R.string.dialog_message73)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (url != null) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
						sp.edit().putLong("UPDATE_SHOW_DATETIME", System.currentTimeMillis() + POSTPONE).commit();
					}
				}).show();
	}
}
