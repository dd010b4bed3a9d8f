// Stand-in for the platform SDK's GsonUtil: JSON through Gson.
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
	private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static String format(Object object) {
		return gson.toJson(object);
	}

	public static <T> T parseMessage(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
