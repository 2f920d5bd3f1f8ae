/*
 * Tests the home grid, MainDragDropActivity, reached as a visitor through MainActivity's
 * switch_main item. The grid's state is read back as one string from tiles() and compared with
 * waitTiles, which polls because tiles fill in from asynchronous replies. Touch helpers send
 * events to the grid view at tile positions, and idling the main looper lets posted work such as
 * long presses and animations run. Order and channel choices are checked to survive by starting a
 * new grid with the same intent. The last two tests use SortList and DragDropAdapter directly.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.xfa.adapter.DragDropAdapter;
import com.caldadex.xfa.model.DragDropNews;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.SortList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home grid (MainDragDropActivity): tiles, drag and drop, chosen channels, the guide. */
public class HomeGridTest extends AppTestBase {

	/**
	 * The tiles() string for every channel with a story shown; each entry ends in a comma,
	 * including the last.
	 */
	private static final String ALL = "Top News,Editor's Choice,Hong Kong,Weekly,Photos,Members,Opinion,";

	private static MainDragDropActivity openGrid() {
		MainLoginActivity login = launch();
		login.findViewById(R.id.btnVisitors).performClick();
		MainActivity main = startNext(login);
		shadowOf(main).clickMenuItem(R.id.switch_main);
		return startNext(main);
	}

	private static ViewGroup tile(Activity grid, int i) {
		return (ViewGroup) ((ViewGroup) grid.findViewById(R.id.coolDragAndDropGridView)).getChildAt(i);
	}

	private static View tile(Activity grid, int i, int id) {
		return tile(grid, i).findViewById(id);
	}

	/** The tiles' channels in grid order, each marked "?" while it shows no story. */
	private static String tiles(Activity grid) {
		String s = "";
		for (int i = 0; i < ((ViewGroup) grid.findViewById(R.id.coolDragAndDropGridView)).getChildCount(); i++)
			s += ((TextView) tile(grid, i, R.id.textViewTitle)).getText()
					+ (((TextView) tile(grid, i, R.id.textViewDescription)).length() > 0 ? "," : "?,");
		return s;
	}

	private static void waitTiles(final Activity grid, final String expected) {
		waitFor(expected, () -> tiles(grid).equals(expected));
	}

