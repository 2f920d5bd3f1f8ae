/*
 * Carries one article for display as strings, with no checks or conversions: id, picture, title,
 * publish time, likes, category, list photo and its description, keywords, abstract, body and URL.
 */
package com.caldadex.xfa.model;

/**
 * Full article for display. The body and URL exist only on this type.
 */
public final class NewsContent{
	//新闻内容显示对象。
	public NewsContent(){}	
	public String ID(){
		return this.id;
	}
	public void SetID(String id){
		this.id=id;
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
	 * Likes are stored as text, so nothing here parses them or checks their range; any numeric use
	 * needs its own conversion.
	 */
	public String NewsLikes(){
		return this.newsLikes;
	}
	public void setNewsLikes(String count){
		this.newsLikes=count;
	}
	/**
	 * The setters here mix SetX and setX naming, so callers must match each name exactly.
	 */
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
	public String NewContent(){
		return this.newContent;
	}
	public void SetNewContent(String content){
		this.newContent=content;
	}	
	public String NewsUrl(){
		return this.newsurl;
	}
	public void SetNewsUrl(String url){
		this.newsurl=url;
	}
	
	//-----------Field members---------
	private String id;
	private String newsPic;
	private String newsTitle;	
	private String newsPubTime;
	private String newsLikes;
	private String categoryID;	
	private String listPhotoURL;	
	private String listPhotoDesc;
	private String keywords;	
	private String newsAbstract;
	private String newContent;	
	/**
	 * All fields start as null, and the getter for any field never set returns null.
	 */
	private String newsurl;	
}
