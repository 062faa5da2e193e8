/*
 * Action controller for the share module; it adds only the SHARE_ACTION type, which
 * ShareViewHandle checks before it builds its chooser intent.
 */
package com.ellaza.android.trybuynavi.share;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 分享模块
 */
public class ShareAction extends ActionControlAbs {

	/** 分享ViewPara.obj中的ShareModel */
	public static final int SHARE_ACTION = 1024;

	public ShareAction(IViewHandle viewHandle, IModuleHandle moduleHandle) {
		super(viewHandle, moduleHandle);
	}
}
