/*
 * Caches the image view and four text views of one normal_news_item row for WeeklyNewsAdapter.
 */
package com.caldadex.xfa.model;

import android.widget.ImageView;
import android.widget.TextView;

public final class NormalNewsViewHolder {
	//Item layout of news list.	
	public ImageView image;
	public TextView title;
	public TextView description;
	public TextView pubtime;
	public TextView zanCount;	
}
