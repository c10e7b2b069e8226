package sk.obvatra.winnersbizapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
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
		if (System.getProperty(WSCommunicator.ADDRESS_SETTING) != null)
			return;
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final Process stub = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/PoradcoviaService.java", String.valueOf(port)).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		if (line == null || !line.contains("listening"))
			throw new IllegalStateException("stub service did not start: " + line);
		System.setProperty(WSCommunicator.ADDRESS_SETTING, "http://127.0.0.1:" + port + "/poradcovia.php");
	}

	/** Background tasks run where they are started; the ws calls keep their own threads. */
	@Before
	public void runAsyncTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs the main looper until every ws call is answered and reported. */
	protected static void idle() {
		long end = System.currentTimeMillis() + 30000;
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
		return (T) main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Lays the view out at the given size and draws it, as the screen shows it. */
	protected static Bitmap draw(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
