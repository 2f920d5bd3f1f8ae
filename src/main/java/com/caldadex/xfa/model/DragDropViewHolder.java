/*
 * Caches the icon view and four text views of one topic row so each is looked up once.
 */
package com.caldadex.xfa.model;

import android.widget.ImageView;
import android.widget.TextView;

public final class DragDropViewHolder{
	//论坛“话题”数据项布局。	
	public ImageView Icon;
	public TextView PublishTime;
	public TextView IP;
	public TextView Comment;
	public TextView Author;	
}
