/*
 * Application entry point. It sets the global AppSystem context, then registers the push handler
 * for ad messages. It also holds one theme listener and forwards face-style changes to it.
 */
package com.jh.news.com.utils;

import android.app.Application;

import com.jh.common.app.application.AppSystem;
import com.jh.market.callback.PushMessageHandler;
import com.jh.news.start.activity.IFaceTheme;

public class NewsApplication extends Application {
	private IFaceTheme faceTheme;

	@Override
	public void onCreate() {
		super.onCreate();
		// This must come first: RevelationDBHelper.getInstance takes its context from AppSystem.
		AppSystem.getInstance().setContext(this);
		// 接收广告推送消息
		new PushMessageHandler(this).regesiterPushMessage();
	}

	/**
	 * Only one listener is kept, so setting another replaces the previous one.
	 */
	public void setfaceTheme(IFaceTheme faceTheme) {
		this.faceTheme = faceTheme;
	}

	public void notifyThemeChanged(short face) {
		// With no listener set, the change is dropped.
		if (faceTheme != null) {
			faceTheme.faceChange(face);
		}
	}
}
