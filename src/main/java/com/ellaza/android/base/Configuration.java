package com.ellaza.android.base;

import java.io.InputStream;
import java.util.Properties;

/**
 * Build properties packed with the app (configuration.properties beside this class): "tester"
 * names the tester of a test build ("no" in a release), "logConfig" an optional log setting.
 */
public final class Configuration {
	private static Properties properties;

	private Configuration() {
	}

	public static synchronized String getProperty(String key) {
		if (properties == null) {
			properties = new Properties();
			InputStream in = Configuration.class.getResourceAsStream("configuration.properties");
			if (in != null) {
				try {
					properties.load(in);
					in.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
		return properties.getProperty(key);
	}
}
