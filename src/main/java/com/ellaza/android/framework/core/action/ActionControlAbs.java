/*
 * Routes the actions for one module. A FuncPara goes to the module handle, run synchronously or
 * asynchronously according to its function type, and a ViewPara goes to the view handle. setTag
 * and init are passed on to whichever handles exist, and system events go only to the module.
 * Either handle may be null; a call meant for a missing handle is dropped.
 */
package com.ellaza.android.framework.core.action;

import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 把ViewPara交给本模块的ViewHandle，把FuncPara交给本模块的功能模块
 */
public abstract class ActionControlAbs implements IActionControl {

	protected IViewHandle viewHandle;
	protected IModuleHandle moduleHandle;
	protected ModType tag;

	public ActionControlAbs(IViewHandle viewHandle, IModuleHandle moduleHandle) {
		this.viewHandle = viewHandle;
		this.moduleHandle = moduleHandle;
	}

	@Override
	public void setTag(ModType tag) {
		this.tag = tag;
		// Both handles get the same tag, so they share this module's identity.
		if (viewHandle != null) {
			viewHandle.setTag(tag);
		}
		if (moduleHandle != null) {
			moduleHandle.setTag(tag);
		}
	}

	@Override
	public void init() {
		if (viewHandle != null) {
			viewHandle.init();
		}
		if (moduleHandle != null) {
			moduleHandle.init();
		}
	}

	@Override
	public void action(ActPara actPara) {
		if (actPara instanceof FuncPara) {
			if (moduleHandle == null) {
				return;
			}
			FuncPara funcPara = (FuncPara) actPara;
			if (funcPara.getFunctionType() == FuncPara.FuncType.sync) {
				// The result returned by doSyncTask is not used here.
				moduleHandle.doSyncTask(funcPara);
			} else {
				moduleHandle.doAsynchFunc(funcPara);
			}
		} else if (actPara instanceof ViewPara) {
			if (viewHandle != null) {
				viewHandle.handleView((ViewPara) actPara);
			}
		}
	}

	@Override
	public void sysEvent(int eventType) {
		if (moduleHandle != null) {
			moduleHandle.sysEvent(eventType);
		}
	}

	@Override
	public boolean hasFunc() {
		// True only when a module handle exists.
		return moduleHandle != null;
	}
}
