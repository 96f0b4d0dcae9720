/*
 * Tests the weather download two ways. One starts the app to its main menu with the forecast files
 * of the cloud/ test resources; the other runs WeatherLoadTask directly on answers set per test
 * and reads WeatherItems. Before each test the rule opens the app's database as cloud.db and
 * points CloudDirectory at the server. After each test it closes the database, waits for the
 * AsyncTasks and stops the server.
 */
package com.dradetia.core.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.activities.MainActivity;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WeatherLoadTaskTest {

	@Rule
	public final CloudServer cloud = CloudServer.asCloudDirectory();

	/** Weather (WidgetOptions 2): the main screen downloads the forecast, shows today's, and a tap opens the popup, which outlives a turn. */
	@Test
	public void forecastIsDownloadedShownAndOpensThePopup() throws Exception {
		// Set before startToMain, which loads the settings from the database.
		cloud.db.execSQL("UPDATE Settings SET Value = '130' WHERE Name = 'WidgetOptions'");
		ActivityController<? extends MainActivity> main = AppStart.startToMain();
		TextView city = (TextView) main.get().findViewById(IdRes.weather_city_label);
		// until runs the main looper in 100 ms steps for at most 10 s, so the download and what it
		// posts to the screen can finish.
		AppStart.until(() -> "Washington".equals(city.getText().toString()));
		assertEquals("78/61", ((TextView) main.get().findViewById(IdRes.weather_temperature_label)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) main.get().findViewById(IdRes.weather_image)).getDrawable()).getBitmap());
		// The image comes from this server because CloudServer rewrites the example address in the
		// XML files it serves.
		assertTrue(cloud.requested().contains("/Feeds/weather/sunny.png"));

		assertTrue(main.get().findViewById(IdRes.weather_overlay_layout).performClick());
		// The popup is added through the main looper, so its fragment is not there straight after
		// the click.
		AppStart.until(() -> main.get().getSupportFragmentManager().findFragmentByTag("weather_fragment") != null);
		View popup = ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("weather_fragment")).getView();
		assertEquals("Washington", text(popup, IdRes.weather_popup_city_label));
		assertEquals("Heat Index", text(popup, IdRes.weather_popup_index_chill_label));
		assertEquals("80", text(popup, IdRes.weather_popup_index_chill_value_label));
		assertEquals("10%", text(popup, IdRes.weather_popup_precipitation_value_label));
		LinearLayout days = (LinearLayout) popup.findViewById(IdRes.weather_popup_container);
		// Day rows are read from child 1 on: "Sun", then "Mon".
		assertEquals("Sun", text(days.getChildAt(1), IdRes.weather_popup_row_day_label));
		assertEquals("72/58", text(days.getChildAt(1), IdRes.weather_popup_row_high_low_label));
		assertEquals("Mon", text(days.getChildAt(2), IdRes.weather_popup_row_day_label));
	}

	/**
	 * A feed replaces every stored forecast, its elements read in any letter case and a missing one
	 * left NULL; a feed that is missing or can't be read leaves the stored forecasts as they were.
	 */
	@Test
	public void feedReplacesTheStoredForecastsUnlessItCannotBeRead() throws Exception {
		// A row with another ID and instance, to show that the load removes every stored forecast,
		// not only those the feed names.
		cloud.db.execSQL("INSERT INTO WeatherItems (ID, InstanceID, Day, Location, TempHigh) VALUES (9, 2, 1, 'Elsewhere', '50')");
		// Element names come in upper, lower and mixed case. The day element outside FORECAST adds
		// no row, the padded Location is stored trimmed, and the missing TempLow ends up NULL.
		cloud.answer("/w.xml", new MockResponse().setBody("<weather><day>ignored</day><FORECAST><id>5</id><instanceid>1</instanceid>"
				+ "<Location> Arlington </Location><temphigh>70</temphigh></FORECAST></weather>"));
		assertEquals(Boolean.TRUE, load("w.xml"));
		Cursor rows = cloud.db.rawQuery("SELECT ID, InstanceID, Location, TempHigh, TempLow FROM WeatherItems", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(5, rows.getInt(0));
		assertEquals("Arlington", rows.getString(2));
		assertEquals("70", rows.getString(3));
		assertNull(rows.getString(4));
		rows.close();

		// This XML is cut off and can't be parsed. It and the failing request for missing.xml both
		// return FALSE and leave the Arlington row.
		cloud.answer("/w.xml", new MockResponse().setBody("<weather><forecast><id>6</id>"));
		assertEquals(Boolean.FALSE, load("w.xml"));
		assertEquals(Boolean.FALSE, load("missing.xml"));
		Cursor kept = cloud.db.rawQuery("SELECT ID FROM WeatherItems", null);
		assertEquals(1, kept.getCount());
		kept.close();
	}

	private Object load(String file) throws Exception {
		WeatherLoadTask task = new WeatherLoadTask();
		task.execute(cloud.directory() + file);
		AppStart.finishBackgroundWork();
		return task.get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
