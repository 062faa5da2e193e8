/*
 * Base class for screen event handlers and owner of the global back stack.
 * sendActionAndPushHistory first pushes a HistoryNode holding this event, its tag, its view
 * parameter and the storeUIData() result, then posts the ActPara to the registered handler as
 * message what 0. goBack pops the top node, records it in ViewHandleAbs, turns the parameter into
 * a ViewPara, remembers the pair in backNodes and posts it to the node's module. When that
 * module's ViewHandleAbs receives it, takeBackNode claims the node. history and backNodes are
 * static and are each guarded by locking on themselves.
 */
package com.ellaza.android.framework.core.view.event;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.factory.ViewFactoryAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.BackType;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Stack;

/**
 * 界面事件基类。持有全局的后退栈：sendActionAndPushHistory离开本界面前把它压栈，
 * goBack弹出栈顶并把后退参数发给栈顶节点所属的模块，由其ViewHandle的back恢复界面
 */
public abstract class ViewEventAbs implements IViewEvent, View.OnClickListener {

	/**
	 * send uses this without a null check, so registActHandle must run before any send; goBack
	 * alone returns unknow when it is null.
	 */
	private static Handler actHandler;
	private static ViewEventAbs mapViewEvent;
	/**
	 * Every access below synchronizes on the stack itself.
	 */
	private static final Stack<HistoryNode> history = new Stack<HistoryNode>();
	/** 正在发往目标模块的后退参数及其历史节点 */
	private static final IdentityHashMap<ActPara, HistoryNode> backNodes = new IdentityHashMap<ActPara, HistoryNode>();

	protected ModType tag;
	protected ViewPara viewPara;
	protected IActivityProxy proxy;
	protected Context context;
	protected View parentView;
	protected ViewFactoryAbs viewFactory;
	protected boolean isActivate = true;
	/** 界面状态，reset()时回到0 */
	protected int status;
	/** 挂在本界面事件下的子界面事件，最后一个在最上面 */
	protected List<IViewEvent> modTypeList = new ArrayList<IViewEvent>();
	/**
	 * Set by the event whose addSubViewAction added this one; it stays null for an event never
	 * added as a sub view.
	 */
	private IViewEvent parent;

	public static void registActHandle(Handler handler) {
		actHandler = handler;
	}

	/**
	 * proxy.getContext() is read at once, so the proxy must be non-null when the event is built.
	 */
	public ViewEventAbs(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		this.tag = tag;
		this.viewPara = viewPara;
		this.proxy = proxy;
		this.context = proxy.getContext();
	}

	public abstract void registerListener(Dialog dialog);

	/**
	 * Called by pushHistory on the sending thread just before leaving the screen; the result
	 * becomes the node's UIData.
	 */
	public abstract Object storeUIData();

	public abstract void doRefreshView(ViewPara viewPara);

	/** 本界面关心的模块事件 */
	public abstract void ModuleEvent(ActPara actPara);

	@Override
	public void registerListener(View parentView) {
		this.parentView = parentView;
	}

	public void appendRegisterListener(int actionType, View view) {
	}

	public void reStoreUIData(Object obj) {
	}

	public void refreshView(int type, Object obj) {
	}

	@Override
	public void putData(Object obj) {
	}

	/** 交给最上面的子界面（与keyBack相同） */
	public void resume() {
		// With no sub views this does nothing.
		if (!modTypeList.isEmpty()) {
			modTypeList.get(modTypeList.size() - 1).resume();
		}
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Only the topmost sub view receives the result; with no sub views it is dropped.
		if (!modTypeList.isEmpty()) {
			modTypeList.get(modTypeList.size() - 1).activityResult(requestCode, resultCode, data);
		}
	}

	public boolean createOptionsMenu(Menu menu) {
		return false;
	}

	public boolean prepareOptionsMenu(Menu menu) {
		return false;
	}

	public boolean optionsItemSelected(MenuItem item) {
		return false;
	}

	public Context getContext() {
		return context;
	}

	/** 退出程序：分发器让每个模块退出后通知退出监听 */
	public void exit() {
		com.ellaza.android.framework.ActionControlDispatcher.getInstance().exit();
	}

	@Override
	public View getParentView() {
		return parentView;
	}

	@Override
	public void setViewFactory(ViewFactoryAbs viewFactory) {
		this.viewFactory = viewFactory;
	}

	@Override
	public void updateViewPara(ViewPara viewPara) {
		this.viewPara = viewPara;
	}

	public void setActivate(boolean isActivate) {
		this.isActivate = isActivate;
	}

	public void reset() {
		status = 0;
	}

	/** 地图主界面事件 */
	public static void setMapViewEvent(ViewEventAbs viewEvent) {
		mapViewEvent = viewEvent;
	}

