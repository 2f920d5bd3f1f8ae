/*
 * Binds a list of NormalNews query results to normal_news_item rows, showing an optional picture,
 * the title, the abstract, a FriendlyTime publish time and a zan count. Rows are recycled through
 * a NormalNewsViewHolder stored in the view tag. The picture view is shown and loaded through
 * ImageLoader only when the item's picture string is not empty.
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

public class QueryNewsAdapter extends BaseAdapter {

	private Context context;
	public ArrayList<NormalNews> data;
	private LayoutInflater layoutInflater;

	public QueryNewsAdapter(Context context, ArrayList<NormalNews> data) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if data is null, since there is no guard.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position throws instead of giving null.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NormalNews news = data.get(position);
		// NewsPic() has to be non-null, and an empty string means no picture.
		boolean hasTitlePic = !news.NewsPic().isEmpty(); 
		
		NormalNewsViewHolder viewHolder;

		// A new row is inflated and its views cached; a recycled row brings its holder back
		// through getTag.
		if (convertView == null) {
			viewHolder = new NormalNewsViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.normal_news_item, null);

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.other_news_imageItem);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.other_news_titleItem);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.other_news_titleItem2);
			viewHolder.pubtime = (TextView) convertView
					.findViewById(R.id.other_news_newPubtime);
			viewHolder.zanCount = (TextView) convertView
					.findViewById(R.id.other_news_newZanCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NormalNewsViewHolder) convertView.getTag();
		}

		// Both branches set visibility, because a reused row may have been hidden or shown for its
		// previous item.
		if(hasTitlePic){
			viewHolder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(news.NewsPic(), viewHolder.image);
		}else{
			viewHolder.image.setVisibility(View.GONE);
		}
		
		viewHolder.title.setText(news.NewsTitle());
		viewHolder.description.setText(news.NewsAbstract());
		// The publish time is turned into display text by FriendlyTime with this adapter's
		// context.
		viewHolder.pubtime.setText(FriendlyTime.TranslateTime(context, news.NewsPubTime()));
		viewHolder.zanCount.setText(news.NewsZanCount());
		
		return convertView;
	}
}
