/*
 * Displays the app image for 2000 ms, then finishes with RESULT_OK. It clears
 * CustomApplication.FirstOpen so the caller does not start it again while the process lives.
 */
package com.caldadex.xfa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shown once on the first open: the app's image for about two seconds, then back to the login
 * screen with RESULT_OK.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.caldadex);
		setContentView(imageView);
		CustomApplication.FirstOpen = false;

		// The Handler is bound to the main thread's looper here, so run() executes on the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 2000);
	}
}
