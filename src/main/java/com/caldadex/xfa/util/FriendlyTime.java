/*
 * Turns stored times into relative labels, stamps the current time, and tells whether a login time
 * is past the token lifetime. All parsing uses Locale.US, so digits read the same whatever the
 * device language.
 */
package com.caldadex.xfa.util;

import android.content.Context;

import com.caldadex.xfa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are stored and sent as "yyyy-MM-dd HH:mm:ss".
 */
public class FriendlyTime {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	// The token lifetime the login asks for (MainLoginActivity.TOKEN_EXPIRES), in minutes.
	private static final int TOKEN_EXPIRES = 60 * 24 * 365;

	/**
	 * Just now, minutes, hours or days ago (under a week), else the date, in the app's language.
	 * A time that cannot be read is returned as it is.
	 */
	public static String TranslateTime(Context context, String time) {
		Date date;
		try {
			// Catching Exception also covers a null time, which is then returned as null.
			date = new SimpleDateFormat(FORMAT, Locale.US).parse(time);
		} catch (Exception e) {
			return time;
		}
		// Whole minutes, rounded toward zero; a time in the future gives a negative count and
		// reads as just now. For example, 90 minutes gives 1 hour, 3000 minutes gives 2 days, and
		// 10080 (seven days) falls through to the date.
		int minutes = (int) ((System.currentTimeMillis() - date.getTime()) / 60000);
		if (minutes < 1) {
			return context.getString(R.string.FriendlyTime_just_now);
		} else if (minutes < 60) {
			return context.getResources().getQuantityString(R.plurals.FriendlyTime_minutes_ago, minutes, minutes);
		} else if (minutes < 60 * 24) {
			int hours = minutes / 60;
			return context.getResources().getQuantityString(R.plurals.FriendlyTime_hours_ago, hours, hours);
		} else if (minutes < 60 * 24 * 7) {
			int days = minutes / (60 * 24);
			return context.getResources().getQuantityString(R.plurals.FriendlyTime_days_ago, days, days);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	public static String getDate() {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
	}

	/**
	 * True once the login is older than the token lifetime. A login time that cannot be read
	 * counts as expired, so the user signs in again.
	 */
	public static boolean IsExpiredTime(Context context, String loginTime) {
		try {
			Date login = new SimpleDateFormat(FORMAT, Locale.US).parse(loginTime);
			// The L suffix makes the product a long: 525600 × 60000 is about 3.2e10, beyond the
			// int range.
			return System.currentTimeMillis() - login.getTime() > TOKEN_EXPIRES * 60000L;
		} catch (ParseException e) {
			return true;
		}
	}
}
