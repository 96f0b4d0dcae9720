package com.dradetia.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.constants.WidgetOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppPreferencesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void settingsDatabase(String skin, String... nameValues) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(skin + ".sqlite"), null);
		db.execSQL("CREATE TABLE Settings (Name TEXT PRIMARY KEY, Value TEXT)");
		for (int i = 0; i < nameValues.length; i += 2)
			db.execSQL("INSERT INTO Settings VALUES (?, ?)", new Object[] { nameValues[i], nameValues[i + 1] });
		db.close();
	}

	/** loadSkin copies the skin's Settings rows into its preferences and makes it the one flag tests read. */
	@Test
	public void loadedSkinSettingsDriveLabelsAndFlagTests() {
		context.getDatabasePath("x").getParentFile().mkdirs();
		settingsDatabase("alpha", "EventName", "Alpha Fest", "EventListOptions", "34", "List3RatingOptions", "2", "WidgetOptions", "1");
		settingsDatabase("beta", "EventName", "Beta Fest");

		AppPreferences.loadSkin(context, "alpha");
		assertEquals("Alpha Fest", AppPreferences.getLabel("EventName"));
		assertEquals("", AppPreferences.getLabel("NoSuchKey"));
		assertEquals(34, AppPreferences.getInstance(context, "alpha").getInt("EventListOptions", 0));
		assertTrue(AppPreferences.isEnabled(2, ListOptions.SearchEnabled));
		assertTrue(AppPreferences.isEnabled(2, ListOptions.RemindersEnabled));
		assertFalse(AppPreferences.isEnabled(2, ListOptions.UseItemInfo));
		assertFalse(AppPreferences.isEnabled(3, ListOptions.SearchEnabled));
		assertTrue(AppPreferences.isEnabled(80, 3, RatingOptions.TotalFavoritesEnabled));
		assertFalse(AppPreferences.isEnabled(80, 3, RatingOptions.FavoritesEnabled));
		assertFalse(AppPreferences.isEnabled(80, 4, RatingOptions.TotalFavoritesEnabled));
		assertTrue(AppPreferences.isEnabled(WidgetOptions.SettingsEnabled));

		AppPreferences.loadSkin(context, "beta");
		assertEquals("Beta Fest", AppPreferences.getLabel("EventName"));
		assertFalse(AppPreferences.isEnabled(2, ListOptions.SearchEnabled));
	}

	@Test
	public void keyPrefixesFollowTheRecordType() {
		assertEquals("Event", AppPreferences.getKeyPrefix(2, 7));
		assertEquals("Item", AppPreferences.getKeyPrefix(3, 0));
		assertEquals("Vendor", AppPreferences.getKeyPrefix(6, 0));
		assertEquals("Sponsor", AppPreferences.getKeyPrefix(20, 0));
		assertEquals("List3", AppPreferences.getKeyPrefix(80, 3));
		assertEquals("Photo", AppPreferences.getKeyPrefix(11, 0));
		assertEquals("", AppPreferences.getKeyPrefix(99, 0));
	}

	/** The selected skin is kept app-wide; until one is chosen it is the bundled one. */
	@Test
	public void selectedSkinFallsBackToTheBundledSkin() {
		assertEquals("guide", AppPreferences.getSkinName(context));
		AppPreferences.getDefault(context).edit().putString("Selected_Skin", "beta").commit();
		assertEquals("beta", AppPreferences.getSkinName(context));
		assertEquals("beta", AppPreferences.getDatabaseName(context));
	}
}
