/*
 * Runs the main news screen: a pull-to-refresh list of top-ten or editor's-choice news under an ad
 * row, a breaking-news banner, and a sliding left menu of channels built from JSON. onCreate sets
 * the locale, builds the menu and the lists, then starts GetTopTenList and UpdateChanelList, and
 * each network call is made with AsyncHttpClient and updates an adapter in its callbacks. The
 * state these steps share is currrent_attr ("h" or "c"), CurrentID, NextPageIndex and the
 * adapters' data lists: every first-page load resets the news list to a single ad row, and later
 * pages are appended after it. Refresh and load-more results pass through mHandler, which replaces
 * or extends the rows and then ends the CustomListView's refresh or load state.
 */
package com.caldadex.xfa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.caldadex.xfa.adapter.BreakingNewsAdapter;
import com.caldadex.xfa.adapter.Menu_Channel_list_Adapter;
import com.caldadex.xfa.adapter.TopNewsAdapter;
import com.caldadex.xfa.model.AppADInfo;
import com.caldadex.xfa.model.ChannelList;
import com.caldadex.xfa.model.NormalNews;
import com.caldadex.xfa.model.TopNews;
import com.caldadex.xfa.update.UpdateManager;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;
import com.caldadex.xfa.util.DensityUtil;
import com.caldadex.xfa.util.NetWorkHelper;
import com.caldadex.xfa.util.UtilModel;
import com.caldadex.xfa.util.Utility;
import com.caldadex.xfa.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BasicActivity {

	/**
	 * Message codes for mHandler: LOAD_DATA_FINISH carries a load-more page to append, and
	 * REFRESH_DATA_FINISH carries a full list that replaces the rows; arg1 is 0 on success and -1
	 * on failure.
	 */
	private final static int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private int mCount = 10;

	private CustomListView listView = null;
	private CustomListView ChannellistView = null;
	private TopNewsAdapter newsAdapter = null;
	private Menu_Channel_list_Adapter channelListAdapter = null;
	/**
	 * Child channel rows keyed by parent channel ID. GetChannelItemList fills this map, and the
	 * same map is handed to the channel adapter's constructor.
	 */
	private Map<String, Object> ChannelItem = new HashMap<>();
	/**
	 * Page that the next load-more requests. Both first-page paths set it to 2 after page 1
	 * succeeds, and each appended page adds one, so with 10 rows a page the second scroll to the
	 * bottom requests page 3.
	 */
	private int NextPageIndex = 1;
	/**
	 * Row count sent as pageSize in every news page request.
	 */
	private int currPageSize = 10;
	/**
	 * Category of the news list on screen. getADList sends it as arctypeId, and a channel tap
	 * compares against it so the list already shown is not loaded again.
	 */
	private String CurrentID = ConstParams.TopTenCateID;
	/**
	 * Attribute sent as att: "h" shows top ten and "c" shows editor's choice. The title, the
	 * CategoryName passed on item click and back navigation all branch on it.
	 */
	private String currrent_attr = "h";
	private ArrayList<AppADInfo> adList = null;
	private ArrayList<NormalNews> breakingNewsList = null;
	private BreakingNewsAdapter breakingNewsAdapter = null;
	private ListView lvBreakingNews = null;
	
	@SuppressLint("HandlerLeak")
	Handler _handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.menu_channel_list_expand:
				Log.d("times", "=========");
				int position = msg.arg1;
				ChannelList datalist = channelListAdapter.data.get(position);
				Log.d("channelListAdapter", "datalist" + datalist.Title());
				boolean expanded = datalist.Expanded();
				Log.d("channelListAdapter", "Expanded" + datalist.Expanded());
				if (!expanded) {
					channelListAdapter.addChildListData(position);
				} else {
					channelListAdapter.removeChildListData(position);
				}

				break;

			}
		}
	};
	/**
	 * Analytics event ID that GetTopTenList logs each time it loads a first page.
	 */
	private final String EVENTID = "NEWSLIST";
	private SlidingMenu menu;
	private SlidingMenu.CanvasTransformer mTransformer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		Configuration config = getResources().getConfiguration();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Picks the locale from the app's language code, and any code other than EN, SC or TC
		// falls back to English. The configuration is updated before setContentView so that
		// layouts and strings inflated afterwards use that locale.
		switch (CustomApplication.Current_Language) {
		case "EN":
			config.locale = Locale.ENGLISH;
			break;
		case "SC":
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case "TC":
			config.locale = Locale.TRADITIONAL_CHINESE;
			break;
		default:
			config.locale = Locale.ENGLISH;
			break;
		}
		Locale.setDefault(config.locale);
		getResources().updateConfiguration(config, metrics);
		// Lets the update check run on mobile data as well as on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.activity_main);
		// initMenu attaches the sliding menu and sets its layout. initMenuChannelList, further
		// down, looks up views from that layout, so it has to run after this call.
		initMenu();
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		View titleView = findViewById(R.id.TopNews_Title);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Position 1 is the first adapter row, because the list's positions run one ahead
				// of the adapter data, as the item click handler shows.
				listView.smoothScrollToPosition(1);
			}
		});
		ImageView imageCloseNews = (ImageView) findViewById(R.id.imageCloseNews);
		imageCloseNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showBreakingNews(false);
			}
		});
		// The banner starts hidden, and getBreakingNewsList shows it only after a response that
		// contains items.
		showBreakingNews(false);

		lvBreakingNews = (ListView) findViewById(R.id.lvBreakingNews);
		ArrayList<NormalNews> listBN = new ArrayList<>();
		breakingNewsAdapter = new BreakingNewsAdapter(this, listBN);
		lvBreakingNews.setAdapter(breakingNewsAdapter);
		lvBreakingNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A banner item opens the article with only NewsID, without the TopTen, Position
				// and title extras that the main list sends.
				NormalNews breakingNews = breakingNewsAdapter.data
						.get(position);
				Intent intent = new Intent(MainActivity.this,
						ContentActivity.class);
				intent.putExtra("NewsID", breakingNews.ID());
				startActivity(intent);
			}
		});
		listView = (CustomListView) findViewById(R.id.listViewNews);
		ArrayList<TopNews> list2 = new ArrayList<TopNews>();
		newsAdapter = new TopNewsAdapter(this, list2);
		// The adapter has to be set before GetTopTenList, because that method replaces the
		// adapter's data with the ad row straight away.
		listView.setAdapter(newsAdapter);
		try {
			GetTopTenList();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Pull-down refresh and automatic load-more are both turned on, and the listeners that
		// serve them are set in initCustomListView.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		SetListViewItemClick();

		initMenuChannelList();
		try {
			UpdateChanelList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initCustomListView();
		Utility.isSearchToolsInstalled(this);
		// The in-app update check runs only when a network connection is reported.
		if (NetWorkHelper.checkNetState(getApplicationContext()) == true) {
			UpdateManager um = new UpdateManager(this);
			um.checkUpdate("0");
		}
	}

	private void SetListViewItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The list view's positions run one ahead of the adapter rows, so position - 1
				// indexes newsAdapter.data. The same index is sent as Position so onActivityResult
				// can find the row again.
				TopNews topnews = newsAdapter.data.get(position - 1);
				// category 81 is the photo gallery
				if ("81".equalsIgnoreCase(topnews.CategoryID())) {
					Log.d("PHOTO_GALLERY_ID 1", topnews.CategoryID());
					Intent intent = new Intent(MainActivity.this,
							PhotoGalleryActivity.class);
					intent.putExtra("PhotoID", topnews.ID());
					intent.putExtra("Position", position -1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this,
							ContentActivity.class);
					intent.putExtra("TopTenID", topnews.ID());
					intent.putExtra("NewsID", topnews.NewsID());
					intent.putExtra("TopTen", 1);
					Log.d("newid", "topnews.ID-" + topnews.ID());
					intent.putExtra("NewsTitle", topnews.NewsTitle());
					intent.putExtra("Position", position -1);
					// The category name follows the current attribute: "h" gives top ten, and any
					// other value gives editor's choice.
					if (currrent_attr.equalsIgnoreCase("h")) {
						intent.putExtra("CategoryName",
								getString(R.string.Menu_Channel_Top_Ten));
					} else {
						intent.putExtra("CategoryName",
								getString(R.string.Menu_Channel_Editor_Choice));
					}
					// Request code 100 sends the result to onActivityResult, which adds one like
					// to this row.
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	private void initCustomListView() {

		// Pulling down reloads page 1, and reaching the bottom loads page NextPageIndex. Both
		// report back through mHandler, which ends the list view's refresh or load state.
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
	 * Rebuilds the list from page 1 after a pull-down. It resets the rows to the ad row, fetches
	 * the ads and the banner again, then requests page 1. Unlike GetTopTenList, it passes the
	 * result to mHandler as REFRESH_DATA_FINISH and logs no analytics event.
	 */
	private void CustomListView_Reload() throws JSONException {
		initFirstTopNews4AD();
		getBreakingNewsList();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("att", currrent_attr);
		param.put("pageIndex", 1);
		param.put("pageSize", currPageSize);
		asyncHttpClient.get(getApplicationContext(),
				ConstParams.TopTenUrl, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {
						Log.d("GetTopTenList", new String(result));
						ArrayList<TopNews> list = getTopTenListData(new String(
								result));
						if (list != null) {
							// The fresh page goes after the current rows, so the ad row that
							// initFirstTopNews4AD just set stays at index 0, also when the page is
							// empty.
							list.addAll(0, newsAdapter.data);
						}
						// On success the list handed over holds the ad row followed by the new
						// page, and mHandler replaces the adapter's rows with it.
						Message _Msg = mHandler.obtainMessage(
								REFRESH_DATA_FINISH, list);
						_Msg.arg1 = 0;
						mHandler.sendMessage(_Msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] result, Throwable error) {
						Log.d("GetTopTenList", "error");
						if (result != null) {
							Log.d("GetTopTenList", new String(result));
						}
						// On failure the current rows are sent with arg1 set to -1, so mHandler
						// keeps the list and only completes the refresh.
						Message _Msg = mHandler.obtainMessage(
								REFRESH_DATA_FINISH, newsAdapter.data);
						_Msg.arg1 = -1;
						mHandler.sendMessage(_Msg);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (msg.arg1 == 0) {
					if (newsAdapter != null) {
						newsAdapter.data
								.addAll((ArrayList<TopNews>) msg.obj);
						newsAdapter.notifyDataSetChanged();
					}
					Log.d("msg.arg1", msg.arg1 + "");
					NextPageIndex+= 1;
				}
				listView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				if (msg.arg1 == 0) {
					if (newsAdapter != null) {
						newsAdapter.data = (ArrayList<TopNews>) msg.obj;
						newsAdapter.notifyDataSetChanged();
					}
					// Page 1 is now on screen, so the next load-more requests page 2.
					NextPageIndex = 2;
				}
				listView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Requests page NextPageIndex with the current attribute and page size. A response that parses
	 * to no rows still counts as success: the handler appends nothing but still advances
	 * NextPageIndex.
	 */
	private void CustomListView_LoadMore() throws JSONException {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("att", currrent_attr);
		param.put("pageIndex", NextPageIndex);
		param.put("pageSize", currPageSize);
		asyncHttpClient.get(getApplicationContext(),
				ConstParams.TopTenUrl, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {
						Log.d("GetTopTenList", "CustomListView_LoadMore"
								+ new String(result));
						ArrayList<TopNews> list = getTopTenListData(new String(
								result));
						Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH,
								list);
						_Msg.arg1 = 0;
						mHandler.sendMessage(_Msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] result, Throwable error) {
						Log.d("GetTopTenList", "error");
						if (result != null) {
							Log.d("GetTopTenList", new String(result));
						}
						Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH,
								newsAdapter.data);
						_Msg.arg1 = -1;
						mHandler.sendMessage(_Msg);
					}
				});
	}

	/**
	 * Fills the menu's version line and builds the channel rows from the cached menu JSON. The
	 * menu therefore shows channels before UpdateChanelList's response arrives.
	 */
	private void initMenuChannelList() {

		TextView version = (TextView) findViewById(R.id.channel_list_version);
		try {
			version.setText(getString(R.string.app_version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		ChannellistView = (CustomListView) findViewById(R.id.channel_list);
		ArrayList<ChannelList> list = getChannelListData(CustomApplication
				.GetMenuListJsonData());
		channelListAdapter = new Menu_Channel_list_Adapter(this, list,
				ChannelItem);
		// The adapter posts expand taps to _handler, which inserts or removes the child rows.
		channelListAdapter.setHandler(_handler);
		ChannellistView.setAdapter(channelListAdapter);
		ChannellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int position, long id) {
				// Closes the menu without animation before acting on the tap.
				menu.toggle(false);
				// Channel rows are offset by one as well, so position - 1 indexes the adapter
				// data.
				ChannelList datalist = channelListAdapter.data.get(position - 1);
				String dataid = datalist.ID();
				// Tapping the channel already shown does nothing. Top ten and editor's choice
				// reload this screen with att "h" or "c". Any other channel opens the other-news
				// screen by intent action, passing its ID and title, with request code 1.
				if (dataid != CurrentID) {
					if (dataid == ConstParams.TopTenCateID) {
						try {
							currrent_attr = "h";
							CurrentID = dataid;
							GetTopTenList();
						} catch (JSONException e) {

							e.printStackTrace();
						}
					} else if (dataid == ConstParams.EditorCateID) {
						try {
							currrent_attr = "c";
							CurrentID = dataid;
							GetTopTenList();
						} catch (JSONException e) {

							e.printStackTrace();
						}
					} else {
						Intent intent = new Intent(
								"com.caldadex.xfa.othernews");
						intent.putExtra("CateID", datalist.ID());
						intent.putExtra("CateName", datalist.Title());
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Log.d("RESULT_OK", "RESULT_OK");
				if (menu.isMenuShowing()) {
					menu.toggle(false);
				}
			}
			break;
		case 100:
			if (resultCode == RESULT_OK) {
				Log.d("RESULT_OK", "RESULT_OK");
				int position = data.getIntExtra("Position", -1);
				TopNews news = newsAdapter.data.get(position);
				int likes = Integer.parseInt(news.NewsZanCount());
				news.setNewsLikes(String.valueOf(likes +1));
				newsAdapter.data.set(position, news);
				newsAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the channel rows: first two fixed entries, top ten and editor's choice, then one
	 * level-0 row for each Data element. The raw JSON is cached in CustomApplication first, as an
	 * empty string when null, so initMenuChannelList can rebuild the rows from it. JSON that
	 * cannot be parsed yields only the two fixed rows, and a Data element missing a key stops the
	 * loop while keeping the rows added before it.
	 */
	public ArrayList<ChannelList> getChannelListData(String jsonData) {
		if (jsonData == null) {
			jsonData = "";
		}
		CustomApplication.SetMenuListJsonData(jsonData);
		ArrayList<ChannelList> list = new ArrayList<ChannelList>();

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
		} catch (JSONException e1) {
			e1.printStackTrace();
			return list;
		}

		try {
			JSONArray array = object.getJSONArray("Data");
			for (int j = 0; j < array.length(); j++) {
				JSONObject jsonObject2 = array.getJSONObject(j);
				ChannelList channellist = new ChannelList();
				channellist.setIcon(ConstParams.UrlWithWebsite(jsonObject2
						.getString("iconurl")));
				channellist.setTitle(jsonObject2.getString("typename"));
				channellist.setHasChild(false);
				channellist.setID(jsonObject2.getString("id"));
				channellist.setParentID(jsonObject2.getString("topid"));
				channellist.setLevel(0);
				list.add(channellist);

				// A missing SubArctypeList is caught here and leaves the row without children. A
				// non-empty one marks the row as having children and stores those children in
				// ChannelItem.
				try {
					JSONArray arraysub = jsonObject2
							.getJSONArray("SubArctypeList");
					if (arraysub != null && arraysub.length() > 0) {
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

	/**
	 * Parses one level of child channels at level + 1, so the children of a top row get level 1.
	 * It stores them in ChannelItem under parentid, replacing any earlier list for that ID. A bad
	 * element ends the loop, but the rows parsed before it are still stored. Lists nested inside
	 * the children are not read.
	 */
	private void GetChannelItemList(String parentid, int level, JSONArray array) {

		ArrayList<ChannelList> list = new ArrayList<ChannelList>();
		if (array != null && array.length() > 0) {
			Log.d("GetChannelItemList" + parentid, "" + array.length());
			try {
				for (int k = 0; k < array.length(); k++) {
					JSONObject jsonObjectk = array.getJSONObject(k);
					ChannelList channellistk = new ChannelList();
					channellistk.setIcon(ConstParams.UrlWithWebsite(jsonObjectk.getString("iconurl")));
					channellistk.setTitle(jsonObjectk.getString("typename"));
					channellistk.setHasChild(false);
					channellistk.setID(jsonObjectk.getString("id"));
					channellistk.setParentID(jsonObjectk.getString("topid"));
					channellistk.setLevel(level + 1);
					list.add(channellistk);
					Log.d("GetChannelItemList" + parentid,
							"add-" + channellistk.Title());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ChannelItem.put(parentid, list);
			Log.d("GetChannelItemList" + parentid, "add-ChannelItem-"
					+ parentid);

		}
	}

	/**
	 * Scales the menu canvas about its centre by 0.75 + 0.25 × percentOpen: 0.75 when closed,
	 * 0.875 when half open and 1.0 when fully open.
	 */
	private void initAnimation() {
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		};
	}

	/**
	 * Attaches a left sliding menu to the activity content, opened by touching the margin. Its
	 * width is SlidingMenuBehindWidth converted from dp to pixels, and it uses the scaling
	 * transformer from initAnimation, which must run first so that mTransformer is set.
	 */
	public void initMenu() {
		initAnimation();
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowDrawable(R.drawable.menu_category_listview_rightdiver);
		menu.setShadowWidthRes(R.dimen.slidingmenu_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		int behindWidth = DensityUtil.dip2px(getApplicationContext(),
				CustomApplication.SlidingMenuBehindWidth);
		menu.setBehindWidth(behindWidth);
		// 设置滑动菜单的淡入淡出效果0-1，0表示全透明。如果为0就没有淡入淡出的效果
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_channel_list);
		menu.setBehindCanvasTransformer(mTransformer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Routes action bar items: the channel item toggles the menu, home closes the menu only when
	 * it is showing, the title item scrolls to the first row, and three items open other screens.
	 * Any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = true;
		int itemid = item.getItemId();
		if (R.id.switch_channel == itemid) {
			menu.toggle(true);
		} else if (android.R.id.home == itemid) {
			if (menu.isMenuShowing()) {
				menu.toggle(true);
			}
		} else if (R.id.TopNews_Title == itemid) {
			listView.smoothScrollToPosition(1);
		} else if (R.id.switch_main == itemid) {
			Intent intent = new Intent(MainActivity.this,
					MainDragDropActivity.class);
			startActivity(intent);
		} else if (R.id.switch_setting == itemid) {
			Intent intent = new Intent(MainActivity.this,
					ProfileInfoActivity.class);
			startActivity(intent);
		} else if (R.id.switch_query == itemid) {
			Intent intent = new Intent(MainActivity.this,
					QueryNewsActivity.class);
			startActivity(intent);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	// 设置选择语言选择
	private void showDialog_language() {
		// Pre-checks the stored language: SC and any unrecognised value check the simplified
		// button, and TC checks the traditional one. On OK, the checked button's label is compared
		// with the two language strings and SC or TC is saved, then MainActivity is started again.
		final View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.setting_language, null);
		String language = DataStore.Get(this,
				ConstParams.SETTING_LANGUAGE_SELECTED);
		Log.d("language:", language);
		RadioButton rd;
		if (language.equalsIgnoreCase("SC")) {
			rd = (RadioButton) view.findViewById(R.id.setting_lang_zh_cn);
			rd.setChecked(true);
		} else if (language.equalsIgnoreCase("TC")) {
			rd = (RadioButton) view.findViewById(R.id.setting_lang_zh_tw);
			rd.setChecked(true);
		} else {
			rd = (RadioButton) view.findViewById(R.id.setting_lang_zh_cn);
			rd.setChecked(true);
		}
		AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);
		build.setTitle(getString(R.string.Setting_language_title));
		build.setView(view);
		build.setPositiveButton(
				getString(R.string.Setting_language_btn_ok),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RadioGroup rg = (RadioGroup) view
								.findViewById(R.id.radioGroup);
						RadioButton radioButton = (RadioButton) view
								.findViewById(rg.getCheckedRadioButtonId());
						String text = radioButton.getText().toString();
						if (text.equals(getString(R.string.Setting_language_zh_cn))) {
							DataStore.Insert(MainActivity.this,
									ConstParams.SETTING_LANGUAGE_SELECTED,
									"SC");
						} else if (text.equals(getString(R.string.Setting_language_zh_tw))) {
							DataStore.Insert(MainActivity.this,
									ConstParams.SETTING_LANGUAGE_SELECTED,
									"TC");
						}
						Intent intent = new Intent(MainActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
				});
		build.show();
	}

	/**
	 * Fetches the channel tree with reid 2 and replaces the menu adapter's rows.
	 * getChannelListData also caches the response for initMenuChannelList. On failure the current
	 * rows stay as they are.
	 */
	private void UpdateChanelList() throws JSONException {
		Log.d("UpdateChanelList", "start");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("reid", 2);
		asyncHttpClient.get(this, ConstParams.CategoryUrl, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {
						Log.d("UpdateChanelList", new String(result));
						ArrayList<ChannelList> list = getChannelListData(new String(
								result));
						channelListAdapter.data = list;
						channelListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] result, Throwable error) {
						Log.d("UpdateChanelList", "error");
						if (result != null) {
							Log.d("UpdateChanelList", new String(result));
						}
					}
				});

	}

	/**
	 * Resets the news list to one placeholder ad row with ADCateID and isAD set to true, so every
	 * first-page load starts from a single row at index 0. Callers put this row in front of the
	 * fetched page, and getADList later attaches its ads to row 0.
	 */
	private void initFirstTopNews4AD() {

		AppADInfo adInfo = new AppADInfo();
		adInfo.setID(ConstParams.TOP10_DEFAULT_TOPIC_ID);
		adInfo.setTitle(ConstParams.TOP10_DEFAULT_TOPIC_TITLE);
		adInfo.setArctypeID(CurrentID);
		adInfo.setImageUrl(ConstParams.TOP10_DEFAULT_TOPIC_IMAGEURL);
		adInfo.setADLink(ConstParams.TOP10_DEFAULT_TOPIC_ADLINK);
		adInfo.setOrderNo("1");
		ArrayList<AppADInfo> adInfoList = new ArrayList<>();
		adInfoList.add(adInfo);
		ArrayList<TopNews> topNewsList = new ArrayList<TopNews>();
		TopNews adNews = new TopNews();
		adNews.SetID("1");
		adNews.SetCategoryID(ConstParams.ADCateID);

		adNews.SetNewsID("1");
		adNews.SetKeywords("");
		adNews.setNewsTitle(ConstParams.TOP10_DEFAULT_TOPIC_TITLE);
		adNews.SetNewsAbstract("");
		adNews.setNewsPic(ConstParams.TOP10_DEFAULT_TOPIC_IMAGEURL);
		adNews.setNewsPubTime("");
		adNews.setNewsLikes("0");

		adNews.setIsAD(true);
		adNews.setADList(null);
		topNewsList.add(adNews);
		newsAdapter.data = topNewsList;
		newsAdapter.notifyDataSetChanged();
		try {
			getADList();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fetches the ads for CurrentID. On a non-empty result, it sets them on whatever row is at
	 * index 0 when the response arrives, and the first-page loads keep that row as the ad row.
	 */
	private void getADList() throws JSONException {

		Log.d("getADList", "start");
		Log.d("getADList-CategoryID", CurrentID);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("arctypeId", CurrentID);
		Log.d("getADList", ConstParams.ADListUrl);
		asyncHttpClient.get(getApplicationContext(),
				ConstParams.ADListUrl, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {
						Log.d("getADList", new String(result));
						UtilModel utilModel = new UtilModel();
						adList = utilModel.getADListData(new String(result));
						if (adList != null && adList.size() > 0) {
							newsAdapter.data.get(0).setADList(adList);
							newsAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] result, Throwable error) {
						Log.d("getADList", "error");
						if (result != null) {
							Log.d("getADList", new String(result));
						}
						adList = null;
					}
				});

	}

	/**
	 * Fetches breaking news with att "s", page 1 and page size 1. It then shows the banner with
	 * the result, or hides the banner when nothing comes back.
	 */
	private void getBreakingNewsList() throws JSONException {

		Log.d("getBreakingNewsList", "start");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("att", "s");
		param.put("pageIndex", 1);
		param.put("pageSize", 1);
		Log.d("getADList", ConstParams.BreakingNewsUrl);
		asyncHttpClient.get(getApplicationContext(),
				ConstParams.BreakingNewsUrl, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {
						Log.d("getADList", new String(result));
						UtilModel utilModel = new UtilModel();
						breakingNewsList = utilModel
								.getBreakingNewsListData(new String(result));
						if (breakingNewsList != null
								&& breakingNewsList.size() > 0) {
							// breakingNewsList is assigned above, before this call, because
							// showBreakingNews checks that field to decide visibility.
							showBreakingNews(true);
							breakingNewsAdapter.data = breakingNewsList;
							breakingNewsAdapter.notifyDataSetChanged();
						}else{
							showBreakingNews(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] result, Throwable error) {
						Log.d("getADList", "error");
						if (result != null) {
							Log.d("getADList", new String(result));
						}
						adList = null;
					}
				});

	}

	/**
	 * Loads the first page for the current attribute. It resets the rows to the ad row, fetches
	 * the ads and the banner again, sets the title and logs a NEWSLIST analytics event with the
	 * language and the title. An empty page leaves only the ad row, and a failure sets
	 * NextPageIndex to 1 so the next load-more requests page 1.
	 */
	private void GetTopTenList() throws JSONException {
		initFirstTopNews4AD();
		getBreakingNewsList();
		Log.d("GetTopTenList", "start");
		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		if (currrent_attr.equalsIgnoreCase("h")) {
			tv.setText(R.string.Menu_Channel_Top_Ten);
		} else {
			tv.setText(R.string.Menu_Channel_Editor_Choice);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("language", CustomApplication.Current_Language);
		map.put("newstype", tv.getText().toString());
		MobclickAgent.onEvent(this, EVENTID, map);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setResponseTimeout(15000);
		asyncHttpClient.setTimeout(15000);
		RequestParams param = new RequestParams();
		param.put("att", currrent_attr);
		param.put("pageIndex", 1);
		param.put("pageSize", currPageSize);
		Log.d("GetTopTenList", ConstParams.TopTenUrl);
		asyncHttpClient.get(getApplicationContext(),
				ConstParams.TopTenUrl, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {

						Log.d("GetTopTenList", new String(result));
						ArrayList<TopNews> list = getTopTenListData(new String(
								result));
						Log.d("GetTopTenList-CategoryID", CurrentID);
						if (list != null && list.size() > 0) {
							// The ad row stays first: with 10 fetched rows the list becomes 11
							// long, with the ad at index 0.
							list.addAll(0, newsAdapter.data);
							newsAdapter.data = list;
							newsAdapter.notifyDataSetChanged();
							NextPageIndex = 2;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] result, Throwable error) {
						Log.d("GetTopTenList", "error");
						if (result != null) {
							Log.d("GetTopTenList", new String(result));
						}
						NextPageIndex = 1;
					}
				});

	}

	/**
	 * Turns a response into TopNews rows from its Data array. JSON that cannot be parsed, or a
	 * missing Data array, gives an empty list rather than null. A row missing a field stops the
	 * loop but keeps the rows before it. The id field fills both ID and NewsID, and litpic is
	 * turned into a full URL by UrlWithWebsite.
	 */
	public ArrayList<TopNews> getTopTenListData(String jsonData) {
		ArrayList<TopNews> list = new ArrayList<TopNews>();

		JSONObject jsonObject = null;
		Log.d("jsonObject2", jsonData);
		try {
			jsonObject = new JSONObject(jsonData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray array = null;
		try {
			if (jsonObject != null) {
				array = jsonObject.getJSONArray("Data");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			if (array != null && array.length() > 0) {
				for (int j = 0; j < array.length(); j++) {
					JSONObject jsonObject2 = array.getJSONObject(j);
					TopNews news = new TopNews();
					news.SetCategoryID(jsonObject2.getString("typeid"));
					news.SetID(jsonObject2.getString("id"));
					news.SetNewsID(jsonObject2.getString("id"));
					news.SetKeywords(jsonObject2.getString("keywords"));
					news.setNewsTitle(jsonObject2.getString("title"));
					news.SetNewsAbstract(jsonObject2.getString("description"));
					news.setNewsPic(ConstParams.UrlWithWebsite(jsonObject2
							.getString("litpic")));
					news.setNewsPubTime(jsonObject2.getString("pubdate"));
					news.setNewsLikes(jsonObject2.getString("goodpost"));
					news.setIsAD(false);
					news.setADList(null);
					list.add(news);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Back first closes an open menu. In editor's choice mode it switches to top ten instead of
	 * leaving, and only in top-ten mode does it ask whether to quit; quitting ends the process
	 * with System.exit(0). If GetTopTenList throws, the quit dialog is shown instead.
	 */
	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing()) {
			menu.toggle(true);
		} else {
			if (currrent_attr.equals("c")) {// editor's choice
				try {
					currrent_attr = "h";// - 头条
					CurrentID = ConstParams.TopTenCateID;
					GetTopTenList();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.caldadex)
					.setTitle(getString(R.string.Quit_title))
					.setPositiveButton(
							getString(R.string.Quit_btn_quit),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.exit(0);
								}
							})
					.setNegativeButton(
							getString(R.string.Quit_btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The channels are fetched again here; the reload at the end fetches the news of the
		// intent's attribute.
		try {
			UpdateChanelList();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		super.onNewIntent(intent);
		setIntent(intent);

		// An empty or absent extra keeps the current attribute, and any value other than "h",
		// matched ignoring case, selects editor's choice below.
		String attr = intent.getStringExtra("currrent_attr");
		if (attr != null && !attr.isEmpty()) {
			currrent_attr = attr;
		}

		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		Log.d("onNewIntent", currrent_attr);
		if (currrent_attr.equalsIgnoreCase("h")) {
			tv.setText(R.string.Menu_Channel_Top_Ten);
			CurrentID = ConstParams.TopTenCateID;
			Log.d("onNewIntent", tv.getText().toString());
		} else {
			tv.setText(R.string.Menu_Channel_Editor_Choice);
			CurrentID = ConstParams.EditorCateID;
			Log.d("onNewIntent", tv.getText().toString());
		}
		if (menu.isMenuShowing()) {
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
		// Pairs with the MobclickAgent.onPause call in onPause, so the analytics session covers
		// the time this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Switches to simplified Chinese for SC and to traditional Chinese for any other code, EN
	 * included, then reloads the news and the channels in the new locale. If GetTopTenList throws,
	 * UpdateChanelList is skipped.
	 */
	private void SwitchLanguage() {
		Configuration config = getResources().getConfiguration();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (CustomApplication.Current_Language.equalsIgnoreCase("SC")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else {
			config.locale = Locale.TRADITIONAL_CHINESE;
		}
		Locale.setDefault(config.locale);
		getResources().updateConfiguration(config, metrics);
		try {
			GetTopTenList();
			UpdateChanelList();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void ShowGuideImag() {
		// When isGuided reports false, it picks the simplified guide image for SC or the
		// traditional one otherwise, and adds it through the inherited guide methods.
		if (!isGuided()) {
			if (CustomApplication.Current_Language.equalsIgnoreCase("SC")) {// zh_cn
				setGuideResId(R.drawable.guide_main_switch_language);
			} else {// zh_tw
				setGuideResId(R.drawable.guide_main_lang_zh_tw);
			}
			addGuideImage();
		}
	}

	private void showBreakingNews(Boolean bool) {
		// With true, the banner is shown only when breakingNewsList holds items, and its note text
		// is set. With false, or with an empty list, the banner is set to GONE so it takes no
		// layout space.
		TableLayout lyBreakingNews = (TableLayout) findViewById(R.id.lyBreakingNews);
		if (bool == true) {
			Log.d("showBreakingNews", "true begin");
			if (breakingNewsList != null && breakingNewsList.size() > 0) {
				lyBreakingNews.setVisibility(View.VISIBLE);
				TextView tvBreakingNewsNote = (TextView) findViewById(R.id.tvBreakingNewsNote);
				tvBreakingNewsNote.setText(R.string.Breaking_News_Note);
			}else{
				lyBreakingNews.setVisibility(View.GONE);
			}
			Log.d("showBreakingNews", "true end");
		} else {
			Log.d("showBreakingNews", "false");
			lyBreakingNews.setVisibility(View.GONE);
		}
	}
}
