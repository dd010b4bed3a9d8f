/*
 * Holds the advertisement service base address from AddressConfig and the reply endpoint built on
 * it.
 */
package com.jh.market;

import com.jh.common.app.application.AddressConfig;

public interface HttpUtils {
	
	public static final String AD_URL_BASE = AddressConfig.getInstance().getAddress("Advertisement");
	
	public static final String AD_REPLY = AD_URL_BASE + "Jinher.AMP.ADM.SV.MessageReplySV.svc/GetReply";
	
}
