/*
 * Displays one image, given as the "image" extra, full screen on a black background. It loads the
 * image through the ImageLoader set up in CustomApplication, and tapping the image finishes the
 * activity.
 */
package com.caldadex.xfa;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the article image passed as extra "image" full screen; a tap closes it.
 */
public class ShowWebImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SysApplication.getInstance().addActivity(this);

		ImageView imageView = new ImageView(this);
		// Black fills the screen wherever the image does not cover it.
		imageView.setBackgroundColor(Color.BLACK);
		setContentView(imageView);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
