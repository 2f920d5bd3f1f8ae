/*
 * Covers MainActivity's top news as a visitor. visitor() enters from the login screen and waits
 * until the list has news and the ad row has ads. The tests then pull to refresh, page with the
 * footer, open rows, step the ad carousel, use the channel menu and switch to editor's choice.
 * List positions are a header at 0, the ad row at 1, news rows after it and a load-more footer
 * last, so 3 positions mean no news. Row texts are compared with PAGE1 and PAGES, and paging swaps
 * ConstParams.TopTenUrl to make loads fail, restoring it afterwards.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.UtilModel;
import com.caldadex.xfa.view.CustomListView;
import com.caldadex.xfa.view.ImageCycleView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Top news, its ad carousel, the channel menu and editor's choice (MainActivity, visitor). */
public class TopNewsTest extends AppTestBase {

	/**
	 * The ad row's empty first line followed by page 1's ten headlines, in list order from
	 * position 1.
	 */
	private static final List<String> PAGE1 = Arrays.asList("", "Typhoon signal 8 raised as storm nears",
			"New MTR line opens to passengers", "Stock index closes at a high", "In pictures: harbour lights",
			"Harbour clean-up draws thousands", "Budget priorities outlined", "Night market returns to Temple Street",
			"Hospital waiting times fall", "Ferry fares to rise in January", "Tram fleet gets air conditioning");
	/**
	 * Page 1 plus page 2's three headlines: 14 entries, so 16 list positions after one load more.
	 */
	private static final List<String> PAGES = new ArrayList<>(PAGE1);
	static {
		PAGES.addAll(Arrays.asList("Record visitor numbers at airport", "Cross-harbour tunnel tolls adjusted",
				"Weekly: Transport roundup"));
	}

	private MainActivity main;
	private CustomListView list;

	private void visitor() {
		MainLoginActivity login = launch();
		// Takes off whatever the login screen started on its own, so the visitor tap's activity is
		// the next one.
		shadowOf(login).getNextStartedActivity();
		login.findViewById(R.id.btnVisitors).performClick();
		main = startNext(login);
		list = (CustomListView) main.findViewById(R.id.listViewNews);
		// More than 3 positions means at least one news row besides the header, ad row and footer.
		waitFor("page 1 and the ads", () -> list.getCount() > 3 && ads().getChildCount() > 0);
	}

	private static void idle() {
		// Runs main-looper tasks due within the next 100 ms, such as posted list updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The first line each data row shows ("" for the ad row). */
	private static List<String> rows(ListView view) {
		List<String> rows = new ArrayList<>();
		// Skips the header at 0 and the footer at the last position, building each view fresh from
		// the adapter.
		for (int i = 1; i < view.getCount() - 1; i++)
			rows.add(screenText(view.getAdapter().getView(i, null, view)).split("\n")[0]);
		return rows;
	}

	private List<String> rows() {
		return rows(list);
	}

	private View child(ListView view, int position) {
		// getChildAt counts only views on screen, so the adapter position is made relative to the
		// first visible one; an off-screen position gives null.
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	private ImageCycleView ads() {
		return (ImageCycleView) child(list, 1).findViewById(R.id.ad_view);
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.TopNews_Title)).getText().toString();
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Failed news requests, as the app logs them (a failed first page shows nothing else). */
	private static long failures() {
		// Callers compare the count before and after an action to see that a new load failed.
		return ShadowLog.getLogsForTag("GetTopTenList").stream().filter(log -> log.msg.equals("error")).count();
	}

	/** Pulls the list down from its top and lets go. */
	private void pull() {
		// Moves from y 20 down to 400 in ten 40-pixel steps, then releases at 400.
		touch(list, MotionEvent.ACTION_DOWN, 20);
		for (int y = 40; y <= 400; y += 40)
			touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 400);
	}

	/** Opens the channel menu and picks the row at that list position. */
	private void pick(int position) {
		shadowOf(main).clickMenuItem(R.id.switch_channel);
		((ListView) main.findViewById(R.id.channel_list)).performItemClick(null, position, 0);
	}

