/*
 * Carries one row of the top news list, which is either a news item or an advertisement slot with
 * its own list of AppADInfo entries. TopNewsAdapter picks the row kind from getIsAD. It then reads
 * either the ad list or the news fields: picture, title, abstract, time and like count.
 */
package com.caldadex.xfa.model;

import java.util.ArrayList;

public final class TopNews {
	//新闻列表显示对象。
	public String ID(){
		return this.id;
	}
	public String NewsID(){
		return this.newsid;
	}
	public void SetID(String id){
		this.id=id;
	}
	public void SetNewsID(String newsid){
		this.newsid=newsid;
	}
		
	public String NewsPic(){
		return this.newsPic;
	}
	public void setNewsPic(String url){
		this.newsPic=url;
	}
	public String NewsTitle(){
		return this.newsTitle;
	}
	public void setNewsTitle(String title){
		this.newsTitle=title;
	}
	public String NewsPubTime(){
		return this.newsPubTime;
	}
	public void setNewsPubTime(String date){
		this.newsPubTime=date;
	}
	/**
	 * Returns the value stored by setNewsLikes.
	 */
	public String NewsZanCount(){
		return this.newsLikes;
	}
	public void setNewsLikes(String count){
		this.newsLikes=count;
	}
	public void SetCategoryID(String cateID){
		this.categoryID=cateID;
	}
	public void SetListPhotoURL(String url){
		this.listPhotoURL=url;
	}
	public void SetListPhotoDesc(String listphotoDesc){
		this.listPhotoDesc=listphotoDesc;
	}
	public void SetKeywords(String keyword){
		this.keywords=keyword;
	}
	public void SetNewsAbstract(String abs){
		this.newsAbstract=abs;
	}
	public String  CategoryID(){
		return this.categoryID;
	}
	public String ListPhotoURL(){
		return this.listPhotoURL;
	}
	public String ListPhotoDesc(){
		return this.listPhotoDesc;
	}
	public String Keywords(){
		return this.keywords;
	}
	public String NewsAbstract(){
		return this.newsAbstract;
	}
	/**
	 * Returns the boxed flag, which stays null until setIsAD is called; TopNewsAdapter unboxes it,
	 * so it must be set on every item.
	 */
	public Boolean getIsAD(){
		return this.isAD;
	}
	public void setIsAD(Boolean bool){
		this.isAD=bool;
	}
	/**
	 * The list may be null or empty, and TopNewsAdapter then hides the cycle view for that row.
	 */
	public ArrayList<AppADInfo> getADList(){
		return this.adList;
	}
	public void setADList(ArrayList<AppADInfo> list){
		this.adList=list;
	}
	//----private members-----
	private String id;
	private String newsid;
	private String newsPic;
	private String newsTitle;
	private String newsPubTime;
	private String newsLikes;
	private String categoryID;	
	private String listPhotoURL;	
	private String listPhotoDesc;
	private String keywords;	
	private String newsAbstract;	
	private Boolean isAD;
	private ArrayList<AppADInfo> adList;
}
