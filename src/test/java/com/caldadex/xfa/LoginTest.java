/*
 * Tests the sign-in screen, MainLoginActivity, and what follows it: automatic sign-in from stored
 * credentials with the splash, manual sign-in, the answer dialogs for each status, visitor entry,
 * the language spinner, password reset, and update checks in MainActivity. signIn() types the
 * fields, taps the button and waits for the first new dialog that is not the progress dialog,
 * returning its title. Values kept in DataStore and in static fields of CustomApplication and
 * ConstParams are what several tests read after an action.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldadex.xfa.update.UpdateManager;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;
import com.caldadex.xfa.wxapi.WXEntryActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Types the account and password, taps sign in and returns the title of the dialog that answers. */
	private static String signIn(MainLoginActivity login, String account, String password) {
		((TextView) login.findViewById(R.id.txtAccount)).setText(account);
		((TextView) login.findViewById(R.id.txtPassword)).setText(password);
		// The latest dialog before the tap is remembered, so the wait accepts only a newer one and
		// skips the progress dialog shown while the request runs.
		final Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.btnSignin).performClick();
		waitFor("the answer to " + account, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && !(d instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void firstOpenShowsSplashThenSignsInWithStoredCredentials() {
		// Stored values let the screen fill in the account and sign in by itself at launch.
		DataStore.Insert(app(), "email", "demo@example.com");
		DataStore.Insert(app(), "loginid", "demo");
		DataStore.Insert(app(), "userPassword", "demo123");
		DataStore.Insert(app(), "userToken", "old-token");
		MainLoginActivity login = launch();
		assertEquals("demo@example.com", ((TextView) login.findViewById(R.id.txtAccount)).getText().toString());
		waitFor("the automatic sign-in", () -> shadowOf(login).peekNextStartedActivity().getComponent() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Activity splash = startNext(login);
		assertTrue(splash instanceof SplashActivity);
		// After the first open, FirstOpen is cleared; three seconds of idle let the splash finish.
		assertTrue(!CustomApplication.FirstOpen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		assertEquals("demo", CustomApplication.LoginID);
		// The sign-in replaces the stored token with one from the service.
		assertTrue(!"old-token".equals(CustomApplication.UserToken));
	}

	@Test
	public void signInAddsUserLogAndOpensMain() {
		MainLoginActivity login = launch();
		shadowOf(login).getNextStartedActivity();
		((TextView) login.findViewById(R.id.txtAccount)).setText("demo@example.com");
		((TextView) login.findViewById(R.id.txtPassword)).setText("demo123");
		login.findViewById(R.id.btnSignin).performClick();
		waitFor("the sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The account was typed as an email, yet the stored login id is "demo", so the id comes
		// from the service's answer.
		assertEquals("demo", DataStore.Get(app(), "loginid"));
		// The user log is sent after the screen is left, so the test waits for its success entry
		// in the log.
		waitFor("the user log", () -> !ShadowLog.getLogsForTag("addUserLog-onSuccess").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("addUserLog-onSuccess").get(0).msg.contains("\"status\":1"));
	}

	@Test
	public void signInStatusesAndEmptyFields() {
		MainLoginActivity login = launch();
		assertEquals(login.getString(R.string.error_account_not_allow_empty), signIn(login, "", "x"));
		assertEquals(login.getString(R.string.error_password_not_allow_empty), signIn(login, "demo", ""));
		assertEquals(login.getString(R.string.error_account_not_activated), signIn(login, "inactive", "demo123"));
		assertEquals(login.getString(R.string.error_account_not_activated_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(login.getString(R.string.error_incorrect_password), signIn(login, "demo", "wrong"));
		assertEquals(login.getString(R.string.error_account_frozen), signIn(login, "frozen@example.com", "demo123"));
		assertEquals(login.getString(R.string.error_account_expired), signIn(login, "expired", "demo123"));
		// None of the failed sign-ins opened MainActivity; the only queued start is the one whose
		// component is null.
		assertNull("only the splash was started", shadowOf(login).peekNextStartedActivity().getComponent());
		// a page in place of the service's answer
		login.findViewById(R.id.btnSignin).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Feeds the answer handler a page instead of JSON: the progress dialog must close and a
		// load-failure dialog appear.
		login.getUserLoginData("<html></html>");
		assertTrue(!progress.isShowing());
		assertEquals(login.getString(R.string.Content_load_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void visitorEntersMain() {
		MainLoginActivity login = launch();
		shadowOf(login).getNextStartedActivity();
		login.findViewById(R.id.btnVisitors).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(login.getString(R.string.profile_Account_Visitors_ID), CustomApplication.LoginID);
		// A visitor gets the visitor id string and an empty token.
		assertEquals("", CustomApplication.UserToken);
	}

	@Test
	public void languageSpinnerSwitchesTextsAndServices() {
		MainLoginActivity login = launch();
		Spinner spinner = (Spinner) login.findViewById(R.id.spLanguage);
		String[] signIn = { "Sign in", "登录", "登入" };
		String[] path = { "/news/en/", "/news/sc/", "/news/tc/" };
		// Selections go 1, 2, then 0, so every step is a change and the last one leaves the first
		// language for later tests. Each choice must update the button text, the service path in
		// TopTenUrl and the stored setting.
		for (int i : new int[] { 1, 2, 0 }) {
			spinner.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(signIn[i], ((Button) login.findViewById(R.id.btnSignin)).getText().toString());
			assertEquals("http://localhost:8086" + path[i] + "TopTen", ConstParams.TopTenUrl);
			assertEquals(CustomApplication.ArrayLanguage[i], DataStore.Get(app(), ConstParams.SETTING_LANGUAGE_SELECTED));
		}
	}

	@Test
	public void resetPasswordOpensResetAddress() {
		MainLoginActivity login = launch();
		shadowOf(login).getNextStartedActivity();
		login.findViewById(R.id.lblResetPassword).performClick();
		Intent view = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The reset link opens the reset page in a viewer through ACTION_VIEW.
		assertEquals("http://localhost:8086/member/ResetPassword", view.getDataString());
	}

	@Test
	public void mainChecksUpdateAndOldClient() {
		PackageInfo old = new PackageInfo();
		old.packageName = "cn.fsll.caldadex";
		// Installing a package under that name makes MainActivity offer to uninstall it alongside
		// the update dialog.
		shadowOf(app().getPackageManager()).installPackage(old);
		MainLoginActivity login = launch();
		shadowOf(login).getNextStartedActivity();
		login.findViewById(R.id.btnVisitors).performClick();
		Activity main = startNext(login);
		waitFor("the update dialog", () -> dialog(main, main.getString(R.string.Update_title)) != null);
		AlertDialog update = dialog(main, main.getString(R.string.Update_title)), uninstall = dialog(main, main.getString(R.string.uninstall));
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the update opens the download link; accepting the uninstall sends
		// ACTION_DELETE for the old package.
		assertEquals("http://localhost:8086/download/xfa.apk", shadowOf(main).getNextStartedActivity().getDataString());
		uninstall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent delete = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:cn.fsll.caldadex", delete.getDataString());
	}

	@Test
	public void updateCheckUpToDateAndQuietFailure() {
		MainLoginActivity login = launch();
		// The installed version code is set to 2 before the check, and with it this check answers
		// up to date.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		new UpdateManager(login).checkUpdate("1");
		waitFor("the up-to-date toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.Update_latest), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ConstParams.AppVersionUrl = "http://localhost:8086/news/en/NoSuchOp";
		// the quiet check goes first, so its answer comes before the one that speaks
		new UpdateManager(login).checkUpdate("0");
		new UpdateManager(login).checkUpdate("1");
		waitFor("the failure toast", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(login.getString(R.string.Update_failed), ShadowToast.getTextOfLatestToast());
		// Only one toast is shown: the failed check started with "0" stays silent, and the one
		// started with "1" reports the failure.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void weChatCallbackActivityRunsAndFinishes() {
		Intent intent = new Intent().setClassName("com.caldadex.xfa", WXEntryActivity.class.getName());
		// The callback activity must resolve under the app's package and finish as soon as it
		// starts.
		assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
		assertTrue(start(WXEntryActivity.class, intent).isFinishing());
	}
}
