/*
 * Keeps per-user boolean flags in the "advertiseConfig" preferences file, keyed by a prefix plus
 * the user id. For user "42" these are "flag42" for unread messages, "refresh42" for list refresh
 * and "display42" for display. Each getter defaults to false when the key was never saved.
 */
package com.jh.market.preference;

import android.content.Context;

import com.jh.persistence.file.PreferencesWrapper;

public class AdvertiseSetting extends PreferencesWrapper {

	public AdvertiseSetting(Context context) {
		super("advertiseConfig", context);
	}

	public boolean hasMessage(String userId) {
		return getBoolean("flag" + userId, false);
	}

	public void newMessage(String userId) {
		saveBoolean("flag" + userId, true);
	}

	public void readMessage(String userId) {
		saveBoolean("flag" + userId, false);
	}

	public boolean shouldListRefresh(String userId) {
		return getBoolean("refresh" + userId, false);
	}

	public void setListRefresh(String userId) {
		saveBoolean("refresh" + userId, true);
	}

	public void clearListRefresh(String userId) {
		saveBoolean("refresh" + userId, false);
	}
	
	public void setDisplayAdviewsItem(String userId,boolean isDisplay){
		saveBoolean("display" + userId, isDisplay);
	}
	
	public boolean getDisplayAdviewsItem(String userId){
		return getBoolean("display" + userId, false);
	}
}
