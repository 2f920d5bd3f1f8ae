/*
 * Turns a drag point in grid coordinates into a step scroll of the enclosing ScrollView, and
 * reports whether the scroll position moved.
 */
package com.caldadex.xfa.view;

import android.widget.ScrollView;

/**
 * Scrolls the ScrollView holding the grid while the drag point is in its top or bottom fifth.
 */
public class SimpleScrollingStrategy implements ScrollingStrategy {

	private ScrollView mScrollView;

	public SimpleScrollingStrategy(ScrollView scrollView) {
		mScrollView = scrollView;
	}

	@Override
	public boolean performScrolling(int currentDragX, int currentDragY,
			CoolDragAndDropGridView dragAndDropGridView) {
		int[] grid = new int[2];
		int[] scroll = new int[2];
		dragAndDropGridView.getLocationOnScreen(grid);
		mScrollView.getLocationOnScreen(scroll);
		// The two screen offsets convert the grid-relative drag Y into a Y relative to the
		// ScrollView.
		int y = grid[1] + currentDragY - scroll[1];
		int edge = mScrollView.getHeight() / 5;
		int step = 0;
		if (y < edge) {
			// Example: a 1000 px ScrollView has 200 px edges and steps 50 px on each call.
			step = -edge / 4;
		} else if (y > mScrollView.getHeight() - edge) {
			step = edge / 4;
		}
		int before = mScrollView.getScrollY();
		mScrollView.scrollBy(0, step);
		// Returns false in the middle band and when the view is already at that end of its scroll
		// range.
		return mScrollView.getScrollY() != before;
	}
}
