/*
 * Robolectric tests of the Nastenka wall tab and the screens it leads to. The wall draws
 * WSCommunicator's cached item list in order, one row per map. Paging grows that list, and the
 * filters reset it to page one. Tapping a row opens NastenkaDetail for result with the row's index
 * into that cached list, so the helpers find items by their ItemID rather than by position.
 * Posting goes through NastenkaPridatPrispevok, which takes gallery or camera photos through
 * handPhoto, and images that cannot be loaded fall back to a placeholder.
 */
package sk.obvatra.winnersbizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import sk.obvatra.winnersbizapp.screens.NastenkaDetail;
import sk.obvatra.winnersbizapp.screens.NastenkaPridatPrispevok;
import sk.obvatra.winnersbizapp.tabs.Nastenka;
import sk.obvatra.winnersbizapp.tabs.Winner;

/** The wall, an item's detail, adding a post and the images. */
public class WallTest extends AppTest {

	/**
	 * The row container; its child count follows the cached item count.
	 */
	private static LinearLayout items(Nastenka wall) {
		return (LinearLayout) wall.findViewById(R.id.nastenkaLayout);
	}

	/**
	 * Looks an item up by its ItemID in the cached list, because the order comes from the service;
	 * a missing ID fails the test with an AssertionError naming it.
	 */
	private static int indexOf(String itemID) {
		for (int i = 0; i < WSCommunicator.getItemsOnWall().size(); i++)
			if (WSCommunicator.getItemsOnWallItem(i).get(Config.ITEMONWALL_ITEMID).equals(itemID))
				return i;
		throw new AssertionError("item " + itemID + " not on the wall");
	}

	/** Opens the item's detail by tapping it on the wall. */
	private static NastenkaDetail detail(Nastenka wall, int index) {
		items(wall).getChildAt(index).findViewById(R.id.btnNastenkaItem).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(wall).getNextStartedActivityForResult();
		// Request code 7 and the ITEMONWALL extra carry only the position in the cached list, so
		// the detail screen finds its item by that index.
		assertEquals(7, opened.requestCode);
		assertEquals(index, opened.intent.getIntExtra("ITEMONWALL", -1));
		NastenkaDetail detail = Robolectric.buildActivity(NastenkaDetail.class, opened.intent).setup().get();
		// idle lets the detail's loads finish before callers read it.
		idle();
		return detail;
	}

	@Test
	public void wallPagesFromTheEndFiltersAndOpensItems() {
		Main main = openMain("jnovak", "Heslo123");
		Nastenka wall = tab(main, 3);
		LinearLayout items = items(wall);
		assertEquals(WSCommunicator.itemsOnWallPageSize, items.getChildCount());
		Map<String, String> item = WSCommunicator.getItemsOnWallItem(0);
		View first = items.getChildAt(0);
		assertEquals(item.get("ConsultantName") + " " + item.get("ConsultantSurname"), ((TextView) first.findViewById(R.id.odKoho)).getText().toString());
		// The row shows the Added value after Config.formatDateTime, the same conversion the test
		// applies.
		assertEquals(Config.formatDateTime(item.get("Added")), ((TextView) first.findViewById(R.id.datum)).getText().toString());
		assertEquals(item.get("Favourites"), ((TextView) first.findViewById(R.id.like)).getText().toString());

		// Pulling with true loads the next page: the page counter becomes 2 and its items are
		// added after the existing rows.
		pull((PullToRefreshScrollView) wall.findViewById(R.id.scrollView), true);
		assertEquals(2, WSCommunicator.itemsOnWallOnPage);
		int shown = WSCommunicator.getItemsOnWall().size();
		assertTrue("the next page is appended", shown > WSCommunicator.itemsOnWallPageSize);
		assertEquals(shown, items.getChildCount());
		// assertSame proves the first row view was kept, not recreated.
		assertSame(first, items.getChildAt(0));
		tab(main, 0);
		tab(main, 3);
		assertEquals("coming back draws nothing twice", shown, items.getChildCount());

		// A chosen filter disables its own button and restarts paging at page 1.
		click(wall, R.id.btnMoje);
		assertFalse(wall.findViewById(R.id.btnMoje).isEnabled());
		assertEquals(1, WSCommunicator.itemsOnWallOnPage);
		assertTrue(items.getChildCount() > 0);
		for (int i = 0; i < items.getChildCount(); i++)
			assertEquals("Ján Novák", ((TextView) items.getChildAt(i).findViewById(R.id.odKoho)).getText().toString());
		click(wall, R.id.btnOblubene);
		// After the favourites filter every cached item has Favourite set to "true", and each of
		// them is drawn.
		for (Map<String, String> liked : WSCommunicator.getItemsOnWall())
			assertEquals("true", liked.get("Favourite"));
		assertEquals(WSCommunicator.getItemsOnWall().size(), items.getChildCount());
		click(wall, R.id.btnVsetky);
		assertEquals(WSCommunicator.itemsOnWallPageSize, items.getChildCount());

		// an item without an image shows none
		assertNull(((BitmapDrawable) ((ImageView) items.getChildAt(indexOf("5")).findViewById(R.id.obrazok)).getDrawable()).getBitmap());
		// Two details are opened for the same index, one per field; both show item 6's author.
		assertEquals("Ján Novák", text(detail(wall, indexOf("6")), R.id.txtMeno) + " " + text(detail(wall, indexOf("6")), R.id.txtPriezvisko));
	}

