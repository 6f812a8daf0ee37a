// Stand-in for the native key library (not available here): it gives no key.
package com.utils;

public class JniUtils {
	public static String getkey() {
		return "";
	}
}
