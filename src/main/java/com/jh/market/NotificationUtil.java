/*
 * Keeps one app-wide status-bar notification that counts incoming advertisement messages.
 * showNotification sets up the manager, tap intent and notification on first use, appends each
 * message to a shared list and reposts it with the running count. The list also marks whether
 * setup has happened, so cancelNotification does nothing before the first message; otherwise it
 * empties the list and clears all notifications. Pending messages are exposed through
 * isNotificationChatMsg and getNotificationChatMsgList.
 */
package com.jh.market;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.market.activity.AdvertisiterChatActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationUtil {
	private static NotificationUtil instance = new NotificationUtil();
	/**
	 * Taken from AppSystem once, when the singleton is created at class load.
	 */
	private Context mContext = AppSystem.getInstance().getContext();
	private NotificationManager mNotificationManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	private Notification mNotification;
	private List<AdvertiseMessageDto> list;
	private String appName;
	/**
	 * Time of the last cancelAll; starting at 0 makes the first message always take the clearing
	 * branch.
	 */
	private long durationTime = 0;

	public static NotificationUtil getInstance() {
		return instance;
	}

	/**
	 * 显示通知
	 * 
	 * @param messageDto
	 */
	public void showNotification(AdvertiseMessageDto messageDto) {
		if (null == list) {
			init();
		}
		list.add(messageDto);
		 // Clearing at most every 5000 ms lets a reposted notification alert again despite
		 // FLAG_ONLY_ALERT_ONCE. For messages at 0 s, 2 s and 6 s, the first and third sound and
		 // the second updates silently.
		 if((System.currentTimeMillis()-durationTime) >=5000){
			 mNotificationManager.cancelAll();
			 durationTime =System.currentTimeMillis();
		 }
		mNotification.when = System.currentTimeMillis();
		// The count is the list size, which keeps growing until cancelNotification, so the third
		// message shows 3.
		String content = "您有"+list.size()+"条新消息";
		mNotification.tickerText = content;
		mNotification.setLatestEventInfo(mContext, appName, content,
				mPendingIntent);
		// The fixed id 0 makes every call replace the same notification instead of stacking new
		// ones.
		mNotificationManager.notify(0, mNotification);
	}

	private void init() {
		list = new ArrayList<AdvertiseMessageDto>();
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mIntent = new Intent();
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setClass(mContext, AdvertisiterChatActivity.class);
		// Request code 0 and flags 0, built once and reused for every post.
		mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.defaults = Notification.DEFAULT_SOUND;// 声音
		mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		appName = getApplicationName();
	}

	public boolean isNotificationChatMsg() {
		// False before the first message and again after cancelNotification.
		return null != list && !list.isEmpty();
	}

	public List<AdvertiseMessageDto> getNotificationChatMsgList() {
		// Returns the live list, not a copy; it is null before the first message or icon change.
		return list;
	}

	public void cancelNotification() {
		if (null != list) {
			list.clear();
			mNotificationManager.cancelAll();
		}
	}

	/**
	 * 设置通知图标
	 * 
	 * @param id
	 */
	public void setNotificationIcon(int id) {
		// Setting up here means a later showNotification skips init and keeps this icon rather
		// than resetting it to ic_launcher.
		if (null == list) {
			init();
		}
		mNotification.icon = id;
	}

	private String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = mContext.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

}
