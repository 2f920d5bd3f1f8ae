/*
 * Fills list rows from a list of `NewsComment` objects. Each row shows a fixed default icon, the
 * author, the comment text and the creation time as rendered by `FriendlyTime`. Row views are
 * recycled through a `NewsCommentViewHolder` kept in the view's tag.
 */
package com.caldadex.xfa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.xfa.R;
import com.caldadex.xfa.model.NewsComment;
import com.caldadex.xfa.model.NewsCommentViewHolder;
import com.caldadex.xfa.util.FriendlyTime;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter
{
	private Context context;  
	/**
	 * Public and used by reference, so a caller that changes this list must call
	 * `notifyDataSetChanged` for the list to redraw.
	 */
	public ArrayList<NewsComment> data;
	private LayoutInflater layoutInflater;

	public CommentsAdapter(Context ctx, ArrayList<NewsComment> list)  
	{    
		this.context = ctx;    
		this.data = list;    
		layoutInflater = LayoutInflater.from(ctx);
	} 

	@Override
	public int getCount()
	{
		// Requires a non-null list; an empty list yields zero rows.
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		NewsCommentViewHolder  viewHolder = null;  

		// On the first use of a row its child views are looked up once and cached in the tag;
		// later recycled rows skip the `findViewById` calls.
		if (convertView == null)  
		{    
			viewHolder = new NewsCommentViewHolder();    
			convertView = layoutInflater.inflate(R.layout.news_comments_item, null);

			viewHolder.Icon = (ImageView) convertView.findViewById(R.id.news_comment_icon);
			viewHolder.Author = (TextView) convertView.findViewById(R.id.news_comment_author);  
			viewHolder.PublishTime = (TextView) convertView.findViewById(R.id.news_comment_publishtime);

			viewHolder.Comment = (TextView) convertView.findViewById(R.id.news_comment_comment);

			convertView.setTag(viewHolder);
		} else {    
			viewHolder = (NewsCommentViewHolder) convertView.getTag();
		}

		
		NewsComment news = data.get(position);
		 
		// Every field is set on each call so that a recycled row shows nothing from its previous
		// comment.
		viewHolder.Icon.setImageResource(R.drawable.comments_default_icon);
		viewHolder.Author.setText(news.Creator());
		viewHolder.Comment.setText(news.Comment());
		// The raw creation time is converted through `FriendlyTime` with this adapter's context.
		viewHolder.PublishTime.setText(FriendlyTime.TranslateTime(context, news.CreateTime()));

		return convertView;

	}

}
