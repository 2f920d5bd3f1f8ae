/*
 * Wraps two private SharedPreferences files. String and int settings live in one, reached through
 * a caller's context; boolean flags live in the other, reached through CustomApplication's stored
 * context. Every write uses commit(), which returns only after the value is written.
 */
package com.caldadex.xfa.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldadex.xfa.CustomApplication;

/**
 * Settings kept in SharedPreferences. The flags live in a file of their own: the home grid keeps
 * a channel's checked flag and its position under the same key, the channel id.
 */
public class DataStore {

	private static final String PREFS_NAME = "xfa";
	private static final String FLAGS_NAME = "xfa_flags";

	private static SharedPreferences Prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences Flags() {
		// Needs CustomApplication.onCreate to have run, since GetContext is null before that.
		return CustomApplication.GetContext().getSharedPreferences(FLAGS_NAME, Context.MODE_PRIVATE);
	}

	public static String Get(Context context, String key) {
		return Prefs(context).getString(key, "");
	}

	public static void Insert(Context context, String key, String value) {
		Prefs(context).edit().putString(key, value).commit();
	}

	public static int GetInt(Context context, String key) {
		// -1 marks a missing value, so a stored 0 can be told apart from none.
		return Prefs(context).getInt(key, -1);
	}

	public static void InsertInt(Context context, String key, int value) {
		Prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean GetBoolean(String key) {
		return Flags().getBoolean(key, false);
	}

	public static void InsertBoolean(String key, boolean value) {
		Flags().edit().putBoolean(key, value).commit();
	}
}