	private static void click(View view) {
		view.performClick();
		// Clicks may post work to the main looper; idling runs it before the test looks for
		// started activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(Activity grid, int action, int tile) {
		View view = tile(grid, tile);
		((View) view.getParent()).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, view.getLeft() + 20, view.getTop() + 20, 0));
	}

	/** A long press on one tile, then a move onto another and release. */
	private static void drag(Activity grid, int from, int to) {
		touch(grid, MotionEvent.ACTION_DOWN, from);
		// The one-second idle after the press lets the long press fire, which starts the drag
		// before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(grid, MotionEvent.ACTION_MOVE, to);
		touch(grid, MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toggleMenu(Activity grid) {
		shadowOf(grid).clickMenuItem(R.id.switch_channel);
		// The idle lets the menu finish opening or closing before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The channel menu's row with that title. */
	private static View row(Activity grid, String title) {
		ListView list = (ListView) grid.findViewById(R.id.channel_list);
		// Only laid-out children are searched, so a row scrolled out of view is not found and
		// fails the test.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.menu_channel_list_text);
			if (text != null && title.contentEquals(text.getText()))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void tilesShowNewestStoriesAndOpenThem() {
		MainDragDropActivity grid = openGrid();
		waitTiles(grid, ALL);
		String text = screenText(grid.findViewById(R.id.coolDragAndDropGridView));
		assertTrue(text, text.startsWith("Top News\nTyphoon signal 8 raised as storm nears\nEditor's Choice\n"
				+ "Stock index closes at a high\nHong Kong\nTyphoon signal 8 raised as storm nears\nWeekly\nXFA Weekly No. 12\n"));
		waitFor("tile images", () -> ((ImageView) tile(grid, 3, R.id.imageViewIcon)).getDrawable() != null);

		click(tile(grid, 0, R.id.imageViewIcon));
		Intent top = shadowOf(grid).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
		// Top News and editor's choice open MainActivity with "currrent_attr" set to "h" and "c";
		// other channels open OtherNewsActivity.
		assertEquals("h", top.getStringExtra("currrent_attr"));
		click(tile(grid, 1, R.id.imageViewIcon));
		assertEquals("c", shadowOf(grid).getNextStartedActivity().getStringExtra("currrent_attr"));
		click(tile(grid, 2, R.id.imageViewIcon));
		OtherNewsActivity channel = startNext(grid);
		assertEquals("10", channel.getIntent().getStringExtra("CateID"));

		click(tile(grid, 0, R.id.textViewDescription));
		Intent story = shadowOf(grid).getNextStartedActivity();
		// A description tap on Top News passes the story id as TopTenID and 1 as TopTen.
		assertEquals("1", story.getStringExtra("TopTenID"));
		assertEquals(1, story.getIntExtra("TopTen", 0));
		click(tile(grid, 3, R.id.textViewDescription));
		ContentActivity weekly = startNext(grid);
		assertEquals("18", weekly.getIntent().getStringExtra("NewsID"));
	}

	@Test
	public void dragReordersTilesAndTheOrderIsKept() {
		MainDragDropActivity grid = openGrid();
		waitTiles(grid, ALL);
		drag(grid, 0, 3);
		// The first tile cannot be dragged, so the order is unchanged.
		assertEquals("the first tile stays", ALL, tiles(grid));
		drag(grid, 2, 4);
		// Dragging Hong Kong from 2 to 4 shifts Weekly and Photos one place left.
		String moved = "Top News,Editor's Choice,Weekly,Photos,Hong Kong,Members,Opinion,";
		assertEquals(moved, tiles(grid));
		// A new grid started with the same intent shows the moved order, so the order is stored.
		waitTiles(start(MainDragDropActivity.class, grid.getIntent()), moved);
	}

	@Test
	public void menuCheckboxesChooseChannelsAndTheChoiceIsKept() {
		MainDragDropActivity grid = openGrid();
		waitTiles(grid, ALL);
		// Opinion is moved to index 2 first, so the checks below show that menu changes keep the
		// dragged order.
		drag(grid, 6, 2);
		toggleMenu(grid);
		click(row(grid, "Weekly").findViewById(R.id.menu_channel_list_checked));
		toggleMenu(grid);
		// Unchecking Weekly removes its tile once the menu closes.
		waitTiles(grid, "Top News,Editor's Choice,Opinion,Hong Kong,Photos,Members,");
		toggleMenu(grid);
		click(row(grid, "Hong Kong").findViewById(R.id.menu_channel_list_expand));
		// Expanding Hong Kong reveals its sub-channel Local; after a refresh, the checked Local is
		// added as the last tile.
		click(row(grid, "Local").findViewById(R.id.menu_channel_list_checked));
		shadowOf(grid).clickMenuItem(R.id.menu_action_refresh);
		String chosen = "Top News,Editor's Choice,Opinion,Hong Kong,Photos,Members,Local,";
		waitTiles(grid, chosen);

		MainDragDropActivity again = start(MainDragDropActivity.class, grid.getIntent());
		waitTiles(again, chosen);
		toggleMenu(again);
		assertFalse(((CheckBox) row(again, "Weekly").findViewById(R.id.menu_channel_list_checked)).isChecked());
	}

	@Test
	public void repliesNotJsonOrAfterADragLandOnlyOnTheirTiles() {
		MainDragDropActivity grid = openGrid();
		waitTiles(grid, ALL);
		String category = ConstParams.CategoryUrl, news = ConstParams.NewsListUrl;
		try {
			// With both replies unusable only Top News and editor's choice remain, so these two
			// tiles do not depend on the category reply.
			ConstParams.CategoryUrl = ConstParams.NewsListUrl = "http://localhost:8086/member/ResetPassword";
			waitTiles(start(MainDragDropActivity.class, grid.getIntent()), "Top News,Editor's Choice,");
			ConstParams.CategoryUrl = category;
			grid = start(MainDragDropActivity.class, grid.getIntent());
			// With categories restored but story lists failing, every channel tile appears marked
			// "?".
			waitTiles(grid, "Top News,Editor's Choice,Hong Kong?,Weekly?,Photos?,Members?,Opinion?,");
			ConstParams.NewsListUrl = news;
			shadowOf(grid).clickMenuItem(R.id.menu_action_refresh);
			// The drop comes right after the refresh, before the stories have arrived; the
			// expected text shows each story landing on its channel's tile at the tile's new
			// place.
			grid.onDropItem(2, 4);
			waitTiles(grid, "Top News,Editor's Choice,Weekly,Photos,Hong Kong,Members,Opinion,");
		} finally {
			ConstParams.CategoryUrl = category;
			ConstParams.NewsListUrl = news;
		}
		String text = screenText(grid.findViewById(R.id.coolDragAndDropGridView));
		assertTrue(text, text.contains("Weekly\nXFA Weekly No. 12\nPhotos\nIn pictures: harbour lights\n"
				+ "Hong Kong\nTyphoon signal 8 raised as storm nears\n"));
	}

	@Test
	public void guideShowsOnceAndATapRemovesIt() {
		MainDragDropActivity grid = openGrid();
		ViewGroup decor = (ViewGroup) grid.getWindow().getDecorView();
		int views = decor.getChildCount();
		toggleMenu(grid);
		// The first opening of the menu adds one view, the guide, to the decor view.
		assertEquals(views + 1, decor.getChildCount());
		click(decor.getChildAt(views));
		toggleMenu(grid);
		toggleMenu(grid);
		// After a tap removes the guide, further menu toggles do not add it again.
		assertEquals(views, decor.getChildCount());
		grid = start(MainDragDropActivity.class, grid.getIntent());
		decor = (ViewGroup) grid.getWindow().getDecorView();
		views = decor.getChildCount();
		toggleMenu(grid);
		assertEquals(views, decor.getChildCount());
		// A new grid shows no guide, while MainActivity still reports not guided, so the record is
		// kept per screen.
		assertFalse("once per screen", Robolectric.buildActivity(MainActivity.class).get().isGuided());
	}

	@Test
	public void sortListSortsByTheGetterNumerically() {
		List<DragDropNews> list = new ArrayList<DragDropNews>();
		for (int n : new int[] { 10, 9, 100 }) {
			DragDropNews news = new DragDropNews();
			news.setOrderNo(n);
			list.add(news);
		}
		new SortList<DragDropNews>().Sort(list, "getOrderNo", "ASC");
		// The getter's values are compared as numbers: 9, 10, 100, where a text comparison would
		// give 10, 100, 9.
		assertEquals(9, list.get(0).getOrderNo());
		assertEquals(100, list.get(2).getOrderNo());
		new SortList<DragDropNews>().Sort(list, "getOrderNo", "DESC");
		assertEquals(100, list.get(0).getOrderNo());
		assertEquals(9, list.get(2).getOrderNo());
	}

	@Test
	public void insertItemPutsTheTileWhereAsked() {
		List<DragDropNews> list = new ArrayList<DragDropNews>();
		DragDropAdapter adapter = new DragDropAdapter(RuntimeEnvironment.getApplication(), list);
		adapter.setData(list);
		String[] titles = { "A", "B", "C", "D" };
		int[] at = { 0, 0, 2, 1 };
		for (int i = 0; i < at.length; i++) {
			DragDropNews news = new DragDropNews();
			news.setTitle(titles[i]);
			// The positions trace as A at 0 on an empty list gives A, B at 0 gives BA, C at 2 (the
			// end) gives BAC, and D at 1 gives BDAC.
			adapter.insertItem(news, at[i]);
		}
		String order = "";
		// The order is read from list itself, so the test relies on the adapter inserting into the
		// same list it was handed.
		for (DragDropNews news : list)
			order += news.getTitle();
		assertEquals("empty list, start, end, middle", "BDAC", order);
	}
}
