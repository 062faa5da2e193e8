/*
 * Holds a process-wide key-value map and a counter for task keys; every method locks the class.
 */
package com.ellaza.android.framework;

import java.util.HashMap;

/**
 * 进程内共享数据，以及异步任务的编号
 */
public class Global {

	private static final HashMap<String, Object> data = new HashMap<String, Object>();
	private static int lastATaskKey = 0;

	public static synchronized void addData(String key, Object value) {
		data.put(key, value);
	}

	public static synchronized void clearData() {
		data.clear();
	}

	/**
	 * 每次返回一个新的正数编号；-1留给调用者表示"无任务"
	 */
	public static synchronized int generateATaskKey() {
		if (lastATaskKey == Integer.MAX_VALUE) {
			// At Integer.MAX_VALUE the counter resets, so the next key is 1 and keys stay positive
			// instead of overflowing.
			lastATaskKey = 0;
		}
		return ++lastATaskKey;
	}
}
