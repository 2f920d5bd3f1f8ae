/*
 * Shows one center-cropped ImageView per ad in a ViewAnimator, leaving image loading and clicks to
 * the listener passed in. startImageCycle then advances to the next child every three seconds
 * through a self-reposting runnable until pushImageCycle removes it. Call setImageResources before
 * starting, since the child count is checked only when the cycle starts.
 */
package com.caldadex.xfa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.caldadex.xfa.model.AppADInfo;

import java.util.ArrayList;

/**
 * Ad carousel: one image per ad, turned on a timer while it is shown.
 */
public class ImageCycleView extends ViewAnimator {

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(AppADInfo info, int position, View imageView);
	}

	private static final int CYCLE_DELAY = 3000;

	// A tick on a detached view parks the next one until the view is attached again.
	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			showNext();
			postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResources(ArrayList<AppADInfo> infoList, final ImageCycleViewListener listener) {
		removeAllViews();
		for (int i = 0; i < infoList.size(); i++) {
			final AppADInfo info = infoList.get(i);
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the index in infoList, fixed when the view is built.
					listener.onImageClick(info, position, v);
				}
			});
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			listener.displayImage(info.getImageUrl(), imageView);
		}
	}

	public void startImageCycle() {
		// Removing a pending tick first keeps repeated starts from running two timers at once.
		pushImageCycle();
		if (getChildCount() > 1) {
			postDelayed(mCycle, CYCLE_DELAY);
		}
	}

	public void pushImageCycle() {
		removeCallbacks(mCycle);
	}
}
