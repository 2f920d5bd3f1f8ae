/*
 * Starts the app as the launcher would: it takes the launch intent's component from the package
 * manager and starts that activity with it. It then prints any activity started first and prints
 * the screen text. Finally it renders the decor view into an ARGB bitmap written as a PNG under
 * target. Native graphics and the fixed 360 by 640 dp screen make the picture a real drawing of
 * that size, and the test passes when the sign-in text is shown.
 */
package com.caldadex.xfa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: the replacement server runs, the launcher activity starts as Android
 * starts it, and its screen is printed and saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.caldadex.xfa");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = start(launcher, launch);
		Intent splash = shadowOf(activity).getNextStartedActivity();
		if (splash != null)
			System.out.println("Started first: " + splash.getAction());
		View screen = activity.getWindow().getDecorView();
		String text = screenText(screen);
		System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + text);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The target directory is created when missing so the file stream can open.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		assertTrue(text, text.contains(activity.getString(R.string.action_sign_in)));
	}
}
