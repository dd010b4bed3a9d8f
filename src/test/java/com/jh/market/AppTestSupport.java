/*
 * Shared helpers for the market tests. newUser signs in a random user, and setTopActivity fakes
 * which activity is in front through the shadow ActivityManager. push builds a message packet and
 * hands it to MessageClient.receive on the calling thread. waitFor polls for work that finishes on
 * other threads.
 */
package com.jh.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;

import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

/** What the tests share: a fresh signed-in user, pushes through the push client, waiting. */
public class AppTestSupport {

	/** Signs a new user in, so no test sees another test's rows or flags. */
	public static String newUser() {
		String userId = UUID.randomUUID().toString();
		// Signing in under a random id means every per-user table and flag starts out empty.
		ILoginService.getIntance().login(userId, "测试用户");
		return userId;
	}

	/** The host's part: the activity in front of the running task. */
	public static void setTopActivity(String packageName, String className) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.topActivity = new ComponentName(packageName, className);
		ActivityManager am = (ActivityManager) AppSystem.getInstance().getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// This replaces the whole task list with one task. Tests point it at another app to put
		// this app in the background, or at one of its own activities.
		shadowOf(am).setTasks(Collections.singletonList(info));
	}

	public static MessagePacket push(String code, String fromId, String text) throws Exception {
		// The short form sends no date and a detail holding the text plus a fixed link.
		return push(code, fromId, null, new JSONObject().put("text", text).put("url", "www.example.com/ad"));
	}

	/** An ad message from fromId holding one content entry, dated date (no date: null). */
	public static MessagePacket push(String code, String fromId, String date, JSONObject detail) throws Exception {
		// The content object is serialized and nested as the string field "Content", so it is
		// encoded twice. Under org.json, putting a null date removes the key.
		JSONObject content = new JSONObject().put("msgid", "m-" + fromId).put("userName", "广告主" + fromId)
				.put("date", date).put("content", new org.json.JSONArray().put(detail));
		return pushRaw(new JSONObject().put("Code", code).put("Id", fromId).put("Content", content.toString())
				.toString());
	}

	public static MessagePacket pushRaw(String... contents) {
		MessagePacket packet = new MessagePacket();
		// Each string becomes one JHMessage. The packet is returned so callers can see which
		// messages are still in it after receive.
		for (String content : contents) {
			packet.getMessages().add(new JHMessage(content));
		}
		MessageClient.getInstance().receive(packet);
		return packet;
	}

	/** Runs the main looper until the condition holds (work on other threads posts back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 seconds. Each round idles the main looper first, so work posted back
		// from other threads runs before the condition is checked.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep lets background threads progress between checks.
			Thread.sleep(20);
		}
	}
}
