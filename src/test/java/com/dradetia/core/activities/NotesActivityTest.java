/*
 * Tests personal notes, which are kept in the installed guide's Notes table and checked here for
 * event 127 under ParentType 2. The first test opens the notes screen from the detail page's notes
 * button, types a note and tears the screen down. It then reads the stored row with a direct
 * query, hands the result back to the detail page and checks that the note is shown above the
 * description. The second test drives NotesActivity directly and pauses it after each edit, so
 * each edit is written before the database is read.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.activities.DataDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Personal notes on an entry. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotesActivityTest {

	/**
	 * Runs before each test, so the notes queries below read the guide database that
	 * ShippedGuide.install sets up.
	 */
	@Before
	public void installGuide() throws Exception {
		ShippedGuide.install();
	}

	/** The note of event 127, or null when it has none. */
	static String noteOfNorthbound() {
		SQLiteDatabase db = ShippedGuide.database();
		// ParentType 2 and ParentID 127 are the same type and id that the second test passes to
		// NotesActivity as extras, so both tests read the same entry's note.
		Cursor c = db.rawQuery("SELECT Note FROM Notes WHERE ParentType = 2 AND ParentID = 127", null);
		try {
			// Expects 0 when there is no row and 1 when there is any, so a second note row for the
			// same entry fails this assertion.
			assertEquals(c.getCount() > 0 ? 1 : 0, c.getCount());
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// Closes the cursor and the database in finally, so a failed assertion still releases
			// them before the next query opens the database again.
			c.close();
			db.close();
		}
	}

	@Test
	public void noteWrittenFromTheDetailPageIsSavedAndShownThere() throws Exception {
		// Opens the detail page with the intent the guide menu would build for event 127, with no
		// subtitle.
		DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class,
				ShippedGuide.menuIntent(127, 127, "Headliner Set", "")).setup().get();
		View page = detail.findViewById(R.id.pager);
		TextView description = (TextView) page.findViewById(R.id.detail_description);
		// Waits until the description has text, so the notes button that is clicked next belongs
		// to a filled page.
		AppStart.until(() -> description.length() > 0);
		page.findViewById(R.id.detail_button_notes).performClick();
		// The notes screen is started for a result, which is why returning RESULT_OK at the later
		// receiveResult call makes the detail page show the new note.
		IntentForResult start = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(NotesActivity.class.getName(), start.intent.getComponent().getClassName());

		ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, start.intent).setup();
		assertEquals("Write your own notes about this Event.",
				((TextView) notes.get().findViewById(R.id.notes_info_text)).getText().toString());
		((EditText) notes.get().findViewById(R.id.notes_text)).setText("Bring earplugs");
		// Finishing and then destroying the controller runs the screen's pause, stop and destroy
		// path, and the typed note must be stored by then for the query below to find it.
		notes.get().finish();
		notes.pause().stop().destroy();
		assertEquals("Bring earplugs", noteOfNorthbound());

		// After RESULT_OK the description text becomes a dashed "notes" rule, the note, a closing
		// dashed rule and then the event's own description.
		shadowOf(detail).receiveResult(start.intent, Activity.RESULT_OK, null);
		AppStart.until(() -> description.getText().toString().contains("Bring earplugs"));
		assertEquals("notes - - - - - - - - - - - - - - -\nBring earplugs\n- - - - - - - - - - - - - - - - - - - -\nSaturday's headline set.",
				description.getText().toString());
		// share, favourite and notes, once each
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.detail_action_bar)).getChildCount());
	}

	/** Editing changes the note, emptying deletes it, and a note written after that is kept. */
	@Test
	public void noteIsUpdatedDeletedAndWrittenAgain() {
		// Type 2 with notes id 127 selects the same entry that noteOfNorthbound queries.
		Intent intent = new Intent().putExtra("com.dradetia.core.type", 2).putExtra("com.dradetia.core.notes.id", 127L);
		ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, intent).setup();
		EditText text = (EditText) notes.get().findViewById(R.id.notes_text);
		text.setText("Front row");
		notes.pause().resume();
		// The leading and trailing spaces are dropped when the note is stored, as the assertion
		// after the next pause shows.
		text.setText(" Front row, left ");
		notes.pause().resume();
		assertEquals("Front row, left", noteOfNorthbound());

		// Text made only of spaces counts as empty, so the pause deletes the row and the query
		// returns null.
		text.setText("  ");
		notes.pause().resume();
		assertNull(noteOfNorthbound());
		text.setText("Meet at the gate");
		// Only a pause, with no resume after it, is needed before the new note is found in the
		// table.
		notes.pause();
		assertEquals("Meet at the gate", noteOfNorthbound());
	}
}
