package com.raltedor.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences. Callers may pass a null context (the service
 * is not running): a get then gives the default and a put stores nothing.
 */
public final class Prefs {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		return context == null ? defValue : prefs(context).getString(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return context == null ? defValue : prefs(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return context == null ? defValue : prefs(context).getBoolean(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		if (context != null)
			prefs(context).edit().putString(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		if (context != null)
			prefs(context).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		if (context != null)
			prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		if (context != null)
			prefs(context).edit().putLong(key, value).commit();
	}
}
