/*
 * Opens the photo gallery from a Photos channel row using ChannelNewsTest's helpers, then drives
 * its pager with synthetic touch sequences. open() stores the gallery, pager and description views
 * in fields that touch(), swipe(), tap() and the tests share, so it must run first in a test. A
 * swipe moves right to left, and a tap is a move of zero length that toggles the description
 * between VISIBLE and INVISIBLE unless it is GONE because the photo has no description.
 */
package com.caldadex.xfa;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.xfa.util.ConstParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The photo gallery (PhotoGalleryActivity), opened from a row of the Photos channel. */
public class GalleryTest extends AppTestBase {

	private PhotoGalleryActivity gallery;
	private ViewGroup pager;
	private TextView desc;

	/** Opens the gallery of the Photos channel's row at that list position. */
	private void open(int position) {
		// 4 is the Photos entry of the channel menu; rows() waits until the list has stories
		// before a row is clicked.
		OtherNewsActivity photos = ChannelNewsTest.channel(4, false);
		ChannelNewsTest.rows(photos);
		((ListView) photos.findViewById(R.id.listViewNews)).performItemClick(null, position, 0);
		gallery = startNext(photos);
		pager = (ViewGroup) gallery.findViewById(R.id.photo_gallery_viewer);
		desc = (TextView) gallery.findViewById(R.id.photo_gallery_desc);
		// The pager gets its child views only after the photo list arrives.
		waitFor("photos", () -> pager.getChildCount() > 0);
	}

	/** A finger moving from the given x to the other across the middle of the pager. */
	private void touch(float from, float to) {
		// All events share the pager's vertical middle. The four moves advance in equal steps; for
		// a width of 1000, x goes 900, 700, 500, 300, 100 at times 20 to 80, and the release is at
		// 100.
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int t = 1; t <= 4; t++)
			pager.dispatchTouchEvent(MotionEvent.obtain(0, t * 20, MotionEvent.ACTION_MOVE, from + (to - from) * t / 4, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, y, 0));
	}

	private void swipe() {
		// From 90% to 10% of the width, a swipe to the next photo.
		touch(pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
	}

	private void tap() {
		// Start and end at the same x, so the pager sees a tap rather than a swipe.
		touch(pager.getWidth() / 2f, pager.getWidth() / 2f);
	}

	@Test
	public void photoGallery() {
		open(2);
		assertEquals("In pictures: autumn hiking", ((TextView) gallery.findViewById(R.id.TopNews_Title)).getText().toString());
		assertEquals(3, pager.getChildCount());
		assertEquals("Dragon's Back ridge", desc.getText().toString());
		assertEquals(View.VISIBLE, desc.getVisibility());
		tap();
		assertEquals(View.INVISIBLE, desc.getVisibility());
		tap();
		assertEquals(View.VISIBLE, desc.getVisibility());
		swipe();
		assertEquals("Lion Rock at noon", desc.getText().toString());
	}

	@Test
	public void emptyDescriptionHidesTextAndTapsDoNotToggle() {
		open(1);
		assertEquals("Victoria Harbour at dusk", desc.getText().toString());
		swipe();
		// The second photo has an empty description, which hides the text as GONE; the tap that
		// follows leaves it GONE.
		assertEquals(View.GONE, desc.getVisibility());
		tap();
		assertEquals(View.GONE, desc.getVisibility());
		swipe();
		assertEquals("Lanterns on the promenade", desc.getText().toString());
		assertEquals(View.VISIBLE, desc.getVisibility());
		// The third photo is the last, and reaching it shows this toast.
		assertEquals("The Last Page", ShadowToast.getTextOfLatestToast());
		tap();
		assertEquals(View.INVISIBLE, desc.getVisibility());
	}

	@Test
	public void galleryRequestFailureIsShown() {
		OtherNewsActivity photos = ChannelNewsTest.channel(4, false);
		ChannelNewsTest.rows(photos);
		((ListView) photos.findViewById(R.id.listViewNews)).performItemClick(null, 2, 0);
		String url = ConstParams.PhotoGalleryUrl;
		// An unreachable URL makes the gallery's list request fail; finally restores the static
		// URL for the tests that follow.
		ConstParams.PhotoGalleryUrl = "http://localhost:1/photos";
		try {
			startNext(photos);
			waitFor("failure toast", () -> "Download image list fail.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ConstParams.PhotoGalleryUrl = url;
		}
	}
}
