/*
 * Callback told when a sync task finishes, given that task.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

public interface SynchroTaskObserver {
	void complete(SynchroTaskAbs synchroTask);
}