	/** Taps the load-more footer and waits for the load to end. */
	private void tapMore() {
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		TextView text = (TextView) footer.findViewById(R.id.customlistview_bar_text);
		footer.performClick();
		// The footer text must switch to loading at once and return to load more when the request
		// ends, whether it succeeded or failed.
		assertEquals(main.getString(R.string.CustomListView_Loading), text.getText().toString());
		waitFor("load more", () -> text.getText().toString().equals(main.getString(R.string.CustomListView_LoadMore)));
	}

	@Test
	public void topNews() {
		visitor();
		assertEquals(main.getString(R.string.Menu_Channel_Top_Ten), title());
		assertEquals(PAGE1, rows());
		assertEquals(2, ads().getChildCount());

		// pull to refresh: the list starts again from the ad row and page 1
		pull();
		// Right after release only the header, ad row and footer remain, 3 positions, until the
		// reload fills page 1.
		assertEquals(3, list.getCount());
		waitFor("refresh", () -> list.getCount() > 3);
		assertEquals(PAGE1, rows());

		// the footer scrolled into view loads page 2
		list.setSelection(list.getCount() - 2);
		idle();
		waitFor("load more", () -> list.getCount() > 13);
		assertEquals(PAGES, rows());

		// breaking news: shown, tappable, closable
		View strip = main.findViewById(R.id.lyBreakingNews);
		assertEquals(View.VISIBLE, strip.getVisibility());
		ListView breaking = (ListView) main.findViewById(R.id.lvBreakingNews);
		// The strip's first item is page 1's first headline, which opens as news ID 1.
		assertEquals(PAGE1.get(1) + "\n", screenText(child(breaking, 0)));
		breaking.performItemClick(child(breaking, 0), 0, 0);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1", article.getStringExtra("NewsID"));
		main.findViewById(R.id.imageCloseNews).performClick();
		assertEquals(View.GONE, strip.getVisibility());

		// a photo row opens the gallery
		list.performItemClick(null, 5, 0);
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("20", gallery.getStringExtra("PhotoID"));

		// a story: liked there, its row counts one more on return
		String likes = screenText(list.getAdapter().getView(3, null, list)).split("\n")[2];
		list.performItemClick(null, 3, 0);
		ContentActivity content = startNext(main);
		assertEquals("2", content.getIntent().getStringExtra("NewsID"));
		shadowOf(content).clickMenuItem(R.id.news_like);
		waitFor("the like", () -> content.getString(R.string.Content_like_add_one).equals(ShadowToast.getTextOfLatestToast()));
		content.onBackPressed();
		// The result is handed back by hand, as a started-for-result activity would return it.
		shadowOf(main).receiveResult(content.getIntent(), shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		String shown = screenText(list.getAdapter().getView(3, null, list)).split("\n")[2];
		assertEquals(Integer.parseInt(likes) + 1, Integer.parseInt(shown));
	}

	@Test
	public void adCarousel() {
		visitor();
		ImageCycleView ads = ads();
		assertEquals(0, ads.getDisplayedChild());
		// Three seconds of looper time must advance the carousel from child 0 to child 1, and
		// clicking that child opens its topic page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ads.getDisplayedChild());
		ads.getCurrentView().performClick();
		TopicContentActivity topic = startNext(main);
		assertEquals("Harbour photo contest", ((TextView) topic.findViewById(R.id.TopNews_Title)).getText().toString());
		WebView web = (WebView) ((android.view.ViewGroup) topic.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost:8086/ad/2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void channelMenu() {
		visitor();
		shadowOf(main).clickMenuItem(R.id.switch_channel);
		CustomListView channels = (CustomListView) main.findViewById(R.id.channel_list);
		waitFor("channels", () -> channels.getCount() > 4);
		idle();
		assertTrue(channels.isShown());
		// The two fixed menu rows come first, then the channels from the server.
		String menu = main.getString(R.string.Menu_Channel_Top_Ten) + "," + main.getString(R.string.Menu_Channel_Editor_Choice) + ",";
		assertEquals(menu + "Hong Kong,Weekly,Photos,Members,Opinion", String.join(",", rows(channels)));

		// the arrow of a channel with children shows them after it, again hides them; a leaf's does nothing
		View arrow = child(channels, 3).findViewById(R.id.menu_channel_list_expand);
		touch(arrow, MotionEvent.ACTION_DOWN, 1);
		touch(arrow, MotionEvent.ACTION_UP, 1);
		idle();
		String expanded = menu + "Hong Kong,Local,Business,Weekly,Photos,Members,Opinion";
		assertEquals(expanded, String.join(",", rows(channels)));
		// Position 4 is now the leaf Local, and an up on its arrow must leave the rows as they
		// were.
		touch(child(channels, 4).findViewById(R.id.menu_channel_list_expand), MotionEvent.ACTION_UP, 1);
		idle();
		assertEquals(expanded, String.join(",", rows(channels)));
		touch(arrow, MotionEvent.ACTION_UP, 1);
		idle();
		assertEquals(menu + "Hong Kong,Weekly,Photos,Members,Opinion", String.join(",", rows(channels)));

		// After the collapse, position 4 is Weekly again.
		channels.performItemClick(null, 4, 0);
		Intent other = shadowOf(main).getNextStartedActivity();
		assertEquals("com.caldadex.xfa.othernews", other.getAction());
		assertEquals("26", other.getStringExtra("CateID"));
		assertEquals("Weekly", other.getStringExtra("CateName"));
		assertEquals(OtherNewsActivity.class.getName(), main.getPackageManager().resolveActivity(other, 0).activityInfo.name);

		// back from the channel: top news once, page 2 next
		OtherNewsActivity channel = start(OtherNewsActivity.class, other);
		channel.onBackPressed();
		// The intent the channel screen starts on back is delivered to MainActivity's onNewIntent
		// by hand.
		main.onNewIntent(delivered(shadowOf(channel).getNextStartedActivity()));
		waitFor("top news", () -> list.getCount() > 3);
		tapMore();
		assertEquals(PAGES, rows());
	}

	@Test
	public void editorsChoice() {
		visitor();
		pick(2);
		assertEquals(main.getString(R.string.Menu_Channel_Editor_Choice), title());
		// Editor's choice has four rows: 3 fixed positions plus 4 gives 7, against 13 for top
		// news.
		waitFor("editor's choice", () -> list.getCount() == 7);
		assertEquals(Arrays.asList("", "Stock index closes at a high", "Harbour clean-up draws thousands",
				"Opinion: Why trams still matter", "Start-ups win green funding"), rows());
		pick(1);
		assertEquals(main.getString(R.string.Menu_Channel_Top_Ten), title());
		waitFor("top news", () -> list.getCount() == 13);
		pick(2);
		waitFor("editor's choice", () -> list.getCount() == 7);

		// Back from editor's choice raises no dialog but switches to top news; a second back then
		// asks to quit.
		assertNull(back());
		assertEquals(main.getString(R.string.Menu_Channel_Top_Ten), title());
		waitFor("top news", () -> list.getCount() == 13);
		tapMore();
		assertEquals(PAGES, rows());
		assertEquals(main.getString(R.string.Quit_title), shadowOf(back()).getTitle().toString());

		// editor's choice picked from a channel screen's menu comes back to MainActivity by an intent
		pick(3);
		OtherNewsActivity channel = startNext(main);
		shadowOf(channel).clickMenuItem(R.id.switch_channel);
		ChannelNewsTest.pick(channel, 1);
		waitFor("editor's choice", () -> shadowOf(channel).peekNextStartedActivity() != null);
		main.onNewIntent(delivered(shadowOf(channel).getNextStartedActivity()));
		waitFor("editor's choice", () -> list.getCount() == 7);
		assertNull(back());
		assertEquals(main.getString(R.string.Menu_Channel_Top_Ten), title());
		waitFor("top news", () -> list.getCount() == 13);
		assertEquals(PAGE1, rows());
		assertEquals(main.getString(R.string.Quit_title), shadowOf(back()).getTitle().toString());
	}

	/** Presses back in MainActivity; the dialog that brings, or null. */
	private AlertDialog back() {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		main.onBackPressed();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Comparing with the dialog recorded before the back press tells a new dialog from an
		// older one.
		return latest == shown ? null : latest;
	}

	@Test
	public void paging() {
		visitor();
		String service = ConstParams.TopTenUrl;
		// a failed load-more keeps the rows and the page it asks next (2)
		ConstParams.TopTenUrl = "http://localhost:8086/news/en/None";
		tapMore();
		assertEquals(PAGE1, rows());
		ConstParams.TopTenUrl = service;
		tapMore();
		assertEquals(PAGES, rows());
		// after a load-more the next asks page 3 (nothing more)
		tapMore();
		// Still 14 rows, the ad row plus 13 headlines.
		assertEquals(14, rows().size());

		// after a refresh the next load-more asks page 2
		pull();
		waitFor("refresh", () -> list.getCount() > 3);
		tapMore();
		assertEquals(PAGES, rows());

		// a failed first page (editor's choice picked): the next load-more asks page 1
		ConstParams.TopTenUrl = "http://localhost:8086/news/en/None";
		long failures = failures();
		// failures() is read before the pick so the wait ends on the new error log; 3 positions
		// then mean nothing loaded.
		pick(2);
		waitFor("the failure", () -> failures() > failures);
		assertEquals(3, list.getCount());
		ConstParams.TopTenUrl = service;
		tapMore();
		// Five rows: the ad row plus editor's choice's four, led by its first headline.
		assertEquals(5, rows().size());
		assertEquals("Stock index closes at a high", rows().get(1));

		// a refresh that finds no rows keeps the ad row, which then gets its ads
		ConstParams.TopTenUrl = "http://localhost:8086/news/en/RelatedNewsList";
		ChannelNewsTest.refresh(main);
		ConstParams.TopTenUrl = service;
		waitFor("the ads", () -> list.getCount() == 3 && ads().getChildCount() > 0);
	}

	@Test
	public void parsing() {
		// Relative paths with or without a leading slash get the site prefix; an absolute address
		// and the empty string stay as given.
		assertEquals("http://localhost:8086/uploads/a.png", ConstParams.UrlWithWebsite("/uploads/a.png"));
		assertEquals("http://localhost:8086/uploads/a.png", ConstParams.UrlWithWebsite("uploads/a.png"));
		assertEquals("http://example.com/a.png", ConstParams.UrlWithWebsite("http://example.com/a.png"));
		assertEquals("", ConstParams.UrlWithWebsite(""));

		UtilModel model = new UtilModel();
		String ad = "{\"id\":\"1\",\"title\":\"t\",\"arctypeid\":\"78\",\"imageurl\":\"/a.png\",\"adlink\":\"l\",\"orderno\":\"1\"}";
		// Text that is not JSON and an object without Data both give an empty list. An entry
		// holding only an id is dropped, so two entries give 1.
		assertEquals(0, model.getADListData("not json").size());
		assertEquals(0, model.getADListData("{}").size());
		assertEquals(1, model.getADListData("{\"Data\":[" + ad + ",{\"id\":\"2\"}]}").size());
		// An ad's relative image path comes back with the site prefix.
		assertEquals("http://localhost:8086/a.png", model.getADListData("{\"Data\":[" + ad + "]}").get(0).getImageUrl());
		assertEquals(0, model.getBreakingNewsListData("").size());
		assertEquals(0, model.getBreakingNewsListData("{\"Data\":[{\"id\":\"1\"}]}").size());
		// A Data that is not an array, and text that is not JSON, give null rather than a list.
		assertNull(model.getPhotoGalleryData(null, "{\"Data\":1}"));
		assertNull(model.getPhotoGalleryData(null, "<html>"));
		ArrayList<String[]> gallery = model.getPhotoGalleryData(null, "{\"Data\":[{\"imgurl\":\"/g.png\",\"desc\":\"\"}]}");
		assertNotNull(gallery);
		assertEquals("http://localhost:8086/g.png", gallery.get(0)[0]);
		// One image entry yields two arrays: the first holds the prefixed image address, and the
		// second has an empty first field.
		assertEquals("", gallery.get(1)[0]);
	}
}
