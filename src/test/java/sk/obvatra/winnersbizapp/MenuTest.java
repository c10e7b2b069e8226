/*
 * Robolectric tests of the menu opened from Main and the screens under it: the consultant's
 * details, share, help and about, logout with its confirmation, and changing the profile photo.
 * Photos are told apart by the colour at the centre of each ImageView. Each login's stored photo
 * and each photo a test hands in has its own colour, so matching colours across screens show the
 * same image. Camera and gallery results are delivered with handPhoto, and steps run inside
 * whileUnreachable end in a failed upload, which lets the error state be checked.
 */
package sk.obvatra.winnersbizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.obvatra.winnersbizapp.screens.Login;
import sk.obvatra.winnersbizapp.screens.Menu;
import sk.obvatra.winnersbizapp.screens.MenuOAplikacii;
import sk.obvatra.winnersbizapp.screens.MenuPomoc;
import sk.obvatra.winnersbizapp.screens.MenuVymenitFotku;
import sk.obvatra.winnersbizapp.tabs.Winner;

/** The menu, change photo, help and about. */
public class MenuTest extends AppTest {

	/**
	 * Centre pixel of the screen's profile image, the value each test compares to tell photos
	 * apart.
	 */
	private static int photoColour(Activity screen) {
		return centreColour((ImageView) screen.findViewById(R.id.profileImage));
	}

	@Test
	public void menuShowsTheConsultantAndOpensHelpAboutAndShare() {
		Menu menu = opened(openMain("jnovak", "Heslo123"), R.id.btnMenu, Menu.class);
		assertEquals("Senior poradca", text(menu, R.id.txtMenuLevel));
		assertEquals("Ján", text(menu, R.id.txtMeno));
		assertEquals("Novák", text(menu, R.id.txtPriezvisko));
		assertEquals("Bratislava", text(menu, R.id.txtMesto));
		assertEquals("01.03.2019", text(menu, R.id.txtPartnerOd));
		assertEquals("12", text(menu, R.id.txtWinnKl));
		assertEquals("84", text(menu, R.id.txtKlientov));
		assertEquals("Verzia 1.0", text(menu, R.id.textMenuVersion));
		// This login's stored photo colour; the failed-upload test expects the same value to stay
		// after its errors.
		assertEquals(0xFF1565C0, photoColour(menu));

		click(menu, R.id.btnShare);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
		// Only checks that the change-photo screen opens from the menu.
		opened(menu, R.id.btnVymenitFotku, MenuVymenitFotku.class);
		MenuPomoc help = opened(menu, R.id.btnPomoc, MenuPomoc.class);
		click(help, R.id.btnBack);
		assertTrue(help.isFinishing());
		MenuOAplikacii about = opened(menu, R.id.btnOAplikacii, MenuOAplikacii.class);
		assertEquals("Verzia aplikácie 1.0", text(about, R.id.txtInfo8));
		click(about, R.id.btnBack);
		assertTrue(about.isFinishing());
		// btnMenu on the menu closes it again.
		click(menu, R.id.btnMenu);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void logoutAsksFirstAndYesClearsTheSession() {
		Menu menu = opened(openMain("jnovak", "Heslo123"), R.id.btnMenu, Menu.class);
		click(menu, R.id.btnLogout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Určite sa chcete odhlásiť z účtu jnovak?", shadowOf(ask).getMessage().toString());
		// Negative answer: no screen is started and the static consultant ID is untouched.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("1001", WSCommunicator.getConsultantID());

		click(menu, R.id.btnLogout);
		// Positive answer clears the ID both in WSCommunicator and in preferences, and restarts
		// Login on a cleared task.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent toLogin = shadowOf(menu).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags());
		assertEquals("", WSCommunicator.getConsultantID());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREF_WINNERS_BIZ_APP, 0).getString(Config.PREF_CONSULTANT_ID, null));
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedAndShowsOnEveryScreen() {
		// A second login whose stored photo colour differs from the one handed in below, so a
		// change is visible.
		Main main = openMain("mkovacova", "Leto2026");
		click(main, R.id.btnMenu);
		ActivityController<Menu> menuScreen = Robolectric.buildActivity(Menu.class, shadowOf((Activity) main).getNextStartedActivity()).setup();
		Menu menu = menuScreen.get();
		MenuVymenitFotku change = opened(menu, R.id.btnVymenitFotku, MenuVymenitFotku.class);
		assertEquals(0xFFAD1457, photoColour(change));

		click(change, R.id.btnVyfotNovu);
		// peek leaves the camera intent queued; the photo goes to its EXTRA_OUTPUT Uri and the
		// result is delivered with null data.
		Intent camera = shadowOf(change).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		handPhoto(change, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0xFFEF6C00, null);
		assertEquals(View.GONE, visibility(change, R.id.txtError));

		// Only the change screen is compared approximately with the handed-in colour; the other
		// screens are then compared exactly with it, so all show the same image.
		assertNear(0xFFEF6C00, photoColour(change));
		menuScreen.pause().resume(); // back from the change screen
		assertEquals(photoColour(change), photoColour(menu));
		Winner winner = tab(main, 1);
		assertEquals(photoColour(change), photoColour(winner));
		// later answers carry the new photo
		WSCommunicator.ws_getConsultantInfo(WSCommunicator.getConsultantID());
		idle();
		Bitmap stored = WSCommunicator.getConsultantPhoto();
		assertEquals(photoColour(change), stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2));
	}

