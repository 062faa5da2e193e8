/*
 * Runs each dispatched ViewPara on the main thread. handleView posts a Runnable that binds the
 * Activity proxy on first use, then asks ViewEventAbs whether the parameter was registered by
 * goBack. If it was, the node's event becomes the top sub view again and back is called with the
 * node. Any other parameter goes through pretreatUI, and then either the Intent from getIntent is
 * started or switchView runs. historyNode is static, so every handle shares one last-back node.
 */
package com.ellaza.android.framework.core.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.core.view.factory.ViewFactoryAbs;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 界面模块基类。分发线程交来的ViewPara在界面线程中处理：
 * 后退的参数交给back，其它的先pretreatUI，getIntent给出Intent时启动它，否则switchView
 */
public abstract class ViewHandleAbs implements IViewHandle {

	/** 最近一次后退到的历史节点 */
	private static HistoryNode historyNode;

	protected ModType tag;
	protected ViewPara viewPara;
	protected ViewFactoryAbs viewFactory;
	private IActivityProxy proxy;

	@Override
	public void setTag(ModType tag) {
		this.tag = tag;
	}

	public abstract void pretreatUI(IActivityProxy act);

	protected abstract Intent getIntent(IActivityProxy act);

	public abstract void switchView(IActivityProxy act);

	public abstract void back(IActivityProxy act, HistoryNode curHistoryNode);

	/** 本模块使用的Activity代理，默认为最近创建的代理 */
	protected IActivityProxy getActivityProxy() {
		return ActivityProxyAbs.getCurrProxy();
	}

	@Override
	public void handleView(final ViewPara para) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The proxy is bound only once, so an Activity proxy created later is not picked
				// up by this handle.
				if (proxy == null) {
					proxy = getActivityProxy();
				}
				viewPara = para;
				// takeBackNode removes its entry and matches by object identity, so only the exact
				// object posted by goBack is treated as a back, and only once.
				HistoryNode node = ViewEventAbs.takeBackNode(para);
				if (node != null) {
					historyNode = node;
					ViewEventAbs.restoreTop(node);
					back(proxy, node);
				} else {
					pretreatUI(proxy);
					Intent intent = getIntent(proxy);
					if (intent != null) {
						proxy.getContext().startActivity(intent);
					} else {
						switchView(proxy);
					}
				}
			}
		});
	}

	public HistoryNode getHistoryNode() {
		return historyNode;
	}

	/** 后退时即记下要回到的节点：后退动作分发到界面之前，getHistoryNode()已是它 */
	public static void setHistoryNode(HistoryNode node) {
		historyNode = node;
	}

	public int getHistorySize() {
		return ViewEventAbs.getHistorySize();
	}

	/** 框架退出时清掉后退栈和全局的界面状态 */
	public static void destroy() {
		ViewEventAbs.truncateHistory();
		ActivityProxyAbs.clear();
		historyNode = null;
	}
}
