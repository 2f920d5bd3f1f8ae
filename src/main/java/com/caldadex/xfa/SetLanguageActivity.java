/*
 * Shows a list of app languages and, when the user confirms, applies the chosen one across the app
 * and restarts the main screen. Tapping a row only changes the pending selection fields; the inner
 * adapter reads `selectedLanguageName` to draw the tick, so each tap redraws the list. On save,
 * `setLanguageConfig` copies the selection into `CustomApplication`'s shared static fields and
 * persists it through `DataStore`. It then switches the resource locale and rebuilds the
 * `ConstParams` URLs from strings read under that locale, before `restartTabMain` relaunches
 * `MainActivity` in a fresh task. Back and the home button leave without applying anything.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;

import java.util.Locale;

public class SetLanguageActivity extends Activity {

	/**
	 * Pending language code, one of the `arrLanguage` values, which the switch in
	 * `setLanguageConfig` maps to a `Locale`; it reaches `CustomApplication` only when the user
	 * saves.
	 */
	public String selectedLanguage;
	public String selectedLanguageName;

	LanguageListAdapter adapter  = null;
	
	/**
	 * Parallel arrays: index i of `arrLanguage` is the code for the display name at index i of
	 * `arrLanguageName`, and the click handler relies on that pairing.
	 */
	String[] arrLanguage = null;
	String[] arrLanguageName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_language);

		// 添加activity到列表，便于管理
		SysApplication.getInstance().addActivity(this);
		
		// 设置ActionBar
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setCustomView(R.layout.actionbar_title);
        actionBar.setDisplayShowCustomEnabled(true);
		
		// 设置标题
		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		tv.setText(getString(R.string.profile_language_setting));
		 
		ListView listView = (ListView) findViewById(R.id.list_view);

		//获取当前语言
		selectedLanguage = CustomApplication.Current_Language;
		selectedLanguageName = CustomApplication.Current_LanguageName;
		
		arrLanguage = CustomApplication.ArrayLanguage;
		arrLanguageName = CustomApplication.ArrayLanguageName;
		
		
		// The adapter is created only after `arrLanguageName` is assigned, because `getCount`
		// reads its length.
		adapter = new LanguageListAdapter(this);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				// One row position indexes both arrays, so code and name stay matched.
				selectedLanguage = arrLanguage[position];
				selectedLanguageName = arrLanguageName[position];
				
				// Redraws the rows so `getView` moves the tick to the newly chosen name.
				adapter.notifyDataSetChanged();
			}
		});
	 
	}

	// ActionBar菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 2 is the value `onOptionsItemSelected` tests to run the save path.
		MenuItem menuitem = menu.add(0, 2, 0, getString(R.string.Setting_fontsize_btn_ok));
		menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	// ActionBar菜单事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		// The home button returns `RESULT_CANCELED` with extra "setlanguage" = "cancel" and
		// applies nothing.
		if (android.R.id.home == itemid) {
			// 返回
			Intent intent = new Intent();
			intent.putExtra("setlanguage", "cancel");
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else if (2 == itemid) {
			// 保存
			try {
				
				// Runs first so that the `getString` calls below, and the restarted screens,
				// resolve strings under the new locale.
				setLanguageConfig();
				
				// For the visitor account, the shared user name is reloaded so it appears in the
				// new language.
				if(CustomApplication.LoginID.equalsIgnoreCase(getString(R.string.profile_Account_Visitors_ID)))
				{
					CustomApplication.UserName = getString(R.string.profile_Account_Visitors_Name);
				}
				
				restartTabMain();
			} catch (Exception e) {

			}

		}

		return true;

	}
	
	
	
	private void restartTabMain(){

		Intent intent=new Intent(this,MainActivity.class);
		
		// `NEW_TASK` together with `CLEAR_TASK` removes the existing activities, so every screen
		// is rebuilt with the new resource configuration.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
		
		startActivity(intent);
		finish();

	}

	

	
	

	// 保存参数
	private void setProfile() {

		DataStore.Insert(SetLanguageActivity.this, "language", CustomApplication.Current_Language);
		DataStore.Insert(SetLanguageActivity.this, "languageName", CustomApplication.Current_LanguageName);
		
	}

	private void setLanguageConfig() {// 语言配置
		
		// Commits the pending selection to shared state, then stores it under the keys "language"
		// and "languageName".
		CustomApplication.Current_Language = selectedLanguage;
		CustomApplication.Current_LanguageName=selectedLanguageName;
		
		DataStore.Insert(SetLanguageActivity.this, "language", CustomApplication.Current_Language);
		DataStore.Insert(SetLanguageActivity.this, "languageName", CustomApplication.Current_LanguageName);
		
	    //获取应用的Configuration对象   
	    Configuration config = getResources().getConfiguration();  
	    
	    //init a displayMetrics  
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    
	    // Only "EN", "SC" and "TC" are matched; any other code falls back to simplified Chinese.
	    switch(CustomApplication.Current_Language)
		{
			case "EN":
				config.locale = Locale.ENGLISH;
				Log.d("SetLanguage","config.locale = Locale.ENGLISH");
				break;
			case "SC":
				config.locale = Locale.SIMPLIFIED_CHINESE;
				Log.d("SetLanguage","config.locale = Locale.SIMPLIFIED_CHINESE");
				break;
			case "TC":
				config.locale = Locale.TRADITIONAL_CHINESE;
				Log.d("SetLanguage", "config.locale = Locale.TRADITIONAL_CHINESE");
				break;
			default:
				config.locale = Locale.SIMPLIFIED_CHINESE;
				Log.d("SetLanguage","config.locale = Locale.SIMPLIFIED_CHINESE");
				break;
		}
		
		//设置应用首选项语言
	    Locale.setDefault(config.locale);
		
		//更新资源配置 
	    getResources().updateConfiguration(config, dm);
	    
	    Log.d("SetLanguage", "Current_Language:"+CustomApplication.Current_Language+",Current_LanguageName:"+CustomApplication.Current_LanguageName);
		
	    
	    // Must follow `updateConfiguration`, since the URL parts are read as resource strings.
	    setInterfaceUrlData();
		
	}
	
	
	/**
	 * Each URL is a base string plus a path string, e.g. a base "A/" plus a path "b" gives "A/b";
	 * the account URL uses the member web root and all the others use the news web service base.
	 */
	private void setInterfaceUrlData()
	{
		
		String WebRoot = getString(R.string.XFA_Member_WebRoot);

		ConstParams.AccountUrl = WebRoot + getString(R.string.XFA_Member_AccountUrl);

		
		String NewsWebService = getString(R.string.XFA_News_WebService);
		
		ConstParams.TopTenUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_TopTen);
		ConstParams.CategoryUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_Category);
		ConstParams.CategoryNewsListUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_CategoryNewsList);
		ConstParams.NewsListUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_NewsList);
		ConstParams.PhotoGalleryUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_PhotoGallery);
		ConstParams.WeeklyNewsListUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_WeeklyNewsList);
		ConstParams.ADListUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_ADList);
		ConstParams.BreakingNewsUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_BreakingNews);
		ConstParams.QueryNewsListUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_QueryNewsList);
		
		ConstParams.RelatedNewsListUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_RelatedNewsList);
		ConstParams.CommentsListUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_CommentsList);
		
		ConstParams.NewsContentUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_NewsContent);
		
		ConstParams.CommentsUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_Comments);
		ConstParams.SendZanUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_SendZan);
		ConstParams.AppVersionUrl = NewsWebService + getString(R.string.XFA_News_WebService_Url_AppVersion);
		
	}
	
	@Override  
	public void onBackPressed() {  
		 // Finishing without `setResult` gives the caller `RESULT_CANCELED` with no data.
		 finish();
	     this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
  
	}

	public void onClick(View v) {
		// Reports `RESULT_OK` and closes without calling `setLanguageConfig`.
		setResult(RESULT_OK);
		finish();
	}

	
	/**
	 * Renders one row per entry in `arrLanguageName` and ticks the row whose name equals
	 * `selectedLanguageName`.
	 */
	public class LanguageListAdapter extends BaseAdapter {

		class ViewHolder {

			TextView	textViewLanguage;
			ImageView	imageViewTick;
		}

		private Context context;

		
		
		public LanguageListAdapter(Context ctx)
		{
			context = ctx;
		}

		public int getCount() {
			return arrLanguageName.length;
		}

		public Object getItem(int position) {

			return arrLanguageName[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row gets its child views cached in a `ViewHolder` tag; a recycled row reuses
			// them.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.language_item, null);
				
				holder.textViewLanguage = (TextView) convertView.findViewById(R.id.txtLanguage);
				holder.imageViewTick = (ImageView) convertView.findViewById(R.id.image_language_tick);
				
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Matching is by display name, not by code, so two identical names would both show the
			// tick.
			if (arrLanguageName[position].equals(selectedLanguageName)) {
				holder.textViewLanguage.setSelected(true);
				holder.imageViewTick.setImageResource(R.drawable.profile_fontsize_tick);
				holder.imageViewTick.setVisibility(View.VISIBLE);
			} else {
				// A recycled row may still carry the tick from another position, so the unselected
				// branch must clear it.
				holder.textViewLanguage.setSelected(false);
				holder.imageViewTick.setVisibility(View.GONE);
			}

			holder.textViewLanguage.setText(arrLanguageName[position]);
			return convertView;
		}
	};
	
}
