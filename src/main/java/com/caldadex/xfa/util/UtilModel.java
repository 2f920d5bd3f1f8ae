/*
 * Turns the news service's JSON replies into model objects: ad rows into AppADInfo, breaking-news
 * rows into NormalNews, and a gallery into two parallel arrays. Image paths go through
 * ConstParams.UrlWithWebsite so that relative paths become full URLs. The two list methods keep
 * whatever rows were read before a bad one; the gallery method returns null instead.
 */
package com.caldadex.xfa.util;

import android.content.Context;

import com.caldadex.xfa.model.AppADInfo;
import com.caldadex.xfa.model.NormalNews;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the news service's replies. Each reply carries its rows in "Data".
 */
public class UtilModel {

	public ArrayList<AppADInfo> getADListData(String jsonData) {
		ArrayList<AppADInfo> list = new ArrayList<AppADInfo>();
		try {
			JSONArray array = new JSONObject(jsonData).getJSONArray("Data");
			for (int j = 0; j < array.length(); j++) {
				JSONObject jsonObject2 = array.getJSONObject(j);
				AppADInfo adInfo = new AppADInfo();
				// getString throws on a missing key, which ends the loop; rows already added stay
				// in the returned list.
				adInfo.setID(jsonObject2.getString("id"));
				adInfo.setTitle(jsonObject2.getString("title"));
				adInfo.setArctypeID(jsonObject2.getString("arctypeid"));
				adInfo.setImageUrl(ConstParams.UrlWithWebsite(jsonObject2.getString("imageurl")));
				adInfo.setADLink(jsonObject2.getString("adlink"));
				adInfo.setOrderNo(jsonObject2.getString("orderno"));
				list.add(adInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public ArrayList<NormalNews> getBreakingNewsListData(String jsonData) {
		ArrayList<NormalNews> list = new ArrayList<NormalNews>();
		try {
			JSONArray array = new JSONObject(jsonData).getJSONArray("Data");
			for (int j = 0; j < array.length(); j++) {
				JSONObject jsonObject2 = array.getJSONObject(j);
				NormalNews news = new NormalNews();
				news.SetCategoryID(jsonObject2.getString("typeid"));
				news.SetID(jsonObject2.getString("id"));
				news.SetKeywords(jsonObject2.getString("keywords"));
				news.setNewsTitle(jsonObject2.getString("title"));
				// Passing through UrlWithWebsite means an empty litpic stays "" and a site path
				// gets the site prefixed.
				news.setNewsPic(ConstParams.UrlWithWebsite(jsonObject2.getString("litpic")));
				news.setNewsPubTime(jsonObject2.getString("pubdate"));
				news.setNewsLikes(jsonObject2.getString("goodpost"));
				news.SetNewsAbstract(jsonObject2.getString("description"));
				list.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Entry 0 holds the photo URLs, entry 1 their descriptions; null when the reply cannot be read.
	 */
	public ArrayList<String[]> getPhotoGalleryData(Context context, String jsonData) {
		try {
			JSONArray array = new JSONObject(jsonData).getJSONArray("Data");
			// Both arrays are sized from the same JSON array, so urls[j] and descs[j] describe the
			// same photo.
			String[] urls = new String[array.length()];
			String[] descs = new String[array.length()];
			for (int j = 0; j < array.length(); j++) {
				JSONObject jsonObject2 = array.getJSONObject(j);
				urls[j] = ConstParams.UrlWithWebsite(jsonObject2.getString("imgurl"));
				descs[j] = jsonObject2.getString("desc");
			}
			ArrayList<String[]> data = new ArrayList<String[]>();
			data.add(urls);
			data.add(descs);
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
