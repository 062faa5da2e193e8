/*
 * Base for consumers of camera updates: each instance registers itself with the manager singleton
 * when constructed, runs each incoming snapshot through its own filter, and keeps the latest
 * filtered list. Subclasses react in onAfterUpdate, which runs only after a changed list has been
 * stored, so getElectronicEyes and getElectronicEye already return the new data there.
 */
package com.ellaza.android.framework.navi;

import com.ellaza.android.base.util.NumberUtils;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.navi.CameraData;

import java.util.ArrayList;

public abstract class ElectronicEyeHelper implements Listener.GenericListener<ElectronicEyeEventInfo> {
	private ArrayList<CameraData> electronicEyes = null;
	private ElectronicEyeFilter filter = null;
	
	public ElectronicEyeHelper(ElectronicEyeFilter filter) {		
		this.setFilter(filter);
		ElectronicEyeManager.getInstance().add(this);
	}

	/**
	 * 该方法将由{@link ElectronicEyeManager}调用。
	 */
	@Override
	public void onEvent(ElectronicEyeEventInfo eventInfo) {
		ArrayList<CameraData> eList = getFilter().filter(eventInfo.getCameraDatas());
		// A null result means the filter saw no change, so both the stored list and the callback
		// are skipped.
		if (eList != null) {
			setElectronicEyes(eList);
			onAfterUpdate();
		}
	}
	
	protected abstract void onAfterUpdate();

	public ArrayList<CameraData> getElectronicEyes() {
		return electronicEyes;
	}
	
	private void setElectronicEyes(ArrayList<CameraData> electronicEyes) {
		this.electronicEyes = electronicEyes;
	}

	public CameraData getElectronicEye() {
		// Returns the first kept camera, or null before any update or when the kept list is empty.
		return electronicEyes != null && electronicEyes.size() > 0 ? electronicEyes.get(0) : null;
	}

	private ElectronicEyeFilter getFilter() {
		return filter;
	}

	private void setFilter(ElectronicEyeFilter filter) {
		this.filter = filter;
	}

	/**
	 * 取对应限速值的档次。
	 * @param speedLimit 限速
	 */
	public static int speedLimitGrade(int speedLimit) {
		return NumberUtils.grade(speedLimit, 10, 120, 10);
	}

	/**
	 * 取对应限速值的档次索引。
	 * @param speedLimit 限速
	 */
	public static int speedLimitGradeIndex(int speedLimit) {
		int speedLimitGrade = ElectronicEyeHelper.speedLimitGrade(speedLimit);
		int[] speedLimitGrades = ElectronicEyeHelper.speedLimitGrades();
		for (int i = 0; i < speedLimitGrades.length; i++) {
			if (speedLimitGrade == speedLimitGrades[i]) {
				return i;
			}
		}
		// When the grade is not in the table, index 5 is returned, which is the position of 60 in
		// speedLimitGrades.
		return ElectronicEyeHelper.speedLimitGradesIndex();
	}

	public static int[] speedLimitGrades() {
		// A new array is built on each call, so a caller may change it without affecting other
		// callers.
		return new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120 };
	}

	public static int speedLimitGradesIndex() {
		return 5;
	}
}
