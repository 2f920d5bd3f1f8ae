/*
 * Renders a profile screen list from ProfileInfo items, choosing a layout per item: group header,
 * account row, notifications toggle or general info row. convertView is ignored, so each getView
 * call inflates a fresh row and holder. The notifications row reads and writes the static
 * CustomApplication.Notifications flag, so that setting is global, not per item. isEnabled keeps
 * headers from being clicked.
 */
package com.caldadex.xfa.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldadex.xfa.CustomApplication;
import com.caldadex.xfa.R;
import com.caldadex.xfa.model.ProfileInfo;
import com.caldadex.xfa.model.ProfileInfoViewHolder;

import java.util.ArrayList;
import java.util.Map;

public class ProfileInfoAdapter extends BaseAdapter {

	private Context context;
	public ArrayList<ProfileInfo> data;
	public Map<String, Object> dataitems;
	private LayoutInflater layoutInflater;

	public ProfileInfoAdapter(Context context, ArrayList<ProfileInfo> data) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// An empty count for a null list keeps the ListView working before data is set.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list or a position out of range.
		return data == null || data.size() <= 0 || position >= data.size()
				|| position <= -1 ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Group headers are never enabled; any other row is enabled per its own isEnable() flag.
		return data.get(position).isGroupHeader() ? false : data.get(position).isEnable();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and a new view are made on every call, so scrolling inflates rows each
		// time.
		ProfileInfoViewHolder viewHolder = new ProfileInfoViewHolder();
		final ProfileInfo item = data.get(position);
		View rowView;
		// Header rows get a bare layout with no fields bound from the item.
		if (item.isGroupHeader()) {
			rowView = layoutInflater.inflate(R.layout.profile_item_groupheader,
					null);
			rowView.setTag(viewHolder);
		} else {
			// getItemType() must not be null, because toString() is called on it here.
			Log.d("ItemType", item.getItemType().toString());
			if (item.getItemType() == ProfileInfo.ItemTypes.Profile) {
				rowView = layoutInflater.inflate(R.layout.profile_item_account,
						null);
				viewHolder.Icon = (ImageView) rowView
						.findViewById(R.id.profile_item_icon);
				viewHolder.Username = (TextView) rowView
						.findViewById(R.id.profile_item_username);
				viewHolder.UserID = (TextView) rowView
						.findViewById(R.id.profile_item_userid);
				rowView.setTag(viewHolder);
				viewHolder.Username.setText(item.getUsername());
				viewHolder.UserID.setText(item.getUserID());
				viewHolder.Icon.setImageResource(item.getIcon());
			} else if (item.getItemType() == ProfileInfo.ItemTypes.Notifications) {
				rowView = layoutInflater.inflate(
						R.layout.profile_item_notifications, null);
				viewHolder.Icon = (ImageView) rowView
						.findViewById(R.id.profile_icon);
				viewHolder.Title = (TextView) rowView
						.findViewById(R.id.profile_title);
				viewHolder.Notifications = (ToggleButton) rowView
						.findViewById(R.id.profile_notifications);
				rowView.setTag(viewHolder);
				viewHolder.Title.setText(item.getTitle());
				viewHolder.Icon.setImageResource(item.getIcon());
				// The toggle shows the shared static flag, so every notifications row shows the
				// same state.
				viewHolder.Notifications.setChecked(CustomApplication.Notifications);

				// The listener is handed the position, but its onClick reads only the toggle's
				// checked state.
				MyListener myListener = new MyListener(position);
				viewHolder.Notifications.setOnClickListener(myListener);
			} else {
				rowView = layoutInflater.inflate(
						R.layout.profile_item_otherinfo, null);
				viewHolder.Icon = (ImageView) rowView
						.findViewById(R.id.profile_icon);
				viewHolder.Title = (TextView) rowView
						.findViewById(R.id.profile_title);
				viewHolder.Description = (TextView) rowView
						.findViewById(R.id.profile_description);
				rowView.setTag(viewHolder);
				viewHolder.Title.setText(item.getTitle());
				viewHolder.Icon.setImageResource(item.getIcon());
				viewHolder.Description.setText(item.getDescription());
			}
		}
		return rowView;
	}

	/**
	 * Copies the toggle's checked state into the global flag; by the time onClick runs the
	 * ToggleButton has already flipped.
	 */
	private class MyListener implements View.OnClickListener {
		int mPosition;

		public MyListener(int inPosition) {
			mPosition = inPosition;
		}

		@Override
		public void onClick(View v) {
			if (((ToggleButton) v).isChecked()) {
				CustomApplication.Notifications = true;
			} else {
				CustomApplication.Notifications = false;
			}
		}
	}
}
