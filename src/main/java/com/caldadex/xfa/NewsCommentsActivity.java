/*
 * Shows a paged list of comments for one article and lets the user post a new one. Three request
 * methods post to the comments-list endpoint. GetTopTenList loads page 1 at creation and fills the
 * adapter itself. CustomListView_Reload (pull-to-refresh) asks for page 1, and
 * CustomListView_LoadMore asks for page NextPageIndex. Those two parse the reply with
 * getTopTenListData and pass it to mHandler, which replaces or appends adapter data, moves
 * NextPageIndex on only when arg1 is 0, and ends the list's refresh or load-more state.
 * SendComment posts to a separate endpoint and triggers a reload when the reply reports success.
 */
package com.caldadex.xfa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.caldadex.xfa.adapter.CommentsAdapter;
import com.caldadex.xfa.model.NewsComment;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class NewsCommentsActivity extends Activity {
	/**
	 * Message codes for mHandler: LOAD_DATA_FINISH appends a page, REFRESH_DATA_FINISH replaces
	 * the list, and BACK_TO_TOP_NEWS closes the activity.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int BACK_TO_TOP_NEWS= 12;
	
	private CustomListView listView = null;
	
	private CommentsAdapter commentsAdapter = null;
	/**
	 * Set to 2 after page 1 loads successfully and raised by 1 after each successful load-more.
	 * For example, after the first load it is 2, load-more asks for page 2, and success makes it
	 * 3.
	 */
	private int NextPageIndex = 1; // next time to get which page number.
	/**
	 * Sent as pageSize in every list request.
	 */
	private int currPageSize = 15; // each page has how many articles.
	private String NewsID = "0";
	private String CategoryID = "0";
	private final String EVENTID = "COMMENT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment);
		
		SysApplication.getInstance().addActivity(this);
		
		Intent intent = getIntent();
		// Both ids are replaced by the launching intent's extras, so a missing extra leaves the
		// field null rather than "0".
		NewsID = intent.getStringExtra("NewsID"); 
		CategoryID = intent.getStringExtra("CategoryID");
		
		ActionBar actionBar  = NewsCommentsActivity.this.getActionBar();
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		
		TextView newsTitle = (TextView)findViewById(R.id.TopNews_Title);
		newsTitle.setText(R.string.Title_Comments);
		newsTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listView is only assigned further down in onCreate. This still works because a
				// click can only arrive after onCreate returns.
				listView.smoothScrollToPosition(1);
			}
		});
		
		listView = (CustomListView) findViewById(R.id.listViewNews);
		ArrayList<NewsComment> comments = new ArrayList<NewsComment>();
		// The adapter starts empty; GetTopTenList fills it asynchronously.
		commentsAdapter = new CommentsAdapter(this,comments);
		listView.setAdapter(commentsAdapter);
				
		// load the first page of comments from http
		try {
			// The request is asynchronous, so the list settings below are in place before any
			// reply arrives.
			GetTopTenList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
			
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		initCustomListView();
		initCommentButton();
	}
	
	private void initCommentButton()
	{
		Button btnSendComments = (Button)(this.findViewById(R.id.Comments));
		btnSendComments.setOnClickListener( new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try {
					SendComment();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts the typed comment as a guest, along with the article and category ids. A reply counted
	 * as success clears the input and reloads page 1.
	 */
	private void SendComment() throws JSONException
	{
		final EditText text = (EditText)this.findViewById(R.id.editText_Comment);
		String comment = text.getText().toString().trim();
		// Text made only of whitespace trims to empty, so it is rejected with a toast and no
		// request is sent.
		if(comment.isEmpty())
		{
			Toast.makeText(getApplicationContext(), getString(R.string.Comments_isempty), Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("language", CustomApplication.Current_Language);
		// The analytics event is recorded before the post, so it is counted even when sending
		// fails.
		MobclickAgent.onEvent(this, EVENTID, map);
		
		//send by POST HTTP
		AsyncHttpClient client = new AsyncHttpClient();
		// Every request in this class uses the same 15-second connect and response timeouts.
		client.setResponseTimeout(15000);
		client.setTimeout(15000);
		RequestParams params = new RequestParams();
		params.put("aid", NewsID);
		params.put("typeid", CategoryID);
		params.put("username", this.getString(R.string.Comments_guest));
		params.put("arctitle","");
		params.put("mid", 1);
		params.put("ftype", "feedback");
		params.put("msg", comment);
		client.post(getApplicationContext(), ConstParams.CommentsUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){ 
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	//hide softkeyboard
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	if(imm!=null)
            	{
            		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            	}
            	
            	// Success is judged by the substring "true" anywhere in the body. A 200 reply
            	// without it still shows the failure toast.
            	if( (new String(response)).contains("true"))
            	{
            		text.setText("");
            		try {
            			// Reloads page 1 so the new comment appears; on success this also resets
            			// NextPageIndex to 2.
            			CustomListView_Reload();
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            	else
            	{
            		Toast.makeText(getApplicationContext(), NewsCommentsActivity.this.getString(R.string.Comments_Send_Fail), Toast.LENGTH_SHORT).show();
            	}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable e) {
            	if(errorResponse!=null)
            	{
            		Log.d("GetTopTenList",new String(errorResponse));
            	}
            	Toast.makeText(getApplicationContext(), NewsCommentsActivity.this.getString(R.string.Comments_Send_Fail), Toast.LENGTH_SHORT).show();
            }
		});
	}
	
	private void initCustomListView() {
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
	 * Re-fetches page 1 for pull-to-refresh and reports back through mHandler as
	 * REFRESH_DATA_FINISH.
	 */
	private void CustomListView_Reload() throws JSONException
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setResponseTimeout(15000);
		client.setTimeout(15000);
		RequestParams params = new RequestParams();
		params.put("aid", NewsID);
		params.put("pageIndex", 1);
		params.put("pageSize", currPageSize);
		// A random noCache value makes each request body different from the last.
		params.put("noCache", Math.random());
		client.post(getApplicationContext(), ConstParams.CommentsListUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){ 
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	Log.d("GetTopTenList",new String(response));
            	// An unparseable body gives an empty list, which is still sent with arg1 0 and so
            	// clears the shown comments.
            	ArrayList<NewsComment> news = getTopTenListData(new String(response));
            	Message _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, news);
            	_Msg.arg1 = 0;
                mHandler.sendMessage(_Msg);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable e) {
            	Log.d("GetTopTenList","error");
            	if(errorResponse!=null)
            	{
            		Log.d("GetTopTenList",new String(errorResponse));
            	}
            	// On failure the adapter's own list is sent back, so the handler reassigns the
            	// same list and nothing visible changes. arg1 -1 leaves NextPageIndex alone.
            	Message _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, commentsAdapter.data);
            	_Msg.arg1 = -1;
                mHandler.sendMessage(_Msg);
            }
		});
	}
	
	/**
	 * Fetches page NextPageIndex and reports back as LOAD_DATA_FINISH, where the items are
	 * appended.
	 */
	private void CustomListView_LoadMore() throws JSONException
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setResponseTimeout(15000);
		client.setTimeout(15000);
		RequestParams params = new RequestParams();
		params.put("aid", NewsID);
		params.put("pageIndex",NextPageIndex );
		params.put("pageSize", currPageSize);
		params.put("noCache", Math.random());
		client.post(getApplicationContext(), ConstParams.CommentsListUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){ 
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	Log.d("GetTopTenList","CustomListView_LoadMore" + new String(response));
            	ArrayList<NewsComment> news = getTopTenListData(new String(response));
            	Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH, news);
            	_Msg.arg1 = 0;
                mHandler.sendMessage(_Msg);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable e) {
            	Log.d("GetTopTenList","error");
            	if(errorResponse!=null)
            	{
            		Log.d("GetTopTenList",new String(errorResponse));
            	}
            	// nothing new to append on failure
            	Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH, new ArrayList<NewsComment>());
            	// With arg1 -1 the page index is not advanced, so the next load-more asks for the
            	// same page again.
            	_Msg.arg1 = -1;
                mHandler.sendMessage(_Msg);
            }
		});
	}
	
	@Override
	public void onBackPressed() {
		ExitActivity();
	}
	/**
	 * Closes with a slide-right animation. It is used by the back key, the action-bar home button
	 * and BACK_TO_TOP_NEWS.
	 */
	private void ExitActivity()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so only the action-bar home button acts as a menu
		// entry.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		int itemid = item.getItemId();
		if(android.R.id.home == itemid)
		{
			ExitActivity();
			ret = true;
		}
		else
		{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	/**
	 * Initial load of page 1. Unlike the reload, it writes to the adapter directly in the
	 * callback. An empty result shows a "no comment" toast and leaves NextPageIndex at 1.
	 */
	private void GetTopTenList() throws JSONException {
		Log.d("GetTopTenList","start");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setResponseTimeout(15000);
		client.setTimeout(15000);
		RequestParams params = new RequestParams();
		params.put("aid", NewsID);
		params.put("pageIndex", 1);
		params.put("pageSize", currPageSize);
		client.post(getApplicationContext(), ConstParams.CommentsListUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){ 
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	Log.d("GetTopTenList",new String(response));
            	ArrayList<NewsComment> news = getTopTenListData(new String(response));
            	if(news!=null && news.size()>0)
            	{
            		commentsAdapter.data = news;
            		commentsAdapter.notifyDataSetChanged();
            		NextPageIndex = 2;
            	}
            	else
            	{
            		Toast.makeText(getApplicationContext(), NewsCommentsActivity.this.getString(R.string.Comments_no_comment), Toast.LENGTH_SHORT).show();
            	}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable e) {
            	Log.d("GetTopTenList","error");
            	if(errorResponse!=null)
            	{
            		Log.d("GetTopTenList",new String(errorResponse));
            	}
            	// After a failed first load, load-more starts from page 1.
            	NextPageIndex = 1;
            }
		});
	}

	/**
	 * Expects an object whose "Data" array holds objects with aid, id, msg, dtime and username. It
	 * never returns null: bad JSON or a missing "Data" gives an empty list. A bad entry ends the
	 * loop but keeps the entries parsed before it, so a three-item array whose second item lacks
	 * "msg" yields one comment.
	 */
	public ArrayList<NewsComment> getTopTenListData(String jsonData) {
		ArrayList<NewsComment> topTenList = new ArrayList<NewsComment>();
		Log.d("jsonObject2", jsonData);
		JSONObject jsonObject2 = null;
		try {
			jsonObject2 = new JSONObject(jsonData);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return topTenList;
		}
		JSONArray dataArray = null;
		try {
			dataArray = jsonObject2.getJSONArray("Data");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return topTenList;
		}
		try {
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject newObject = dataArray.getJSONObject(i);
				NewsComment news = new NewsComment();
				news.setNewsID(newObject.getString("aid"));
				news.SetID(newObject.getString("id"));
				news.SetComment(newObject.getString("msg"));
				news.setCreateTime(newObject.getString("dtime"));
				news.setCreator(newObject.getString("username"));
				topTenList.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topTenList;
	}

	/**
	 * Created with the looper of the thread that builds the activity. It applies results from the
	 * refresh and load-more callbacks to the adapter and list view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (commentsAdapter != null) {
					// Appends to the current list in place. On failure obj is an empty list, so
					// only the load-more state is ended.
					commentsAdapter.data.addAll((ArrayList<NewsComment>) msg.obj);
					commentsAdapter.notifyDataSetChanged();	
				}
				Log.d("msg.arg1",msg.arg1+"");
				if(msg.arg1==0)
				{
					NextPageIndex += 1; //the load operation succeed, next show next page of data.
				}
				listView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				if (commentsAdapter != null) {
					// Replaces the adapter's list reference with the parsed page 1.
					commentsAdapter.data = (ArrayList<NewsComment>) msg.obj;
					commentsAdapter.notifyDataSetChanged();
				}
				if(msg.arg1==0)
				{
					NextPageIndex = 2;//the load operation succeed, next show page 2 of data.
				}
				listView.onRefreshComplete();
				break;
			case BACK_TO_TOP_NEWS:
				ExitActivity();
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
