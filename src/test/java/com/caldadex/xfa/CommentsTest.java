/*
 * Exercises the comments screen, NewsCommentsActivity, against the running service. The first test
 * reaches it from an article's menu and sends a comment; the second seeds comments over HTTP with
 * post() before opening the screen directly with open(). The list helpers assume one header entry
 * at adapter position 0 and a footer at the end, so rows() is the count minus 2 and texts() joins
 * the comments at positions 1 to that number.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.caldadex.xfa.model.NewsComment;

public class CommentsTest extends AppTestBase {

	/** The article's comments item lists its comments newest first; a sent comment joins the list. */
	@Test
	public void comments() throws Exception {
		launch();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		open.putExtra("NewsID", "1");
		ContentActivity article = start(ContentActivity.class, open);
		waitFor("the article", () -> shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("Typhoon"));
		shadowOf(article).clickMenuItem(R.id.news_comments);
		NewsCommentsActivity screen = startNext(article);
		ListView list = (ListView) screen.findViewById(R.id.listViewNews);
		waitFor("comments", () -> texts(list).contains("Stay safe everyone."));
		String shown = texts(list);
		// indexOf positions in the joined text give the display order: "Schools" must come before
		// "Ferries", and "Ferries" before "Stay safe".
		assertTrue(shown, shown.indexOf("Schools are closed too.") < shown.indexOf("Ferries stopped at 10.")
				&& shown.indexOf("Ferries stopped at 10.") < shown.indexOf("Stay safe everyone."));

		// nanoTime makes the text unique, so contains cannot match a comment left by an earlier
		// run. The emptied input field confirms the send went through.
		String mine = "Take care " + System.nanoTime();
		EditText text = (EditText) screen.findViewById(R.id.editText_Comment);
		text.setText(mine);
		screen.findViewById(R.id.Comments).performClick();
		waitFor("the new comment", () -> texts(list).contains(mine));
		assertEquals("", text.getText().toString());
	}

	/** Paging: load more appends page 2, refresh goes back to page 1 and the next load more asks page 2 again; send: empty text warns, a refused send says so. */
	@Test
	public void pagingAndSendBranches() throws Exception {
		launch();
		// 16 extra comments on each run give article 3 more than one 15-row page. total is read
		// with a page size of 100, so page 2 is expected to end at min(total, 30). Example: 40
		// stored comments give 30 rows after load more, 20 give 20.
		for (int i = 0; i < 16; i++)
			post("Comments", "aid=3&typeid=11&username=Guest&msg=" + URLEncoder.encode("Paging " + i, "UTF-8"));
		int total = new JSONObject(post("CommentsList", "aid=3&pageIndex=1&pageSize=100")).getJSONArray("Data").length();
		new Instrumentation().setInTouchMode(true);
		NewsCommentsActivity screen = open("3");
		ListView list = (ListView) screen.findViewById(R.id.listViewNews);
		waitFor("page 1", () -> rows(list) == 15);
		loadMore(list);
		waitFor("page 2", () -> rows(list) == Math.min(total, 30));
		// Press at y 10, drag to 800 and release: a pull far enough to refresh, after which only
		// page 1 (15 rows) remains.
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 800));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 800));
		waitFor("refresh", () -> rows(list) == 15);
		loadMore(list);
		// The second load more again reaches page 2, so the refresh reset the page index rather
		// than continuing from page 3.
		waitFor("page 2 again", () -> rows(list) == Math.min(total, 30));

		EditText text = (EditText) screen.findViewById(R.id.editText_Comment);
		// Blank spaces count as empty: a warning toast and no send.
		text.setText("   ");
		screen.findViewById(R.id.Comments).performClick();
		assertEquals(screen.getString(R.string.Comments_isempty), ShadowToast.getTextOfLatestToast());

		// Article 999 has no comments: a toast says so, sending fails with its own toast, and the
		// typed text stays in the field.
		NewsCommentsActivity gone = open("999");
		waitFor("no comments", () -> gone.getString(R.string.Comments_no_comment).equals(ShadowToast.getTextOfLatestToast()));
		EditText lost = (EditText) gone.findViewById(R.id.editText_Comment);
		lost.setText("Hello");
		gone.findViewById(R.id.Comments).performClick();
		waitFor("failure", () -> gone.getString(R.string.Comments_Send_Fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Hello", lost.getText().toString());
	}

	private static NewsCommentsActivity open(String id) {
		Intent intent = new Intent("com.caldadex.xfa.Comments");
		intent.putExtra("NewsID", id);
		intent.putExtra("CategoryID", "11");
		return start(NewsCommentsActivity.class, intent);
	}

	private static String texts(ListView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 1; i <= rows(list); i++)
			texts.append(((NewsComment) list.getAdapter().getItem(i)).Comment()).append('\n');
		return texts.toString();
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	private static void loadMore(ListView list) {
		ListAdapter rows = list.getAdapter();
		// The footer is the adapter's last view; clicking it asks for the next page.
		rows.getView(rows.getCount() - 1, null, list).performClick();
	}

	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
	}

	private static String post(String op, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8086/news/en/" + op).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// The delimiter \A matches only at the start of input, so next() returns the whole
			// reply as one token. getInputStream throws for HTTP error codes, which fails the
			// test.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
