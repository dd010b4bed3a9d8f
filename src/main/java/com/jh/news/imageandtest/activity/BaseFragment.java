package com.jh.news.imageandtest.activity;

import android.support.v4.app.Fragment;

/**
 * A content page of the home screen.
 */
public abstract class BaseFragment extends Fragment {

	/** The page is being left: work still under way is dropped. */
	public abstract void fragmentExit();

	/** The section partid has new items. */
	public abstract void hasNews(String partid);
}
