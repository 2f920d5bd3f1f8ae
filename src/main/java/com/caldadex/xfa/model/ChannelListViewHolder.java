/*
 * Caches the icon, check box, expand image and title views of one channel list row.
 */
package com.caldadex.xfa.model;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ChannelListViewHolder {	
	//频道列表数据项布局。
	public ImageView icon;
	public CheckBox Checked;
	public ImageView expand;
	public TextView title;
}
