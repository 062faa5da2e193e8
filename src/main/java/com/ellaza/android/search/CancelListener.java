/*
 * A callback with one method, cancel, for stopping a request in progress.
 */
package com.ellaza.android.search;

/**
 * 取消请求
 */
public interface CancelListener {
	void cancel();
}
