/*
 * Adds nothing to ActionControlAbs: it only passes the pay module's view handle and module handle
 * to it.
 */
package com.ellaza.android.trybuynavi.pay.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 支付模块（购买页、支付结果页、支付宝/银联/手机话费支付）
 */
public class PayAction extends ActionControlAbs {

	public PayAction(IViewHandle view, IModuleHandle module) {
		super(view, module);
	}
}
