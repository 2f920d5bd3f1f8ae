/*
 * Drives the two article screens against the local server through a shared check, features. It
 * reads the HTML each screen loads into its WebView, calls the page's JavaScript bridge methods by
 * reflection and follows each activity started. open and page wait until the template's content
 * element has loaded; likes reads the server's count directly, so a like is checked on both sides.
 * branches covers related news by category, a related-news reply that is not JSON, an unknown
 * story, and the result a screen returns on back.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.caldadex.xfa.model.TopNews;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;

public class ArticleTest extends AppTestBase {

	/** A top story opens in the template with its related news; like, font size, share, comments, image and related item. */
	@Test
	public void articleFromTopNews() throws Exception {
		MainLoginActivity login = launch();
		// The visitor button is expected to start MainActivity, which startNext then casts to.
		login.findViewById(R.id.btnVisitors).performClick();
		MainActivity main = startNext(login);
		ListView list = (ListView) main.findViewById(R.id.listViewNews);
		// The search below starts at row 1, so row 0 is never read as a TopNews.
		waitFor("top news", () -> list.getAdapter().getCount() > 3);
		int row = 1;
		// Walks rows until it finds story 1, and fails with an exception past the last row if the
		// story is missing.
		while (!"1".equals(((TopNews) list.getAdapter().getItem(row)).NewsID()))
			row++;
		// Fires the list's item-click listener with position and id both equal to the row.
		list.performItemClick(null, row, row);
		ContentActivity article = startNext(main);
		features(article, "1", "Typhoon signal 8 raised as storm nears", "The Observatory raised", "2", "New MTR line opens to passengers");
	}

	/** The same on the search result's article screen, started as QueryNewsActivity starts it. */
	@Test
	public void articleFromSearch() throws Exception {
		launch();
		// The launcher runs first even though its activity is not used here.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), QueryNewsContentActivity.class);
		open.putExtra("NewsID", "2");
		// Position is sent as an int extra.
		open.putExtra("Position", 0);
		QueryNewsContentActivity article = start(QueryNewsContentActivity.class, open);
		features(article, "2", "New MTR line opens to passengers", "<img src=\"http://localhost:8086/uploads/news/2.png\">", "1", "Typhoon signal 8 raised as storm nears");
	}

	/** Category 105 shows no related news, other categories do, but not from a reply that is not JSON; an unknown story says it failed and share then does nothing; back tells the list of a like. */
	@Test
	public void branches() throws Exception {
		launch();
		ContentActivity opinion = open("24");
		String page = page(opinion);
		assertTrue(page, page.contains("showRelatedNews('none')") && !page.contains("<li"));
		opinion.onBackPressed();
		// Back without a like returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(opinion).getResultCode());

		ContentActivity local = open("16");
		assertTrue(page(local), page(local).contains("showRelatedNews('block')") && page(local).contains("Census results published"));
		shadowOf(local).clickMenuItem(R.id.news_like);
		waitFor("like", () -> local.getString(R.string.Content_like_add_one).equals(ShadowToast.getTextOfLatestToast()));
		local.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());
		// The screen hands back the Position extra it received, 3 from open, along with RESULT_OK
		// after the like.
		assertEquals(3, shadowOf(local).getResultIntent().getIntExtra("Position", -1));

		String related = ConstParams.RelatedNewsListUrl;
		// Points related news at a server path that answers with something other than the list; it
		// is restored right after the page loads, before the assertion.
		ConstParams.RelatedNewsListUrl = "http://localhost:8086/member/ResetPassword";
		page = page(open("16"));
		ConstParams.RelatedNewsListUrl = related;
		assertTrue(page, page.contains("showRelatedNews('none')") && !page.contains("<li"));

		for (Class<? extends Activity> screen : Arrays.asList(ContentActivity.class, QueryNewsContentActivity.class)) {
			Intent missing = new Intent(local, screen);
			missing.putExtra("NewsID", "999");
			Activity failed = start(screen, missing);
			WebView web = (WebView) failed.findViewById(R.id.webView1);
			// Waits until the loaded HTML holds the failure string instead of the template.
			waitFor("failure", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains(local.getString(R.string.Content_load_failure)));
			shadowOf(failed).clickMenuItem(R.id.news_share);
		}
	}

	private static ContentActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra("NewsID", id);
		intent.putExtra("Position", 3);
		ContentActivity article = start(ContentActivity.class, intent);
		// Waits for the article, so callers start from a loaded page.
		page(article);
		return article;
	}

	private static void features(Activity a, String id, String title, String body, String relatedId, String relatedTitle) throws Exception {
		String page = page(a);
		// The last regex rejects any {Name} placeholder left unreplaced in the template; &quot; is
		// how the related item's onclick argument appears in the HTML.
		assertTrue(page, page.contains("<h1>" + title + "</h1>") && page.contains(body) && page.contains("showRelatedNews('block')")
				&& page.contains("openRelatedNews(&quot;" + relatedId + "&quot;)\">" + relatedTitle) && !page.matches("(?s).*\\{[A-Za-z]+\\}.*"));
		WebView web = (WebView) a.findViewById(R.id.webView1);

		// Read from the server before liking, so the expected count is the server's own plus one.
		int likes = likes(id);
		assertTrue(page, page.contains("<span id=\"likecount\">" + likes + "</span>"));
		js(web, "likeThisNews");
		waitFor("like", () -> a.getString(R.string.Content_like_add_one).equals(ShadowToast.getTextOfLatestToast()));
		// The page is told the new count through a javascript: URL.
		assertEquals("javascript:setLike('" + (likes + 1) + "')", shadowOf(web).getLastLoadedUrl());
		// A second like from the menu must not count twice: the server still shows just one more.
		shadowOf(a).clickMenuItem(R.id.news_like);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(likes + 1, likes(id));

		shadowOf(a).clickMenuItem(R.id.news_fontsize);
		AlertDialog sizes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		sizes.findViewById(R.id.radioLarge).performClick();
		sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A dimen read with getString gives its text form, which must match both the value sent to
		// the page and the one stored in settings.
		String large = a.getString(R.dimen.Setting_fontsize_large_size);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:setFontSize('" + large + "'"));
		assertEquals(large, DataStore.Get(a, ConstParams.SETTING_FONT_SIZE));

		shadowOf(a).clickMenuItem(R.id.news_share);
		// Item 0 of the share dialog should start the system chooser wrapping an ACTION_SEND with
		// the article link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://localhost:8086/article/" + id, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(a.getString(R.string.umeng_socialize_share_success_msg), ShadowToast.getTextOfLatestToast());

		shadowOf(a).clickMenuItem(R.id.news_comments);
		NewsCommentsActivity comments = startNext(a);
		assertEquals(id, comments.getIntent().getStringExtra("NewsID"));
		// Both stories passed to features have category 11 in the server data.
		assertEquals("11", comments.getIntent().getStringExtra("CategoryID"));

		js(web, "openImage", "http://localhost:8086/uploads/news/2.png");
		ShowWebImageActivity image = startNext(a);
		assertEquals("http://localhost:8086/uploads/news/2.png", image.getIntent().getStringExtra("image"));

		js(web, "openRelatedNews", relatedId);
		Activity related = startNext(a);
		// A related story opens in the same screen class as the story it came from.
		assertEquals(a.getClass(), related.getClass());
		page = page(related);
		// The new screen must pick up the large font saved above.
		assertTrue(page, page.contains("<h1>" + relatedTitle + "</h1>") && page.contains("setFontSize('" + large + "'"));
	}

	private static String page(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.webView1);
		waitFor("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("id=\"content\""));
		// The page is loaded with the app's asset folder as its base, so relative links resolve
		// there.
		assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static void js(WebView web, String method, String... args) throws Exception {
		// imagelistner is the name under which the screen registers its JavaScript interface; its
		// methods are looked up with all-String parameters.
		Object page = shadowOf(web).getJavascriptInterface("imagelistner");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		// Calls the bridge method as the page's JavaScript would, then idle runs whatever it
		// posted to the main thread.
		page.getClass().getMethod(method, types).invoke(page, (Object[]) args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int likes(String id) throws Exception {
		try (InputStream in = new URL("http://localhost:8086/news/en/NewsContent?id=" + id).openStream()) {
			// The \A delimiter makes next() return the whole reply, from which Data.goodpost is
			// read.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("Data").getInt("goodpost");
		}
	}
}
