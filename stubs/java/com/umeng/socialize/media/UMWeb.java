// Stand-in for the Umeng share library's web link: the link and title that ShareAction hands to Android's share intent.
package com.umeng.socialize.media;

public class UMWeb {
	private final String mUrl;
	private String mTitle;

	public UMWeb(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setDescription(String description) {
	}

	public void setThumb(UMImage thumb) {
	}
}
