// Stand-in for the ad SDK's animation factory.
package com.jh.advertisement.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AdvertisetiseAnimationFactory {
	public static Animation createTranslateAnimation(long duration, float fromX, float toX, float fromY, float toY,
			long startOffset) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		animation.setFillAfter(true);
		return animation;
	}
}
