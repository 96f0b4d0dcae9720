/*
 * A single Robolectric test resolves the "Photo Flair" menu command (code 126) through the package
 * manager, after installing the shipped guide. It checks that the command resolves to the photo
 * editor activity declared in this app's own package, not to another app.
 */
package com.dradetia.core.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PhotoFlairLaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installGuide() throws Exception {
		ShippedGuide.install();
	}

	/** "Photo Flair" starts the photo editor module, which is declared inside this app. */
	@Test
	public void photoFlairOpensThePhotoEditorOfThisApp() {
		Intent intent = ShippedGuide.menuIntent(126, 126, "Photo Flair", "");
		// resolveActivity returns null when no activity matches, so a missing declaration shows up
		// as a NullPointerException on the next line.
		ResolveInfo editor = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(app.getPackageName(), editor.activityInfo.packageName);
		assertEquals("com.dradetia.photoflair.PhotoEditActivity", editor.activityInfo.name);
	}
}
