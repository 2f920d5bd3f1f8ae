/*
 * Scans the installed packages for one fixed package name. When that package is present, it shows
 * a confirmation dialog whose positive button opens the system uninstall screen for the same
 * package.
 */
package com.caldadex.xfa.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.caldadex.xfa.R;

import java.util.List;

public class Utility {

	/**
	 * 
	 * 检查旧版客户端是否已安装，已安装则提示卸载
	 * @param context
	 */
	public static void isSearchToolsInstalled(final Context context) {
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// compareToIgnoreCase returns 0 only when both names match regardless of case.
			if (packageInfo.packageName.compareToIgnoreCase("cn.fsll.caldadex") == 0) {

				Alert(context);

			}
		}

	}

	/**
	 * 
	 * 卸载客户端
	 * @param context
	 */
	public static void Uninstall(Context context) {
		Uri packageURI = Uri.parse("package:cn.fsll.caldadex");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		// NEW_TASK lets startActivity work even when the context is not an Activity.
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uninstallIntent);
	}

	/**
	 * 
	 * 卸载确认对话框
	 * @param context
	 */
	public static void Alert(final Context context) {
		// show() needs a context that carries an Activity window, so passing an application
		// context here fails at runtime.
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.caldadex)
				.setTitle(R.string.uninstall)
				.setMessage(R.string.message)
				.setPositiveButton(R.string.btnyes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Uninstall(context);
							}
						})
				.setNegativeButton(R.string.btnno,
						new DialogInterface.OnClickListener() {
							// Does nothing beyond the dialog's default dismissal.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
}
