/*
 * Callbacks an activity exposes for actions and for finishing itself, its parent or the app.
 */
package com.ellaza.android.trybuynavi;

public interface EventActivity {
	public void onAction(int action);
	void finishParent();
	void finishSelf();
	//退出程序
	void finishApp();
}
