// Stand-in for the platform SDK's AppValidSetting: the record of the platform's validity (licence)
// check. Only that check writes it; nothing in this project does, so an app never checked counts as
// not yet checked.
package com.jh.common.update;

import android.content.Context;
import android.content.SharedPreferences;

public class AppValidSetting {
	private SharedPreferences preferences;

	public AppValidSetting(Context context) {
		preferences = context.getSharedPreferences("jh_app_valid", Context.MODE_PRIVATE);
	}

	/** Whether the validity check has ever answered. */
	public boolean hasValid() {
		return preferences.getBoolean("hasValid", false);
	}

	public boolean isValid() {
		return preferences.getBoolean("isValid", false);
	}
}
