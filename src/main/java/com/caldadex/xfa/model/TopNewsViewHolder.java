/*
 * Caches the child views of one topic_item row, including the news layout and the cycle view, so
 * TopNewsAdapter can switch a reused row between news and ad form without new lookups.
 */
package com.caldadex.xfa.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.xfa.view.ImageCycleView;

public final class TopNewsViewHolder {
	//Item layout of news list.	
	public ImageView image;
	public TextView intro;
	public TextView title;
	public TextView pubtime;
	public TextView zanCount;
	public ImageView imageZan;
	public ImageView imageDiver;
	public LinearLayout layoutTopNews;	
	public ImageCycleView imageCycleView;
}
