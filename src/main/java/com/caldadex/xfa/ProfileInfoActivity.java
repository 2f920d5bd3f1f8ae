/*
 * Shows the profile and settings list and sends taps on its rows to other screens. onCreate first
 * fills each blank CustomApplication session field from DataStore. It clears the token when the
 * stored login time is empty or expired, then builds the rows from those shared fields. When a
 * child screen returns with request code 1 (only on RESULT_OK), 3 or 5, setProfile writes the
 * session back to DataStore with a fresh login time, and codes 3 and 5 also rebuild the rows.
 * Logout blanks the stored and in-memory credentials, finishes, and starts the package's launch
 * activity.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.xfa.adapter.ProfileInfoAdapter;
import com.caldadex.xfa.model.ProfileInfo;
import com.caldadex.xfa.update.UpdateManager;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;
import com.caldadex.xfa.util.FriendlyTime;

import java.util.ArrayList;

/**
 * Profile and settings screen. It shows one list of rows for account, password, register,
 * language, font size, about and logout, and it saves the session to DataStore when a child
 * screen returns.
 */
public class ProfileInfoActivity extends Activity {	
	/**
	 * Its data list is replaced in onActivityResult and read by position in the click listener, so
	 * positions always refer to the latest list from initProfileData.
	 */
	private ProfileInfoAdapter adapter;	
	/**
	 * Copied from CustomApplication.SETTING_FONT_SIZE_SELECTED each time initProfileData runs and
	 * sent as the "SelectedItem" extra to the font size screen.
	 */
	private String selectedFontsizeItem = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		SysApplication.getInstance().addActivity(this);		

		// ActionBar customize	
		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		
		TextView tv = (TextView)findViewById(R.id.TopNews_Title);
		tv.setText(getString(R.string.title_activity_profile));
		
