// Stand-in for the platform SDK's CellphonePropertiesUtils: the screen's width in pixels.
package com.jh.common.utils;

import android.content.Context;

public class CellphonePropertiesUtils {

	public static class Screen {
		public int widthPixels;
	}

	public static Screen getScreenPix(Context context) {
		Screen screen = new Screen();
		screen.widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		return screen;
	}
}
