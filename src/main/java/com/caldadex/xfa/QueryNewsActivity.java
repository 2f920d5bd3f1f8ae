/*
 * Runs a keyword news search screen: keywords from the search menu item or an incoming intent are
 * posted with a page index and page size to the query URL, and getNewsListData parses the JSON
 * reply into NormalNews rows for the adapter. A first search replaces the list directly in its
 * HTTP callback, while pull-to-refresh and load-more hand their results to mHandler, which
 * replaces or appends rows, moves NextPageIndex and closes the list's indicator. NextPageIndex is
 * the shared paging state: each successful page-1 load sets it to 2 and each successful load-more
 * raises it by one. Tapping a row opens one of three detail screens by category, and a like
 * reported back raises that row's count.
 */
package com.caldadex.xfa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.caldadex.xfa.adapter.QueryNewsAdapter;
import com.caldadex.xfa.model.NormalNews;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class QueryNewsActivity extends Activity {

	/**
	 * Handler codes that open MainActivity on the top news or editor's choice tab; they share one
	 * switch with LOAD_DATA_FINISH and REFRESH_DATA_FINISH, so all four values must stay distinct.
	 */
	private static final int BACK_TO_TOP_NEWS=12;
	private static final int BACK_TO_EDITOR_CHOICE=13;
	
	private SlidingMenu menu;
	private EditText txtKeywords;
	
	private int mCount = 10;
	private  CustomListView listView = null;
	private  QueryNewsAdapter newsAdapter = null;
	/**
	 * Next page to request on load-more: starts at 1 and becomes 2 after any successful page-1
	 * load.
	 */
	private int NextPageIndex = 1; 
	/**
	 * Page size sent with every request, whether first search, refresh or load-more.
	 */
	private int currPageSize=10;
	private String CategoryID="0";
	/**
	 * Set from the tapped row and forwarded to whichever detail screen opens.
	 */
	private String CategoryName="";
	/**
	 * Shared by all three request builders; it is filled from the text field on search or from the
	 * KEYWORDS extra in onNewIntent.
	 */
	private String keywords="";
	
	private final String EVENTID = "SEARCH";
	
	//加载指定数据类型
	private static final int LOAD_DATA_FINISH = 10;
	//刷新指定数据类型
	private static final int REFRESH_DATA_FINISH = 11;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what)
			{
			     case LOAD_DATA_FINISH:
			     {
			    	 if(newsAdapter!=null){
			    		 // Appends the page; after a failed load the list is empty, so no rows
			    		 // change, but the load-more footer is still closed below.
			    		 newsAdapter.data.addAll((ArrayList<NormalNews>)msg.obj);
			    		 newsAdapter.notifyDataSetChanged();
			    	 }
			    	 Log.d("msg.arg1",msg.arg1+"");
			    	 // Only a successful page advances the index, so after a failure the next
			    	 // load-more asks for the same page again; for example, if page 3 fails,
			    	 // NextPageIndex stays 3.
			    	 if(msg.arg1==0)
			    	 {
			    		 NextPageIndex++;
			    	 }
			    	 listView.onLoadMoreComplete();	 
	     	          break;
			     }
			     case REFRESH_DATA_FINISH:
			     {
			    	 if(newsAdapter!=null){
			    		 // On failure the message carries the adapter's own current list, so this
			    		 // reassignment leaves the rows as they were.
			    		 newsAdapter.data=(ArrayList<NormalNews>)msg.obj;
			    		 newsAdapter.notifyDataSetChanged();
			    	 }
			    	 if(msg.arg1==0)
			    	 {
			    		 // Page 1 was just loaded, so the next load-more must request page 2.
			    		 NextPageIndex = 2;
			    	 }
			    	 listView.onRefreshComplete();
	     	          break;
			     }
			     case BACK_TO_TOP_NEWS:
			     {
					// "h" opens top news, "c" the editor's choice.
					Intent intent = new Intent(QueryNewsActivity.this,
							MainActivity.class);
					intent.putExtra("currrent_attr", "h");
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);// 设置切换动画;
					break;
			     }
			     case BACK_TO_EDITOR_CHOICE:
			    {
			    	Intent intent_editor = new Intent(QueryNewsActivity.this,
							MainActivity.class);
			    	intent_editor.putExtra("currrent_attr", "c");
					startActivity(intent_editor);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);// 设置切换动画;
					break;
			    }
			}
		};
	};
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_other_news);
	    SysApplication.getInstance().addActivity(this);
		
	    ActionBar actionBar = getActionBar();
	    actionBar.setCustomView(R.layout.actionbar_queryfilter);
		actionBar.setDisplayShowCustomEnabled(true);
							
		txtKeywords=(EditText)findViewById(R.id.txtKeywords);
		// Tapping the title opens the filter screen.
		findViewById(R.id.TopNews_Title).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(QueryNewsActivity.this, QueryFilterActivity.class));
			}
		});
				 
		listView = (CustomListView) this.findViewById(R.id.listViewNews);   
		ArrayList<NormalNews> list = new ArrayList<NormalNews>();
		this.newsAdapter = new QueryNewsAdapter(QueryNewsActivity.this, list);    
        listView.setAdapter(newsAdapter);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setMoveToFirstItemAfterRefresh(true);
        // The list stays hidden until a search or an incoming intent makes it visible.
        listView.setVisibility(View.GONE);
        setListViewItemClick();
        
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		initCustomListView();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Only a finger-down decides whether to hide the keyboard: if the focused view is an
	    // EditText and the touch lands outside it, the keyboard closes, and the event still goes
	    // on to super so the tapped view receives it.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isShouldHideInput(v, ev)) {

	            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            if (imm != null) {
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	    // 必不可少，否则所有的组件都不会有TouchEvent了
	    if (getWindow().superDispatchTouchEvent(ev)) {
	        return true;
	    }
	    // A touch that no view in the window consumed falls back to the activity's own
	    // onTouchEvent.
	    return onTouchEvent(ev);
	}
	
	/**
	 * Returns true only when v is an EditText and the touch lies outside its rectangle in the
	 * window; null or any other view gives false. The bounds are strict, so a touch exactly on an
	 * edge counts as outside. For example, a field at left 20, top 100, width 300, height 50 spans
	 * x 20 to 320 and y 100 to 150; a touch at (150, 120) returns false, one at (150, 200) returns
	 * true.
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {
	    if (v != null && (v instanceof EditText)) {
	        int[] leftTop = { 0, 0 };
	        //获取输入框当前的location位置
	        v.getLocationInWindow(leftTop);
	        int left = leftTop[0];
	        int top = leftTop[1];
	        int bottom=top+v.getHeight();
	        int right=left+v.getWidth();
	        if (event.getX() > left && event.getX() < right
	                && event.getY() > top && event.getY() < bottom) {
	            // 点击的是输入框区域，保留点击EditText的事件
	            return false;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}

	
	private void setListViewItemClick()
	{
	     listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				   // List positions run one ahead of adapter indices, so position 1 maps to data
				   // index 0; that adjusted index is also what each detail screen receives as
				   // Position.
				   NormalNews news=QueryNewsActivity.this.newsAdapter.data.get(position-1);
			       CategoryName=news.CategoryName();
			       Log.d("PHOTO_GALLERY_ID",news.CategoryID());
			       // Category id 81 opens the photo gallery screen with the row's id and title.
			       if("81".equalsIgnoreCase(news.CategoryID()))
			       {
			    	   Log.d("PHOTO_GALLERY_ID 1",news.CategoryID());
			    	   //进入图片文章列表页面
			    	   Intent intent = new Intent(QueryNewsActivity.this,PhotoGalleryActivity.class);
			    	   intent.putExtra("PhotoID",news.ID());
			    	   intent.putExtra("Position",position-1);
			    	   intent.putExtra("CategoryName",CategoryName);
			    	   intent.putExtra("NewsTitle",news.NewsTitle());
			    	   startActivity(intent);
			       }
			       else if("26".equalsIgnoreCase(news.CategoryID()))
			       {
			    	   // Category id 26 goes to the weekly screen, which takes its own extra
			    	   // names, WeeklyID and WeeklyTitle.
			    	   Log.d("WEEKLY_CATEGORYID 1",news.CategoryID());
			    	   //进入周报文章列表页面
			    	   Intent intent = new Intent(QueryNewsActivity.this,WeeklyNewsActivity.class);
			    	   intent.putExtra("WeeklyID",news.ID());
			    	   intent.putExtra("Position",position-1);
			    	   intent.putExtra("CategoryName",CategoryName);
			    	   intent.putExtra("WeeklyTitle",news.NewsTitle());
			    	   startActivity(intent);
			       }
			       else
			       {
			    	   Intent intent = new Intent(QueryNewsActivity.this, QueryNewsContentActivity.class);				   
					   intent.putExtra("NewsID", news.ID());
					   intent.putExtra("Position", position-1);
					   intent.putExtra("CategoryName",CategoryName);
					   // Only this branch waits for a result; request code 100 is what
					   // onActivityResult matches to raise the like count.
					   startActivityForResult(intent, 100);
			       }
			    	   				   
				}
			});
	}
	
	private void initCustomListView() {
		
		// Both listeners delegate to the request builders and only print any JSONException those
		// methods declare.
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				try {
					customListView_Reload();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				try {
					customListView_LoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Re-requests page 1 for the current keywords and hands the outcome to mHandler as
	 * REFRESH_DATA_FINISH, which replaces the rows, resets paging and closes the refresh header.
	 */
	private void customListView_Reload() throws JSONException
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// Connect and response timeouts are both 15000 ms, as in the other two request builders.
		client.setResponseTimeout(15000);
	    client.setTimeout(15000);    
	    RequestParams param = new RequestParams();
	    
	    param.put("keywords", keywords);
	    param.put("pageIndex", 1);
	    param.put("pageSize", currPageSize);
	    
		client.post(getApplicationContext(), ConstParams.QueryNewsListUrl,param, new AsyncHttpResponseHandler() {
   		    @Override
   		    public void onStart() {
   		        // called before request is started   		        
   		    }
   		    @Override
   		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
   		        // response is the result of the request   		        
   		    	Log.d("GetTopTenList",new String(response));
   		    	ArrayList<NormalNews> list=getNewsListData(new String(response));
   		    	
   		    	Message _Msg=mHandler.obtainMessage(REFRESH_DATA_FINISH, list);
   		    	_Msg.arg1=0;
				mHandler.sendMessage(_Msg);
   		    }

   		    @Override
   		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
   		        Log.d("GetTopTenList","error");
   		    	if(errorResponse!=null) Log.d("GetTopTenList",new String(errorResponse));
   		    	
				// Sends back the list already shown, with arg1 -1, so a failed refresh keeps both
				// the rows and the page index.
				Message _Msg=mHandler.obtainMessage(REFRESH_DATA_FINISH, QueryNewsActivity.this.newsAdapter.data);
				_Msg.arg1=-1;
				mHandler.sendMessage(_Msg);
   		    }
   		});
		
	}
	
	/**
	 * Requests the page held in NextPageIndex with the same keywords and page size; mHandler
	 * appends the result.
	 */
	private void customListView_LoadMore() throws JSONException
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setResponseTimeout(15000);
	    client.setTimeout(15000);    
	    RequestParams param = new RequestParams();
	    JSONObject  jsonObject=new JSONObject();
	    param.put("keywords", keywords);
	    param.put("pageIndex", NextPageIndex);
	    param.put("pageSize", currPageSize);
	    
	    
		client.post(getApplicationContext(), ConstParams.QueryNewsListUrl,param, new AsyncHttpResponseHandler() {
   		    @Override
   		    public void onStart() {
   		        // called before request is started
   		    	
   		    }
   		    @Override
   		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
   		        // response is the result of the request
   		    	Log.d("GetTopTenList","CustomListView_LoadMore"+new String(response));
   		    	ArrayList<NormalNews> list=getNewsListData(new String(response));
   		    	Message _Msg=mHandler.obtainMessage(LOAD_DATA_FINISH, list);
   		    	_Msg.arg1=0;
				mHandler.sendMessage(_Msg);
   		    }

   		    @Override
   		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
   		        Log.d("GetTopTenList","error");
   		    	if(errorResponse!=null) Log.d("GetTopTenList",new String(errorResponse));
   		    	// An empty list with arg1 -1 lets the handler close the footer without adding rows
   		    	// or advancing the page.
   		    	Message _Msg=mHandler.obtainMessage(LOAD_DATA_FINISH, new ArrayList<NormalNews>());
   		    	_Msg.arg1=-1;
				mHandler.sendMessage(_Msg);	 
   		    }

   		});
	}
	

	
	/**
	 * The caller sees the "queryfilter" extra with a cancelled code. The transition is set
	 * after finish so that it applies to this exit.
	 */
	private void exitActivity()
	{
		Intent intent = new Intent();
		intent.putExtra("queryfilter", "ok");
		
		setResult(RESULT_CANCELED, intent);
		
		finish();		
		overridePendingTransition(R.anim.push_up_in,
				R.anim.push_up_out);// 设置切换动画
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves through exitActivity, so the caller gets the same cancelled result as with
		// the Home button.
		exitActivity();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	     super.onCreateOptionsMenu(menu);
		
		// Item id 2 is the search action that onOptionsItemSelected checks for; it is always shown
		// in the action bar.
		MenuItem menuItem=menu.add(0, 2, 0,getString(R.string.Menu_swtich_query));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem  item) {
	    boolean result = true;
	    
	    int itemid=item.getItemId();
	 
	    if (R.id.switch_channel==itemid) {
	    	if(menu!=null)
	    		menu.toggle(true);
	    }
	    else if(android.R.id.home==itemid)
	    {
	    	exitActivity();
	    }
	    else if(2==itemid)
	    {
	    	// Keywords are read from the action bar field on each press; an empty string stops
	    	// with a toast and sends no request.
	    	keywords=txtKeywords.getText().toString();
	    	if(keywords.equals(""))
	    	{
	    		Toast.makeText(getApplicationContext(),
			        		getString(R.string.QueryNews_Keywords_Empty), Toast.LENGTH_LONG).show();
	    	}
	    	else
	    	{
	    		// 友盟统计（查询）
	    		HashMap<String, String> map = new HashMap<String, String>();
 				// The analytics event records the current language with each non-empty search.
 				map.put("language", CustomApplication.Current_Language);
 				MobclickAgent.onEvent(QueryNewsActivity.this, EVENTID, map);
	    		
	    	    InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	    if (imm.isActive()) 
	    	       imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//关键方法
	    	    // The list is shown before the request so results appear as soon as the callback
	    	    // fills the adapter.
	    	    listView.setVisibility(View.VISIBLE);
	    		try {
					getNewsList();
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
	    	}
	    	
	    }
	    else {
	        result = super.onOptionsItemSelected(item);
	    }
	             
	    return result;
	}
	
	/**
	 * Starts a fresh search for page 1. Unlike a refresh, its callbacks update the adapter
	 * directly instead of going through mHandler, and they call neither of the list's completion
	 * methods.
	 */
	private void getNewsList() throws JSONException
	{
		Log.d("getNewsList","start");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setResponseTimeout(15000);
	    client.setTimeout(15000);    
	    RequestParams param = new RequestParams();
	    
	    param.put("keywords", keywords);
	    param.put("pageIndex", 1);
	    param.put("pageSize", currPageSize);
	    
		client.post(getApplicationContext(), ConstParams.QueryNewsListUrl,param, new AsyncHttpResponseHandler() {
   		    @Override
   		    public void onStart() {
   		        // called before request is started   		        
   		    }
   		    @Override
   		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
   		        // response is the result of the request   		        
   		    	Log.d("GetTopTenList",new String(response));
   		    	ArrayList<NormalNews> list=getNewsListData(new String(response));
   		    	newsAdapter.data=list;
   		    	newsAdapter.notifyDataSetChanged();
   		    	// Page 1 is now shown, so load-more continues from page 2.
   		    	NextPageIndex=2;
   		    }
   		    @Override
   		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
   		        Log.d("GetTopTenList","error");
   		    	if(errorResponse!=null) Log.d("GetTopTenList",new String(errorResponse));
   		    	// After a failed first search nothing is shown, and the next load-more asks for
   		    	// page 1 again.
   		    	newsAdapter.data=new ArrayList<NormalNews>();
   		    	newsAdapter.notifyDataSetChanged();
   		    	NextPageIndex=1;
   		    }
   		});
	}


	/**
	 * Parses the reply into rows and never throws: each stage catches its own JSONException and
	 * returns what it has so far. Text that is not a JSON object, or an object without a Data
	 * array, gives an empty list. Fields are read with getString, so an item missing any of the
	 * nine keys ends the loop; for example, with three items where the second lacks litpic, only
	 * the first is returned.
	 */
	public ArrayList<NormalNews> getNewsListData(String jsonData)
	{
		ArrayList<NormalNews> list= new ArrayList<NormalNews>();
		JSONObject  jsonObject=null;
		Log.d("jsonObject2",jsonData);
		try {
			jsonObject=new JSONObject(jsonData);
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		JSONArray array=null;
		try {
			if(jsonObject!=null)
				array=jsonObject.getJSONArray("Data");
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		
		try{
			if(array!=null&&array.length()>0)
			{
				for (int j = 0; j < array.length(); j++) {
					JSONObject jsonObject2 = array.getJSONObject(j);
					NormalNews news=new NormalNews();
					news.SetCategoryID(jsonObject2.getString("typeid"));
					news.SetCategoryName(jsonObject2.getString("typename"));
					news.SetID(jsonObject2.getString("id"));
					news.SetKeywords(jsonObject2.getString("keywords"));
					news.setNewsTitle(jsonObject2.getString("title"));
					news.setNewsPic(ConstParams.UrlWithWebsite(jsonObject2.getString("litpic")));
					news.setNewsPubTime(jsonObject2.getString("pubdate"));
					// goodpost is stored through setNewsLikes, the same setter onActivityResult
					// uses to write back the raised count.
					news.setNewsLikes(jsonObject2.getString("goodpost"));
					news.SetNewsAbstract(jsonObject2.getString("description"));
					 
					list.add(news);
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				Log.d("RESULT_OK", "RESULT_OK");
				// The article was liked there: raise this row's like count by one.
				int position=data.getIntExtra("Position", -1);
				NormalNews news=newsAdapter.data.get(position);
				// Position arrives as the adapter index because the click handler already
				// subtracted one. The count is kept as text, so it is parsed, raised and written
				// back; for example, "7" becomes "8".
				int likes=Integer.parseInt(news.NewsZanCount());
				likes+=1;
				news.setNewsLikes(String.valueOf(likes));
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
		// Keywords from the KEYWORDS extra replace any typed search; the list is then shown and
		// page 1 is reloaded through the refresh path.
		keywords=intent.getStringExtra("KEYWORDS");
		TextView tv = (TextView) this.findViewById(R.id.TopNews_Title);
		tv.setText(getString(R.string.Menu_swtich_query));
		listView.setVisibility(View.VISIBLE);
		// setIntent makes later getIntent calls return this intent instead of the one that first
		// started the activity.
		setIntent(intent); 
                                // 必须要调用这句
		if(menu!=null&&menu.isShown())
		{
			// An open sliding menu is closed so the reloaded results are in view.
			menu.toggle();
		}
		
		try {
			customListView_Reload();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics agent is told each time this screen
		// comes to the front and each time it leaves.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
