/*
 * Shows the sign-in screen: it picks a UI language and applies it before the layout is inflated,
 * fills in the last saved account and password, and signs in again on its own when a saved token
 * exists. A sign-in posts the form fields to ConstParams.AccountUrl. The response body goes to
 * getUserLoginData, which turns loginStatus into an alert or, on status 1, copies the account into
 * CustomApplication statics, saves them with setProfile, sends a login log and replaces the task
 * with MainActivity. The chosen language lives in CustomApplication.Current_Language and is shared
 * by onCreate, the spinner listener and setLanguageConfig. setLanguageConfig also rebuilds every
 * service URL in ConstParams from the current resources, so it must run before any request is
 * sent. The visitor button skips the network and saves a visitor profile instead.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.caldadex.xfa.util.AppInfo;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;
import com.caldadex.xfa.util.FriendlyTime;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录，默认显示登录界面
 */
public class MainLoginActivity extends Activity {
    
    private ActionBar actionBar;
    private TextView lblActivityTitle;
    private AutoCompleteTextView txtAccount;
    private EditText txtPassword;
    private TextView lblRegister;
    private TextView lblResetPwd;    
    /**
     * Created by the sign-in button and by the automatic sign-in path; the request callbacks and
     * getUserLoginData dismiss it on every outcome they handle.
     */
    private ProgressDialog dialog;
    /**
     * LOGTYPE_LOGIN and TERMINAL are sent by addUserLog; EVENTID names the analytics event
     * recorded after a successful sign-in.
     */
    private final String LOGTYPE_LOGIN = "LOGIN";
    private final String TERMINAL      = "mobile";
    private final String EVENTID		= "LOGIN";
    
    private Spinner spLanguage;
    private ArrayAdapter<String> adapter;
    
    /**
     * Evaluates to 525,600 and is sent unchanged as the tokenExpires request parameter.
     */
    private final int TOKEN_EXPIRES = 60 * 24 * 365;
            
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// A language saved under SETTING_LANGUAGE_SELECTED wins. Otherwise the device locale
    	// decides: "en" gives EN, "zh" with country CN gives SC, "zh" with any other country (for
    	// example TW) gives TC, and anything else gives EN.
    	String language = DataStore.Get(MainLoginActivity.this, ConstParams.SETTING_LANGUAGE_SELECTED);
    	if(language == null || language.length() == 0){
    		String lang = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			if("en".equalsIgnoreCase(lang))
				language = "EN";
			else if("zh".equalsIgnoreCase(lang)){
				if("CN".equalsIgnoreCase(country))
					language = "SC";
				else
					language = "TC";
			}else
				language = "EN";
    	}
    	CustomApplication.Current_Language = language;
    	// The locale is applied before setContentView so the inflated layout uses the chosen
    	// strings. An unknown code falls back to simplified Chinese here, while device detection
    	// above falls back to EN.
    	Configuration config = getResources().getConfiguration();
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	switch(CustomApplication.Current_Language){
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
    		config.locale = Locale.SIMPLIFIED_CHINESE;
    		break;
    	}
    	Locale.setDefault(config.locale);
    	getResources().updateConfiguration(config, dm);
    	// Request code 3 has no case in onActivityResult, so whatever the splash returns is
    	// ignored.
    	if(CustomApplication.FirstOpen){
        	// Loading Splash UI
    		Intent intent = new Intent("com.caldadex.xfa.splash");
    		startActivityForResult(intent, 3);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainlogin);
        SysApplication.getInstance().addActivity(this);
        actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		lblActivityTitle = (TextView)findViewById(R.id.TopNews_Title);
		lblActivityTitle.setText(getString(R.string.title_activity_login));
		
        txtAccount = (AutoCompleteTextView) findViewById(R.id.txtAccount);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        // These locals also decide the automatic sign-in at the end of onCreate. Any exception
        // inside the try leaves the remaining values as empty strings, which also prevents that
        // sign-in.
        String email = "", loginId = "", password = "", token="";
        try{
        	// Prefill is skipped when the saved login id is the visitor id; otherwise the email is
        	// preferred and the login id is used only when no email is saved.
        	if(!DataStore.Get(MainLoginActivity.this, "loginid").equalsIgnoreCase(getString(R.string.profile_Account_Visitors_ID))){
        		email = DataStore.Get(MainLoginActivity.this, "email");
        		loginId = DataStore.Get(MainLoginActivity.this, "loginid");
        		if(TextUtils.isEmpty(email))
            		txtAccount.setText(loginId);
        		else
            		txtAccount.setText(email);
        	}
        	token = DataStore.Get(MainLoginActivity.this, "userToken");
        	password = DataStore.Get(MainLoginActivity.this, "userPassword");
        	txtPassword.setText(password);
        }catch(Exception ex){}
        spLanguage = (Spinner) findViewById(R.id.spLanguage);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, 
				CustomApplication.ArrayLanguageName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter shows ArrayLanguageName, and the listener indexes ArrayLanguage with the
		// same position, so the two arrays must stay in the same order.
		spLanguage.setAdapter(adapter);
		spLanguage.setOnItemSelectedListener(new SpinnerSelectedListener());
		spLanguage.setVisibility(View.VISIBLE);
		setSelectedLanguage();
		
