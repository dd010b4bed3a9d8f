// Stand-in for the SlidingMenu library's activity: the content view goes above, the behind view
// into the menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Adds the layout to the content rather than replacing it, as the library's setContentView
	 * does.
	 */
	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, slidingMenu.getAbove());
	}

	public void setBehindContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, slidingMenu.getBehind());
	}

	public void toggle() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			slidingMenu.showMenu(true);
		}
	}
}
