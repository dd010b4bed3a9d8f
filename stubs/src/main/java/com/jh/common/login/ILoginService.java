// Stand-in for the platform's sign-in service: nobody is signed in unless a test signs in.
package com.jh.common.login;

public class ILoginService {
	private static ILoginService instance = new ILoginService();
	private String userId;
	private String userName;

	public static ILoginService getIntance() {
		return instance;
	}

	public boolean isUserLogin() {
		return userId != null;
	}

	public String getLoginUserId() {
		return userId;
	}

	public String getLoginUserName() {
		return userName;
	}

	public void login(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}
}