		// 检查App更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(MainLoginActivity.this);
        MobclickAgent.setDebugMode(true);
		
		Button btnSignin = (Button) findViewById(R.id.btnSignin);
		btnSignin.setOnClickListener(new View.OnClickListener() {

				@Override
			public void onClick(View v) { 
				// Only the first empty field is reported, account before password.
				// setLanguageConfig runs before signin so that AccountUrl matches the current
				// language.
				try {
					String account = txtAccount.getText().toString();
					String password = txtPassword.getText().toString();
					if(TextUtils.isEmpty(account)){
						String title = MainLoginActivity.this.getString(R.string.error_account_not_allow_empty);
						showAlertWindow(title, "");
					} else if(TextUtils.isEmpty(password)){
						String title = MainLoginActivity.this.getString(R.string.error_password_not_allow_empty);
						showAlertWindow(title, "");					
					} else{
						dialog = ProgressDialog.show(MainLoginActivity.this, 
								MainLoginActivity.this.getString(R.string.action_sign_in_progress_title), 
								MainLoginActivity.this.getString(R.string.action_sign_in_progress_message));
						MainLoginActivity.this.setLanguageConfig();
						signin();
					}
				} catch (final Exception e) { return; }					
			}				
		});
		
		Button btnVisitors = (Button) findViewById(R.id.btnVisitors);
		btnVisitors.setOnClickListener(new View.OnClickListener() {

				@Override
			public void onClick(View v) { 
				// The visitor profile has an empty token and password. Once saved, the next launch
				// skips the prefill because of the visitor login id and skips automatic sign-in
				// because the token is empty.
				MainLoginActivity.this.setLanguageConfig();
				CustomApplication.LoginID = MainLoginActivity.this.getString(R.string.profile_Account_Visitors_ID);
				CustomApplication.UserToken = "";
				CustomApplication.Email = "";
				CustomApplication.UserName = MainLoginActivity.this.getString(R.string.profile_Account_Visitors_Name);
				CustomApplication.UserExpiredTime = "";
				CustomApplication.UserPassword = "";
				setProfile(); 
				Intent intent = new Intent(MainLoginActivity.this, MainActivity.class);
				// Clearing the task means Back from MainActivity cannot return to this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				MainLoginActivity.this.startActivity(intent);
				MainLoginActivity.this.finish();
			}	
		});
		
