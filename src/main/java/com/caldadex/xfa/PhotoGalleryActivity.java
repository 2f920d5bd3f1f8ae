/*
 * Shows a swipeable gallery of photos for one item, with a caption overlaid on each photo.
 * onCreate registers photoGalleryHandler with UtilNetwork and requests the gallery for the PhotoID
 * extra. When the handler gets a success message, it parses the reply through UtilModel into URL
 * and caption arrays, appends them to PhotoUrl and PhotoDesc, and builds the pager. The
 * page-change and tap listeners share isShown, which records whether the current page has a
 * caption that a tap may toggle.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.caldadex.xfa.util.UtilModel;
import com.caldadex.xfa.util.UtilNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import touchgallery.GalleryWidget.BasePagerAdapter;
import touchgallery.GalleryWidget.GalleryViewPager;
import touchgallery.GalleryWidget.UrlPagerAdapter;

public class PhotoGalleryActivity extends Activity {
	private UtilNetwork utilNet = null;
	private UtilModel utilModel = null;
	private GalleryViewPager mViewPager;
	private ArrayList<String> PhotoUrl = new ArrayList<String>();
	private ArrayList<String> PhotoDesc = new ArrayList<String>();
	/**
	 * True while the current page has a non-empty caption; only then do taps show or hide it.
	 */
	private boolean isShown = true;
	private Context context;
	private final String EVENTID = "NEWSDETAIL";
	private TextView viewPhotoDesc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);

		ActionBar actionBar = PhotoGalleryActivity.this.getActionBar();
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		setContentView(R.layout.activity_photo_gallery);

		viewPhotoDesc = (TextView) findViewById(R.id.photo_gallery_desc);
		//set the transparency of the photoDescription Text
		viewPhotoDesc.getBackground().setAlpha(50);

		utilNet = new UtilNetwork();
		// The handler is registered before the request starts, so the result has somewhere to go.
		utilNet.SetPhotoGalleryHandler(photoGalleryHandler);
		Intent intent = getIntent();
		String photoID = intent.getStringExtra("PhotoID");

		utilNet.GetPhotoGallery(this, photoID);

		String NewsTitle = intent.getStringExtra("NewsTitle");
		tv.setText(NewsTitle);

		utilModel = new UtilModel();
		context = this;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("language", CustomApplication.Current_Language);
		MobclickAgent.onEvent(this, EVENTID, map);
	}

	// load data finish,show the photos
	private void InitPhotoGallery() {
		final UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, PhotoUrl);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				isShown = true;
				// PhotoDesc may be shorter than PhotoUrl; a page past its end has no description.
				String desc  = currentPosition < PhotoDesc.size() ? PhotoDesc.get(currentPosition) : null;
				// A missing or empty caption hides the view with GONE and turns off the tap toggle
				// for this page.
				if(desc == null || desc.isEmpty())
				{
					viewPhotoDesc.setVisibility(View.GONE);
					isShown = false;
				}
				else
				{
					viewPhotoDesc.setVisibility(View.VISIBLE);
					viewPhotoDesc.setText(PhotoDesc.get(currentPosition));
				}
				// Shown on reaching the final page; with 5 URLs that is position 4.
				if((currentPosition + 1) == PhotoUrl.size() )
					Toast.makeText(PhotoGalleryActivity.this,"The Last Page",Toast.LENGTH_SHORT).show();
			}
		});

		mViewPager = (GalleryViewPager) findViewById(R.id.photo_gallery_viewer);
		// Keeps up to three pages loaded on each side of the current one.
		mViewPager.setOffscreenPageLimit(3);
		// The pager adapter, which provides the pages to the view pager widget.
		mViewPager.setAdapter(pagerAdapter);

		mViewPager.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {
			@Override
			public void onItemClicked(View view, int position) {
				if(isShown)
				{
					if (viewPhotoDesc.getVisibility() == View.VISIBLE) {
						// INVISIBLE keeps the caption's layout space, unlike the GONE used when a
						// page has no caption.
						viewPhotoDesc.setVisibility(View.INVISIBLE);
					} else {
						viewPhotoDesc.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private Handler photoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 3 is handled. arg1 1 counts as success, and msg.obj carries the reply text
			// to parse.
			case 3: // photo gallery download finished
				if (msg.arg1 == 1) {  //success
					ArrayList<String[]> data = utilModel.getPhotoGalleryData(context, msg.obj.toString());
					if (data != null) {
						// Index 0 holds URLs and index 1 holds captions, and a null entry is
						// skipped. PhotoDesc can therefore end up shorter than PhotoUrl, which the
						// page listener allows for.
						if (data.get(0) != null) {
							Collections.addAll(PhotoUrl, data.get(0));
						}
						if (data.get(1) != null) {
							Collections.addAll(PhotoDesc, data.get(1));
						}
					}
					// The pager is built even when parsing returns null, in which case it has no
					// pages.
					InitPhotoGallery();
				} else { //fail 
					Toast.makeText(PhotoGalleryActivity.this, "Download image list fail.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		if (android.R.id.home == itemid) {
			finish();
		}
		// Returns true for every item, so no item ever reaches the superclass handler.
		return true;
	}
}
