/*
 * Displays a page bundled in the app's assets, chosen by the WEB_TYPE extra, in a full-screen
 * WebView under the custom action bar title. Only WEB_TYPE_AGREEMENT is handled; any other value
 * leaves the page empty.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows a page shipped with the app, chosen by the WEB_TYPE extra.
 */
public class WebContentActivity extends Activity {

	public static final String WEB_TYPE = "WebType";
	public static final String WEB_TYPE_AGREEMENT = "Agreement";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		SysApplication.getInstance().addActivity(this);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);

		// The constant is the receiver of equals, so a missing extra (null) simply skips the
		// branch.
		if (WEB_TYPE_AGREEMENT.equals(getIntent().getStringExtra(WEB_TYPE))) {
			TextView tv = (TextView) findViewById(R.id.TopNews_Title);
			tv.setText(getString(R.string.webcontent_agreement_title));
			webView.loadUrl("file:///android_asset/agreement.html");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			// Routed through onBackPressed so that the up button and the back key close with the
			// same slide animation.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
