/*
 * Runs the news search as a visitor. The search screen's title opens a keywords screen whose menu
 * action sends an intent back to QueryNewsActivity, which loads results into a list with a header
 * at position 0 and a load-more footer last. The paging test appends a suffix to
 * ConstParams.QueryNewsListUrl to force failed requests, then removes it again. It reads the row
 * count as the adapter count less those two positions.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.caldadex.xfa.model.NormalNews;
import com.caldadex.xfa.util.ConstParams;

public class SearchTest extends AppTestBase {

	/** From top news the search screen, its keywords screen hands the keywords over, the results show, a tap opens one. */
	@Test
	public void search() throws Exception {
		MainLoginActivity login = launch();
		login.findViewById(R.id.btnVisitors).performClick();
		MainActivity main = startNext(login);
		shadowOf(main).clickMenuItem(R.id.switch_query);
		QueryNewsActivity search = startNext(main);
		search.findViewById(R.id.TopNews_Title).performClick();
		QueryFilterActivity filter = startNext(search);
		((EditText) filter.findViewById(R.id.txtKeywords)).setText("harbour");
		shadowOf(filter).clickMenuItem(2);
		// The keywords screen starts an intent rather than returning a result, and that intent
		// must resolve to the search activity.
		Intent keywords = shadowOf(filter).getNextStartedActivity();
		assertEquals(QueryNewsActivity.class.getName(), search.getPackageManager().resolveActivity(keywords, 0).activityInfo.name);
		// The intent is delivered by hand to the search screen that is already open, through
		// onNewIntent.
		new android.app.Instrumentation().callActivityOnNewIntent(search, keywords);
		ListView list = (ListView) search.findViewById(R.id.listViewNews);
		waitFor("results", () -> screenText(list).contains("Harbour clean-up draws thousands"));
		// Position 0 is the header, so the search for the headline starts at 1.
		int row = 1;
		while (!"Harbour clean-up draws thousands".equals(((NormalNews) list.getAdapter().getItem(row)).NewsTitle()))
			row++;
		list.performItemClick(null, row, row);
		QueryNewsContentActivity article = startNext(search);
		WebView web = (WebView) article.findViewById(R.id.webView1);
		waitFor("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Harbour clean-up draws thousands</h1>"));
	}

	/** Empty keywords warn and search nothing; a failed load more keeps the rows, load more appends page 2, refresh goes back to page 1 and the next load more asks page 2 again. */
	@Test
	public void emptyKeywordsAndPaging() throws Exception {
		launch();
		new Instrumentation().setInTouchMode(true);
		QueryNewsActivity search = start(QueryNewsActivity.class, new Intent("com.caldadex.xfa.querynews"));
		ListView list = (ListView) search.findViewById(R.id.listViewNews);
		shadowOf(search).clickMenuItem(2);
		assertEquals(search.getString(R.string.QueryNews_Keywords_Empty), ShadowToast.getTextOfLatestToast());
		// With no keywords the list stays hidden.
		assertEquals(View.GONE, list.getVisibility());

		((EditText) search.findViewById(R.id.txtKeywords)).setText("the");
		shadowOf(search).clickMenuItem(2);
		waitFor("page 1", () -> rows(list) == 10);
		// The suffix makes every request fail until it is removed below; the footer's text
		// returning to load more marks the end of the attempt.
		ConstParams.QueryNewsListUrl += "Gone";
		View footer = loadMore(list);
		waitFor("a failed load more", () -> screenText(footer).equals(search.getString(R.string.CustomListView_LoadMore) + "\n"));
		assertEquals(10, rows(list));
		ConstParams.QueryNewsListUrl = ConstParams.QueryNewsListUrl.replace("Gone", "");
		loadMore(list);
		waitFor("page 2", () -> rows(list) > 10);
		int total = rows(list);
		Set<String> ids = new HashSet<String>();
		// Every ID from position 1 to total must be new, so page 2 repeats nothing of page 1.
		for (int i = 1; i <= total; i++)
			assertTrue(ids.add(((NormalNews) list.getAdapter().getItem(i)).ID()));
		// A drag from y 10 down to 800 pulls the list to refresh.
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 800));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 800));
		waitFor("refresh", () -> rows(list) == 10);
		loadMore(list);
		// The count matching the earlier page 1 plus page 2 total shows that the refresh reset the
		// page counter.
		waitFor("page 2 again", () -> rows(list) == total);

		// a search that fails shows no rows; load more then brings its page 1 alone
		ConstParams.QueryNewsListUrl += "Gone";
		shadowOf(search).clickMenuItem(2);
		waitFor("the failure", () -> rows(list) == 0);
		ConstParams.QueryNewsListUrl = ConstParams.QueryNewsListUrl.replace("Gone", "");
		loadMore(list);
		waitFor("page 1", () -> rows(list) > 0);
		assertEquals(10, rows(list));
	}

	private static int rows(ListView list) {
		// Less 2 for the header at position 0 and the footer at the last position; for example, 12
		// positions mean 10 rows.
		return list.getAdapter().getCount() - 2;
	}

	private static View loadMore(ListView list) {
		ListAdapter rows = list.getAdapter();
		// The adapter builds the footer view fresh for the last position, and it is returned so a
		// caller can read its text.
		View footer = rows.getView(rows.getCount() - 1, null, list);
		footer.performClick();
		return footer;
	}

	private static MotionEvent touch(int action, float y) {
		// Down time and event time are both now, x is fixed at 100 and there is no meta state.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
	}
}
