/*
 * Displays a web page for an ad: the TopicLink extra is loaded in a full-screen WebView, and the
 * TopicTitle extra goes into the custom action bar title.
 */
package com.caldadex.xfa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Opens an ad's link (extra "TopicLink") in a web view under its title (extra "TopicTitle").
 */
public class TopicContentActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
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

		Intent intent = getIntent();
		// TopNews_Title lives in the custom action bar view set above, so it can only be found
		// after setCustomView.
		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		tv.setText(intent.getStringExtra("TopicTitle"));

		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps links the page follows inside this view instead of handing
		// them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(intent.getStringExtra("TopicLink"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			// Finishes with the default transition.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
