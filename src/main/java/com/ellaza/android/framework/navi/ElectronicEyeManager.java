/*
 * Polls the camera system and forwards a new snapshot to every registered helper only when it
 * differs from the last one forwarded. One instance is shared through a holder class, which the
 * JVM initializes on the first call to getInstance. Equality compares arrays element by element in
 * order, and compares cameras by type, position and distance.
 */
package com.ellaza.android.framework.navi;

import android.graphics.Point;

import com.ellaza.android.mapbarmap.util.listener.WeakListeners;
import com.ellaza.navi.CameraData;
import com.ellaza.navi.CameraSystem;

public class ElectronicEyeManager {
	private static class Holder {
		private static final ElectronicEyeManager INSTANCE = new ElectronicEyeManager();
	}

	private CameraData[] olds = null;
	private WeakListeners<ElectronicEyeHelper, Enum<?>> listeners = new WeakListeners<ElectronicEyeHelper, Enum<?>>();

	private ElectronicEyeManager() {

	}

	public static ElectronicEyeManager getInstance() {
		return Holder.INSTANCE;
	}

	public void add(ElectronicEyeHelper l) {
		listeners.add(l);
	}

	public void conveyEvent(ElectronicEyeEventInfo eventInfo) {
		listeners.conveyEvent(eventInfo);
	}

	public void update() {
		CameraData[] news = CameraSystem.getCameras();
		// The first poll dispatches unless it returns null, because olds starts as null and two
		// nulls count as equal.
		if (!equal(news, olds)) {
			olds = news;
			ElectronicEyeEventInfo eventInfo = new ElectronicEyeEventInfo();
			eventInfo.setCameraDatas(news);
			conveyEvent(eventInfo);
		}
	}

	public static boolean equal(CameraData[] news, CameraData[] olds) {
		boolean same = true;
		// One null array or a length mismatch counts as different, and so do the same cameras in
		// another order.
		if (news == null && olds == null) {
			same = true;
		} else if (news == null || olds == null || news.length != olds.length) {
			same = false;
		} else {
			for (int i = 0; i < news.length; i++) {
				if (!equal(news[i], olds[i])) {
					same = false;
					break;
				}
			}
		}
		return same;
	}

	public static boolean equal(CameraData newData, CameraData oldData) {
		if (newData == null && oldData == null) {
			return true;
		} else if (newData == null || oldData == null) {
			return false;
		}
		return newData.type == oldData.type && newData.position.x == oldData.position.x
				&& newData.position.y == oldData.position.y
				&& newData.distance == oldData.distance;
	}
}
