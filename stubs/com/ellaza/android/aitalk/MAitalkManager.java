/*
 * Stand-in for the offline speech engine (com.ellaza.android.aitalk.MAitalkManager, a native
 * engine), which can't be had. Called members only. It keeps the grammar the app builds under its
 * asr folder (the files "menus", "menus.rsl" and "map" the app looks for), and a listening runs as
 * the engine reports it: message 785 when recognition starts, then the result. With no recognition
 * engine nothing is ever understood, so the result has no slots (the app then asks to try again);
 * a grammar that was never built gives no result (null).
 */
package com.ellaza.android.aitalk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MAitalkManager {
	public static final int MSG_RECOGNIZE_START = 785;

	private static MAitalkManager instance;

	private final String asrPath;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MAitalkListener listener;
	private boolean listening;

	private MAitalkManager(String asrPath) {
		this.asrPath = asrPath;
	}

	public static synchronized MAitalkManager getInstance(Context context, String asrPath) {
		if (instance == null) {
			instance = new MAitalkManager(asrPath);
		}
		return instance;
	}

	public void setOnAitalkListener(MAitalkListener listener) {
		this.listener = listener;
	}

	/**
	 * Compiles the grammar (an XML file): its source goes to "menus", the list of its phrases (the
	 * text of each element, numbered from 1 in order) to "menus.rsl", and the grammar's name "map"
	 * to the file "map". Returns false when the grammar can't be read or written.
	 */
	public boolean buildGrammar(byte[] grammar) {
		List<String> phrases = new ArrayList<String>();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(new String(grammar, "UTF-8")));
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
					phrases.add(parser.getText().trim());
				}
			}
			File dir = new File(asrPath);
			dir.mkdirs();
			write(new File(dir, "menus"), grammar);
			StringBuilder rsl = new StringBuilder();
			for (int i = 0; i < phrases.size(); i++) {
				rsl.append(i + 1).append('\t').append(phrases.get(i)).append('\n');
			}
			write(new File(dir, "menus.rsl"), rsl.toString().getBytes("UTF-8"));
			write(new File(dir, "map"), "map".getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void write(File f, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** Starts listening with the named grammar; the outcome reaches the listener on the main thread. */
	public void startAitalk(final String grammarName) {
		if (listening) {
			return;
		}
		listening = true;
		mainHandler.post(new Runnable() {
			public void run() {
				finish(grammarName);
			}
		});
	}

	public void stopAitalk() {
		listening = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		stopAitalk();
		listener = null;
		synchronized (MAitalkManager.class) {
			instance = null;
		}
	}

	private void finish(String grammarName) {
		if (!listening) {
			return;
		}
		listening = false;
		MAitalkListener l = listener;
		if (l == null) {
			return;
		}
		if (!new File(asrPath, grammarName).exists() || !new File(asrPath, "menus.rsl").exists()) {
			l.onResult(null);
			return;
		}
		l.onReceiveMessage(MSG_RECOGNIZE_START);
		l.onResult(new MAitalkResult(0, 0, 0));
	}
}
