/*
 * Exercises ad selection and display against a CloudServer rule that serves the cloud directory.
 * The first two tests set ad preferences, start the app and wait for the banner or interstitial
 * built from the ads file, then click through to the ad's link. The third inserts rows straight
 * into the server's Ads table and calls queryAd and requestAd to check the type, date, weight and
 * frequency rules. The looper runs in paused mode, so each step waits with AppStart.until or
 * finishBackgroundWork before checking results.
 */
package com.dradetia.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.activities.DataListActivity;
import com.dradetia.core.activities.MainActivity;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final CloudServer cloud = CloudServer.asCloudDirectory();

	/** The main screen's banner (AdsEnabledFor 1) comes from the cloud's ads file, opens its link and slides away. */
	@Test
	public void bannerShowsOnTheMainScreenOpensItsLinkAndHides() throws Exception {
		// AdFrequency 1 gives an ad on every request; BannerDisplayLength 2 bounds how long the
		// banner stays, which the final wait for an empty container relies on.
		AppStart.settings("AdFrequency", "1", "AdsEnabledFor", "1", "BannerDisplayLength", "2");
		MainActivity main = AppStart.startToMain().get();
		ViewGroup banner = (ViewGroup) main.findViewById(IdRes.main_banner_ad_container);
		AppStart.until(() -> banner.getChildCount() == 1);
		// Both the ads list and the banner's image must have been fetched from the cloud server.
		assertTrue(cloud.requested().contains("/Ads/ads-android.xml"));
		assertTrue(cloud.requested().contains("/Ads/banner.png"));

		// Clears earlier starts, so the next started activity is the one the banner click opens.
		shadowOf(main).clearNextStartedActivities();
		banner.getChildAt(0).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/tickets", link.getDataString());
		AppStart.until(() -> banner.getChildCount() == 0);
	}

	/** A list page's first visit (InterstitialsEnabledFor 2) may show an interstitial, in a dialog that links and closes itself. */
	@Test
	public void interstitialShowsOnAListPageInADialogThatLinksAndCloses() throws Exception {
		AppStart.settings("AdFrequency", "1", "AdsEnabledFor", "3", "InterstitialsEnabledFor", "2");
		cloud.answer("/Ads/ads-android.xml", new MockResponse().setBody("<ads><ad><Type>2</Type><Weight>1</Weight>"
				+ "<URL>www.example.com/lineup</URL><Image>interstitial.png</Image></ad></ads>"));
		Intent start = AppStart.openFromMenu(AppStart.startToMain().get(), "Schedule");
		DataListActivity list = Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.DataListActivity.class, start).setup().get();
		// The dialog shows only after the list loads and the ad's image is fetched, so the test
		// polls for a showing AlertDialog.
		AppStart.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(cloud.requested().contains("/Ads/interstitial.png"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.until(() -> !dialog.isShowing());
		assertEquals("http://www.example.com/lineup", shadowOf(list).getNextStartedActivity().getDataString());
	}

	/**
	 * The rules of the choice: only the requested types, only ads within their dates (0 for no
	 * limit), a weighted pick that never takes an ad of weight 0, and one ad every AdFrequency
	 * requests.
	 */
	@Test
	public void adsAreChosenByTypeDateWeightAndFrequency() throws Exception {
		// Seconds, the unit of StartDate and EndDate: 'not yet' starts an hour ahead, 'over' ended
		// an hour ago, and 'running' spans from an hour ago to an hour ahead.
		long now = System.currentTimeMillis() / 1000;
		cloud.db.execSQL("INSERT INTO Ads (Type, Weight, StartDate, EndDate, URL, Image) VALUES "
				+ "(1, 0, 0, 0, 'weightless', 'a.png'), (1, 1, 0, 0, 'banner', 'b.png'), "
				+ "(1, 5, ?, 0, 'not yet', 'c.png'), (1, 5, 0, ?, 'over', 'd.png'), (2, 1, ?, ?, 'running', 'e.png'), "
				+ "(0, 5, 0, 0, 'type 0', 'f.png')", new Object[] { now + 3600, now - 3600, now - 3600, now + 3600 });
		AppPreferences prefs = AppStart.settings("AdFrequency", "1");
		AdManager manager = AdManager.getInstance(app);
		// Twenty picks all giving 'banner' show that, among the type 1 rows, the weight-0 ad and
		// the ads outside their dates are not chosen.
		for (int i = 0; i < 20; i++)
			assertEquals("banner", manager.queryAd(app, prefs, new AdType[] { AdType.BANNER_BOTTOM }, false).getUrl());
		assertEquals("running", manager.queryAd(app, prefs, new AdType[] { AdType.INTERSTITIAL }, false).getUrl());
		assertNull(manager.queryAd(app, prefs, new AdType[] { AdType.BANNER_LEFT }, false));

		// With AdFrequency 3 only every third request yields an ad: after requests 1 and 2 the
		// list is empty, after 3 it holds one, and after 6 it holds two, which is (i + 1) / 3 in
		// integer division.
		prefs.edit().putInt("AdFrequency", 3).commit();
		List<AdView> ads = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			AdManager.requestAd(app, prefs, (context, ad) -> ads.add(ad), AdType.INTERSTITIAL);
			// requestAd delivers its ad from background work, so that work is finished before
			// counting.
			AppStart.finishBackgroundWork();
			assertEquals((i + 1) / 3, ads.size());
		}
	}
}
