// Stand-in for the ad SDK's first-page ad view. The ad service is not rebuilt: a load answers the
// screen's callback with an empty ad, which this view shows as a plain placeholder, counting the
// browses and clicks it is told of.
package com.jh.advertisement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsFisrtPageCallBackManager;

public class AdsViewForIndieApp extends AdvertisementView {
	private int browseCount;
	private int clickCount;

	public AdsViewForIndieApp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the ad; the answer comes after the screen has set its callback on resume. */
	public void startLoadAdvertise(final int index) {
		post(new Runnable() {
			@Override
			public void run() {
				if (AdsFisrtPageCallBackManager.getInstance().getCurrentActivity() != null) {
					AdsFisrtPageCallBackManager.getInstance().getCurrentActivity()
							.loadAdsSuccess(new AdvertiseResponseDTO(), String.valueOf(index));
				}
			}
		});
	}

	public void FillDataByFirstPage(AdvertiseResponseDTO dto, String type) {
		setText("广告");
		setVisibility(View.VISIBLE);
		if (advertiseShow != null) {
			advertiseShow.advertiseShowing(this, 0);
		}
	}

	public void browseAdvertise(int index) {
		browseCount++;
	}

	public void clickAdvertise(int index) {
		clickCount++;
	}

	public int getBrowseCount() {
		return browseCount;
	}

	public int getClickCount() {
		return clickCount;
	}
}
