// Stand-in for the platform SDK's HardwareInfo: the screen size.
package com.jh.common.hardware;

import android.content.Context;
import android.util.DisplayMetrics;

public class HardwareInfo {
	private DisplayMetrics metrics;

	public HardwareInfo(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}
}
