// Stand-in for the ad SDK's ad view: a plain view that says when an ad is showing.
package com.jh.advertisement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdvertisementView extends TextView {

	public interface AdvertiseShow {
		void advertiseShowing(AdvertisementView view, int index);
	}

	protected AdvertiseShow advertiseShow;

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdvertiseShow(AdvertiseShow advertiseShow, int index) {
		this.advertiseShow = advertiseShow;
	}
}
