package com.ellaza.android.trybuynavi.datamanage.module;

/**
 * Hears DataManager.refreshDataState: a new state, or the same state refreshed.
 */
public interface OnDataStateChangedListener {
	void onStateChanged(enumDataManagerState state);

	void onRefreshChanged();
}
