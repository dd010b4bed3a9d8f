// Stand-in for the platform SDK's AppSystem: the application context and the app's package id.
package com.jh.common.app.application;

import android.content.Context;

public class AppSystem {
	private static AppSystem instance = new AppSystem();
	private Context context;

	public static AppSystem getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppPackageId() {
		return AddressConfig.getInstance().getAddress("AppPackageId");
	}
}
