/*
 * Every createView variant returns a new PromptView for the context, ignoring the extra data and
 * the parent group, so all three build the same view.
 */
package com.ellaza.android.trybuynavi.datamanage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.framework.core.view.factory.ViewFactoryAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.datamanage.view.object.PromptView;

/**
 * 生成启动时授权检查的提示页
 */
public class DataCheckViewFactory extends ViewFactoryAbs {

	@Override
	public PromptView createView(Context context, ViewPara viewPara) {
		return new PromptView(context);
	}

	@Override
	public View createView(Context context, ViewPara viewPara, Object data) {
		return createView(context, viewPara);
	}

	@Override
	public View createView(Context context, ViewGroup parent, ViewPara viewPara) {
		return createView(context, viewPara);
	}
}
