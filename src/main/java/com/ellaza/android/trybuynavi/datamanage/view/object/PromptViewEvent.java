/*
 * Wires a PromptView's buttons. Close and the back key both run close, while buy runs close and
 * then opens the data list with history. close saves the current time under SHOW_VALIDATE,
 * detaches the view and sends action 1009 to the map.
 */
package com.ellaza.android.trybuynavi.datamanage.view.object;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.map.action.MapAction;

/**
 * 授权检查提示页的事件：关闭或返回时记下显示时间（SHOW_VALIDATE，一周内不再提示），
 * 让地图接着做未完成路线的检查（1009）；“购买数据”打开数据列表（DataAction 1001）
 */
public class PromptViewEvent extends ViewEventAbs {
	private PromptView mPromptView;

	public PromptViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(View v) {
		super.registerListener(v);
		// The registered view must be a PromptView; any other view fails this cast.
		mPromptView = (PromptView) v;
		mPromptView.getCloseButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mPromptView.getBuyButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first means the time is saved and the map action sent before the list
				// opens.
				close();
				ViewPara para = new ViewPara();
				para.setActionType(1001);
				sendActionAndPushHistory(para, DataAction.class);
			}
		});
	}

	/** 提示页是否还显示着 */
	public boolean getVisibility() {
		// Counts as shown only when the view exists, is attached and is VISIBLE.
		return mPromptView != null && mPromptView.getParent() != null
				&& mPromptView.getVisibility() == View.VISIBLE;
	}

	private void close() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the epoch-millisecond time synchronously before the view is hidden.
		sp.edit().putLong("SHOW_VALIDATE", System.currentTimeMillis()).commit();
		mPromptView.setVisibility(View.GONE);
		// A null parent fails instanceof, so an already detached view is just left alone.
		if (mPromptView.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) mPromptView.getParent()).removeView(mPromptView);
		}
		ViewPara para = new ViewPara();
		para.setActionType(1009);
		sendAction(para, MapAction.class);
	}

	@Override
	public boolean keyBack() {
		close();
		// Returning true tells the framework the back key was consumed.
		return true;
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void onClick(View v) {
	}
}
