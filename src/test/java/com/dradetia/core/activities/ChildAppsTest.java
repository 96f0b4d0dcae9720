/*
 * Checks the More Guides list (menu command 123), which offers child apps and switches the guide
 * to a picked one's skin. Setup installs the shipped guide, points CloudDirectory at a local
 * MockWebServer and adds a child-app menu row under entry 123 through the app's content provider.
 * One test serves a zip holding two images and a modified database, then checks the downloaded
 * skin name, event name and one-entry menu. The other checks that an incomplete skin folder
 * triggers a download, that a 404 shows a message dialog and keeps the "guide" skin, and that a
 * complete folder opens at once with no request.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.FileUtils;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ChildAppsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A local HTTP server standing in for the cloud directory; each test queues the responses it
	 * expects, in order.
	 */
	private final MockWebServer cloud = new MockWebServer();
	private AppPreferences prefs;

	@Before
	public void shippedGuideWithAChildApp() throws Exception {
		// Keeps the preferences returned by install, so the cloud directory can be written into
		// them before any screen opens.
		prefs = ShippedGuide.install();
		// Port 0 lets the system pick a free port on the loopback address.
		cloud.start(InetAddress.getByName("127.0.0.1"), 0);
		// Skin downloads are requested under this root URL, which is why the test expects the path
		// "/Skins/harbour_android_mdpi.zip".
		prefs.edit().putString("CloudDirectory", cloud.url("/").toString()).commit();
		ContentValues child = new ContentValues();
		// Adds row 950 under parent 123 with type 110, name "Harbour Nights" and Custom "harbour".
		// The Custom value is the skin name the tests check for.
		child.put("sql", "INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Active, Type, Name, Custom, Image, SortID)"
				+ " VALUES (950, 1, 123, 1, 110, ?, ?, '', 1)");
		// The provider's "sql" path runs the statement in the "sql" value, with selectionArgs
		// bound to its two placeholders.
		context.getContentResolver().update(Uri.parse("content://" + context.getPackageName() + "/sql"), child, null,
				new String[] { "Harbour Nights", "harbour" });
	}

	@After
	public void stopCloud() throws Exception {
		// Shuts down the server after each test, so the next test starts a fresh one.
		cloud.shutdown();
	}

	/**
	 * The skin zip of the child app as CloudDirectory serves it: the skin's images and its
	 * database, the shipped one with its own event name and a one-entry menu.
	 */
	private Buffer harbourSkinZip() throws Exception {
		File db = new File(context.getCacheDir(), "harbour.sqlite");
		// Copies the installed guide database, so the child skin starts from the real schema and
		// data.
		Files.copy(context.getDatabasePath("guide.sqlite").toPath(), db.toPath());
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		copy.execSQL("UPDATE Settings SET Value = 'Harbour Nights' WHERE Name = 'EventName'");
		// Keeps only menu item 2 and renames it, giving the one-entry menu "Harbour Schedule" the
		// first test expects.
		copy.execSQL("DELETE FROM MenuItems WHERE _id <> 2");
		copy.execSQL("UPDATE MenuItems SET Name = 'Harbour Schedule'");
		copy.close();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Both image names are the files the second test treats as a complete skin folder; each is
		// a 4x4 PNG.
		for (String image : new String[] { "back_title.png", "back_list.png" }) {
			zip.putNextEntry(new ZipEntry(image));
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
		}
		// The database entry name matches the skin name "harbour" plus ".sqlite".
		zip.putNextEntry(new ZipEntry("harbour.sqlite"));
		zip.write(Files.readAllBytes(db.toPath()));
		zip.close();
		return new Buffer().write(bytes.toByteArray());
	}

	/** More Guides (command 123) lists the child apps; picking one downloads its skin and opens its guide. */
	@Test
	public void pickingAChildAppDownloadsItsSkinAndOpensItsGuide() throws Exception {
		cloud.enqueue(new MockResponse().setBody(harbourSkinZip()));
		// Opens the More Guides screen through a menu intent for command 123 titled "More Guides".
		ChildAppListActivity list = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.ChildAppListActivity.class,
				ShippedGuide.menuIntent(123, 123, "More Guides", "")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("More Guides", list.getSupportActionBar().getTitle().toString());
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The only child row is the one added in setup.
		AppStart.until(() -> rows.getCount() == 1);
		shadowOf(rows).performItemClick(0);
		// The list finishes itself once the download and switch are done; waiting for that makes
		// the request and preference checks below reliable.
		AppStart.until(list::isFinishing);
		assertEquals("/Skins/harbour_android_mdpi.zip", cloud.takeRequest(1, TimeUnit.SECONDS).getPath());
		assertEquals("harbour", AppPreferences.getSkinName(context));

		// The guide screen presumably needs the update service bound before it reads the new
		// skin's database.
		AppStart.bindUpdateService();
		// The list's last started intent opens the child guide.
		Activity guide = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.SubMainActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Harbour Nights", AppPreferences.getInstance(context).getString("EventName", null));
		ListView menu = (ListView) guide.findViewById(android.R.id.list);
		AppStart.until(() -> menu.getCount() > 0);
		assertEquals(1, menu.getCount());
		// Column 1 of the menu cursor holds the entry name, renamed in the zip's database.
		assertEquals("Harbour Schedule", ((Cursor) menu.getItemAtPosition(0)).getString(1));
	}

	/**
	 * A skin folder holding its files opens at once, without a download; one with a single file
	 * left is downloaded again, and a failed download is reported and keeps the current guide.
	 */
	@Test
	public void installedSkinsOpenAtOnceAndFailedDownloadsKeepTheGuide() throws Exception {
		// Pre-creates the harbour skin folder with only one of its two images, so the skin counts
		// as incomplete.
		File home = new File(FileUtils.getDirectory(context, "skins", false, true), "harbour");
		home.mkdirs();
		new File(home, "back_title.png").createNewFile();
		// The download triggered by the incomplete folder gets a 404.
		cloud.enqueue(new MockResponse().setResponseCode(404));
		ChildAppListActivity list = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.ChildAppListActivity.class,
				ShippedGuide.menuIntent(123, 123, "More Guides", "")).setup().get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		AppStart.until(() -> rows.getCount() > 0);
		shadowOf(rows).performItemClick(0);
		// The failed download is reported through a MessageDialogFragment tagged "dialog".
		AppStart.until(() -> list.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment);
		assertEquals(1, cloud.getRequestCount());
		// The skin stays "guide", the shipped one, and the list stays open.
		assertEquals("guide", AppPreferences.getSkinName(context));
		assertFalse(list.isFinishing());

		// Recreates the folder and both images, so the skin is complete whatever the failed
		// attempt left behind.
		home.mkdirs();
		new File(home, "back_title.png").createNewFile();
		new File(home, "back_list.png").createNewFile();
		shadowOf(rows).performItemClick(0);
		// With a complete folder the switch happens during the click itself, so no waiting is
		// needed; the request count stays 1 because nothing is downloaded.
		assertTrue(list.isFinishing());
		assertEquals(1, cloud.getRequestCount());
		assertEquals("harbour", AppPreferences.getSkinName(context));
		assertEquals(context.getPackageName() + ".activities.SubMainActivity",
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
