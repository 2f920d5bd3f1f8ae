/*
 * Drives the channel screens through their UI. channel() enters as a visitor or signs in, picks a
 * channel from MainActivity's menu and returns the OtherNewsActivity that starts; the tests then
 * read, page, refresh and tap its rows through the static helpers. Every helper works on
 * R.id.listViewNews, whose adapter holds a header at position 0 and a load-more footer at the last
 * position, so stories sit at positions 1 to count - 2. Some tests swap static ConstParams URLs to
 * make requests fail and put them back before the next request that must succeed. GalleryTest
 * reuses channel() and rows().
 */
package com.caldadex.xfa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.xfa.model.NormalNews;
import com.caldadex.xfa.util.ConstParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Channel news (OtherNewsActivity) and the weekly issue (WeeklyNewsActivity), reached from MainActivity's channel menu. */
public class ChannelNewsTest extends AppTestBase {

	// Channel menu indexes: 0 top news, 1 editor's choice, then the service's channels.
	private static final int HONG_KONG = 2, WEEKLY = 3, PHOTOS = 4, MEMBERS = 5, OPINION = 6;

	/** Opens a channel from MainActivity's menu, as a visitor or signed in as demo. */
	static OtherNewsActivity channel(int index, boolean signIn) {
		MainLoginActivity login = launch();
		// Takes the activity that launch() already queued off the queue, so the wait and startNext
		// below see only the one started by the button.
		shadowOf(login).getNextStartedActivity();
		if (signIn) {
			((EditText) login.findViewById(R.id.txtAccount)).setText("demo");
			((EditText) login.findViewById(R.id.txtPassword)).setText("demo123");
			login.findViewById(R.id.btnSignin).performClick();
			// Sign in answers asynchronously, so the test polls until a start is queued; the
			// visitor button starts MainActivity at once.
			waitFor("sign in", () -> shadowOf(login).peekNextStartedActivity() != null);
		} else {
			login.findViewById(R.id.btnVisitors).performClick();
		}
		MainActivity main = startNext(login);
		pick(main, index);
		return startNext(main);
	}

	/**
	 * The menu's adapter has one entry before channel index 0, so index i is clicked at position i
	 * + 1, and the wait needs that position to exist. Example: OPINION (6) waits for at least 8
	 * entries and clicks position 7.
	 */
	static void pick(Activity a, int index) {
		ListView menu = (ListView) a.findViewById(R.id.channel_list);
		waitFor("channels", () -> menu.getAdapter().getCount() > index + 1);
		menu.performItemClick(null, index + 1, 0);
	}

