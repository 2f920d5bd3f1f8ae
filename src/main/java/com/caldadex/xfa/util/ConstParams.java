/*
 * Holds the app's constants: the news site's base address, the service URLs filled in at run time,
 * fixed channel ids, placeholder ad values, image URIs for the built-in channels and DataStore key
 * names. UrlWithWebsite turns the paths the service returns into full URLs.
 */
package com.caldadex.xfa.util;

import com.caldadex.xfa.R;

public class ConstParams {

	public static final String WebSite = "http://localhost:8086";

	// Set from the string resources of the current language (setInterfaceUrlData).
	public static String AccountUrl = "";
	public static String TopTenUrl = "";
	public static String CategoryUrl = "";
	public static String CategoryNewsListUrl = "";
	public static String NewsListUrl = "";
	public static String PhotoGalleryUrl = "";
	public static String WeeklyNewsListUrl = "";
	public static String ADListUrl = "";
	public static String BreakingNewsUrl = "";
	public static String QueryNewsListUrl = "";
	public static String RelatedNewsListUrl = "";
	public static String CommentsListUrl = "";
	public static String NewsContentUrl = "";
	public static String CommentsUrl = "";
	public static String SendZanUrl = "";
	public static String AppVersionUrl = "";

	// Built-in channels: top ten and editor's choice.
	public static final String TopTenCateID = "78";
	public static final String EditorCateID = "83";
	// Category of the ad row at the top of the news list.
	public static final String ADCateID = "0";

	// Placeholder ad of the ad row until the real ads arrive.
	public static final String TOP10_DEFAULT_TOPIC_ID = "0";
	public static final String TOP10_DEFAULT_TOPIC_TITLE = "";
	public static final String TOP10_DEFAULT_TOPIC_IMAGEURL = "";
	public static final String TOP10_DEFAULT_TOPIC_ADLINK = "";

	public static final String TOPTEN_IMAGE = "drawable://" + R.drawable.dragdropnews_78;
	public static final String EDITOR_IMAGE = "drawable://" + R.drawable.dragdropnews_83;

	// DataStore keys
	public static final String SETTING_FONT_SIZE_SELECTED = "SETTING_FONT_SIZE_SELECTED";
	public static final String SETTING_FONT_SIZE = "SETTING_FONT_SIZE";
	public static final String SETTING_FONT_SIZE_HEIGHT = "SETTING_FONT_SIZE_HEIGHT";
	public static final String SETTING_LANGUAGE_SELECTED = "SETTING_LANGUAGE_SELECTED";

	/**
	 * A full URL stays as it is, a path of the news site gets the site in front, "" stays "".
	 */
	public static String UrlWithWebsite(String path) {
		if (path == null || path.isEmpty()) {
			return "";
		}
		// Anything with a scheme separator, such as an absolute http URL, is returned unchanged.
		if (path.contains("://")) {
			return path;
		}
		// The slash is added only when it is missing: "img/a.jpg" and "/img/a.jpg" both become the
		// site followed by "/img/a.jpg".
		return WebSite + (path.startsWith("/") ? "" : "/") + path;
	}
}
