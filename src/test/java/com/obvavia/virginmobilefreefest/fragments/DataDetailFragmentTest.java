package com.obvavia.virginmobilefreefest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.activities.DataDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The user's own marks on a detail page: favourites, likes, votes and ratings. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataDetailFragmentTest {

	private AppPreferences prefs;

	@Before
	public void installGuide() throws Exception {
		prefs = ShippedGuide.install();
		// The app's AsyncTasks (the cloud sync among them) run at once, so that a failing one fails
		// the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The UserData (or UserDataTotals) column of an event, or null without a row. */
	static Integer mark(String column, long eventId) {
		SQLiteDatabase db = ShippedGuide.database();
		Cursor c = db.rawQuery("SELECT " + column + " FROM UserData LEFT JOIN UserDataTotals USING (ParentType, ParentID)"
				+ " WHERE ParentType = 2 AND ParentID = ?",
				new String[] { String.valueOf(eventId) });
		try {
			return c.moveToFirst() ? c.getInt(0) : null;
		} finally {
			c.close();
			db.close();
		}
	}

	/** Presses a dialog button; the dialog hands the click to its listener through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog shownDialog() {
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * The favourite button marks and unmarks the event in the local database (its first
	 * favourite makes its totals row), and the page shows the mark when it is opened again; the cloud
	 * sync it sets going fails (the server answers with an error) without touching the local mark.
	 */
	@Test
	public void favouriteButtonKeepsTheMarkLocallyWhenTheCloudFails() throws Exception {
		try (CloudServer failing = new CloudServer()) {
			// Favourites with cloud totals, so each toggle also starts the cloud sync.
			AppStart.settings("EventRatingOptions", "3", "AWSAccessKey", "standin", "AWSSecretKey", "standin",
					"AWSDynamoDBEndpoint", failing.directory());
			View page = ShippedGuide.openEvent(127);
			View favorite = page.findViewById(R.id.detail_button_fav);
			assertFalse(favorite.isSelected());
			favorite.performClick();
			assertTrue(favorite.isSelected());
			assertEquals(Integer.valueOf(1), mark("Favorite", 127));
			assertEquals(Integer.valueOf(1), mark("TotalFavorites", 127));

			View again = ShippedGuide.openEvent(127);
			assertTrue(again.findViewById(R.id.detail_button_fav).isSelected());
			again.findViewById(R.id.detail_button_fav).performClick();
			assertEquals(Integer.valueOf(0), mark("Favorite", 127));
			assertNull(mark("Favorite", 3));
			assertFalse(failing.requested().isEmpty());
		}
	}

	/**
	 * Rating an event through the rating dialog stores the stars and shows them on the page;
	 * a cancelled dialog changes nothing.
	 */
	@Test
	public void ratingDialogStoresTheStarsOfTheEvent() throws Exception {
		prefs.edit().putString("EventRatingOptions", "65").commit();
		View page = ShippedGuide.openEvent(127);
		page.findViewById(R.id.detail_rating_layout).performClick();
		AlertDialog dialog = shownDialog();
		((RatingBar) dialog.findViewById(R.id.dialog_rating_bar)).setRating(4);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(4), mark("Rating", 127));
		assertEquals(4f, ((RatingBar) page.findViewById(R.id.detail_ratingbar)).getRating(), 0);

		page.findViewById(R.id.detail_rating_layout).performClick();
		dialog = shownDialog();
		((RatingBar) dialog.findViewById(R.id.dialog_rating_bar)).setRating(1);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Integer.valueOf(4), mark("Rating", 127));
		assertEquals(4f, ((RatingBar) ShippedGuide.openEvent(127).findViewById(R.id.detail_ratingbar)).getRating(), 0);
	}

	/** A like toggles on and off; the count beside it follows. */
	@Test
	public void likeTogglesAndItsCountFollows() throws Exception {
		prefs.edit().putString("EventRatingOptions", "13").commit();
		View page = ShippedGuide.openEvent(127);
		View like = page.findViewById(R.id.detail_like_button);
		like.performClick();
		assertTrue(like.isSelected());
		assertEquals(Integer.valueOf(1), mark("Like", 127));
		assertEquals("1", ((TextView) page.findViewById(R.id.detail_likes_count)).getText().toString());
		like.performClick();
		assertFalse(like.isSelected());
		assertEquals(Integer.valueOf(0), mark("Like", 127));
		assertEquals(View.GONE, page.findViewById(R.id.detail_likes_count).getVisibility());
	}

	/**
	 * One vote per kind of entry: voting for a second event asks first; keeping the vote changes
	 * nothing, changing it moves the vote. A vote cannot be taken back by voting again.
	 */
	@Test
	public void aSecondVoteAsksAndMovesTheVoteOnlyWhenConfirmed() throws Exception {
		prefs.edit().putString("EventRatingOptions", "17").putString("VoteChangeConfirmedText", "").commit();
		View first = ShippedGuide.openEvent(127);
		first.findViewById(R.id.detail_vote_button).performClick();
		assertEquals(Integer.valueOf(1), mark("Vote", 127));
		first.findViewById(R.id.detail_vote_button).performClick();
		assertEquals(Integer.valueOf(1), mark("Vote", 127));
		assertTrue(first.findViewById(R.id.detail_vote_button).isSelected());

		View second = ShippedGuide.openEvent(2);
		second.findViewById(R.id.detail_vote_button).performClick();
		AlertDialog dialog = shownDialog();
		assertEquals("You have already voted for Northbound. Do you want to change your vote to The Lanterns?",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertNull(mark("Vote", 2));

		second.findViewById(R.id.detail_vote_button).performClick();
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(0), mark("Vote", 127));
		assertEquals(Integer.valueOf(1), mark("Vote", 2));
		assertEquals(2, prefs.getInt("UserVoteIdForParentType2", -1));
		assertFalse(ShippedGuide.openEvent(127).findViewById(R.id.detail_vote_button).isSelected());
	}

	/** With favourites and total likes on but likes off, an event that others liked opens. */
	@Test
	public void totalLikesWithoutLikesStillOpenTheEvent() throws Exception {
		prefs.edit().putString("EventRatingOptions", "9").commit();
		ShippedGuide.execSQL("INSERT INTO UserDataTotals (ParentID, ParentType, TotalFavorites, TotalLikes) VALUES (?, ?, ?, ?)", 3, 2, 5, 2);
		View page = ShippedGuide.openEvent(3);
		assertEquals("An acoustic afternoon set.", ((TextView) page.findViewById(R.id.detail_description)).getText().toString());
	}

	/** Rotating the screen while the vote-change question is open withdraws the question and keeps the vote. */
	@Test
	public void rotationWithdrawsTheVoteChangeQuestion() throws Exception {
		prefs.edit().putString("EventRatingOptions", "17").commit();
		ShippedGuide.openEvent(127).findViewById(R.id.detail_vote_button).performClick();
		ActivityController<DataDetailActivity> second = Robolectric.buildActivity(DataDetailActivity.class,
				ShippedGuide.menuIntent(127, 2, "", "")).setup();
		View page = second.get().findViewById(R.id.pager);
		AppStart.until(() -> ((TextView) page.findViewById(R.id.detail_description)).length() > 0);
		page.findViewById(R.id.detail_vote_button).performClick();
		assertTrue(shownDialog().isShowing());

		second.recreate();
		ShadowLooper.idleMainLooper();
		assertNull(second.get().getSupportFragmentManager().findFragmentByTag("ChangeVoteDialog"));
		assertEquals(Integer.valueOf(1), mark("Vote", 127));
		assertNull(mark("Vote", 2));
	}
}
