/*
 * Abstract sync task that runs through subclass-defined steps, keeps an outcome code and tells
 * registered observers when it is done. start() only delegates to nextStep(). The protected step
 * counter and outcome setter are for subclasses, and complete() forwards the given task to every
 * observer.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

/**
 * 同步用户收藏夹
 */
public abstract class SynchroTaskAbs  {
	public static final int OUTCOME_CODE_SUCCEED = 0;
	public static final int OUTCOME_CODE_ERROR = -1;
	public static final int OUTCOME_CODE_TOKEN = -2;
	public static final int OUTCOME_CODE_OVERFLOW = 1;
	
	private final SynchroTaskObservable mTaskObservable = new SynchroTaskObservable();
	/**
	 * Starts as ERROR, so a task that never sets a code reports failure.
	 */
	private int mOutcomeCode = OUTCOME_CODE_ERROR;
	
	protected int step = 0;
	 
	public void registerSynchroTaskObservable(SynchroTaskObserver observer) {
		mTaskObservable.registerObserver(observer);
	}

	public void unregisterSynchroTaskObservable(SynchroTaskObserver observer) {
		mTaskObservable.unregisterObserver(observer);
	}
	
	public void complete(SynchroTaskAbs synchroTask){
		mTaskObservable.complete(synchroTask);
	}
	
	public void start(){
		nextStep();
	}
	protected abstract void nextStep();
	
	public int getOutcomeCode() {
		return mOutcomeCode;
	}
	protected void setOutcomeCode(int outcomeCode) {
		this.mOutcomeCode = outcomeCode;
	}
	
}
