// Stand-in for the platform SDK's PullToRefreshView: a LinearLayout around a list that fires its
// header listener when the list is pulled down at its top.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class PullToRefreshView extends LinearLayout {
	private static final int PULL_DISTANCE = 60;
	private OnHeaderRefreshListener headerRefreshListener;
	private boolean noAddMore;
	private boolean refreshing;
	private float downY;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	/** Whether the footer's "load more" is off; this stand-in has no footer. */
	public void setNoAddMore(boolean noAddMore) {
		this.noAddMore = noAddMore;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing
				&& event.getY() - downY > PULL_DISTANCE && isListAtTop()) {
			refreshing = true;
			if (headerRefreshListener != null) {
				headerRefreshListener.onHeaderRefresh(this);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isListAtTop() {
		View child = getChildAt(0);
		if (child instanceof AbsListView) {
			AbsListView list = (AbsListView) child;
			return list.getFirstVisiblePosition() == 0
					&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return true;
	}
}
