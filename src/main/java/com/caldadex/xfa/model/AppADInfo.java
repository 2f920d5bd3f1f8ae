/*
 * Holds one carousel ad as filled by UtilModel.getADListData, with every field kept as the string
 * the service sent.
 */
package com.caldadex.xfa.model;

/**
 * One ad of the carousel in the top news list.
 */
public class AppADInfo {

	private String id;
	private String title;
	private String arctypeID;
	/**
	 * Already absolute: UtilModel passes it through ConstParams.UrlWithWebsite, so a site path
	 * arrives with the site in front.
	 */
	private String imageUrl;
	private String adLink;
	/**
	 * A string, so SortList would order it as text: "10" comes before "9".
	 */
	private String orderNo;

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

	public String getArctypeID() {
		return arctypeID;
	}

	public void setArctypeID(String arctypeID) {
		this.arctypeID = arctypeID;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getADLink() {
		return adLink;
	}

	public void setADLink(String adLink) {
		this.adLink = adLink;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
