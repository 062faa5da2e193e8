/*
 * The contract for one screen's event handling, implemented by ViewEventAbs. A main view event
 * keeps a list of the sub view events opened on top of it. getTopViewEvent, keyBack and
 * activityResult act on the last of them, syncViewEvent cuts the list back to a given one, and
 * getParent links a sub event to the event holding it.
 */
package com.ellaza.android.framework.core.view.event;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ellaza.android.framework.core.view.factory.ViewFactoryAbs;
import com.ellaza.android.framework.struct.BackType;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 一个界面的事件处理。主界面事件(Activity当前的)下面挂着依次打开的子界面事件
 */
public interface IViewEvent {

	void registerListener(View parentView);

	View getParentView();

	void setViewFactory(ViewFactoryAbs viewFactory);

	void updateViewPara(ViewPara viewPara);

	void putData(Object obj);

	boolean keyBack();

	BackType goBack();

	void addSubViewAction(IViewEvent subViewEvent);

	IViewEvent getTopViewEvent();

	IViewEvent getViewEventByName(String className);

	IViewEvent getParent();

	void syncViewEvent(IViewEvent viewEvent);

	void resume();

	void configurationChanged(Configuration newConfig);

	void activityResult(int requestCode, int resultCode, Intent data);

	boolean createOptionsMenu(Menu menu);

	boolean prepareOptionsMenu(Menu menu);

	boolean optionsItemSelected(MenuItem item);
}
