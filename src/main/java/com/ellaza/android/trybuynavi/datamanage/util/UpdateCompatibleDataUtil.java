/*
 * Shows the startup notice for warn codes 1 to 3. On the update button it sends the data list
 * action carrying the code, so the list page can start the matching download.
 */
package com.ellaza.android.trybuynavi.datamanage.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.map.view.MapViewEvent;

/**
 * 启动时数据与软件版本不兼容的提示（DataManager.warn()：1 基础数据过旧，2 电子眼数据过旧，3 两者）。
 * 选“更新”打开数据列表（DataAction 1001，arg1 10，arg2 为提示号），由列表页开始下载对应数据
 */
public class UpdateCompatibleDataUtil {
	private static UpdateCompatibleDataUtil mInstance;

	private final Context mContext;
	private MapViewEvent mViewEvent;

	private UpdateCompatibleDataUtil(Context context) {
		mContext = context;
	}

	public static synchronized UpdateCompatibleDataUtil getInstance(Context context) {
		// A new context replaces the instance but carries over the view event, so a setViewEvent
		// made earlier still reaches the data page.
		if (mInstance == null || mInstance.mContext != context) {
			MapViewEvent viewEvent = mInstance == null ? null : mInstance.mViewEvent;
			mInstance = new UpdateCompatibleDataUtil(context);
			mInstance.mViewEvent = viewEvent;
		}
		return mInstance;
	}

	public void setViewEvent(MapViewEvent viewEvent) {
		mViewEvent = viewEvent;
	}

	public void update(final int warn) {
		String message;
		switch (warn) {
		case 1:
			message = "您的基础数据版本过旧，与当前软件不兼容，请更新基础数据。";
			break;
		case 2:
			message = "您的电子眼数据版本过旧，与当前软件不兼容，请更新电子眼数据。";
			break;
		case 3:
			message = "您的基础数据和电子眼数据版本过旧，与当前软件不兼容，请更新数据。";
			break;
		// Any other code, including 0, shows no dialog.
		default:
			return;
		}
		new AlertDialog.Builder(mContext).setTitle("数据更新提示").setMessage(message)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Without a view event the button only closes the dialog.
						if (mViewEvent != null) {
							ViewPara vp = new ViewPara();
							vp.setActionType(1001);
							vp.arg1 = 10;
							vp.arg2 = warn;
							mViewEvent.sendActionAndPushHistory(vp, DataAction.class);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
