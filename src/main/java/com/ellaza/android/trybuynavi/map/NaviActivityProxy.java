package com.ellaza.android.trybuynavi.map;

import android.content.Context;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.struct.ModType;

/**
 * The one screen (MapViewActivity) as the modules see it: it is the context the dispatcher was
 * started with.
 */
public class NaviActivityProxy extends ActivityProxyAbs {

	public NaviActivityProxy(ModType tag, ViewHandleAbs viewHandle) {
		super(tag, viewHandle);
	}

	@Override
	public Context getContext() {
		return ActionControlDispatcher.getInstance().getContext();
	}
}
