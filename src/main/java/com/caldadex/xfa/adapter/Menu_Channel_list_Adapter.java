/*
 * Feeds a ListView a flat list of channel rows that forms a tree through each row's Level(), which
 * sets the left indent. A row with children expands when its children are taken from dataitems by
 * ID and inserted after it. It collapses when every following deeper-level row is removed. getView
 * binds the icon, title and expand arrow, and a touch released on the arrow is posted to the
 * Handler from setHandler with the row position. addChildListData and removeChildListData change
 * the shared data list in place and redraw.
 */
package com.caldadex.xfa.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.xfa.R;
import com.caldadex.xfa.model.ChannelList;
import com.caldadex.xfa.model.ChannelListViewHolder;

import java.util.ArrayList;
import java.util.Map;

public class Menu_Channel_list_Adapter extends BaseAdapter {

	/**
	 * Default indent per level in pixels: a level-3 row gets 3 × 32 = 96.
	 */
	public static final int CHILD_BASE_OFFSET = 32;
	public static final String KEY_EXPANDED = "KEY_EXPANDED";
	public static final String KEY_LEVEL = "KEY_LEVEL";
	private Context context;
	/**
	 * The caller's list is held by reference and changed in place by expand and collapse.
	 */
	public ArrayList<ChannelList> data;
	/**
	 * Maps a parent's ID to its child rows; a value must be an ArrayList<ChannelList> because it
	 * is cast when the parent expands.
	 */
	public Map<String, Object> dataitems;
	private int mChildOffset;
	private LayoutInflater layoutInflater;
	private Handler handler;

	public Menu_Channel_list_Adapter(Context context,
			ArrayList<ChannelList> data, Map<String, Object> dataitems) {
		this.context = context;
		this.data = data;
		this.dataitems = dataitems;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.mChildOffset = CHILD_BASE_OFFSET;
	}

	public void setHandler(Handler h) {
		this.handler = h;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null for a null or empty list or a position out of range, instead of throwing.
		return data == null || data.size() <= 0 || position >= data.size()
				|| position <= -1 ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChannelListViewHolder viewHolder;
		// Only a new row is inflated; a recycled row brings its holder back through the tag.
		if (convertView == null) {
			viewHolder = new ChannelListViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.menu_channel_list_item, null);

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.menu_channel_list_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.menu_channel_list_text);
			viewHolder.expand = (ImageView) convertView
					.findViewById(R.id.menu_channel_list_expand);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChannelListViewHolder) convertView.getTag();
		}
		ChannelList channelList = data.get(position);
		if (channelList.Icon().startsWith("drawable://")) {
			String imageString = channelList.Icon().replace("drawable://", "");
			int resId = Integer.parseInt(imageString);
			viewHolder.icon.setImageResource(resId);
		} else {
			ImageLoader.getInstance().displayImage(channelList.Icon(),
					viewHolder.icon);
		}
		Log.d("channelList.Icon()", channelList.Icon());
		viewHolder.title.setText(channelList.Title());

		if (channelList.HasChild()) {
			// 如果列表组有子项,则设置箭头图标并决定显示方式
			if (channelList.Expanded()) {
				viewHolder.expand
						.setImageResource(R.drawable.menu_category_expanded);
			} else {
				viewHolder.expand
						.setImageResource(R.drawable.menu_category_expand);
			}
		} else {
			// 如果列表组没有子项,则不显示箭头
			viewHolder.expand.setImageBitmap(null);
		}

		// The message is sent on ACTION_UP with what = the arrow's id and arg1 = this bind's
		// position. Returning false leaves the touch unconsumed, so normal click handling still
		// runs.
		viewHolder.expand.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (handler != null) {
						android.os.Message msg = handler.obtainMessage();
						msg.what = v.getId();
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				}
				return false;
			}
		});
		// Indent is Level × mChildOffset, recomputed on every bind.
		if (convertView != null) {
			convertView.setPadding(channelList.Level() * mChildOffset, 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * Returns with no change when the position is invalid, the row is already expanded or
	 * dataitems has no children for its ID. Example: 2 children under row 0 land at rows 1 and 2.
	 */
	public void addChildListData(int position) {
		Log.d("addChildListData", "" + position);
		if (data == null || data.size() == 0 || position < 0
				|| position >= data.size()) {
			return;
		}
		ChannelList channelList = data.get(position);
		boolean expanded = channelList.Expanded();
		Log.d("addChildListData", "Expanded" + channelList.Expanded());
		if (expanded == false) {
			Object items = dataitems.get(channelList.ID());

			if (items != null) {
				Log.d("addChildListData", "items not null");
				ArrayList<ChannelList> itemlist = (ArrayList<ChannelList>) items;
				Log.d("addChildListData", "itemlist ok" + itemlist.size());
				data.addAll(position + 1, itemlist);
				channelList.setExpanded(true);
				data.set(position, channelList);
				this.notifyDataSetChanged();
				Log.d("addChildListData", "Expanded" + channelList.Expanded());
			}
		}
	}

	/**
	 * Scans forward from the parent and removes rows deeper than it, stopping at the first row at
	 * its level or shallower. Example: parent level 1 at row 4, rows 5 and 6 at level 2 and row 7
	 * at level 1; rows 5–6 go.
	 */
	public void removeChildListData(int position) {
		if (data == null || data.size() == 0 || position < 0
				|| position >= data.size()) {
			return;
		}
		ChannelList channelList = data.get(position);

		boolean expanded = channelList.Expanded();
		if (expanded) {
			Log.d("removeChildListData", "start--");
			int level = channelList.Level();
			// 从当前位置(不包括这个item)开始扫描
			// 如果等级大于这个父项的等级时就删除
			// 如果等级小于或等于父项的等级时,就结束扫描
			for (int i = (position + 1); i < data.size();) {
				Log.d("removeChildListData", "start--for");
				ChannelList item = data.get(i);
				int cLevel = item.Level();
				Log.d("removeChildListData", "start--for-cLevel" + cLevel
						+ level);
				if (cLevel > level) {
					// Removed descendants are marked collapsed, so they reappear closed.
					item.setExpanded(false);
					data.remove(i);
				} else {
					break;
				}
			}
			channelList.setExpanded(false);
			this.notifyDataSetChanged();
		}
	}

	public boolean isExpanded(int position) {
		if (data == null || data.size() == 0 || position < 0
				|| position >= data.size()) {
			return false;
		}
		ChannelList channelList = data.get(position);
		return channelList.Expanded();
	}

	/**
	 * A new per-level indent takes effect at once through notifyDataSetChanged.
	 */
	public void setChildOffset(int offset) {
		this.mChildOffset = offset;
		this.notifyDataSetChanged();
	}

}
