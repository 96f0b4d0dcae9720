/*
 * Tests the scavenger hunt screens on the installed guide, moving from screen to screen by
 * building each started intent through open. Scores are read from AppPreferences under
 * "ScavengerScore", and completed items from the ScavCompletes table through the app's sql content
 * URI. The submission tests either point "ScavGDocURL" at a local MockWebServer and read the form
 * it receives, or set "ScavEmailResults" and check the e-mail chooser and the submission.txt file.
 * The last test walks the items with next and previous and takes a photo for the photo item.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.DeviceInfo;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ScavengerHuntTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void shippedGuide() throws Exception {
		// Installs the guide before each test; it holds the two hunt items the list and item tests
		// rely on.
		ShippedGuide.install();
	}

	/**
	 * Looks up the activity class from the intent's component name, so any started intent can be
	 * built without naming its class in the test.
	 */
	private <T extends Activity> T open(Intent intent) throws Exception {
		// The cast is unchecked because the class is found by name at run time; a caller expecting
		// the wrong type fails with a ClassCastException on assignment.
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling runs the work posted during setup, so the views are filled before the test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Menu command 118: intro, list, an item, its code scanned: the item is done and scores. */
	@Test
	public void scanningAnItemsCodeCompletesItAndScores() throws Exception {
		// Opens the hunt's intro screen with the intent the guide menu builds for command 118.
		Activity intro = open(ShippedGuide.menuIntent(118, 118, "Scavenger Hunt", ""));
		intro.findViewById(R.id.scavenger_intro_start).performClick();
		Activity list = open(shadowOf(intro).getNextStartedActivity());
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		// the points at the right of the row, the name and description filling the rest
		assertTrue(rows.getChildAt(0).findViewById(R.id.scavenger_list_points).getLeft() > rows.getWidth() / 2);
		// The goal shown on the list is 20, which the second test reaches by adding 10 to 10.
		assertEquals("20", ((TextView) list.findViewById(R.id.scavenger_list_goal)).getText().toString());

		shadowOf(rows).performItemClick(0);
		ScavengerItemActivity item = open(shadowOf(list).getNextStartedActivity());
		assertEquals("Main Stage Sign", ((TextView) item.findViewById(R.id.scavenger_item_name)).getText().toString());
		item.findViewById(R.id.scavenger_item_scan).performClick();
		Intent scan = shadowOf(item).getNextStartedActivity();
		assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
		// The scan comes back as a scanner would return it, in the "SCAN_RESULT" extra, and this
		// code matches the first item.
		shadowOf(item).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PMD-Main-Stage"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, item.findViewById(R.id.scavenger_item_completed).getVisibility());
		assertEquals("10", ((TextView) item.findViewById(R.id.scavenger_item_score)).getText().toString());
		// One matched item adds 10 to a score of 0, and one row is added to ScavCompletes.
		assertEquals(10, AppPreferences.getInstance(context).getInt("ScavengerScore", 0));
		// The app's sql content URI takes a whole SQL statement in the selection argument.
		Cursor done = context.getContentResolver().query(Uri.parse("content://" + context.getPackageName() + "/sql"), null,
				"SELECT ParentID FROM ScavCompletes", null, null);
		assertEquals(1, done.getCount());
		done.close();
	}

	/**
	 * A wrong code completes nothing; the code that reaches ScavengerThreshold offers the winner's
	 * registration, whose submission posts the score to the ScavGDocURL form.
	 */
	@Test
	public void reachingTheThresholdLeadsToTheScoreSubmission() throws Exception {
		MockWebServer sheet = new MockWebServer();
		// Binds to the loopback address on port 0, so the system picks a free port and sheet.url
		// returns the full address.
		sheet.start(InetAddress.getByName("127.0.0.1"), 0);
		try {
			AppPreferences prefs = AppPreferences.getInstance(context);
			// A starting score of 10 means one more 10-point item brings it to 20.
			prefs.edit().putString("ScavGDocURL", sheet.url("/formResponse").toString()).putInt("ScavengerScore", 10).commit();
			// Opens the second item, id 2 at list position 1, directly, without going through the
			// list.
			ScavengerItemActivity item = open(new Intent(context, com.obvavia.virginmobilefreefest.activities.ScavengerItemActivity.class)
					.putExtra("com.dradetia.id", 2L).putExtra("com.dradetia.pos", 1));
			item.findViewById(R.id.scavenger_item_scan).performClick();
			Intent scan = shadowOf(item).getNextStartedActivity();
			// This code is not the second item's, so the mismatch dialog is shown and the score
			// stays at 10.
			shadowOf(item).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "pmd-main-stage"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(context.getString(R.string.scav_code_doesnt_match_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertEquals(10, prefs.getInt("ScavengerScore", 0));

			// The matching code adds 10 to 10 to make 20, which brings up the winner dialog
			// instead of plain completion.
			shadowOf(item).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "pmd-park-stage"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(20, prefs.getInt("ScavengerScore", 0));
			AlertDialog winner = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(context.getString(R.string.scavenger_winner_title), shadowOf(winner).getTitle());
			winner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent registerIntent = shadowOf(item).getNextStartedActivity();
			// Register type 1 is the winner's registration.
			assertEquals(1, registerIntent.getIntExtra("com.dradetia.register_type", -1));

			ScavengerRegisterActivity register = open(registerIntent);
			((EditText) register.findViewById(R.id.scavenger_submit_name)).setText("Ann Finder");
			((EditText) register.findViewById(R.id.scavenger_submit_email)).setText("ann@example.com");
			((EditText) register.findViewById(R.id.scavenger_submit_phone)).setText("5550123");
			register.findViewById(R.id.scavenger_submit_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The confirmation is a DialogFragment found by the tag "dialog", so its AlertDialog
			// is reached through getDialog.
			DialogFragment confirm = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("dialog");
			((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// Waits up to ten seconds for the form post; on timeout it returns null, and the
			// assertNotNull on the next line fails.
			RecordedRequest post = sheet.takeRequest(10, TimeUnit.SECONDS);
			assertNotNull(post);
			assertEquals("/formResponse", post.getPath());
			// The decoded body has seven fields, entry.0 to entry.6, in this order: a fixed value,
			// the guide's name, the device id, the three typed fields and the score of 20.
			String form = URLDecoder.decode(post.getBody().readUtf8(), "UTF-8");
			assertEquals("entry.0.single=key&entry.1.single=Park Music Days&entry.2.single=" + DeviceInfo.getDeviceId(context)
					+ "&entry.3.single=Ann Finder&entry.4.single=ann@example.com&entry.5.single=5550123&entry.6.single=20", form);
		} finally {
			// Shuts the server down in finally so its port is released even when an assertion
			// fails.
			sheet.shutdown();
		}
	}

	/**
	 * ScavEmailResults 3: the submission is also e-mailed to ScavSubmitEmail with a confirmation
	 * code, the hex of the submission line, which is written to submission.txt as well.
	 */
	@Test
	public void emailedSubmissionCarriesTheConfirmationCode() throws Exception {
		// Mode "3" both submits and e-mails; with ScavGDocURL empty, only the e-mail and the saved
		// file are checked.
		ScavengerRegisterActivity register = submitWithEmailResults("3");
		Intent chooser = shadowOf(register).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hunt@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The confirmation code is the last line of the mail text.
		String code = text.substring(text.lastIndexOf('\n') + 1);
		String line = "|pmd|" + DeviceInfo.getDeviceId(context) + "|Ann Finder|ann@example.com|5550123|20|";
		// The code read as a hexadecimal BigInteger turns back into the submission line's UTF-8
		// bytes; the line starts with '|' (0x7C), whose high bit is clear, so toByteArray adds no
		// leading sign byte.
		assertEquals(line, new String(new BigInteger(code, 16).toByteArray(), "UTF-8"));
		// The same mail text is saved to submission.txt in the app's internal files directory and
		// not on external storage.
		assertEquals(text, new String(Files.readAllBytes(new File(context.getFilesDir(), "submission.txt").toPath()), "UTF-8"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "submission.txt").exists());
		assertTrue(register.isFinishing());
	}

	/** ScavEmailResults 2 without a network: the submission is e-mailed instead of refused. */
	@Test
	public void offlineSubmissionIsEmailedInModeTwo() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, the case in which mode "2" e-mails
		// the submission.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ScavengerRegisterActivity register = submitWithEmailResults("2");
		Intent chooser = shadowOf(register).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(register.isFinishing());
	}

	/** The winner's registration filled in and submitted with that ScavEmailResults, its confirmation accepted. */
	private ScavengerRegisterActivity submitWithEmailResults(String mode) throws Exception {
		AppPreferences prefs = AppPreferences.getInstance(context);
		// AppID "pmd" becomes the first field of the submission line, and the empty ScavGDocURL
		// leaves no form address.
		prefs.edit().putString("ScavEmailResults", mode).putString("ScavSubmitEmail", "hunt@example.com")
				.putString("AppID", "pmd").putString("ScavGDocURL", "").putInt("ScavengerScore", 20).commit();
		// Starts the registration screen by its class name under the app package, with a page
		// title and register type 1.
		ScavengerRegisterActivity register = open(new Intent().setClassName(context, context.getPackageName() + ".activities.ScavengerRegisterActivity")
				.putExtra("com.dradetia.pagetitle", "Register").putExtra("com.dradetia.register_type", 1));
		((EditText) register.findViewById(R.id.scavenger_submit_name)).setText("Ann Finder");
		((EditText) register.findViewById(R.id.scavenger_submit_email)).setText("ann@example.com");
		((EditText) register.findViewById(R.id.scavenger_submit_phone)).setText("5550123");
		register.findViewById(R.id.scavenger_submit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ((DialogFragment) register.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		// The confirmation names the ScavSubmitEmail address that the submission will be mailed
		// to.
		assertEquals("Your score and information will be submitted and e-mailed to hunt@example.com.", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work of the accepted confirmation, so the chooser has been started and
		// the screen is finishing when the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return register;
	}

	/**
	 * Next and previous walk the list in its order; a photo item (Type 2) offers a photo, which
	 * the camera writes to sh/sh_<guid>.jpg and which is then shown and can be shared.
	 */
	@Test
	public void itemsAreWalkedInListOrderAndPhotoItemsTakeAPhoto() throws Exception {
		ScavengerItemActivity item = open(new Intent(context, com.obvavia.virginmobilefreefest.activities.ScavengerItemActivity.class)
				.putExtra("com.dradetia.id", 1L).putExtra("com.dradetia.pos", 0));
		// Idles the main looper for up to ten seconds until the item's cursor is loaded, because
		// next and previous move through that cursor.
		for (long end = System.currentTimeMillis() + 10000; item.cursor == null && System.currentTimeMillis() < end; )
			shadowOf(Looper.getMainLooper()).idle();
		View previous = item.findViewById(R.id.scavenger_item_previous), next = item.findViewById(R.id.scavenger_item_next);
		// The first item has no previous item and no photo button.
		assertEquals(View.GONE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.scavenger_item_photo).getVisibility());

		next.performClick();
		assertEquals("Park Stage Photo", ((TextView) item.findViewById(R.id.scavenger_item_name)).getText().toString());
		assertEquals(View.VISIBLE, previous.getVisibility());
		// The second item is the last of two, so next is hidden; its photo button shows, and share
		// stays hidden until a photo exists.
		assertEquals(View.GONE, next.getVisibility());
		TextView photoButton = (TextView) item.findViewById(R.id.scavenger_item_photo);
		assertEquals(View.VISIBLE, photoButton.getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.scavenger_item_share).getVisibility());

		photoButton.performClick();
		// Item 0 of the photo source dialog is the camera option.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(item).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output file is named "sh_" followed by the item's guid and ".jpg".
		assertEquals("sh_pmd-park-stage.jpg", photo.getName());
		// Writes a real JPEG to that file and closes it before the result is delivered, so the
		// screen can load it.
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(item).receiveResult(camera, Activity.RESULT_OK, null);
		// Once the photo exists, the button changes to "Retake Photo" and the share photo button
		// appears.
		assertEquals("Retake Photo", photoButton.getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.scavenger_item_share_photo).getVisibility());

		item.findViewById(R.id.scavenger_item_share_photo).performClick();
		// Sharing passes the photo's path to the next screen in "com.dradetia.photo_path".
		assertEquals(photo.getPath(), shadowOf(item).getNextStartedActivity().getStringExtra("com.dradetia.photo_path"));

		// Previous steps back from the second item to the first, in list order.
		previous.performClick();
		assertEquals("Main Stage Sign", ((TextView) item.findViewById(R.id.scavenger_item_name)).getText().toString());
	}
}
