/*
 * Robolectric tests sync favourites, likes, votes and ratings with a local DynamoDB server and
 * read the per-event totals back from UserDataTotals. The @Before installs the guide, starts the
 * server and points the cloud keys and endpoint preferences at it; the @After stops it. Records
 * are written straight into the cloud with userData and saveUserData, or through the app's screens
 * and AppUtils, and CloudSyncTask pulls the totals back. The tests then check them through the
 * content provider with totals, or check the stored item directly on the server.
 */
package com.dradetia.core.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dradetia.core.EventApplication;
import com.dradetia.core.R;
import com.dradetia.core.amazon.AmazonClientManager;
import com.dradetia.core.amazon.DynamoDBManager;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.DeviceInfo;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.DynamoDBServer;

@RunWith(AppTestRunner.class)
public class CloudUserDataTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DynamoDBServer dynamo = new DynamoDBServer();
	private AppPreferences prefs;

	@Before
	public void shippedGuideAndCloud() throws Exception {
		ShippedGuide.install();
		// Port 0 is passed, and getPort is read afterwards to build the endpoint preference.
		dynamo.start(0);
		// the cloud, and favourites and likes of events with their totals
		prefs = AppStart.settings("AWSAccessKey", "standin", "AWSSecretKey", "standin",
				"AWSDynamoDBEndpoint", "http://127.0.0.1:" + dynamo.getPort(), "EventRatingOptions", "15");
	}

	@After
	public void stopCloud() {
		// Stopping here keeps each test's server from outliving it.
		dynamo.stop();
	}

	/**
	 * ParentType is fixed at 2, which is the kind that totals filters on. A null rating means the
	 * user gave none, and getClientEventId must parse as an int or this throws
	 * NumberFormatException.
	 */
	private static DynamoDBManager.UserData userData(String user, int parentId, boolean favorite, boolean like, boolean vote, Integer rating) {
		DynamoDBManager.UserData data = new DynamoDBManager.UserData();
		data.setUserID(user);
		data.setParentID(parentId);
		data.setParentType(2);
		data.setClientEventID(Integer.parseInt(EventApplication.getClientEventId()));
		data.setFavorite(favorite);
		data.setLike(like);
		data.setVote(vote);
		data.setRating(rating);
		return data;
	}

	/** The screen the menu command opens, as the menu opens it. */
	private <T extends Activity> T openScreen(int command, String title) throws Exception {
		Intent intent = ShippedGuide.menuIntent(command, command, title, "");
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** TotalFavorites, TotalLikes, TotalVotes and AverageRating of an event, or null without a row. */
	private double[] totals(long eventId) {
		// The full SQL is passed as the selection of a query on the provider's "/sql" URI, with
		// the event id bound as its one argument.
		Cursor c = context.getContentResolver().query(Uri.parse("content://" + context.getPackageName() + "/sql"), null,
				"SELECT TotalFavorites, TotalLikes, TotalVotes, AverageRating FROM UserDataTotals WHERE ParentType = 2 AND ParentID = ?",
				new String[] { String.valueOf(eventId) }, null);
		// The integer totals are widened to double so that all four can be compared in one
		// assertArrayEquals with a tolerance.
		double[] totals = c.moveToFirst() ? new double[] { c.getInt(0), c.getInt(1), c.getInt(2), c.getDouble(3) } : null;
		c.close();
		return totals;
	}

	private void syncTotals() throws Exception {
		CloudSyncTask task = new CloudSyncTask(context);
		// setup is called before execute; get blocks for up to 10 seconds and throws
		// TimeoutException if the sync has not finished by then.
		task.setup();
		task.execute("");
		task.get(10, TimeUnit.SECONDS);
	}

	/** A number attribute as the DynamoDB stand-in keeps it. */
	private static Map<String, String> number(int value) {
		// Numbers are stored in DynamoDB's attribute format, a map from type "N" to the value as a
		// string, so a stored 127 equals {"N": "127"}.
		return Collections.singletonMap("N", String.valueOf(value));
	}

	/**
	 * The schedule brings the event's favourite total from the cloud; favouring an event on its
	 * page counts it on the page and stores the favourite in the cloud.
	 */
	@Test
	public void favoritesAreCountedAcrossUsersThroughTheCloud() throws Exception {
		DynamoDBManager.saveUserData(new AmazonClientManager(prefs), userData("other-device", 127, true, false, false, null));
		openScreen(2, "Schedule");
		// Opening the schedule fetches the cloud totals, and this waits until another device's
		// favourite shows as a total of 1.
		AppStart.until(() -> totals(127) != null && totals(127)[0] == 1);

		Activity detail = openScreen(127, "Headliner Set");
		TextView count = (TextView) detail.findViewById(R.id.detail_favorites_count);
		assertEquals("1 favorites", count.getText().toString());
		detail.findViewById(R.id.detail_button_fav).performClick();
		// The page count moves from 1 to 2 as soon as the button is clicked, before the cloud
		// write is seen.
		assertEquals("2 favorites", count.getText().toString());
		// The key is the one this device's user would have for event 127, and the stored item is
		// polled for because the upload runs in the background.
		String key = userData(DeviceInfo.getUserId(context), 127, true, false, false, null).getUserDataID();
		AppStart.until(() -> dynamo.getItem("UserData", key) != null);
		Map<String, Object> stored = dynamo.getItem("UserData", key);
		assertEquals(number(1), stored.get("favorite"));
		assertEquals(number(127), stored.get("parentID"));
		assertEquals(number(2286), stored.get("clientEventID"));
	}

	/**
	 * The totals count every user's items of this event per entry, average the given ratings only,
	 * replace an entry's old totals, and ignore other events' items; without cloud keys they stay.
	 */
	@Test
	public void cloudTotalsCountEveryUsersItemsOfThisEvent() throws Exception {
		AmazonClientManager cloud = new AmazonClientManager(prefs);
		DynamoDBManager.saveUserData(cloud, userData("u1", 127, true, true, false, 4));
		DynamoDBManager.saveUserData(cloud, userData("u2", 127, true, false, true, 2));
		// For event 127, u1 and u2 give 2 favourites, u1 1 like and u2 1 vote, while u3 adds
		// nothing and has no rating.
		DynamoDBManager.saveUserData(cloud, userData("u3", 127, false, false, false, null));
		DynamoDBManager.saveUserData(cloud, userData("u1", 2, true, false, false, null));
		DynamoDBManager.UserData otherEvent = userData("u4", 127, true, true, true, 5);
		// A different client event id keeps u4's record out of this event's totals.
		otherEvent.setClientEventID(9999);
		DynamoDBManager.saveUserData(cloud, otherEvent);
		ContentValues old = new ContentValues();
		old.put("ParentID", 2);
		old.put("ParentType", 2);
		old.put("TotalFavorites", 5);
		// A stale total of 5 favourites for event 2 is inserted first, so the sync has to replace
		// it.
		context.getContentResolver().insert(Uri.parse("content://" + context.getPackageName() + "/userdata_totals/2"), old);

		// With an empty access key the sync leaves the totals alone, so event 127 still has no
		// row.
		prefs.edit().putString("AWSAccessKey", "").commit();
		syncTotals();
		assertNull(totals(127));

		prefs.edit().putString("AWSAccessKey", "standin").commit();
		syncTotals();
		// The average uses only the given ratings: (4 + 2) / 2 = 3.0, and u3's missing rating is
		// not counted as 0.
		assertArrayEquals(new double[] { 2, 1, 1, 3.0 }, totals(127), 0.001);
		// Event 2 now has u1's single favourite, and the old 5 is gone.
		assertEquals(1, (int) totals(2)[0]);
	}

	/** A user's later change of an entry replaces their earlier one in the cloud, so it counts once. */
	@Test
	public void aUsersChangeReplacesTheirEarlierOne() throws Exception {
		String key = userData(DeviceInfo.getUserId(context), 127, false, false, false, null).getUserDataID();
		// The first setLike uploads a record for this device's user on event 127, kind 2.
		AppUtils.setLike(context, prefs, 127, 2, true);
		AppStart.until(() -> dynamo.getItem("UserData", key) != null);
		AppUtils.setLike(context, prefs, 127, 2, false);
		// The like is stored as a number, so un-liking is seen once the same key holds {"N": "0"}.
		AppStart.until(() -> number(0).equals(dynamo.getItem("UserData", key).get("like")));
		syncTotals();
		// The single replaced record counts nothing, and the average is 0 when no rating was
		// given.
		assertArrayEquals(new double[] { 0, 0, 0, 0 }, totals(127), 0.001);
	}
}
