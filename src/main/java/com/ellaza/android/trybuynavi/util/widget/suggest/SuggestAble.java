package com.ellaza.android.trybuynavi.util.widget.suggest;

import java.util.List;

/**
 * 输入提示的来源
 */
public interface SuggestAble {
	/** 本地的提示（每项的第一列为提示文字） */
	List<String[]> getSuggestList(String str);

	/** 请求联网的提示，结果由提示框自己显示 */
	void getURLSuggestList(String str);
}
