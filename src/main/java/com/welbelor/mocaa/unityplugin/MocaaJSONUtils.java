package com.welbelor.mocaa.unityplugin;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns Unity's JSON text into the Bundle that MocaaSDK reads, each value under its key with its
 * own type, and an object as a nested Bundle.
 */
public class MocaaJSONUtils {

	/**
	 * Text that is not a JSON object gives an empty Bundle, which initialize then reports as a
	 * missing setting.
	 */
	public static Bundle convertBundleWithJsontext(String jsontext) {
		try {
			// Null text is caught as well and gives the same empty Bundle.
			return convertBundle(new JSONObject(jsontext));
		} catch (JSONException | NullPointerException e) {
			return new Bundle();
		}
	}

	private static Bundle convertBundle(JSONObject json) {
		Bundle bundle = new Bundle();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			// Integer is checked before Long, and Long before Number, so whole numbers keep their
			// narrowest type. Any other number becomes a double.
			if (value instanceof JSONObject) {
				bundle.putBundle(key, convertBundle((JSONObject) value));
			} else if (value instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				bundle.putLong(key, (Long) value);
			} else if (value instanceof Number) {
				bundle.putDouble(key, ((Number) value).doubleValue());
			} else if (value != JSONObject.NULL) {
				bundle.putString(key, value.toString());
			}
		}
		return bundle;
	}
}
