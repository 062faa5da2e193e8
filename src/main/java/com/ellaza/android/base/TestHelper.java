/*
 * Lazily created singleton that treats the build as a test build based on the "tester"
 * configuration property, and loads a JSON config returned by NativeEnv.checkLogFlag. init must
 * run first. It passes either today's date or the tester value to the native check and keeps the
 * "3in1" object of the result. In test builds it fills the URL replacement map from that object.
 * It then configures LogManager from the object or from the "logConfig" property. The getters read
 * the stored object afterwards and fall back to null, false or an empty string when init found
 * nothing.
 */
package com.ellaza.android.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ellaza.android.mapbarmap.log.Log;
import com.ellaza.android.mapbarmap.log.LogManager;
import com.ellaza.android.mapbarmap.log.LogTag;
import com.ellaza.mapdal.NativeEnv;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHelper {
	private JSONObject configJson;
	/**
	 * Boxed so that null means not yet computed; isTest caches its first answer here.
	 */
	private Boolean test = null;
	private Map<URL_TYPE, String> replaceURLs = new HashMap<URL_TYPE, String>();

	public enum URL_TYPE {
		QUERY, NEARBY, ROUTE, BASIC_MAP
	}

	/**
	 * Holder idiom: INSTANCE is built the first time getInstance touches Holder, and class
	 * initialization makes that creation thread-safe.
	 */
	private static class Holder {
		private static final TestHelper INSTANCE = new TestHelper();
	}

	private TestHelper() {

	}

	public static TestHelper getInstance() {
		return Holder.INSTANCE;
	}

	public boolean isTest() {
		if (test == null) {
			// Any value other than exactly "no" counts as a test build; a null property also
			// yields true.
			test = !"no".equals(Configuration.getProperty("tester"));
		}
		return test;
	}

	private void initLogConfig() {
		LogManager lm = LogManager.getInstance();
		// The loaded config takes priority; the "logConfig" property is tried only when the first
		// attempt left the manager uninitialised.
		if (!lm.isInit()) {

			try {
				if (configJson != null)
					lm.jsonToLogManager(configJson.getJSONObject("logConfig").getJSONArray("logRAs"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!lm.isInit()) {
			String logCinfig = Configuration.getProperty("logConfig");
			if (!TextUtils.isEmpty(logCinfig)) {
				try {
					lm.jsonToLogManager(new JSONObject(logCinfig).getJSONArray("logRAs"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initReplaceURLs() {
		// Replacement URLs apply only to test builds that have a loaded config.
		if (!isTest() || configJson == null) {
			return;
		}
		// A missing "replaceURLs" array throws and is caught below, leaving the map empty.
		try {
			JSONArray ja = configJson.getJSONArray("replaceURLs");
			if (ja == null) {
				return;
			}
			for (int i = 0; i < ja.length(); i++) {
				// Each entry is parsed on its own, so a bad entry is skipped without dropping the
				// rest. An entry is bad when it lacks "key" or "val", or when its key is not an
				// enum name such as "QUERY". A later entry with the same key overwrites an earlier
				// one.
				try {
					JSONObject jo = ja.getJSONObject(i);
					String type = jo.getString("key");
					String url = jo.getString("val");
					replaceURLs.put(URL_TYPE.valueOf(type), url);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void init() {
		byte[] bDate;
		if (!isTest()) {
			SimpleDateFormat timeFormater = new SimpleDateFormat("yyyy-MM-dd");
			String sDate = timeFormater.format(new Date());
			bDate = sDate.getBytes();
		} else {
			String tester = Configuration.getProperty("tester");
			// A null tester property becomes an empty byte array.
			bDate = (tester == null ? "" : tester).getBytes();
		}
		String configStr = NativeEnv.checkLogFlag(bDate);
		if (Log.isLoggable(LogTag.LAUNCH, 3)) {
			Log.i(LogTag.LAUNCH, " -->> configStr=" + configStr);
		}
		if (!TextUtils.isEmpty(configStr)) {
			try {
				// Only the "3in1" member is kept; a parse failure leaves configJson null, so the
				// getters return their defaults.
				configJson = new JSONObject(configStr).getJSONObject("3in1");
				initReplaceURLs();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even when no config came back, so the "logConfig" property fallback still applies.
		initLogConfig();
	}

	public String getReplaceURL(URL_TYPE key) {
		return replaceURLs.get(key);
	}

	public boolean isDataStoreLan() {
		boolean result = false;
		if (configJson != null) {
			try {
				result = configJson.getBoolean("isDataStoreLan");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (Log.isLoggable(LogTag.LAUNCH, 2)) {
			Log.d(LogTag.LAUNCH, " -->> isDataStoreLan=" + result);
		}
		return result;
	}

	public String getDetailUrl() {
		String result = "";
		if (configJson != null) {
			try {
				result = configJson.getString("detailweburl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (Log.isLoggable(LogTag.LAUNCH, 2)) {
			Log.d(LogTag.LAUNCH, " -->> getDetailUrl=" + result);
		}
		return result;
	}

	public void showTip(Context context) {
		if (isTest()) {
			String tester = Configuration.getProperty("tester");
			String datetime = null;
			// The build time shown is the installed package file's last-modified time. If the path
			// is empty, is not a file, or the time is 0, datetime stays null.
			String sourceDir = context.getApplicationInfo().sourceDir;
			if (!TextUtils.isEmpty(sourceDir)) {
				File file = new File(sourceDir);
				if (file.isFile()) {
					long lastModified = file.lastModified();
					if (lastModified > 0) {
						SimpleDateFormat timeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						datetime = timeFormater.format(new Date(lastModified));
					}
				}
			}
			Toast.makeText(context, "该版本由" + tester + ",\n于" + datetime + "编译",
					Toast.LENGTH_LONG).show();
		}
	}
}
