/*
 * Drives the splash screen InitAcitivity against the stub server. It covers the start image, which
 * is recorded in the FACEIMGURL preferences under appPackFaceStartImgUrl and stored through
 * FileCache. It also covers the theme index taken from the face style, the reset of the revelation
 * table's sync state, the ad view and the delayed move to HomePaperActivity. setUp starts the
 * server, resets the global theme index to 0 and sets the splash as the top activity before every
 * test. Tests that set the jh.AppPackageId system property make the app ask for a package the
 * server does not know, and clear the property again in finally so later tests are unaffected.
 */
package com.jh.news.start.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.cache.FileCache;
import com.jh.market.AppTestSupport;
import com.jh.news.R;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.v4.HomePaperActivity;
import com.jh.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InitAcitivityTest {
	/**
	 * The start image URL the stub server answers with; the saved preference is compared with it
	 * as an exact string.
	 */
	private static final String START_URL = "http://localhost:18931/files/start.png";
	private Context context;
	private SharedPreferences urls;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
		urls = context.getSharedPreferences("FACEIMGURL", Context.MODE_PRIVATE);
		// Starts from 0 so that the 2 seen after the splash's download comes from this run.
		CommonUtils.setThemeIndex(0);
		AppTestSupport.setTopActivity(context.getPackageName(), InitAcitivity.class.getName());
	}

	private static InitAcitivity start() {
		// setup() runs create, start, postCreate, resume and visible, so each call is a full
		// splash start.
		return Robolectric.buildActivity(InitAcitivity.class).setup().get();
	}

	private String cached(String url) {
		// The file FileCache uses for this URL; it may not exist yet.
		return FileCache.getInstance(context).getLocalFileAbsoluteName(url, FileCache.FileEnum.IMAGE);
	}

	private static boolean opensHomeAfterFiveSeconds(InitAcitivity splash) {
		// Advances the main looper's clock by 5 seconds, so delayed posts due by then run.
		// getNextStartedActivity then takes the next started intent off the shadow's queue, so a
		// second check sees only later starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		android.content.Intent next = shadowOf(splash).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(HomePaperActivity.class.getName());
	}

	@Test
	public void splashSavesFaceAndStartImageShowsAdThenOpensHome() throws Exception {
		// A row left in the running state, so the test can see the splash reset it to SYNC_STOPPED
		// on start.
		RevelationDBHelper.getInstance().getWritableDatabase()
				.execSQL("insert into revelationtable(title, syncstate) values(?, ?)",
						new Object[] { "爆料", RevelationDBHelper.SYNC_RUNNING });
		InitAcitivity splash = start();
		// With no saved image, the window background is the packaged first-start drawable.
		assertEquals(R.drawable.activity_loading_first,
				shadowOf(splash.getWindow().getDecorView().getBackground()).getCreatedFromResId());
		Cursor states = RevelationDBHelper.getInstance().getReadableDatabase()
				.rawQuery("select syncstate from revelationtable", null);
		states.moveToFirst();
		assertEquals(RevelationDBHelper.SYNC_STOPPED, states.getInt(0));
		states.close();

		// The preference is written on another thread once the download is done, so the test polls
		// for it.
		AppTestSupport.waitFor(() -> START_URL.equals(urls.getString("appPackFaceStartImgUrl", "")));
		assertTrue(new File(cached(START_URL)).length() > 0);
		// Face style 2 from the server is stored both in the static index and in the index read
		// through the activity.
		assertEquals(2, CommonUtils.getThemeIndex());
		assertEquals(2, CommonUtils.getThemeIndex(splash));

		AdsViewForIndieApp ad = (AdsViewForIndieApp) splash.findViewById(R.id.advertiseview);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// 300 ms lets the start page's slide away finish, after which the ad counts one browse.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("browsed once the start page has slid away", 1, ad.getBrowseCount());
		ad.performClick();
		assertEquals(1, ad.getClickCount());
		assertTrue(opensHomeAfterFiveSeconds(splash));

		// A second start finds the cached file and shows it as a bitmap instead of the packaged
		// drawable.
		assertTrue("the saved image shows at the next start",
				start().getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void newStartImageReplacesTheOldOnlyOnceDownloaded() throws Exception {
		String oldUrl = "http://localhost:18931/files/old.png";
		// An empty cached file recorded as the current start image, so the test can see it
		// replaced.
		File oldImage = new File(cached(oldUrl));
		new FileOutputStream(oldImage).close();
		urls.edit().putString("appPackFaceStartImgUrl", oldUrl).commit();
		start();
		// The old file is deleted only after the new image has arrived, so its disappearance marks
		// the end of the swap.
		AppTestSupport.waitFor(() -> !oldImage.exists());
		assertEquals(START_URL, urls.getString("appPackFaceStartImgUrl", ""));
		assertTrue(new File(cached(START_URL)).length() > 0);

		// Same URL but a missing file: the splash must download it again and leave the preference
		// unchanged.
		new File(cached(START_URL)).delete();
		start();
		AppTestSupport.waitFor(() -> new File(cached(START_URL)).length() > 0);
		assertEquals("same URL: downloaded again, kept", START_URL, urls.getString("appPackFaceStartImgUrl", ""));
	}

	@Test
	public void unknownPackageChangesNothing() throws Exception {
		System.setProperty("jh.AppPackageId", "no-such-pack");
		try {
			InitAcitivity splash = start();
			// Gives the background request time to fail; idle() then runs whatever it posted back
			// to the main thread.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("", urls.getString("appPackFaceStartImgUrl", ""));
			// With no answer, the face style is left at 1.
			assertEquals(1, CommonUtils.getThemeIndex(splash));
		} finally {
			System.clearProperty("jh.AppPackageId");
		}
	}

	@Test
	public void backOnTheSplashOpensNothing() {
		ActivityController<InitAcitivity> controller = Robolectric.buildActivity(InitAcitivity.class).setup();
		controller.get().onBackPressed();
		// After back, no HomePaperActivity start is queued even once the 5 seconds have passed.
		assertFalse(opensHomeAfterFiveSeconds(controller.get()));
	}

	@Test
	public void invalidAppTurnsBlackAndStays() {
		// hasValid true with isValid false records the app as checked and invalid.
		context.getSharedPreferences("jh_app_valid", Context.MODE_PRIVATE).edit().putBoolean("hasValid", true)
				.putBoolean("isValid", false).commit();
		InitAcitivity splash = start();
		// Opaque black, as the whole ARGB int.
		assertEquals(0xff000000, ((ColorDrawable) splash.findViewById(R.id.init_layout).getBackground()).getColor());
		assertEquals(splash.getString(R.string.try_loading),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(opensHomeAfterFiveSeconds(splash));
	}

	@Test
	public void onlyFaceStylesOneToFourAreSaved() {
		System.setProperty("jh.AppPackageId", "no-such-pack");
		try {
			InitAcitivity splash = start();
			// 0, 5 and -1 fall outside 1 to 4, so none of them changes the index from 1.
			for (short face : new short[]{0, 5, -1}) {
				splash.setFaceStyle(face);
				assertEquals(1, CommonUtils.getThemeIndex(splash));
			}
			splash.setFaceStyle((short) 4);
			assertEquals(4, CommonUtils.getThemeIndex(splash));
		} finally {
			System.clearProperty("jh.AppPackageId");
		}
	}
}
