/*
 * Displays one news article: it fetches the article JSON by id, optionally fetches a short
 * related-news list, fills the bundled index.html template and loads it into a WebView. Until
 * content arrives, and on failure, the loading.html template shows a status message instead. Page
 * scripts call back through a JavaScript bridge whose methods only post messages to jsHandler, so
 * opening images, liking and opening related articles all run on the main thread. The share board
 * is built only after content has loaded. A font-size dialog updates the live page and stores the
 * choice that later pages read. Like state decides the result returned on exit.
 */
package com.caldadex.xfa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.caldadex.xfa.model.NewsContent;
import com.caldadex.xfa.model.NormalNews;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;
import com.caldadex.xfa.util.FriendlyTime;
import com.caldadex.xfa.view.CustomSharePopupWindowView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class QueryNewsContentActivity extends Activity {
	private WebView webView;
	/**
	 * When TopTen is 1, the related-news request uses TopTenID; any other value, including the
	 * default 0 for intents without the extra, uses NewsID.
	 */
	private String TopTenID = "";
	private String NewsID = "";
	private int TopTen = 0;
	/**
	 * Seeded from the goodpost field in UpdateContent and raised by one after a confirmed like,
	 * then pushed to the page through setLike.
	 */
	private int likenum = 0;
	/**
	 * Set only after the server confirms a like; it blocks further like requests and makes the
	 * exit result RESULT_OK.
	 */
	private boolean havelike = false;
	/**
	 * Echoed back in the result only after a like; it stays -1 when the starting intent has no
	 * Position extra.
	 */
	private int position = -1;
	/**
	 * Stays empty until the content response is parsed, so the comments screen opened before then
	 * receives an empty string.
	 */
	private String CategoryID = "";
	/**
	 * Compared case-insensitively against the article's typeid; a match skips the related-news
	 * request entirely.
	 */
	private static String MainStepTypeID = "105";

	private ShareAction mShareAction;
	private UMShareListener mShareListener;
	private CustomSharePopupWindowView share;
	private String[] shareNames;
	private int[] shareLogos;
	/**
	 * Static so the static CustomShareListener can read it without holding the activity; it is
	 * filled in onCreate before any share can start.
	 */
	private static String mShareSuccess;

	private String CategoryName = "";

	Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<String, SHARE_MEDIA>();

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); //添加activity管理库
		
		setContentView(R.layout.activity_news_content);
		webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Page scripts reach the bridge as window.imagelistner, and both the injected image script
		// and the related-news markup call it by this exact name.
		webView.addJavascriptInterface(new myJavascriptInterface(
				QueryNewsContentActivity.this), "imagelistner");
		webView.setWebViewClient(new MyWebViewClient());
		mShareSuccess=getString(R.string.umeng_socialize_share_success_msg);
		mShareListener = new CustomShareListener(this);
		
		// Shows the loading page at once so the WebView is not blank while the request runs;
		// UpdateContent or a failure tip replaces it later.
		UpdateWebviewTips(getString(R.string.Content_loading_wait_second));

		Intent intent = this.getIntent();
		NewsID = intent.getStringExtra("NewsID");
		TopTen = intent.getIntExtra("TopTen", 0);
		TopTenID = intent.getStringExtra("TopTenID");
		position = intent.getIntExtra("Position", -1);
		CategoryName = intent.getStringExtra("CategoryName");
		Log.d("newid", NewsID);
		// GetNewsContent only queues an asynchronous post, so the rest of onCreate runs before any
		// response is handled.
		try {
			GetNewsContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_content_title);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// This runs after the request is queued, but its callbacks arrive later through the main
		// thread, so UpdateContent still sees the fallback title.
		if(CategoryName==null){
			CategoryName = getString(R.string.channel_title);
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("language", CustomApplication.Current_Language);
		// EVENTID is declared below but, as an instance field, it is set during construction,
		// before onCreate runs.
		MobclickAgent.onEvent(this, EVENTID, map); 
	}

	private final String EVENTID = "NEWSDETAIL"; //String 类型，事件的标识ID。
	private final String EVENTID_SHARE = "SHARE"; //String 类型，对应的是事件ID。
	
	/**
	 * Attaches an onclick to img elements that passes the image's src to openImage; it runs after
	 * every finished load because each new page drops earlier handlers.
	 */
	private void addImageClickListner() {
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=1;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    }  " + "}" + "})()");
	}

	/**
	 * Its methods are invoked from page JavaScript on a WebView bridge thread rather than the main
	 * thread, so each one only posts a message to jsHandler: what 1 opens an image, 2 likes, 3
	 * opens a related article.
	 */
	public class myJavascriptInterface {
		private Context context;

		public myJavascriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openImage(String img) {
			System.out.println(img);
			Message _Msg = jsHandler.obtainMessage(1, img);
			jsHandler.sendMessage(_Msg);
		}

		@JavascriptInterface
		public void likeThisNews() {
			Message _Msg = jsHandler.obtainMessage(2, null);
			jsHandler.sendMessage(_Msg);
		}

		@JavascriptInterface
		public void openRelatedNews(String newsId) {
			Message _Msg = jsHandler.obtainMessage(3, newsId);
			jsHandler.sendMessage(_Msg);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_news_content_titlebar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int itemid = item.getItemId();
		
		// The menu like and the page like both end in LikeThisNews, so the havelike guard covers
		// both.
		if(R.id.news_like == itemid) {
				try {
				LikeThisNews();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(R.id.news_fav == itemid) {
			Toast.makeText(this, getString(R.string.Comingsoon), Toast.LENGTH_SHORT).show();
		}else if(R.id.news_share == itemid) {
			
			ShareBoardConfig config = new ShareBoardConfig();
			config.setCancelButtonVisibility(false);
			config.setTitleVisibility(false);
			config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
			// mShareAction stays null until UpdateContent has run, so tapping share before the
			// article loads does nothing.
			if (mShareAction != null) {
				mShareAction.open(config);
			}
			
		}else if(R.id.news_comments == itemid) {
			// Started through an action string; CategoryID is blank if the content response has
			// not been parsed yet.
			Intent intent = new Intent("com.caldadex.xfa.Comments");
			intent.putExtra("NewsID", NewsID);
			intent.putExtra("CategoryID", CategoryID);
			startActivity(intent);
		}else if(android.R.id.home == itemid) {
			// Same result logic as onBackPressed, so the up button and back report a like in the
			// same way.
			Intent intent = new Intent();
			intent.putExtra("exit", "ok");
			if (havelike) {
				intent.putExtra("Position", position);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED, intent);
			}
			QueryNewsContentActivity.this.finish();
		}else if(R.id.news_fontsize == itemid) {
			showDialog_fontsize();
		}else{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Preselects the radio button matching the stored size label and, on OK, applies the chosen
	 * size to the page and stores it for later articles.
	 */
	private void showDialog_fontsize() {
		final View view = LayoutInflater.from(QueryNewsContentActivity.this).inflate(R.layout.setting_fontsize, null);
		
		
		// The stored value is the localized label text, not a size, so it is matched against the
		// same strings; an unmatched value preselects medium.
		String Fontsize = DataStore.Get(QueryNewsContentActivity.this, ConstParams.SETTING_FONT_SIZE_SELECTED);
		Log.d("Fontsize:",Fontsize);
		if(Fontsize.equalsIgnoreCase(getString(R.string.Setting_fontsize_small))){
			Log.d("Fontsize:",getString(R.string.Setting_fontsize_small));
			RadioButton rd = (RadioButton) view.findViewById(R.id.radioSmall);
			rd.setChecked(true);
		}else if(Fontsize.equalsIgnoreCase(getString(R.string.Setting_fontsize_medium))){
			Log.d("Fontsize:",getString(R.string.Setting_fontsize_medium));
			RadioButton rd = (RadioButton) view.findViewById(R.id.radioMedium);
			rd.setChecked(true);
		}else if(Fontsize.equalsIgnoreCase(getString(R.string.Setting_fontsize_large))){
			Log.d("Fontsize:",getString(R.string.Setting_fontsize_large));
			RadioButton rd = (RadioButton) view.findViewById(R.id.radioLarge);
			rd.setChecked(true);
		}else if(Fontsize.equalsIgnoreCase(getString(R.string.Setting_fontsize_larger))){
			Log.d("Fontsize:",getString(R.string.Setting_fontsize_larger));
			RadioButton rd = (RadioButton) view.findViewById(R.id.radioLarger);
			rd.setChecked(true);
		}else{
			Log.d("Fontsize:","default");
			RadioButton rd = (RadioButton) view.findViewById(R.id.radioMedium);
			rd.setChecked(true);
		}
		
		AlertDialog.Builder build = new AlertDialog.Builder(QueryNewsContentActivity.this);
		build.setTitle(getString(R.string.Setting_fontsize_choose_size));
		build.setView(view);

		build.setPositiveButton(getString(R.string.Setting_fontsize_btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroup);
						// A button is always checked because one is preselected above, so the
						// lookup finds a view for the checked id.
						RadioButton radioButton = (RadioButton) view.findViewById(rg.getCheckedRadioButtonId());
						
						String text = radioButton.getText().toString();
						String size = "",height = "";
						// Each label maps to a pair of dimension strings for size and line height,
						// which are passed to the page's setFontSize script function.
						if(text.equals(getString(R.string.Setting_fontsize_small))){
							size = getString(R.dimen.Setting_fontsize_small_size);//small
							height = getString(R.dimen.Setting_fontsize_small_height);
							webView.loadUrl("javascript:setFontSize('" + size + "','"+height+"');");
							
							Log.d("showDialog_fontsize","javascript:setFontSize" + size);
							
						}else if(text.equals(getString(R.string.Setting_fontsize_medium))){
							size = getString(R.dimen.Setting_fontsize_medium_size);//medium
							height = getString(R.dimen.Setting_fontsize_medium_height);
							
							webView.loadUrl("javascript:setFontSize('" + size + "','"+height+"');");
							
							Log.d("showDialog_fontsize","javascript:setFontSize" + size);
							
						}else if(text.equals(getString(R.string.Setting_fontsize_large))){
							size = getString(R.dimen.Setting_fontsize_large_size);//large
							height = getString(R.dimen.Setting_fontsize_large_height);
							
							webView.loadUrl("javascript:setFontSize('" + size + "','"+height+"');");
							
							Log.d("showDialog_fontsize","javascript:setFontSize" + size);
							
						}else if(text.equals(getString(R.string.Setting_fontsize_larger))){
							size = getString(R.dimen.Setting_fontsize_larger_size);//larger
							height = getString(R.dimen.Setting_fontsize_larger_height);
							
							webView.loadUrl("javascript:setFontSize('" + size + "','"+height+"')");
							
							Log.d("showDialog_fontsize","javascript:setFontSize" + size);
							
						}else if(text.equals(getString(R.string.Setting_fontsize_largest))){
							size = getString(R.dimen.Setting_fontsize_largest_size);//largest
							height = getString(R.dimen.Setting_fontsize_largest_height);
							
							webView.loadUrl("javascript:setFontSize('" + size + "','"+height+"');");
							
							Log.d("showDialog_fontsize","javascript:setFontSize" + size);
						}

						
						// The statics serve the running process and DataStore serves later
						// launches; UpdateContent reads the size and height keys to restore the
						// choice. If the label matches none of the five branches, size and height
						// stay empty and are stored empty, so UpdateContent later injects no font
						// script.
						CustomApplication.SETTING_FONT_SIZE_SELECTED = text;
						CustomApplication.SETTING_FONT_SIZE = size;
						CustomApplication.SETTING_FONT_SIZE_HEIGHT = height;
						DataStore.Insert(QueryNewsContentActivity.this, ConstParams.SETTING_FONT_SIZE_SELECTED , text);
						//设置字体大小 
						DataStore.Insert(QueryNewsContentActivity.this, ConstParams.SETTING_FONT_SIZE , size);
						DataStore.Insert(QueryNewsContentActivity.this, ConstParams.SETTING_FONT_SIZE_HEIGHT , height);
						//设置行间距                     
						
						Log.d("","setFontSize('" + size + "','"+height+"');"+text);
					}
				});

		build.show();
	}

	@Override
	public void onBackPressed() {
		// The exit extra is always set; Position is added with RESULT_OK only after a confirmed
		// like, otherwise the result is RESULT_CANCELED.
		Intent intent = new Intent();
		intent.putExtra("exit", "ok");
		if (havelike) {
			intent.putExtra("Position", position);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		QueryNewsContentActivity.this.finish();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// JavaScript is re-enabled at the start and finish of every load so the template
			// scripts and the injected image script can run.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// Runs for the loading page too, not just the article.
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load rather than letting it proceed.
			handler.cancel();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler jsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(QueryNewsContentActivity.this,
						ShowWebImageActivity.class);
				intent.putExtra("image", msg.obj.toString());
				startActivity(intent);
				break;
			case 2:
				try {
					LikeThisNews();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The new instance receives only NewsID, so TopTen is 0, Position is -1 and
			// CategoryName falls back to the channel title.
			case 3:
				Intent intent2 = new Intent(QueryNewsContentActivity.this,
						QueryNewsContentActivity.class);
				intent2.putExtra("NewsID", msg.obj.toString());
				startActivity(intent2);
				break;
			}
		}
	};

	/**
	 * Reads a bundled asset into a string, appending a newline after every line; a missing or
	 * unreadable file yields an empty string, which callers then load as a blank page.
	 */
	private String ReadTxtFile(String strFilePath) {
		String content = "";
		try {
			InputStream instream = this.getAssets().open(strFilePath);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";

				while ((line = buffreader.readLine()) != null) {
					content += line + "\n";
				}
				instream.close();
			}
		} catch (FileNotFoundException e) {
			Log.d("TestFile", "The File doesn't not exist.");
		} catch (IOException e) {
			Log.d("TestFile", e.getMessage());
		}
		return content;
	}

	private NewsContent news = new NewsContent();
	private ArrayList<NormalNews> listRelatedNews = new ArrayList<NormalNews>();

	/**
	 * Posts the article id; a successful body goes to InitContent, and a failure or parse error
	 * replaces the loading page with the failure tip.
	 */
	private void GetNewsContent() throws JSONException {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Both timeouts are 15000 ms, so a stalled request ends in onFailure after about 15
		// seconds.
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);

		RequestParams param = new RequestParams();
		JSONObject obj = new JSONObject();
		if (TopTen == 1) {
			obj.put("type", "topnewscontent");
			obj.put("TopNewsId", TopTenID);
		} else {
			obj.put("type", "content");
			obj.put("newsId", NewsID);
		}

		// The request carries NewsID as id, even for top-ten entries.
		param.put("id", NewsID);
		asyncHttpClient.post(getApplicationContext(),
				ConstParams.NewsContentUrl, param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						Log.d("newid", new String(response));
						try {
							// A missing key or malformed JSON throws here and leads to the failure
							// tip instead of the article.
							InitContent(new String(response));
						} catch (JSONException e) {
							e.printStackTrace();
							UpdateWebviewTips(getString(R.string.Content_load_failure));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Log.d("GetTopTenList", "error");
						if (errorResponse != null) {
							Log.d("GetTopTenList", new String(errorResponse));
						}
						UpdateWebviewTips(getString(R.string.Content_load_failure));
					}
				});
	}

	/**
	 * Fills the shared news object from the Data object, then either renders at once without
	 * related news or waits for the related-news request.
	 */
	private void InitContent(String jsondata) throws JSONException {

		// An empty body does nothing, so the loading tip stays on screen.
		if (!TextUtils.isEmpty(jsondata)) {
			Log.d("jsondata", jsondata);
			JSONObject jsonObject = new JSONObject(jsondata);
			// Every key read below is required; getString throws JSONException when one is absent,
			// and onSuccess turns that into the failure tip.
			JSONObject jsonObject2 = jsonObject.getJSONObject("Data");

			news.SetCategoryID(jsonObject2.getString("typeid"));
			
			CategoryID = news.CategoryID();
			
			
			news.SetID(jsonObject2.getString("id"));
			news.SetKeywords(jsonObject2.getString("keywords"));
			news.setNewsTitle(jsonObject2.getString("title"));
			news.SetNewsAbstract(jsonObject2.getString("description"));
			news.setNewsPic(ConstParams.UrlWithWebsite(jsonObject2
					.getString("litpic")));

			news.setNewsPubTime(jsonObject2.getString("pubdate"));
			news.setNewsLikes(jsonObject2.getString("goodpost"));
			news.SetNewContent(jsonObject2.getString("body"));
			news.SetNewsUrl(jsonObject2.getString("articleurl"));

				Log.d("InitContent--news.CategoryID()", news.CategoryID());
			// For example typeid "105" renders immediately with the related section hidden, while
			// any other typeid first requests related news.
			if (news.CategoryID().equalsIgnoreCase(MainStepTypeID)) {
				Log.d("InitContent--news.CategoryID()", "MainStepTypeID");
				UpdateContent(news, null);
			} 
			else {
				Log.d("InitContent--news.CategoryID()", "Not MainStepTypeID");
				getRelatedNewsList();
			}
		}
	}

	/**
	 * Fills index.html placeholders from the article and the optional related list, loads the
	 * result and then builds the share board.
	 */
	@SuppressLint("JavascriptInterface")
	private void UpdateContent(NewsContent news,
			ArrayList<NormalNews> listRelatedNews) {
		// goodpost must be an integer string; parseInt throws NumberFormatException for anything
		// else.
		likenum = Integer.parseInt(news.NewsLikes());

		String indexhtml = ReadTxtFile("index.html");
		// Title and category are HTML-escaped, while the body goes in as HTML so that the article
		// markup renders.
		indexhtml = indexhtml.replace("{Title}", TextUtils.htmlEncode(news.NewsTitle()));
		indexhtml = indexhtml.replace("{Author}", 	TextUtils.htmlEncode(CategoryName));
		indexhtml = indexhtml.replace("{Time}", FriendlyTime.TranslateTime(QueryNewsContentActivity.this, news.NewsPubTime()));			
		indexhtml = indexhtml.replace("{Like}", news.NewsLikes());
		indexhtml = indexhtml.replace("{ImageUrl}", "");
		indexhtml = indexhtml.replace("{Content}", news.NewContent());

		indexhtml = indexhtml.replace("{RelatedNewsSectionTitle}",	getString(R.string.RelatedNews_Section_Title));
		String showRelatedNews = "";
		if (listRelatedNews != null) {
			showRelatedNews = "block";
			String relatedNewsString = "";
			for (NormalNews listItem : listRelatedNews) {
				// The id is first quoted as a JavaScript string and then HTML-escaped for the
				// attribute, for example 123 becomes "123" and then &quot;123&quot;, which the
				// page decodes back to openRelatedNews("123").
				relatedNewsString += "<li onClick=\"window.imagelistner.openRelatedNews("
						+ TextUtils.htmlEncode(JSONObject.quote(listItem.ID()))
						+ ")\">"
						+ TextUtils.htmlEncode(listItem.NewsTitle()) + "</li>";
			}

			indexhtml = indexhtml.replace("{RelatedNewsList}",
					relatedNewsString);
		} else {
			// With a null list, the {RelatedNewsList} placeholder is left in place but the section
			// is hidden through showRelatedNews('none').
			showRelatedNews = "none";
		}

		indexhtml = indexhtml.replace("{CSSRELATEDNEWS}", "showRelatedNews('"
				+ showRelatedNews + "')");

		String Fontsize = DataStore.Get(QueryNewsContentActivity.this, ConstParams.SETTING_FONT_SIZE);
		String FontsizeHeight = DataStore.Get(QueryNewsContentActivity.this, ConstParams.SETTING_FONT_SIZE_HEIGHT);
		// Only a stored non-empty size injects a setFontSize call; otherwise the template's own
		// default size applies.
		if (Fontsize != null && Fontsize.length() > 0) {
			indexhtml = indexhtml.replace("{CSSCONTENT}", "setFontSize('" + Fontsize + "','"+FontsizeHeight+"');");
			Log.d("","setFontSize('" + Fontsize + "','"+FontsizeHeight+"');");
		} else {
			indexhtml = indexhtml.replace("{CSSCONTENT}", "");
		}

		// The asset base URL lets relative references in the template resolve to bundled files.
		webView.loadDataWithBaseURL("file:///android_asset/", indexhtml,
				"text/html", "utf-8", null);
		
		// The share board is built only after content exists, so every share uses the loaded
		// article.
		initSharePlatform(news);
	}



	/**
	 * Builds the share board; each platform tap builds the web share from the captured article and
	 * sends it with mShareListener.
	 */
	private void initSharePlatform(final NewsContent content) {
		
		mShareAction = new ShareAction(QueryNewsContentActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.FACEBOOK,SHARE_MEDIA.TWITTER,SHARE_MEDIA.LINKEDIN,SHARE_MEDIA.LINE,SHARE_MEDIA.WHATSAPP)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform,
							SHARE_MEDIA share_media) {
						UMWeb web = new UMWeb(content.NewsUrl()); // 分享的链接
						web.setTitle(content.NewsTitle()); //分享出去的标题
						web.setDescription(content.NewsAbstract()); //分享出去的简介内容
						// Falls back to the bundled drawable when the article has no picture URL.
						if (content.NewsPic() != null && !"".equals(content.NewsPic())){
							web.setThumb(new UMImage(QueryNewsContentActivity.this,content.NewsPic()));
						} else {
							web.setThumb(new UMImage(QueryNewsContentActivity.this,R.drawable.caldadex));
						}
						
						new ShareAction(QueryNewsContentActivity.this).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
					}
				});
	}

	/**
	 * Requests the first page of up to six related items and renders the article whether or not
	 * the request succeeds.
	 */
	private void getRelatedNewsList() throws JSONException {
		Log.d("getRelatedNews", "start");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);

		RequestParams param = new RequestParams();
		if (TopTen == 1) {
			param.put("id", TopTenID);
		} else {
			param.put("id", NewsID);
		}

		// page
		param.put("pageIndex", 1);
		param.put("pageSize", 6);// 只取前6个

		asyncHttpClient.post(getApplicationContext(),
				ConstParams.RelatedNewsListUrl, param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						Log.d("getRelatedNews", new String(response));
						// A null list, from an empty body, missing Data or an empty array, renders
						// with the related section hidden.
						listRelatedNews = getRelatedNewsListData(new String(
								response));
						UpdateContent(news, listRelatedNews);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Log.d("getRelatedNews", "error");
						if (errorResponse != null) {
							Log.d("getRelatedNews", new String(errorResponse));
						}
						// A network failure still shows the article, just without related news.
						UpdateContent(news, null);
					}
				});
	}

	/**
	 * Returns null for an empty body, unparsable JSON, a missing Data array or an empty array. A
	 * failing item ends the loop but keeps earlier items: if the third of six lacks title, two
	 * items are returned, and if the first fails, an empty list is returned and the section is
	 * shown with no entries.
	 */
	private ArrayList<NormalNews> getRelatedNewsListData(String jsonData) {
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}
		ArrayList<NormalNews> listNews = new ArrayList<NormalNews>();
		JSONObject jsonObject = null;
		Log.d("getRelatedNewsListData", jsonData);
		try {
			jsonObject = new JSONObject(jsonData);
			Log.d("getRelatedNewsListData--new JSONObject(jsonData)", "OK");
		} catch (JSONException e1) {
			Log.d("getRelatedNewsListData--new JSONObject(jsonData)",
					"JSONException");
			e1.printStackTrace();
		}
		JSONArray jsonArray = null;
		try {
			if (jsonObject != null) {
				jsonArray = jsonObject.getJSONArray("Data");
				Log.d("getRelatedNewsListData--jsonObject.getJSONArray(Data)",
						"OK");
			}
		} catch (JSONException e1) {
			Log.d("getRelatedNewsListData--jsonObject.getJSONArray(Data)",
					"JSONException");
			e1.printStackTrace();
		}
		try {
			if (jsonArray == null || jsonArray.length() == 0) {
				return null;
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				NormalNews n = new NormalNews();
				n.SetCategoryID(obj.getString("typeid"));
				n.SetID(obj.getString("id"));
				n.SetKeywords(obj.getString("keywords"));

				n.setNewsTitle(obj.getString("title"));
				n.setNewsPic(ConstParams.UrlWithWebsite(obj
						.getString("litpic")));

				n.setNewsPubTime(obj.getString("pubdate"));
				n.setNewsLikes(obj.getString("goodpost"));
				n.SetNewsAbstract(obj.getString("description"));

				listNews.add(n);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listNews;
	}

	/**
	 * Sends a single like per screen; the local count and page change only when the server reply
	 * contains true.
	 */
	private void LikeThisNews() throws JSONException {
		if (havelike) {
			return;
		}

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);

		RequestParams param = new RequestParams();

		param.put("id", NewsID);
		// mid is always sent as 1.
		param.put("mid", 1);
		asyncHttpClient.get(getApplicationContext(), ConstParams.SendZanUrl,
				param, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						Log.d("newid", "newslike-" + new String(response));
						// For example, likenum 12 becomes 13, the page receives setLike('13'), and
						// havelike stops further requests.
						if (new String(response).contains("true")) {
							likenum = likenum + 1;
							havelike = true;
							webView.loadUrl("javascript:setLike('" + likenum
									+ "')");
							Toast.makeText(getApplicationContext(),
									getString(R.string.Content_like_add_one),
									Toast.LENGTH_SHORT).show();
						}
						return;
					}

					// On failure nothing changes and havelike stays false, so another like can be
					// tried.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Log.d("GetTopTenList", "error");
						if (errorResponse != null) {
							Log.d("GetTopTenList", new String(errorResponse));
						}
					}
				});
	}

	/**
	 * Loads loading.html with {loading} replaced by the given text, which is used for both the
	 * waiting and the failure messages.
	 */
	private void UpdateWebviewTips(String tips){
		String indexhtml = ReadTxtFile("loading.html");
		indexhtml = indexhtml.replace("{loading}", tips);
		webView.loadDataWithBaseURL("file:///android_asset/", indexhtml, "text/html", "utf-8", null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the share platforms are forwarded so the share API can finish the share and
		// call mShareListener.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the share API resources held for this activity.
		UMShareAPI.get(this).release();
	}

	/**
	 * Static and holding only a weak reference, so a pending share callback does not keep a
	 * finished activity alive.
	 */
	private static class CustomShareListener implements UMShareListener {
		private WeakReference<QueryNewsContentActivity> mActivity;


		private CustomShareListener(QueryNewsContentActivity activity) {
			mActivity = new WeakReference<QueryNewsContentActivity>(activity);
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			// The enum's name separates the favourite target, which gets its own toast, from every
			// other platform, which shows mShareSuccess.
			if(platform.name().equals("WEIXIN_FAVORITE")){
				Toast.makeText(mActivity.get(),platform  + " 收藏成功啦", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mActivity.get(),mShareSuccess	 , Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	}
}
