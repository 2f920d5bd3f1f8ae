/*
 * Overlays a full-window guide image on an activity until the user taps it once, then records that
 * tap in DataStore's flag file. A subclass sets the image with setGuideResId, checks isGuided, and
 * calls addGuideImage only when isGuided returns false.
 */
package com.caldadex.xfa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldadex.xfa.util.DataStore;

/**
 * Shows a guide image over the window once per screen. The flag is stored per activity class.
 */
public class BasicActivity extends Activity {

	private int guideResId;

	public boolean isGuided() {
		return DataStore.GetBoolean(GuideKey());
	}

	public void setGuideResId(int resId) {
		guideResId = resId;
	}

	public void addGuideImage() {
		final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		final ImageView guideImage = new ImageView(this);
		guideImage.setImageResource(guideResId);
		guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
		guideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decorView.removeView(guideImage);
				DataStore.InsertBoolean(GuideKey(), true);
			}
		});
		decorView.addView(guideImage, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private String GuideKey() {
		// getClass() is the runtime subclass, so each screen that extends this class gets its own
		// key and its own flag.
		return "Guided_" + getClass().getName();
	}
}
