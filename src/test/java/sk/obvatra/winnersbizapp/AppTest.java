/*
 * Gives the app's Robolectric tests their shared setup: it starts the stub service once per JVM
 * and resets shared static state before each test. It also offers the steps a user takes (logging
 * in, choosing a tab, tapping, pulling, picking a photo), each followed by idle, which runs the
 * main looper until no ws call is in flight. The drawing helpers lay views out at exact sizes so
 * that pixel colours can be checked.
 */
package sk.obvatra.winnersbizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import sk.obvatra.winnersbizapp.screens.Login;

/**
 * Runs the app under Robolectric against the stub service (stubs/PoradcoviaService.java), which
 * the first test class starts on 127.0.0.1 and points the app at by its address setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startStubService() throws Exception {
		// An address already set means a service is up, so later test classes reuse it.
		if (System.getProperty(WSCommunicator.ADDRESS_SETTING) != null)
			return;
		int port;
		// Port 0 lets the system pick a free port; the socket is closed so the stub can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Runs the stub as a single-file source program on the same JVM, with its errors merged
		// into its output.
		final Process stub = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/PoradcoviaService.java", String.valueOf(port)).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		// readLine blocks until the stub prints its first line, so no test starts before it
		// listens.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		if (line == null || !line.contains("listening"))
			throw new IllegalStateException("stub service did not start: " + line);
		System.setProperty(WSCommunicator.ADDRESS_SETTING, "http://127.0.0.1:" + port + "/poradcovia.php");
	}

	/**
	 * Each test starts with the wall filter that the app starts with. Background tasks run where
	 * they are started; the ws calls keep their own threads.
	 */
	@Before
	public void startLikeTheApp() {
		WSCommunicator.itemsOnWallType = 1;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs the main looper until every ws call is answered and reported. */
	protected static void idle() {
		long end = System.currentTimeMillis() + 30000;
		// Answers are posted to the main looper, which under Robolectric runs only when idled, so
		// short sleeps alternate with idling until the count reaches 0 or 30 seconds pass; then
		// the assert fails if a call is still open.
		shadowOf(Looper.getMainLooper()).idle();
		while (WSCommunicator.getActualWSCount() > 0 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("ws calls left unanswered", 0, WSCommunicator.getActualWSCount());
	}

	/** Types the login and password into Login, taps the button and waits for the answers. */
	protected static Login loginAs(String login, String password) {
		Login screen = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) screen.findViewById(R.id.txtLogin)).setText(login);
		((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
		click(screen, R.id.btnLogin);
		return screen;
	}

	/** Logs in and opens the Main screen that Login starts. */
	protected static Main openMain(String login, String password) {
		Intent next = shadowOf(loginAs(login, password)).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Main.class, next).setup().get();
	}

	/** Chooses a tab of Main by its index and returns its activity. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(Main main, int index) {
		main.getTabHost().setCurrentTab(index);
		idle();
		// Looked up by the current tab tag after idle, so the tab's first answers are already
		// handled.
		return (T) main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
	}

	/** Taps the button and opens the screen that it starts. */
	protected static <T extends Activity> T opened(Activity from, int button, Class<T> type) {
		click(from, button);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Hands the screen a photo for its request, as the device's gallery or camera does. */
	protected static void handPhoto(Activity screen, Uri uri, int colour, Intent data) {
		// A 1000x600 bitmap in the colour, stored as JPEG at quality 95 under uri for the screen's
		// content resolver; the result then goes to the activity the screen last started for a
		// result.
		Bitmap photo = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		idle();
	}

	/** Does what a user does while the service can't be reached. */
	protected static void whileUnreachable(Runnable action) throws Exception {
		// A port just freed, where nothing listens: every attempt fails with an IOException, post
		// returns null and the screens get PARSE_FALSE. The finally block restores the stub
		// address even when the action throws.
		String address = System.getProperty(WSCommunicator.ADDRESS_SETTING);
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty(WSCommunicator.ADDRESS_SETTING, "http://127.0.0.1:" + free.getLocalPort() + "/poradcovia.php");
		}
		try {
			action.run();
		} finally {
			System.setProperty(WSCommunicator.ADDRESS_SETTING, address);
		}
	}

	/** A JPEG's colour is near the one it was made of. */
	protected static void assertNear(int expected, int actual) {
		// Checks blue, green and red (shifts 0, 8, 16) and ignores alpha; each must differ by
		// under 8, so 0xFF336699 against 0xFF35639C differs by 3, 3 and 2 and passes.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 8);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/** The colour at the centre of the image that the view shows. */
	protected static int centreColour(ImageView view) {
		// The view must show a BitmapDrawable; any other drawable ends in a ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Pulls the view with a finger, from the top or, scrolled to the end first, from the end, and
	 * waits for the answers.
	 */
	protected static void pull(PullToRefreshScrollView view, boolean fromEnd) {
		DisplayMetrics screen = view.getResources().getDisplayMetrics();
		// twice: the first layout sizes the pull header, the second places it
		for (int pass = 0; pass < 2; pass++)
			draw(view.getRootView(), screen.widthPixels, screen.heightPixels);
		if (fromEnd)
			view.getRefreshableView().scrollTo(0, view.getRefreshableView().getChildAt(0).getHeight());
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// The direction is +1 for a pull from the top and -1 from the end; 60 moves of 10 pixels
		// drag 600 pixels that way before the finger lifts.
		int direction = fromEnd ? -1 : 1;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 60; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y + direction * step * 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y + direction * 600, 0));
		idle();
	}

	/** The colour at an angle (degrees, clockwise from 3 o'clock) on a ring drawn in the view. */
	protected static int ringColour(View graph, float centreDp, float radiusDp, double angle) {
		float dp = graph.getResources().getDisplayMetrics().density;
		// The view needs a fixed pixel width in its layout params, used for both sides of the
		// shot.
		int size = Math.round(graph.getLayoutParams().width);
		Bitmap shot = draw(graph, size, size);
		double rad = Math.toRadians(angle);
		// Screen y grows downward, so angles turn clockwise: centre 50dp, radius 40dp and angle 90
		// at density 2 give pixel (100, 180).
		return shot.getPixel((int) Math.round((centreDp + radiusDp * Math.cos(rad)) * dp), (int) Math.round((centreDp + radiusDp * Math.sin(rad)) * dp));
	}

	protected static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** Lays the view out at the given size and draws it, as the screen shows it. */
	protected static Bitmap draw(View view, int width, int height) {
		// EXACTLY specs force the given size whatever the view asks for, and the view is placed at
		// the origin before drawing.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
