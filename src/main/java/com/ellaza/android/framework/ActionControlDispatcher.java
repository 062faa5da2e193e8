/*
 * Singleton that runs its own Looper thread and routes ActPara messages to IActionControl handlers
 * stored under tag strings. initInstance creates it and starts the thread. regist waits for the
 * thread's Handler and hands it to the view, module and task layers. registerFunction must be
 * called before launchFirstAction, which posts an init system event followed by the first action.
 * Messages with what 0 go to the handler whose tag matches, and messages with what 1 reach every
 * handler through sysEvent. exit broadcasts an exit event; once enough handlers respond, the
 * dispatcher quits its looper and clears the singleton.
 */
package com.ellaza.android.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ellaza.android.framework.core.action.IActionControl;
import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.core.view.factory.ViewFactoryAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 在自己的消息线程中按Tag分发动作和系统事件
 */

public final class ActionControlDispatcher implements Runnable {

	
	
	private static final String TAG = "ActionControlDispatcher";
	
	/**
	 * These match the what values 0 and 1 that ActionHandler checks and the send methods set as
	 * literals.
	 */
	public static final int NORMAL_ACTION = 0;
	public static final int SYSTEM_ACTION = 1;
	
	private Context context;

	private HashMap<String, IActionControl> actionTable;

	/**
	 * Created on the dispatcher thread and read from other threads; it stays null until run has
	 * prepared the looper.
	 */
	private volatile Handler actHandler;

	private boolean isInit;
	private boolean isExiting;
	/**
	 * Counts exit responses from registered tags; dealReponseExit compares it with responeLen.
	 */
	private int exit_counter;
	
	// 需要响应退出的功能数量
	private int responeLen;

	private volatile Looper mServiceLooper;
	private static ActionControlDispatcher singleInstance = null;
	
	
	private ExitListener exitListener;

	public Context getContext() {
		return context;
	}

	/**
	 * Only the first call creates the instance, and later contexts are ignored. terminate resets
	 * the singleton to null, so calling this after an exit creates a fresh dispatcher.
	 */
	public static final synchronized void initInstance(Context context) {
		if (singleInstance == null) {
			singleInstance = new ActionControlDispatcher(context);
		}
	}

	public synchronized void regist() {
		// Sleeps in 80 ms steps, holding the lock, until run has created the Handler; otherwise
		// the calls below would receive null.
		while (actHandler == null) {
			try {
				Thread.sleep(80);
			} catch (Exception e) {
			}
		}
		ActivityProxyAbs.registActHandle(actHandler);
		ViewEventAbs.registActHandle(actHandler);
		ModuleAbs.registerModule(actHandler, context);
		AsynchTask.registerModule(actHandler);
		ViewFactoryAbs.initViewFactory(context);
	}

	public static ActionControlDispatcher getInstance() {
		return singleInstance;
	}

	/** 当前Action类型 **/
	private ModType tag;


	/**
	 * 功能描述：根据Tag分发ActPara运行
	 * 
	 * @param actPara
	 */
	private void dispatchAction(ActPara actPara) {
		Log.d("dispatchAction","dispatchAction : " + actionTable.containsKey(actPara.tag.toString()) + " tag "+ actPara.tag);
		if(actionTable.containsKey(actPara.tag.toString())) {
			// Records the tag of the last dispatched action; an unknown tag leaves it unchanged.
			tag = actPara.tag;
			actionTable.get(actPara.tag.toString()).action(actPara);
		} else {
			Log.d(TAG,"tag is unkown or null");
		}
	}

	private void dispatchSystemAction(ActPara actPara) {
		Iterator<IActionControl> iterator = actionTable.values().iterator();;

		// arg1和arg2都带有退出标记时表示某个功能已响应退出
		if ((actPara.arg1 & 0xab) == 0xab 
				&& (actPara.arg2 & 0xab) == 0xab) {
			dealReponseExit(actPara);
		} else {
			while (iterator.hasNext()) {
				iterator.next().sysEvent(actPara.actionType);
			}
		}
	}

	private void dealReponseExit(ActPara actPara) {
		Iterator<String> iterator = actionTable.keySet().iterator();;
		
		String key;
		// Counts at most once per message, and only if the source tag is registered; repeated
		// responses from the same tag each count.
		while(iterator.hasNext()) {
			key = iterator.next();
			if(key.equals(actPara.srcTag.toString())) {
				exit_counter++;
				break;
			}
		}
		Log.d(TAG,"exit_counter:" + exit_counter);
		// With responeLen 3, the third counted response terminates; if no handler reports hasFunc,
		// responeLen is 0 and the first response ends it.
		if (exit_counter >= responeLen) {
			terminate();
		}
	}

