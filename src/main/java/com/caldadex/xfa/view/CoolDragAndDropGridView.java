/*
 * Extends the span grid with a drag mode. startDragAndDrop lifts the touched item, later touch
 * events go to drag() instead of the base grid, and a listener hears the lift, each new target
 * position and the drop. While an item is dragged it is drawn translucent, follows the finger and
 * is drawn above its siblings.
 */
package com.caldadex.xfa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * SpanVariableGridView whose items can be dragged to another position after startDragAndDrop().
 */
public class CoolDragAndDropGridView extends SpanVariableGridView {

	/**
	 * isDragAndDropEnabled decides both which item can be lifted and which positions count as
	 * targets. onDropItem gets the last accepted target, or the start position if none was
	 * reached.
	 */
	public interface DragAndDropListener {
		void onDragItem(int from);

		void onDraggingItem(int from, int to);

		void onDropItem(int from, int to);

		boolean isDragAndDropEnabled(int position);
	}

	private DragAndDropListener mDragAndDropListener;
	private ScrollingStrategy mScrollingStrategy;
	private boolean mDragMode = false;
	private int mDragFrom = INVALID_POSITION;
	private int mDragTo;

	public CoolDragAndDropGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setDragAndDropListener(DragAndDropListener listener) {
		mDragAndDropListener = listener;
	}

	public void setScrollingStrategy(ScrollingStrategy scrollingStrategy) {
		mScrollingStrategy = scrollingStrategy;
	}

	/**
	 * Lifts the item under the finger: at once when a touch is on an item (a long press), else at
	 * the next touch.
	 */
	public void startDragAndDrop() {
		mDragMode = true;
		if (mTouchPosition != INVALID_POSITION) {
			startDrag();
		}
	}

	private void startDrag() {
		int position = mTouchPosition;
		mDragMode = false;
		// Both are cleared so one request lifts at most one item, even when the listener refuses
		// it.
		mTouchPosition = INVALID_POSITION;
		if (position == INVALID_POSITION || mDragAndDropListener == null
				|| !mDragAndDropListener.isDragAndDropEnabled(position)) {
			return;
		}
		mDragFrom = position;
		mDragTo = position;
		getChildAt(position).setAlpha(0.7f);
		// Keeps parent views from taking the moving finger away as a scroll.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		mDragAndDropListener.onDragItem(position);
	}

	private void drag(MotionEvent ev) {
		View view = getChildAt(mDragFrom);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			view.setTranslationX(ev.getX() - mDownX);
			view.setTranslationY(ev.getY() - mDownY);
			int to = pointToPosition(ev.getX(), ev.getY());
			// Fires only when the finger enters a new enabled position, not on every move.
			if (to != INVALID_POSITION && to != mDragTo && mDragAndDropListener.isDragAndDropEnabled(to)) {
				mDragTo = to;
				mDragAndDropListener.onDraggingItem(mDragFrom, to);
			}
			if (mScrollingStrategy != null) {
				mScrollingStrategy.performScrolling((int) ev.getX(), (int) ev.getY(), this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.setTranslationX(0);
			view.setTranslationY(0);
			view.setAlpha(1f);
			int from = mDragFrom;
			// Cleared before the callback, so the grid is out of drag mode when the listener runs
			// and draws in normal order again.
			mDragFrom = INVALID_POSITION;
			invalidate();
			mDragAndDropListener.onDropItem(from, mDragTo);
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			// The base handler runs before startDrag reads mTouchPosition for this touch.
			super.onInterceptTouchEvent(ev);
			if (mDragMode && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				startDrag();
			}
		}
		if (mDragFrom == INVALID_POSITION) {
			return false;
		}
		drag(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		drag(ev);
		return true;
	}

	// The dragged item is drawn last, above the others.
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (mDragFrom == INVALID_POSITION || mDragFrom >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return mDragFrom;
		}
		// Example with 5 children dragging index 1: i from 0 to 4 maps to 0, 2, 3, 4, 1.
		return i < mDragFrom ? i : i + 1;
	}
}
