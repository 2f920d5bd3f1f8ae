// Stand-in for the Umeng share library's share action: a board listing the platforms, and sharing a web link through Android's share intent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity mActivity;
	private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
	private ShareBoardlistener mBoardListener;
	private UMWeb mWeb;
	private SHARE_MEDIA mPlatform;
	private UMShareListener mCallback;

	public ShareAction(Activity activity) {
		mActivity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
		mDisplayList = displayList;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		mBoardListener = listener;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		mWeb = web;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		mCallback = callback;
		return this;
	}

	public void open(ShareBoardConfig config) {
		final SnsPlatform[] platforms = new SnsPlatform[mDisplayList.length];
		String[] names = new String[mDisplayList.length];
		for (int i = 0; i < mDisplayList.length; i++) {
			platforms[i] = new SnsPlatform(mDisplayList[i].name());
			names[i] = platforms[i].mShowWord;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mBoardListener != null) {
					mBoardListener.onclick(platforms[which], mDisplayList[which]);
				}
			}
		});
		if (config.isTitleVisible()) {
			builder.setTitle("Share");
		}
		if (config.isCancelButtonVisible()) {
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		builder.show();
	}

	public void share() {
		if (mCallback != null) {
			mCallback.onStart(mPlatform);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, mWeb.getUrl());
		try {
			mActivity.startActivity(Intent.createChooser(send, mWeb.getTitle()));
		} catch (ActivityNotFoundException e) {
			if (mCallback != null) {
				mCallback.onError(mPlatform, e);
			}
			return;
		}
		if (mCallback != null) {
			mCallback.onResult(mPlatform);
		}
	}
}
