/*
 * Sends GET requests and passes each outcome to a Handler that was registered beforehand through
 * the matching setter. Every call builds its own AsyncHttpClient with a 15-second timeout, so
 * separate requests share no client state. The channel-list and gallery requests each keep their
 * own handler field, so their replies can go to different receivers. The field is read only when a
 * callback runs, so if no handler is set by then, the result is silently dropped.
 */
package com.caldadex.xfa.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Each request reports back by posting a Message to its registered handler: what is 1 for the
 * channel list and 3 for the photo gallery, arg1 is 1 on success and 2 on failure, and obj holds
 * the response body as a String, or null when a failure brings none.
 */
public class UtilNetwork {

	/**
	 * Read when the response arrives, not when the request starts, so replacing or clearing it
	 * while a request is in flight changes who receives the reply.
	 */
	private Handler ChannelHandler = null;

	public void SetChannelHandler(Handler handler) {
		this.ChannelHandler = handler;
	}

	public void GetChannelList(Context context) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The value is in milliseconds, so 15000 means 15 seconds.
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("reid", 2);
		asyncHttpClient.get(context, ConstParams.CategoryUrl, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						if (ChannelHandler != null) {
							Message msg = ChannelHandler.obtainMessage();
							msg.what = 1;
							msg.arg1 = 1;
							// new String(byte[]) decodes with the platform default charset, so a
							// body in any other encoding may come through garbled.
							msg.obj = new String(response);
							ChannelHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						if (ChannelHandler != null) {
							Message msg = ChannelHandler.obtainMessage();
							msg.what = 1;
							msg.arg1 = 2;
							// A failure such as a timeout can arrive with no body, so receivers
							// must expect a null obj.
							msg.obj = errorResponse != null ? new String(errorResponse) : null;
							ChannelHandler.sendMessage(msg);
						}
					}
				});
	}

	private Handler PhotoGalleryHandler = null;

	public void SetPhotoGalleryHandler(Handler handler) {
		this.PhotoGalleryHandler = handler;
	}

	public void GetPhotoGallery(Context context, String id) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("id", id);
		asyncHttpClient.get(context, ConstParams.PhotoGalleryUrl, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						if (PhotoGalleryHandler != null) {
							Message msg = PhotoGalleryHandler.obtainMessage();
							// The what value of 3, rather than the channel list's 1, lets one
							// Handler registered for both requests tell their replies apart.
							msg.what = 3;
							msg.arg1 = 1;
							msg.obj = new String(response);
							PhotoGalleryHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						if (PhotoGalleryHandler != null) {
							Message msg = PhotoGalleryHandler.obtainMessage();
							msg.what = 3;
							msg.arg1 = 2;
							msg.obj = errorResponse != null ? new String(errorResponse) : null;
							PhotoGalleryHandler.sendMessage(msg);
						}
					}
				});
	}

}
