/*
 * Drives the profile screen through the real activities under Robolectric. Private helpers sign in
 * or enter as a visitor from the login screen, open the profile through MainActivity's settings
 * menu item, and tap profile rows by their item type; each test then follows the screens those
 * taps start. Signing in waits for CustomApplication.UserToken to become non-empty, so the profile
 * is only opened once the app holds a token. The password test first registers a fresh account by
 * posting to the local server, and the expiry case writes an old login time through DataStore
 * before reopening the profile.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldadex.xfa.adapter.ProfileInfoAdapter;
import com.caldadex.xfa.model.ProfileInfo;
import com.caldadex.xfa.model.ProfileInfo.ItemTypes;
import com.caldadex.xfa.util.ConstParams;
import com.caldadex.xfa.util.DataStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	/**
	 * Types both fields, clicks sign-in and blocks until the token is set, then returns the
	 * activity the login screen started next, which callers take as MainActivity.
	 */
	private static MainActivity signIn(String account, String password) {
		MainLoginActivity login = launch();
		((TextView) login.findViewById(R.id.txtAccount)).setText(account);
		((TextView) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnSignin).performClick();
		waitFor("the sign-in", () -> !CustomApplication.UserToken.isEmpty());
		return startNext(login);
	}

	/**
	 * No token is awaited here, so a profile opened from this activity is a visitor's.
	 */
	private static MainActivity visitor() {
		MainLoginActivity login = launch();
		login.findViewById(R.id.btnVisitors).performClick();
		return startNext(login);
	}

	private static ProfileInfoActivity profile(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.switch_setting);
		return startNext(main);
	}

	/**
	 * Clicks every adapter position that is not a group header and has the given type. A type
	 * listed twice is tapped twice, and an absent type taps nothing; the position is passed as
	 * both position and id.
	 */
	private static void tap(ProfileInfoActivity p, ItemTypes type) {
		ListView list = (ListView) p.findViewById(R.id.listViewProfile);
		ProfileInfoAdapter a = (ProfileInfoAdapter) list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (!a.data.get(i).isGroupHeader() && a.data.get(i).getItemType() == type)
				list.performItemClick(null, i, i);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list_view);
	}

	private static void passwords(Activity a, String old, String changed, String confirm) {
		((EditText) a.findViewById(R.id.txtOldPassword)).setText(old);
		((EditText) a.findViewById(R.id.txtNewPassword)).setText(changed);
		((EditText) a.findViewById(R.id.txtConfirmPassword)).setText(confirm);
		shadowOf(a).clickMenuItem(R.id.profile_changepassword_done);
	}

	/** The account row, about's update check, register, language and log out. */
	@Test
	public void profileRows() {
		ProfileInfoActivity p = profile(signIn("demo", "demo123"));
		String shown = screenText(p.findViewById(R.id.listViewProfile));
		assertTrue(shown, shown.startsWith("Demo User\ndemo@example.com\n") && shown.contains("Version 1.0"));
		ProfileInfo row = new ProfileInfo();
		row.setItemType(ItemTypes.Notifications);
		CustomApplication.Notifications = true;
		// A one-row adapter built after CustomApplication.Notifications is set to true must render
		// its toggle checked.
		View toggle = new ProfileInfoAdapter(p, new ArrayList<>(List.of(row))).getView(0, null, null);
		assertTrue(((ToggleButton) toggle.findViewById(R.id.profile_notifications)).isChecked());
		tap(p, ItemTypes.Infomation);
		waitFor("about's update dialog", () -> dialog(p, p.getString(R.string.Update_message, "1.1")) != null);
		tap(p, ItemTypes.Register);
		assertTrue(startNext(p) instanceof RegisterActivity);
		tap(p, ItemTypes.SwitchLanguage);
		assertTrue(startNext(p) instanceof SetLanguageActivity);
		tap(p, ItemTypes.LogOut);
		assertTrue(p.isFinishing());
		MainLoginActivity login = startNext(p);
		assertEquals("", CustomApplication.UserToken);
		// Account and password are joined with a newline, so the expected value means the e-mail
		// stays in the account field while the password field is empty.
		assertEquals("demo@example.com\n", ((TextView) login.findViewById(R.id.txtAccount)).getText()
				+ "\n" + ((TextView) login.findViewById(R.id.txtPassword)).getText());
	}

	/** A wrong old password shows the server's error; the new one is stored and signs in. */
	@Test
	public void changePassword() throws Exception {
		// The nanosecond stamp gives each run a new address, so this registration never meets an
		// e-mail taken by an earlier run.
		String email = "p" + System.nanoTime() + "@example.com";
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8086/member/Account").openConnection();
		c.setDoOutput(true);
		// The form-encoded body registers the account directly on the local server instead of
		// through the register screen; the 200 check below must pass before signing in with it.
		c.getOutputStream().write(("OpType=Register&LoginId=" + email + "&Email=" + email
				+ "&Password=start-123&UserName=Pat").getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());

		ProfileInfoActivity p = profile(signIn(email, "start-123"));
		tap(p, ItemTypes.ChangePwd);
		ChangePasswordActivity change = startNext(p);
		passwords(change, "wrong-123", "new#pass1", "new#pass1");
		waitFor("the error", () -> dialog(change, "Incorrect old password") != null);
		passwords(change, "start-123", "new#pass1", "new#pass1");
		waitFor("the change", change::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertEquals(change.getString(R.string.profile_changepassword_success), ShadowToast.getTextOfLatestToast());

		// After the reset, the login screen must come up with the new password filled in and sign
		// in without a click, which shows the change was also stored locally.
		resetApp();
		MainLoginActivity login = launch();
		assertEquals("new#pass1", ((TextView) login.findViewById(R.id.txtPassword)).getText().toString());
		waitFor("the sign-in with the new password", () -> !CustomApplication.UserToken.isEmpty());
		assertTrue(startNext(login) instanceof MainActivity);
	}

	/** The new password's checks; the screen opens only for a signed-in user whose login has not expired. */
	@Test
	public void changePasswordChecksAndSignedInOnly() {
		MainActivity main = signIn("demo", "demo123");
		ProfileInfoActivity p = profile(main);
		tap(p, ItemTypes.ChangePwd);
		ChangePasswordActivity c = startNext(p);
		// Each case is old, new and confirm text, then the field that must carry the error and its
		// message, all run on one screen. For example, "abc-12" (6 characters) must fail as
		// invalid, while the 8-character "abc-1234" gets past the new-password checks to the
		// confirm field.
		Object[][] cases = {
				{ "", "abc-1234", "abc-1234", R.id.txtOldPassword, R.string.register_error_field_required },
				{ "x", "", "", R.id.txtNewPassword, R.string.register_error_field_required },
				{ "x", "abc-12", "abc-12", R.id.txtNewPassword, R.string.register_error_invalid_password },
				{ "x", "abc 1234", "abc 1234", R.id.txtNewPassword, R.string.profile_changepassword_error_newpassword_filter },
				{ "x", "abc-1234", "", R.id.txtConfirmPassword, R.string.register_error_field_required },
				{ "x", "abc-1234", "abc-1235", R.id.txtConfirmPassword, R.string.register_error_incorrect_password } };
		for (Object[] k : cases) {
			passwords(c, (String) k[0], (String) k[1], (String) k[2]);
			assertEquals(c.getString((Integer) k[4]), String.valueOf(((TextView) c.findViewById((Integer) k[3])).getError()));
		}

		// A login time far in the past makes reopening the profile clear the token, after which
		// the change-password row starts nothing.
		DataStore.Insert(main, "userLoginTime", "2000-01-01 00:00:00");
		p = profile(main);
		assertEquals("", CustomApplication.UserToken);
		// Earlier started activities are dropped so that a null next activity proves this tap
		// started none.
		shadowOf(p).clearNextStartedActivities();
		tap(p, ItemTypes.ChangePwd);
		assertNull(shadowOf(p).getNextStartedActivity());

		DataStore.Insert(main, "userToken", ""); // no automatic sign-in under the visitor's tap
		p = profile(visitor());
		shadowOf(p).clearNextStartedActivities();
		tap(p, ItemTypes.ChangePwd);
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** TC is stored and texts and service addresses follow; the font size is stored and shown as selected. */
	@Test
	public void languageAndFontSize() {
		ProfileInfoActivity p = profile(visitor());
		tap(p, ItemTypes.SwitchLanguage);
		SetLanguageActivity lang = startNext(p);
		// Position 2 is the row whose choice the assertions below expect stored as TC; selecting
		// menu item 2 then applies it.
		list(lang).performItemClick(null, 2, 2);
		lang.onOptionsItemSelected(new RoboMenuItem(2));
		// The restart clears the task, so the app comes back as a whole in the new language.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(lang).peekNextStartedActivity().getFlags());
		assertEquals("TC", DataStore.Get(lang, "language"));
		assertEquals("http://localhost:8086/news/tc/TopTen", ConstParams.TopTenUrl);
		p = profile(startNext(lang));
		// The reopened profile's first rows must now read in the chosen language.
		assertTrue(screenText(p.findViewById(R.id.listViewProfile)).startsWith("訪客\n修改密碼\n"));

		tap(p, ItemTypes.SetFontSize);
		Intent pick = shadowOf(p).getNextStartedActivity();
		// The font screen is started from a copy of the profile's own intent so its result can be
		// handed back with receiveResult.
		SetFontSizeActivity font = start(SetFontSizeActivity.class, new Intent(pick));
		list(font).performItemClick(null, 2, 2);
		font.onOptionsItemSelected(new RoboMenuItem(2));
		shadowOf(p).receiveResult(pick, shadowOf(font).getResultCode(), shadowOf(font).getResultIntent());
		assertEquals("大", DataStore.Get(p, ConstParams.SETTING_FONT_SIZE_SELECTED));
		tap(p, ItemTypes.SetFontSize);
		font = startNext(p);
		// Reopening the font screen must tick that same row, position 2.
		View tick = list(font).getChildAt(2).findViewById(R.id.image_fontsize_tick);
		assertEquals(View.VISIBLE, tick.getVisibility());
	}
}
