/*
 * Pull-to-refresh and load-more list: a measured header row sits hidden above the data by a
 * negative top padding equal to its own height. Touch moves while row 0 is visible lower that
 * padding, stepping the header through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING.
 * Releasing past the header's height calls the refresh listener, and the caller must call
 * onRefreshComplete to hide the header again. The footer loads more on click or, with auto-load
 * on, when it is scrolled into view, and onLoadMoreComplete must clear the loading flag before the
 * next load can start. A refresh and a load never start while the other one is running.
 */
package com.caldadex.xfa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.xfa.R;

/**
 * ListView with a pull-to-refresh header as row 0 (data rows start at position 1) and a load-more
 * footer as the last row.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * States of the header; only REFRESHING stops touch tracking and blocks load-more.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View mHeaderView;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private View mFooterView;
	private TextView mFooterText;

	private boolean mCanRefresh = false;
	private boolean mCanLoadMore = false;
	private boolean mAutoLoadMore = false;
	private boolean mMoveToFirstItemAfterRefresh = false;

	private int mState = DONE;
	private boolean mLoading = false;
	private boolean mFooterShown = false;
	/**
	 * Item count seen at the previous onScroll, so a footer that appears because rows were added
	 * or removed is told apart from one scrolled into view.
	 */
	private int mTotalCount = 0;
	/**
	 * Y of the touch at which the pull began, or -1 while no pull has a start; the pull distance
	 * is measured from it.
	 */
	private float mStartY = -1;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.view_customlistview_bar, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.customlistview_bar_text);
		mHeaderText.setText(R.string.CustomListView_PullToRefresh);
		// An UNSPECIFIED measure gives the header its natural height before it is attached; that
		// height is both the hide offset and the release threshold.
		mHeaderView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Pull 0 sets the top padding to -mHeaderHeight, so the header starts hidden.
		setHeaderPadding(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.view_customlistview_bar, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.customlistview_bar_text);
		mFooterText.setText(R.string.CustomListView_LoadMore);
		// The footer row stays in the list, but its text is hidden until setCanLoadMore(true).
		mFooterText.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooterView, null, false);

		// With overscroll effects off, a pull at the top only moves the header.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setOnScrollListener(this);
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		mFooterText.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirst) {
		mMoveToFirstItemAfterRefresh = moveToFirst;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void onRefreshComplete() {
		setRefreshState(DONE);
		if (mMoveToFirstItemAfterRefresh) {
			// Position 0 is the header, so this scrolls to the very top.
			setSelection(0);
		}
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mFooterText.setText(R.string.CustomListView_LoadMore);
	}

	private void loadMore() {
		// These guards allow one load at a time and none during a refresh; the flag set below is
		// cleared only by onLoadMoreComplete.
		if (!mCanLoadMore || mLoading || mState == REFRESHING || mLoadMoreListener == null) {
			return;
		}
		mLoading = true;
		mFooterText.setText(R.string.CustomListView_Loading);
		mLoadMoreListener.onLoadMore();
	}

	// The header's top padding runs from -mHeaderHeight (hidden) upwards as the list is pulled.
	private void setHeaderPadding(int pull) {
		mHeaderView.setPadding(0, pull - mHeaderHeight, 0, 0);
	}

	private void setRefreshState(int state) {
		mState = state;
		switch (state) {
		case DONE:
			setHeaderPadding(0);
			mHeaderText.setText(R.string.CustomListView_PullToRefresh);
			break;
		case PULL_TO_REFRESH:
			mHeaderText.setText(R.string.CustomListView_PullToRefresh);
			break;
		case RELEASE_TO_REFRESH:
			mHeaderText.setText(R.string.CustomListView_ReleaseToRefresh);
			break;
		case REFRESHING:
			// A pull of mHeaderHeight gives padding 0, so the header is fully shown while the
			// refresh runs.
			setHeaderPadding(mHeaderHeight);
			mHeaderText.setText(R.string.CustomListView_Loading);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, the header stays open and touches go straight to ListView.
		if (mCanRefresh && mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can only start while the header row is the first one visible; otherwise
				// -1 leaves the start to the first move seen at the top.
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (getFirstVisiblePosition() != 0) {
					break;
				}
				if (mStartY < 0) {
					// A drag that scrolled the list up to the top starts its pull here, from the
					// first move seen at row 0.
					mStartY = ev.getY();
				}
				// Example: with a 60 px header, a finger 30 px below its start gives
				// PULL_TO_REFRESH with top padding -30, and at 75 px it gives RELEASE_TO_REFRESH
				// with padding 15.
				int pull = (int) (ev.getY() - mStartY);
				if (pull <= 0) {
					setRefreshState(DONE);
				} else {
					setRefreshState(pull < mHeaderHeight ? PULL_TO_REFRESH : RELEASE_TO_REFRESH);
					setHeaderPadding(pull);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A refresh starts only if the finger is released past the threshold and no load
				// is running; otherwise the header snaps back hidden.
				if (mState == RELEASE_TO_REFRESH && !mLoading && mRefreshListener != null) {
					setRefreshState(REFRESHING);
					mRefreshListener.onRefresh();
				} else {
					setRefreshState(DONE);
				}
				mStartY = -1;
				break;
			}
		}
		// The superclass still gets every event, so normal scrolling goes on during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads once each time the footer is scrolled into view below at least one data row; rows
		// that change under it (the first ones, a reset, a short page) do not load.
		boolean footerShown = firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		// The check totalItemCount == mTotalCount skips the scroll event in which the row count
		// changed.
		if (footerShown && !mFooterShown && mAutoLoadMore && totalItemCount == mTotalCount) {
			loadMore();
		}
		mFooterShown = footerShown;
		mTotalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
