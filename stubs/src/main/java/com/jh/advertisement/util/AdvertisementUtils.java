// Stand-in for the ad SDK's utilities.
package com.jh.advertisement.util;

import android.app.Activity;

public class AdvertisementUtils {
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
