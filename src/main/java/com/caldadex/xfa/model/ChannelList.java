/*
 * Holds the state of one channel list entry as plain fields: icon address, title, id, parent id,
 * level, and flags for having children, being expanded and being checked. The getters and setters
 * do no checks and nothing links the fields, so callers must keep level, parent and expansion
 * consistent.
 */
package com.caldadex.xfa.model;

public final class ChannelList{
	//频道列表管理。	
	public boolean Checked(){
		return this.checked;
	};	
	public String Icon(){
		return this.icon;
	};	
	public String Title(){
		return this.title;		
	};
	public boolean HasChild(){
		return this.hasChild;
	};	
	public String ParentID(){
		return this.parentID;
	};
	public String ID(){
		return this.id;
	};
	public int Level(){
		return this.level;
	};
	public boolean Expanded(){		
		return this.expanded;
	}
	public void setLevel(int intLevel){
		this.level=intLevel;
	}
	public void setIcon(String iconurl){
		this.icon=iconurl;
	}
	public void setTitle(String strTitle){
		this.title=strTitle;
	};
	public void setHasChild(boolean bool){
		this.hasChild=bool;
	};
	public void setParentID(String strID){
		this.parentID=strID;
	}
	public void setID(String strID){
		this.id=strID;
	}
	public void setExpanded(boolean isexpanded){
		this.expanded=isexpanded;
	}
	public void setChecked(boolean value){
		this.checked=value;
	}
	private String icon;
	private String title;
	private boolean hasChild;
	private String parentID;
	private String id;
	private int level;
	private boolean expanded;
	/**
	 * The booleans start false, level starts at 0, and the strings are null until set.
	 */
	private boolean checked;
}
