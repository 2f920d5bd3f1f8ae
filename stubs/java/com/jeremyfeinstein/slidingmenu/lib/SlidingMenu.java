// Stand-in for the SlidingMenu library: a left side menu that the activity's content slides aside to show.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private static final int MARGIN_DIP = 48;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private CanvasTransformer mTransformer;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;
	private ValueAnimator mAnimator;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private int mBehindWidth;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private float mFadeDegree;
	private float mPercentOpen;
	private boolean mOpen;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				if (mTransformer == null) {
					super.dispatchDraw(canvas);
					return;
				}
				canvas.save();
				mTransformer.transformCanvas(canvas, mPercentOpen);
				super.dispatchDraw(canvas);
				canvas.restore();
			}
		};
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// Only LEFT exists here.
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mOpen = !mOpen;
		if (mOpen) {
			mBehind.setVisibility(VISIBLE);
			if (mOpenListener != null) {
				mOpenListener.onOpen();
			}
		}
		float target = mOpen ? behindWidth(getWidth()) : 0;
		if (!animate) {
			setOffset(target);
			settle();
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				settle();
			}
		});
		mAnimator.start();
	}

	private int behindWidth(int width) {
		return mBehindWidth > 0 ? mBehindWidth : width - mBehindOffset;
	}

	private void setOffset(float offset) {
		mAbove.setTranslationX(offset);
		int width = behindWidth(getWidth());
		mPercentOpen = width > 0 ? offset / width : (mOpen ? 1 : 0);
		mBehind.setAlpha(1 - mFadeDegree * (1 - mPercentOpen));
		mBehind.invalidate();
		invalidate();
	}

	private void settle() {
		if (!mOpen && mAbove.getTranslationX() == 0) {
			mBehind.setVisibility(INVISIBLE);
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mBehind.getLayoutParams().width = behindWidth(MeasureSpec.getSize(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOpen && (mAnimator == null || !mAnimator.isRunning())) {
			setOffset(behindWidth(w));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) mAbove.getTranslationX();
		if (mShadow != null && left > 0) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	// A tap on the content beside an open menu closes it; a swipe left closes it, a swipe right
	// (from the left edge with TOUCHMODE_MARGIN) opens it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mOpen && mDownX >= mAbove.getTranslationX();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && (mOpen || isSwipe(ev))) {
			toggle(true);
		}
		return true;
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
				|| Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		if (mOpen) {
			return dx < 0;
		}
		return dx > 0 && (mTouchMode == TOUCHMODE_FULLSCREEN
				|| mDownX < MARGIN_DIP * getResources().getDisplayMetrics().density);
	}
}
