/*
 * Holds one tile of the home grid: the channel's id, title, order and column span, plus the id,
 * title and image of the story the tile shows.
 */
package com.caldadex.xfa.model;

/**
 * A tile of the home grid: a channel and the story it shows.
 */
public class DragDropNews {

	private String id;
	private String title;
	/**
	 * An int, so SortList can order tiles through getOrderNo: the values box to Integer and
	 * compare numerically, putting 2 before 10.
	 */
	private int orderNo;
	private int spans;
	private String topTenID;
	private String newsID;
	private String newsTitle;
	/**
	 * Starts as "" rather than null, so getNewsUrl returns a string until null is set.
	 * ConstParams.TOPTEN_IMAGE and EDITOR_IMAGE are values in the drawable form.
	 */
	private String newsUrl = "";
	private String newsTypeId;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * The number of grid columns the tile takes.
	 */
	public int getSpans() {
		return spans;
	}

	public void setSpans(int spans) {
		this.spans = spans;
	}

	public String getTopTenID() {
		return topTenID;
	}

	public void setTopTenID(String topTenID) {
		this.topTenID = topTenID;
	}

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	/**
	 * The tile's image: a URL or "drawable://" and a resource id.
	 */
	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public void setNewsTypeId(String newsTypeId) {
		this.newsTypeId = newsTypeId;
	}
}