	// ---------------------------------------------------------------- 子界面事件

	@Override
	public void addSubViewAction(IViewEvent subViewEvent) {
		// Only a ViewEventAbs child gets a parent link. The child is appended even if already
		// listed, so one event can appear twice.
		if (subViewEvent instanceof ViewEventAbs) {
			((ViewEventAbs) subViewEvent).parent = this;
		}
		modTypeList.add(subViewEvent);
	}

	@Override
	public IViewEvent getTopViewEvent() {
		// Returns this when there are no sub views, so the result is never null.
		return modTypeList.isEmpty() ? this : modTypeList.get(modTypeList.size() - 1);
	}

	/** 属于模块tag的最上面的子界面事件；没有子界面时为本界面事件（属于该模块时），否则为null */
	public IViewEvent getTopViewEvent(ModType tag) {
		// Searches from the newest sub view down and returns the first with an equal tag, even if
		// newer sub views of other modules lie above it; tag must be non-null. Example: list
		// [A(m1), B(m2)] with m1 returns A.
		for (int i = modTypeList.size() - 1; i >= 0; i--) {
			IViewEvent e = modTypeList.get(i);
			if (e instanceof ViewEventAbs && tag.equals(((ViewEventAbs) e).tag)) {
				return e;
			}
		}
		// If sub views exist but none matches, the result is null even when this event has the
		// tag.
		return modTypeList.isEmpty() && tag.equals(this.tag) ? this : null;
	}

	@Override
	public IViewEvent getViewEventByName(String className) {
		// Compares fully qualified class names from the top down, so the newest instance of a
		// class wins; the main event itself is never returned.
		for (int i = modTypeList.size() - 1; i >= 0; i--) {
			if (modTypeList.get(i).getClass().getName().equals(className)) {
				return modTypeList.get(i);
			}
		}
		return null;
	}

	@Override
	public IViewEvent getParent() {
		return parent;
	}

	/** 让viewEvent重新成为最上面的子界面事件，关掉它上面的 */
	@Override
	public void syncViewEvent(IViewEvent viewEvent) {
		// indexOf uses equals; when viewEvent is not in the list, the list is left alone. Example:
		// [A, B, C] synced to A becomes [A].
		int index = modTypeList.indexOf(viewEvent);
		if (index >= 0) {
			while (modTypeList.size() > index + 1) {
				modTypeList.remove(modTypeList.size() - 1);
			}
		}
	}

