/*
 * Robolectric test of the market main screen's single ad summary row. Tapping it opens the session
 * list and clears the has-message flag. A long-press delete wipes all ad sessions and chats and
 * hides the row. Back starts the host screen held in MarketMainActivity.userAppClass and finishes.
 * A row deleted while unread stays deleted after the activity is recreated.
 */
package com.jh.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.jh.market.AppTestSupport;
import com.jh.market.R;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.preference.AdvertiseSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketMainActivityTest {

	@Test
	public void summaryRowOpensListAndDeletesAllAdContent() throws Exception {
		String user = AppTestSupport.newUser();
		AppTestSupport.setTopActivity("other.app", "other.app.Main");
		AppTestSupport.push("AdJQYX", "b1", "新品上市");
		// userAppClass is static, so the finally block resets it to keep it from leaking into
		// other tests.
		MarketMainActivity.userAppClass = ChatBackTarget.class;
		try (ActivityController<MarketMainActivity> controller = Robolectric.buildActivity(MarketMainActivity.class)
				.setup()) {
			MarketMainActivity activity = controller.get();
			ListView list = (ListView) activity.findViewById(R.id.lv_contacts);
			assertEquals(1, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.iv_message).getVisibility());

			list.performItemClick(row, 0, 0);
			assertEquals(AdvertisiterListActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// Opening the list clears the flag, and a freshly built row hides the unread mark.
			assertFalse(new AdvertiseSetting(activity).hasMessage(user));
			row = list.getAdapter().getView(0, null, list);
			assertEquals(View.GONE, row.findViewById(R.id.iv_message).getVisibility());

			list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.listselect_deletebut).performClick();
			// Deleting removes every ad session and chat message for the user and turns the
			// display flag off, so the row is not rebuilt.
			assertEquals(0, list.getAdapter().getCount());
			assertTrue(AdvertisiterDBOperator.getInstance().getAdvertisiters(user, 0).isEmpty());
			assertTrue(AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(user, "b1", 0, 10).isEmpty());
			assertFalse(new AdvertiseSetting(activity).getDisplayAdviewsItem(user));

			activity.findViewById(R.id.iv_retu).performClick();
			assertEquals(ChatBackTarget.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// Back starts the host target and finishes this screen.
			assertTrue(activity.isFinishing());

			// A new push brings the row back as unread. The long-press is passed a null view, so
			// the delete path must not depend on it.
			AppTestSupport.push("AdJQYX", "b2", "未读时删除");
			try (ActivityController<MarketMainActivity> unread = Robolectric.buildActivity(MarketMainActivity.class)
					.setup()) {
				list = (ListView) unread.get().findViewById(R.id.lv_contacts);
				list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
				ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
				// After recreation the list must still be empty: deleting while unread must not
				// leave a flag that brings the row back.
				list = (ListView) unread.recreate().get().findViewById(R.id.lv_contacts);
				assertEquals("a row deleted unread stays deleted", 0, list.getAdapter().getCount());
			}
		} finally {
			MarketMainActivity.userAppClass = null;
		}
	}

	/** Stands for the host app's screen that "back" returns to. */
	static class ChatBackTarget extends android.app.Activity {
	}
}
