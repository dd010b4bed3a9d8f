/*
 * Drives HomePaperActivity, built on the SlidingMenu stub, against the stub server. The menu
 * fragment loads the section list, and the first section's news fills content_frame while a
 * progress dialog waits. The tests then check the "new" marks, switching sections, the menu item
 * that opens MarketMainActivity, recreation, and exit on a second back press. baseFragment and
 * menuFragment are statics that outlive any one activity, so setUp clears the first and puts a new
 * menu fragment in the second before each test. Work on other threads is awaited with
 * AppTestSupport.waitFor, and main-looper callbacks are then run with idle().
 */
package com.jh.news.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.market.AppTestSupport;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.imageandtest.activity.SlideMenuFragment;
import com.jh.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HomePaperActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		HomePaperActivity.baseFragment = null;
		HomePaperActivity.menuFragment = new SlideMenuFragment();
	}

	private static ActivityController<HomePaperActivity> open() {
		AppTestSupport.setTopActivity("com.jh.market", HomePaperActivity.class.getName());
		return Robolectric.buildActivity(HomePaperActivity.class).setup();
	}

	private static ListView news(HomePaperActivity home) {
		// The news list lives inside the current content fragment; this is null until that
		// fragment's view is attached.
		return (ListView) home.findViewById(R.id.content_frame).findViewById(R.id.lv_news);
	}

	private static String firstNews(HomePaperActivity home) {
		ListView list = news(home);
		// The first item's title, or null while the list is missing or empty, so it can serve as a
		// wait condition.
		return list == null || list.getAdapter().isEmpty() ? null : (String) list.getAdapter().getItem(0);
	}

	private static boolean marked(ListView menu, int position) {
		// Index 2 of getCompoundDrawables is the right-hand drawable; its presence is what
		// "marked" means here.
		return ((TextView) menu.getAdapter().getView(position, null, menu)).getCompoundDrawables()[2] != null;
	}

	@Test
	public void loadsMenuThenFirstSectionSwitchesSectionsAndExitsOnSecondBack() throws Exception {
		ActivityController<HomePaperActivity> controller = open();
		final HomePaperActivity home = controller.get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog is already up when setup() returns, before the menu has loaded.
		assertEquals(home.getString(R.string.loading), ((TextView) progress.findViewById(R.id.tv_message)).getText());

		AppTestSupport.waitFor(() -> firstNews(home) != null);
		assertEquals("本市新建三座公园今日开放", firstNews(home));
		assertFalse(progress.isShowing());
		ListView menu = (ListView) home.findViewById(R.id.lv_menu);
		assertEquals("头条", ((TextView) menu.getAdapter().getView(0, null, menu)).getText());
		// Section 0 was loaded, so its mark is gone, while section 2 has not been opened and keeps
		// it.
		assertFalse("a loaded section loses its new mark", marked(menu, 0));
		assertTrue(marked(menu, 2));

		home.findViewById(R.id.btn_menu).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		// Choosing section 2 and then at once section 1 leaves section 1's news on screen.
		menu.performItemClick(null, 2, 2);
		menu.performItemClick(null, 1, 1);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		AppTestSupport.waitFor(() -> "本月居民消费价格指数平稳".equals(firstNews(home)));
		// Lets section 2's load finish and post back; it was left before it loaded, so its mark
		// must stay.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue("the section left while loading keeps its mark", marked(menu, 2));

		// Item 3 opens the market screen instead of a news section and records HomePaperActivity
		// as the class to return to.
		menu.performItemClick(null, 3, 3);
		assertEquals(MarketMainActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HomePaperActivity.class, MarketMainActivity.userAppClass);

		// The recreated activity must show section 1 again, taken from the statics that survived
		// the old instance.
		final HomePaperActivity rotated = controller.recreate().get();
		AppTestSupport.waitFor(() -> "本月居民消费价格指数平稳".equals(firstNews(rotated)));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// A single key-up shows the "press again" toast and keeps the static fragments.
		rotated.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals(rotated.getString(R.string.press_again_shut_down), ShadowToast.getTextOfLatestToast());
		assertNotNull(HomePaperActivity.baseFragment);
		rotated.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full down/up back press following the first one finishes the activity and clears both
		// statics.
		rotated.dispatchKeyEvent(back);
		assertTrue(rotated.isFinishing());
		assertNull(HomePaperActivity.baseFragment);
		assertNull(HomePaperActivity.menuFragment);
	}

	@Test
	public void menuWithoutAFirstSectionStillClosesTheProgress() throws Exception {
		final CountDownLatch busy = new CountDownLatch(1);
		// Three tasks wait on the latch, keeping the executor busy so the menu's load is not
		// answered while the test runs.
		for (int i = 0; i < 3; i++) {
			ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
				@Override
				public void doTask() {
					try {
						busy.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			});
		}
		try {
			HomePaperActivity.menuFragment = new SlideMenuFragment();
			HomePaperActivity home = open().get();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue("the menu is still loading", progress.isShowing());
			// Calls the menu's completion callback with null directly; the progress dialog must
			// close even without a first section.
			home.Call(null);
			assertFalse(progress.isShowing());
		} finally {
			// Releases the blocked tasks even when an assertion fails, so later tests get a
			// working executor.
			busy.countDown();
		}
	}

	@Test
	public void menuLoadedBeforeHomeShowsContentAtOnce() throws Exception {
		// The fresh menu fragment from setUp loads before any activity exists; opening afterwards
		// must skip the progress dialog.
		AppTestSupport.waitFor(() -> HomePaperActivity.menuFragment.getLoadingType() == SlideMenuFragment.LoadingType.Success);
		final HomePaperActivity home = open().get();
		assertNull("no progress", ShadowDialog.getLatestDialog());
		AppTestSupport.waitFor(() -> firstNews(home) != null);
		assertEquals(View.VISIBLE, news(home).getVisibility());
	}
}
