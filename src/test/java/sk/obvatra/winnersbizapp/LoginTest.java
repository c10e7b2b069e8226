/*
 * Robolectric tests of the login flow and where it ends. A good login stores the session in shared
 * preferences, fills WSCommunicator's static caches and starts Main. A bad password opens
 * LoginError, no network shows an alert and sends nothing, and LoginInfo starts outside intents. A
 * session the service rejects sends the user back to Login, which clears it. Expected figures are
 * those of the service answers the tests run against, and because the caches are static the
 * assertions read them straight from WSCommunicator after the screens finish.
 */
package sk.obvatra.winnersbizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import sk.obvatra.winnersbizapp.screens.Login;
import sk.obvatra.winnersbizapp.screens.LoginError;
import sk.obvatra.winnersbizapp.screens.LoginInfo;
import sk.obvatra.winnersbizapp.tabs.Winners;

/** Log in, login info and the end of a session. */
public class LoginTest extends AppTest {

	/**
	 * Reads the same preferences file the app keeps its session in; mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREF_WINNERS_BIZ_APP, 0);
	}

	@Test
	public void loginSavesTheSessionLoadsTheDataAndOpensMain() {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Each label change is logged with whether btnInfo was clickable at that moment, so the
		// states shown while the request was pending survive after click has returned.
		final List<String> labels = new ArrayList<>();
		((TextView) login.findViewById(R.id.btnLoginText)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				labels.add(s + (login.findViewById(R.id.btnInfo).isClickable() ? "" : " (waiting)"));
			}
		});
		((TextView) login.findViewById(R.id.txtLogin)).setText("jnovak");
		((TextView) login.findViewById(R.id.txtPassword)).setText("Heslo123");
		// The assertions below read the finished state; only the watcher's log shows what the
		// screen did while it waited.
		click(login, R.id.btnLogin);

		// Proves a dot frame was shown while the buttons were disabled, not merely that some label
		// text appeared.
		assertTrue("dots animate the label while waiting", labels.contains(" ..Prihlásiť (waiting)"));
		assertTrue("the buttons work again", login.findViewById(R.id.btnInfo).isClickable());
		assertEquals("1001", prefs().getString(Config.PREF_CONSULTANT_ID, null));
		assertEquals("jnovak", prefs().getString(Config.PREF_CONSULTANT_LOGIN, null));
		assertEquals("2026-12-14 18:22:05", prefs().getString(Config.PREF_CONSULTANT_LAST_LOGIN, null));
		assertEquals("Senior poradca", WSCommunicator.getConsultantInfo().get(Config.CONSULTANT_LEVEL_2));
		assertEquals("true", WSCommunicator.getConsultantPartnership().get(Config.PARTNERSHIP_HAS_PARTNERSHIP));
		// downloadConsultantData: both kinds of figures, messages, history, access wall, wall page 1
		assertEquals("48 925 300", WSCommunicator.getGlobalPortfolio().get(Config.PORTFOLIO_OVERALL));
		assertEquals("96 480", WSCommunicator.getConsultantSaveUp().get(Config.SAVEUP_OVERALL));
		assertEquals(4, WSCommunicator.getConsultantMessages().size());
		assertEquals(3, WSCommunicator.getBonusHistory().size());
		assertEquals("12", WSCommunicator.getAccesWall().get(Config.ACCESSWALL_ACHIEVED));
		// Only the first wall page is loaded at login, so the cached item count equals the page
		// size.
		assertEquals(WSCommunicator.itemsOnWallPageSize, WSCommunicator.getItemsOnWall().size());
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Login finishes itself after starting Main, so Back does not return to it.
		assertTrue(login.isFinishing());
		assertEquals("without the setting the app talks to the service over TLS", "https", Uri.parse(Config.WS_ADDRESS).getScheme());
	}

	@Test
	public void aScreenRecreatedWhileLoggingInStopsItsDotsAndTheNewOneLogsIn() throws Exception {
		ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
		// The old instance's label is kept so its text can still be watched after the screen is
		// replaced.
		TextView oldLabel = (TextView) screen.get().findViewById(R.id.btnLoginText);
		((TextView) screen.get().findViewById(R.id.txtLogin)).setText("jnovak");
		((TextView) screen.get().findViewById(R.id.txtPassword)).setText("Heslo123");
		screen.get().findViewById(R.id.btnLogin).performClick();
		screen.recreate(); // rotated while the request is pending
		idle();
		// The recreated instance, not the old one, finishes once the pending request is answered.
		assertTrue(screen.get().isFinishing());
		String shown = oldLabel.getText().toString();
		// Half a second of real time passes before the main looper is idled, so any delayed dot
		// frame posted by the old screen would be due and would have changed the saved text.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the old screen's timer is stopped", shown, oldLabel.getText().toString());
	}

	@Test
	public void wrongPasswordOpensLoginErrorWhichClosesBackToLogin() {
		Login login = loginAs("jnovak", "zle heslo");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginError.class.getName(), next.getComponent().getClassName());
		// A failed login keeps Login open and its buttons usable for another try.
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.btnLogin).isClickable());

		// LoginError is built from the very intent Login started, so whatever extras it reads come
		// from Login.
		LoginError error = Robolectric.buildActivity(LoginError.class, next).setup().get();
		click(error, R.id.btnClose);
		assertTrue(error.isFinishing());
	}

	@Test
	public void offlineShowsTheInternetAlertAndSendsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection before it tries the service.
		shadowOf(cm).setActiveNetworkInfo(null);
		Login login = loginAs("jnovak", "Heslo123");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Config.INTERNET_ERROR_TITLE, shadowOf(alert).getTitle().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Zero counted requests shows the connection check happens before any call is made.
		assertEquals(0, WSCommunicator.getActualWSCount());
	}

	@Test
	public void loginInfoShowsTheVersionAndOpensWebsitePhoneAndMail() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.btnInfo);
		// getNextStartedActivity removes the intent it returns, so each later call in this test
		// sees only the intent started by the click just before it.
		LoginInfo info = Robolectric.buildActivity(LoginInfo.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals("Verzia aplikácie 1.0", text(info, R.id.txtInfo8));

		click(info, R.id.btnWinnLink);
		Intent web = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Config.CONTACT_LINK, web.getDataString());
		click(info, R.id.btnPhone);
		assertEquals("tel:" + Config.CONTACT_PHONE, shadowOf(info).getNextStartedActivity().getDataString());
		click(info, R.id.btnMail);
		// message/rfc822 is the MIME type of an e-mail message, so the mail button starts a
		// send-mail intent rather than opening a link.
		assertEquals("message/rfc822", shadowOf(info).getNextStartedActivity().getType());
		click(info, R.id.btnClose);
		assertTrue(info.isFinishing());
	}

	@Test
	public void anEndedSessionSendsTheUserToLoginWhichLogsOutAndTellsWhy() {
		Main main = openMain("jnovak", "Heslo123");
		Winners winners = tab(main, 0);
		WSCommunicator.setConsultantID("9999"); // the service no longer knows this session
		// The refresh goes out with the unknown ID, and the rejection is answered by starting
		// Login from the tab.
		pull((PullToRefreshScrollView) winners.findViewById(R.id.scrollView), false);

		Intent toLogin = shadowOf(winners).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		// NEW_TASK with CLEAR_TASK empties the back stack, so Back from Login cannot reach Main
		// again.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags());
		// Creating Login from that intent is what clears the stored ID and shows the explanatory
		// alert checked below.
		Robolectric.buildActivity(Login.class, toLogin).setup();
		assertEquals("", prefs().getString(Config.PREF_CONSULTANT_ID, null));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals("Odhlásenie", shadowOf(alert).getTitle().toString());
	}
}
