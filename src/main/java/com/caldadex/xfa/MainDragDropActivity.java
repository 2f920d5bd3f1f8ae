/*
 * Shows news channels as a reorderable grid of tiles beside a left sliding menu, where channels
 * can be expanded into subchannels and checked on or off. On start the menu is built from the
 * cached category JSON and the grid stays empty until UpdateChanelList answers. On success,
 * getChannelListData rebuilds the grid list, updateAllNews sends one headline request per tile,
 * and getMenuListData rebuilds the menu and its submenu map, in that order. Checked state and drag
 * order are kept in DataStore under each channel ID and read back on every reload. A changed
 * checkbox sets ISMODIFY, so the next menu close or refresh reloads the categories.
 */
package com.caldadex.xfa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.caldadex.xfa.adapter.DragDropAdapter;
import com.caldadex.xfa.adapter.MainMenu_list_Adapter;
import com.caldadex.xfa.model.ChannelList;
import com.caldadex.xfa.model.DragDropNews;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;
import com.caldadex.xfa.util.DensityUtil;
import com.caldadex.xfa.util.SortList;
import com.caldadex.xfa.view.CoolDragAndDropGridView;
import com.caldadex.xfa.view.CustomListView;
import com.caldadex.xfa.view.SimpleScrollingStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the grid's drag-and-drop, click and long-click listener; of these callbacks only the
 * long click and the drop change anything.
 */
