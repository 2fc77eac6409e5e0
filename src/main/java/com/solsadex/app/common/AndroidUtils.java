/*
 * Holds a static JSON accessor that needs no instance.
 */
package com.solsadex.app.common;

import org.json.JSONObject;

public class AndroidUtils {
	/**
	 * The string under name, or defaultValue when the object has no such field.
	 */
	public static String getJsonString(JSONObject json, String name, String defaultValue) {
		// optString coerces the stored value, so a number or boolean under name comes back as its
		// text.
		return json.optString(name, defaultValue);
	}
}
