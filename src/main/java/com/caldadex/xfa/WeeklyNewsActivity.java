/*
 * Shows a paged list of news items for one weekly issue and keeps it in sync with the server. Each
 * fetch POSTs the weekly ID, a page index and a page size to the weekly news URL, and
 * getWeeklyListData turns the JSON reply into NormalNews items. The first load writes the adapter
 * directly from its callback. Pull-to-refresh and load-more instead post a message to mHandler,
 * which replaces or appends the list and moves NextPageIndex forward. Tapping a row opens
 * ContentActivity for a result, and a successful result adds one like to that row. A separate
 * group of methods builds a sliding channel menu from cached or downloaded channel JSON.
 */
package com.caldadex.xfa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.caldadex.xfa.adapter.WeeklyNewsAdapter;
import com.caldadex.xfa.model.ChannelList;
import com.caldadex.xfa.model.NormalNews;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class keeps two anonymous Handler subclasses as instance fields, and this annotation
 * silences the lint check for that pattern.
 */
@SuppressLint("HandlerLeak")
public class WeeklyNewsActivity extends Activity 
{
	/**
	 * Message codes that mHandler turns into a return to MainActivity; they only need to differ
	 * from the other codes in the same switch.
	 */
	private static final int BACK_TO_TOP_NEWS 			= 12;
	private static final int BACK_TO_EDITOR_CHOICE 		= 13;

	/**
	 * Completion codes posted by the load-more and refresh callbacks, with arg1 set to 0 on
	 * success and -1 on failure.
	 */
	private static final int LOAD_DATA_FINISH           = 10;
	private static final int REFRESH_DATA_FINISH        = 11;
	
	/**
	 * Assigned only in initMenu; onNewIntent null-checks it before toggling.
	 */
	private SlidingMenu menu;
	
	/**
	 * Built by initAnimation, which initMenu calls before handing the transformer to
	 * setBehindCanvasTransformer.
	 */
	private SlidingMenu.CanvasTransformer mTransformer;
	private int mCount = 10;
		
	private CustomListView listView = null;
	private CustomListView ChannellistView = null;
	private WeeklyNewsAdapter newsAdapter = null;
	
	/**
	 * Created in initMenuChannelList and wired to _handler, so expand requests from its rows come
	 * back as messages.
	 */
	private Menu_Channel_list_Adapter  channelListAdapter = null;
	
	/**
	 * Child channels keyed by parent channel ID, filled by GetChannelItemList and passed to the
	 * channel adapter's constructor.
	 */
	private Map<String, Object> ChannelItem = new HashMap<String, Object> ();
	
	
	/**
	 * Page number the next load-more requests. It becomes 2 after page 1 loads, goes up by one
	 * after each successful load-more, and goes back to 1 if the first fetch fails; for example
	 * page 1 loaded gives 2, then one load-more gives 3.
	 */
	private int NextPageIndex = 1;
	/**
	 * Sent as pageSize by every news request, so all pages have the same nominal length.
	 */
	private int currPageSize = 10;
		
	/**
	 * Overwritten by a channel pick in the menu and by onNewIntent.
	 */
	private String CategoryID = "26";
	private String CategoryName = "";
	private String WeeklyID = "";
	private String WeeklyTitle = "";
		
	/**
	 * Analytics event name reported once from onCreate together with the language and category
	 * name.
	 */
	private final String EVENTID = "NEWSLIST";

