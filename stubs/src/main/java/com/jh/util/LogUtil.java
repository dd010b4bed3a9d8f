// Stand-in for the platform SDK's LogUtil.
package com.jh.util;

public class LogUtil {
	public static void println(String message) {
		System.out.println(message);
	}
}
