/*
 * Shows end to end that pushes with the ad code, in any letter case, are stored as a session plus
 * chat rows, raise the new-message flags and post a notification that opens the chat. Messages
 * with other codes, or without Content, stay in the packet.
 */
package com.jh.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.market.activity.AdvertisiterChatActivity;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.preference.AdvertiseSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Test
	public void adMessagesAreStoredFlaggedAndNotified() throws Exception {
		String user = AppTestSupport.newUser();
		Context context = AppSystem.getInstance().getContext();
		// With another app in front, the app counts as in the background, so the pushes are
		// expected to notify.
		AppTestSupport.setTopActivity("other.app", "other.app.Main");
		// This clears any notification left by an earlier test so the count starts from zero.
		NotificationUtil.getInstance().cancelNotification();

		// A "chat" code message and an ad message lacking Content must both stay in this packet.
		MessagePacket packet = AppTestSupport.pushRaw("{\"Code\":\"chat\",\"Id\":\"x\",\"Content\":\"hi\"}",
				"{\"Code\":\"AdJQYX\",\"Id\":\"a2\"}");
		// The lower-case code is accepted too: both a1 messages are stored, and the handled
		// message is removed from the second packet.
		AppTestSupport.push("adjqyx", "a1", "第一条");
		MessagePacket second = AppTestSupport.push("AdJQYX", "a1", "第二条");

		assertEquals("other codes and a message without Content stay", 2, packet.getMessages().size());
		assertTrue(second.getMessages().isEmpty());
		List<NewlyContactsDto> sessions = AdvertisiterDBOperator.getInstance().getAdvertisiters(user, 0);
		assertEquals(1, sessions.size());
		// The session keeps the latest text, while the chat keeps both messages, oldest first.
		assertEquals("第二条", sessions.get(0).getMsgContent());
		List<ChatMsgEntity> chat = AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(user, "a1", 0, 10);
		assertEquals(2, chat.size());
		assertEquals("第一条", chat.get(0).getMessage());
		AdvertiseSetting setting = new AdvertiseSetting(context);
		assertTrue(setting.hasMessage(user) && setting.shouldListRefresh(user));

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		// The ticker counts the two a1 messages. Tapping the notification must open
		// AdvertisiterChatActivity.
		assertEquals("您有2条新消息", notification.tickerText);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AdvertisiterChatActivity.class.getName(), tap.getComponent().getClassName());

		NotificationUtil.getInstance().cancelNotification();
		// Cancelling clears both the notification and the chat-message flag.
		assertFalse(NotificationUtil.getInstance().isNotificationChatMsg());
		assertEquals(0, shadowOf(manager).size());

		// Even with a handler that returns false for everything and no running task at all, the
		// push still notifies. The count restarts at 1 because the earlier notification was
		// cancelled.
		MessageManager.getInstance().addHandler(message -> false);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		AppTestSupport.push("AdJQYX", "a3", "没有任务时");
		assertEquals("no task in front: notified", "您有1条新消息", shadowOf(manager).getNotification(0).tickerText);
	}
}
