package com.caldadex.xfa.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one comment row, kept so a recycled row needs no new lookups.
 */
public final class NewsCommentViewHolder {
	//Item layout of news comment list.	
	public ImageView Icon;
	public TextView PublishTime;
	public TextView IP;
	public TextView Comment;
	public TextView Author;
}
