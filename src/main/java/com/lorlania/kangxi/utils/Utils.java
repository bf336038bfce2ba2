package com.lorlania.kangxi.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Utils {

	/**
	 * Turns record rows into a JSON array text of {"time","reason","money"} objects, reading each
	 * row's values under the given keys (e.g. fetch_time, fetch_reason, fetch_money).
	 */
	public static String ArrayToJSonArray(ArrayList<HashMap<String, String>> list, String timeKey, String reasonKey, String moneyKey) {
		JSONArray array = new JSONArray();
		try {
			for (HashMap<String, String> map : list) {
				JSONObject object = new JSONObject();
				object.put("time", map.get(timeKey));
				object.put("reason", map.get(reasonKey));
				object.put("money", map.get(moneyKey));
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}
}
