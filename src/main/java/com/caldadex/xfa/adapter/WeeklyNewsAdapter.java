/*
 * Fills a list view from NormalNews items using the normal_news_item layout. getView inflates a
 * row only when no recycled view is offered and keeps its child views in a NormalNewsViewHolder
 * stored as the tag. It then fills in the title, abstract, publish time (passed through
 * FriendlyTime) and like count on every call. The picture is loaded through the shared ImageLoader
 * only when the item's picture address is not empty.
 */
package com.caldadex.xfa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.xfa.R;
import com.caldadex.xfa.model.NormalNews;
import com.caldadex.xfa.model.NormalNewsViewHolder;
import com.caldadex.xfa.util.FriendlyTime;

import java.util.ArrayList;

public class WeeklyNewsAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Read directly on each call, so changes show once the list view asks again.
	 */
	public ArrayList<NormalNews> data;
	public WeeklyNewsAdapter(Context context, ArrayList<NormalNews> data) {
		this.context=context;
		this.data=data;
		this.layoutInflater = LayoutInflater.from(context);		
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
		// Row ids equal positions, so they do not stay stable when data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NormalNewsViewHolder holder;
        NormalNews topnews=data.get(position);
        Boolean hasTitlePic;
        // NewsPic must not be null; an empty string hides the image view.
        hasTitlePic=!(topnews.NewsPic().isEmpty());
	    if (convertView == null) {	    	
	        holder = new NormalNewsViewHolder();	     
	        convertView = layoutInflater.inflate(R.layout.normal_news_item, null);
	        holder.image = (ImageView) convertView.findViewById(R.id.other_news_imageItem);
	        
	        holder.title = (TextView) convertView.findViewById(R.id.other_news_titleItem);
	        holder.description = (TextView)convertView.findViewById(R.id.other_news_titleItem2);
	        holder.pubtime=(TextView)convertView.findViewById(R.id.other_news_newPubtime);
	        holder.zanCount=(TextView)convertView.findViewById(R.id.other_news_newZanCount);       
	        convertView.setTag(holder);	        
	   } else {
	        holder = (NormalNewsViewHolder) convertView.getTag();		        
	  }
      // Visibility is set in both branches, so a recycled row that showed a picture does not keep
      // it for an item without one.
      if (hasTitlePic){		   
		   holder.image.setVisibility(View.VISIBLE);		   
		   ImageLoader.getInstance().displayImage(topnews.NewsPic(), holder.image);
	   }
	   else{					 
		   holder.image.setVisibility(View.GONE);			   			   
	   }		   
      holder.title.setText(topnews.NewsTitle());		   
      holder.description.setText(topnews.NewsAbstract());		   		     
      holder.pubtime.setText(FriendlyTime.TranslateTime(context, topnews.NewsPubTime()));
      holder.zanCount.setText(topnews.NewsZanCount());
      return convertView;
	}
}