	// expands or collapses a channel in the menu list
	@SuppressLint("HandlerLeak")
	Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) 
			{
				case R.id.menu_channel_list_expand: 
				{
				    Log.d("times" ,"=========");
					// arg1 is the adapter position of the row whose expand control was used, and
					// that row's Expanded flag decides whether its child rows are added or
					// removed.
					int position = msg.arg1;
					ChannelList datalist = channelListAdapter.data.get(position);
					Log.d("channelListAdapter" ,"datalist" + datalist.Title());
    				
					boolean expanded = datalist.Expanded();
				    Log.d("channelListAdapter" ,"Expanded" + datalist.Expanded());
					if (!expanded) {
						channelListAdapter.addChildListData(position);
					} 
					else {
						channelListAdapter.removeChildListData(position);
					}					
					
					break;
				}
			}
		}
	};

	//allows access to the UI thread
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) 
		{
			// Created with no looper argument while the activity is constructed, so it handles
			// messages on the UI thread; the network callbacks post here instead of touching views
			// themselves.
			switch (msg.what) 
			{
				case LOAD_DATA_FINISH:
					if(newsAdapter != null)
					{
						// On a failed load-more the message carries an empty list, so this append
						// adds nothing and only the footer state below changes.
						newsAdapter.data.addAll((ArrayList<NormalNews>)msg.obj);
						newsAdapter.notifyDataSetChanged();
					}				
					Log.d("msg.arg1", "" + msg.arg1 );

					// Only a successful page moves the index; if loading page 3 fails,
					// NextPageIndex stays 3 and the next scroll retries the same page.
					if( msg.arg1 == 0)
					NextPageIndex ++;							
									
					// Called on success and on failure alike so the list always leaves its
					// loading-more state.
					listView.onLoadMoreComplete();
					break;
	
				case REFRESH_DATA_FINISH:
					if(newsAdapter != null)
					{
						// On failure obj is newsAdapter.data itself, so this assignment keeps the
						// items already shown.
						newsAdapter.data = (ArrayList<NormalNews>) msg.obj;
						newsAdapter.notifyDataSetChanged();
					}											
					//如果正常 成功 页码加1
					if( msg.arg1 == 0)
					{
						// After a refresh only page 1 is shown, so the next load-more must ask for
						// page 2 no matter how many pages were loaded before.
						NextPageIndex = 2;
					}
					
					listView.onRefreshComplete();
					break;
					
				case BACK_TO_TOP_NEWS: 
					{
						// Extras are matched by exact key, so the spelling currrent_attr has to
						// stay the same here, in the editor branch and in the reader.
						Intent intent = new Intent(WeeklyNewsActivity.this, MainActivity.class);
						// "h" opens top news, "c" the editor's choice.
						intent.putExtra("currrent_attr", "h");
						startActivity(intent);
			
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
						break;
					}					
					
				case BACK_TO_EDITOR_CHOICE:
					{
						// Editor choice start MainActivity
						Intent intent_editor = new Intent(WeeklyNewsActivity.this, MainActivity.class);
						intent_editor.putExtra("currrent_attr", "c");
	
						startActivity(intent_editor);
			
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
						break;
					}	
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must contain listViewNews and TopNews_Title, both looked up by ID below.
		setContentView(R.layout.activity_other_news);
		SysApplication.getInstance().addActivity(this);
		
						
		final ActionBar actionBar = getActionBar();			
		// The custom action bar view is what supplies TopNews_Title, so it has to be set before
		// GetIntentData and the click listener look that view up.
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
						
		View titleView = findViewById(R.id.TopNews_Title);
		titleView.setOnClickListener(new View.OnClickListener()
		{
			 @Override
		     public void onClick(View view) {
				// Position 1 is the first news row; the item click handler treats position 0 as a
				// header row by subtracting 1.
				listView.smoothScrollToPosition(1);
			 }
		 });
		
		// Must run before the analytics event because it fills CategoryName.
		GetIntentData();	     
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("language", CustomApplication.Current_Language);
		map.put("newstype", CategoryName);
		MobclickAgent.onEvent(WeeklyNewsActivity.this, EVENTID, map);
		
		listView =  (CustomListView) findViewById(R.id.listViewNews);
		
		/*story adapter */	

		ArrayList<NormalNews> list2 = new ArrayList<NormalNews>();	
		// The adapter starts with an empty list; the first fetch later replaces adapter.data with
		// the parsed page.
		newsAdapter = new WeeklyNewsAdapter(this, list2);		
		listView.setAdapter(newsAdapter);
			
		try {
			// update ui
			GetWeeklyList();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
        listView.setMoveToFirstItemAfterRefresh(true);
		
		//init item click listener
		SetListViewItemClick();
		
		initCustomListView();
			
	}

	private void GetIntentData() 
	{			
		Intent intent = getIntent();		
			
		// An extra the launching intent did not set comes back as null; WeeklyID is sent unchanged
		// in every request.
		CategoryName = intent.getStringExtra("CategoryName");
		WeeklyID = intent.getStringExtra("WeeklyID");
		WeeklyTitle = intent.getStringExtra("WeeklyTitle");
		TextView tv = (TextView)findViewById(R.id.TopNews_Title);
		tv.setText(WeeklyTitle);								
	}
	
	private void SetListViewItemClick()
	{				
		/*ListView点击某个位置的item*/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The list's positions include one leading row, so position 3 maps to data index
				// 2.
				NormalNews news = newsAdapter.data.get(position - 1);
				Log.d("setOnItemClickListener-Weekly", news.CategoryID());
				
				Intent intent = new Intent(WeeklyNewsActivity.this, ContentActivity.class);
				intent.putExtra("NewsID", news.ID());
				// The data index is sent along so onActivityResult can find the same item when
				// ContentActivity returns it.
				intent.putExtra("Position", position - 1);
				intent.putExtra("CategoryName", CategoryName);
	
				// Request code 100 is the only code onActivityResult acts on.
				startActivityForResult(intent , 100);				
			}
		});			
	}	
	
	private void initCustomListView() 
	{				
		// reload
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener()
		{
			@Override
			public void onRefresh() 
			{
				try {
					// A refresh always requests page 1 again; the result goes through
					// REFRESH_DATA_FINISH.
					CustomListView_Reload();
				} catch (JSONException e) {
					e.printStackTrace();
				}							
			}
		});
		
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() 
		{
			@Override
			public void onLoadMore() 
			{
				try {
					CustomListView_LoadMore();

				} catch (JSONException e) {
					e.printStackTrace();
				}       			
			}
		});
	}
	
	private void CustomListView_Reload() throws JSONException
	{			
		//业务处理：对接服务器端
		AsyncHttpClient asyncHttpClient  = new AsyncHttpClient();
		// 15000 ms is used for both the connect and the response timeout.
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		
		RequestParams param = new RequestParams();
		
		param.put("weeklyid", WeeklyID);
		// Always page 1, and NextPageIndex is not read here.
		param.put("pageIndex", 1);
		param.put("pageSize", currPageSize);
		
		asyncHttpClient.post(getApplicationContext(), ConstParams.WeeklyNewsListUrl, param, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) 
			{			
				Log.d("GetTopTenList", new String(response));
				//update ui	
				ArrayList<NormalNews> list = getWeeklyListData(new String(response));
				Message _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, list);
	        	_Msg.arg1 = 0; // 0 成功 - 1错误
				mHandler.sendMessage(_Msg);																
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				Log.d("GetTopTenList", "error");
				if ( errorResponse != null)
				{
					Log.d("GetTopTenList", new String(errorResponse));
				}
				
				// Sending the current list back means REFRESH_DATA_FINISH reassigns the same
				// items, and arg1 -1 keeps NextPageIndex unchanged.
				Message _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, newsAdapter.data);
				_Msg.arg1 = -1;
				mHandler.sendMessage(_Msg);
			}		
		});
	}
	

	
	private void CustomListView_LoadMore() throws JSONException
	{
		//业务处理：对接服务器端
		AsyncHttpClient asyncHttpClient  = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		
		RequestParams param = new RequestParams();
		JSONObject jsonItem = new JSONObject();
		
		param.put("weeklyid", WeeklyID);
		// Reads NextPageIndex when the request is built; the field only advances when mHandler
		// handles the success message.
		param.put("pageIndex", NextPageIndex);
		param.put("pageSize", currPageSize);
		
		asyncHttpClient.post(getApplicationContext(), ConstParams.WeeklyNewsListUrl, param, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) 
			{			
				Log.d("GetTopTenList", "CustomListView_LoadMore" + new String(response));

				//update ui	
				ArrayList<NormalNews> list = getWeeklyListData(new String(response));
				Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH, list);
	        	_Msg.arg1 = 0; // 0 成功 - 1错误
				mHandler.sendMessage(_Msg);								
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				Log.d("GetTopTenList", "error");
				if ( errorResponse != null)
				{
					Log.d("GetTopTenList", new String(errorResponse));
				}
				
				// An empty list lets the LOAD_DATA_FINISH case run its normal append with nothing
				// to add.
				Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH, new ArrayList<NormalNews>());
				_Msg.arg1 = -1;
				mHandler.sendMessage(_Msg);
			}		
		});		
	}
	
	private void initMenuChannelList() {
		
		TextView version = (TextView)findViewById(R.id.channel_list_version);
		try {
			// The version label is the app_version string followed by the package versionName; if
			// the package lookup fails the label keeps its layout text.
			version.setText(this.getString(R.string.app_version) + getPackageManager().getPackageInfo(this.getPackageName(),0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
	
		ChannellistView = (CustomListView) findViewById(R.id.channel_list);
			
		// Builds the menu from the JSON cached in CustomApplication; getChannelListData also
		// writes that same string back to the cache.
		ArrayList<ChannelList> list = getChannelListData(CustomApplication.GetMenuListJsonData());
		channelListAdapter = new Menu_Channel_list_Adapter(this, list, ChannelItem);
		channelListAdapter.setHandler(_handler);
		
		ChannellistView.setAdapter(channelListAdapter);
		
		ChannellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Same one-row offset as the news list, so clicked position 1 is data index 0.
				ChannelList datalist = channelListAdapter.data.get(position - 1);

				if (datalist.ID() == ConstParams.TopTenCateID)
				{
						// Top Ten start MainActivity
						Message msg = mHandler.obtainMessage(BACK_TO_TOP_NEWS, "TOPTEN");
						mHandler.sendMessage(msg);

						
				}
				else if (datalist.ID() == ConstParams.EditorCateID)
				{
						// Editor choice start MainActivity
						Message msg = mHandler.obtainMessage(BACK_TO_EDITOR_CHOICE, "EDITOR");
						mHandler.sendMessage(msg);
				}
				else
				{
					// Any other channel updates the title and stored name, closes the menu and
					// fetches page 1 again.
					CategoryID = datalist.ID();
					
					TextView tv = (TextView)findViewById(R.id.TopNews_Title);
					tv.setText(datalist.Title());
					
					CategoryName = datalist.Title();
					
					menu.toggle(true);	
					
					try {
						GetWeeklyList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});			
	}	
	
	
	/**
	 * Builds the menu list with the two fixed entries first and then one top-level entry per
	 * element of Data. Child channels go into ChannelItem, not into this list. Invalid JSON
	 * returns only the two fixed entries. A missing key in a Data element ends the loop at the
	 * outer catch, so the entries added before it are kept.
	 */
	public ArrayList<ChannelList> getChannelListData(String jsonData)
	{
		//保存菜单列表的json数据
		CustomApplication.SetMenuListJsonData(jsonData);
		
		ArrayList<ChannelList> list = new ArrayList<ChannelList>();
		
		// 置顶新闻栏目
		ChannelList toptenChannel = new ChannelList();
		toptenChannel.setIcon(ConstParams.TOPTEN_IMAGE);
		toptenChannel.setTitle(getString(R.string.Menu_Channel_Top_Ten));   
		toptenChannel.setHasChild(false);
		toptenChannel.setID(ConstParams.TopTenCateID);
		toptenChannel.setParentID("");
		toptenChannel.setLevel(0);
		list.add(toptenChannel);		
				
		// 编辑精选栏目
		ChannelList editor = new ChannelList();
		editor.setIcon(ConstParams.EDITOR_IMAGE);
		editor.setTitle(getString(R.string.Menu_Channel_Editor_Choice));   
		editor.setHasChild(false);
		editor.setID(ConstParams.EditorCateID);
		editor.setParentID("");
		editor.setLevel(0);
		list.add(editor);
				
		
		JSONObject object = null;
		try {
			object = new JSONObject(jsonData);
		} catch (JSONException e1) {
			e1.printStackTrace();
			
			return list;
		}
		
		JSONArray array = null;
		try {
			array = object.getJSONArray("Data");
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);

				ChannelList channellist = new ChannelList();
				channellist.setIcon(ConstParams.UrlWithWebsite(jsonObject.getString("iconurl")));
				channellist.setTitle(jsonObject.getString("typename"));   
				channellist.setHasChild(false);
				channellist.setID(jsonObject.getString("id"));
				channellist.setParentID(jsonObject.getString("topid"));
				channellist.setLevel(0);
				
				list.add(channellist);
				
              try
              {
            	  // getJSONArray throws when SubArctypeList is absent, and that is caught right
            	  // here, so only this entry's children are skipped; the entry itself was already
            	  // added.
            	  JSONArray arraysub = jsonObject.getJSONArray("SubArctypeList");
				  if (arraysub != null )
				  {	
					  if (arraysub.length() > 0)
					  {
						  channellist.setHasChild(true);						  
						  // Level 0 is passed, so its children are stored with level 1.
						  GetChannelItemList(channellist.ID(), 0, arraysub);
					  }
				  }
              }
              catch(JSONException e) 
              {
  				e.printStackTrace();
              }
			}
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	
	/**
	 * Parses an array of child channels at level + 1 and stores them in ChannelItem under
	 * parentid. An empty array stores nothing. A parse error partway through still stores the
	 * children read before it.
	 */
	private void GetChannelItemList(String parentid, int level, JSONArray array) 
	{
		ArrayList<ChannelList> list = new ArrayList<ChannelList>();	

		if (array != null )
		{
			if (array.length() > 0)
			{
				Log.d("GetChannelItemList"  + parentid , "" + array.length());
				try {
					for (int k = 0; k < array.length(); k++) 
					{
						JSONObject jsonObjectk = array.getJSONObject(k);
		
						ChannelList channellistk = new ChannelList();
						channellistk.setIcon(ConstParams.UrlWithWebsite(jsonObjectk.getString("iconurl")));
						channellistk.setTitle(jsonObjectk.getString("typename"));   
						channellistk.setHasChild(false);
						channellistk.setID(jsonObjectk.getString("id"));
						channellistk.setParentID(jsonObjectk.getString("topid"));
						channellistk.setLevel(level + 1);
						list.add(channellistk);
						Log.d("GetChannelItemList"  + parentid , "add-" + channellistk.Title());			
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// put replaces any earlier child list for the same parent ID.
				ChannelItem.put(parentid, list);						
				Log.d("GetChannelItemList"  + parentid , "add-ChannelItem-" + parentid);
			}
		}
	}	

	
	private void initAnimation() {
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The scale runs from 0.75 when closed to 1.0 when fully open, around the canvas
				// centre; at percentOpen 0.5 it is 0.5*0.25+0.75 = 0.875.
				canvas.scale(
						(float) (percentOpen*0.25 + 0.75),
						(float) (percentOpen*0.25 + 0.75),
						canvas.getWidth()/2,
						canvas.getHeight()/2);
			}
		};
	}
	
	public void initMenu()
	{
//		　　attachToActivity (Activity activity, int slideStyle)
//		将菜单附加到Activity.
//		　　参数 :
//		　　activity 宿主activity.
//		　　slideStyle slideStyle不是SlidingMenu.SLIDING_CONTENT就是SlidingMenu.SLIDING_WINDOW。 
		
		initAnimation();
		 
		// Must run before any menu.toggle call, because menu stays null until here.
		menu = new SlidingMenu(this);
		
		menu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
//		　　TOUCHMODE_FULLSCREEN：可以在全屏幕范围上拖动调出滑动菜单
//		　　TOUCHMODE_MARGIN:只有在屏幕边缘上拖动才可以调出滑动菜单
//		　　TOUCHMODE_NONE:不能通过拖动调出滑动菜单
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
		// 设置背光图像宽度
		menu.setShadowDrawable(R.drawable.menu_category_listview_rightdiver);// 设置背光图像
		menu.setShadowWidthRes(R.dimen.slidingmenu_width); // 设置宽度
		
	    // 设置滑动菜单的偏移量
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setBehindWidth(550);
		
		//设置菜单期限渐变
		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT attaches the menu to the activity's content view, which is what slides
		// aside.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// This layout supplies the channel_list and channel_list_version views that
		// initMenuChannelList looks up.
		menu.setMenu(R.layout.menu_channel_list);  	// 滑出后的视图

		//添加说明：  实现内容页面移出侧滑菜单3D动画
		menu.setBehindCanvasTransformer(mTransformer);
	}
    
	/**
	 * Does the same as onBackPressed; it is reached from the action bar's home (up) button.
	 */
	private void ExitActivity()
	{
		finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	
	@Override
	public void onBackPressed() 
	{		
		finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this method adds no items; the home button
		// enabled in onCreate still reaches onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemid = item.getItemId();
		
		boolean bFlag = true;
		
		if(R.id.switch_channel == itemid)	
		{			
			// Toggles the sliding menu, so menu must already be set by initMenu.
			menu.toggle(true);
		}
		else if (android.R.id.home == itemid)
		{
			ExitActivity();
		}
		else if( R.id.switch_main == itemid)	
		{				
			Intent intent = new Intent(WeeklyNewsActivity.this, MainDragDropActivity.class);				

			startActivity(intent);	
		}
		else
		{
			// Unhandled IDs go to the framework, and its answer is returned.
			bFlag = super.onOptionsItemSelected(item);
		}
				
		return bFlag;
	}
	
	/**
	 * Sends a GET with reid=2 to the weekly news URL, parses the reply as channel JSON and
	 * replaces the channel adapter's list. The success callback writes to channelListAdapter, so
	 * initMenuChannelList must have run first.
	 */
	private void UpdateChanelList() throws JSONException 
	{			
		Log.d("UpdateChanelList", "start");
		AsyncHttpClient asyncHttpClient  = new AsyncHttpClient();
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();

		param.put("reid", 2);		
		
		asyncHttpClient.get(getApplicationContext(), ConstParams.WeeklyNewsListUrl, param, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) 
			{			
				Log.d("UpdateChanelList", new String(response));
				ArrayList<ChannelList> list = getChannelListData(new String(response));
				channelListAdapter.data = list;
				channelListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				Log.d("UpdateChanelList", "error");
				if ( errorResponse != null)
				{
					Log.d("UpdateChanelList", new String(errorResponse));
				}
			}		
		});			
	}
	
	/**
	 * Fetches page 1 and, unlike refresh and load-more, writes the adapter directly from the
	 * callback without going through mHandler.
	 */
	private void GetWeeklyList() throws JSONException 
	{			
		Log.d("GetWeeklyList", "start");
		AsyncHttpClient asyncHttpClient  = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		
		param.put("weeklyid", WeeklyID);
		param.put("pageIndex", 1);
		param.put("pageSize", currPageSize);
		
		asyncHttpClient.post(getApplicationContext(), ConstParams.WeeklyNewsListUrl, param, new AsyncHttpResponseHandler(){
						
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) 
			{			
				Log.d("GetWeeklyList", new String(response));
				ArrayList<NormalNews> list = getWeeklyListData(new String(response));
				newsAdapter.data = list;
				newsAdapter.notifyDataSetChanged();		
				// Page 1 is now shown, so the next load-more asks for page 2.
				NextPageIndex = 2;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				Log.d("GetWeeklyList", "error");
				if ( errorResponse != null)
				{
					Log.d("GetWeeklyList", new String(errorResponse));
				}
				// After a failed first fetch, load-more starts from page 1 again.
				NextPageIndex = 1;
			}		
		});			
	}
	
	/**
	 * Never returns null. Invalid JSON or a missing Data array yields an empty list. A missing
	 * field in one item stops parsing there, so if the fourth of ten items lacks litpic, only the
	 * first three come back.
	 */
	public ArrayList<NormalNews> getWeeklyListData(String jsonData)
	{
		ArrayList<NormalNews> list = new ArrayList<NormalNews>();
		
		JSONObject jsonObjectdata = null;
		Log.d("getWeeklyListData", jsonData);
		
		try {
			jsonObjectdata = new JSONObject(jsonData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JSONArray array = null;
		try {
			if (jsonObjectdata != null)
				array = jsonObjectdata.getJSONArray("Data");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				
		try {
			for (int i = 0; array != null && i < array.length(); i++) 
			{
				JSONObject jsonObject = array.getJSONObject(i);

				NormalNews news = new NormalNews();
				news.SetCategoryID(jsonObject.getString("typeid"));
				news.SetID(jsonObject.getString("id"));
				news.SetKeywords(jsonObject.getString("keywords"));
				news.setNewsTitle(jsonObject.getString("title"));
				// The picture path goes through ConstParams.UrlWithWebsite before it is stored.
				news.setNewsPic(ConstParams.UrlWithWebsite(jsonObject.getString("litpic")));
				
				news.setNewsPubTime(jsonObject.getString("pubdate"));
				news.setNewsLikes(jsonObject.getString("goodpost"));

				news.SetNewsAbstract(jsonObject.getString("description"));
				list.add(news);
				
			}
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return list;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
			    Log.d("RESULT_OK", "RESULT_OK");
				// Reads back the data index that SetListViewItemClick sent, with -1 if it is
				// absent.
				int position = data.getIntExtra("Position", -1);
				NormalNews news = newsAdapter.data.get(position);
				
				// The like count is stored as a string, so it is parsed, increased by one and
				// written back; for example "7" becomes "8".
				int likes = Integer.parseInt(news.NewsZanCount());
				news.setNewsLikes(String.valueOf(likes+1));
				
				newsAdapter.data.set(position, news);
				// The item is changed in place, so a redraw is enough to show the new count.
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
		
		// Reads CateID and CateName, which are different keys from the CategoryName and WeeklyID
		// extras read in GetIntentData.
		CategoryID = intent.getStringExtra("CateID");
		String CateName = intent.getStringExtra("CateName");
		TextView tv = (TextView)findViewById(R.id.TopNews_Title);
		tv.setText(CateName);
		
		// Without setIntent, a later getIntent would still return the intent that first created
		// the activity.
		setIntent(intent);
		
		// Closes the side menu if it is open so the reloaded list is visible.
		if( menu != null && menu.isMenuShowing())
			menu.toggle();
		
		try {
			// Reuses the refresh path, so the reply arrives as REFRESH_DATA_FINISH and resets
			// NextPageIndex.
			CustomListView_Reload();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onResume() 
	{
		super.onResume();	
		// Starts the analytics session here, and onPause ends it.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();	
		MobclickAgent.onPause(this);
	}
}
