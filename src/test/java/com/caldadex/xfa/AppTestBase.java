/*
 * Base for Robolectric tests that drive the app through its real screens. A server on port 8086 is
 * started once per test class, static app state is reset before each test, and activities are
 * started as Android would start them: from the launch intent, or from the intent the previous
 * activity sent, with extras passed through a Parcel. waitFor pumps the main looper until the
 * app's replies have been handled, while dialog and screenText read what a screen shows.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import xfaserver.XfaServer;

/** Starts the replacement server and waits on the main looper while the app talks to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		// The data directory comes from the xfa.data system property and defaults to stubs/data
		// relative to the working directory.
		XfaServer.start(8086, new File(System.getProperty("xfa.data", "stubs/data")));
	}

	/** Each test starts as a fresh process would: the app's static state as at its start. */
	@Before
	public void resetApp() {
		CustomApplication.FirstOpen = true;
		CustomApplication.Current_Language = "";
		CustomApplication.Current_LanguageName = "";
		CustomApplication.LoginID = "";
		CustomApplication.UserToken = "";
		CustomApplication.UserName = "";
		CustomApplication.Email = "";
		CustomApplication.UserExpiredTime = "";
		CustomApplication.UserPassword = "";
		// Menu data is reset through its setter rather than a field.
		CustomApplication.SetMenuListJsonData("");
	}

	/** The launcher activity, started as Android starts it. */
	public static MainLoginActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.caldadex.xfa");
		return start(MainLoginActivity.class, launcher);
	}

	/** Starts the activity that the given one has just started, resolved through the manifest. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		String name;
		// An explicit intent names its class; an implicit one is resolved against the manifest as
		// the system would resolve it.
		if (next.getComponent() != null) {
			name = next.getComponent().getClassName();
		} else {
			ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
			assertNotNull("no activity in the manifest for " + next, info);
			name = info.activityInfo.name;
		}
		try {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			return (T) start(Class.forName(name).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, as the app's replies arrive. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Gives the app 15 seconds of wall-clock time. Each round runs all due main-looper tasks,
		// then sleeps 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The alert dialog shown in that activity with that title or message, or null. */
	public static AlertDialog dialog(Activity in, String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context owner = d.getContext();
			// Unwraps the dialog's context through any ContextWrapper layers until it reaches the
			// activity or a context that is not a wrapper.
			while (owner instanceof ContextWrapper && owner != in)
				owner = ((ContextWrapper) owner).getBaseContext();
			// String.valueOf turns a null title or message into the text "null", which then
			// matches nothing real.
			if (owner == in && d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))))
				return (AlertDialog) d;
		}
		return null;
	}

	/** Starts an activity as the app's own intent would. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, delivered(intent));
		// setup() takes the activity through create, start, postCreate, resume and visible, so it
		// is on screen when returned.
		return controller.setup().get();
	}

	/** The intent as Android hands it over: parcelled into bytes on its way, so its extras arrive as new objects. */
	public static Intent delivered(Intent intent) {
		Parcel sent = Parcel.obtain(), received = Parcel.obtain();
		try {
			// The receiver rebuilds the intent from bytes, as on a real hop between activities, so
			// a test catches code that relies on sharing an extra object with its sender.
			intent.writeToParcel(sent, 0);
			byte[] bytes = sent.marshall();
			received.unmarshall(bytes, 0, bytes.length);
			received.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(received);
		} finally {
			// Both parcels are recycled even when reading fails.
			sent.recycle();
			received.recycle();
		}
	}

	/** The texts of the visible text views under a view, one a line. */
	public static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			// An empty text view counts by its hint, so empty input fields still show what they
			// ask for.
			if (shown.length() == 0)
				shown = ((TextView) view).getHint();
			if (shown != null && shown.length() > 0)
				text.append(shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
