package com.dradetia.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradetia.core.constants.RatingOptions;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AppPreferencesTest {

	/**
	 * The settings keys of the record types that no job test opens (vendors, sponsors, photo feeds),
	 * and of the numbered lists (type 80), whose options are read by list number.
	 */
	@Test
	public void recordTypesWithoutAJobTestReadTheirOwnKeys() {
		assertEquals("Vendor", AppPreferences.getKeyPrefix(6, 0));
		assertEquals("Sponsor", AppPreferences.getKeyPrefix(20, 0));
		assertEquals("Photo", AppPreferences.getKeyPrefix(11, 0));
		AppStart.settings("List3RatingOptions", "2");
		assertTrue(AppPreferences.isEnabled(80, 3, RatingOptions.TotalFavoritesEnabled));
		assertFalse(AppPreferences.isEnabled(80, 4, RatingOptions.TotalFavoritesEnabled));
	}
}
