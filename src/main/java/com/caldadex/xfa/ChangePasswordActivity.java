/*
 * Lets the signed-in member change their password. The done menu item runs validPassword, which
 * checks the three fields and copies them into oldPassword and newPassword; only then does
 * changePassword post both to the account service. getResultData reads the reply's MessVO. Status
 * 1 saves the new password in memory and in DataStore and closes the screen with RESULT_OK;
 * anything else shows an alert with the service's reason. Network failures show the same alert
 * with a fixed message.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in member's password. The new password follows RegisterActivity's rules;
 * the member service checks the old one.
 */
public class ChangePasswordActivity extends Activity {

	private EditText txtOldPassword;
	private EditText txtNewPassword;
	private EditText txtConfirmPassword;
	private String oldPassword;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		// Registered so that SysApplication.exit() can close this screen along with the rest.
		SysApplication.getInstance().addActivity(this);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);

		actionbar.setCustomView(R.layout.actionbar_title);
		actionbar.setDisplayShowCustomEnabled(true);

		// The title view comes from the custom action bar layout set just above, so it can only be
		// found after setCustomView.
		TextView tv = (TextView) findViewById(R.id.TopNews_Title);
		tv.setText(getString(R.string.profile_ChangePassword));

		txtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
		txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_changepassword, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		if (android.R.id.home == itemid) {
			onBackPressed();
		} else if (R.id.profile_changepassword_done == itemid && validPassword()) {
			changePassword();
		}
		return true;
	}

	private boolean validPassword() {
		// Clearing every mark first means only the field of the current failure shows an error.
		txtOldPassword.setError(null);
		txtNewPassword.setError(null);
		txtConfirmPassword.setError(null);

		oldPassword = txtOldPassword.getText().toString();
		newPassword = txtNewPassword.getText().toString();
		String confirmPassword = txtConfirmPassword.getText().toString();

		if (TextUtils.isEmpty(oldPassword)) {
			return showFieldError(txtOldPassword, R.string.register_error_field_required);
		} else if (TextUtils.isEmpty(newPassword)) {
			return showFieldError(txtNewPassword, R.string.register_error_field_required);
		} else if (newPassword.length() < 7 || newPassword.length() > 20) {
			return showFieldError(txtNewPassword, R.string.register_error_invalid_password);
		} else if (Pattern.compile("[^A-Za-z0-9@.\\-_#\\$%]").matcher(newPassword).find()) {
			return showFieldError(txtNewPassword, R.string.profile_changepassword_error_newpassword_filter);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			return showFieldError(txtConfirmPassword, R.string.register_error_field_required);
		} else if (!newPassword.equals(confirmPassword)) {
			return showFieldError(txtConfirmPassword, R.string.register_error_incorrect_password);
		}
		return true;
	}

	/**
	 * Returns false so that each validation branch can return it directly.
	 */
	private boolean showFieldError(EditText field, int resId) {
		field.setError(getString(resId));
		field.requestFocus();
		return false;
	}

	private void changePassword() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is 15000 ms; past it onFailure runs and shows the network error.
		client.setTimeout(15000);

		RequestParams param = new RequestParams();
		param.put("OpType", getString(R.string.XFA_Member_OPType_ChangePassword));
		param.put("AppName", getString(R.string.XFA_Member_OPType_AppName));
		param.put("LoginId", CustomApplication.LoginID);
		param.put("token", CustomApplication.UserToken);
		param.put("OldPassword", URLEncoder.encode(oldPassword));
		param.put("NewPassword", URLEncoder.encode(newPassword));

		client.post(ConstParams.AccountUrl, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				getResultData(new String(response));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				showAlertWindow(getString(R.string.profile_changepassword_error_network));
			}
		});
	}

	private void getResultData(String jsonData) {
		String reason = "";
		try {
			// A reply that is not JSON, or that lacks MessVO or status, throws JSONException and
			// falls through to an alert with an empty message.
			JSONObject messVO = new JSONObject(jsonData).getJSONObject("MessVO");
			if (messVO.getInt("status") == 1) {
				// The password is kept both in memory and in the default prefs file, so the
				// current session and a later start both see it.
				CustomApplication.UserPassword = newPassword;
				DataStore.Insert(this, "userPassword", newPassword);
				Toast.makeText(this, getString(R.string.profile_changepassword_success),
						Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
				// Called right after finish() so the closing uses the slide animation.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				return;
			}
			// optString gives "" when result is missing.
			reason = messVO.optString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showAlertWindow(reason);
	}

	private void showAlertWindow(String message) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.caldadex)
				.setTitle(getString(R.string.profile_changepassword_failure))
				.setMessage(message)
				.setPositiveButton(getString(R.string.error_confirm_button), null)
				.show();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
