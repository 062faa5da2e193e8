/*
 * Gives view code Activity services through the Context a subclass returns from getContext; that
 * Context must be an Activity, or the casts throw ClassCastException. Each constructor call makes
 * the new object the static current proxy. setContentView records the view event as the static
 * current event before it shows the view, and clear resets both. Because getCurrViewEvent reads
 * that static field, it returns the latest event set through any proxy.
 */
package com.ellaza.android.framework.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.struct.ModType;

/**
 * IActivityProxy的基类：子类只需给出承载界面的Activity(getContext)。
 * 整个程序共用一个Activity，所以当前的主界面事件和最近创建的代理是全局的
 */
public abstract class ActivityProxyAbs implements IActivityProxy {

	/** 分发器的消息Handler */
	protected static Handler actHandler;

	private static IViewEvent currViewEvent;
	private static ActivityProxyAbs currProxy;

	protected ModType tag;
	protected ViewHandleAbs viewHandle;

	public static void registActHandle(Handler handler) {
		actHandler = handler;
	}

	public ActivityProxyAbs(ModType tag, ViewHandleAbs viewHandle) {
		this.tag = tag;
		this.viewHandle = viewHandle;
		// Replaces any earlier proxy, so getCurrProxy returns the one built last.
		currProxy = this;
	}

	/** 最近创建的代理，没有覆盖getActivityProxy的ViewHandle使用它 */
	static IActivityProxy getCurrProxy() {
		return currProxy;
	}

	static void clear() {
		currViewEvent = null;
		currProxy = null;
	}

	@Override
	public Context getApplicationContext() {
		return getContext().getApplicationContext();
	}

	@Override
	public Intent getIntent() {
		return ((Activity) getContext()).getIntent();
	}

	@Override
	public View findViewById(int id) {
		return ((Activity) getContext()).findViewById(id);
	}

	@Override
	public void setContentView(View view, IViewEvent viewEvent) {
		// The event is recorded before the view is set, so it is already current while the
		// Activity lays out the new view.
		currViewEvent = viewEvent;
		((Activity) getContext()).setContentView(view);
	}

	@Override
	public IViewEvent getCurrViewEvent() {
		return currViewEvent;
	}
}
