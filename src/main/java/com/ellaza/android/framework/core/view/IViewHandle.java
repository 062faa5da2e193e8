/*
 * ViewHandleAbs implements this; handleView is where each dispatched view parameter for a module
 * arrives.
 */
package com.ellaza.android.framework.core.view;

import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 一个功能模块的界面部分
 */
public interface IViewHandle {

	void setTag(ModType tag);

	void init();

	/** 在界面线程中切换到viewPara指定的界面，或执行后退 */
	void handleView(ViewPara viewPara);
}
