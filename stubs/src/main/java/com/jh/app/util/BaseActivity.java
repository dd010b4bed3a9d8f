// Stand-in for the platform SDK's base activity: runs BaseTasks.
package com.jh.app.util;

import android.app.Activity;

public class BaseActivity extends Activity {
	public void excuteTask(BaseTask task) {
		ConcurrenceExcutor.getInstance().appendTask(task);
	}
}
