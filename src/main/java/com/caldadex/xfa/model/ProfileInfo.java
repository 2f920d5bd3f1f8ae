/*
 * Describes one item of a settings list: title, description, user name and id, an int icon, flags
 * for group header and enabled, and an ItemTypes kind.
 */
package com.caldadex.xfa.model;

public final class ProfileInfo{
	//应用程序设置列表项。
	public String getTitle(){
		return this.title;
	}
	public String getUsername(){
		return this.username;
	}
	public String getUserID(){
		return this.userid;
	}
	public int getIcon(){
		return this.icon;
	}
	public boolean isGroupHeader(){
		return this.isGroupHeader;
	}
	public boolean isEnable(){
		return this.isEnable;
	}
	public ItemTypes getItemType(){
		return this.itemType;
	}
	public String getDescription(){
		return this.description;
	}
	//Method members
	public void setTitle(String strTitle){
		this.title=strTitle;
	}
	public void setUsername(String username){
		this.username=username;
	}
	public void setUserID(String userid){
		this.userid=userid;
	}
	public void setIcon(int icon){
		this.icon=icon;
	}
	/**
	 * SetIsGroupHeader and SetIsEnable start with a capital S, unlike the other setters.
	 */
	public void SetIsGroupHeader(boolean isHeader){
		this.isGroupHeader=isHeader;
	}
	public void SetIsEnable(boolean isEnable){
		this.isEnable=isEnable;
	}
	public void setItemType(ItemTypes type){
		this.itemType=type;		
	}
    public void setDescription(String desc){
	   this.description=desc;
    }
    //Field members
	private String title;
	private String username;
	private String userid;
	private int icon;
	/**
	 * With these defaults, a new item is an enabled, non-header Infomation entry.
	 */
	private boolean isGroupHeader=false;
	private boolean isEnable=true;
	private ItemTypes itemType=ItemTypes.Infomation;
	private String description;
	
	//ENUM members
	public enum ItemTypes{Profile,LogIn,LogOut,Register,ChangePwd,ValidateTime,GroupHeader,Infomation,SetFontSize,SwitchLanguage,Notifications};
}
