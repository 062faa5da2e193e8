/*
 * Lazily created singleton that turns the system's media mount, unmount, removal and eject
 * broadcasts into calls on registered listeners. getInstance builds it on the application context
 * and registers the broadcast receiver immediately. unInitInstance unregisters the receiver and
 * drops the instance, so the next getInstance registers afresh. Listeners are kept in a list
 * guarded by its own lock. The receiver notifies a copy of that list, passing this instance as
 * sender.
 */
package com.ellaza.android.trybuynavi.util.sdcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ellaza.android.trybuynavi.util.FrameHelper;

import java.util.ArrayList;

/**
 * SD卡插拔的监听：收到挂载状态广播后通知各监听者。单例，在应用上下文上注册广播。
 */
public class SdcardUtil {

	public interface OnSdcardChangedListener {
		public void onSdcardChanged(SdcardUtil sender);
	}

	private static SdcardUtil instance = null;

	private final Context context;
	private final ArrayList<OnSdcardChangedListener> listeners = new ArrayList<OnSdcardChangedListener>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copying under the lock lets listeners be added during delivery and keeps the
			// listener calls outside the lock.
			ArrayList<OnSdcardChangedListener> copy;
			synchronized (listeners) {
				copy = new ArrayList<OnSdcardChangedListener>(listeners);
			}
			for (OnSdcardChangedListener l : copy) {
				l.onSdcardChanged(SdcardUtil.this);
			}
		}
	};

	private SdcardUtil(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI for the mount point, so without this scheme the
		// filter would match none of them.
		filter.addDataScheme("file");
		context.registerReceiver(receiver, filter);
	}

	public static synchronized SdcardUtil getInstance() {
		if (instance == null) {
			// Uses the application context so the receiver is not tied to any one activity's
			// lifetime.
			instance = new SdcardUtil(FrameHelper.getAppContext());
		}
		return instance;
	}

	public static synchronized void unInitInstance() {
		if (instance != null) {
			// Must unregister on the same context it registered with, which is why the context is
			// kept in a field.
			instance.context.unregisterReceiver(instance.receiver);
			instance = null;
		}
	}

	public void addListener(OnSdcardChangedListener listener) {
		synchronized (listeners) {
			// Null and duplicate listeners are ignored, so each listener is called once per
			// broadcast.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
}
