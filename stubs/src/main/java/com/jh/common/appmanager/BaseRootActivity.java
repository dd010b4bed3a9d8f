// Stand-in for the platform SDK's BaseRootActivity: a BaseActivity that can show a loading dialog.
package com.jh.common.appmanager;

import android.app.ProgressDialog;

import com.jh.app.util.BaseActivity;

public class BaseRootActivity extends BaseActivity {
	public void showLoading(String message, boolean cancelable) {
		ProgressDialog.show(this, null, message, true, cancelable);
	}
}
