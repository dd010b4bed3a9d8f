// Stand-in for the platform SDK's ContextDTO: who the user is, and the web client.
package com.jh.common.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;

import java.util.UUID;

public class ContextDTO {

	public static class UnInitiateException extends Exception {
		public UnInitiateException(String message) {
			super(message);
		}
	}

	/**
	 * The signed-in user's id, or this device's id (kept in preferences) when nobody is signed in.
	 */
	public static String getCurrentUserId() {
		if (ILoginService.getIntance().isUserLogin()) {
			return ILoginService.getIntance().getLoginUserId();
		}
		SharedPreferences sp = AppSystem.getInstance().getContext()
				.getSharedPreferences("jh_device", Context.MODE_PRIVATE);
		String id = sp.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}

	public static String getUserId() {
		return getCurrentUserId();
	}

	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (AppSystem.getInstance().getContext() == null) {
			throw new UnInitiateException("AppSystem has no context");
		}
		return new JHHttpClient();
	}
}
