/*
 * Broadcasts sync completion and progress to every registered SynchroCenterObserver, holding the
 * mObservers lock of Android's Observable during each loop.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import android.database.Observable;

import java.util.List;

/**
 * Observers are added and removed through the inherited Observable methods.
 */
public class SynchroCenterObservable extends Observable<SynchroCenterObserver> {
	public void complete(List<SynchroTaskAbs> synchroTaskList) {
		synchronized(mObservers) {  
			for(SynchroCenterObserver o : mObservers) {  
				o.complete(synchroTaskList);
			}
		}
	}
	
	public void progress(double d) {
		synchronized(mObservers) {     
            for(SynchroCenterObserver o : mObservers) {  
                o.progress(d);
            }
        } 
	}
}
