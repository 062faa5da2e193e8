/*
 * Sends a task's completion to each registered observer, holding the observer list's lock so
 * registrations cannot change during the loop.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import android.database.Observable;

public class SynchroTaskObservable extends Observable<SynchroTaskObserver> {
	public void complete(SynchroTaskAbs synchroTask) {
		synchronized (mObservers) {
			for (final SynchroTaskObserver observer : mObservers) {
				observer.complete(synchroTask);
			}
		}
	}
}
