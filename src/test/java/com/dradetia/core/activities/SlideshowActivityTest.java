package com.dradetia.core.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SlideshowActivityTest {

	@Rule
	public final CloudServer cloud = new CloudServer();

	/** Slideshow (menu code 105): the photo feed of the menu entry's link is put into the slideshow page. */
	@Test
	public void photoFeedIsPutIntoTheSlideshowPage() throws Exception {
		SlideshowActivity show = open(cloud.directory() + "Feeds/photos.js");
		ShadowWebView page = shadowOf(show.getSlideshowView());
		AppStart.until(() -> page.getLastLoadDataWithBaseURL() != null);
		String html = page.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("jsonFlickrFeed({\"items\": ["));
		assertTrue(html.contains("slideshowPosition = 0;"));
		assertFalse(show.getLoadingDialog().isShowing());
	}

	/** A feed that answers an error loads no page, and the loading dialog still closes. */
	@Test
	public void missingFeedClosesTheLoadingDialogWithoutAPage() throws Exception {
		SlideshowActivity show = open(cloud.directory() + "Feeds/missing.js");
		AppStart.until(() -> !show.getLoadingDialog().isShowing());
		assertTrue(cloud.requested().contains("/Feeds/missing.js"));
		assertNull(shadowOf(show.getSlideshowView()).getLastLoadDataWithBaseURL());
	}

	/** Starts the app and opens the slideshow from the main menu, its entry linking to the feed. */
	private SlideshowActivity open(String feed) throws InterruptedException {
		cloud.db.execSQL("UPDATE MenuItems SET Custom = ? WHERE _id = 105", new Object[] { feed });
		Activity main = AppStart.startToMain().get();
		return Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.SlideshowActivity.class,
				AppStart.openFromMenu(main, "Slideshow")).setup().get();
	}
}
