// Stand-in for the Umeng update service: accepts the calls and checks nothing (the app's own UpdateManager does the check).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
