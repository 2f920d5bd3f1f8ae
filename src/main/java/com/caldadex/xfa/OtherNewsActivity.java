/*
 * Shows a paged news list for one category, chosen by the intent's CateID and CateName extras,
 * with a left sliding menu of channels for switching category. News pages are fetched by POST from
 * the news list URL. The first load and channel taps write the adapter directly in the HTTP
 * callback. Pull-to-refresh and load-more instead post their results to mHandler, which replaces
 * or appends the data and advances NextPageIndex. The channel menu is first built from JSON cached
 * in the application class and replaced when a GET to the category URL returns; child channels go
 * into the ChannelItem map given to the channel adapter, which uses _handler to expand or collapse
 * a row.
 */
package com.caldadex.xfa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.caldadex.xfa.adapter.Menu_Channel_list_Adapter;
import com.caldadex.xfa.adapter.OtherNewsAdapter;
import com.caldadex.xfa.model.ChannelList;
import com.caldadex.xfa.model.NormalNews;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DensityUtil;
import com.caldadex.xfa.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OtherNewsActivity extends Activity {
	/**
	 * Message codes handled by mHandler; the first two carry a news list in obj and a status in
	 * arg1 (0 for success, -1 for failure), and the last two start MainActivity.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int BACK_TO_TOP_NEWS = 12;
	private static final int BACK_TO_EDITOR_CHOICE = 13;

	private SlidingMenu.CanvasTransformer mTransformer;
	private SlidingMenu menu;

	private int mCount = 10;
	private CustomListView listView = null;
	private CustomListView ChannellistView = null;

	private OtherNewsAdapter newsAdapter = null;
	private Menu_Channel_list_Adapter channelListAdapter = null;
	
	/**
	 * Maps a parent channel ID to its list of child channels; filled by GetChannelItemList, and
	 * the same map object is passed to the channel adapter's constructor.
	 */
	private Map<String, Object> ChannelItem = new HashMap<String, Object>();
	
	/**
	 * Page the next load-more request asks for. It is set to 2 after a successful first-page load
	 * and goes up by one for each successful load-more, so after page 1 and two more pages it
	 * reads 4.
	 */
	private int NextPageIndex = 1;
	/**
	 * Page size sent with every news list request.
	 */
	private int currPageSize = 10;
	/**
	 * Sent as typeid; replaced by the intent extra, by onNewIntent and by taps on a channel in the
	 * menu.
	 */
	private String CategoryID = "0";
	private String CategoryName = "";

	private final String EVENTID = "NEWSLIST";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_other_news);
		SysApplication.getInstance().addActivity(this);
		
		// initMenu runs first, before initMenuChannelList looks up the channel list and version
		// views from the menu layout it sets.
		initMenu();

		// set title
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);

		View titleView = findViewById(R.id.TopNews_Title);
		titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// List positions are one ahead of data indexes, as the row click handler shows, so
				// position 1 is the first news row.
				listView.smoothScrollToPosition(1);
			}
		});

		// Must run before GetTopTenList, which sends CategoryID and logs CategoryName.
		GetCategoryId();

		listView = (CustomListView) findViewById(R.id.listViewNews);
		ArrayList<NormalNews> list = new ArrayList<NormalNews>();

		// Starts empty; GetTopTenList replaces the adapter's data when its response arrives.
		newsAdapter = new OtherNewsAdapter(this, list);
		listView.setAdapter(newsAdapter);
		try {
			GetTopTenList();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);

		SetListViewItemClick();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		initMenuChannelList();
		
		try {
			UpdateChanelList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		initCustomListView();
	}

	private void GetCategoryId() {

		// Get intent
		Intent intent = getIntent();
		// Reads the category from the launching intent and shows its name in the action bar title
		// view.
		CategoryID = intent.getStringExtra("CateID");
		CategoryName = intent.getStringExtra("CateName");

		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		tv.setText(CategoryName);
	}

	/**
	 * Routes a tapped row by the news item's own category id: "81" opens the photo gallery, "26"
	 * the weekly screen, and any other the article screen for a result. Position is one ahead of
	 * the data index, so position 3 reads item 2 and passes 2 as Position.
	 */
	private void SetListViewItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				NormalNews news = newsAdapter.data.get(position - 1);
				Log.d("PHOTO_GALLERY_ID", news.CategoryID());
				if ("81".equalsIgnoreCase(news
						.CategoryID())) {
					Log.d("PHOTO_GALLERY_ID 1", news.CategoryID());
					Intent intent = new Intent(OtherNewsActivity.this,
							PhotoGalleryActivity.class);
					intent.putExtra("PhotoID", news.ID());
					intent.putExtra("Position", (position - 1));
					intent.putExtra("CategoryName", CategoryName);
					intent.putExtra("NewsTitle", news.NewsTitle());
					startActivity(intent);
				} else if ("26"
						.equalsIgnoreCase(news.CategoryID())) {
					Log.d("WEEKLY_CATEGORYID 1", news.CategoryID());
					Intent intent = new Intent(OtherNewsActivity.this,
							WeeklyNewsActivity.class);
					intent.putExtra("WeeklyID", news.ID());
					intent.putExtra("Position", (position - 1));
					intent.putExtra("CategoryName", CategoryName);
					intent.putExtra("WeeklyTitle", news.NewsTitle());
					startActivity(intent);
				} else {
					// The sign-in prompt appears only for the first row of category "82" when no
					// user token is set.
					if(CategoryID.equalsIgnoreCase("82") && (position == 1)
							&& TextUtils.isEmpty(CustomApplication.UserToken)){
						showTips();
					}else{
						Intent intent = new Intent(OtherNewsActivity.this,
								ContentActivity.class);
						intent.putExtra("NewsID", news.ID());
						intent.putExtra("Position", (position - 1));
						intent.putExtra("CategoryName", CategoryName);

						// Request code 100 is matched in onActivityResult, which uses the returned
						// Position to bump that row's like count.
						startActivityForResult(intent, 100);
					}
				}

			}
		});
	}

	/* Custom list view refresh and load more data interface */
	private void initCustomListView() {
		// Both listeners only start a request; mHandler later updates the adapter and calls
		// onRefreshComplete or onLoadMoreComplete on the list.
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					CustomListView_Reload();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				try {
					CustomListView_LoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches page 1 again and hands the result to mHandler as REFRESH_DATA_FINISH, so the adapter
	 * update and onRefreshComplete happen together on the main thread. On failure the adapter's
	 * own list is sent back with arg1 -1, leaving the rows and NextPageIndex unchanged.
	 */
	private void CustomListView_Reload() throws JSONException {

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Both timeouts are 15000 ms, that is 15 seconds.
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();

		param.put("typeid", CategoryID);
		param.put("pageIndex", 1);
		param.put("pageSize", currPageSize);

		asyncHttpClient.post(getApplicationContext(), ConstParams.NewsListUrl,
				param, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// called when the request succeeds
						Log.d("GetTopTenList", new String(response));
						ArrayList<NormalNews> list = getTopTenListData(new String(
								response));

						Message _Msg = mHandler.obtainMessage(
								REFRESH_DATA_FINISH, list);
						_Msg.arg1 = 0;
						mHandler.sendMessage(_Msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Log.d("GetTopTenList", "error");

						if (errorResponse != null)
							Log.d("GetTopTenList", new String(errorResponse));

						Message _Msg = mHandler.obtainMessage(
								REFRESH_DATA_FINISH, newsAdapter.data);
						_Msg.arg1 = -1;
						mHandler.sendMessage(_Msg);
					}
				});
	}

	/**
	 * Requests page NextPageIndex and sends the result to mHandler as LOAD_DATA_FINISH. On failure
	 * an empty list goes with arg1 -1, so nothing is appended and the index stays, and the next
	 * load-more asks for the same page.
	 */
	private void CustomListView_LoadMore() throws JSONException {

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();

		JSONObject jObject = new JSONObject();
		param.put("typeid", CategoryID);
		// NextPageIndex is advanced only in mHandler after a success, never here.
		param.put("pageIndex", NextPageIndex);
		param.put("pageSize", currPageSize);

		asyncHttpClient.post(getApplicationContext(), ConstParams.NewsListUrl,
				param, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// called when the request succeeds
						Log.d("GetTopTenList", "CustomListView_LoadMore"
								+ new String(response));
						ArrayList<NormalNews> list = getTopTenListData(new String(
								response));

						Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH,
								list);
						_Msg.arg1 = 0;
						mHandler.sendMessage(_Msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Log.d("GetTopTenList", "error");

						if (errorResponse != null)
							Log.d("GetTopTenList", new String(errorResponse));

						Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH,
								new ArrayList<NormalNews>());
						_Msg.arg1 = -1;
						mHandler.sendMessage(_Msg);
					}
				});
	}

	/**
	 * Created when the activity is constructed on the main thread, so messages from the HTTP
	 * callbacks are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (newsAdapter != null) {
					// Appends the page; a failed load arrives as an empty list, which adds
					// nothing.
					newsAdapter.data.addAll((ArrayList<NormalNews>) msg.obj);
					newsAdapter.notifyDataSetChanged();
				}
				Log.d("msg.arg1", "" + msg.arg1);
				if (msg.arg1 == 0) {
					// Example: after a refresh has set the index to 2, a successful load of page 2
					// moves it to 3.
					++NextPageIndex;
				}

				listView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				if (newsAdapter != null) {
					// Replaces rather than appends; on failure obj is the adapter's current list,
					// so the rows stay the same.
					newsAdapter.data = (ArrayList<NormalNews>) msg.obj;
					newsAdapter.notifyDataSetChanged();
				}

				if (msg.arg1 == 0) {
					// Page 1 is now shown, so the next load-more asks for page 2.
					NextPageIndex = 2;
				}

				listView.onRefreshComplete();
				break;
			case BACK_TO_TOP_NEWS:
				Intent intent = new Intent(OtherNewsActivity.this, MainActivity.class);
				// Both cases differ only in the "currrent_attr" value, "h" here and "c" below, and
				// both use the push-up animation.
				intent.putExtra("currrent_attr", "h");
				OtherNewsActivity.this.startActivity(intent);
				OtherNewsActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case BACK_TO_EDITOR_CHOICE:
				Intent intent_editor = new Intent(OtherNewsActivity.this, MainActivity.class);
				intent_editor.putExtra("currrent_attr", "c");
				OtherNewsActivity.this.startActivity(intent_editor);
				OtherNewsActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			default:
				break;
			}
		}
	};
	
	/* 
	 * init Menu Channel List 
	 */
	private void initMenuChannelList(){	
		
		// Shows the version label text followed by the package's versionName; a lookup failure is
		// only logged and leaves the label as it was.
		TextView version = (TextView) findViewById(R.id.channel_list_version);
		try {
			version.setText(getString(R.string.app_version) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		ChannellistView= (CustomListView) findViewById(R.id.channel_list);		
		
		// Builds the menu from the JSON cached in the application class, so channels show before
		// UpdateChanelList's request returns.
		ArrayList<ChannelList> list = getChannelListData(CustomApplication.GetMenuListJsonData());
		
		channelListAdapter = new Menu_Channel_list_Adapter(this, list, ChannelItem);
		channelListAdapter.setHandler(_handler);
		ChannellistView.setAdapter(channelListAdapter);
		ChannellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Menu positions are also one ahead, so position 1 reads data index 0, the top-ten
				// entry that getChannelListData always puts first.
				ChannelList datalist = channelListAdapter.data.get(position - 1);
				// The two built-in entries post to mHandler to open MainActivity; any other
				// channel reloads this screen in place with its ID and title.
				if(datalist.ID() == ConstParams.TopTenCateID){
					// goto top news
					Message msg = mHandler.obtainMessage(BACK_TO_TOP_NEWS, "TOPTEN");
					mHandler.sendMessage(msg);
				}else if(datalist.ID() == ConstParams.EditorCateID){
					// goto editor choice
					Message msg = mHandler.obtainMessage(BACK_TO_EDITOR_CHOICE, "EDITOR");
					mHandler.sendMessage(msg);
				}else{
					CategoryID = datalist.ID();
					
					TextView tv = (TextView) findViewById(R.id.TopNews_Title);
					tv.setText(datalist.Title());
					CategoryName = datalist.Title();
					
					// Closes the menu with animation before loading the new category.
					menu.toggle(true);
					
					//load news list
					try {
						// On success GetTopTenList replaces the rows and sets NextPageIndex to 2;
						// on failure it clears them and sets it to 1.
						GetTopTenList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});		
	}
	
	/*
	 * get channel list data
	 */
	public ArrayList<ChannelList> getChannelListData(String jsonData){
		
		// The raw string is stored in the application class before parsing, even if it then fails
		// to parse.
		CustomApplication.SetMenuListJsonData(jsonData);
		
		ArrayList<ChannelList> list = new ArrayList<ChannelList>();

		// The top-ten and editor-choice entries are always the first two, so bad or empty JSON
		// still yields a two-item list.
		ChannelList toptenChannel = new ChannelList();
		toptenChannel.setIcon(ConstParams.TOPTEN_IMAGE);
		toptenChannel.setTitle(getString(R.string.Menu_Channel_Top_Ten));
		toptenChannel.setHasChild(false);
		toptenChannel.setID(ConstParams.TopTenCateID);
		toptenChannel.setParentID("");
		toptenChannel.setLevel(0);
		list.add(toptenChannel);
		
		ChannelList editor = new ChannelList();
		editor.setIcon(ConstParams.EDITOR_IMAGE);
		editor.setTitle(getString(R.string.Menu_Channel_Editor_Choice));
		editor.setHasChild(false);
		editor.setID(ConstParams.EditorCateID);
		editor.setParentID("");
		editor.setLevel(0);
		list.add(editor);
		
		JSONObject object;
		
		try {
			object = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			return list;
		}
		
		JSONArray array = null;
		try {
			// A missing "Data" array or a missing field in an entry ends the loop, keeping the
			// entries already added; an error in a child list is caught inside and affects only
			// that entry.
			array = object.getJSONArray("Data");

		for (int j = 0; j < array.length(); j++) {
			JSONObject jsonObject2 = array.getJSONObject(j);
			ChannelList channellist = new ChannelList();
			
			channellist.setIcon(ConstParams.UrlWithWebsite(jsonObject2.getString("iconurl")));
			channellist.setTitle(jsonObject2.getString("typename"));
			channellist.setHasChild(false);
			channellist.setID(jsonObject2.getString("id"));
			channellist.setParentID(jsonObject2.getString("topid"));
			channellist.setLevel(0);
			list.add(channellist);
			
			//add sub array list
			try{
				JSONArray arraysub = jsonObject2.getJSONArray("SubArctypeList");
				if(arraysub != null && arraysub.length() > 0){
					// A parent is marked as having children only when SubArctypeList is non-empty;
					// the children go into ChannelItem, not into this list.
					channellist.setHasChild(true);
					
					GetChannelItemList(channellist.ID(), 0, arraysub);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/*
	 * get channel item list
	 */
	private void GetChannelItemList(String parentid, int level, JSONArray array){
		// Parses child channels one level below level and stores them in ChannelItem under
		// parentid, replacing any earlier list for that id. It is called with level 0, so children
		// get level 1. A parse error part way still stores the children read before it, and a null
		// or empty array stores nothing.
		ArrayList<ChannelList> list = new ArrayList<ChannelList>();
		
		if(array != null && array.length() > 0){
			Log.d("GetChannelItemList" + parentid, ""+array.length());
			try {
				for(int k = 0; k < array.length(); k++){
					JSONObject jsonObjectk = array.getJSONObject(k);					

					ChannelList channellistk = new ChannelList();			
					channellistk.setIcon(ConstParams.UrlWithWebsite(jsonObjectk.getString("iconurl")));
					channellistk.setTitle(jsonObjectk.getString("typename"));
					channellistk.setHasChild(false);
					channellistk.setID(jsonObjectk.getString("id"));
					channellistk.setParentID(jsonObjectk.getString("topid"));
					channellistk.setLevel(level + 1);							
					list.add(channellistk);
					Log.d("GetChannelItemList" + parentid, "add-" + channellistk.Title());
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
			ChannelItem.put(parentid, list);
			Log.d("GetChannelItemList" + parentid, "add-ChannelItem-" + parentid);
		}		
	}
	
	/* 
	 * init animiation of transformer view when menu open/close
	 */
	private void initAnimation(){
		// Scales the menu about its center from 0.75 when closed to 1.0 when fully open; at
		// percentOpen 0.5 the scale is 0.75 + 0.125 = 0.875.
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				final float scale = (float) (0.75 + percentOpen * 0.25);
				canvas.scale(scale, scale,canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		};
	}
	
	/*
	 * init menu container
	 */
	public void initMenu() {
		// Must run first: mTransformer stays null until initAnimation sets it, and it is passed to
		// setBehindCanvasTransformer below.
		initAnimation();
		
		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowDrawable(R.drawable.menu_category_listview_rightdiver);
		menu.setShadowWidthRes(R.dimen.slidingmenu_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The behind width is a dp value from the application class, converted to pixels for this
		// screen's density.
		int behindWidth = DensityUtil.dip2px(getApplicationContext(), CustomApplication.SlidingMenuBehindWidth);
		menu.setBehindWidth(behindWidth);		
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_channel_list);
		
		//set transformer animation
		menu.setBehindCanvasTransformer(mTransformer);
	}
	
	/**
	 * Given to the channel adapter through setHandler; for menu_channel_list_expand messages, arg1
	 * is used directly as a data index, without the minus-one offset that row clicks use.
	 */
	Handler _handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case R.id.menu_channel_list_expand:
					Log.d("times","=========");
					int position = msg.arg1;
					ChannelList datalist = channelListAdapter.data.get(position);
					Log.d("channelListAdapter", "datalist" + datalist.Title());
					boolean expanded = datalist.Expanded();
					Log.d("channelListAdapter", "Expanded" + datalist.Expanded());
					
					// A collapsed row asks the adapter to add its child rows and an expanded one
					// to remove them, so each message flips the row's state.
					if(!expanded){
						channelListAdapter.addChildListData(position);
					}else{
						channelListAdapter.removeChildListData(position);
					}
					break;
				default:
					break;
			}			
		}		
	};
	
	/* 
	 * exit activity
	 */
	private void ExitActivity(){
		// Starts MainActivity with the push-up animation; this activity is not finished here.
		Intent intent = new Intent();
		intent.setClass(OtherNewsActivity.this, MainActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only a press with the menu closed goes to MainActivity.
		if(menu.isMenuShowing()){
			menu.toggle(true);
		}else{
			ExitActivity();
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_switch_channel, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item handled here returns true; any other item is passed to the superclass.
		boolean ret = true;
		int itemid = item.getItemId();
		if(R.id.switch_channel == itemid){
			// switch_channel opens or closes the channel menu; the home icon goes to MainActivity
			// without checking the menu.
			menu.toggle(true);
		}else if(android.R.id.home == itemid){
			 
			ExitActivity();
		}else if(R.id.switch_main == itemid){
			 
			Intent intent = new Intent();
			intent.setClass(OtherNewsActivity.this, MainDragDropActivity.class);
			startActivity(intent);
			
		}else if(R.id.switch_query == itemid){
			
			Intent intent = new Intent();
			intent.setClass(OtherNewsActivity.this, QueryNewsActivity.class);
			startActivity(intent);
			
		} else{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}  
	
	/* get channel list data from asynchronous
	 * 
	 */
	private void UpdateChanelList() throws JSONException{
		// Sends a GET with reid 2 to the category URL. On success the adapter's channel list is
		// replaced; on failure the menu built from the cache stays.
		Log.d("UpdateChanelList", "start");
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("reid", 2);

		asyncHttpClient.get(getApplicationContext(), ConstParams.CategoryUrl, param, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					// called before request is started
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// called when the request succeeds
					Log.d("UpdateChanelList", new String(response));
					ArrayList<ChannelList> list = getChannelListData(new String(response));
					
					channelListAdapter.data = list;
					channelListAdapter.notifyDataSetChanged();
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					Log.d("UpdateChanelList", "error");

					if (errorResponse != null)
						Log.d("UpdateChanelList", new String(errorResponse));
				}
		});
	}
	
	private void GetTopTenList() throws JSONException {

		// Logs an analytics event with the app language and category name, then loads page 1. The
		// result goes straight to the adapter in the callback, without the list's refresh or
		// load-more completion calls.
		Log.d("GetTopTenList", "start");
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("language", CustomApplication.Current_Language);
		map.put("newstype", CategoryName);

		MobclickAgent.onEvent(this, EVENTID, map);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();

		param.put("typeid", CategoryID);
		param.put("pageIndex", 1);
		param.put("pageSize", currPageSize);

		asyncHttpClient.post(getApplicationContext(), ConstParams.NewsListUrl,
				param, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// called when the request succeeds
						Log.d("GetTopTenList", new String(response));
						ArrayList<NormalNews> list = getTopTenListData(new String(
								response));

						newsAdapter.data = list;
						newsAdapter.notifyDataSetChanged();

						// The next load-more asks for page 2.
						NextPageIndex = 2;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Log.d("GetTopTenList", "error");

						if (errorResponse != null)
							Log.d("GetTopTenList", new String(errorResponse));
						// Failure empties the list and resets paging, so load-more would then ask
						// for page 1.
						newsAdapter.data = new ArrayList<NormalNews>();
						newsAdapter.notifyDataSetChanged();
						NextPageIndex = 1;
					}
				});
	}

	public ArrayList<NormalNews> getTopTenListData(String jsonData) {

		// Converts the response's Data array into news items. Unparsable JSON or a missing Data
		// array gives an empty list. A missing field in one item ends parsing there and returns
		// the items read before it.
		ArrayList<NormalNews> list = new ArrayList<NormalNews>();
		JSONObject jsonObject;

		JSONObject jsonObject2;

		Log.d("jsonObject2", jsonData);
		try {
			jsonObject = new JSONObject(jsonData);
		} catch (JSONException e1) {
			jsonObject = null;
			e1.printStackTrace();
		}
		JSONArray array;
		try {
			array = jsonObject != null ? jsonObject.getJSONArray("Data") : null;
		} catch (JSONException e1) {
			array = null;
			e1.printStackTrace();
		}
		try {

			if (array != null && array.length() > 0) {
				for (int j = 0; j < array.length(); j++) {
					jsonObject2 = array.getJSONObject(j);
					NormalNews news = new NormalNews();

					news.SetCategoryID(jsonObject2.getString("typeid"));
					news.SetID(jsonObject2.getString("id"));
					news.SetKeywords(jsonObject2.getString("keywords"));
					news.setNewsTitle(jsonObject2.getString("title"));
					news.setNewsPic(ConstParams.UrlWithWebsite(jsonObject2
							.getString("litpic")));
					news.setNewsPubTime(jsonObject2.getString("pubdate"));
					news.setNewsLikes(jsonObject2.getString("goodpost"));
					news.SetNewsAbstract(jsonObject2.getString("description"));
					list.add(news);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 100 comes from the article screen opened by a row click; the Position extra it
		// returns is used as a data index. The count read from NewsZanCount is raised by one and
		// written with setNewsLikes, so "5" becomes "6".
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				Log.d("RESULT_OK", "RESULT_OK");
				int position = data.getIntExtra("Position", -1);
				NormalNews news = newsAdapter.data.get(position);
				int likes = Integer.parseInt(news.NewsZanCount());
				news.setNewsLikes(String.valueOf(likes + 1));
				newsAdapter.data.set(position, news);
				newsAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Switches this screen to the category in the new intent: the title is updated, the menu
		// closed and page 1 reloaded through the refresh path in mHandler.
		CategoryID = intent.getStringExtra("CateID");
		CategoryName = intent.getStringExtra("CateName");
		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		tv.setText(CategoryName);

		// Keeps getIntent returning the intent for the category now shown.
		setIntent(intent);
		if(menu.isMenuShowing()){
			menu.toggle();
		}
		
		try {
			CustomListView_Reload();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/* UMeng Analytics */
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		/* UMeng Analytics */
		MobclickAgent.onPause(this);
	}
	
	private void showTips() {
		// Asks the user to sign in; the positive button opens the login screen and the negative
		// one only closes the dialog.
		new AlertDialog.Builder(OtherNewsActivity.this)
		.setIcon(R.drawable.caldadex)
		.setTitle(getString(R.string.Tips_title))
		.setPositiveButton(getString(R.string.Tips_btn_signin),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						Intent intent = new Intent(
								OtherNewsActivity.this,
								MainLoginActivity.class);
						startActivity(intent);
					}
				})
		.setNegativeButton(
				getString(R.string.Tips_btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	}
}
