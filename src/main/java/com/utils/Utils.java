/*
 * Small helpers: short toasts shown through the application context, and a check for a connected
 * network.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

public class Utils {

	public static void showToast(int resId) {
		Toast.makeText(ShareApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		Toast.makeText(ShareApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which is reported here as
		// unavailable.
		return info != null && info.isConnected();
	}
}