	@Test
	public void detailShowsTheItemWithItsImagesAndCommentsAndTakesANewComment() {
		Nastenka wall = tab(openMain("jnovak", "Heslo123"), 3);
		int index = indexOf("7");
		String imageUrl = WSCommunicator.getItemsOnWallItem(index).get("Image");
		NastenkaDetail detail = detail(wall, index);
		assertEquals("Peter", text(detail, R.id.txtMeno));
		assertEquals("Ďakujem celému tímu za skvelý štvrťrok!", text(detail, R.id.sprava));
		assertEquals("15.12.2026 16:40", text(detail, R.id.datum));
		// Both images are decoded into the detail, and the item image stays cached under its URL
		// for later screens.
		assertEquals(0xFF00897B, centreColour((ImageView) detail.findViewById(R.id.profileImage)));
		assertEquals(0xFF5E35B1, centreColour((ImageView) detail.findViewById(R.id.obrazok)));
		assertNotNull("the image is cached", WSCommunicator.getCommentsImageStream(imageUrl));
		assertEquals(View.GONE, detail.findViewById(R.id.progressBarComments).getVisibility());
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.komentLayout);
		int before = comments.getChildCount();
		// The Comments field of the cached item equals the number of comment rows drawn.
		assertEquals(WSCommunicator.getItemsOnWallItem(index).get("Comments"), String.valueOf(before));

		TextView field = (TextView) detail.findViewById(R.id.txtComment);
		detail.findViewById(R.id.btnPost).performClick();
		// Zero counted requests shows the empty field is checked before anything is sent.
		assertEquals("an empty comment sends nothing", 0, WSCommunicator.getActualWSCount());
		// btnComment moves focus to the input field.
		click(detail, R.id.btnComment);
		assertTrue(field.isFocused());

		// Angle brackets, an ampersand, quotes and accented letters must come back exactly as
		// typed, through sending and drawing.
		field.setText("Super <tím> & \"ďakujem\"");
		click(detail, R.id.btnPost);
		// A sent comment clears the field, adds one row at the end and raises the counter.
		assertEquals("", field.getText().toString());
		assertEquals(before + 1, comments.getChildCount());
		View added = comments.getChildAt(before);
		assertEquals("Super <tím> & \"ďakujem\"", ((TextView) added.findViewById(R.id.komentObsah)).getText().toString());
		assertEquals("Ján Novák", ((TextView) added.findViewById(R.id.komentOdKoho)).getText().toString());
		assertEquals(String.valueOf(before + 1), text(detail, R.id.btnCommentCount));
		assertEquals(Color.WHITE, ((TextView) detail.findViewById(R.id.btnCommentCount)).getCurrentTextColor());

