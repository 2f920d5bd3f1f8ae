/*
 * Plain holder for one comment: id, news id, creator, creation time, IP, comment text and icon,
 * each a string that is set and read without checks.
 */
package com.caldadex.xfa.model;

public final class NewsComment {
	//新闻论坛“话题”列表项。
	public String ID(){
		return this.id;
	}
	/**
	 * The setters for id, comment and icon start with a capital S and the others do not, so
	 * callers must use each exact name.
	 */
	public void SetID(String id){
		this.id=id;
	}
	public String NewsID(){
		return this.newsID;
	}
	public void setNewsID(String newsID){
		this.newsID=newsID;
	}	
	public String Creator(){
		return this.Creator;
	}
	public void setCreator(String Creator){
		this.Creator=Creator;
	}
	public String CreateTime(){
		return this.CreateTime;
	}
	public void setCreateTime(String CreateTime){
		this.CreateTime=CreateTime;
	}
	public String IP(){
		return this.IP;
	}
	public void setIP(String IP){
		this.IP=IP;
	}
	public String Comment(){
		return this.Comment;
	}
	public void SetComment(String Comment){
		this.Comment=Comment;
	}
	public String Icon(){
        return this.icon;		
	}
	public void SetIcon(String icon){
		this.icon=icon;
	}
	//----------------私有数据成员------------
	private String id;
	private String newsID;
	private String Creator;
	private String CreateTime;
	private String IP;
	private String Comment;
	private String icon;
}
