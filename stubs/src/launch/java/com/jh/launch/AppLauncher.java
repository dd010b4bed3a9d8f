// The start command's launcher: Robolectric is the app's host here (no device or emulator). It does
// the host's part only: starts the stub server, launches the manifest's launcher activity, starts
// each activity the app asks for, keeps the running-task list on the activity in front, lets the
// clock run, and prints the texts of the visible views of each screen.
package com.jh.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.jh.market.AppTestSupport;
import com.jh.news.R;
import com.jh.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = show(launch);
		run(1000);
		print("启动页", splash);
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity home = show(next);
		run(3000);
		print("首页", home);
		home.findViewById(R.id.btn_menu).performClick();
		run(500);
		print("首页（菜单打开）", home);
	}

	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		AppTestSupport.setTopActivity(intent.getComponent().getPackageName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the app's clock run, and the work on other threads come back. */
	private static void run(long millis) throws InterruptedException {
		for (long passed = 0; passed < millis; passed += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	private static void print(String title, Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ") ==");
		for (String text : texts) {
			System.out.println("  " + text);
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), texts);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
