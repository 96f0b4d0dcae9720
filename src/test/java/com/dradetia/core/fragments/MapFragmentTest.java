package com.dradetia.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dradetia.core.AppResources;
import com.dradetia.core.helpers.FileUtils;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.activities.MainActivity;
import com.obvavia.virginmobilefreefest.activities.MapActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Map (menu code 101): the map page the app's start installs gets the map, its layers and the
	 * user's flags; the page's commands keep layer visibility and flags, search, and open an entry.
	 */
	@Test
	public void mapPageGetsItsDataAndItsCommandsAreKept() throws Exception {
		MainActivity main = AppStart.startToMain().get();
		AppStart.finishBackgroundWork();
		Intent start = AppStart.openFromMenu(main, "Map");
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, start).setup().get();
		WebView page = mapFragment(activity).getWebView();
		JSONObject map = new JSONObject(injected(page, "mapConfigJSON"));
		assertEquals("Festival%20Map", map.getString("name"));
		assertEquals(1, map.getInt("flagButton"));
		JSONObject layer = new JSONArray(injected(page, "layersJSON")).getJSONObject(0);
		assertEquals(1, layer.getInt("visible"));
		assertEquals("Main%20Stage", layer.getJSONArray("annotations").getJSONObject(0).getString("name"));

		command(page, "addFlag/7/My%20Tent/38.8891/-77.0350");
		command(page, "moveFlag/7/38.8892/-77.0351");
		command(page, "hideLayer/1");
		command(page, "search/park");
		assertEquals("javascript:NativeSearchComplete('[2]')", shadowOf(page).getLastLoadedUrl());
		command(page, "action/2/127");
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.obvavia.virginmobilefreefest.activities.DataDetailActivity", detail.getComponent().getClassName());
		assertEquals(127L, detail.getLongExtra("com.dradetia.id", 0));

		// The next visit shows the flag where it was moved and the layer hidden.
		WebView again = mapFragment(Robolectric.buildActivity(MapActivity.class, start).setup().get()).getWebView();
		JSONObject flag = new JSONArray(injected(again, "flagsJSON")).getJSONObject(0);
		assertEquals("My%20Tent", flag.getString("name"));
		assertEquals(38.8892, flag.getDouble("lat"), 1e-9);
		assertEquals(0, new JSONArray(injected(again, "layersJSON")).getJSONObject(0).getInt("visible"));
		command(again, "removeFlag/7");
		SQLiteDatabase db = AppStart.openDatabase();
		Cursor pins = db.rawQuery("SELECT COUNT(*) FROM MapPins", null);
		pins.moveToFirst();
		assertEquals(0, pins.getInt(0));
		pins.close();
		db.close();
	}

	/**
	 * Showing an entry on the map (map and panToName, as the detail page sends them) shows only the
	 * annotations of that name, with no action, on every layer, without flags and buttons; a map
	 * whose page has not been downloaded is reported unavailable and closes, as is one not in Maps.
	 */
	@Test
	public void panningToAnEntryShowsOnlyItAndAMissingPageIsUnavailable() throws Exception {
		installMapPage("sitemap");
		SQLiteDatabase db = AppStart.openDatabase();
		db.execSQL("UPDATE MapLayers SET Hidden = 1");
		db.execSQL("INSERT INTO MapPins (MapID, FlagID, Name, Latitude, Longitude) VALUES (1, 3, 'Car', 38.8, -77.0)");
		db.execSQL("INSERT INTO Maps (_id, FileName, Name, MapType) VALUES (2, 'hall', 'Exhibition Hall', 1)");
		db.close();
		Intent show = new Intent(app, MapActivity.class).putExtra("com.dradetia.map", "sitemap")
				.putExtra("com.dradetia.panToName", "park stage");
		WebView page = mapFragment(Robolectric.buildActivity(MapActivity.class, show).setup().get()).getWebView();
		JSONObject map = new JSONObject(injected(page, "mapConfigJSON"));
		assertEquals(15, map.getInt("initialZoom"));
		assertEquals(0, map.getInt("flagButton") + map.getInt("layerButton") + map.getInt("searchButton"));
		JSONObject layer = new JSONArray(injected(page, "layersJSON")).getJSONObject(0);
		assertEquals(1, layer.getInt("visible"));
		JSONArray annotations = layer.getJSONArray("annotations");
		assertEquals(1, annotations.length());
		assertEquals("Park%20Stage", annotations.getJSONObject(0).getString("name"));
		assertEquals(-1, annotations.getJSONObject(0).getInt("action"));
		assertEquals(0, new JSONArray(injected(page, "flagsJSON")).length());

		Intent missing = new Intent(app, MapActivity.class).putExtra("com.dradetia.map", "hall");
		MapActivity hall = Robolectric.buildActivity(MapActivity.class, missing).setup().get();
		AlertDialog unavailable = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(unavailable.isShowing());
		assertEquals("This map is currently unavailabe, please try again later.", shadowOf(unavailable).getMessage().toString());
		unavailable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hall.isFinishing());

		Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class).putExtra("com.dradetia.map", "nosuchmap")).setup();
		AlertDialog unknown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(unknown != unavailable && unknown.isShowing());
		assertEquals(shadowOf(unavailable).getMessage(), shadowOf(unknown).getMessage());
	}

	/**
	 * Lays out the map's folder as its download leaves it: a page with the placeholder for the map's
	 * data. The database is put in place first, since its first copy empties the cache.
	 */
	private void installMapPage(String name) throws Exception {
		AppStart.setUpDevice();
		AppStart.openDatabase().close();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(name + ".html"));
			out.write("<html><script>%%nativeReplaceBlock%%</script></html>".getBytes(StandardCharsets.UTF_8));
		}
		FileUtils.saveStream(new ByteArrayInputStream(zip.toByteArray()), FileUtils.getDirectory(app, "maps", name, true, false));
	}

	private static MapFragment mapFragment(FragmentActivity activity) {
		return (MapFragment) activity.getSupportFragmentManager().findFragmentById(AppResources.IdRes.map_fragment_container);
	}

	/** The page's command, sent as the map page sends it. */
	private static void command(WebView page, String command) {
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://dradetia/" + command));
	}

	/** The JSON text given to the page's variable in the loaded page. */
	private static String injected(WebView page, String variable) {
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// The last assignment: the page may give the variable a default before the injected one.
		int start = html.lastIndexOf(variable + " = '") + variable.length() + 4;
		return html.substring(start, html.indexOf("'", start));
	}
}
