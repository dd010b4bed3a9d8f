// Stand-in for the platform SDK: told when the platform's validity check changes its answer.
package com.jh.common.appmanager;

import android.content.Context;

public interface IAppInvalid {
	void revalid(Context context);

	void invalid(Context context);
}
