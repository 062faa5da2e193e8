/*
 * Every change to the observed content becomes an empty message with what 0 on the given Handler,
 * which also delivers the observer's own callbacks.
 */
package com.ellaza.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * 短信库变化时通知 Handler（what 为 0）.
 */
public class SMSObserver extends ContentObserver {

	private Handler mHandler;

	public SMSObserver(Handler handler, Context context) {
		super(handler);
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		mHandler.sendEmptyMessage(0);
	}
}
