/*
 * Receives a broadcast and tells the NaviDataDownload activity to unzip, but only when the
 * broadcast's extra names a package starting with "com.ellaza.android".
 */
package com.ellaza.android.trybuynavi.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpZipBroadcastReceiver extends BroadcastReceiver {
	
	private final String targetPackage = "com.ellaza.android";

	/**
	 * Action of broadcast.
	 */
	public final static String BROADCAST_ACTION = "com.ellaza.rsf.upzip";

	/**
	 * Category of broadcast.
	 */
	public final static String BROADCAST_CATEGORY = "mapbarTargetPackage";
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The context must be a NaviDataDownload. Any other registering context throws
		// ClassCastException here.
		NaviDataDownload rActivity = (NaviDataDownload)context;
		String packageName = intent.getStringExtra(BROADCAST_CATEGORY);
		// A missing extra gives null and is ignored, as is a package outside the prefix.
		if (packageName != null && packageName.startsWith(targetPackage)) {
			rActivity.upZip();
		}

	}

}
