/*
 * Robolectric tests of Main's five tabs and the screens they open. Each test logs in through
 * openMain, picks a tab with tab and reads views filled from WSCommunicator's static caches. pull
 * runs a pull-to-refresh whose results must replace, not append to, what is shown. The graph
 * checks read a ring's colour at a given angle through ringColour. Switching the static consultant
 * ID to 1003 before a refresh makes the next answers describe another consultant, so a changed
 * value proves the view was redrawn. The two logins differ in partnership, which decides what
 * Winners and Partnerstvo show.
 */
package sk.obvatra.winnersbizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import sk.obvatra.winnersbizapp.customviews.CustomHorizontalScrollView;
import sk.obvatra.winnersbizapp.screens.Menu;
import sk.obvatra.winnersbizapp.screens.NastenkaPridatPrispevok;
import sk.obvatra.winnersbizapp.screens.NastenkaPridatPrispevokInfo;
import sk.obvatra.winnersbizapp.screens.PartnerstvoHistoria;
import sk.obvatra.winnersbizapp.screens.PartnerstvoInfo;
import sk.obvatra.winnersbizapp.tabs.Partnerstvo;
import sk.obvatra.winnersbizapp.tabs.Servis;
import sk.obvatra.winnersbizapp.tabs.Winner;
import sk.obvatra.winnersbizapp.tabs.Winners;

/** Main and its tabs Winners, BPartner, Servis and Partnerstvo, the bonus history and the info sheets. */
public class TabsTest extends AppTest {

