/*
 * Base for one step of a sync task; subclasses implement start() using the owning task.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

/**
 * 同步用户收藏夹
 */
public abstract class SynchroStep {
	protected SynchroTaskAbs synchroTask = null;

	public SynchroStep(SynchroTaskAbs synchroTask){
		this.synchroTask = synchroTask;
	}
	public abstract void start();
}
