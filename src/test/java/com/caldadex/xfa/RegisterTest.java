/*
 * Exercises the register screen opened from the login screen's register link: submit fills the
 * four fields and selects menu item 2, and error reads a field's error text or null. One test
 * registers a fresh e-mail, accepts the success dialog, signs in with it from a new login screen
 * and then finds the same e-mail refused. The other walks the field checks on one screen.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	private static RegisterActivity open() {
		MainLoginActivity login = launch();
		login.findViewById(R.id.lblRegister).performClick();
		return startNext(login);
	}

	private static void submit(Activity a, String email, String name, String password, String confirm) {
		((EditText) a.findViewById(R.id.txtEmail)).setText(email);
		((EditText) a.findViewById(R.id.txtUserName)).setText(name);
		((EditText) a.findViewById(R.id.txtPassword)).setText(password);
		((EditText) a.findViewById(R.id.txtConfirmPassword)).setText(confirm);
		// Menu item 2 submits the form; both the field checks and the server request follow from
		// it.
		a.onOptionsItemSelected(new RoboMenuItem(2));
	}

	private static String error(Activity a, int id) {
		CharSequence error = ((TextView) a.findViewById(id)).getError();
		// Null while the field shows no error, so a waitFor on it ends only once an error is set.
		return error == null ? null : error.toString();
	}

	/** The agreement, the success dialog, the new account signs in, its e-mail is then taken. */
	@Test
	public void registerSignInAndExistingEmail() {
		RegisterActivity register = open();
		register.findViewById(R.id.lblAgreement).performClick();
		WebContentActivity agreement = startNext(register);
		WebView web = (WebView) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
		// The agreement screen shows a bundled asset page in a WebView that is the first child of
		// its content view.
		assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());

		// A nanosecond stamp keeps each run's e-mail unused, so the first submit creates a new
		// account.
		String email = "u" + System.nanoTime() + "@example.com";
		register.findViewById(R.id.chkAgree).performClick();
		submit(register, email, "New User", "secret#1", "secret#1");
		waitFor("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(register.getString(R.string.register_action_success), shadowOf(done).getTitle().toString());
		// The positive button followed by running the main looper lets the screen finish with
		// RESULT_OK.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		MainLoginActivity login = launch();
		// A fresh login screen comes up filled with the e-mail just registered, so a plain sign-in
		// click uses it.
		assertEquals(email, ((TextView) login.findViewById(R.id.txtAccount)).getText().toString());
		login.findViewById(R.id.btnSignin).performClick();
		waitFor("the sign-in", () -> !CustomApplication.UserToken.isEmpty());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		RegisterActivity again = open();
		again.findViewById(R.id.chkAgree).performClick();
		// Submitting the same e-mail again must end, once the server answers, with the exist-email
		// error on the e-mail field.
		submit(again, email, "Other User", "secret#2", "secret#2");
		waitFor("the e-mail error", () -> error(again, R.id.txtEmail) != null);
		assertEquals(again.getString(R.string.register_error_exist_email), error(again, R.id.txtEmail));
	}

	/** Each check names its field and message, in the order written. */
	@Test
	public void registerChecks() {
		RegisterActivity r = open();
		String ok = "ann@b.cn", pw = "abc-123";
		// Each case is e-mail, name, password and confirmation, then the field expected to carry
		// the error and its message. For example, "An" (2 letters) is refused as a name while
		// "Ann" (3) passes, and "abc123" (6) fails as a password while "abc-123" (7) passes.
		Object[][] cases = {
				{ "", "Ann", pw, pw, R.id.txtEmail, R.string.register_error_field_required },
				{ "a@b", "Ann", pw, pw, R.id.txtEmail, R.string.register_error_invalid_email },
				{ ok, "", pw, pw, R.id.txtUserName, R.string.register_error_field_required },
				{ ok, "An", pw, pw, R.id.txtUserName, R.string.register_error_invalid_name },
				{ ok, "Ann", "", pw, R.id.txtPassword, R.string.register_error_field_required },
				{ ok, "Ann", "abc123", "abc123", R.id.txtPassword, R.string.register_error_invalid_password },
				{ ok, "Ann", "abc 1234", "abc 1234", R.id.txtPassword, R.string.profile_changepassword_error_newpassword_filter },
				{ ok, "Ann", pw, "", R.id.txtConfirmPassword, R.string.register_error_field_required },
				{ ok, "Ann", pw, "abc-124", R.id.txtConfirmPassword, R.string.register_error_incorrect_password },
				{ ok, "Ann", pw, pw, R.id.chkAgree, R.string.register_error_must_agree } };
		for (Object[] c : cases) {
			submit(r, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
			assertEquals(r.getString((Integer) c[5]), error(r, (Integer) c[4]));
		}
		// The last case, with the box left unticked, also raises this toast.
		assertEquals(r.getString(R.string.register_error_must_agree), ShadowToast.getTextOfLatestToast());
		// Data that is not the expected reply must show the content-load failure toast.
		r.getUserData("<html></html>");
		assertEquals(r.getString(R.string.Content_load_failure), ShadowToast.getTextOfLatestToast());
	}
}
