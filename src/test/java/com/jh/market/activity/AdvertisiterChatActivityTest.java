/*
 * Robolectric tests of the ad chat screen: a newest-page-first display, older pages loaded by
 * pulling down, and live pushes from the open sender only. They also cover sending with a failure
 * mark and resend, the long-press copy and delete, link and image taps, back navigation with a
 * session summary, and opening from a notification. Each test starts the stub server, signs in a
 * fresh user and puts another app in front.
 */
package com.jh.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.market.AppTestSupport;
import com.jh.market.NotificationUtil;
import com.jh.market.R;
import com.jh.market.adapter.AdChatAdapter;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisiterChatActivityTest {
	private String user;

	@Before
	public void setUp() throws Exception {
		// The stub server answers the sends, so messages can move from sending (0) to sent (1).
		StubServer.start();
		user = AppTestSupport.newUser();
		AppTestSupport.setTopActivity("other.app", "other.app.Main");
	}

	/**
	 * The intent carries a ContactDTO whose msgId, "m-" plus the id, matches what
	 * AppTestSupport.push sends. setup() drives the activity to resumed.
	 */
	static ActivityController<AdvertisiterChatActivity> openChat(String fromId) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(fromId);
		contact.setName("广告主" + fromId);
		contact.setMsgId("m-" + fromId);
		Intent intent = new Intent().putExtra("ContactDTO", contact);
		return Robolectric.buildActivity(AdvertisiterChatActivity.class, intent).setup();
	}

	/**
	 * This reads the adapter's own list, so checks see the data even for rows that are not laid
	 * out.
	 */
	static List<ChatMsgEntity> messages(AdvertisiterChatActivity activity) {
		return ((AdChatAdapter) list(activity).getAdapter()).getMessageList();
	}

	static ListView list(AdvertisiterChatActivity activity) {
		return (ListView) activity.findViewById(R.id.lv_ad_chat);
	}

	/**
	 * Each call inflates a fresh row, so it reflects the entity's current state.
	 */
	static View row(AdvertisiterChatActivity activity, int position) {
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	static void send(AdvertisiterChatActivity activity, String text) {
		((EditText) activity.findViewById(R.id.et_send_content)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * The list is scrolled to the top and idled first so the pull view sees it there. The gesture
	 * then drags from y=10 to y=200 within 60 ms.
	 */
	private static void pullDown(AdvertisiterChatActivity activity) {
		list(activity).setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View pull = activity.findViewById(R.id.pull_refresh_view);
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 20, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 20, 200, 0));
	}

	@Test
	public void showsNewestPageThenOlderPagesAndLiveMessagesOfThisSender() throws Exception {
		// This pushes 25 messages at minutes 0 to 24. Opening shows the newest 10, 消息15 to 消息24,
		// oldest first.
		for (int i = 0; i < 25; i++) {
			AppTestSupport.push("AdJQYX", "d1", String.format("2026-12-01 10:%02d:00", i), new JSONObject().put("text", "消息" + i));
		}
		try (ActivityController<AdvertisiterChatActivity> controller = openChat("d1")) {
			final AdvertisiterChatActivity activity = controller.get();
			assertEquals(10, messages(activity).size());
			assertEquals("消息15", messages(activity).get(0).getMessage());
			assertEquals("消息24", messages(activity).get(9).getMessage());

			// Each pull puts the next older page of 10 in front of the list: first 20 rows, then
			// 25 because only 5 are left. A third pull finds nothing and shows the no-more-data
			// toast.
			pullDown(activity);
			AppTestSupport.waitFor(() -> messages(activity).size() == 20);
			assertEquals("消息5", messages(activity).get(0).getMessage());
			pullDown(activity);
			AppTestSupport.waitFor(() -> messages(activity).size() == 25);
			pullDown(activity);
			AppTestSupport.waitFor(() -> activity.getString(R.string.str_no_more_data)
					.equals(ShadowToast.getTextOfLatestToast()));

			// The chat screen is now in front, so live pushes go to it.
			AppTestSupport.setTopActivity(activity.getPackageName(), AdvertisiterChatActivity.class.getName());
			// A push from a background thread must not touch the list until the main looper runs,
			// so after join the size is still 25.
			Thread pushThread = new Thread(() -> {
				try {
					AppTestSupport.push("AdJQYX", "d1", "2026-12-01 11:00:00", new JSONObject().put("text", "实时"));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			pushThread.start();
			pushThread.join();
			assertEquals("the list changes on the main thread only", 25, messages(activity).size());
			// d9's message is for another sender and is not added. Idling runs the posted update,
			// which adds only 实时, giving 26.
			AppTestSupport.push("AdJQYX", "d9", "2026-12-01 11:00:00", new JSONObject().put("text", "别人"));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(26, messages(activity).size());
			assertEquals("实时", messages(activity).get(25).getMessage());
		}
	}

	@Test
	public void sendsTextMarksFailureWithoutNetworkAndResends() throws Exception {
		try (ActivityController<AdvertisiterChatActivity> controller = openChat("d2")) {
			final AdvertisiterChatActivity activity = controller.get();
			// Empty text sends nothing.
			send(activity, "");
			assertTrue(messages(activity).isEmpty());
			send(activity, "你好");
			final ChatMsgEntity sent = messages(activity).get(0);
			// The row appears at once with status 0 and the input is cleared. After the stub
			// server replies the status becomes 1, and it is stored that way too.
			assertEquals("shown at once, still sending", 0, sent.getComMeg());
			assertEquals("", ((EditText) activity.findViewById(R.id.et_send_content)).getText().toString());
			AppTestSupport.waitFor(() -> sent.getComMeg() == 1);
			assertEquals(1, AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(user, "d2", 0, 10).get(0).getComMeg());

			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getActiveNetworkInfo();
			// A null active network stands for being offline: the message is marked failed (2) at
			// once, a no-network toast is shown and the fail mark appears.
			shadowOf(cm).setActiveNetworkInfo(null);
			send(activity, "断网");
			final ChatMsgEntity failed = messages(activity).get(1);
			assertEquals(2, failed.getComMeg());
			assertEquals(activity.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
			View failMark = row(activity, 1).findViewById(R.id.chat_uploadfail);
			assertEquals(View.VISIBLE, failMark.getVisibility());

			// With the network restored, tapping the fail mark resends the same entity until it
			// reaches 1, and the mark is hidden.
			shadowOf(cm).setActiveNetworkInfo(network);
			failMark.performClick();
			AppTestSupport.waitFor(() -> failed.getComMeg() == 1);
			assertEquals(View.GONE, row(activity, 1).findViewById(R.id.chat_uploadfail).getVisibility());
		}
	}

	@Test
	@Config(shadows = RealDialogsShadowActivity.class)
	public void longPressCopiesAndDeletesLinksImagesAndBack() throws Exception {
		AppTestSupport.push("AdJQYX", "d3", "2026-12-01 09:00:00", new JSONObject().put("text", "旧消息"));
		AppTestSupport.push("AdJQYX", "d3", "2026-12-01 10:00:00",
				new JSONObject().put("text", "新品").put("url", "www.example.com/ad").put("img", "files/start.png"));
		try (ActivityController<AdvertisiterChatActivity> controller = openChat("d3")) {
			AdvertisiterChatActivity activity = controller.get();
			ListView list = list(activity);
			// Position 0 is the older 旧消息; the copy item puts its text on the clipboard.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.listselect_copycharacter).performClick();
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("旧消息", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			// Deleting through the long-press menu removes only that message: one row is left both
			// on screen and in storage.
			ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deleteall).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
			assertEquals(1, messages(activity).size());
			assertEquals(1, AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(user, "d3", 0, 10).size());

			View row = row(activity, 0);
			row.findViewById(R.id.tv_to_advertise).performClick();
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(Uri.parse("http://www.example.com/ad"), browser.getData());
			row.findViewById(R.id.chat_message_image).performClick();
			assertEquals(ImageShowActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

			// Back starts the list screen with a "session" extra that sums up the last message, so
			// the list can update that row.
			activity.findViewById(R.id.iv_retu).performClick();
			Intent back = shadowOf(activity).getNextStartedActivity();
			assertEquals(AdvertisiterListActivity.class.getName(), back.getComponent().getClassName());
			NewlyContactsDto session = (NewlyContactsDto) back.getSerializableExtra("session");
			assertEquals("d3", session.getOthersideuserid());
			assertEquals("新品", session.getMsgContent());
		}
	}

	@Test
	public void openedFromNotificationShowsLastNotifiedSender() throws Exception {
		// With no ContactDTO extra, the screen falls back to the last notified sender, d4, shows
		// its message and clears the notification flag.
		AppTestSupport.push("AdJQYX", "d4", "2026-12-01 10:00:00", new JSONObject().put("text", "通知消息"));
		try (ActivityController<AdvertisiterChatActivity> controller = Robolectric
				.buildActivity(AdvertisiterChatActivity.class).setup()) {
			AdvertisiterChatActivity activity = controller.get();
			assertEquals("广告主d4", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
			assertEquals("通知消息", messages(activity).get(messages(activity).size() - 1).getMessage());
			assertFalse(NotificationUtil.getInstance().isNotificationChatMsg());
			// Once that flag is cleared, a second bare start has no sender, so back carries no
			// session.
			try (ActivityController<AdvertisiterChatActivity> noSender = Robolectric
					.buildActivity(AdvertisiterChatActivity.class).setup()) {
				noSender.get().findViewById(R.id.iv_retu).performClick();
				assertNull(shadowOf(noSender.get()).getNextStartedActivity().getSerializableExtra("session"));
			}

			// The static starter fills in only the user id; msgId stays null.
			AdvertisiterChatActivity.startActivity(activity, "d5");
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals("d5", ((ContactDTO) next.getSerializableExtra("ContactDTO")).getUserid());
			assertNull(((ContactDTO) next.getSerializableExtra("ContactDTO")).getMsgId());
		}
	}
}
