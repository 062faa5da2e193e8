/*
 * Maps each prompt TYPE to its title and message text; _202 has both, and every other type gets
 * empty strings.
 */
package com.ellaza.android.trybuynavi.datamanage.view.object;

/**
 * 启动时授权检查提示页的内容：TYPE._0 无提示，TYPE._202 导航数据授权已过有效期（数据还在）
 */
public class PromptViewBody {

	public enum TYPE {
		_0, _202
	}

	/** 每种提示的标题和正文 */
	public static String getTitle(TYPE type) {
		switch (type) {
		case _202:
			return "导航数据授权已过期";
		default:
			return "";
		}
	}

	public static String getMessage(TYPE type) {
		switch (type) {
		case _202:
			return "您手机中的导航数据已没有使用权限，请购买后继续使用导航功能。";
		default:
			return "";
		}
	}
}
