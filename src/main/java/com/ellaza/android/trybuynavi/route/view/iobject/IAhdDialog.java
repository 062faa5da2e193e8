/*
 * Contract for a route selection dialog: callers pick a style, set the title by resource id, fill
 * the list with strings, and attach handlers to views by id or to list items.
 */
package com.ellaza.android.trybuynavi.route.view.iobject;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择对话框：标题、选择列表、按钮
 */
public interface IAhdDialog {

	/** 对话框的样式 */
	public static enum DialogType {
		/** 标题、一个选择列表和取消按钮 */
		SAMPLE_ONE
	}

	void setType(DialogType type);

	void setTitle(int aTitleId);

	void setListDate(String[] aListData);

	void addClickListener(int aViewId, View.OnClickListener aListener);

	void setListItemClickListener(AdapterView.OnItemClickListener aListener);
}
