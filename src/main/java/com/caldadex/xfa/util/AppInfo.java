/*
 * Reads the device model and this package's name, and looks up the versionName of any installed
 * package.
 */
package com.caldadex.xfa.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfo {

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPackName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The versionName of the package, "" when it is not installed.
	 */
	public static String getVerName(Context context, String packName) {
		try {
			// Flag 0 asks for no optional package data; versionName is part of the basic record.
			return context.getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
