/*
 * Fills a list view from a list of TopNews items, each shown as either an advertisement row or a
 * news row. getView inflates the topic_item layout only when no recycled view is offered, keeps
 * its child views in a TopNewsViewHolder stored as the view's tag, and then fills the row. Ad rows
 * give their AppADInfo list to the ImageCycleView together with one shared listener, which opens
 * TopicContentActivity on a tap. News rows show a title, a time, a like count, and either a
 * picture or the abstract.
 */
package com.caldadex.xfa.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.xfa.R;
import com.caldadex.xfa.TopicContentActivity;
import com.caldadex.xfa.model.AppADInfo;
import com.caldadex.xfa.model.TopNews;
import com.caldadex.xfa.model.TopNewsViewHolder;
import com.caldadex.xfa.util.FriendlyTime;
import com.caldadex.xfa.view.ImageCycleView;

import java.util.ArrayList;

public class TopNewsAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The adapter reads this list on every call and keeps no copy, so changes made by callers show
	 * once the list view asks again; an empty list gives a count of zero.
	 */
	public ArrayList<TopNews> data;
	private ImageCycleView mAdView;
	/**
	 * One listener serves every ad row: it loads each cycle image through the shared ImageLoader
	 * and turns a tap into a launch of TopicContentActivity.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(AppADInfo info, int position, View imageView) {
			Intent intent = new Intent(context, TopicContentActivity.class);
			intent.putExtra("TopicID", "1");
			// The extra is one less than the position the cycle view reports, so a tap reported at
			// 3 sends 2. TopicID is always the fixed string, and both title extras take the ad's
			// title.
			intent.putExtra("Position", position-1);
			intent.putExtra("CategoryName", info.getTitle());
			intent.putExtra("TopicTitle", info.getTitle());
			intent.putExtra("TopicLink",info.getADLink());	
			context.startActivity(intent);
			
			
		}

		
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}

	};
	public TopNewsAdapter(Context context, ArrayList<TopNews> data) {	
	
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
        		
		// Ids are just positions, so they shift when items are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TopNewsViewHolder viewHolder;
        TopNews topnews=data.get(position);
        Boolean hasTitlePic;
        // NewsPic must not be null: an empty string means no picture, and any other value is
        // loaded as an image address.
        hasTitlePic=!(topnews.NewsPic().isEmpty());
        // getIsAD returns a Boolean, so it must be set on every item, because unboxing a null here
        // throws.
        boolean isAD=topnews.getIsAD();
        Log.d("getView",topnews.NewsTitle());
        Log.d("getView-position", String.valueOf(position));                
	    // Inflating only when no recycled view arrives means the findViewById calls run once per
	    // row view; reused views carry their holder in the tag.
	    if (convertView == null) {
	    	Log.d("getView", "convertView-null");
	    	viewHolder = new TopNewsViewHolder();
	     
	        convertView = layoutInflater.inflate(R.layout.topic_item, null);
	        viewHolder.image = (ImageView) convertView.findViewById(R.id.imageItem);
	        viewHolder.intro = (TextView)convertView.findViewById(R.id.titleIntro);
	        viewHolder.title = (TextView) convertView.findViewById(R.id.titleItem);
	        viewHolder.pubtime=(TextView)convertView.findViewById(R.id.newPubtime);
	        viewHolder.zanCount=(TextView)convertView.findViewById(R.id.newZanCount);
	        viewHolder.imageZan=(ImageView)convertView.findViewById(R.id.imageZan);
	        viewHolder.layoutTopNews=(LinearLayout)convertView.findViewById(R.id.layout_topnews);
	        viewHolder.imageCycleView=(ImageCycleView)convertView.findViewById(R.id.ad_view);      
	        convertView.setTag(viewHolder);
	        Log.d("getView", "convertView-null end");
	   } else {
	        Log.d("getView", "convertView- not null");
	        viewHolder = (TopNewsViewHolder) convertView.getTag();	        
	        Log.d("getView", "convertView- not null end");
	   }	   

	  
	   // One row view may have shown the other kind before, so each branch sets the visibility of
	   // both the news layout and the cycle view.
	   if(isAD){
		   //Advertisement items.		   
		   Log.d("getView", "isTopic -yes setvisibility ");		   
		   viewHolder.layoutTopNews.setVisibility(View.GONE);
		   ArrayList<AppADInfo> adInfos=topnews.getADList();
		   // A null or empty ad list hides the cycle view as well, which leaves an ad row with
		   // nothing visible.
		   if(adInfos!=null&&adInfos.size()>0){					   
			   viewHolder.imageCycleView.setVisibility(View.VISIBLE);		         
			   viewHolder.imageCycleView.pushImageCycle();
			   viewHolder.imageCycleView.setImageResources(adInfos, mAdCycleViewListener);
			   viewHolder.imageCycleView.startImageCycle();			  
		   }
		   else{
			   viewHolder.imageCycleView.setVisibility(View.GONE);		   
		   }
		   Log.d("getView", "isTopic -yes setvisibility end");
	   }
	   else{
		   //News items.
		   Log.d("getView", "isTopic -no setvisibility ");
		   viewHolder.layoutTopNews.setVisibility(View.VISIBLE);
		   viewHolder.imageCycleView.setVisibility(View.GONE);
		   // A news row shows either its picture or its abstract, never both: with a picture
		   // address the intro is hidden, and with an empty one the image is hidden and the
		   // abstract fills the intro.
		   if (hasTitlePic){
			   viewHolder.intro.setVisibility(View.GONE);
			   viewHolder.image.setVisibility(View.VISIBLE);			   
			   ImageLoader.getInstance().displayImage(topnews.NewsPic(), viewHolder.image);			   
		   }
		   else{			  
			   viewHolder.intro.setVisibility(View.VISIBLE);
			   viewHolder.image.setVisibility(View.GONE);
			   viewHolder.intro.setText(topnews.NewsAbstract());
		   }
		   viewHolder.title.setText(topnews.NewsTitle());		     
		   viewHolder.pubtime.setText(FriendlyTime.TranslateTime(context, topnews.NewsPubTime()));
		   viewHolder.zanCount.setText(topnews.NewsZanCount());		   
		   Log.d("getView", "isTopic -no setvisibility end");
	   }
	    
		return convertView;
	}
}
