package com.galtanex.app.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

	/**
	 * Gson is thread-safe, so one instance serves every caller.
	 */
	private static final Gson gson = new Gson();

	/**
	 * @return the parsed object, or null when the json is null or does not parse
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			// Gson returns null for null or empty text.
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A String is taken to hold JSON already and is returned unchanged; anything else (a bean, or
	 * the map Gson made of an "action" object) is serialised.
	 */
	public static String toJsonString(Object object) {
		if (object instanceof String) {
			return (String) object;
		}
		return gson.toJson(object);
	}
}
