/*
 * Thin static wrapper over one private SharedPreferences file, always reached through the
 * application context. Getters return "", 0 or false for missing keys. Each setInfo writes a
 * single key with commit, which blocks until the value is saved.
 */
package com.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/**
 * 应用的设置项：set_user、set_text、isdate、read_position&lt;nid&gt;、image、phone_w、phone_h
 */
public class PerfHelper {
	public static final String phone_w = "phone_w";
	public static final String phone_h = "phone_h";

	private static final String NAME = "ellavel_perf";

	/**
	 * 取得（并载入）应用的设置
	 */
	public static SharedPreferences getPerferences(Context context) {
		// Going through the application context gives the same preferences whichever context is
		// passed in.
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences sp() {
		return getPerferences(ShareApplication.getContext());
	}

	public static String getStringData(String key) {
		return sp().getString(key, "");
	}

	public static int getIntData(String key) {
		return sp().getInt(key, 0);
	}

	public static boolean getBooleanData(String key) {
		return sp().getBoolean(key, false);
	}

	public static void setInfo(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}
}