		lblRegister = (TextView)findViewById(R.id.lblRegister);
		lblRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MainLoginActivity.this.setLanguageConfig();
				Intent intent = new Intent(MainLoginActivity.this, RegisterActivity.class);
				// Request code 1 reaches onActivityResult, whose case for it takes no action.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		lblResetPwd = (TextView)findViewById(R.id.lblResetPassword);
		lblResetPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setLanguageConfig();
				try{
					// The reset page address comes from a string resource and opens in an external
					// viewer. Any exception, such as no app able to handle the link, is dropped
					// silently.
					Uri uri = Uri.parse(getString(R.string.XFA_Member_Signin_ResetPassword));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}catch(Exception ex){}
				
			}
		});
		
		// Automatic sign-in needs a saved login id or email, plus a non-empty password and token.
		// signin reads the text boxes, so it sends the values prefilled above. Example: a visitor
		// profile has an empty token, so this branch is skipped.
		if((!"".equals(loginId) || !"".equals(email)) && !"".equals(password) && !"".equals(token)){
			// 存在登录凭证的情况下，尝试自动重新登录，以检查是否可以正常登录
			try {
				dialog = ProgressDialog.show(MainLoginActivity.this, 
						MainLoginActivity.this.getString(R.string.action_sign_in_progress_title), 
						MainLoginActivity.this.getString(R.string.action_sign_in_progress_message));
				signin();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode){
    	case 1:
    		break;
    	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
    	
    /**
     * Builds a form with a 15-second timeout and posts it asynchronously. The account and password
     * are read from the text fields, not from DataStore. On success the body goes to
     * getUserLoginData. On failure the progress dialog is dismissed and a network error alert is
     * shown.
     */
    private void signin() throws JSONException{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15 * 1000);		
		RequestParams param = new RequestParams();
		param.put("OpType", getString(R.string.XFA_Member_OPType_Signin));
		param.put("AppName", getString(R.string.XFA_Member_OPType_AppName));
		param.put("LoginId", txtAccount.getText().toString());
		// The password is URL-encoded here, and that encoded text is the value put in the Password
		// parameter.
		String password = URLEncoder.encode(txtPassword.getText().toString());
		param.put("Password", password);
		param.put("Language", CustomApplication.Current_Language);
		param.put("tokenExpires", TOKEN_EXPIRES);
		client.post(ConstParams.AccountUrl, param, new AsyncHttpResponseHandler() {
            
        	@Override
        	public void onStart() {
            }

            @Override
        	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        		// the response carries the session token, so only the status is logged
        		Log.d("Signin-onSuccess", String.valueOf(statusCode));
            	getUserLoginData(new String(responseBody));
            }
            
            @Override
        	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	if(responseBody != null)
            		Log.d("Signin-onFailure", new String(responseBody));
            	if(dialog != null)
            		dialog.dismiss();
            	showAlertWindow(getString(R.string.profile_changepassword_error_network), "");
            }            
        });
	}
    
    /**
     * Sends a login record and does not affect the sign-in flow. It runs after setProfile, so
     * LoginID and UserToken already hold the new account. The phone model and the app version name
     * (sent as remark) are included, and the reply is only logged.
     */
    private void addUserLog(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15 * 1000);		
		RequestParams param = new RequestParams();
		param.put("OpType", getString(R.string.XFA_Member_OPType_AddLog));
		param.put("AppName", getString(R.string.XFA_Member_OPType_AppName));
		param.put("LoginId", CustomApplication.LoginID);
		param.put("token", CustomApplication.UserToken);
		param.put("logType", LOGTYPE_LOGIN);
		param.put("terminal", TERMINAL);
		param.put("terModel", AppInfo.getPhoneModel());
		String packName = AppInfo.getPackName(MainLoginActivity.this);
		String verName = AppInfo.getVerName(MainLoginActivity.this, packName);
		param.put("remark", verName);
		client.post(ConstParams.AccountUrl, param, new AsyncHttpResponseHandler() {
            
        	@Override
        	public void onStart() {
            }

            @Override
        	public void onSuccess(int statusCode, Header[] headers,
        			byte[] responseBody) {
        		Log.d("addUserLog-onSuccess", new String(responseBody));    
            }
            
            @Override
        	public void onFailure(int statusCode, Header[] headers,
        			byte[] responseBody, Throwable error) {
            	if(responseBody != null)
            		Log.d("addUserLog-onFailure", new String(responseBody));
            }

        });
	}
	
    /**
     * A body that is not valid JSON is handled in the catch below; jsonObject then stays null and
     * nothing else runs.
     */
    public void getUserLoginData(String userdata){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(userdata);
		} catch (JSONException e) {
			e.printStackTrace();
			dialog.dismiss();
			showAlertWindow(getString(R.string.Content_load_failure), "");
		}
    	if(jsonObject != null){
    		JSONObject meassVO = null;
    		try {
				meassVO = jsonObject.getJSONObject("MessVO");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If MessVO or loginStatus is missing, status stays at 2, so the user sees the
			// incorrect-password alert. Example: {"MessVO":{"loginStatus":3}} shows the
			// frozen-account alert.
			int status = 2;
			try {
				if(meassVO != null)
					status = meassVO.getInt("loginStatus");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (status!=1){
				dialog.dismiss();
				String title = "", message = "";
				switch(status){
				case 0:
					title = getString(R.string.error_account_not_activated);
					message = getString(R.string.error_account_not_activated_message);
					showAlertWindow(title, message);
					break;
				case 2:
					title = getString(R.string.error_incorrect_password);
					showAlertWindow(title, message);
					break;
				case 3:
					title = getString(R.string.error_account_frozen);
					showAlertWindow(title, message);
					break;
				case 4:
					title = getString(R.string.error_account_expired);
					showAlertWindow(title, message);
					break;
				// Any status code other than 0 to 4 shows the not-activated title without its
				// message text.
				default:
					title = getString(R.string.error_account_not_activated);
					showAlertWindow(title, message);
					break;
				}
			}else{
				JSONObject user = null;
				try {
					user = meassVO.getJSONObject("account");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Status 1 without an account object only dismisses the dialog, with no alert.
				if(user == null){
					dialog.dismiss();
				}else{
					try{
						CustomApplication.LoginID = user.getString("loginAccount");
						CustomApplication.UserToken = meassVO.getString("token");
						CustomApplication.UserName = user.getString("name");
						CustomApplication.Email = user.getString("email");
						// If effEnd is missing, UserExpiredTime keeps its earlier value. A JSON
						// null arrives as the text "null" and is stored as an empty string.
						try{
							String expireTime = user.getString("effEnd");
							if("null".equalsIgnoreCase(expireTime))
								expireTime = "";
							CustomApplication.UserExpiredTime = expireTime;
						}catch(Exception ex){}						
						// The password is kept exactly as typed, not in the URL-encoded form that
						// was sent.
						CustomApplication.UserPassword = txtPassword.getText().toString();
					    List<String> parameters = new ArrayList<String>();
					    parameters.add(CustomApplication.LoginID);
					    // setProfile runs before addUserLog and before the screen switch, so the
					    // saved credentials are in place before MainActivity starts.
					    setProfile();
					    dialog.dismiss();
						addUserLog();
						HashMap<String,String> map = new HashMap<String,String>();
					    map.put("language",CustomApplication.Current_Language);
						MobclickAgent.onEvent(this, EVENTID, map);
						Intent intent = new Intent(MainLoginActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}catch(JSONException e){
						e.printStackTrace();
						dialog.dismiss();
					}
				}
			}			
    	}
    }
    	
    /**
     * Saves the CustomApplication fields under keys that are read back elsewhere: loginid, email,
     * userToken and userPassword in onCreate, and language in setSelectedLanguage. The login time
     * comes from FriendlyTime.getDate.
     */
    private void setProfile(){
    	DataStore.Insert(MainLoginActivity.this, "loginid", CustomApplication.LoginID);
    	DataStore.Insert(MainLoginActivity.this, "email", CustomApplication.Email);
    	DataStore.Insert(MainLoginActivity.this, "userName", CustomApplication.UserName);
    	DataStore.Insert(MainLoginActivity.this, "userToken", CustomApplication.UserToken);
    	DataStore.Insert(MainLoginActivity.this, "userPassword", CustomApplication.UserPassword);
    	DataStore.Insert(MainLoginActivity.this, "userLoginTime", FriendlyTime.getDate());
    	DataStore.Insert(MainLoginActivity.this, "language", CustomApplication.Current_Language);
    	DataStore.Insert(MainLoginActivity.this, "languageName", CustomApplication.Current_LanguageName);
    	Log.d("setProfile", FriendlyTime.getDate());
    }
    
    /**
     * The "language" key, written by setProfile, overrides the value onCreate chose whenever it is
     * non-empty. The code is then matched against ArrayLanguage ignoring case. Example: a saved
     * "TC" at index 2 selects spinner row 2 and applies that locale. If nothing matches, the
     * spinner is not moved and setLanguageConfig is not called from here.
     */
    private void setSelectedLanguage(){
    	String language = DataStore.Get(MainLoginActivity.this, "language");
		if(language.length() > 0)
			CustomApplication.Current_Language = language;
		for(int i=0; i<CustomApplication.ArrayLanguage.length;i++){
			if(CustomApplication.ArrayLanguage[i].equalsIgnoreCase(CustomApplication.Current_Language)){
				spLanguage.setSelection(i, true);
				setLanguageConfig();
				break;
			}
		}
    }
    
    /**
     * Uses the same code-to-locale mapping as onCreate. Views that are already inflated do not
     * refresh themselves, so every visible text and hint is set again. setInterfaceUrlData runs
     * last so the URLs come from the new language's resources.
     */
    private void setLanguageConfig(){
    	Configuration config = getResources().getConfiguration();
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	switch(CustomApplication.Current_Language){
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
    		config.locale = Locale.SIMPLIFIED_CHINESE;
    		break;
    	}
    	Locale.setDefault(config.locale);
    	getResources().updateConfiguration(config, dm);
    	lblActivityTitle.setText(getString(R.string.title_activity_login));
        EditText loginAccount = (AutoCompleteTextView) findViewById(R.id.txtAccount);
        loginAccount.setHint(getString(R.string.prompt_email));
        EditText loginPassword = (EditText) findViewById(R.id.txtPassword);
        loginPassword.setHint(getString(R.string.prompt_password));
        TextView lblSiteInfo = (TextView)findViewById(R.id.allrights);
		lblSiteInfo.setText(getString(R.string.allrights));
        Button btnSignin = (Button)findViewById(R.id.btnSignin);
        btnSignin.setText(getString(R.string.action_sign_in));
        Button btnVisitors = (Button)findViewById(R.id.btnVisitors);
        btnVisitors.setText(getString(R.string.action_sign_in_visitors));
        TextView lblRegister = (TextView)findViewById(R.id.lblRegister);
        lblRegister.setText(getString(R.string.register_action_register));
        TextView lblResetPassword = (TextView)findViewById(R.id.lblResetPassword);
        lblResetPassword.setText(getString(R.string.action_sign_in_resetpassword));
        setInterfaceUrlData();
    }
    
    /**
     * Each URL is a base address plus a path, both taken from resources. The account service and
     * the news service use separate base addresses.
     */
    private void setInterfaceUrlData(){
    	String webroot = getString(R.string.XFA_Member_WebRoot);
		ConstParams.AccountUrl = webroot + getString(R.string.XFA_Member_AccountUrl);
		
		webroot = getString(R.string.XFA_News_WebService);
		ConstParams.TopTenUrl = webroot + getString(R.string.XFA_News_WebService_Url_TopTen);		
		ConstParams.CategoryUrl = webroot + getString(R.string.XFA_News_WebService_Url_Category);
		ConstParams.CategoryNewsListUrl = webroot + getString(R.string.XFA_News_WebService_Url_CategoryNewsList);
		ConstParams.NewsListUrl = webroot + getString(R.string.XFA_News_WebService_Url_NewsList);
		ConstParams.PhotoGalleryUrl = webroot + getString(R.string.XFA_News_WebService_Url_PhotoGallery);
		ConstParams.WeeklyNewsListUrl = webroot + getString(R.string.XFA_News_WebService_Url_WeeklyNewsList);
		ConstParams.ADListUrl = webroot + getString(R.string.XFA_News_WebService_Url_ADList);
		ConstParams.BreakingNewsUrl = webroot + getString(R.string.XFA_News_WebService_Url_BreakingNews);
		ConstParams.QueryNewsListUrl = webroot + getString(R.string.XFA_News_WebService_Url_QueryNewsList);
		ConstParams.RelatedNewsListUrl = webroot + getString(R.string.XFA_News_WebService_Url_RelatedNewsList);
		ConstParams.CommentsListUrl = webroot + getString(R.string.XFA_News_WebService_Url_CommentsList);
		ConstParams.NewsContentUrl = webroot + getString(R.string.XFA_News_WebService_Url_NewsContent);
		ConstParams.CommentsUrl = webroot + getString(R.string.XFA_News_WebService_Url_Comments);
		ConstParams.SendZanUrl = webroot + getString(R.string.XFA_News_WebService_Url_SendZan);
		ConstParams.AppVersionUrl = webroot + getString(R.string.XFA_News_WebService_Url_AppVersion);
    }
    
	/**
	 * An empty title or message is left unset. The single button has an empty handler, so pressing
	 * it only closes the alert.
	 */
	private void showAlertWindow(String title, String message){
    	// 提示消息        
    	AlertDialog alertDialog = new AlertDialog.Builder(MainLoginActivity.this).create();
    	alertDialog.setIcon(R.drawable.caldadex);
    	if(!TextUtils.isEmpty(title))
    		alertDialog.setTitle(title);
    	if(!TextUtils.isEmpty(message))
    		alertDialog.setMessage(message);
        alertDialog.setButton(getString(R.string.error_confirm_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
			}
		});
        alertDialog.show();
	}
	
	/**
	 * Back exits the whole app through SysApplication, which has this activity registered in
	 * onCreate, instead of finishing only this screen.
	 */
	@Override
	public void onBackPressed() {
		SysApplication.getInstance().exit();
	}
	
	/**
	 * Saves the chosen language under SETTING_LANGUAGE_SELECTED, the key onCreate reads first on
	 * the next launch, and applies it at once with setLanguageConfig.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			CustomApplication.Current_Language = CustomApplication.ArrayLanguage[position];
			CustomApplication.Current_LanguageName = CustomApplication.ArrayLanguageName[position];
			DataStore.Insert(MainLoginActivity.this, 
					ConstParams.SETTING_LANGUAGE_SELECTED, 
					CustomApplication.Current_Language);
			setLanguageConfig();			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
		
	}
	
}
