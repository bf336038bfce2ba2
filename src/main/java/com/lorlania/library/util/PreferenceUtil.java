package com.lorlania.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one named preference file.
 */
public class PreferenceUtil {

    private final SharedPreferences preferences;

    private PreferenceUtil(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context, String fileName) {
        return new PreferenceUtil(context, fileName);
    }

    /**
     * null when the key was never set.
     */
    public String getStringValue(String key) {
        return preferences.getString(key, null);
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
