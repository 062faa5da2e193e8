/*
 * Action controller of the ad module; it adds nothing and only passes the view and module handles
 * to ActionControlAbs.
 */
package com.ellaza.android.trybuynavi.ad.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 广告模块：活动网页和保险验证码
 */
public class AdAction extends ActionControlAbs {

	public AdAction(IViewHandle viewHandle, IModuleHandle moduleHandle) {
		super(viewHandle, moduleHandle);
	}
}
