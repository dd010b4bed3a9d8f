// Stand-in for the ad SDK: holds the screen to tell when the first-page ad has loaded.
package com.jh.advertisement.manager;

public class AdsFisrtPageCallBackManager {
	private static AdsFisrtPageCallBackManager instance = new AdsFisrtPageCallBackManager();
	private IAdsFisrtPageCallBack currentActivity;

	public static AdsFisrtPageCallBackManager getInstance() {
		return instance;
	}

	public void setCurrentActivity(IAdsFisrtPageCallBack callBack) {
		currentActivity = callBack;
	}

	public IAdsFisrtPageCallBack getCurrentActivity() {
		return currentActivity;
	}
}
