package com.ellaza.android.scanner;

import com.ellaza.android.MPoiObject;

import java.util.Vector;

/**
 * 扫描结果监听
 */
public interface MResultListener {
	/** 朝向范围内的结果变化 */
	public void onResultChanged(Vector<MPoiObject> pois);

	/** 点击某个结果 */
	public void onTapToItem(MPoiObject poi);
}
