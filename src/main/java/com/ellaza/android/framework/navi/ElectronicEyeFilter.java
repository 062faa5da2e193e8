/*
 * Reduces a camera snapshot to the cameras of the needed types within a distance limit, and
 * reports whether that reduced list changed since the last list it accepted. The accepted list is
 * kept in olds and compared position by position with the next result, so each filter instance
 * holds its own memory of what it last passed on.
 */
package com.ellaza.android.framework.navi;

import com.ellaza.navi.CameraData;

import java.util.ArrayList;

public class ElectronicEyeFilter {
	private ArrayList<CameraData> olds = new ArrayList<CameraData>();

	private int[] needfulTypes = null;
	private int maxDistance = 0;
	private boolean allowDuplicated = false;

	public boolean filterType(int type) {
		boolean value = false;
		for (int needfulType : needfulTypes) {
			if (needfulType == type) {
				value = true;
				break;
			}
		}
		return value;
	}

	public boolean filterMaxDistance(int distance) {
		// A maxDistance of 0 means no limit; otherwise the limit is exclusive, so with 500 a
		// camera at exactly 500 is dropped.
		return maxDistance == 0 || distance < maxDistance;
	}

	public ArrayList<CameraData> filter(CameraData[] cameraDatas) {
		boolean listDuplicated = true;
		ArrayList<CameraData> news = new ArrayList<CameraData>();
		if (cameraDatas != null) {
			for (int i = 0; i < cameraDatas.length; i++) {
				CameraData cameraData = cameraDatas[i];
				if (filterType(cameraData.type)
						&& filterMaxDistance(cameraData.distance)) {
					// Checking the size first also keeps olds.get from reading past the end when
					// more cameras are kept than before.
					news.add(cameraData);
					// Any kept camera that differs from the old list at its kept position marks the
					// list as changed.
					if (news.size() > olds.size()
							|| !ElectronicEyeManager.equal(cameraData,
									olds.get(news.size() - 1))) {
						listDuplicated = false;
					}
				}
			}
		}

		// Keeping fewer cameras than before, for example [A] after [A, B], counts as a change even
		// though every kept camera matched.
		if (news.size() < olds.size()) {
			listDuplicated = false;
		}

		// When nothing changed and duplicates are not allowed, null is returned and olds stays as
		// it was.
		if (isAllowDuplicated() || !listDuplicated) {
			olds = news;
		} else {
			news = null;
		}
		return news;
	}

	public int[] getNeedfulTypes() {
		return needfulTypes;
	}

	public void setNeedfulTypes(int... needfulTypes) {
		this.needfulTypes = needfulTypes;
	}

	public int getMaxDistance() {
		return maxDistance;
	}

	public void setMaxDistance(int maxDistance) {
		this.maxDistance = maxDistance;
	}

	private boolean isAllowDuplicated() {
		return allowDuplicated;
	}

	public void setAllowDuplicated(boolean allowDuplicated) {
		this.allowDuplicated = allowDuplicated;
	}

}
