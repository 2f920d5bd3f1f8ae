/*
 * Fetches the version record from ConstParams.AppVersionUrl and compares its versionCode with the
 * installed package's. When the server's is higher, it shows a dialog whose download button opens
 * downloadUrl with ACTION_VIEW. All parse and lookup errors end in onFailure, so they are reported
 * exactly like network failures.
 */
package com.caldadex.xfa.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.caldadex.xfa.R;
import com.caldadex.xfa.util.ConstParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the news service for the newest version and offers its download when it is newer than
 * the installed one.
 */
public class UpdateManager {

	/**
	 * Used for the request, the package lookup, toasts, the dialog and startActivity, so it must
	 * be a context that can show a dialog, such as an activity.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * isShowLatest "1" also tells when the app is up to date or the check failed; "0" stays quiet
	 * then.
	 */
	public void checkUpdate(final String isShowLatest) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15 * 1000);
		client.get(mContext, ConstParams.AppVersionUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject version = new JSONObject(new String(responseBody)).getJSONObject("Data");
					int versionCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Integer comparison: server 12 over installed 11 offers the update; 11 or
					// lower means up to date.
					if (version.getInt("versionCode") > versionCode) {
						showUpdateDialog(version.getString("versionName"), version.getString("downloadUrl"));
					} else if ("1".equals(isShowLatest)) {
						Toast.makeText(mContext, R.string.Update_latest, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Missing keys, bodies that are not JSON, or a failed package lookup all land
					// here and reuse the failure path.
					onFailure(statusCode, headers, responseBody, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any value other than "1", null included, stays silent.
				if ("1".equals(isShowLatest)) {
					Toast.makeText(mContext, R.string.Update_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showUpdateDialog(String versionName, final String downloadUrl) {
		new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.caldadex)
				.setTitle(R.string.Update_title)
				.setMessage(mContext.getString(R.string.Update_message, versionName))
				.setPositiveButton(R.string.Update_btn_download,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
							}
						})
				.setNegativeButton(R.string.Update_btn_later, null)
				.show();
	}
}
