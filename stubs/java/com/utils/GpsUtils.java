// Stand-in for the location SDK (not available here): it finds no location.
package com.utils;

public class GpsUtils {
	public static void getLocation() {
	}
}
