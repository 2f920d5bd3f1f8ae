/*
 * Shows one news article in a WebView. onCreate reads the article ids from the launching Intent,
 * shows a loading page and posts a content request. InitContent parses the reply and either
 * renders it directly or first fetches related news, and UpdateContent fills the asset template
 * index.html and loads it. Page scripts call back through myJavascriptInterface, whose methods
 * only post messages to jsHandler so the real work runs on the main thread. The like state
 * (havelike, likenum) is shared by the like request, the page counter and the result returned on
 * back or home navigation. mShareAction stays null until content has rendered.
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
public class ContentActivity extends Activity 
{
	/**
	 * Used instead of NewsID as the related-news request id when TopTen equals 1.
	 */
	private String TopTenID = "";
	private String NewsID = "";
	/**
	 * Read from the "TopTen" extra with default 0; only the value 1 selects the TopTenID paths.
	 */
	private int TopTen = 0;
	private WebView webView;
	/**
	 * Parsed from the article's goodpost in UpdateContent, incremented after a successful like,
	 * and pushed to the page through setLike.
	 */
	private int likenum = 0;
	/**
	 * Set only after a successful like. It blocks further like requests and decides between
	 * RESULT_OK and RESULT_CANCELED when leaving.
	 */
	private boolean havelike = false;
	/**
	 * Returned to the caller only when the article was liked; -1 when the extra is absent.
	 */
	private int position = -1;
	
	/**
	 * Empty until InitContent copies typeid into it, so a comments screen opened before the
	 * content arrives receives an empty CategoryID.
	 */
	private String CategoryID = "";
	private String CategoryName = "";
	/**
	 * Static so the static CustomShareListener can read it without holding the activity; assigned
	 * in onCreate before any share can start.
	 */
	private static String mShareSuccess;
	private UMShareListener mShareListener;
	private ShareAction mShareAction;
	/**
	 * Articles whose category id equals this value skip the related-news request and render
	 * without that section.
	 */
	private static String MainStepTypeID = "105";
	
	private CustomSharePopupWindowView share;
	private int[] shareLogos;
	private String[] shareNames;
	Map<String,SHARE_MEDIA> mPlatformsMap = new HashMap<String,SHARE_MEDIA>(); 

	/**
	 * Single instance filled by InitContent and read later by the related-news callbacks, which
	 * render this same object.
	 */
	private NewsContent news = new NewsContent();
	private ArrayList<NormalNews> listRelatedNews = new ArrayList<NormalNews>();
	

    /**
     * Analytics event ids; EVENTID is reported once per onCreate with the current language.
     */
    private final String EVENTID = "NEWSDETAIL";
    private final String EVENTID_SHARE = "SHARE";

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);//加入堆栈
		setContentView(R.layout.activity_news_content);

		webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//为了执行JS脚本,必须支持JS
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Page scripts reach this object as window.imagelistner, both from the image click
		// handlers and from the related-news list items, so the name must match those scripts.
		webView.addJavascriptInterface(new myJavascriptInterface(this), "imagelistner");

		// MyWebViewClient re-attaches the image click handlers after every page load.
		webView.setWebViewClient(new MyWebViewClient());
		
		mShareSuccess = getString(R.string.umeng_socialize_share_success_msg);
		
		mShareListener = new ContentActivity.CustomShareListener(this);

		// Shows the loading page first so the WebView is not blank while the asynchronous request
		// runs.
		UpdateWebviewTips(getString(R.string.Content_loading_wait_second));
		
		Intent _intent = getIntent();
		NewsID = _intent.getStringExtra("NewsID"); 
		TopTen = _intent.getIntExtra("TopTen", 0);
		TopTenID  = _intent.getStringExtra("TopTenID");
		position  = _intent.getIntExtra("Position", -1);
		CategoryName = _intent.getStringExtra("CategoryName");
		Log.d("newid",NewsID);
	
		try 
		{
			// Returns immediately; the article is parsed and rendered later in the request
			// callbacks.
			GetNewsContent();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		
	    ActionBar actionBar = getActionBar();
	    actionBar.setCustomView(R.layout.actionbar_content_title);
	    actionBar.setDisplayShowCustomEnabled(true);  
	    actionBar.setHomeButtonEnabled(true); // to make lefthand button clickable
	    actionBar.setDisplayHomeAsUpEnabled(true); // to make the system draw the <
	    
	    // Runs after the request has been sent but before its callback can render, so the {Author}
	    // placeholder gets channel_title when no CategoryName extra was passed.
	    if(CategoryName == null)
	    	CategoryName = getString(R.string.channel_title);
	    
		// Reports the detail-view event tagged with CustomApplication.Current_Language.
		HashMap<String,String> language_map = new HashMap<String,String>();
		language_map.put("language", CustomApplication.Current_Language);
    	MobclickAgent.onEvent(ContentActivity.this, EVENTID,language_map);
	
	}
	

	/**
	 * Injects a script that gives every img element except the first (the loop starts at index 1)
	 * an onclick calling openImage with its src, which ends in jsHandler case 1. Each
	 * loadDataWithBaseURL replaces the DOM, so this must run again after every page finishes.
	 */
	private void addImageClickListner()
	{
		webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=1;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      " 
				+"}  }})()");  
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_news_content_titlebar, menu);
		return true;
	}
	
	@SuppressLint("ShowToast")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		int itemid = item.getItemId();
		// Same like path as the page's own like button (jsHandler case 2).
		if(R.id.news_like == itemid)
		{
			try {
				LikeThisNews();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		else if(R.id.news_fav == itemid)
		{ 
			Toast.makeText(ContentActivity.this, getString(R.string.Comingsoon), Toast.LENGTH_SHORT).show();
		}
		else if(R.id.news_share == itemid)
		{
		    
			final ShareBoardConfig config = new ShareBoardConfig();
		    config.setCancelButtonVisibility(false);
		    config.setTitleVisibility(false);
		    config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
		    
			// mShareAction is created only when content renders, so choosing share before that
			// does nothing.
			if (mShareAction != null)
				mShareAction.open(config);
		}
		else if(R.id.news_comments == itemid)
		{
	        // Opens the comments screen through an implicit action string, passing the current
	        // NewsID and whatever CategoryID has been loaded so far.
	        Intent i = new Intent("com.caldadex.xfa.Comments");
	        i.putExtra("NewsID", NewsID);
	        i.putExtra("CategoryID", CategoryID);
	        startActivity(i);
		}
		else if(android.R.id.home == itemid)  // navigate to parent activity
		{
			// Builds the same result as onBackPressed: exit is always "ok", and Position plus
			// RESULT_OK are sent only when this visit liked the article.
			Intent result = new Intent();    
			result.putExtra("exit","ok");

			if(havelike){
	            result.putExtra("Position", position);
				setResult(Activity.RESULT_OK,result);
			}
			else
				setResult(Activity.RESULT_CANCELED,result);	
			finish();

			// Consumes the event directly instead of falling through to the shared return of flag.
			return true;
		}
		else if(R.id.news_fontsize == itemid)
		{
			showDialog_fontsize();
		}
		else
		{ 
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	/**
	 * Step 1 preselects a radio button by comparing the saved label with each localized size
	 * label, ignoring case. An unmatched label falls back to medium.
	 */
	private void showDialog_fontsize() {

		final View view = LayoutInflater.from(this).inflate(R.layout.setting_fontsize,null);

		/* Step 1:
		 * Filling the radio map
		 */
		String Fontsize = DataStore.Get(this, ConstParams.SETTING_FONT_SIZE_SELECTED);
		RadioButton rd;
		Log.d("Fontsize:",Fontsize);
		if (Fontsize.equalsIgnoreCase(getString(R.string.Setting_fontsize_small)))
		{
			Log.d("Fontsize:",getString(R.string.Setting_fontsize_small));
			rd = (RadioButton)view.findViewById(R.id.radioSmall);
			rd.setChecked(true);
		}
		else if (Fontsize.equalsIgnoreCase(getString(R.string.Setting_fontsize_medium)))
		{
			Log.d("Fontsize:", getString(R.string.Setting_fontsize_medium));
			rd = (RadioButton)view.findViewById(R.id.radioMedium);
			rd.setChecked(true);
		}		
		else if (Fontsize.equalsIgnoreCase(getString(R.string.Setting_fontsize_large)))
		{
			Log.d("Fontsize:", getString(R.string.Setting_fontsize_large));
			rd = (RadioButton)view.findViewById(R.id.radioLarge);
			rd.setChecked(true);
		}	
		else if (Fontsize.equalsIgnoreCase(getString(R.string.Setting_fontsize_larger)))
		{
			Log.d("Fontsize:", getString(R.string.Setting_fontsize_larger));
			rd = (RadioButton)view.findViewById(R.id.radioLarger);
			rd.setChecked(true);
		}	
		else 
		{//set the default value to medium
			Log.d("Fontsize:", "default");
			rd = (RadioButton)view.findViewById(R.id.radioMedium);
			rd.setChecked(true);			
		}

		/* Step 2:
		 * Building the dialog
		 */
		AlertDialog.Builder build = new AlertDialog.Builder(ContentActivity.this);
		build.setTitle( getString(R.string.Setting_fontsize_choose_size));
		build.setView(view);  

		build.setPositiveButton(getString(R.string.Setting_fontsize_btn_ok), new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				// The checked button's visible label is the key that chooses which pair of
				// dimension strings is sent to the page and saved.
				RadioGroup rg = (RadioGroup)view.findViewById(R.id.radioGroup);
				RadioButton radioButton = (RadioButton)view.findViewById(rg.getCheckedRadioButtonId());		

				String text = radioButton.getText().toString();
				
				String _size = "";
				String _size_height = "";
				
				if(text.equals(ContentActivity.this.getString(R.string.Setting_fontsize_small)))
				{
					_size = ContentActivity.this.getString(R.dimen.Setting_fontsize_small_size);
					_size_height = ContentActivity.this.getString(R.dimen.Setting_fontsize_small_height);
					
			    	// Calls the page's setFontSize(size, lineHeight) at once so the open article
			    	// changes without reloading. A label matching no branch leaves _size empty and
			    	// sends no call.
			    	webView.loadUrl("javascript:setFontSize"+"('" + _size + "','" + _size_height +"');");
					Log.d("showDialog_fontsize", "javascript:setFontSize"+_size);
				}
				else if(text.equals(ContentActivity.this.getString(R.string.Setting_fontsize_medium)))
				{
					_size = ContentActivity.this.getString(R.dimen.Setting_fontsize_medium_size);
					_size_height = ContentActivity.this.getString(R.dimen.Setting_fontsize_medium_height);

			    	webView.loadUrl("javascript:setFontSize"+"('" + _size + "','" + _size_height +"');");
					Log.d("showDialog_fontsize", "javascript:setFontSize"+_size);
					
				}
				else if(text.equals(ContentActivity.this.getString(R.string.Setting_fontsize_large)))
				{
					_size = ContentActivity.this.getString(R.dimen.Setting_fontsize_large_size);
					_size_height = ContentActivity.this.getString(R.dimen.Setting_fontsize_large_height);

			    	webView.loadUrl("javascript:setFontSize"+"('" + _size + "','" + _size_height +"');");
					Log.d("showDialog_fontsize", "javascript:setFontSize"+_size);

				}
				else if(text.equals(ContentActivity.this.getString(R.string.Setting_fontsize_larger)))
				{
					_size = ContentActivity.this.getString(R.dimen.Setting_fontsize_larger_size);
					_size_height = ContentActivity.this.getString(R.dimen.Setting_fontsize_larger_height);

			    	webView.loadUrl("javascript:setFontSize"+"('" + _size + "','" + _size_height +"')");
					Log.d("showDialog_fontsize", "javascript:setFontSize"+_size);
					
				}
				else if(text.equals(ContentActivity.this.getString(R.string.Setting_fontsize_largest)))
				{
					_size = ContentActivity.this.getString(R.dimen.Setting_fontsize_largest_size);
					_size_height = ContentActivity.this.getString(R.dimen.Setting_fontsize_largest_height);

			    	webView.loadUrl("javascript:setFontSize"+"('" + _size + "','" + _size_height +"');");
					Log.d("showDialog_fontsize", "javascript:setFontSize"+_size);
					
				}
				
				/* Step 3:
				 * Save the size if needed
				 * 
				 */
				CustomApplication.SETTING_FONT_SIZE_SELECTED = text;
				// Saves both the in-memory CustomApplication values and the DataStore entries.
				// UpdateContent reads SETTING_FONT_SIZE and its height from DataStore on the next
				// render, and Step 1 reads the saved label next time the dialog opens.
				CustomApplication.SETTING_FONT_SIZE = _size;
				CustomApplication.SETTING_FONT_SIZE_HEIGHT = _size_height;
				DataStore.Insert(ContentActivity.this, ConstParams.SETTING_FONT_SIZE_SELECTED, text);
				DataStore.Insert(ContentActivity.this, ConstParams.SETTING_FONT_SIZE, _size);
				DataStore.Insert(ContentActivity.this, ConstParams.SETTING_FONT_SIZE_HEIGHT, _size_height);
				Log.d("", "setFontSize"+"('" + _size + "','" + _size_height +"');"+text);

			} 
		}); 

		build.show();
	}
  
	/**
	 * Mirrors the home-button path, so the caller learns through RESULT_OK and Position that the
	 * item at that position was liked.
	 */
	@Override
	public void onBackPressed()
	{

		Intent result = new Intent();    
		result.putExtra("exit","ok");
		if(havelike){
            result.putExtra("Position", position);
			setResult(Activity.RESULT_OK,result);
		}
		else
			setResult(Activity.RESULT_CANCELED,result);	
		finish();
	}

	    
	 /**
	  * Keeps every page inside this WebView and reattaches the image handlers after each load.
	  */
	 private class MyWebViewClient extends WebViewClient { 
		  @Override 
		  public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		   // Returning the superclass result leaves navigation decisions to the WebView's default
		   // handling.
		   return super.shouldOverrideUrlLoading(view, url); 
		  } 

		  @Override 
		  public void onPageFinished(WebView view, String url) { 
		   // JavaScript was already enabled in onCreate; it is set again at the start and end of
		   // each page load.
		   view.getSettings().setJavaScriptEnabled(true); 
		   super.onPageFinished(view, url); 
		   
		   addImageClickListner();
		  } 

		  @Override 
		  public void onPageStarted(WebView view, String url, Bitmap favicon) { 
		   view.getSettings().setJavaScriptEnabled(true); 
		   super.onPageStarted(view, url, favicon); 

		  } 
		   
		  @Override 
		  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {   
		   super.onReceivedError(view, errorCode, description, failingUrl);   
		  } 

		  @Override 
		  public void  onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
			  // Any SSL error cancels the load, so a page with a certificate problem is not shown.
			  handler.cancel();
		  } 
		 }  
	 
	 /**
	  * Receives messages posted from the JavaScript bridge. Case 1 opens the image viewer with the
	  * src in obj, case 2 runs the like request, and case 3 opens another ContentActivity. That
	  * new activity gets only NewsID, so it takes the TopTen 0 path and falls back to
	  * channel_title for its author line.
	  */
	 @SuppressLint("HandlerLeak") 
		private Handler jsHandler = new Handler(){     
		    @Override
		    public void handleMessage(Message msg) {     
		        switch(msg.what){     
		        case 1:     
		            Intent _intent = new Intent(ContentActivity.this,ShowWebImageActivity.class);
		            _intent.putExtra("image", msg.obj.toString());
		            startActivity(_intent);
		            break; 
		        case 2:     
		            try {
						LikeThisNews();
					} catch (JSONException e) {
						e.printStackTrace();
					}
		            break;              
		        case 3:     
		            Intent relatedIntent = new Intent(ContentActivity.this,ContentActivity.class);
		            relatedIntent.putExtra("NewsID", msg.obj.toString());
		            startActivity(relatedIntent);
		            break;   		            
		        }     
		    }     
		};

	 
	/**
	 * Bridge methods are called by the WebView on a background thread, not the UI thread, so each
	 * one only posts a message to jsHandler, which runs on the main looper.
	 */
	public class myJavascriptInterface 
	{ 	 private Context context;
		    public myJavascriptInterface(Context context) { 
		        this.context = context;         
		    } 

		    @JavascriptInterface
		    public void openImage(String img)
		    {
		    	System.out.println(img);
		    	Message _Msg = jsHandler.obtainMessage(1, img); 
		    	jsHandler.sendMessage(_Msg); 
		    	
		    } 
		    
		    @JavascriptInterface
		    public void likeThisNews()
		    {
		    	// obj is null because case 2 reads nothing from the message.
		    	Message _Msg = jsHandler.obtainMessage(2, null); 
		    	jsHandler.sendMessage(_Msg); 
		    } 
		    
		    @JavascriptInterface
		    public void openRelatedNews(String newsId)
		    {
		    	
		    	// newsId is the string literal built for each list item in UpdateContent.
		    	Message _Msg = jsHandler.obtainMessage(3, newsId); 
		    	jsHandler.sendMessage(_Msg); 
		    }
	} 
	    
	
    /**
     * Reads an asset file line by line, appending "\n" after each line. It returns "" when the
     * file is missing or reading fails, and the later placeholder replacements then operate on an
     * empty page.
     */
    private String ReadTxtFile(String strFilePath) {
        String content = ""; 
        //open file
        try {
			InputStream instream = this.getAssets().open(strFilePath);
	        if (instream != null)
	        {
	            InputStreamReader  inputreader = new InputStreamReader (instream);
	            BufferedReader buffreader = new BufferedReader(inputreader);
	            String line="";
	            while (( line = buffreader.readLine()) != null)
	                content += line + "\n";
	            instream.close();
	        }


        }
        catch (FileNotFoundException e)
        {
        	Log.d("TestFile", "The File doesn't not exist.");
        }
        catch (IOException e)
        {
        	Log.d("TestFile", e.getMessage());
        } 
        return content;
    }
    
	/**
	 * Both the connect and the response timeout are 15 seconds.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void GetNewsContent() throws JSONException
	{
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15 * 1000);
		asyncHttpClient.setTimeout(15 * 1000);
		RequestParams param = new RequestParams(); 
		JSONObject jsonObject = new JSONObject(); 
		if(TopTen == 1)
		{
			jsonObject.put("type", "topnewscontent");
			jsonObject.put("TopNewsId", TopTenID);
		}
		else
		{
			jsonObject.put("type", "content");
			jsonObject.put("newsId", NewsID);
		}

		// The request carries only the id parameter set to NewsID, whatever TopTen is.
		param.put("id", NewsID);
	
		asyncHttpClient.post(getApplicationContext(), ConstParams.NewsContentUrl, param, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onStart() 
			{ 
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// A JSONException while parsing replaces the loading page with the failure text;
				// onFailure shows the same text.
				Log.d("newid",(new String(response)));
				try {
					InitContent(new String(response));
				} catch (JSONException e) {
					e.printStackTrace();
					UpdateWebviewTips(getString(R.string.Content_load_failure));
				}

			}
			
			@Override
		    public void onFailure(int error, Header[] headers, byte[] responseBody,Throwable e) {
		        // called when the request fails
		        Log.d("GetTopTenList", "error");
		        if(responseBody!=null)
		            Log.d("GetTopTenList", new String(responseBody));
		        
		        UpdateWebviewTips(getString(R.string.Content_load_failure));
		    }
			
		});		 

	}
	
	/**
	 * Expects a top-level "Data" object with typeid, id, keywords, title, description, litpic,
	 * pubdate, goodpost, body and articleurl. A missing key throws JSONException to the caller in
	 * onSuccess. An empty response does nothing and leaves the loading page visible.
	 */
	private void InitContent(String jsondata) throws JSONException 
	{
		if(!TextUtils.isEmpty(jsondata))
		{
			Log.d("jsondata",jsondata);
			JSONObject jsonObject_toptop  = new JSONObject(jsondata);
			
			JSONObject jsonObject2 = jsonObject_toptop.getJSONObject("Data");
			news.SetCategoryID(jsonObject2.getString("typeid"));
			// Copied into the field so the comments menu item can pass it on.
			CategoryID = news.CategoryID();
			news.SetID(jsonObject2.getString("id"));
			news.SetKeywords(jsonObject2.getString("keywords"));
			news.setNewsTitle(jsonObject2.getString("title"));
			news.SetNewsAbstract(jsonObject2.getString("description"));
			news.setNewsPic(ConstParams.UrlWithWebsite(jsonObject2.getString("litpic")));
			news.setNewsPubTime(jsonObject2.getString("pubdate"));
			news.setNewsLikes(jsonObject2.getString("goodpost"));
			news.SetNewContent(jsonObject2.getString("body"));
			news.SetNewsUrl(jsonObject2.getString("articleurl")); 
			
			Log.d("InitContent--news.CategoryID()",news.CategoryID());
			// The comparison ignores case; a matching category renders at once with no
			// related-news section.
			if (news.CategoryID().equalsIgnoreCase(MainStepTypeID)) {
				// If news is "MainSteps Training", then do not show related news
				Log.d("InitContent--news.CategoryID()","MainStepTypeID");
				UpdateContent(news, null);
			} else {
				Log.d("InitContent--news.CategoryID()","Not MainStepTypeID");
				getRelatedNewsList();
			}
		}
	}
	
	@SuppressLint("JavascriptInterface") 
	private void UpdateContent(NewsContent newscontent,ArrayList<NormalNews> listRelatedNews)
	{
		// goodpost must be a decimal integer string; for example "12" gives likenum 12, and a
		// later like shows 13.
		likenum = Integer.parseInt(newscontent.NewsLikes());
		
		String html = ReadTxtFile("index.html");

	    String _FriendlyTime = FriendlyTime.TranslateTime(this, newscontent.NewsPubTime());
		// Text values are HTML-escaped through htmlText. {Content} receives the body as raw HTML,
		// and {ImageUrl} is always emptied.
		html = html.replace("{Title}", htmlText(newscontent.NewsTitle()));
		html = html.replace("{Author}", htmlText(CategoryName));
		html = html.replace("{Time}", htmlText(_FriendlyTime));
		html = html.replace("{Like}", htmlText(newscontent.NewsLikes()));
		html = html.replace("{ImageUrl}", "");
		html = html.replace("{Content}", newscontent.NewContent());
		html = html.replace("{RelatedNewsSectionTitle}", getString(R.string.RelatedNews_Section_Title));

		// The related-news section stays hidden ("none") unless a non-null list arrives, which
		// switches it to "block".
		String _showRelatedNews = "none";
		String _items = "";
		if(listRelatedNews != null){
			_showRelatedNews = "block";
			for (NormalNews item : listRelatedNews ){
				// The id is first JSON-quoted, then HTML-encoded, so the onClick attribute holds a
				// string literal. For id 42 the markup holds openRelatedNews(&quot;42&quot;),
				// which the browser reads as openRelatedNews("42").
				_items += "<li onClick=\"window.imagelistner.openRelatedNews("+htmlText(JSONObject.quote(item.ID()))+")\">"+htmlText(item.NewsTitle())+"</li>";
			}
			html = html.replace("{RelatedNewsList}", _items);
		}

		// {CSSRELATEDNEWS} becomes a script call such as showRelatedNews('block').
		html = html.replace("{CSSRELATEDNEWS}", "showRelatedNews"+"('" + _showRelatedNews +"')");
		
		//If the font size is saved, then use the saved value.
		String Fontsize = DataStore.Get(this, ConstParams.SETTING_FONT_SIZE);
		// When a size was saved earlier, {CSSCONTENT} becomes a setFontSize call so the page opens
		// at that size; otherwise the placeholder is removed and the template's default applies.
		String FontsizeHeigth = DataStore.Get(this, ConstParams.SETTING_FONT_SIZE_HEIGHT);
		if(Fontsize!= null&& Fontsize.length() > 0)
		{
			html = html.replace("{CSSCONTENT}", "setFontSize"+"('" + Fontsize + "','" + FontsizeHeigth +"');");
			Log.d("", "setFontSize"+"('" + Fontsize + "','" + FontsizeHeigth +"');");
		}
		else
		{
			html = html.replace("{CSSCONTENT}", "");
		}
		
		// The asset base URL lets relative paths in the template resolve against the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8",null);
		
		// Built only now, so the share board always uses this article's url, title, abstract and
		// picture.
		initSharePlatform(newscontent);
	}
	
	/**
	 * Null becomes "", so a missing value leaves its placeholder blank.
	 */
	private static String htmlText(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	/**
	 * Builds the share board for eight platforms. Tapping one creates a web share from the
	 * article; the thumbnail comes from NewsPic, or from the bundled drawable when NewsPic is null
	 * or empty. Results go to mShareListener.
	 */
	private void initSharePlatform(final NewsContent newscontent) {
		
		mShareAction = new ShareAction(this)
		.setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE , SHARE_MEDIA.SINA, 
		SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.LINKEDIN,SHARE_MEDIA.LINE,SHARE_MEDIA.WHATSAPP)
		.setShareboardclickCallback(new ShareBoardlistener() {
		    @Override
		    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
		    	
		    	UMWeb web = new UMWeb(newscontent.NewsUrl());
		    	web.setTitle(newscontent.NewsTitle());//标题
		    	web.setDescription(newscontent.NewsAbstract());//描述
		    	if(newscontent.NewsPic()==null || "".equals(newscontent.NewsPic())){
		    		web.setThumb(new UMImage(ContentActivity.this, R.drawable.caldadex));  //本地缩略图
		    	} else {
			    	web.setThumb(new UMImage(ContentActivity.this, newscontent.NewsPic())); 
		    	}
		    	
		        new ShareAction(ContentActivity.this).withMedia( web )
		        .setPlatform(share_media)
		        .setCallback(mShareListener)
		        .share();
		    }
		});
		

	}
	
	/**
	 * Static, and holds the activity only through a WeakReference, so a pending share callback
	 * does not keep a finished activity in memory.
	 */
	private static class CustomShareListener implements UMShareListener {

	    private WeakReference<ContentActivity> mActivity;

	    private CustomShareListener(ContentActivity activity) {
	        mActivity = new WeakReference<ContentActivity>(activity);
	    }

	    @Override
	    public void onStart(SHARE_MEDIA platform) {

	    }

	    @Override
	    public void onResult(SHARE_MEDIA platform) {
	        // The platform's enum name picks a fixed favorite message; every other platform shows
	        // mShareSuccess.
	        if (platform.name().equals("WEIXIN_FAVORITE")) {
	            Toast.makeText(mActivity.get(), platform + " 收藏成功啦",
	                    Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(mActivity.get(), mShareSuccess,
	                    Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	    
	    @Override
	    public void onError(SHARE_MEDIA platform, Throwable t) {
	        // Share errors are only logged; the user sees no message.
	        if (t != null) {
	            Log.d("throw","throw:"+t.getMessage());
	        }
	    }

	    @Override
	    public void onCancel(SHARE_MEDIA platform) {

	    }
	}
    
	//----------Related News------------
	private void getRelatedNewsList() throws JSONException {
		Log.d("getRelatedNews","start");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15 * 1000);
		asyncHttpClient.setTimeout(15 * 1000);
		RequestParams param = new RequestParams(); 

		if(TopTen == 1)
		{
			param.put("id", TopTenID);
		}
		else
		{
			param.put("id", NewsID);
		}

		param.put("pageIndex",1);
		param.put("pageSize",6);
		
		asyncHttpClient.post(getApplicationContext(), ConstParams.RelatedNewsListUrl, param, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onStart() 
			{ 
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] response) 
			{
				Log.d("getRelatedNews",new String(response));
				// A null result hides the related section in UpdateContent.
				listRelatedNews = getRelatedNewsListData(new String(response));
				UpdateContent(news,listRelatedNews);
			}
	  
			@Override
		    public void onFailure(int error, Header[] headers, byte[] responseBody,Throwable e) {
		        // called when the request fails
		        Log.d("getRelatedNews", "error");
		        if(responseBody!=null)
		            Log.d("getRelatedNews", new String(responseBody));
		        
		        UpdateContent(news,null);

		    }
		});	 
	 
	}

	/**
	 * Returns null for empty input, unparsable JSON, or a missing or empty "Data" array. A bad
	 * item stops the loop and returns the items parsed so far. For example, six items where the
	 * fourth lacks "title" give a list of three.
	 */
	private ArrayList<NormalNews> getRelatedNewsListData(String jsonData) {
		if(TextUtils.isEmpty(jsonData))  return null;
		ArrayList<NormalNews> list = new ArrayList<NormalNews>();

		Log.d("getRelatedNewsListData",jsonData);
		JSONObject jsonObject_toptop = null;
		try {
			jsonObject_toptop = new JSONObject(jsonData);
			Log.d("getRelatedNewsListData--new JSONObject(jsonData)","OK");
		} catch (JSONException e1) {
			Log.d("getRelatedNewsListData--new JSONObject(jsonData)","JSONException");
			e1.printStackTrace();
			return null;
		}
		JSONArray jsonArray_toptop = null;
		try {
			// When "Data" is absent, the array stays null and the check below returns null.
			jsonArray_toptop = jsonObject_toptop.getJSONArray("Data");
			Log.d("getRelatedNewsListData--jsonObject.getJSONArray(Data)","OK");
		} catch (JSONException e1) {
			Log.d("getRelatedNewsListData--jsonObject.getJSONArray(Data)","JSONException");
			e1.printStackTrace();
		}
		
		try {
			if(jsonArray_toptop == null||jsonArray_toptop.length() == 0) 
				return null; 
			for(int j=0;j<jsonArray_toptop.length();j++)
			{
				JSONObject jsonObject2  = jsonArray_toptop.getJSONObject(j);
				// This local news shadows the field of the same name; only the list is returned.
				NormalNews news = new NormalNews(); 				
				news.SetCategoryID(jsonObject2.getString("typeid"));				
				news.SetID(jsonObject2.getString("id"));
				news.SetKeywords(jsonObject2.getString("keywords"));
				news.setNewsTitle(jsonObject2.getString("title"));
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
	 
	 //---------------------------------
	 //--------Like This News
	 
	 private void LikeThisNews() throws JSONException
	 {
		 if(havelike == false)
		 {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15 * 1000);
		asyncHttpClient.setTimeout(15 * 1000);
		RequestParams param = new RequestParams(); 

		param.put("id", NewsID);
		param.put("mid",1);
		
		asyncHttpClient.get(getApplicationContext(), ConstParams.SendZanUrl, param, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onStart() 
			{ 
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] response) 
			{
				Log.d("newid","newslike-"+(new String(response)));
				
				if((new String(response).contains("true")))
				{
					likenum = likenum +1;
					havelike = true;
					
					// Updates the page counter in place, for example goodpost "12" shows
					// setLike('13'), and havelike now blocks further likes.
					webView.loadUrl("javascript:setLike"+"('" + likenum +"')");
		            Toast.makeText(ContentActivity.this.getApplicationContext(), getString(R.string.Content_like_add_one), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
		    public void onFailure(int error, Header[] headers, byte[] responseBody,Throwable e) {
		        // called when the request fails
		        Log.d("GetTopTenList", "error");
		        // Failure is only logged; havelike stays false, so the user can try again.
		        if(responseBody!=null)
		            Log.d("GetTopTenList", new String(responseBody));
		    }
		});
	}}
	 
	 /**
	  * Fills the {loading} placeholder of loading.html with the given text and loads it. It is
	  * used for the initial wait message and for load failures, and each call replaces the whole
	  * page.
	  */
	 private void UpdateWebviewTips(String tips)
	 {
			String html = ReadTxtFile("loading.html");
			html =html.replace("{loading}", tips);
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8",null);
	 }
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    // Forwards activity results to the share SDK so it can finish shares returned from
		    // other apps.
		    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
		 
		 @Override
		 public void onResume() {
			 super.onResume();
			 // Paired with the onPause call so the analytics library can track this screen's
			 // session time.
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
			 // Releases the share SDK's hold on this activity when it is destroyed.
			 UMShareAPI.get(this).release();
		 }
}
