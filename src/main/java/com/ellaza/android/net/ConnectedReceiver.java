/*
 * Holds a single receiver that can be shared through getInstance, and hands out the
 * ConnectivityManager it looked up once. On each connectivity broadcast it reads the active
 * network and logs its type name, or "none".
 */
package com.ellaza.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络连接状态监听: one instance, registered for connectivity changes on the application context
 * from getInstance until destroy.
 */
public class ConnectedReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectedReceiver";
	private static ConnectedReceiver sInstance;

	private final Context mContext;
	private final ConnectivityManager mConnMgr;

	private ConnectedReceiver(Context context) {
		// Falls back to the given context only when getApplicationContext returns null.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized ConnectedReceiver getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConnectedReceiver(context);
			// Registration happens only when the instance is created, so later calls with other
			// contexts neither register again nor change mContext.
			sInstance.mContext.registerReceiver(sInstance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		return sInstance;
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnMgr;
	}

	public void destroy() {
		synchronized (ConnectedReceiver.class) {
			// Only the current instance clears the singleton and unregisters, so a second destroy
			// on the same object does nothing.
			if (sInstance == this) {
				sInstance = null;
				try {
					mContext.unregisterReceiver(this);
				} catch (IllegalArgumentException e) {
					// not registered
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Logs "none" when mConnMgr is null, when there is no active network, or when the network
		// is not connected.
		NetworkInfo info = mConnMgr == null ? null : mConnMgr.getActiveNetworkInfo();
		Log.i(TAG, "network " + (info != null && info.isConnected() ? info.getTypeName() : "none"));
	}
}
