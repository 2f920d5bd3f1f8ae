/*
 * Caches the icon, the title, description, user name and user id text views, and the notifications
 * toggle of one settings row.
 */
package com.caldadex.xfa.model;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public final class ProfileInfoViewHolder{
	//应用程序设置列表项布局。
	public ImageView Icon;
	public TextView Title;
	public TextView Description;
	public TextView Username; 
	public TextView UserID;
	public ToggleButton Notifications;
}