	@Test
	public void aFailedUploadShowsTheErrorStateWithRetryAndCancel() throws Exception {
		Menu menu = opened(openMain("jnovak", "Heslo123"), R.id.btnMenu, Menu.class);
		MenuVymenitFotku change = opened(menu, R.id.btnVymenitFotku, MenuVymenitFotku.class);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Attempt 1 ends with retry and attempt 2 with cancel; the screen is expected to finish
		// only after cancel.
		for (int attempt = 1; attempt <= 2; attempt++) {
			click(change, R.id.btnVybratExist);
			// Gallery results carry the chosen Uri as the result data, unlike camera results.
			whileUnreachable(() -> handPhoto(change, uri, 0xFF6A1B9A, new Intent().setData(uri)));
			assertEquals(View.VISIBLE, visibility(change, R.id.txtError));
			assertEquals(View.GONE, visibility(change, R.id.btnVybratExist));
			assertEquals(View.VISIBLE, visibility(change, R.id.btnSkusNahrZnov));
			assertEquals(View.VISIBLE, visibility(change, R.id.btnZrusit));
			// A failed upload leaves the previously stored photo in place.
			assertEquals("the old photo stays", 0xFF1565C0, photoColour(change));
			click(change, attempt == 1 ? R.id.btnSkusNahrZnov : R.id.btnZrusit);
		}
		assertTrue(change.isFinishing());
	}

	@Test
	public void aCaptureThatCannotBeLoadedShowsTheErrorAndOneTakenWhileTheScreenIsRecreatedIsUploaded() {
		Menu menu = opened(openMain("pmalik", "Jar2026"), R.id.btnMenu, Menu.class);
		click(menu, R.id.btnVymenitFotku);
		ActivityController<MenuVymenitFotku> screen = Robolectric.buildActivity(MenuVymenitFotku.class, shadowOf(menu).getNextStartedActivity()).setup();
		click(screen.get(), R.id.btnVyfotNovu);
		// A camera result with RESULT_OK but nothing written to its output Uri, which the screen
		// cannot load, so it shows the error state.
		shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(View.VISIBLE, visibility(screen.get(), R.id.txtError));
		click(screen.get(), R.id.btnSkusNahrZnov);

		click(screen.get(), R.id.btnVyfotNovu);
		// The Uri comes from the old instance; handing the photo to the recreated one succeeds
		// only if the screen keeps that Uri across recreation.
		Uri uri = (Uri) shadowOf(screen.get()).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		screen.recreate(); // the system recreates the screen while the camera is open
		handPhoto(screen.get(), uri, 0xFF00897B, null);
		assertEquals(View.GONE, visibility(screen.get(), R.id.txtError));
		assertNear(0xFF00897B, photoColour(screen.get()));
	}
}
