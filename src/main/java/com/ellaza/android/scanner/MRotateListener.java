package com.ellaza.android.scanner;

/**
 * 方向变化监听
 */
public interface MRotateListener {
	/** @param rotation 当前朝向(度) */
	public void onRotateChanged(float rotation);
}