	/** The titles of the list's rows, once it shows some. */
	static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listViewNews);
		// Waits for more than header and footer, i.e. at least one story. Example: an adapter
		// count of 12 yields the 10 titles at positions 1 to 10.
		waitFor("rows", () -> list.getAdapter().getCount() > 2);
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			titles.add(((NormalNews) list.getAdapter().getItem(i)).NewsTitle());
		return titles;
	}

	/** Asserts the list shows n rows, none twice. */
	private static void assertRows(Activity a, int n) {
		List<String> titles = rows(a);
		assertEquals(titles.toString(), n, titles.size());
		// The size check alone would pass a page loaded twice over a short list; comparing with
		// the distinct count also catches duplicate titles after a load more or refresh.
		assertEquals(titles.toString(), n, new HashSet<String>(titles).size());
	}

	private static String barText(ListView list, int position) {
		// Builds a fresh view for the position from the adapter instead of reading a laid-out
		// child, so the text reflects the adapter's current state.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.customlistview_bar_text)).getText().toString();
	}

	/** Taps the load-more footer and waits until the load has ended. */
	static void loadMore(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listViewNews);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The footer shows the load-more label again once loading has ended, whether the request
		// succeeded or failed, so this wait ends in both cases.
		waitFor("load more", () -> barText(list, list.getAdapter().getCount() - 1).equals(a.getString(R.string.CustomListView_LoadMore)));
	}

	/** Pulls the list down past its header, lets go and waits until the refresh has ended. */
	static void refresh(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listViewNews);
		// Pairs of action and y, all at x 50: press at 10, move through 100 and 200 to 900,
		// release at 900, a drag far past the header's height.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] m : moves)
			list.onTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
		// Right after release the header must already read as loading; the wait then ends when it
		// returns to the pull-to-refresh label.
		assertEquals(a.getString(R.string.CustomListView_Loading), barText(list, 0));
		waitFor("refresh", () -> barText(list, 0).equals(a.getString(R.string.CustomListView_PullToRefresh)));
	}

	private static void tapRow(Activity a, int position) {
		((ListView) a.findViewById(R.id.listViewNews)).performItemClick(null, position, 0);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.TopNews_Title)).getText().toString();
	}

	@Test
	public void channelNews() {
		OtherNewsActivity news = channel(HONG_KONG, false);
		assertEquals("Hong Kong", title(news));
		assertEquals("Typhoon signal 8 raised as storm nears", rows(news).get(0));
		// The first page holds 10 stories; load more appends the second page and refresh goes back
		// to the first page alone.
		assertRows(news, 10);
		loadMore(news);
		assertRows(news, 20);
		refresh(news);
		assertRows(news, 10);
		tapRow(news, 1);
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1", article.getStringExtra("NewsID"));

		// Its own channel menu: another channel in place, then editor's choice back in MainActivity.
		View menu = news.findViewById(R.id.channel_list);
		// The menu item opens the screen's own channel menu; after a pick and a one-second idle
		// the menu must be hidden again.
		shadowOf(news).clickMenuItem(R.id.switch_channel);
		assertTrue(menu.isShown());
		pick(news, OPINION);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(menu.isShown());
		assertEquals("Opinion", title(news));
		waitFor("opinion", () -> rows(news).get(0).startsWith("Opinion:"));
		assertRows(news, 3);
		// Index 1 is editor's choice, which OtherNewsActivity does not show itself: it starts
		// MainActivity with the extra "currrent_attr" set to "c".
		pick(news, 1);
		waitFor("editor's choice", () -> shadowOf(news).peekNextStartedActivity() != null);
		Intent main = shadowOf(news).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("c", main.getStringExtra("currrent_attr"));
	}

	@Test
	public void newIntentShowsOtherChannelWithMenuClosed() {
		// launch() runs first so the app is set up before OtherNewsActivity is built directly from
		// the intent.
		launch();
		// Android hands the exported action to the singleTop activity on top as a new intent.
		ActivityController<OtherNewsActivity> c = Robolectric.buildActivity(OtherNewsActivity.class,
				new Intent("com.caldadex.xfa.othernews").putExtra("CateID", "10").putExtra("CateName", "Hong Kong")).setup();
		OtherNewsActivity news = c.get();
		// Waits for the first channel's rows so the new intent arrives after a finished load.
		rows(news);
		c.newIntent(new Intent("com.caldadex.xfa.othernews").putExtra("CateID", "105").putExtra("CateName", "Opinion"));
		assertEquals("Opinion", title(news));
		waitFor("opinion", () -> rows(news).get(0).startsWith("Opinion:"));
		assertFalse(news.findViewById(R.id.channel_list).isShown());
		tapRow(news, 1);
		// The row tap passes the category name of the new intent, not of the first one.
		assertEquals("Opinion", shadowOf(news).getNextStartedActivity().getStringExtra("CategoryName"));
	}

	@Test
	public void pagingAfterRefreshLoadMoreAndFailure() {
		// Hong Kong holds 21 stories: pages of 10, 10 and 1.
		OtherNewsActivity news = channel(HONG_KONG, false);
		assertRows(news, 10);
		// A refresh followed by load more must again give 20 rows, so refresh resets the page
		// counter to 1.
		refresh(news);
		loadMore(news);
		assertRows(news, 20);
		String url = ConstParams.NewsListUrl;
		// Appending "Down" makes list requests fail; the failed load more keeps 20 rows and the
		// failed refresh does not clear them.
		ConstParams.NewsListUrl = url + "Down";
		loadMore(news);
		assertRows(news, 20);
		refresh(news);
		assertRows(news, 20);
		ConstParams.NewsListUrl = url;
		loadMore(news);
		// With the URL restored load more gives 21, so neither failure moved the page counter: the
		// request is still for page 3, the single remaining story.
		assertRows(news, 21);

		// another channel whose first page fails shows no rows; load more then brings its page 1 alone
		ConstParams.NewsListUrl = url + "Down";
		pick(news, OPINION);
		// A count of 2 means header and footer only; the next load more asks for page 1, giving
		// Opinion's 3 stories.
		waitFor("the failure", () -> ((ListView) news.findViewById(R.id.listViewNews)).getCount() == 2);
		ConstParams.NewsListUrl = url;
		loadMore(news);
		assertRows(news, 3);

		// Weekly issue No. 12 holds 4 stories: one page.
		pick(news, WEEKLY);
		waitFor("weekly", () -> rows(news).get(0).startsWith("XFA Weekly"));
		tapRow(news, 1);
		WeeklyNewsActivity weekly = startNext(news);
		assertRows(weekly, 4);
		loadMore(weekly);
		// One page only: load more, and load more after refresh, add nothing.
		assertRows(weekly, 4);
		refresh(weekly);
		loadMore(weekly);
		assertRows(weekly, 4);
		url = ConstParams.WeeklyNewsListUrl;
		ConstParams.WeeklyNewsListUrl = url + "Down";
		loadMore(weekly);
		refresh(weekly);
		ConstParams.WeeklyNewsListUrl = url;
		assertRows(weekly, 4);

		// replies that are no list (no Data array, not JSON) show no rows
		ConstParams.WeeklyNewsListUrl = "http://localhost:8086/news/en/AppVersion";
		loadMore(weekly);
		ConstParams.WeeklyNewsListUrl = "http://localhost:8086/member/ResetPassword";
		refresh(weekly);
		ConstParams.WeeklyNewsListUrl = url;
		// Neither reply adds rows, and the refresh in between clears the list, leaving header and
		// footer.
		assertEquals(2, ((ListView) weekly.findViewById(R.id.listViewNews)).getCount());
	}

	@Test
	public void rowTapOpensByCategory() {
		OtherNewsActivity news = channel(PHOTOS, false);
		rows(news);
		tapRow(news, 1);
		Intent next = shadowOf(news).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());
		// A Photos row opens the gallery with the story's id as PhotoID instead of opening an
		// article.
		assertEquals("20", next.getStringExtra("PhotoID"));

		pick(news, WEEKLY);
		waitFor("weekly", () -> rows(news).get(0).startsWith("XFA Weekly"));
		tapRow(news, 2);
		next = shadowOf(news).getNextStartedActivity();
		assertEquals(WeeklyNewsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("19", next.getStringExtra("WeeklyID"));

		// Members: the first story asks a visitor to sign in; the others open.
		pick(news, MEMBERS);
		waitFor("members", () -> rows(news).get(0).startsWith("Members:"));
		tapRow(news, 1);
		// A visitor's tap on the first Members story starts nothing and shows a dialog titled with
		// Tips_title.
		assertNull(shadowOf(news).getNextStartedActivity());
		assertEquals(news.getString(R.string.Tips_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		tapRow(news, 2);
		assertEquals("23", shadowOf(news).getNextStartedActivity().getStringExtra("NewsID"));

		// Signed in, the same first story opens as an article.
		OtherNewsActivity member = channel(MEMBERS, true);
		rows(member);
		tapRow(member, 1);
		next = shadowOf(member).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("22", next.getStringExtra("NewsID"));
	}

	@Test
	public void weeklyIssue() {
		OtherNewsActivity news = channel(WEEKLY, false);
		rows(news);
		tapRow(news, 1);
		WeeklyNewsActivity weekly = startNext(news);
		assertEquals("XFA Weekly No. 12", title(weekly));
		assertEquals("Weekly: Top local stories", rows(weekly).get(0));
		assertRows(weekly, 4);
		refresh(weekly);
		loadMore(weekly);
		assertRows(weekly, 4);
		tapRow(weekly, 1);
		Intent article = shadowOf(weekly).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("28", article.getStringExtra("NewsID"));

		// a new intent reloads the issue
		new Instrumentation().callActivityOnNewIntent(weekly, new Intent());
		assertRows(weekly, 4);
	}
}
