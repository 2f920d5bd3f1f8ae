/*
 * Carries one news list item as strings without checks: id, picture, title, publish time, likes,
 * category id and name, list photo and its description, keywords and abstract. WeeklyNewsAdapter
 * reads the picture, title, abstract, time and like count from it.
 */
package com.caldadex.xfa.model;

public final class NormalNews{
	//新闻列表显示对象。			
	public String ID(){
		return this.id;
	}
	public void SetID(String id){
		this.id=id;
	}
	/**
	 * WeeklyNewsAdapter calls isEmpty on this value, so it must be at least an empty string when
	 * the item has no picture.
	 */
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
	 * Returns the value stored by setNewsLikes, even though the getter and setter names differ.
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
	public String CategoryID(){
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
	 * Category name is stored here but not on TopNews or NewsContent.
	 */
	public String CategoryName(){
		return this.categoryName;
	}
	public void SetCategoryName(String cateName){
		this.categoryName=cateName;
	}
	//------------Field members--------
	private String id;
	private String newsPic;
	private String newsTitle;
	private String newsPubTime;
	private String newsLikes;
	private String categoryID;
	private String categoryName;
	private String listPhotoURL;
	private String listPhotoDesc;
	private String keywords;
	private String newsAbstract;
}
