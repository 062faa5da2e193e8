/*
 * Base class for sync listeners, with empty complete and progress callbacks to override, plus a
 * static helper that folds the outcome codes of several tasks into one.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import java.util.List;

public abstract class SynchroCenterObserver {
	public void complete(List<SynchroTaskAbs> synchroTaskList) {
		
	}
	
	public void progress(double d) {
		
	}
	
	// Combined outcome: -2 outranks 1, which outranks -1, which outranks 0
	public static int finalOutcomeCode(List<SynchroTaskAbs> synchroTaskList) {
		// An empty list yields 0. For example, codes -1, 1, 0 give 1, and codes 1, -2 give -2.
		int result = 0;
		for (SynchroTaskAbs st : synchroTaskList) {
			if (st.getOutcomeCode() == -2) {
				result = -2;
			} else if (st.getOutcomeCode() == 1) {
				if (result != -2) {
					result = 1;
				}
			} else if (st.getOutcomeCode() == -1 && result != 1) {
				if (result != -2) {
					result = -1;
				}
			}
		}
		return result;
	}
}