	/**
	 * Draws the drawable into a 48 by 48 bitmap and returns the pixel at its centre (24, 24). It
	 * is used on bare drawables, such as a state list's current image or a freshly loaded
	 * resource, where only the drawn colour can be compared, not the instance. setBounds is needed
	 * because a drawable draws only inside its bounds.
	 */
	private static int centreColour(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 48, 48);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(24, 24);
	}

	@Test
	public void mainShowsFiveTabsAndOpensMenuAndShare() {
		Main main = openMain("jnovak", "Heslo123");
		TabWidget tabs = main.getTabHost().getTabWidget();
		String[] titles = { "Winners", "BPartner", "Servis", "Nástenka", "Partnerstvo" };
		assertEquals(titles.length, tabs.getTabCount());
		// One tab is selected first so the loop can check that exactly that indicator, and no
		// other, shows the selected icon.
		tab(main, 2);
		for (int i = 0; i < titles.length; i++) {
			View indicator = tabs.getChildTabViewAt(i);
			assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.tabText)).getText().toString());
			// getCurrent picks the image the state list shows for the indicator's present state,
			// so its colour reflects selection.
			int icon = centreColour(((ImageView) indicator.findViewById(R.id.tabIcon)).getDrawable().getCurrent());
			assertEquals("tab " + i + " shows whether it is selected", i == 2, icon == colour(R.color.cmpRed));
		}
		// The last tab's limiter is fully transparent, colour 0.
		assertEquals(0, ((ColorDrawable) tabs.getChildTabViewAt(4).findViewById(R.id.limiter).getBackground()).getColor());

		opened(main, R.id.btnMenu, Menu.class);
		click(main, R.id.btnShare);
		Intent chooser = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT; its text is the app's
		// shareContent string.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.shareContent), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void winnersShowsTheCompanyFiguresRefreshesAndPagesItsPanels() {
		Winners winners = tab(openMain("jnovak", "Heslo123"), 0);
		assertEquals("€ 1 245 600", text(winners, R.id.cmp1Value));
		assertEquals("€ 48 925 300", text(winners, R.id.cmp2_1Value));
		assertEquals("12 450 000 €", text(winners, R.id.cmp2_2Value1));
		assertEquals("€ 3 512 480", text(winners, R.id.cmp3_1Value));
		assertEquals("596 000 €", text(winners, R.id.cmp3_2Value4));
		assertEquals("214", text(winners, R.id.cmp4Value));
		assertEquals(View.VISIBLE, visibility(winners, R.id.layoutWinKlie));

		((TextView) winners.findViewById(R.id.cmp1Value)).setText("");
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) winners.findViewById(R.id.scrollView);
		pull(scroll, false);
		assertEquals("€ 1 245 600", text(winners, R.id.cmp1Value));
		// The spinner has stopped once the refreshed data is shown.
		assertFalse(scroll.isRefreshing());

		// a page is as wide as the panel; lifting the finger past half a page snaps to the next
		CustomHorizontalScrollView pages = (CustomHorizontalScrollView) winners.findViewById(R.id.cmp2Scroll);
		int page = pages.getWidth();
		// The second panel in the row is exactly one page wide, so a page scroll of getWidth lands
		// on its start.
		assertEquals(page, ((ViewGroup) pages.getChildAt(0)).getChildAt(1).getWidth());
		for (float at : new float[] { 0.6f, 0.4f }) {
			// For a page of 1000 pixels: released at 600 it snaps to 1000, released at 400 it goes
			// back to 0. The second passed to idleFor lets the snap finish before the position is
			// read.
			pages.scrollTo(Math.round(page * at), 0);
			long time = SystemClock.uptimeMillis();
			pages.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(at > 0.5f ? page : 0, pages.getScrollX());
		}
	}

	@Test
	public void withoutPartnershipWinnersHidesTheWinClientsAndPartnerstvoDeniesAccess() {
		Main main = openMain("mkovacova", "Leto2026");
		Winners winners = tab(main, 0);
		// Without a partnership the win-clients heading and its panel are removed from the layout,
		// not just hidden.
		assertEquals(View.GONE, visibility(winners, R.id.txtWinKlie));
		assertEquals(View.GONE, visibility(winners, R.id.layoutWinKlie));
		Partnerstvo partnerstvo = tab(main, 4);
		assertEquals(View.VISIBLE, visibility(partnerstvo, R.id.layoutAccesDenied));
		// The content is INVISIBLE under the access-denied panel, so it keeps its space.
		assertEquals(View.INVISIBLE, visibility(partnerstvo, R.id.scrollView));
	}

	@Test
	public void bPartnerShowsTheConsultantAndTheAccessGraphAndOpensThePostScreens() {
		Winner winner = tab(openMain("jnovak", "Heslo123"), 1);
		assertEquals("Senior poradca", text(winner, R.id.txtAgent));
		assertEquals("Ján", text(winner, R.id.txtMeno));
		assertEquals("Novák", text(winner, R.id.txtPriezvisko));
		// This login's stored photo colour, drawn from the image view's own drawable.
		assertEquals(0xFF1565C0, centreColour(((ImageView) winner.findViewById(R.id.profileImage)).getDrawable()));
		assertEquals("€ 48 900", text(winner, R.id.cmp1Value));
		assertEquals("€ 1 254 300", text(winner, R.id.cmp2_1Value));
		assertEquals("€ 96 480", text(winner, R.id.cmp3_1Value));
		assertEquals("12", text(winner, R.id.txtSpoluWinn));
		assertEquals("26", text(winner, R.id.cmp4Value));
		assertEquals("31 december 2026", text(winner, R.id.grafDatum));
		assertEquals("Zostáva 15 dní", text(winner, R.id.grafZostavaDni));
		// A need of 0 goes with an enabled contribution button; the next test checks a need of 3
		// and an unreadable need, both disabled.
		assertEquals("0", text(winner, R.id.grafPotrebujem));
		assertEquals("12", text(winner, R.id.grafZiskanych));

		assertTrue(winner.findViewById(R.id.grafPrispevok).isEnabled());
		// Only checks that the add-post screen opens; the info screen is then closed with its own
		// button.
		opened(winner, R.id.grafPrispevok, NastenkaPridatPrispevok.class);
		NastenkaPridatPrispevokInfo info = opened(winner, R.id.grafInfo, NastenkaPridatPrispevokInfo.class);
		click(info, R.id.btnClose);
		assertTrue(info.isFinishing());
	}

	@Test
	public void contributionIsEnabledOnlyWhenNoClientIsNeeded() {
		Main main = openMain("mkovacova", "Leto2026");
		Winner winner = tab(main, 1);
		assertEquals("3", text(winner, R.id.grafPotrebujem));
		assertFalse(winner.findViewById(R.id.grafPrispevok).isEnabled());

		// figures that can't be read leave the need unknown, and the button stays disabled
		WSCommunicator.getAccesWall().put(Config.ACCESSWALL_REQUIRED, "?");
		WSCommunicator.getAccesWall().put(Config.ACCESSWALL_ACHIEVED, "15");
		// Leaving and re-entering the tab redraws it from the changed cache.
		tab(main, 0);
		tab(main, 1);
		// With the required count unreadable, the need is shown as "-" instead of a number
		// computed from 15.
		assertEquals("-", text(winner, R.id.grafPotrebujem));
		assertFalse(winner.findViewById(R.id.grafPrispevok).isEnabled());
	}

	@Test
	public void bPartnerRefreshShowsTheNewFiguresAndRedrawsTheGraph() {
		Winner winner = tab(openMain("jnovak", "Heslo123"), 1);
		View graph = winner.findViewById(R.id.graphLayout);
		// inner ring at 300 degrees: 120 % of the clients shows the lap over 100 % in green
		assertEquals(colour(R.color.prtShpGreen), ringColour(graph, 85, 73, 300));

		// Another consultant's figures after the refresh; the same ring point turns red, so the
		// graph itself was redrawn, not only the texts.
		WSCommunicator.setConsultantID("1003");
		pull((PullToRefreshScrollView) winner.findViewById(R.id.scrollView), false);
		assertEquals("Peter", text(winner, R.id.txtMeno));
		assertEquals("€ 30 500", text(winner, R.id.cmp1Value));
		assertEquals("45", text(winner, R.id.cmp4Value));
		assertEquals("10", text(winner, R.id.grafZiskanych));
		assertEquals(colour(R.color.cmpRed), ringColour(graph, 85, 73, 300));
	}

	@Test
	public void servisListsTheMessagesWithTheirCompanies() {
		Servis servis = tab(openMain("jnovak", "Heslo123"), 2);
		LinearLayout list = (LinearLayout) servis.findViewById(R.id.servisLayout);
		// The list was refreshed once after login, yet the count still matches the four cached
		// messages.
		pull((PullToRefreshScrollView) servis.findViewById(R.id.scrollView), false);
		assertEquals("rebuilt, not appended", 4, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("Nové sadzby hypoték", ((TextView) first.findViewById(R.id.nazov)).getText().toString());
		assertEquals("10.12.2026", ((TextView) first.findViewById(R.id.datum)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.sprava)).getText().toString().startsWith("Od januára"));
		// One icon per row in list order, each chosen by the message's company.
		int[] icons = { R.drawable.servis_title_wh_icon, R.drawable.servis_title_wl_icon, R.drawable.servis_title_wg_icon, R.drawable.servis_title_wp_icon };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.icon);
			// Drawable instances differ between the view and the resource, so their drawn centre
			// colours are compared.
			assertEquals(centreColour(servis.getResources().getDrawable(icons[i])), centreColour(icon.getDrawable()));
		}
	}

	@Test
	public void partnerstvoShowsTermsConditionsAndBonusAndOpensHistoryAndInfo() {
		Partnerstvo partnerstvo = tab(openMain("jnovak", "Heslo123"), 4);
		assertEquals(View.INVISIBLE, visibility(partnerstvo, R.id.layoutAccesDenied));
		// For this login condition 1 is met, condition 2 is not, and the bonus is not yet earned.
		assertEquals(View.VISIBLE, visibility(partnerstvo, R.id.podmienka1Spl));
		assertEquals(View.VISIBLE, visibility(partnerstvo, R.id.podmienka2Nespl));
		assertEquals(View.VISIBLE, visibility(partnerstvo, R.id.layoutBonusNeziskane));
		assertEquals(View.INVISIBLE, visibility(partnerstvo, R.id.layoutBonusZiskane));
		assertEquals("25 €", text(partnerstvo, R.id.txtPreJedValue));
		assertEquals("300 €", text(partnerstvo, R.id.txtAktBonusValue));
		assertEquals("26", text(partnerstvo, R.id.txtPartZiskValue));
		assertEquals("14", text(partnerstvo, R.id.txtWinnPotrValue));
		assertEquals("31 december 2026", text(partnerstvo, R.id.koniecDatum));
		assertEquals("15", text(partnerstvo, R.id.koniecDni));

		click(partnerstvo, R.id.btnHistory);
		ActivityController<PartnerstvoHistoria> historyScreen = Robolectric.buildActivity(PartnerstvoHistoria.class, shadowOf(partnerstvo).getNextStartedActivity()).setup();
		// Pausing and resuming must not add the history rows again: the three rows still match the
		// cached history.
		historyScreen.pause().resume(); // coming back to the screen
		PartnerstvoHistoria history = historyScreen.get();
		LinearLayout rows = (LinearLayout) history.findViewById(R.id.historyLayout);
		assertEquals(3, rows.getChildCount());
		// The first row's condition was met and the second's was not; each row shows exactly one
		// of the two marks.
		View met = rows.getChildAt(0), unmet = rows.getChildAt(1);
		assertEquals("01.07.2026", ((TextView) met.findViewById(R.id.datumOd)).getText().toString());
		assertEquals("275 €", ((TextView) met.findViewById(R.id.bonus)).getText().toString());
		assertEquals(View.VISIBLE, met.findViewById(R.id.podmienkaSplnena).getVisibility());
		assertEquals(View.INVISIBLE, met.findViewById(R.id.podmienkaNesplnena).getVisibility());
		assertEquals(View.INVISIBLE, unmet.findViewById(R.id.podmienkaSplnena).getVisibility());
		assertEquals(View.VISIBLE, unmet.findViewById(R.id.podmienkaNesplnena).getVisibility());

		PartnerstvoInfo info = opened(partnerstvo, R.id.btnPrtInfo, PartnerstvoInfo.class);
		click(info, R.id.btnClose);
		assertTrue(info.isFinishing());
	}

	@Test
	public void partnerstvoRefreshShowsTheNewTermsAndRedrawsTheGraph() {
		Partnerstvo partnerstvo = tab(openMain("jnovak", "Heslo123"), 4);
		View graph = partnerstvo.findViewById(R.id.graphLayout);
		// outer ring at 3 o'clock: 120 % has gone 20 % into its second lap, still red there
		assertEquals(colour(R.color.cmpRed), ringColour(graph, 110.75f, 97.25f, 0));

		// Refreshing as the other consultant meets condition 2, shows the earned bonus and
		// replaces the cached history, whose size drops to one.
		WSCommunicator.setConsultantID("1003");
		pull((PullToRefreshScrollView) partnerstvo.findViewById(R.id.scrollView), false);
		assertEquals(View.VISIBLE, visibility(partnerstvo, R.id.podmienka2Spl));
		assertEquals(View.VISIBLE, visibility(partnerstvo, R.id.layoutBonusZiskane));
		assertEquals("1125 €", text(partnerstvo, R.id.txtVasBonValue));
		assertEquals(1, WSCommunicator.getBonusHistory().size());
		// 150 %: half of the second lap, green at 3 o'clock
		assertEquals(colour(R.color.prtShpGreen), ringColour(graph, 110.75f, 97.25f, 0));
	}
}
