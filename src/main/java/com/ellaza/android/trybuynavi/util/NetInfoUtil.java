/*
 * Keeps one process-wide object that listens for connectivity broadcasts and relays each one to
 * registered listeners, while status queries read the active network from ConnectivityManager on
 * every call. getInstance registers the receiver on first use; uninitInstance unregisters it and
 * drops the instance, so a later getInstance starts fresh with no listeners.
 */
package com.ellaza.android.trybuynavi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * 网络连接状态：是否联网、是否WiFi；网络变化时通知监听者。单例，在应用上下文上注册广播。
 */
public class NetInfoUtil {

	public enum enumNetType {
		None, Wifi, Mobile
	}

	public interface OnNetstateChangedListener {
		public void onNetstateChanged(NetInfoUtil sender);
	}

	private static NetInfoUtil instance = null;

	private final Context context;
	private final ArrayList<OnNetstateChangedListener> listeners = new ArrayList<OnNetstateChangedListener>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<OnNetstateChangedListener> copy;
			// Listeners are copied under the lock and called outside it, so a listener may add
			// others during its callback without disturbing the loop.
			synchronized (listeners) {
				copy = new ArrayList<OnNetstateChangedListener>(listeners);
			}
			for (OnNetstateChangedListener l : copy) {
				l.onNetstateChanged(NetInfoUtil.this);
			}
		}
	};

	private NetInfoUtil(Context context) {
		this.context = context;
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static synchronized NetInfoUtil getInstance() {
		if (instance == null) {
			instance = new NetInfoUtil(FrameHelper.getAppContext());
		}
		return instance;
	}

	public static synchronized void uninitInstance() {
		if (instance != null) {
			instance.context.unregisterReceiver(instance.receiver);
			instance = null;
		}
	}

	public void addListener(OnNetstateChangedListener listener) {
		synchronized (listeners) {
			// Null and already-present listeners, compared by equals, are ignored, so each is
			// notified once per broadcast.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	private NetworkInfo getActiveInfo() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isNetLinked() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiLinked() {
		return getNetType() == enumNetType.Wifi;
	}

	public enumNetType getNetType() {
		NetworkInfo info = getActiveInfo();
		if (info == null || !info.isConnected()) {
			return enumNetType.None;
		}
		// Any connected type other than WiFi is reported as Mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? enumNetType.Wifi : enumNetType.Mobile;
	}
}
