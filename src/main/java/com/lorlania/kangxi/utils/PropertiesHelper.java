/*
 * Reads key values from properties files in the app's assets, loading each file once and caching
 * the parsed Properties by file name.
 */
package com.lorlania.kangxi.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesHelper {

	private static PropertiesHelper sInstance;
	private static Context sContext;
	private static Map<String, Properties> sdata =
			new LinkedHashMap<String, Properties>();

	private PropertiesHelper() {
	}

	public static PropertiesHelper getInstance(Context ct) {
		if (sInstance == null) {
			sInstance = new PropertiesHelper();
			// Only the first call's context is kept; later calls return the same instance and
			// ignore their argument.
			sContext = ct;
		}
		return sInstance;
	}

	public String getProperty(String file, String key, String defvalue) {
		String temp;
		if (sdata.containsKey(file)) {
			temp = sdata.get(file).getProperty(key, defvalue);
		} else {
			Properties prop = new Properties();
			try {
				prop.load(sContext.getAssets().open(file));
			} catch (IOException e) {
				Log.e("load property error", file, e);
				// Returns before caching, so a file that failed to load is read from assets again
				// on the next call rather than remembered.
				return defvalue;
			}
			sdata.put(file, prop);
			temp = prop.getProperty(key, defvalue);
		}
		return temp;
	}
}
