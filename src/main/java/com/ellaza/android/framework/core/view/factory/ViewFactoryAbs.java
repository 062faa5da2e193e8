/*
 * Base for factories that build a View from a ViewPara. initViewFactory stores one Context in a
 * static field shared by every factory, while each createView variant also takes a context
 * directly.
 */
package com.ellaza.android.framework.core.view.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.framework.struct.ViewPara;

/**
 * 按ViewPara生成界面
 */
public abstract class ViewFactoryAbs {

	protected static Context context;

	public static void initViewFactory(Context ctx) {
		context = ctx;
	}

	public abstract View createView(Context context, ViewPara viewPara);

	public abstract View createView(Context context, ViewPara viewPara, Object data);

	public abstract View createView(Context context, ViewGroup parent, ViewPara viewPara);
}
