// Stand-in for the Umeng share library's image: a share thumbnail, from a URL or a drawable; Android's share intent takes none.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resId) {
	}
}
