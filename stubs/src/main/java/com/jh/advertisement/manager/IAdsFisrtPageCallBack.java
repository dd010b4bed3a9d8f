// Stand-in for the ad SDK: told when the first-page ad has loaded.
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public interface IAdsFisrtPageCallBack {
	void loadAdsSuccess(AdvertiseResponseDTO advertisebean, String type);

	void loadAdsFailed(String Msg);
}
