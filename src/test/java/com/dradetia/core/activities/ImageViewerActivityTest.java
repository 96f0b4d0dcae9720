/*
 * Checks the Gallery screen (menu code 125), which shows the bundled gallery images one per pager
 * page. The test opens Gallery from the main menu, expects three pages with photo1 first, then
 * builds the options menu and selects the page-right and page-left items, waiting each time for
 * the HTML of the current page to name the expected image. shownImage reads that HTML from the
 * current page fragment's WebView.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;
import android.webkit.WebView;

import com.dradetia.core.AppResources;
import com.dradetia.core.fragments.ImageViewerFragment;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImageViewerActivityTest {

	/** Gallery (menu code 125): the bundled images/gallery pictures, one page each, paged by the action items. */
	@Test
	public void galleryPagesThroughTheBundledImages() throws Exception {
		Intent start = AppStart.openFromMenu(AppStart.startToMain().get(), "Gallery");
		// setup runs the full create-start-resume sequence, so the pager adapter is filled before
		// it is counted.
		ActivityController<? extends ImageViewerActivity> controller = Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.ImageViewerActivity.class, start).setup();
		assertEquals(3, controller.get().pagerAdapter.getCount());
		ImageViewerActivity gallery = controller.get();
		assertTrue(shownImage(gallery).contains("src=\"file:///android_asset/images/gallery/photo1.png\""));

		RoboMenu menu = new RoboMenu(gallery);
		// Builds the options panel into a RoboMenu, so the page action items can be looked up and
		// selected.
		gallery.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(AppResources.IdRes.page_right_action_item));
		// Paging takes effect after queued work, so the test waits for the page's HTML to name
		// photo2.
		AppStart.until(() -> shownImage(gallery).contains("photo2.png"));
		gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(AppResources.IdRes.page_left_action_item));
		AppStart.until(() -> shownImage(gallery).contains("photo1.png"));
	}

	/** The page the gallery shows now, as its web view was given it. */
	private static String shownImage(ImageViewerActivity gallery) {
		// The adapter's current fragment is the page on screen.
		ImageViewerFragment page = (ImageViewerFragment) gallery.pagerAdapter.getCurrentFragment();
		// The image fragment holds its WebView as the first child of its web container.
		WebView web = (WebView) ((android.view.ViewGroup) page.getView()
				.findViewById(AppResources.IdRes.image_fragment_web_container)).getChildAt(0);
		// Each page passes its HTML to loadDataWithBaseURL, so the last such data holds the img
		// tag.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
