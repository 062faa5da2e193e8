/*
 * Keeps at most one DownloadItem running and a first-in first-out list of waiting ones, and moves
 * the queue on whenever an item ends or a public call changes it. Packages are matched by
 * identity, so a different object for the same province counts as a new entry. Each public change
 * calls startNext at its end, except stopAllLoads, which leaves nothing to start. The remove and
 * delete calls stop the package first, then clear the chosen halves' files and states.
 */
package com.ellaza.android.trybuynavi.datamanage.module.task.download;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseMapDataItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * The download queue: one package downloads at a time, the others wait in order. Stopping
 * pauses a package (its partial files stay), removing also drops the partial files, deleting
 * drops the loaded files as well.
 */
public class DownloadItemManager implements IDownItemManager {
	private DownloadItem mLoading;
	private final List<DownloadItem> mWaiting = new LinkedList<DownloadItem>();
	private OnDownloadChangedListener mListener;

	/**
	 * Bridges item events to the listener. onEnded frees the running slot only if the ended item
	 * still holds it, then starts the next waiting one, which keeps the queue draining.
	 */
	private final DownloadItem.Callback mCallback = new DownloadItem.Callback() {
		@Override
		public void onStarted(DownloadItem item) {
			if (mListener != null) {
				mListener.onStartDownLoad(item);
			}
		}

		@Override
		public void onChanged(DownloadItem item) {
			if (mListener != null) {
				mListener.onChangedDownLoad(item);
			}
		}

		@Override
		public void onEnded(DownloadItem item, boolean completed) {
			if (mLoading == item) {
				mLoading = null;
			}
			if (mListener != null) {
				mListener.onCompeletedDownLoad(item, completed);
			}
			startNext();
		}
	};

	public void setOnDownloadChangedListener(OnDownloadChangedListener listener) {
		mListener = listener;
	}

	public IDownItem[] getLoaddings() {
		return mLoading == null ? new IDownItem[0] : new IDownItem[] { mLoading };
	}

	public BaseDataPackage[] getWaittings() {
		BaseDataPackage[] pkgs = new BaseDataPackage[mWaiting.size()];
		for (int i = 0; i < pkgs.length; i++) {
			pkgs[i] = mWaiting.get(i).getPackage();
		}
		return pkgs;
	}

	public boolean isExsit(BaseDataPackage pkg) {
		return find(pkg) != null;
	}

	private DownloadItem find(BaseDataPackage pkg) {
		if (mLoading != null && mLoading.getPackage() == pkg) {
			return mLoading;
		}
		for (DownloadItem item : mWaiting) {
			if (item.getPackage() == pkg) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Skips packages already queued or with no pending half; each new item is marked waiting, and
	 * startNext runs once for the whole batch.
	 */
	public void startLoads(BaseDataPackage[] pkgs) {
		for (BaseDataPackage pkg : pkgs) {
			if (isExsit(pkg)) {
				continue;
			}
			if (!DownloadItem.isPending(pkg.getMapDataItem()) && !DownloadItem.isPending(pkg.getNaviDataItem())) {
				continue;
			}
			DownloadItem item = new DownloadItem(NaviApplication.getInstance(), pkg);
			item.setWaiting();
			mWaiting.add(item);
		}
		startNext();
	}

	/** Queues the base packages (resource, map base, navi base) that are not loaded yet. */
	public void startBaseLoadsWithoutNormalData() {
		startLoads(new BaseDataPackage[] { DataManager.getBaseResource(), DataManager.getMapBaseData(),
				DataManager.getNaviBaseData() });
	}

	/**
	 * start may end the item at once and call back onEnded, which re-enters here with the slot
	 * already cleared.
	 */
	private void startNext() {
		if (mLoading != null || mWaiting.isEmpty()) {
			return;
		}
		mLoading = mWaiting.remove(0);
		mLoading.start(mCallback);
	}

	/** Takes the package out of the queue; its unfinished halves are left paused. */
	private boolean stop(BaseDataPackage pkg) {
		DownloadItem item = find(pkg);
		if (item == null) {
			return false;
		}
		// A cancelled item sends no further callbacks, so the slot is cleared here and its pending
		// halves are set to 1; the caller must call startNext itself.
		if (item == mLoading) {
			item.cancel();
			mLoading = null;
		} else {
			mWaiting.remove(item);
		}
		item.setPendingState(1);
		if (mListener != null) {
			mListener.onUserKillDownLoad(item);
		}
		return true;
	}

	public void stopLoads(BaseDataPackage[] pkgs) {
		for (BaseDataPackage pkg : pkgs) {
			stop(pkg);
		}
		startNext();
	}

	public void stopAllLoads(BaseDataPackage[] pkgs) {
		for (BaseDataPackage pkg : pkgs) {
			stop(pkg);
		}
		// Every waiting and running package is stopped as well, whatever pkgs held.
		while (!mWaiting.isEmpty()) {
			stop(mWaiting.get(0).getPackage());
		}
		if (mLoading != null) {
			stop(mLoading.getPackage());
		}
	}

	/**
	 * Example: with the map half at 4 and the navi half at 1, removeLoads keeps the map file and
	 * state 4, while navi returns to 0 with size 0 and no update flag; deleteLoads resets both
	 * halves and removes both files.
	 */
	private static void clear(BaseMapDataItem item, boolean loaded) {
		if (item.getFileFullTempName() != null) {
			new File(item.getFileFullTempName()).delete();
		}
		if (loaded && item.getFileFullName() != null) {
			new File(item.getFileFullName()).delete();
		}
		if (loaded || item.getState() != 4) {
			item.setState(0);
			item.setLocalFileSize(0);
			item.setUpdate(false);
		}
	}

	private void drop(BaseDataPackage[] pkgs, boolean map, boolean navi, boolean loaded) {
		for (BaseDataPackage pkg : pkgs) {
			stop(pkg);
			if (map) {
				clear(pkg.getMapDataItem(), loaded);
			}
			if (navi) {
				clear(pkg.getNaviDataItem(), loaded);
			}
		}
		startNext();
	}

	public void removeLoads(BaseDataPackage[] pkgs) {
		drop(pkgs, true, true, false);
	}

	public void deleteLoads(BaseDataPackage[] pkgs) {
		drop(pkgs, true, true, true);
	}

	public void removeMapLoads(BaseDataPackage[] pkgs) {
		drop(pkgs, true, false, false);
	}

	public void removeNaviLoads(BaseDataPackage[] pkgs) {
		drop(pkgs, false, true, false);
	}

	public void deleteMapLoads(BaseDataPackage[] pkgs) {
		drop(pkgs, true, false, true);
	}

	public void deleteNaviLoads(BaseDataPackage[] pkgs) {
		drop(pkgs, false, true, true);
	}
}
