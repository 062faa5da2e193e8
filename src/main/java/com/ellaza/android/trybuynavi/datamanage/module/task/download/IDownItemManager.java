package com.ellaza.android.trybuynavi.datamanage.module.task.download;

/**
 * The download queue's events: a package's download started, moved on, ended (completed or
 * not), or was stopped by the user.
 */
public interface IDownItemManager {
	interface OnDownloadChangedListener {
		void onStartDownLoad(DownloadItem sender);

		void onCompeletedDownLoad(DownloadItem sender, boolean is);

		void onChangedDownLoad(DownloadItem sender);

		void onUserKillDownLoad(DownloadItem sender);
	}
}
