// Stand-in for the platform SDK's PreferencesWrapper: named SharedPreferences.
package com.jh.persistence.file;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesWrapper {
	private SharedPreferences preferences;

	public PreferencesWrapper(String name, Context context) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
