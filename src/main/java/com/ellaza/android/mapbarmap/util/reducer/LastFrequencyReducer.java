/*
 * Debounces highFrequency calls so the listener fires once, only after calls have paused for a
 * full interval. The first call of a burst sets timing and runs timeupCheck, which schedules
 * TimeupRunnable for the time remaining until an interval has passed since the latest call. Each
 * run repeats the check, so newer calls push the firing later. The scheduler is one static
 * single-thread pool shared by every instance, while timing and lastTime belong to each instance.
 */
package com.ellaza.android.mapbarmap.util.reducer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 一个简单的频率减少器：最后一次调用{@link #highFrequency()}之后停顿interval毫秒，才调用一次监听器，
 * 每调用一次{@link #highFrequency()}都会重新计算这段停顿。
 * 
 */
public class LastFrequencyReducer {
	
	/**
	 * 最后一次停顿的间隔。
	 */
	private int interval;
	/**
	 * 最后一次调用的时间戳。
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
	private static final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
	
	/**
	 * 构造函数。
	 * 
	 * @param interval 停顿多少毫秒后调用监听器。
	 * @param listener 监听器。
	 */
	public LastFrequencyReducer(int interval, FrequencyReducerListener listener) {
		this.setInterval(interval);
		this.setListener(listener);
	}
	
	/**
	 * 时间到之后的处理方法，用于判断时间是否到了。
	 */
	private synchronized void timeupCheck() {
		long nowTime = System.currentTimeMillis();
		long dis = nowTime - this.getLastTime();
		// Example with interval 300: a call at 0 schedules a run for 300. A call at 200 moves
		// lastTime, so the run at 300 sees dis 100 and reschedules for 200. At 500 dis is 300,
		// wait is 0, and the listener fires.
		long wait = this.getInterval() - dis;
		if (wait > 0) {
			// executorService is static with one thread, so every instance's check and listener
			// calls run one after another on that thread.
			this.executorService.schedule(this.timeRunnable, wait, TimeUnit.MILLISECONDS);
		} else {
			this.setTiming(false);
			// The listener runs inside this synchronized method. If interval is zero or negative,
			// the very first check has no wait, so it fires at once on the caller's thread.
			this.lowFrequency();
			
		}
	}
	
	/**
	 * 使用一个高的频率调用该方法。
	 */
	public synchronized void highFrequency() {
		this.setLastTime(System.currentTimeMillis());
		// Only the first call of a burst schedules. Later calls only move lastTime forward, which
		// the pending check reads.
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
				LastFrequencyReducer.this.timeupCheck();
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