public class MainDragDropActivity extends BasicActivity implements
		CoolDragAndDropGridView.DragAndDropListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private SlidingMenu.CanvasTransformer mTransformer;
	private SlidingMenu menu;
	private MainMenu_list_Adapter channelListAdapter = null;
	private CustomListView ChannellistView = null;
	/**
	 * Submenu entries keyed by top-level channel ID, each an ArrayList of ChannelList that starts
	 * with an "all news" entry carrying the parent's own ID. getMenuListData fills it and
	 * getChannelListData clears it, always in place: this same map object is handed to the menu
	 * adapter and the field is never reassigned.
	 */
	private Map<String, Object> MenuChannelItem = new HashMap<String, Object>();
	/**
	 * Set when a menu checkbox changes. It is cleared once a menu close or refresh has sent a new
	 * category request, without waiting for that request to succeed.
	 */
	private boolean ISMODIFY = false;
	/**
	 * Grid tiles in display order, shared with channelAdapter. Clicks, news replies and drops all
	 * address tiles by their index here, and a category reload clears and refills this list in
	 * place.
	 */
	List<DragDropNews> ChannelItem = new LinkedList<DragDropNews>();
	/**
	 * Analytics event ID, logged once per onCreate with the current language as its only
	 * attribute.
	 */
	private final String EVENTID = "NINELAYOUTTYPE";

	CoolDragAndDropGridView ChannelGridView;
	DragDropAdapter channelAdapter;

	/**
	 * The grid adapter starts with an empty ChannelItem, while the menu starts from the JSON
	 * stored by the last getMenuListData call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dragdrop_main);
		SysApplication.getInstance().addActivity(this);

		final ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		TextView titleTextView = ((TextView) findViewById(R.id.TopNews_Title));
		titleTextView.setText(R.string.app_name);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("language", CustomApplication.Current_Language);
		MobclickAgent.onEvent(this, EVENTID, map);
		initMenu();
		initMenuChannelList();

		// 接口获取栏目
		try {
			// A JSONException here is only printed, and the grid then stays empty.
			UpdateChanelList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initAnimation() {
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Maps percentOpen 0..1 to a scale of 0.75..1 about the canvas centre; half open
				// gives 0.5 * 0.25 + 0.75 = 0.875.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		};
	}

	public void initMenu() {
		// The transformer must exist before setBehindCanvasTransformer reads mTransformer below.
		initAnimation();
		menu = new SlidingMenu(this);

		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.setShadowDrawable(R.drawable.menu_category_listview_rightdiver);
		menu.setShadowWidthRes(R.dimen.slidingmenu_width);

		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		int behindWidth = DensityUtil.dip2px(getApplicationContext(), CustomApplication.SlidingMenuBehindWidth);
		menu.setBehindWidth(behindWidth);
		menu.setFadeDegree(0.35f);

		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_channel_list);
		menu.setBehindCanvasTransformer(mTransformer);

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// Reloads only when a checkbox changed since the last reload, so a plain open and
				// close sends no request; ISMODIFY stays set if UpdateChanelList throws.
				if (ISMODIFY) {
					try {
						UpdateChanelList();
						ISMODIFY = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// Only on the first opening, before the guide was shown: picks the zh_cn guide
				// image when the language is SC and the zh_tw one otherwise, shows it, then asks
				// _Channelhandler to expand the menu entry at index 1.
				if (!isGuided()) {
					if (CustomApplication.Current_Language.equalsIgnoreCase("SC")) {
						setGuideResId(R.drawable.guide_main_drop_zh_cn);
					} else {
						setGuideResId(R.drawable.guide_main_drop_zh_tw);
					}

					addGuideImage();

					Message msg = _Channelhandler.obtainMessage();
					msg.what = R.id.menu_channel_list_expand;
					msg.arg1 = 1;
					_Channelhandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs a successful result for request codes 1 and 100; no state changes here.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Log.d("RESULT_OK", "RESULT_OK");
			}
			break;
		case 100:
			if (resultCode == RESULT_OK) {
				Log.d("RESULT_OK", "RESULT_OK");
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh_category_grid, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDeal = true;
		int itemid = item.getItemId();
		// Home opens MainActivity with the same "h" extra that the top-ten tile's icon uses.
		if (android.R.id.home == itemid) {
			Intent intent = new Intent(MainDragDropActivity.this, MainActivity.class);
			intent.putExtra("currrent_attr", "h");
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else if (R.id.menu_action_refresh == itemid) {
			// After a checkbox change, a refresh reloads the categories, whose success path also
			// refetches every tile's news. Otherwise only the current tiles' news is fetched
			// again. ISMODIFY is cleared in both cases.
			if (ISMODIFY) {
				try {
					UpdateChanelList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				updateAllNews();
			}
			ISMODIFY = false;
		} else if (R.id.switch_channel == itemid) {
			menu.toggle(true);
		} else {
			isDeal = super.onOptionsItemSelected(item);
		}
		return isDeal;
	}

	/**
	 * The grid adapter gets ChannelItem itself and _handler for taps inside tiles; the menu
	 * adapter gets MenuChannelItem and _Channelhandler for expand and check messages.
	 */
	private void initMenuChannelList() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		ChannelGridView = (CoolDragAndDropGridView) findViewById(R.id.coolDragAndDropGridView);
		channelAdapter = new DragDropAdapter(MainDragDropActivity.this, ChannelItem);
		ChannelGridView.setAdapter(channelAdapter);
		// Scrolling while dragging is delegated to the enclosing ScrollView.
		ChannelGridView.setScrollingStrategy(new SimpleScrollingStrategy(scrollView));
		ChannelGridView.setDragAndDropListener(this);
		ChannelGridView.setOnItemLongClickListener(this);
		ChannelGridView.setOnItemClickListener(this);
		channelAdapter.setHandler(_handler);

		ChannellistView = (CustomListView) findViewById(R.id.channel_list);
		// Parsing the cached JSON stores it again and fills MenuChannelItem with the submenus.
		ArrayList<ChannelList> list = getMenuListData(CustomApplication.GetMenuListJsonData());
		channelListAdapter = new MainMenu_list_Adapter(MainDragDropActivity.this, list, MenuChannelItem);
		channelListAdapter.setHandler(_Channelhandler);
		ChannellistView.setAdapter(channelListAdapter);
	}

	// Expands/collapses and checks entries of the channel menu
	@SuppressLint("HandlerLeak")
	Handler _Channelhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.menu_channel_list_expand:
				Log.d("times", "=========");
				// arg1 is an index into the adapter's current data; an index past its end is
				// ignored. A collapsed entry gets its children inserted, and an expanded one has
				// them removed.
				int position = msg.arg1;
				if (channelListAdapter.data.size() > position) {
					ChannelList datalist = channelListAdapter.data.get(position);
					boolean expanded = datalist.Expanded();
					Log.d("channelListAdapter", "Expanded" + datalist.Expanded());
					if (!expanded) {
						channelListAdapter.addChildListData(position);
					} else {
						channelListAdapter.removeChildListData(position);
					}
				}
				
				break;
			case R.id.menu_channel_list_checked:
				position = msg.arg1;
				if (channelListAdapter.getCount() > position) {
					ChannelList datalist = channelListAdapter.data.get(position);

					// msg.obj carries the new state as text; Boolean.parseBoolean treats anything
					// but "true" in any case as false. The flag is stored under the channel ID,
					// the key getChannelListData reads to choose tiles, and ISMODIFY defers the
					// grid reload to the next menu close or refresh.
					boolean check = Boolean.parseBoolean(msg.obj.toString());
					DataStore.InsertBoolean(datalist.ID(), check);
					datalist.setChecked(check);
					channelListAdapter.notifyDataSetChanged();
					ISMODIFY = true;
					Log.d("menu_channel_list_checked", "ISMODIFY");
				}
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the ID of the tapped view inside a tile, and arg1 is that tile's index
			// in ChannelItem, read before the switch.
			int position = msg.arg1;
			DragDropNews news = ChannelItem.get(position);
			Log.d("click-",""+msg.what);
			switch (msg.what) {
			case R.id.imageViewIcon:
				
				// The icon opens the whole channel. The two built-in tiles reopen MainActivity
				// with "h" or "c", the same values updateNewsByID sends as att; any other channel
				// goes by implicit intent with its ID and title.
				if(news.getID()==ConstParams.TopTenCateID){
					Intent intent = new Intent(MainDragDropActivity.this, MainActivity.class);
					intent.putExtra("currrent_attr", "h");
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}else if(news.getID()==ConstParams.EditorCateID){
					Intent intent = new Intent(MainDragDropActivity.this, MainActivity.class);
					intent.putExtra("currrent_attr", "c");
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}else{
					Intent intent = new Intent("com.caldadex.xfa.othernews");
					intent.putExtra("CateID", news.getID());
					intent.putExtra("CateName", news.getTitle());
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
				break;
			case R.id.textViewDescription:
				// The headline text opens the article that getTopTenListData loaded into the tile;
				// the top-ten tile also passes its TopTenID and TopTen=1 to ContentActivity.
				if(news.getID()==ConstParams.TopTenCateID){
					Intent intent = new Intent(MainDragDropActivity.this, ContentActivity.class);
					intent.putExtra("TopTenID", news.getTopTenID());
					intent.putExtra("NewsID", news.getNewsID());
					intent.putExtra("TopTen", 1);
					intent.putExtra("NewsTitle", news.getNewsTitle());
					intent.putExtra("Position", position);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}else{
					Intent intent = new Intent("com.caldadex.xfa.Content");
					intent.putExtra("NewsID", news.getNewsID());
					intent.putExtra("Position", position);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
				break;
			}
		}
	};

	public ArrayList<ChannelList> getMenuListData(String jsonData) {
		// The text is stored as the menu cache before parsing, so the next initMenuChannelList
		// reads whatever the last call got, even text that fails to parse, which yields an empty
		// list here.
		CustomApplication.SetMenuListJsonData(jsonData);
		ArrayList<ChannelList> list = new ArrayList<ChannelList>();

		ChannelList toptenChannel = new ChannelList();
		toptenChannel.setIcon(ConstParams.TOPTEN_IMAGE);
		toptenChannel.setTitle(getString(R.string.Menu_Channel_Top_Ten));
		toptenChannel.setHasChild(false);
		toptenChannel.setID(ConstParams.TopTenCateID);
		toptenChannel.setParentID("");
		toptenChannel.setLevel(0);

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonData);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return list;
		}

		// Each element of Data becomes a level-0 entry. A missing field in any element ends the
		// loop through the outer catch, keeping the entries parsed so far.
		try {
			JSONArray array = jsonObject.getJSONArray("Data");
			for (int j = 0; j < array.length(); j++) {
				JSONObject jsonObject2 = array.getJSONObject(j);

				ChannelList channellist = new ChannelList();
				channellist.setIcon(ConstParams.UrlWithWebsite(jsonObject2.getString("iconurl")));
				channellist.setTitle(jsonObject2.getString("typename"));
				channellist.setHasChild(false);
				channellist.setID(jsonObject2.getString("id"));
				channellist.setParentID(jsonObject2.getString("topid"));
				channellist.setLevel(0);
				// The entry is added before its submenu is read, so an element without
				// SubArctypeList still appears, just without children.
				list.add(channellist);
				try {
					JSONArray arraysub = jsonObject2.getJSONArray("SubArctypeList");
					if (arraysub != null && arraysub.length() > 0) {
						channellist.setHasChild(true);
						GetChannelItemList(channellist, 0, arraysub);
					}

				} catch (JSONException e) {
					// 出现异常
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Builds one parent's submenu: first an "all news" entry reusing the parent's icon, ID and
	 * parent ID with a title suffix, then one entry per child, all at level + 1. For example, a
	 * parent with two children gets three entries. A null or empty array stores nothing; after a
	 * child fails to parse, the entries read so far are still stored.
	 */
	private void GetChannelItemList(ChannelList channellist, int level, JSONArray array) {
		ArrayList<ChannelList> list = new ArrayList<ChannelList>();
		if (array == null || array.length() <= 0) {
			return;
		}
		Log.d("GetChannelItemList" + channellist.ID(), "" + array.length());
		try {
			if (array.length() > 0) {
				// all New
				ChannelList allnews = new ChannelList();
				allnews.setIcon(channellist.Icon());
				allnews.setTitle(channellist.Title() + getString(R.string.Customize_category_all_news));
				allnews.setHasChild(false);
				allnews.setID(channellist.ID());
				allnews.setParentID(channellist.ParentID());
				allnews.setLevel(level + 1);
				list.add(allnews);
				
			}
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
				Log.d("GetChannelItemList" + channellist.ID(), "add-" + channellistk.Title());

			}

		} catch (JSONException e) {
			// 出现异常
			e.printStackTrace();
		}
		MenuChannelItem.put(channellist.ID(), list);
		Log.d("GetChannelItemList" + channellist.ID(), "add-ChannelItem-" + channellist.ID());
	}

	/**
	 * Fetches the category tree with reid=2 and a 15-second timeout. Failure only logs, leaving
	 * the grid and menu as they were.
	 */
	private void UpdateChanelList() throws JSONException {
		Log.d("UpdateChanelList", "start");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15000);
		RequestParams p = new RequestParams();
		p.put("reid", 2);
		client.get(getApplicationContext(), ConstParams.CategoryUrl, p, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.d("MainDragDropActivity", "onSuccess" + new String(responseBody));

				// The same body is parsed twice. It is parsed first into the grid list (which
				// clears MenuChannelItem), then into the menu list (which refills
				// MenuChannelItem). This order has to stay.
				List<DragDropNews> list = getChannelListData(new String(responseBody));
				channelAdapter.setData(list);
				channelAdapter.notifyDataSetChanged();

				updateAllNews();

				ArrayList<ChannelList> Menulist = getMenuListData(new String(responseBody));
				channelListAdapter.data = Menulist;
				channelListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("MainDragDropActivity", "onFailure");
				if (responseBody != null) {
					Log.d("UpdateChanelList", new String(responseBody));
				}
			}
		});
	}

	public List<DragDropNews> getChannelListData(String jsonData) {
		// Clears both the grid list and the submenu map. getMenuListData must run after this
		// method so that MenuChannelItem is filled again.
		ChannelItem.clear();

		MenuChannelItem.clear();

		// The top-ten tile spans two cells, and the editor's-choice tile follows it; both are
		// added before any parsing, so they survive any bad reply.
		DragDropNews toptenChannel = new DragDropNews();
		toptenChannel.setID(ConstParams.TopTenCateID);
		toptenChannel.setOrderNo(0);
		toptenChannel.setTitle(getString(R.string.Menu_Channel_Top_Ten));
		toptenChannel.setSpans(2);
		ChannelItem.add(toptenChannel);
		
		DragDropNews editor = new DragDropNews();
		editor.setID(ConstParams.EditorCateID);
		editor.setOrderNo(1);
		editor.setTitle(getString(R.string.Menu_Channel_Editor_Choice));
		editor.setSpans(1);
		ChannelItem.add(editor);

		// ISINIT is stored only after the whole Data array parsed. A missing field in any element
		// ends the loop through the outer catch, so the next load still counts as the first.
		boolean isInit = DataStore.GetBoolean("ISINIT");// 是否初始化过

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonData);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A body that is not JSON leaves only the two built-in tiles.
			return ChannelItem;
		}
		try {
			JSONArray array = jsonObject.getJSONArray("Data");
			if (array != null && array.length() > 0) {
				for (int j = 0; j < array.length(); j++) {
					JSONObject jsonObject2 = array.getJSONObject(j);

					DragDropNews channellist = new DragDropNews();
					channellist.setTitle(jsonObject2.getString("typename"));
					channellist.setID(jsonObject2.getString("id"));
					channellist.setSpans(1);
					channellist.setOrderNo(jsonObject2.getInt("sortrank"));

					// After the first load, a top-level channel appears only when its stored flag
					// is true. On the first load, every channel is shown and marked true, so it
					// stays until unchecked.
					if (isInit) {
						boolean check = DataStore.GetBoolean(channellist.getID());
						if (check) {
							ChannelItem.add(channellist);
						}
					}
					if (!isInit) {
						ChannelItem.add(channellist);
						DataStore.InsertBoolean(channellist.getID(), true);
					}

					try {
						JSONArray arraysub = jsonObject2.getJSONArray("SubArctypeList");
						// Subchannels are read for every top-level channel, shown or not, and each
						// is added only when its own stored flag is true.
						GetChannelItemList(channellist.getID(), arraysub);
					} catch (JSONException e) {
						// 出现异常
						e.printStackTrace();
					}

				}
			}
			if (!isInit) {
				DataStore.InsertBoolean("ISINIT", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (ChannelItem != null) {
			// Orders come from onDropItem, which stores 100 plus the tile's index. A tile that was
			// never dropped reads -1 and gets its order number plus 200 instead, so top ten gets
			// 200 and editor's choice 201. Example: after a drop stored 100..104 for five tiles, a
			// newly checked channel with sortrank 3 gets 203 and sorts after them.
			int size = ChannelItem.size();
			for (int i = 0; i < size; i++) {
				DragDropNews news = ChannelItem.get(i);
				int orderno = DataStore.GetInt(this, news.getID());
				if (orderno == -1) {
					orderno = news.getOrderNo()+200;
				}
				news.setOrderNo(orderno);
			}
			
			SortList<DragDropNews> sortList = new SortList<DragDropNews>();  
			sortList.Sort(ChannelItem, "getOrderNo", "ASC");  

		}

		return ChannelItem;
	}

	/**
	 * Adds to the grid each child whose stored flag is true; it never writes MenuChannelItem,
	 * which getMenuListData refills afterwards, and parentid only labels the log line.
	 */
	private void GetChannelItemList(String parentid, JSONArray array) {
		if (array == null || array.length() <= 0) {
			return;
		}

		try {
			for (int k = 0; k < array.length(); k++) {
				JSONObject jsonObjectk = array.getJSONObject(k);
				DragDropNews channellistk = new DragDropNews();
				channellistk.setTitle(jsonObjectk.getString("typename"));
				channellistk.setID(jsonObjectk.getString("id"));
				channellistk.setSpans(1);
				channellistk.setOrderNo(jsonObjectk.getInt("sortrank"));

				boolean check = DataStore.GetBoolean(channellistk.getID());
				if (check) {
					ChannelItem.add(channellistk);
				}
			}

		} catch (JSONException e) {
			// 出现异常
			e.printStackTrace();
		}

		Log.d("GetChannelItemList" + parentid, "add-ChannelItem-" + parentid);
	}

	/**
	 * Replies may arrive in any order, and each one redraws the whole grid.
	 */
	private void updateAllNews() {
		if (ChannelItem != null) {
			// Sends one asynchronous request per grid item. Each reply writes back to that item
			// wherever it is then, or is dropped if a reload has replaced the item.
			int size = ChannelItem.size();
			for (int i = 0; i < size; i++) {
				DragDropNews news = ChannelItem.get(i);
				String id = news.getID();

				try {
					updateNewsByID(id, i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks for page 1 with 10 articles. The top-ten and editor's-choice IDs use TopTenUrl with att
	 * "h" or "c"; any other ID uses NewsListUrl with typeid. The tile object is captured now so
	 * the reply can find it by indexOf after drags or reloads.
	 */
	private void updateNewsByID(final String id, final int position) throws JSONException {
		final DragDropNews tile = ChannelItem.get(position);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setResponseTimeout(15000);
		client.setTimeout(15000);
		String url = ConstParams.NewsListUrl;
		RequestParams p = new RequestParams();
		//top 10
		if(id==ConstParams.TopTenCateID){
			p.put("att", "h");
			url = ConstParams.TopTenUrl;
		}else if(id==ConstParams.EditorCateID){
			p.put("att", "c");
			url = ConstParams.TopTenUrl;
		}else{
			p.put("typeid", id);
		}
		p.put("pageIndex", 1);
		p.put("pageSize", 10);

		client.get(getApplicationContext(), url, p, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				int at = ChannelItem.indexOf(tile);
				if (at >= 0) {
					List<DragDropNews> list = getTopTenListData(new String(responseBody), at, id);
					channelAdapter.setData(list);
					channelAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("GetTopTenList", "error");
				if (responseBody != null) {
					Log.d("GetTopTenList", new String(responseBody));
				}
			}
		});
	}

	// 接口获取头条
	public List<DragDropNews> getTopTenListData(String jsonData, int position, String typeid) {
		// Fills the tile at position from the first article in Data whose litpic URL is not empty,
		// taking its ID, title and picture. If no article has one, the first article gives the ID
		// and title, and the picture becomes a bundled drawable named dragdropnews_78 for top ten,
		// dragdropnews_83 for editor's choice, and dragdropnews_ plus the type ID otherwise. Only
		// index 0 also gets TopTenID.
		JSONObject jsonObject = null;
		Log.d("jsonObject2", jsonData);
		try {
			jsonObject = new JSONObject(jsonData);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A body that is not JSON leaves the tile as it was.
			return ChannelItem;
		}

		JSONArray array = null;
		try {
			array = jsonObject.getJSONArray("Data");
		} catch (JSONException e1) {
			e1.printStackTrace();

		}

		// A reply with no Data array, or an empty one, leaves the tile unchanged.
		try {
			if (array != null && array.length() > 0) {
			
					DragDropNews news = ChannelItem.get(position);
					String litpic = "";
					for (int j = 0; j < array.length(); j++) {
						JSONObject jsonObject2 = array.getJSONObject(j);
						litpic = ConstParams.UrlWithWebsite(jsonObject2.getString("litpic"));
						if (!"".equals(litpic) && !litpic.isEmpty()) {
							if(position==0){
								news.setTopTenID(jsonObject2.getString("id"));
							}
							news.setNewsID(jsonObject2.getString("id"));
							news.setNewsTitle(jsonObject2.getString("title"));
							news.setNewsUrl( litpic);
							news.setNewsTypeId(typeid);

							ChannelItem.set(position, news);
							break;
						}
					}
					// litpic holds the last value examined, so it is non-empty only when the loop
					// broke on a match; this test therefore means no article had a picture.
					if ("".equals(litpic) || litpic.isEmpty()) {
						JSONObject jsonObject2 = array.getJSONObject(0);
						if(position==0){
							news.setTopTenID(jsonObject2.getString("id"));
						}
						news.setNewsID(jsonObject2.getString("id"));
						news.setNewsTitle(jsonObject2.getString("title"));
						
						int resID=0;
						String picName = "";
						if (typeid.equals(ConstParams.TopTenCateID)) {
							picName = "dragdropnews_78";
						}else if(typeid == ConstParams.EditorCateID){
							picName = "dragdropnews_83";
						}
						else{
							picName = "dragdropnews_" + typeid;
						}
						resID = this.getDrawResourceID(picName);
						news.setNewsUrl( "drawable://" + resID);
						
						ChannelItem.set(position, news);
					}
					
				}

		} catch (JSONException e) {
			// 出现异常
			e.printStackTrace();
		}

		return ChannelItem;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Redraws the grid before the superclass step; ChannelItem is still empty until the
		// category reply arrives.
		channelAdapter.notifyDataSetChanged();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.d("onItemClick", "onItemLongClick " + arg2);
		// Any long press starts a drag; isDragAndDropEnabled decides whether that tile may move.
		// Returning false reports the long press as not consumed.
		ChannelGridView.startDragAndDrop();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only logs; the actions for a tile live in _handler.
		Log.d("onItemClick", "onItemClick " + arg2);
	}

	@Override
	public void onDragItem(int from) {
		// onDragItem and onDraggingItem only log; the list itself changes once, in onDropItem.
		Log.d("onDragItem", "from" + from);
	}

	@Override
	public void onDraggingItem(int from, int to) {
		Log.d("onDraggingItem", "to" + to);
	}

	@Override
	public void onDropItem(int from, int to) {
		// A drop in place stores nothing.
		if(from==to){
			return;
		}
		// Moves the tile and then stores 100 plus each tile's new index under its ID, so
		// getChannelListData restores this order. Example: in a five-tile grid, dropping index 3
		// onto 1 shifts the old 1 and 2 to 2 and 3, and the stored values are 100..104.
		ChannelItem.add(to, ChannelItem.remove(from));
		channelAdapter.notifyDataSetChanged();

		if (ChannelItem != null) {
			int size = ChannelItem.size()+100;
			for(int i=100; i<size; i++){
				DragDropNews news = ChannelItem.get(i-100);
				DataStore.InsertInt(this, news.getID(), i);
			}
		}
	}
	
	@Override
    public boolean isDragAndDropEnabled(int position) {
        // Do not allow to drag the first element:
        return position != 0;
    }

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only a press while it is closed finishes the activity.
		if (menu.isMenuShowing()) {
			menu.toggle(true);
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	 /**
	  * Looks up a drawable in this app's package by name; getIdentifier returns 0 when no resource
	  * matches.
	  */
	 public int  getDrawResourceID(String resourceName)  
	 {
		 //resourceName：这就是你的图片名称
		 int picid=0;
		 Resources res= getResources();
		 picid=res.getIdentifier(resourceName,"drawable", getPackageName());
		 return picid;
	 }
}
