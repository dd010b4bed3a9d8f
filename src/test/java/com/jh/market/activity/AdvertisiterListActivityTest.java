/*
 * Robolectric tests of the session list. Sessions come newest first with an unread mark, a tap
 * opens the chat, and live pushes add rows while the list is in front. A long-press delete removes
 * a session and its chat messages, and a session returned from the chat through onNewIntent
 * updates its row and is saved as read. A second test checks that a push and a returned session
 * arriving around the first load are both kept.
 */
package com.jh.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.market.AppTestSupport;
import com.jh.market.R;
import com.jh.market.db.AdvertisiterDBOperator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisiterListActivityTest {

	/**
	 * Every push uses the ad code with the text "来自" plus the id.
	 */
	private static void pushDated(String fromId, String date) throws Exception {
		AppTestSupport.push("AdJQYX", fromId, date, new JSONObject().put("text", "来自" + fromId));
	}

	private static String idAt(ListAdapter adapter, int position) {
		return ((NewlyContactsDto) adapter.getItem(position)).getOthersideuserid();
	}

	@Test
	public void sessionsListOpenDeleteAndMerge() throws Exception {
		final String user = AppTestSupport.newUser();
		AppTestSupport.setTopActivity("other.app", "other.app.Main");
		pushDated("c1", "2026-12-01 10:00:00");
		pushDated("c2", "2026-12-02 10:00:00");
		try (ActivityController<AdvertisiterListActivity> controller = Robolectric
				.buildActivity(AdvertisiterListActivity.class).setup()) {
			AdvertisiterListActivity activity = controller.get();
			final ListView list = (ListView) activity.findViewById(R.id.lv_contacts);
			// The adapter is set only after loading finishes, so the test waits for it.
			AppTestSupport.waitFor(() -> list.getAdapter() != null);
			ListAdapter adapter = list.getAdapter();
			assertEquals("newest first", "c2", idAt(adapter, 0));
			View row = adapter.getView(0, null, list);
			// A session pushed while the app was in the background shows the unread mark.
			assertEquals(View.VISIBLE, row.findViewById(R.id.iv_message).getVisibility());

			list.performItemClick(row, 0, 0);
			Intent chat = shadowOf(activity).getNextStartedActivity();
			assertEquals("c2", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());

			// With the list in front, the next push goes straight into this adapter.
			AppTestSupport.setTopActivity(activity.getPackageName(), AdvertisiterListActivity.class.getName());
			pushDated("c3", "2026-12-03 10:00:00");
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(3, adapter.getCount());
			assertEquals("a live message adds a session", "c3", idAt(adapter, 0));

			// After c3 arrived, position 2 is c1, the oldest. Deleting it also clears c1's chat
			// messages in storage.
			list.getOnItemLongClickListener().onItemLongClick(list, row, 2, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
			assertEquals(2, adapter.getCount());
			assertTrue(AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(user, "c1", 0, 10).isEmpty());
			assertEquals(2, AdvertisiterDBOperator.getInstance().getAdvertisiters(user, 0).size());

			NewlyContactsDto back = new NewlyContactsDto();
			back.setOthersideuserid("c2");
			back.setMsgContent("我的回复");
			// A returned session for an existing id replaces that row (the count stays 2). It is
			// saved in the background as read, with the returned text.
			controller.newIntent(new Intent().putExtra("session", back));
			assertEquals(2, adapter.getCount());
			AppTestSupport.waitFor(() -> {
				for (NewlyContactsDto stored : AdvertisiterDBOperator.getInstance().getAdvertisiters(user, 0)) {
					if (stored.getOthersideuserid().equals("c2")) {
						return stored.isRead() && "我的回复".equals(stored.getMsgContent());
					}
				}
				return false;
			});
			List<NewlyContactsDto> stored = AdvertisiterDBOperator.getInstance().getAdvertisiters(user, 0);
			assertEquals(2, stored.size());
		}
	}

	@Test
	public void liveMessageAndReturnedSessionBeforeTheFirstLoadAreKept() throws Exception {
		AppTestSupport.newUser();
		AppTestSupport.setTopActivity("com.jh.market", AdvertisiterListActivity.class.getName());
		ActivityController<AdvertisiterListActivity> controller;
		// Setup, a live push for e1 and a returned session for e2 all happen while this thread
		// holds the helper's monitor. Both must still appear once the adapter is set, so neither
		// may be lost around the first load.
		synchronized (NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext())) {
			controller = Robolectric.buildActivity(AdvertisiterListActivity.class).setup();
			pushDated("e1", "2026-12-04 10:00:00");
			NewlyContactsDto back = new NewlyContactsDto();
			back.setOthersideuserid("e2");
			controller.newIntent(new Intent().putExtra("session", back));
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		final ListView list = (ListView) controller.get().findViewById(R.id.lv_contacts);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// This controller is outside try-with-resources, so it is destroyed by hand.
		controller.destroy();
	}
}
