/*
 * Throttles a steady stream of highFrequency calls so the listener fires about once per interval
 * while calls continue, plus once after they stop. The first call of a burst sets timing and
 * schedules TimeupRunnable one full interval later. Each run calls the listener, then reschedules
 * if the latest call was under an interval ago, or clears timing otherwise. highFrequency and
 * timeupCheck synchronize on the instance, while the listener call itself runs on the scheduler
 * thread outside that lock.
 */
package com.ellaza.android.mapbarmap.util.reducer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 一个简单的频率减少器：持续高频调用{@link #highFrequency()}时，每隔interval毫秒调用一次监听器，
 * 停止调用后再调用一次监听器并停止计时。
 * 
 */
public class ContinuousFrequencyReducer {

	
	/**
	 * 每隔多少毫秒调用监听器一次。
	 */
	private int interval;
	/**
	 * 最后一次的时间戳。
	 */
	private long lastTime;
	/**
	 * 计时器是否在计时中。
	 */
	private boolean timing;
	/**
	 * 监听器。
	 */
	private FrequencyReducerListener listener = null;
	/**
	 * 时间到之后的处理。
	 */
	private TimeupRunnable timeRunnable = new TimeupRunnable();
	/**
	 * 线程池。
	 */
	private ScheduledExecutorService executorService;
	
	/**
	 * 构造函数。
	 * 
	 * @param interval 每隔多少毫秒的时间差调用监听器一次。
	 * @param listener 监听器。
	 */
	public ContinuousFrequencyReducer(int interval, FrequencyReducerListener listener) {
		this.setInterval(interval);
		this.setListener(listener);
		// 空闲时线程自动退出，有新任务时再创建。
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		// The keep-alive must be positive because allowCoreThreadTimeOut(true) rejects a zero
		// keep-alive. Math.max covers an interval of 0 or less.
		executor.setKeepAliveTime(Math.max(interval, 1), TimeUnit.MILLISECONDS);
		executor.allowCoreThreadTimeOut(true);
		this.executorService = executor;
	}
	
	/**
	 * 时间到之后的处理方法，用于判断时间是否到了。
	 */
	private synchronized void timeupCheck() {
		long nowTime = System.currentTimeMillis();
		long dis = nowTime - this.getLastTime();
		// Trace with interval 100 and calls from 0 to 250 ms: the runs at about 100, 200 and 300
		// each fire the listener and find the last call under 100 ms old, so they reschedule. The
		// run at about 400 fires once more, sees 150 ms, and clears timing.
		if (dis < this.getInterval()) {
			this.executorService.schedule(this.timeRunnable, this.getInterval(), TimeUnit.MILLISECONDS);
		} else {
			this.setTiming(false);
		}
	}
	
	/**
	 * 使用一个高的频率调用该方法。
	 */
	public synchronized void highFrequency() {
		this.setLastTime(System.currentTimeMillis());
		// Only the first call of a burst schedules anything. Later calls only refresh lastTime,
		// which the pending check reads.
		if (!this.isTiming()) {
			this.setTiming(true);
			this.timeupCheck();
		}
		
	}
	
	/**
	 * 调用监听器。
	 */
	private void lowFrequency() {
		FrequencyReducerListener listener = this.getListener();
		if (listener != null) {
			listener.onLowFrequency();
		}
	}
	
	private final class TimeupRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The listener is called before the check, so every scheduled run fires it,
				// including the final run after calls have stopped.
				ContinuousFrequencyReducer.this.lowFrequency();
				ContinuousFrequencyReducer.this.timeupCheck();
			} catch (Exception e) {
			}
		}
	}

	// SUPPRESS CHECKSTYLE
	private int getInterval() {
		return interval;
	}
	// SUPPRESS CHECKSTYLE
	private void setInterval(int interval) {
		this.interval = interval;
	}
	// SUPPRESS CHECKSTYLE
	private long getLastTime() {
		return lastTime;
	}
	// SUPPRESS CHECKSTYLE
	private void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	// SUPPRESS CHECKSTYLE
	private boolean isTiming() {
		return timing;
	}
	// SUPPRESS CHECKSTYLE
	private void setTiming(boolean timing) {
		this.timing = timing;
	}
	// SUPPRESS CHECKSTYLE
	private FrequencyReducerListener getListener() {
		return listener;
	}
	// SUPPRESS CHECKSTYLE
	private void setListener(FrequencyReducerListener listener) {
		this.listener = listener;
	}
	
}
