/*
 * Stores each incoming advertisement message for the current user, then either shows it to
 * registered handlers or falls back to a notification. The message is dated if needed and written
 * through AdvertisiterDBOperator, and two AdvertiseSetting flags are raised. Only then is it
 * dispatched. The single instance is built eagerly when the class loads, so AppSystem must already
 * hold a context at that point, because the context and setting fields are filled during that same
 * construction.
 */
package com.jh.market.callback;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.market.NotificationUtil;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.preference.AdvertiseSetting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageManager implements AdvertiseMessageHandler {
	private static MessageManager instance = new MessageManager();
	private List<AdvertiseMessageHandler> handlers = new ArrayList<AdvertiseMessageHandler>();
	/**
	 * Fallback used when no handler is registered or the app is not in front; it turns the message
	 * into a system notification.
	 */
	private AdvertiseMessageHandler defHandler = new AdvertiseMessageHandler() {

		@Override
		public boolean hasMessage(AdvertiseMessageDto msgDto) {
			NotificationUtil.getInstance().showNotification(msgDto);
			return true;
		}
	};

	/**
	 * Field initializers run inside the static instance's construction, so this context is read
	 * once and kept for the life of the singleton.
	 */
	private Context context = AppSystem.getInstance().getContext();
	private AdvertiseSetting setting = new AdvertiseSetting(context);

	private MessageManager() {
		// empty
	}

	public void addHandler(AdvertiseMessageHandler messageHandler) {
		handlers.add(messageHandler);
	}

	public void removeHandler(AdvertiseMessageHandler messageHandler) {
		handlers.remove(messageHandler);
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto msgDto) {

		// A message without a date gets the time of arrival, so the stored row always has one.
		if (msgDto.getDate() == null) {
			msgDto.setDate(new Date());
		}
		msgDto.setStatus(1);
		// The message is stored and both flags are set before dispatch, so every path below sees
		// it already persisted.
		AdvertisiterDBOperator.getInstance().insertAdvertMessage(ContextDTO.getCurrentUserId(), msgDto);

		setting.newMessage(ContextDTO.getCurrentUserId());
		setting.setListRefresh(ContextDTO.getCurrentUserId());
		// Both conditions are needed for in-app delivery: with handlers registered but the app in
		// background, or in front with no handlers, the default notification is used instead.
		if (handlers.size() != 0 && isRunningForeground(context)) {
			for (AdvertiseMessageHandler observer : handlers) {
				observer.hasMessage(msgDto);
			}
		} else {
			defHandler.hasMessage(msgDto);
		}

		// Always returns true, whichever branch ran.
		return true;
	}

	public static MessageManager getInstance() {
		return instance;
	}

	/**
	 * Checks whether the top activity of the current task belongs to this app.
	 */
	private boolean isRunningForeground(Context con) {
		ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns at most the most recent task, so only its top activity is
		// checked.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		// No task, or none with a top activity, counts as not in front.
		if (taskList.isEmpty() || taskList.get(0).topActivity == null) {
			return false;
		}
		String currentPackageName = taskList.get(0).topActivity.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(con.getPackageName())) {
			return true;
		}

		return false;
	}

}
