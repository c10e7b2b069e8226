/*
 * Builds each screen with Robolectric, waits for the service answers through the base class, and
 * renders the window's decor view at the display's pixel size.
 */
package sk.obvatra.winnersbizapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The start (README): runs the app in Robolectric, its host here, from the launcher activity that
 * the manifest names, against the stub service; logs in with a login from the stub's data file and
 * writes the screens it shows to target/start-login.png and target/start-main.png. Not a test:
 * the test run leaves it out.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is taken by name from the launch intent, so a change of launcher in
		// the manifest needs no change here.
		Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		save(login, "target/start-login.png");

		((EditText) login.findViewById(R.id.txtLogin)).setText("jnovak");
		((EditText) login.findViewById(R.id.txtPassword)).setText("Heslo123");
		click(login, R.id.btnLogin);
		// Robolectric records started activities without creating them, so Main is built from the
		// intent Login started.
		Activity main = Robolectric.buildActivity(Main.class, shadowOf(login).getNextStartedActivity()).setup().get();
		idle();
		save(main, "target/start-main.png");
	}

	private static void save(Activity screen, String file) throws Exception {
		DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
		// Under the w360dp-h640dp-xhdpi qualifiers, with xhdpi density 2, the shot is 720 by 1280
		// pixels.
		Bitmap shot = draw(screen.getWindow().getDecorView(), metrics.widthPixels, metrics.heightPixels);
		// The stream is closed even when compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
