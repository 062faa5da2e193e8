/*
 * Action controller of the voice input module; it only passes the view and module handles to
 * ActionControlAbs and adds no behaviour.
 */
package com.ellaza.android.trybuynavi.autovoice.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 语音输入模块
 */
public class AutoVoiceAction extends ActionControlAbs {

	public AutoVoiceAction(IViewHandle viewHandle, IModuleHandle moduleHandle) {
		super(viewHandle, moduleHandle);
	}
}
