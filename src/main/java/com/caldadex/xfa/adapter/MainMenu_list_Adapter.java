/*
 * Backs a ListView with a flat list of channel rows that acts like a tree, where each row's
 * Level() sets its left indent. A row with children expands when its children, found in dataitems
 * by the row's ID, are spliced in right after it. It collapses when the deeper-level rows that
 * follow it are removed. getView binds the icon, title, expand arrow and a checkbox whose state
 * comes from DataStore by channel ID. Clicks on the checkbox or the arrow are posted to the
 * Handler from setHandler with the row position, and addChildListData or removeChildListData then
 * change the shared data list in place and call notifyDataSetChanged.
 */
package com.caldadex.xfa.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.xfa.R;
import com.caldadex.xfa.model.ChannelList;
import com.caldadex.xfa.model.ChannelListViewHolder;
import com.caldadex.xfa.util.DataStore;

import java.util.ArrayList;
import java.util.Map;

public class MainMenu_list_Adapter extends BaseAdapter {

	/**
	 * Default indent per level, passed to setPadding as pixels: a level-2 row gets 2 × 32 = 64.
	 */
	public static final int CHILD_BASE_OFFSET = 32;
	public static final String KEY_EXPANDED = "KEY_EXPANDED";
	public static final String KEY_LEVEL = "KEY_LEVEL";
	private Context context;
	/**
	 * The rows on screen; the caller's list is kept by reference, so expanding and collapsing
	 * change it directly.
	 */
	public ArrayList<ChannelList> data;
	/**
	 * Children of each expandable row, keyed by the parent's ID; a value is cast to
	 * ArrayList<ChannelList> when the parent expands.
	 */
	public Map<String, Object> dataitems;
	private int mChildOffset;
	private LayoutInflater layoutInflater;
	/**
	 * Target for click messages; while it is null, checkbox and arrow clicks send nothing.
	 */
	private Handler handler;

	public MainMenu_list_Adapter(Context context, ArrayList<ChannelList> data, Map<String, Object> dataitems) {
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
		// Returns null instead of throwing for a null or empty list or any position outside
		// 0..size-1.
		return data == null || data.size() <= 0 || position >= data.size()
				|| position <= -1 ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever rows are inserted or removed above.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChannelListViewHolder viewHolder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			viewHolder = new ChannelListViewHolder();
			convertView = layoutInflater.inflate(R.layout.mainmenu_list_item,
					null);

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.menu_channel_list_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.menu_channel_list_text);
			viewHolder.expand = (ImageView) convertView
					.findViewById(R.id.menu_channel_list_expand);
			viewHolder.Checked = (CheckBox) convertView
					.findViewById(R.id.menu_channel_list_checked);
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
			//不可选择
			viewHolder.Checked.setVisibility(View.GONE);
			Log.d("channelList", channelList.Title());
		} else {
			// 如果列表组没有子项,则不显示箭头
			viewHolder.Checked.setVisibility(View.VISIBLE);
			// Clearing the arrow matters because a recycled row may still show the arrow of a
			// parent row it displayed before.
			viewHolder.expand.setImageBitmap(null);
		}
		//显示状态
		channelList.setChecked(DataStore.GetBoolean(channelList.ID()));
		viewHolder.Checked.setChecked(channelList.Checked());
		// Listeners are set again on each bind so the captured position matches the row now shown.
		// The message has what = checkbox id, arg1 = position and obj = the new checked state as a
		// Boolean.
		viewHolder.Checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					android.os.Message msg = handler.obtainMessage();
					msg.what = R.id.menu_channel_list_checked;
					msg.arg1 = position;
					msg.obj = ((CheckBox)(v)).isChecked();
					handler.sendMessage(msg);
				}
			}
		});
		viewHolder.expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					android.os.Message msg = handler.obtainMessage();
					// what is the clicked view's own id, which is the expand arrow's id.
					msg.what = v.getId();
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});
		if (convertView != null) {
			// Indent is Level × mChildOffset.
			convertView.setPadding(channelList.Level() * mChildOffset, 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * Does nothing if the position is out of range, the row is already expanded or it has no entry
	 * in dataitems. Example: expanding row 2 with 3 children puts them at 3–5 and moves the old
	 * row 3 to 6. The inserted rows are the same objects held in dataitems.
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
	 * Removes rows after the parent until the first one whose level is not greater than the
	 * parent's, so expanded grandchildren go too. Example: parent level 0 at row 2, rows 3–5 at
	 * levels 1, 2, 1 and row 6 at level 0; rows 3–5 are removed and the scan stops at 6.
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
					// Removed rows are marked collapsed, so they start closed when shown again.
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
	 * Changes the indent per level and redraws every visible row with it.
	 */
	public void setChildOffset(int offset) {
		this.mChildOffset = offset;
		this.notifyDataSetChanged();
	}

}
