/*
 * Collects registration details from a form, checks them locally, posts them to the account
 * endpoint and reacts to the JSON reply. onCreate wires the checkbox, radio and agreement-link
 * listeners, which keep gender, isAgree and isWeekly in fields. The menu item with id 2 runs
 * validRegister, which copies the text fields into username, password and email, and calls
 * register only if every check passes. register sends those fields asynchronously and hands the
 * reply body to getUserData, which on success stores the credentials, records an analytics event
 * and shows a dialog whose button finishes with RESULT_OK. A touch outside the focused EditText
 * hides the soft keyboard.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private CheckBox chkAgree;
	private CheckBox chkWeekly;
	private EditText txtEmail;
	private TextView txtUserName;
	private EditText txtPassword;
	private EditText txtConfirmPassword;
	private String username;
	private String password;
	private String email;
	/**
	 * Holds "1" when the male radio button is checked and "0" otherwise; it starts at "1", so a
	 * user who never touches the group is sent as "1".
	 */
	private String gender = "1";
	/**
	 * Mirrors the agreement checkbox only through its click listener; validRegister reads this
	 * field, not the checkbox itself.
	 */
	private Boolean isAgree = false;
	private String isWeekly="0";// 0:不接收 1:接收
	private TextView txtAgreement;
	/**
	 * Event id sent with the analytics call after a successful registration.
	 */
	private final String EVENTID = "REGISTER";

	private RadioGroup rdbGpGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		SysApplication.getInstance().addActivity(this);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);

		actionbar.setCustomView(R.layout.actionbar_title);
		actionbar.setDisplayShowCustomEnabled(true);

		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		tv.setText(getString(R.string.title_activity_register));

		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);

		rdbGpGender = (RadioGroup) findViewById(R.id.rdbGpGender);
		txtAgreement = (TextView) findViewById(R.id.lblAgreement);

		// Any language other than English gets a 16 sp agreement label; English keeps the layout's
		// own size.
		if (!"EN".equalsIgnoreCase(CustomApplication.Current_Language)) {
			txtAgreement.setTextSize(16);
		}

		this.chkAgree = (CheckBox) findViewById(R.id.chkAgree);
		this.chkAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					isAgree = true;
				} else {
					isAgree = false;
				}
			}
		});
		
		this.chkWeekly = (CheckBox) findViewById(R.id.chkWeekly);
		this.chkWeekly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					isWeekly = "1";// 接收更新
				} else {
					isWeekly = "0";// 不接收更新
				}
			}
		});

		// Opens the agreement page in WebContentActivity, passing Activity.RESULT_FIRST_USER as
		// the request code.
		this.txtAgreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent theIntent = new Intent(RegisterActivity.this,
						WebContentActivity.class);
				theIntent.putExtra(WebContentActivity.WEB_TYPE,
						WebContentActivity.WEB_TYPE_AGREEMENT);
				RegisterActivity.this.startActivityForResult(theIntent,
						Activity.RESULT_FIRST_USER);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

		});

		rdbGpGender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Re-reads the male button on every change instead of using the checked id
						// argument, so any other checked button counts as "0".
						RadioButton rdbMale = (RadioButton) findViewById(R.id.rdbMale);

						if (rdbMale.isChecked()) {
							gender = "1";
						} else {
							gender = "0";
						}

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Id 2 is the value onOptionsItemSelected matches to start registration.
		MenuItem menuItem = menu.add(Menu.NONE, 2, Menu.NONE,
				getString(R.string.profile_changepassword_done));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		// Up/home cancels exactly as onBackPressed does: RESULT_CANCELED with extra
		// register=cancel.
		if (android.R.id.home == itemid) {
			Intent theIntent = new Intent();
			theIntent.putExtra("register", "cancel");
			setResult(Activity.RESULT_CANCELED, theIntent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		} else {
			// Any exception from validation or from register ends here, and the item still counts
			// as handled.
			try {
				if (2 == itemid) {
					if (validRegister()) {
						register();
					}
				}
			} catch (Exception e) {

			}
			return true;
		}
	}

	/**
	 * Checks fields in a fixed order (email, user name, password, confirmation, agreement) and
	 * stops at the first failure, setting an error on that field. Besides the result, it leaves
	 * email, username and password holding the values read here, which register then sends, so it
	 * must run first.
	 */
	private Boolean validRegister() {
		Boolean isValid = true;

		// Reset errors.
		txtEmail.setError(null);
		// Clears errors left from an earlier attempt so that only the current first failure shows.
		txtUserName.setError(null);
		txtPassword.setError(null);
		txtConfirmPassword.setError(null);
		chkAgree.setError(null);

		// Store values at the time of the registration attempt.
		email = txtEmail.getText().toString();
		username = txtUserName.getText().toString();
		password = txtPassword.getText().toString();
		String confirmPassword = txtConfirmPassword.getText().toString();

		if (TextUtils.isEmpty(email)) {
			txtEmail.setError(getString(R.string.register_error_field_required));
			txtEmail.requestFocus();
			return false;
		} else {
			// at least two characters before the at sign, each separator between letters or digits
			String check = "^(?![a-z0-9A-Z]@)[a-z0-9A-Z]+([-|_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+([-|_][a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			boolean isMatched = matcher.matches();
			if (!isMatched) {
				txtEmail.setError(getString(R.string.register_error_invalid_email));
				txtEmail.requestFocus();
				return false;
			}
		}

		if (TextUtils.isEmpty(username)) {
			txtUserName
					.setError(getString(R.string.register_error_field_required));
			txtUserName.requestFocus();
			return false;
		}

		// Inclusive range 3 to 20 characters: "ab" fails, "abc" passes.
		if (username.length() < 3 || username.length() > 20) {
			txtUserName.setError(getString(R.string.register_error_invalid_name));
			txtUserName.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(password)) {
			txtPassword
					.setError(getString(R.string.register_error_field_required));
			txtPassword.requestFocus();
			return false;
		} else if (password.length() < 7 || password.length() > 20) {
			txtPassword.setError(getString(R.string.register_error_invalid_password));
			txtPassword.requestFocus();
			return false;
		} else if (!validCharacter(password, "password")) {
			// 密码中存在非（数字，字母，@ . - _ # $ %）的字符
			txtPassword.setError(getString(R.string.profile_changepassword_error_newpassword_filter));
			txtPassword.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(confirmPassword)) {
			txtConfirmPassword
					.setError(getString(R.string.register_error_field_required));
			txtConfirmPassword.requestFocus();
			return false;
		} else {
			// A mismatch sets an error but, unlike the other branches, does not move focus.
			if (!password.equals(confirmPassword)) {
				txtConfirmPassword
						.setError(getString(R.string.register_error_incorrect_password));
				return false;
			}
		}

		// Shows a long toast as well as the checkbox error; this branch sets isValid instead of
		// returning, which gives the same result because it is the last check.
		if (isAgree == false) {
			String mustAgree = getString(R.string.register_error_must_agree);
			chkAgree.setError(mustAgree);
			chkAgree.requestFocus();
			Toast.makeText(getApplicationContext(), mustAgree,
					Toast.LENGTH_LONG).show();
			isValid = false;
		}

		return isValid;
	}

	/**
	 * password : 可输入字符 A-Z a-z 0-9 @ . - _ # $ %
	 */
	private boolean validCharacter(String charString, String charType) {

		// Returns true when charString contains no character outside the allowed set, since find()
		// stops at the first disallowed one. The type "password" (any case) also allows # $ %, so
		// "abc#123" passes as a password but fails under the default set.
		String regEx = "[^A-Za-z0-9@.\\-_]"; // 默认 不允许 #$%
		if ("password".equalsIgnoreCase(charType)) {
			// 密码 允许 #$%
			regEx = "[^A-Za-z0-9@.\\-_#\\$%]";
		}
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(charString);
		return !matcher.find();
	}

	/**
	 * Posts the form as request parameters with a 15 second timeout. LoginId and Email both carry
	 * the email address, and Password is URL-encoded before it is added. The callbacks run later,
	 * after this method has returned.
	 */
	private void register() throws JSONException {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15000);

		RequestParams param = new RequestParams();

		param.put("OpType",
				getString(R.string.XFA_Member_OPType_Register));
		param.put("AppName",
				getString(R.string.XFA_Member_OPType_AppName));
		param.put("Language", CustomApplication.Current_Language);
		param.put("LoginId", email);
		param.put("Password", URLEncoder.encode(password));
		param.put("Email", email);
		param.put("UserName", username);
		param.put("Gender", gender);
		param.put("IsWeekly", isWeekly);
		//接收Weekly更新 为1  不接收更新 为0
		Log.d("Register", "LoginId:" + txtEmail.getText().toString());

		// Success passes the body, decoded with the platform default charset, to getUserData;
		// failure only logs and shows a network-error toast, leaving the form open.
		client.post(ConstParams.AccountUrl, param, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				Log.d("register-onSuccess", new String(response)
						.toString());
				getUserData(new String(response).toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					Log.d("register-onFailure",
							new String(errorResponse).toString());
				}
				Toast.makeText(getApplicationContext(), getString(R.string.profile_changepassword_error_network),
						Toast.LENGTH_LONG).show();
			}

		});

	}

	/**
	 * Reads MessVO.status from the reply: 0 means the request was handled, and then a
	 * MessVO.result of "FAIL" (any case) marks the email as taken while any other value means
	 * success. Any other status shows the invalid-email error. A body that is not JSON only raises
	 * a toast.
	 */
	public void getUserData(String jsonData) {
		JSONObject jsonObj = null;

		try {
			jsonObj = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.Content_load_failure),
					Toast.LENGTH_LONG).show();
		}

		if (jsonObj != null) {
			// Defaults to 1, so a missing MessVO or status falls to the invalid-email branch.
			int status = 1;
			try {
				status = jsonObj.getJSONObject("MessVO").getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (status == 0) {
				// Defaults to "FAIL", so a missing result is treated as an email already in use.
				String strResult = "FAIL";
				try {
					strResult = jsonObj.getJSONObject("MessVO").getString("result");
				}catch (Exception ex){}
				
				if(("FAIL").equalsIgnoreCase(strResult))
				{
					txtEmail.setError(getString(R.string.register_error_exist_email));
					txtEmail.requestFocus();
				}else {
					
				    // Re-reads the text fields rather than the values validRegister saved; they
				    // differ only if the user edited the form while the request was running.
				    // Values go to CustomApplication for this session and to DataStore for later
				    // launches.
				    CustomApplication.LoginID= txtEmail.getText().toString();
				    CustomApplication.Email= txtEmail.getText().toString();
				    CustomApplication.UserName = txtUserName.getText().toString();
				    CustomApplication.UserPassword = txtPassword.getText().toString();
				    
				    DataStore.Insert(this, "loginid", txtEmail.getText()
							.toString());
					DataStore.Insert(this, "email", txtEmail.getText()
							.toString());
					DataStore.Insert(this, "userName", txtUserName.getText()
							.toString());
					DataStore.Insert(this, "userPassword", txtPassword.getText()
							.toString());
					
					
					// 统计注册事件
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("language", CustomApplication.Current_Language);
					MobclickAgent.onEvent(this, EVENTID, map);
				    
					
				    // The activity stays open until the dialog button is pressed.
				    showAlertWindow();
				}

			} else {
				txtEmail.setError(getString(R.string.register_error_invalid_email));
				txtEmail.requestFocus();
			}

		}

	}

	private void showAlertWindow() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.caldadex)
				.setTitle(getString(R.string.register_action_success))
				.setMessage(getString(R.string.register_action_success_message))
				.setPositiveButton(getString(R.string.register_action_success_button),
						new DialogInterface.OnClickListener() {
							// setResult must come before finish so the caller receives RESULT_OK
							// with register=ok.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent theIntent = new Intent();
								theIntent.putExtra("register", "ok");
								setResult(Activity.RESULT_OK, theIntent);
								finish();
								overridePendingTransition(R.anim.in_from_left,
										R.anim.out_to_right);
							}
						}).show();
	}

	@Override
	public void onBackPressed() {
		Intent theIntent = new Intent();
		theIntent.putExtra("register", "cancel");
		setResult(Activity.RESULT_CANCELED, theIntent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return;
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN can hide the keyboard; that event then goes through the normal
		// dispatch, while every other action goes to the window first and to onTouchEvent if
		// nothing consumes it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			// isShouldHideInput is true only when v is an EditText, so v is never null when its
			// window token is read.
			if (isShouldHideInput(v, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}
	
	/**
	 * Compares the touch with the focused EditText's bounds in window coordinates, edges excluded.
	 * Example: a field at (20,100) that is 300 by 50 keeps the keyboard for a touch at (50,120)
	 * but hides it for a touch at (50,160) or (20,120).
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if ((event.getX() > left && event.getX() < right)
					&& (event.getY() > top && event.getY() < bottom)) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// No focus, or focus on anything other than an EditText, never hides the keyboard.
		return false;
	}

}
