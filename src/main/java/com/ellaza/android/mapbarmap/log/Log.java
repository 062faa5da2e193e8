package com.ellaza.android.mapbarmap.log;

/**
 * The app's tagged log: levels 2 debug, 3 info, 4 warning, 5 error, written to Android's log
 * under the tag's name when LogManager lets that tag through at that level.
 */
public final class Log {
	private Log() {
	}

	public static boolean isLoggable(LogTag tag, int level) {
		return LogManager.getInstance().isLoggable(tag, level);
	}

	public static void d(LogTag tag, String msg) {
		android.util.Log.d(tag.name(), msg);
	}

	/** Debug line prefixed with the calling class and method. */
	public static void ds(LogTag tag, String msg) {
		StackTraceElement[] st = new Throwable().getStackTrace();
		String where = st.length > 1 ? st[1].getClassName() + "." + st[1].getMethodName() : "";
		android.util.Log.d(tag.name(), where + msg);
	}

	public static void i(LogTag tag, String msg) {
		android.util.Log.i(tag.name(), msg);
	}
}
