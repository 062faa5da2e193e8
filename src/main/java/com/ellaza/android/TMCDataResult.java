/*
 * Wraps one page of TMCDataObject results given at construction and returns that same vector.
 */
package com.ellaza.android;

import java.util.Vector;

/** 路况查询的一页结果. */
public class TMCDataResult {
	private Vector<TMCDataObject> vResult;

	public TMCDataResult(Vector<TMCDataObject> result) {
		vResult = result;
	}

	public Vector<TMCDataObject> getResult() {
		return vResult;
	}
}
