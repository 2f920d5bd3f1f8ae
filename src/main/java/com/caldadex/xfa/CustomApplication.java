/*
 * Holds app-wide state as static fields that live only as long as the process. In onCreate it
 * captures the application context and sets up the shared image loader. DataStore's flag methods
 * read GetContext, so they work only after onCreate has run.
 */
package com.caldadex.xfa;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: state shared by the screens, and the context DataStore uses when it is
 * called without one.
 */
public class CustomApplication extends Application {

	public static String Current_Language = "";
	public static String Current_LanguageName = "";
	/**
	 * ArrayLanguage and ArrayLanguageName are parallel by index: "SC" at index 1 pairs with "简体中文"
	 * at index 1.
	 */
	public static final String[] ArrayLanguage = { "EN", "SC", "TC" };
	public static final String[] ArrayLanguageName = { "English", "简体中文", "繁體中文" };
	// true until the splash has been shown
	public static boolean FirstOpen = true;

	public static String LoginID = "";
	public static String UserToken = "";
	public static String UserName = "";
	public static String Email = "";
	public static String UserExpiredTime = "";
	public static String UserPassword = "";
	public static boolean LOGINING = false;

	public static String SETTING_FONT_SIZE_SELECTED = "";
	public static String SETTING_FONT_SIZE = "";
	public static String SETTING_FONT_SIZE_HEIGHT = "";
	public static boolean Notifications = true;
	// dip
	public static int SlidingMenuBehindWidth = 250;

	private static String MenuListJsonData = "";
	/**
	 * Null until onCreate assigns it.
	 */
	private static Context AppContext;

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext = getApplicationContext();
		// init runs only when the loader is not yet set up.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static Context GetContext() {
		return AppContext;
	}

	public static String GetMenuListJsonData() {
		return MenuListJsonData;
	}

	/**
	 * Replaces the whole cached menu JSON string; nothing here parses it.
	 */
	public static void SetMenuListJsonData(String jsonData) {
		MenuListJsonData = jsonData;
	}
}
