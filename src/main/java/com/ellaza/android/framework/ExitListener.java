/*
 * Declares one method, onExit, with no arguments and no result.
 */
package com.ellaza.android.framework;

/**
 * 框架退出完成时的回调
 */
public interface ExitListener {
	void onExit();
}
