/*
 * The narrow view of an Activity used by the view code: ViewEventAbs reads getContext() once in
 * its constructor, and ViewHandleAbs starts any Intent through getContext().
 */
package com.ellaza.android.framework.core.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ellaza.android.framework.core.view.event.IViewEvent;

/**
 * 界面模块看到的Activity：上下文、布局和当前的主界面事件
 */
public interface IActivityProxy {

	Context getContext();

	Context getApplicationContext();

	Intent getIntent();

	View findViewById(int id);

	/** 设置Activity的布局，viewEvent成为当前的主界面事件 */
	void setContentView(View view, IViewEvent viewEvent);

	IViewEvent getCurrViewEvent();
}