	/** 有子界面时交给最上面的子界面处理，并算作已处理 */
	@Override
	public boolean keyBack() {
		// The sub view's own result is ignored: any sub view makes the key count as handled.
		if (!modTypeList.isEmpty()) {
			modTypeList.get(modTypeList.size() - 1).keyBack();
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- 动作

	/** 发给本模块 */
	public void sendAction(ActPara actPara) {
		send(actPara, tag, false);
	}

	public void sendAction(ActPara actPara, Class<?> clazz) {
		// The target module is named by the class's fully qualified name, the same form ModType
		// compares.
		send(actPara, new ModType(clazz.getName()), false);
	}

	/** 排在分发队列最前面发出 */
	public void sendDirectAction(ActPara actPara) {
		send(actPara, tag, true);
	}

	public void sendDirectAction(ActPara actPara, Class<?> clazz) {
		send(actPara, new ModType(clazz.getName()), true);
	}

	public void sendActionAndPushHistory(ActPara actPara) {
		// Pushing first means storeUIData captures this screen's state on the calling thread
		// before the action is queued.
		pushHistory();
		sendAction(actPara);
	}

	public void sendActionAndPushHistory(ActPara actPara, Class<?> clazz) {
		pushHistory();
		sendAction(actPara, clazz);
	}

	private void pushHistory() {
		synchronized (history) {
			// The node keeps this live event, not a copy, so restoreTop later brings this same
			// object back on top.
			history.push(new HistoryNode(tag, viewPara, this, storeUIData()));
		}
	}

	private void send(ActPara actPara, ModType target, boolean atFront) {
		// The passed object is changed in place, and the message carries that same object.
		actPara.tag = target;
		actPara.srcTag = tag;
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = actPara;
		if (atFront) {
			// A front-of-queue message runs before every action already pending, including earlier
			// sends.
			actHandler.sendMessageAtFrontOfQueue(msg);
		} else {
			actHandler.sendMessage(msg);
		}
	}

	// ---------------------------------------------------------------- 后退

	public BackType goBack() {
		// The default back posts an empty ViewPara at the front of the queue.
		return goBack(new ViewPara(), true);
	}

	/**
	 * 弹出栈顶节点，把para作为后退参数发给该节点的模块；backImmediately时排在分发队列最前面
	 */
	public BackType goBack(ActPara para, boolean backImmediately) {
		// Checked before popping, so a missing handler leaves the stack intact.
		if (actHandler == null) {
			return BackType.unknow;
		}
		HistoryNode node = popTopHistoryNode();
		if (node == null) {
			return BackType.fail;
		}
		// handleView sets the same node again when the message arrives.
		ViewHandleAbs.setHistoryNode(node);
		ViewPara backPara;
		// A ViewPara is sent as is; any other ActPara is copied field by field into a new
		// ViewPara, and fields specific to it, such as FuncPara's mode and task key, are lost.
		// Example: a FuncPara with actionType 7 becomes a ViewPara with actionType 7.
		if (para instanceof ViewPara) {
			backPara = (ViewPara) para;
		} else {
			backPara = new ViewPara();
			backPara.actionType = para.actionType;
			backPara.arg1 = para.arg1;
			backPara.arg2 = para.arg2;
			backPara.arg3 = para.arg3;
			backPara.obj = para.obj;
		}
		synchronized (backNodes) {
			// Keyed by identity, so only the very object sent is recognised as a back when it
			// reaches the handle.
			backNodes.put(backPara, node);
		}
		// Sent to the module that pushed the node, not to this event's module.
		send(backPara, node.tag, backImmediately);
		return BackType.success;
	}

	/** 分发到ViewHandle时取出后退参数对应的历史节点，不是后退参数时为null */
	public static HistoryNode takeBackNode(ActPara para) {
		synchronized (backNodes) {
			// Removing makes the claim one-shot; a parameter never registered by goBack yields
			// null.
			return backNodes.remove(para);
		}
	}

	/** 后退到node时，它的界面事件重新成为最上面的，并恢复它保存的界面数据 */
	public static void restoreTop(HistoryNode node) {
		// A node without an event only delivers the parameter; the sub view lists are left
		// unchanged.
		IViewEvent event = node.selfViewEvent;
		if (event == null) {
			return;
		}
		// A sub view is made top again in its parent's list; an event without a parent instead
		// loses all its sub views.
		if (event.getParent() != null) {
			event.getParent().syncViewEvent(event);
		} else if (event instanceof ViewEventAbs) {
			((ViewEventAbs) event).modTypeList.clear();
		}
	}

	public static HistoryNode popTopHistoryNode() {
		synchronized (history) {
			// Returns null instead of throwing on an empty stack; goBack turns that into fail.
			return history.isEmpty() ? null : history.pop();
		}
	}

	public static int getHistorySize() {
		synchronized (history) {
			return history.size();
		}
	}

	/**
	 * The nodes are copied and the stack cleared under the lock; closeDropped runs after it, so
	 * inHistory sees an empty stack and every off-screen dropped event is removed.
	 */
	public static void truncateHistory() {
		List<HistoryNode> dropped;
		synchronized (history) {
			dropped = new ArrayList<HistoryNode>(history);
			history.clear();
		}
		closeDropped(dropped);
	}

	/** 去掉栈顶连续属于tag模块的节点 */
	public static void truncateHistoryWithoutCheck(ModType tag) {
		// Stops at the first node of another module. Example: bottom to top [X, M, M] with M drops
		// both M nodes and leaves [X]; [M, X] drops nothing.
		List<HistoryNode> dropped = new ArrayList<HistoryNode>();
		synchronized (history) {
			while (!history.isEmpty() && tag.equals(history.peek().tag)) {
				dropped.add(history.pop());
			}
		}
		closeDropped(dropped);
	}

	/**
	 * 去掉的节点的界面再也后退不回去：不在屏幕上、也不在别的节点里的界面已关掉，
	 * 从父界面事件的子界面中去掉（不再接后退键等）
	 */
	private static void closeDropped(List<HistoryNode> dropped) {
		// Nodes whose event is not a ViewEventAbs are skipped, because the parent link and the sub
		// view list exist only there.
		for (HistoryNode node : dropped) {
			if (!(node.selfViewEvent instanceof ViewEventAbs)) {
				continue;
			}
			ViewEventAbs event = (ViewEventAbs) node.selfViewEvent;
			View page = event.getParentView();
			// An event is removed only when it has a parent, is off screen (no view, or a view not
			// shown) and no remaining node refers to it; the shown event keeps receiving back
			// keys.
			if (event.parent instanceof ViewEventAbs && (page == null || !page.isShown()) && !inHistory(event)) {
				((ViewEventAbs) event.parent).modTypeList.remove(event);
			}
		}
	}

	private static boolean inHistory(IViewEvent event) {
		synchronized (history) {
			// Compares references; one event may be pushed several times, so a single remaining
			// node keeps it.
			for (HistoryNode node : history) {
				if (node.selfViewEvent == event) {
					return true;
				}
			}
		}
		return false;
	}
}