	/**
	 * Counts the handlers whose hasFunc is true; exit uses this as the number of exit responses to
	 * wait for.
	 */
	private final int getResponseClent() {
		Iterator<IActionControl> iterator = actionTable.values().iterator();;
		int len = 0;
		while(iterator.hasNext()) {
			if(iterator.next().hasFunc()) {
				len ++;
			}
		}
		Log.d(TAG,"getResponseClent:" + len);
		return len;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
		// The Looper and Handler must be set up before loop(), because loop blocks on this thread
		// until quit.
		Looper.prepare();
		mServiceLooper = Looper.myLooper();
		actHandler = new ActionHandler();
		Looper.loop();
	}

	private class ActionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Once terminate has begun, messages still queued are dropped.
			if(isExiting) {
				return;
			}
			if (msg.what == 0) {
				dispatchAction((ActPara) msg.obj);
			} else if (msg.what == 1) {
				dispatchSystemAction((ActPara) msg.obj);
			}
		}
	}

	public synchronized void exit() {
		// The expected count is set before the exit event is queued; actHandler must already
		// exist. The Integer.MIN_VALUE actionType reaches every handler through sysEvent.
		responeLen = getResponseClent();
		Message exitMsg = Message.obtain();
		exitMsg.what = 1;
		ViewPara ap = new ViewPara();
		ap.actionType = Integer.MIN_VALUE;
		exitMsg.obj = ap;
		actHandler.sendMessage(exitMsg);
		Log.d(TAG,"exit");
	}
	
	
	
	public void setExitListener(ExitListener exitListener) {
		this.exitListener = exitListener;
	}

	private void terminate() {
		// Set first so ActionHandler ignores any message still queued.
		isExiting=true;
		while (mServiceLooper == null) {
			synchronized (this) {
				try {
					wait(100);
				} catch (InterruptedException ex) {
				}
			}
		}
		mServiceLooper.quit();
		ViewHandleAbs.destroy();
		Global.clearData();
		// Clearing the singleton lets initInstance build a new dispatcher afterwards.
		singleInstance = null;
		Log.d(TAG,"terminate");
		if(exitListener != null){
			exitListener.onExit();
		}
	}

	public synchronized void launchFirstAction(Class<?> clazz, ActPara actPara) {
		// The tag is the class name, the same form that registerFunction(IActionControl) derives,
		// so the first action reaches that handler.
		tag = new ModType(clazz.getName());
		// From now on registerFunction throws.
		isInit = true;
		Message initMsg = Message.obtain();
		initMsg.what = 1;
		ViewPara ap = new ViewPara();
		// The init event is sent before the first action on the same handler, so every handler
		// gets sysEvent before that action runs.
		ap.actionType = 16777216;
		initMsg.obj = ap;
		actHandler.sendMessage(initMsg);
		actPara.tag = tag;
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = actPara;
		actHandler.sendMessage(msg);

	}

	public synchronized void sendSysInitFinishedMessage() {
		Message initMsg = Message.obtain();
		initMsg.what = 1;
		ViewPara ap = new ViewPara();
		ap.actionType = 16777217;
		initMsg.obj = ap;
		actHandler.sendMessage(initMsg);
	}

	private ActionControlDispatcher(Context context) {
		super();
		this.context = context;
		exit_counter = 0;
		isInit = false;
		isExiting = false;
		actionTable = new HashMap<String, IActionControl>();
		new Thread(this).start();
	}

	/**
	 * setTag and init run at registration. A second handler with the same tag string replaces the
	 * first one in the table.
	 */
	public synchronized void registerFunction(ModType tag, IActionControl actionControl) {
		if (isInit == true) {
			throw new IllegalStateException("system already has inited");
		}
		actionControl.setTag(tag);
		actionControl.init();
		actionTable.put(tag.toString(), actionControl);
	}

	public synchronized void registerFunction(IActionControl actionControl) {
		ModType mod = new ModType(actionControl.getClass().getName());
		registerFunction(mod, actionControl);
		
	}

	public synchronized boolean isInit() {
		return isInit;
	}
}
