package com.ellaza.android.search;

/**
 * 检索结果回调
 */
public interface SearcherListener {
	/**
	 * @param result
	 *            结果对象
	 * @param type
	 *            请求类型
	 * @param state
	 *            状态：200 成功，其它为错误
	 */
	void onResult(Object result, int type, int state);
}
