package com.ellaza.android.trybuynavi.option.view;

/**
 * 选项网页：不显示的渠道
 */
public class OptionWebView {

	/** 渠道名（小写）在此列出时不显示应用推荐；目前没有 */
	public static final String[] UNDESPLAY_ITEMS = new String[] {};
}
