/*
 * Stand-in for the offline speech engine's listener (com.ellaza.android.aitalk), which can't be
 * had. Called members only: engine messages (785: recognition of what was heard starts) and the
 * result of one listening.
 */
package com.ellaza.android.aitalk;

public interface MAitalkListener {
	void onReceiveMessage(int msgCode);

	void onResult(MAitalkResult result);
}
