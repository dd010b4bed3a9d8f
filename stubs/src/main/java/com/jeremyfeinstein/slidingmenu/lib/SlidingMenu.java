// Stand-in for the SlidingMenu library (no registry serves it): a menu behind the content, shown by
// sliding the content aside, by call or by a horizontal drag when the touch mode allows it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	private static final int DRAG_DISTANCE = 60;

	private FrameLayout behind;
	private FrameLayout above;
	private View shadow;
	private int behindWidth;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean menuShowing;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		shadow = new View(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showContent(false);
	}

	public FrameLayout getBehind() {
		return behind;
	}

	public FrameLayout getAbove() {
		return above;
	}

	/**
	 * This stub ignores the mode; the library's setMode supports right and two-sided menus too and
	 * throws IllegalStateException for other values.
	 */
	public void setMode(int mode) {
		// Only the left menu is made.
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		behind.getLayoutParams().width = width;
		behind.requestLayout();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * animate is ignored here: the content jumps at once, where the library scrolls it smoothly.
	 */
	public void showMenu(boolean animate) {
		menuShowing = true;
		slide(behindWidth);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		slide(0);
	}

	public void showContent() {
		showContent(true);
	}

	private void slide(int x) {
		above.setTranslationX(x);
		shadow.setTranslationX(x - shadow.getLayoutParams().width);
		behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		shadow.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && touchModeAbove == TOUCHMODE_FULLSCREEN) {
			float dx = event.getX() - downX;
			if (!menuShowing && dx > DRAG_DISTANCE) {
				showMenu(true);
				return true;
			} else if (menuShowing && dx < -DRAG_DISTANCE) {
				showContent(true);
				return true;
			}
		}
		return false;
	}
}
