/*
 * Stand-in for the engine's voice prompt queue (com.ellaza.navi.NaviSpeaker), stubs/ only.
 * There is no speech device: prompts are queued, written to the log as they are "spoken", and
 * the queue counts as playing until the main thread has gone through it.
 */
package com.ellaza.navi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public final class NaviSpeaker {
	private static final ArrayDeque<String> queue = new ArrayDeque<String>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static String last;
	private static final Runnable speakNext = new Runnable() {
		public void run() {
			String text;
			synchronized (queue) {
				text = queue.poll();
			}
			if (text != null) {
				last = text;
				android.util.Log.i("NaviSpeaker", text);
				handler.post(this);
			}
		}
	};

	private NaviSpeaker() {
	}

	public static void enqueue(String text) {
		if (text == null || text.length() == 0 || !NaviSession.getInstance().isSoundEnabled())
			return;
		synchronized (queue) {
			queue.add(text);
		}
		handler.post(speakNext);
	}

	public static void stop() {
		synchronized (queue) {
			queue.clear();
		}
	}

	/** Speaks the last prompt again. */
	public static void forcePlay() {
		if (last != null)
			enqueue(last);
	}

	public static boolean isPlaying() {
		synchronized (queue) {
			return !queue.isEmpty();
		}
	}
}
