/*
 * Runs listener callbacks either on the Android main thread or on a background thread. Each send
 * wraps the argument and listener in a MessageItem carried by a Message. The main-thread path
 * posts it to a handler bound to the main looper; the background path posts it to a looper thread
 * started when the class loads. That thread sets mSubHandler only once it runs, so until then each
 * background send starts a one-off SubThread that sleeps for the delay and calls the listener
 * itself. Null listeners are skipped.
 */
package com.ellaza.android.trybuynavi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerManager {
   
	private static Handler mMainHandler ;
	
	private static Handler mSubHandler;
	
	private static Thread mMainThread;
	
	/**
	 * delayMillis is read only by SubThread; the handlers get their delay from sendMessageDelayed
	 * instead.
	 */
	static class MessageItem {
		Object para;
		OnMessageListener listener;
		int delayMillis;
	}

	/**
	 * 处理消息接口
	*/
	public interface OnMessageListener {

		void onMessage(Object para);
	}

	static {
		initClass();
	}
	
	 /**
	  * Runs once at class load. The stored main thread lets isMainThread compare thread ids.
	  */
	 private static void initClass() {
		// 新建Hander机制实体
		 mMainHandler = new MainHandler(Looper.getMainLooper());
		 // 获取当前主thread对象
		 mMainThread = Looper.getMainLooper().getThread();//Main Thread
	 
		 new SubHandlerThread().start();
	}
	
	/**
	 * 判断是否是主线程
	 */
	public static boolean isMainThread() {
		return mMainThread.getId() == Thread.currentThread().getId();
	}
	
	/**
	 * 确保主线程中执行
	 * @see HandlerManager#sendMainThreadMessage(Object, OnMessageListener)
	 */
	public static void sendMainThreadMessageDelayed(Object para, int delayMillis, OnMessageListener listener) {
		MessageItem item = new MessageItem();
		item.para = para;
		item.listener = listener;
		Message m = Message.obtain();
		m.obj = item;
		mMainHandler.sendMessageDelayed(m, delayMillis);
	}

	/**
	 * 确保异步执行
	 * @see HandlerManager#sendSubThreadMessage(Object, OnMessageListener)
	 */
	public static void sendSubThreadMessageDelayed(Object para, int delayMillis, OnMessageListener listener) {
		MessageItem item = new MessageItem();
		item.para = para;
		item.listener = listener;
		item.delayMillis = delayMillis;
		Message m = Message.obtain();		
		m.obj = item;
		// mSubHandler is assigned on the looper thread, so it can still be null just after class
		// loading. The fallback thread honours the delay by sleeping.
		if (mSubHandler == null) {
			SubThread st = new SubThread();
			st.setMsg(m);
			st.start();
		}
		else {
			mSubHandler.sendMessageDelayed(m, delayMillis);
		}
	}
	
	/**
	 * 确保在主线程中接收到回调
	 */
	public static void sendMainThreadMessage(Object para, OnMessageListener listener) {
		MessageItem item = new MessageItem();
		item.para = para;
		item.listener = listener;
		Message m = Message.obtain();
		m.obj = item;
		// The callback always goes through the queue, even when sent from the main thread, so it
		// runs after the current work rather than inline.
		mMainHandler.sendMessage(m);
	}

	/**
	 * 开启异步线程接收
	 */
	public static void sendSubThreadMessage(Object para, OnMessageListener listener) {
		MessageItem item = new MessageItem();
		item.para = para;
		item.listener = listener;
		item.delayMillis = 0;
		Message m = Message.obtain();
		m.obj = item;
		if (mSubHandler == null) {
			SubThread st = new SubThread();
			st.setMsg(m);
			st.start();
		}
		else {
			mSubHandler.sendMessage(m);
		}
		
	}

	private static class MainHandler extends Handler {
		MainHandler (Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && msg.obj instanceof MessageItem) {
				MessageItem item = (MessageItem) msg.obj;			
				if (item.listener != null) {
					item.listener.onMessage(item.para);
				}
			}
			
		}
	}

	private static class SubHandlerThread extends Thread {
		@Override
		public void run() {
			// prepare must come before the handler is created so that the handler binds to this
			// thread's looper. loop then blocks and serves messages on this thread.
			Looper.prepare();
			mSubHandler = new SubHandler();
			Looper.loop();
		}
	}
	
	private static class SubHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && msg.obj instanceof MessageItem) {
				MessageItem item = (MessageItem) msg.obj;						
				if (item.listener != null) {
					item.listener.onMessage(item.para);
				}
			}
			
		}
	}

	private static class SubThread extends Thread {
		private Message mMsg;
		
		protected void setMsg(Message msg) {
			mMsg = msg;
		}
		
		protected Message getMsg() {
			return mMsg;
		}
		
		@Override
		public void run() {
			if (getMsg() != null) {
				Message msg = getMsg();
				if (msg.obj != null && msg.obj instanceof MessageItem) {
					MessageItem item = (MessageItem) msg.obj;
					try {
						// An interrupt cuts the sleep short, and the callback still runs.
						sleep(item.delayMillis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (item.listener != null) {
						item.listener.onMessage(item.para);
					}
				}
			}
		}
	}
}
