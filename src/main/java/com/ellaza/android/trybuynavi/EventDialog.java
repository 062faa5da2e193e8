/*
 * Lets a child dialog pass a selected TermDataInfo back to its parent.
 */
package com.ellaza.android.trybuynavi;

import com.ellaza.android.TermDataInfo;

public interface EventDialog {
	/**
	 * 描述:子对话框返回结果到父对话框
	 */
	public void returnResult(TermDataInfo termDataInfo);
}
