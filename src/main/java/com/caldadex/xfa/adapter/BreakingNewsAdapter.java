/*
 * Feeds a list of NormalNews to a list view. Each row is a single-line TextView with the news
 * title, cut with an ellipsis when it is too long.
 */
package com.caldadex.xfa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldadex.xfa.model.NormalNews;

import java.util.ArrayList;

/**
 * Rows of the breaking-news strip: each shows the news title on one line.
 */
public class BreakingNewsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read on every call, so getCount and getView follow whatever the list holds when the view
	 * asks.
	 */
	public ArrayList<NormalNews> data;

	public BreakingNewsAdapter(Context context, ArrayList<NormalNews> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are TextViews created below, so the cast holds; a new one is built only
		// when nothing is recycled.
		TextView title = (TextView) convertView;
		if (title == null) {
			title = new TextView(context);
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.END);
		}
		title.setText(data.get(position).NewsTitle());
		return title;
	}
}
