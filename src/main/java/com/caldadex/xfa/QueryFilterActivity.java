/*
 * Lets the user enter keywords and opens the news query screen with them. The action bar gets an
 * extra item with id 2. Home sets RESULT_CANCELED with "queryfilter" = "cancel" and finishes. Item
 * 2 starts the query screen with "queryfilter" = "ok" and the keywords under QUERY_KEYWORDS.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

public class QueryFilterActivity extends Activity {
	
	/**
	 * Extra key under which the typed keywords are sent to the query screen.
	 */
	public final static String QUERY_KEYWORDS = "KEYWORDS";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queryfilter);
		
		SysApplication.getInstance().addActivity(this);
		final ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		TextView tv = (TextView)findViewById(R.id.TopNews_Title);
		tv.setText(getString(R.string.Menu_swtich_query));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Id 2 is the value onOptionsItemSelected matches; the title is a fixed string, not a
		// resource.
		MenuItem menuItem = menu.add(0, 2, 0, "确定");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);        
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId(); 
		if (android.R.id.home == itemId){
			Intent intent = new Intent();
			intent.putExtra("queryfilter", "cancel");
			setResult(RESULT_CANCELED, intent);
			finish();
		} else if (2 == itemId) {
			EditText txtKeywords = (EditText) findViewById(R.id.txtKeywords);
			String keywords = txtKeywords.getText().toString();						
			Intent intent = new Intent("com.caldadex.xfa.querynews");
			intent.putExtra("queryfilter", "ok");
			intent.putExtra(QUERY_KEYWORDS, keywords);
			// Started without a result and without finishing, so this screen stays below the query
			// screen and shows again on return.
			startActivity(intent);			
		} else return super.onOptionsItemSelected(item);		
		return true;
	}

}
