package com.caldadex.xfa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldadex.xfa.AppTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilTest extends AppTestBase {

	private static String ago(long minutes, String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date(System.currentTimeMillis() - minutes * 60000));
	}

	@Test
	public void dataStoreDefaultsAndKeptValues() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", DataStore.Get(context, "26"));
		assertEquals(-1, DataStore.GetInt(context, "26"));
		assertFalse(DataStore.GetBoolean("26"));
		// the home grid keeps a channel's position and its checked flag under the channel id
		DataStore.Insert(context, "loginid", "demo");
		DataStore.InsertInt(context, "26", 0);
		DataStore.InsertBoolean("26", true);
		assertEquals("demo", DataStore.Get(context, "loginid"));
		assertEquals(0, DataStore.GetInt(context, "26"));
		assertTrue(DataStore.GetBoolean("26"));
	}

	@Test
	public void friendlyTimeAndTokenExpiry() {
		Context context = RuntimeEnvironment.getApplication();
		String format = "yyyy-MM-dd HH:mm:ss";
		assertEquals("just now", FriendlyTime.TranslateTime(context, FriendlyTime.getDate()));
		assertEquals("1 minute ago", FriendlyTime.TranslateTime(context, ago(1, format)));
		assertEquals("59 minutes ago", FriendlyTime.TranslateTime(context, ago(59, format)));
		assertEquals("2 hours ago", FriendlyTime.TranslateTime(context, ago(150, format)));
		assertEquals("6 days ago", FriendlyTime.TranslateTime(context, ago(7 * 1440 - 1, format)));
		assertEquals(ago(8 * 1440, "yyyy-MM-dd"), FriendlyTime.TranslateTime(context, ago(8 * 1440, format)));
		assertEquals("yesterday", FriendlyTime.TranslateTime(context, "yesterday"));
		assertFalse(FriendlyTime.IsExpiredTime(context, FriendlyTime.getDate()));
		assertFalse(FriendlyTime.IsExpiredTime(context, ago(364 * 1440, format)));
		assertTrue(FriendlyTime.IsExpiredTime(context, ago(366 * 1440, format)));
	}

	@Test
	public void channelListFailureWithoutBodyReachesTheHandler() {
		final int[] got = new int[2];
		UtilNetwork net = new UtilNetwork();
		net.SetChannelHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
				got[1] = msg.arg1;
			}
		});
		String url = ConstParams.CategoryUrl;
		ConstParams.CategoryUrl = "http://localhost:1/category";
		try {
			net.GetChannelList(RuntimeEnvironment.getApplication());
			waitFor("failure message", () -> got[0] != 0);
		} finally {
			ConstParams.CategoryUrl = url;
		}
		assertEquals(1, got[0]);
		assertEquals(2, got[1]);
	}
}