		pull((PullToRefreshScrollView) detail.findViewById(R.id.scrollView), false);
		// Pulling reloads the comments and replaces the rows.
		assertEquals("reloaded, not appended", before + 1, comments.getChildCount());
	}

	@Test
	public void likeTogglesTheCountAndTheButtonWaitsForTheAnswer() {
		Nastenka wall = tab(openMain("mkovacova", "Leto2026"), 3);
		int index = indexOf("4");
		NastenkaDetail detail = detail(wall, index);
		int likes = Integer.parseInt(WSCommunicator.getItemsOnWallItem(index).get("Favourites"));
		boolean liked = WSCommunicator.getItemsOnWallItem(index).get("Favourite").equals("true");
		// Example: with 5 likes and not liked, tap 1 shows "x 6" and Favourite "true", and tap 2
		// returns to "x 5" and "false". The button stays disabled until idle delivers the answer.
		for (int tap = 1; tap <= 2; tap++) {
			View like = detail.findViewById(R.id.btnLike);
			like.performClick();
			assertFalse(like.isEnabled());
			idle();
			assertTrue(like.isEnabled());
			// Tap 1 flips the starting state and tap 2 restores it.
			boolean now = (tap == 1) != liked;
			assertEquals("x " + (likes + (tap == 1 ? (liked ? -1 : 1) : 0)), text(detail, R.id.btnLikeCount));
			assertEquals(String.valueOf(now), WSCommunicator.getItemsOnWallItem(index).get("Favourite"));
		}
	}

	@Test
	public void imagesThatCannotBeLoadedShowThePlaceholder() {
		Nastenka wall = tab(openMain("jnovak", "Heslo123"), 3);
		int index = indexOf("3");
		// The service address comes from the ADDRESS_SETTING system property; dropping
		// poradcovia.php leaves the base the image paths are built on.
		String address = System.getProperty(WSCommunicator.ADDRESS_SETTING).replace("poradcovia.php", "");
		// These paths on that base give no image, so both views fall back to the placeholder
		// colour.
		WSCommunicator.getItemsOnWallItem(index).put("Image", address + "image/none");
		WSCommunicator.getItemsOnWallItem(index).put("Photo", address + "photo/none/0");
		NastenkaDetail detail = detail(wall, index);
		assertEquals(0xFFB0B0B0, centreColour((ImageView) detail.findViewById(R.id.obrazok)));
		assertEquals(0xFFB0B0B0, centreColour((ImageView) detail.findViewById(R.id.profileImage)));
	}

	@Test
	public void aPostWithAGalleryPhotoComesBackOnTheWallAndAFailureOffersARetry() throws Exception {
		Main main = openMain("jnovak", "Heslo123");
		Winner winner = tab(main, 1);
		click(winner, R.id.grafPrispevok);
		NastenkaPridatPrispevok post = Robolectric.buildActivity(NastenkaPridatPrispevok.class, shadowOf(winner).getNextStartedActivity()).setup().get();

		post.findViewById(R.id.btnPost).performClick();
		assertEquals("empty text sends nothing", 0, WSCommunicator.getActualWSCount());

		// the gallery hands the screen a photo
		click(post, R.id.btnPridatFotku);
		// The positive button of the photo dialog opens the gallery with ACTION_PICK; the negative
		// one opens the camera, as the last test uses.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Intent.ACTION_PICK, shadowOf(post).peekNextStartedActivityForResult().intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/42");
		// A gallery result carries the picked Uri as its data.
		handPhoto(post, uri, 0xFF43A047, new Intent().setData(uri));
		assertNotNull(((ImageView) post.findViewById(R.id.fotka)).getDrawable());

		((TextView) post.findViewById(R.id.txtContent)).setText("Príspevok s fotkou z testu");
		// The post fails while the service is unreachable, and the screen stays open with a retry
		// dialog.
		whileUnreachable(() -> click(post, R.id.btnPost));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Príspevok sa nepodarilo nahrať. Overte pripojenie k internetu.", shadowOf(retry).getMessage().toString());
		assertFalse(post.isFinishing());
		// Retrying once the service is reachable again succeeds and closes the screen.
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue("success closes the screen", post.isFinishing());

		Nastenka wall = tab(main, 3);
		pull((PullToRefreshScrollView) wall.findViewById(R.id.scrollView), false);
		// After a refresh the new post is item 0, so the wall lists the newest item first.
		Map<String, String> newest = WSCommunicator.getItemsOnWallItem(0);
		assertEquals("Príspevok s fotkou z testu", newest.get("Text"));
		assertEquals("Ján", newest.get("ConsultantName"));
		assertNear(0xFF43A047, centreColour((ImageView) items(wall).getChildAt(0).findViewById(R.id.obrazok)));
	}

	@Test
	public void aPhotoTakenWhileThePostScreenIsRecreatedIsKept() {
		openMain("jnovak", "Heslo123");
		ActivityController<NastenkaPridatPrispevok> screen = Robolectric.buildActivity(NastenkaPridatPrispevok.class).setup();
		click(screen.get(), R.id.btnPridatFotku);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The output Uri is read from the old instance; the recreated screen can show the photo
		// only if it kept that Uri.
		Uri uri = (Uri) shadowOf(screen.get()).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		screen.recreate(); // the system recreates the screen while the camera is open
		handPhoto(screen.get(), uri, 0xFF5E35B1, null);
		assertNear(0xFF5E35B1, centreColour((ImageView) screen.get().findViewById(R.id.fotka)));
	}
}
