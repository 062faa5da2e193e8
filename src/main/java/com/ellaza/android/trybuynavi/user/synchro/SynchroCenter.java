/*
 * Runs one sync round over favorite, often-used address, history and search tasks and reports it
 * to registered observers. start() creates fresh tasks, hooks a completion callback onto each and
 * starts them. Each callback raises the completion count and reports progress; when the count
 * reaches the list size, allComplete() saves the sync time on success, resets the state and
 * notifies observers. isRunning blocks a second start until the round ends.
 */
package com.ellaza.android.trybuynavi.user.synchro;

import com.ellaza.android.mapbarmap.user.synchro.favorite.FavoriteSynchroTask;
import com.ellaza.android.mapbarmap.user.synchro.favorite.HistorySynchroTask;
import com.ellaza.android.mapbarmap.user.synchro.favorite.OftenAddressSynchroTask;
import com.ellaza.android.mapbarmap.user.synchro.favorite.SearchSynchroTask;
import com.ellaza.android.mapbarmap.user.synchro.favorite.SynchroCenterObservable;
import com.ellaza.android.mapbarmap.user.synchro.favorite.SynchroCenterObserver;
import com.ellaza.android.mapbarmap.user.synchro.favorite.SynchroTaskAbs;
import com.ellaza.android.mapbarmap.user.synchro.favorite.SynchroTaskObserver;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步器，用来同步收藏地点、常用地址、历史及搜索记录
 * 正在同步时不会再次启动同步
 */
public class SynchroCenter {
	private static SynchroCenter instance = null;

	private final SynchroCenterObservable mSynchroCenterObservable = new SynchroCenterObservable();

	private List<SynchroTaskAbs> mTaskList = new ArrayList<SynchroTaskAbs>();

	/**
	 * Tasks in mTaskList that have reported completion; compared with the list size to detect the
	 * end of a round.
	 */
	private int mCompleteTaskCount = 0;

	private boolean isRunning = false;
	
	private long synchroStartTime = 0L;

	private SynchroCenter() {

	}

	public static synchronized SynchroCenter getInstance() {
		if (instance == null) {
			instance = new SynchroCenter();
		}
		return instance;
	}

	public void registerObservable(SynchroCenterObserver observer) {
		mSynchroCenterObservable.registerObserver(observer);
	}

	public void unregisterObservable(SynchroCenterObserver observer) {
		mSynchroCenterObservable.unregisterObserver(observer);
	}

	private void allComplete() {

		int finalOutcomeCode = SynchroCenterObserver.finalOutcomeCode(mTaskList);
		
		// The last sync time is stored only when the combined outcome code is 0.
		if (finalOutcomeCode == 0) {
			UserInfoStorage.saveUserSynchroTime(System.currentTimeMillis());
		}
		
		// State is reset and isRunning cleared before observers are notified, so an observer
		// calling start() gets a fresh list and a zero count.
		List<SynchroTaskAbs> temp = mTaskList;

		mTaskList = new ArrayList<SynchroTaskAbs>();
		mCompleteTaskCount = 0;
		
		setRunning(false);

		mSynchroCenterObservable.complete(temp);

		// 刷新
		NaviApplication.getHandler().post(new Runnable() {

			@Override
			public void run() {
				NaviManager.getNaviManager().updateMyPois();
			}
		});
	}

	private void progress(double percent) {
		mSynchroCenterObservable.progress(percent);
	}

	private void addTask(SynchroTaskAbs synchroTask) {
		mTaskList.add(synchroTask);
		synchroTask.registerSynchroTaskObservable(new SynchroTaskObserver() {
			@Override
			public void complete(SynchroTaskAbs synchroTask) {
				SynchroCenter.this.completeTask();
			}
		});
	}

	private void completeTask() {
		mCompleteTaskCount++;
		// Example: with four tasks the second completion reports 2 / 4 = 0.5; the double cast
		// avoids integer division, which would give 0.
		progress((double) mCompleteTaskCount / mTaskList.size());
		if (mCompleteTaskCount == mTaskList.size()) {
			allComplete();
		}
	}

	public void start() {
		if (!isRunning()) {
			setRunning(true);
			setSynchroStartTime(System.currentTimeMillis());
			addTask(new FavoriteSynchroTask());
			addTask(new OftenAddressSynchroTask());
			addTask(new HistorySynchroTask());
			addTask(new SearchSynchroTask());
			progress(0);

			// All four tasks are added before any is started, so a task that finishes at once
			// cannot make the count equal a partial list size.
			for (SynchroTaskAbs st : mTaskList) {
				st.start();
			}
		}
	}
	
	public boolean isRunning() {
		return isRunning;
	}

	private void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public long getSynchroStartTime() {
		return synchroStartTime;
	}

	public void setSynchroStartTime(long synchroStartTime) {
		this.synchroStartTime = synchroStartTime;
	}
}
