// Stand-in for the platform SDK's CommonUtils: the current theme, and the theme saved in preferences.
package com.jh.common.app.util;

import android.content.Context;

public class CommonUtils {
	private static int themeIndex;

	public static void setThemeIndex(int index) {
		themeIndex = index;
	}

	public static int getThemeIndex() {
		return themeIndex;
	}

	public static int getThemeIndex(Context context) {
		return context.getSharedPreferences("jh_theme", Context.MODE_PRIVATE).getInt("themeIndex", 1);
	}

	public static void saveThemeIndex(Context context, int index) {
		context.getSharedPreferences("jh_theme", Context.MODE_PRIVATE).edit().putInt("themeIndex", index).commit();
	}
}
