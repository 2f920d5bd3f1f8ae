package com.caldadex.xfa.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.xfa.R;
import com.caldadex.xfa.model.DragDropNews;
import com.caldadex.xfa.view.SpanVariableGridView;

import java.util.List;

public class DragDropAdapter extends ArrayAdapter<DragDropNews> implements SpanVariableGridView.CalculateChildrenPosition
{  

	private Context mContext;
	private LayoutInflater mLayoutInflater = null;
	
	/**
	 * Backing list for all counts and lookups; while it is null the adapter reports zero items.
	 */
	private List<DragDropNews> data = null;

	/**
	 * Optional receiver for icon and title clicks; with none set, clicks are only logged.
	 */
	private Handler handler;

	// 移除视图 tag 中位置对应的项
	private View.OnClickListener onRemoveItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expects the clicked view's tag to hold the row position as an `Integer`.
			Integer position = (Integer) v.getTag();
			removeItem(getItem(position));
		}
	};
	
	public DragDropAdapter(Context context, List<DragDropNews> plugins) {
		super(context, R.layout.activity_dragdrop_item, plugins);
		this.mContext = context;
		
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public void setHandler(Handler h){
		this.handler = h;
	}

	public void setData(List<DragDropNews> _data) {
		// The list is kept by reference, so `insertItem` and `removeItem` also change the caller's
		// list.
		this.data = _data;
	}

	public void insertItem(DragDropNews item, int where) {

		// The item goes in at where, from 0 up to the end of the list. Before setData there is no
		// list, and nothing is added.
		if (this.data != null && where >= 0 && where <= getCount()) {
			this.data.add(where, item);
		}

	}

	public boolean removeItem(Object item) {
		// Removes the first element equal to the item and reports true whether or not anything was
		// removed.
		this.data.remove(item);
		return true;
	}

	@Override
	public int getCount() {
		return this.data == null ? 0 : this.data.size();
	}

	@Override
	public DragDropNews getItem(int position) {

		// Any position outside 0 to size-1, or a null or empty list, yields null instead of
		// throwing.
		return (this.data != null && this.data.size() > 0 && position < this.data.size() && position > -1) ? this.data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("DragDropAdapter", "getView");

		final ItemViewHolder itemViewHolder;
		
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.activity_dragdrop_item, parent, false);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.channalTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			itemViewHolder.newsTitle = (TextView) convertView.findViewById(R.id.textViewDescription);
			itemViewHolder.newsIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);

			convertView.setTag(itemViewHolder);
		} 
		else 
		{
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}

		final DragDropNews item = getItem(position);

		// Copies the row's existing layout params into grid params so that only the span changes,
		// and takes the span from the item.
		SpanVariableGridView.LayoutParams lp = new SpanVariableGridView.LayoutParams(convertView.getLayoutParams());
		lp.span = item.getSpans();
		convertView.setLayoutParams(lp);

		itemViewHolder.channalTitle.setText(item.getTitle());
		itemViewHolder.newsTitle.setText(item.getNewsTitle());

		// An empty URL leaves the icon view as it is.
		if(!item.getNewsUrl().isEmpty())
		{
			if(item.getNewsUrl().startsWith("drawable://"))
			{
				//获取R.drawable 类中索引
				int resourceID= Integer.parseInt(item.getNewsUrl().replace("drawable://",""));
				itemViewHolder.newsIcon.setImageResource(resourceID);
				
				
			}else
			{
				ImageLoader.getInstance().displayImage(item.getNewsUrl(), itemViewHolder.newsIcon);
			}
		}
		
		View.OnClickListener newsIconListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("click", "newsIcon");
				if(handler!=null){
					Message msg = handler.obtainMessage();
					// The view id lets the handler tell an icon click (`imageViewIcon`) from a
					// title click (`textViewDescription`); `arg1` carries the row's position.
					msg.what = v.getId();
					msg.arg1 = position;
					handler.sendMessage(msg);
					
				}
			}
		};
		// Listeners are replaced on every bind so that a recycled row reports its current
		// position.
		itemViewHolder.newsIcon.setOnClickListener(newsIconListener);
		
		View.OnClickListener newsTitleListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("click", "newsTitle");
				if(handler!=null){
					Message msg = handler.obtainMessage();
					msg.what = v.getId();
					msg.arg1 = position;
					handler.sendMessage(msg);
					
				}

			}
		};
		itemViewHolder.newsTitle.setOnClickListener(newsTitleListener);
		
		return convertView;
	}

	/**
	 * Position callback from the grid; this adapter takes no action on it.
	 */
	@Override

	public void onCalculatePosition(View child, int index, int row, int col)

	{
	}

	

	private final class ItemViewHolder {

		public TextView channalTitle;
		public TextView newsTitle;
		public ImageView newsIcon;

	}
	
	//通过张名称，获取R.drawable 类中索引
	public int getDrawResourceID(String resourceName)
	{
		Resources res =	mContext.getResources();
	
		// Looks up a drawable by name in this app's package; `getIdentifier` returns 0 when no
		// such resource exists.
		return res.getIdentifier(resourceName, "drawable", mContext.getPackageName());
	}

}
