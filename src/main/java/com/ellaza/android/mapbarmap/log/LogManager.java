package com.ellaza.android.mapbarmap.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Which tags are logged and from which level, as set by the test configuration's "logRAs" list
 * (entries {"tag": name, "level": lowest level logged}). Until it is set nothing is logged.
 */
public class LogManager {
	private static final LogManager INSTANCE = new LogManager();
	private final Map<LogTag, Integer> levels = new EnumMap<LogTag, Integer>(LogTag.class);
	private boolean init;

	private LogManager() {
	}

	public static LogManager getInstance() {
		return INSTANCE;
	}

	public boolean isInit() {
		return init;
	}

	public synchronized void jsonToLogManager(JSONArray logRAs) throws JSONException {
		for (int i = 0; i < logRAs.length(); i++) {
			JSONObject ra = logRAs.getJSONObject(i);
			levels.put(LogTag.valueOf(ra.getString("tag")), ra.getInt("level"));
		}
		init = true;
	}

	synchronized boolean isLoggable(LogTag tag, int level) {
		Integer min = levels.get(tag);
		return min != null && level >= min;
	}
}
