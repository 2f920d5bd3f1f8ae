/*
 * Adapter view that rebuilds all children from the adapter on the next measure after the adapter
 * changes, then packs them left to right in two columns. A child whose span does not fit in what
 * is left of the row wraps to a new row. onMeasure and onLayout walk the children with the same
 * packing rule, so their row breaks agree, and each row is as tall as its tallest child. Every
 * adapter position gets a child view. Touches are tracked in onInterceptTouchEvent as well as
 * onTouchEvent, so the pressed item and the long-press timer are kept even when a child takes the
 * touch, while the click itself is made in onTouchEvent.
 */
package com.caldadex.xfa.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Lays the adapter's views in rows of COLUMNS columns, each view taking its LayoutParams.span
 * columns. Its height wraps its rows, so it can sit in a ScrollView.
 */
public class SpanVariableGridView extends AdapterView<BaseAdapter> {

	public interface CalculateChildrenPosition {
		void onCalculatePosition(View view, int position, int row, int column);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Number of columns taken; values outside 1..COLUMNS are clamped by getSpan.
		 */
		public int span = 1;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private static final int COLUMNS = 2;

	private BaseAdapter mAdapter;
	/**
	 * Set by the observer and through setAdapter, cleared by fillChildren; marks the children as
	 * stale.
	 */
	private boolean mDataChanged = false;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}
	};

	protected float mDownX;
	protected float mDownY;
	protected int mTouchPosition = INVALID_POSITION;
	private boolean mLongPressed;
	private final int mTouchSlop;
	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			OnItemLongClickListener listener = getOnItemLongClickListener();
			// The press may have moved away or ended since the runnable was posted, which leaves
			// mTouchPosition invalid.
			if (isTouchOnItem() && listener != null) {
				// Marks the gesture so the coming ACTION_UP makes no click.
				mLongPressed = true;
				listener.onItemLongClick(SpanVariableGridView.this, getChildAt(mTouchPosition), mTouchPosition,
						mAdapter.getItemId(mTouchPosition));
			}
		}
	};

	public SpanVariableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Forces a rebuild even when the adapter is null, which leaves no children.
		mObserver.onChanged();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	// Rebinds every position, handing each the view it had before as convertView.
	private void fillChildren() {
		int count = getCount();
		// Old children are matched to positions by index, so the adapter gets back the view that
		// showed that position before, or null for a new position.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Views without LayoutParams get the defaults, so onMeasure can read a height from
			// every child.
			addViewInLayout(child, i, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		mDataChanged = false;
	}

	private int getSpan(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int span = lp instanceof LayoutParams ? ((LayoutParams) lp).span : 1;
		// Example: span 0 becomes 1 and span 5 becomes 2.
		return Math.max(1, Math.min(span, COLUMNS));
	}

	private int getColumnWidth(int width) {
		return (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columnWidth = getColumnWidth(width);
		int height = getPaddingTop() + getPaddingBottom();
		int column = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int span = getSpan(child);
			// Example: spans 1, 2, 1 fill three rows. The 2 does not fit after the first 1, so the
			// first row is left half empty.
			if (column + span > COLUMNS) {
				height += rowHeight;
				column = 0;
				rowHeight = 0;
			}
			int lpHeight = child.getLayoutParams().height;
			// The width is exactly span columns; an exact LayoutParams height is kept, otherwise
			// the child takes its natural height.
			child.measure(MeasureSpec.makeMeasureSpec(span * columnWidth, MeasureSpec.EXACTLY),
					lpHeight >= 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			column += span;
		}
		height += rowHeight;
		// The summed rows plus padding is the wanted height, so inside a ScrollView the grid is as
		// tall as all its rows.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columnWidth = getColumnWidth(r - l);
		int top = getPaddingTop();
		int row = 0;
		int column = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int span = getSpan(child);
			if (column + span > COLUMNS) {
				top += rowHeight;
				row++;
				column = 0;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + column * columnWidth;
			// Children are placed at their measured sizes, so this depends on a measure pass over
			// the same children.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			// Lets an adapter learn each view's row and column after every layout.
			if (mAdapter instanceof CalculateChildrenPosition) {
				((CalculateChildrenPosition) mAdapter).onCalculatePosition(child, i, row, column);
			}
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			column += span;
		}
	}

	// Position of the child whose laid-out bounds hold the point, or INVALID_POSITION.
	protected int pointToPosition(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	private boolean isTouchOnItem() {
		// Also rejects a position left stale after children were removed.
		return mTouchPosition != INVALID_POSITION && mTouchPosition < getChildCount();
	}

	// Follows a touch for item clicks and long presses, whether or not a child takes it.
	// mTouchPosition is the pressed item until the touch moves or ends.
	private void trackTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchPosition = pointToPosition(mDownX, mDownY);
			mLongPressed = false;
			removeCallbacks(mLongPress);
			postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// Beyond the touch slop the gesture is a drag rather than a press, so neither the long
			// press nor the click fires.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mTouchPosition = INVALID_POSITION;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			mTouchPosition = INVALID_POSITION;
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackTouch(ev);
		// Never intercepts, so children still get their touches while trackTouch watches them.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This must run before trackTouch, which clears mTouchPosition on ACTION_UP.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mLongPressed && isTouchOnItem()) {
			performItemClick(getChildAt(mTouchPosition), mTouchPosition, mAdapter.getItemId(mTouchPosition));
		}
		trackTouch(ev);
		// Claims the whole gesture so that its up event comes here.
		return true;
	}
}
