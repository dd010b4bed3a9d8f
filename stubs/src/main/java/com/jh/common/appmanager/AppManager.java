// Stand-in for the platform SDK's AppManager: keeps the root activity and the handler told of the
// validity check's answers (the check itself is the platform's and is not here).
package com.jh.common.appmanager;

import android.app.Activity;

public class AppManager {
	private static AppManager instance = new AppManager();
	private static Activity rootActivity;
	private IAppInvalid invalidHandler;

	public static AppManager getInstance() {
		return instance;
	}

	public static void setRootActivity(Activity activity) {
		rootActivity = activity;
	}

	public void setInvalidHandler(IAppInvalid handler) {
		invalidHandler = handler;
	}
}
