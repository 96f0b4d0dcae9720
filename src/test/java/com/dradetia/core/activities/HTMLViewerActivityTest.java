/*
 * Checks that an HTML menu page (code 104) is downloaded once, saved to a local file and loaded
 * from that file. Menu items of type 104 are pointed at a local MockWebServer that serves the page
 * first and then a 404. The first visit waits for the WebView to load, then checks the request
 * path and the saved file's name and contents. The second visit uses the same intent and must show
 * the same file straight away and still after background work, with its contents unchanged.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dradetia.core.AppResources;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HTMLViewerActivityTest {

	/**
	 * Serves the two queued responses in order: the page for the first visit, a 404 for the
	 * second.
	 */
	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** An HTML page (menu code 104) is downloaded, kept and shown; the next visit shows the kept copy first. */
	@Test
	public void pageIsDownloadedCachedAndShownCachedFirstNextTime() throws Exception {
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		// The later 404 is queued in advance, so the second visit's refresh finds the page gone.
		server.enqueue(new MockResponse().setBody("<html><body>Festival rules</body></html>"));
		server.enqueue(new MockResponse().setResponseCode(404));
		SQLiteDatabase db = AppStart.openDatabase();
		// Points every type-104 menu item at the server's rules.html, so the "Rules" entry
		// downloads from it.
		db.execSQL("UPDATE MenuItems SET Custom = ? WHERE Type = 104", new Object[] { server.url("/docs/rules.html").toString() });
		db.close();
		// The same start intent is used for both visits, so both look up the same kept file.
		Intent start = AppStart.openFromMenu(AppStart.startToMain().get(), "Rules");

		WebView web = webView(Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.HTMLViewerActivity.class, start).setup().get());
		AppStart.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("/docs/rules.html", server.takeRequest().getPath());
		// The loaded URL points at the saved file, so its path gives the cached copy.
		File page = new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
		assertEquals("rules.html", page.getName());
		assertEquals("<html><body>Festival rules</body></html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));

		// The page is gone from the server now: the kept copy is shown all the same, and stays.
		WebView again = webView(Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.HTMLViewerActivity.class, start).setup().get());
		// Checked before any background work runs, so the kept copy is shown at once.
		assertEquals(page, new File(Uri.parse(shadowOf(again).getLastLoadedUrl()).getPath()));
		// Lets the second download (the 404) finish; the kept file must still be shown and keep
		// its first contents.
		AppStart.finishBackgroundWork();
		assertEquals(page, new File(Uri.parse(shadowOf(again).getLastLoadedUrl()).getPath()));
		assertEquals("<html><body>Festival rules</body></html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
	}

	private static WebView webView(HTMLViewerActivity viewer) {
		// The WebView is the first child of the container the viewer's layout names
		// html_viewer_browser.
		return (WebView) ((ViewGroup) viewer.findViewById(AppResources.IdRes.html_viewer_browser)).getChildAt(0);
	}
}
