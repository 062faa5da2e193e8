/*
 * Bean for a whole channel POI search reply: a status code, a total, range fields for paging and
 * the items found.
 */
package com.ellaza.android.trybuynavi.option.bean;

import java.util.Vector;

/**
 * 频道POI检索的结果：result为1时有结果，3时数据正在生成
 */
public class EDriverResult {

	/**
	 * Check this before reading results, which stays null until a setter fills it.
	 */
	private int result;
	private int total;
	private int currentRange;
	private int answerRange;
	private boolean rangeMore;
	/**
	 * A Vector, so its own methods are synchronized. The getter returns this same list object, not
	 * a copy.
	 */
	private Vector<EDriveItemInfo> results;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrentRange() {
		return currentRange;
	}

	public void setCurrentRange(int currentRange) {
		this.currentRange = currentRange;
	}

	public int getAnswerRange() {
		return answerRange;
	}

	public void setAnswerRange(int answerRange) {
		this.answerRange = answerRange;
	}

	public boolean isRangeMore() {
		return rangeMore;
	}

	public void setRangeMore(boolean rangeMore) {
		this.rangeMore = rangeMore;
	}

	public Vector<EDriveItemInfo> getResults() {
		return results;
	}

	public void setResults(Vector<EDriveItemInfo> results) {
		this.results = results;
	}

}