		// Must run before initProfileData, because the rows read the CustomApplication fields that
		// initProfile loads from DataStore.
		initProfile();
		ArrayList<ProfileInfo> list = initProfileData();
	    adapter = new ProfileInfoAdapter(this.getApplicationContext(), list);
	    ListView listView = (ListView) findViewById(R.id.listViewProfile);
	    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    listView.setAdapter(adapter);
	    setListViewItemClick(listView);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
		case 1: // Login
			// A login saves the session and clears the LOGINING flag only on RESULT_OK; the rows
			// are not rebuilt here.
			if (resultCode == RESULT_OK)  {
				setProfile();
				CustomApplication.LOGINING = false;
			}
			break;
		// Request code 3 saves and rebuilds whatever the result code is, so the account row shows
		// the current name and email.
		case 3:
			setProfile();
			adapter.data = initProfileData();
		    adapter.notifyDataSetChanged();	    		 
			break;
		// Rebuilding also refreshes selectedFontsizeItem and the font size row description.
		// Request code 4, used by register and change password, goes to default and saves nothing.
		case 5: // Change FontSize		
			setProfile();
			adapter.data = initProfileData();
		    adapter.notifyDataSetChanged();	
			break;
		default:
			break;
		}		
	}
	
	private void setListViewItemClick(ListView listView){
		listView.setOnItemClickListener(new ListView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, int position,
	                long id) {  
	        	Intent intent;
	        	// Rows whose type matches no branch below, such as the account row of type
	        	// Profile, do nothing when tapped.
	        	ProfileInfo item = adapter.data.get(position);
				if(item != null){
					ProfileInfo.ItemTypes itemtype = item.getItemType();
					if (itemtype == ProfileInfo.ItemTypes.SwitchLanguage) {
						intent = new Intent("com.caldadex.xfa.setlanguage");
						startActivity(intent);					
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);					
					} else if (itemtype == ProfileInfo.ItemTypes.Register) {
						intent = new Intent("com.caldadex.xfa.register");
						startActivityForResult(intent, 4);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);						
					} else if (itemtype == ProfileInfo.ItemTypes.ChangePwd) {
						// Change password opens only while a token is held; after logout or an
						// expired login the token is empty and the tap does nothing.
						if(!CustomApplication.UserToken.equalsIgnoreCase("")){
							intent = new Intent("com.caldadex.xfa.changepassword");
							startActivityForResult(intent, 4);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					} else if (itemtype == ProfileInfo.ItemTypes.LogOut) {
						// Storage is cleared before finish and relaunch, so the relaunched screens
						// read the logged-out values.
						logoutProfile();
						finish(); // Close Profile Activity
						restartApplication();
					} else if (itemtype == ProfileInfo.ItemTypes.SetFontSize) {
						intent = new Intent("com.caldadex.xfa.setfontsize");
						intent.putExtra("SelectedItem", selectedFontsizeItem);
						startActivityForResult(intent, 5);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else if (itemtype == ProfileInfo.ItemTypes.Infomation) {
						// The About row starts an update check through UpdateManager instead of
						// opening a screen.
						UpdateManager manager = new UpdateManager(ProfileInfoActivity.this);
						manager.checkUpdate("1");
					}
				}
	        }
	    });
	}
	
	private void initProfile(){
		// A value already in memory wins; DataStore is read only for fields that are still empty.
		if (CustomApplication.LoginID.equals("")) CustomApplication.LoginID = DataStore.Get(this, "loginid");
		if (CustomApplication.UserToken.equals("")) CustomApplication.UserToken = DataStore.Get(this, "userToken");
		if (CustomApplication.UserName.equals("")) CustomApplication.UserName = DataStore.Get(this, "userName");
		if (CustomApplication.Email.equals("")) CustomApplication.Email = DataStore.Get(this, "email");
		if (CustomApplication.UserExpiredTime.equals("")) CustomApplication.UserExpiredTime = DataStore.Get(this, "userExpiredTime");
		
		String userLoginTime = DataStore.Get(this, "userLoginTime");
		
		// No stored login time, as after logoutProfile writes "", clears the token so a login is
		// required; otherwise FriendlyTime decides whether the saved time has expired.
		if(userLoginTime.equals("")){
			CustomApplication.UserToken = ""; //Pop Login
		} else {
			if(FriendlyTime.IsExpiredTime(this, userLoginTime)){
				Log.d("IsExpiredTime", userLoginTime);
				CustomApplication.UserToken = ""; //Pop Login
			}
		}
		
		Log.d("IsExpiredTime", userLoginTime);
		
		// Font settings use the same rule: they are loaded from DataStore only when blank.
		if(CustomApplication.SETTING_FONT_SIZE_SELECTED.equals("")) CustomApplication.SETTING_FONT_SIZE_SELECTED = DataStore.Get(this, ConstParams.SETTING_FONT_SIZE_SELECTED);
		if(CustomApplication.SETTING_FONT_SIZE.equals("")) CustomApplication.SETTING_FONT_SIZE = DataStore.Get(this, ConstParams.SETTING_FONT_SIZE);
		if(CustomApplication.SETTING_FONT_SIZE_HEIGHT.equals("")) CustomApplication.SETTING_FONT_SIZE_HEIGHT = DataStore.Get(this, ConstParams.SETTING_FONT_SIZE_HEIGHT);
	}
	 
	private void setProfile(){
		DataStore.Insert(this, "loginid", CustomApplication.LoginID);		
		DataStore.Insert(this, "userToken", CustomApplication.UserToken);
		DataStore.Insert(this, "userPassword", CustomApplication.UserPassword);
		DataStore.Insert(this, "userExpiredTime", CustomApplication.UserExpiredTime);
		DataStore.Insert(this, "userName", CustomApplication.UserName);
		// Each save stamps a new login time, so the next initProfile checks expiry against this
		// save, not the first login.
		DataStore.Insert(this, "userLoginTime", FriendlyTime.getDate());
		Log.d("setProfile", FriendlyTime.getDate());
		
		DataStore.Insert(this, ConstParams.SETTING_FONT_SIZE_SELECTED, CustomApplication.SETTING_FONT_SIZE_SELECTED);
		DataStore.Insert(this, ConstParams.SETTING_FONT_SIZE, CustomApplication.SETTING_FONT_SIZE);
		DataStore.Insert(this, ConstParams.SETTING_FONT_SIZE_HEIGHT, CustomApplication.SETTING_FONT_SIZE_HEIGHT);
	}
	
	@Override
	public void onBackPressed() {		
		// Back and the home button both close with the left-to-right slide, the reverse of the
		// slide used when opening child screens.
		finish();		
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		int itemId = item.getItemId();		
		if (android.R.id.home == itemId) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		} else {
			return super.onOptionsItemSelected(item);	
		}
	}
	
	private void logoutProfile(){
		// The stored login id is kept, so it remains in DataStore after logout, while the
		// in-memory LoginID is blanked below. Font settings are left untouched.
		DataStore.Insert(this, "loginid", CustomApplication.LoginID);
		DataStore.Insert(this, "userToken", "");
		DataStore.Insert(this, "userPassword", "");
		DataStore.Insert(this, "userLoginTime", "");
		DataStore.Insert(this, "userExpiredTime", "");
		DataStore.Insert(this, "userName", "");
		
		// Clear Background UserInfo
		CustomApplication.UserPassword = "";
		CustomApplication.UserToken = "";
		CustomApplication.UserExpiredTime = "";
		CustomApplication.UserName = "";		
		CustomApplication.LoginID = "";		
		Log.d("LogoutProfile", FriendlyTime.getDate());	
	}
	
	/**
	 * One Header instance is added four times as a separator, so changing it changes every
	 * separator.
	 */
	private ArrayList<ProfileInfo> initProfileData(){
		// The result has eleven entries: header, account, header, change password, register,
		// header, language, font size, about, header, logout. Click handling goes by item type,
		// not by position.
		ArrayList<ProfileInfo> lists = new ArrayList<ProfileInfo>();
		ProfileInfo Header = new ProfileInfo();
		Header.SetIsGroupHeader(true);
		Header.SetIsEnable(false);
		lists.add(Header);
		
		// Profile Info. Username
		ProfileInfo Account = new ProfileInfo();
		Account.setIcon(R.drawable.profile_account);
		// The account row is disabled and only shows the session's UserName and Email.
		Account.setUsername(CustomApplication.UserName);
		Account.setUserID(CustomApplication.Email);
		Account.SetIsEnable(false);
		Account.setItemType(ProfileInfo.ItemTypes.Profile);
		lists.add(Account);
		lists.add(Header);
		
		ProfileInfo changePwd = new ProfileInfo();
		changePwd.setIcon(R.drawable.profile_changepassword);
		changePwd.setTitle(getString(R.string.profile_ChangePassword));
		changePwd.SetIsEnable(true);
		changePwd.setItemType(ProfileInfo.ItemTypes.ChangePwd);
		lists.add(changePwd);
								
		ProfileInfo register = new ProfileInfo();
		register.setIcon(R.drawable.profile_register);
		register.setTitle(getString(R.string.profile_Account_Register));
		register.SetIsEnable(true);
		register.setItemType(ProfileInfo.ItemTypes.Register);
		lists.add(register);
		lists.add(Header);
						
		ProfileInfo language = new ProfileInfo();
		language.setIcon(R.drawable.profile_global);
		language.setTitle(getString(R.string.profile_language));
		language.SetIsEnable(true);
		language.setItemType(ProfileInfo.ItemTypes.SwitchLanguage);
		lists.add(language);

		ProfileInfo fontsize = new ProfileInfo();
		fontsize.setTitle(getString(R.string.Setting_fontsize_choose_size));
		fontsize.SetIsEnable(true);
		// Kept in the field so the font size row's tap can pass the same value to the chooser.
		selectedFontsizeItem = CustomApplication.SETTING_FONT_SIZE_SELECTED;
		fontsize.setDescription(selectedFontsizeItem);
		fontsize.setItemType(ProfileInfo.ItemTypes.SetFontSize);
		lists.add(fontsize);
				
		ProfileInfo version = new ProfileInfo();
		version.setIcon(R.drawable.profile_about);
		version.setTitle(getString(R.string.profile_about));
		version.SetIsEnable(true);
		version.setDescription(getVersion());
		version.setItemType(ProfileInfo.ItemTypes.Infomation);
		lists.add(version);
		lists.add(Header);
		
		ProfileInfo logout = new ProfileInfo();
		logout.setIcon(R.drawable.profile_signout);
		logout.setTitle(getString(R.string.profile_Logout));
		logout.SetIsEnable(true);
		logout.setItemType(ProfileInfo.ItemTypes.LogOut);
		lists.add(logout);		
		return lists;
	}
	
	private String getVersion() {
		// Returns the version label followed by a space and versionName, such as label plus "1.2";
		// any exception gives "".
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
			version = getString(R.string.profile_about_version) + " " + version;
		} catch (Exception e) {
			e.printStackTrace();
			version = "";
		}
		return version;
	}
	
	private void restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP is added to the package's launch intent before it is started, so the launch
		// activity is shown after this screen finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
