/*
 * Tests photo sharing from start to end. The test opens "Share a Photo" from the main menu and
 * chooses the camera. It then does the camera app's job by writing a JPEG to the output file named
 * in the capture intent, and posts the photo to Facebook. The first post attempt leads through a
 * prompt to Settings, where the Facebook button signs in; the second attempt posts. The post is
 * checked through the text file written under the app's "facebook" files directory, which holds
 * the request line and one line per field.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PhotoActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * "Share a Photo" takes a photo with the camera and, once signed in to Facebook from the
	 * prompt, posts it with the caption typed.
	 */
	@Test
	public void aPhotoFromTheCameraIsPostedToFacebookAfterSigningIn() throws Exception {
		// openFromMenu returns the intent that the "Share a Photo" menu entry starts, and that
		// intent is then built into the share screen.
		Intent intent = AppStart.openFromMenu(AppStart.startToMain().get(), "Share a Photo");
		Activity photo = Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.PhotoShareActivity.class, intent).setup().get();

		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the source choice dialog is the camera option, which starts an image capture
		// for a result.
		shadowOf(choice).clickOnItem(0); // Take With Camera
		IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture intent names the file the photo must be written to; writeJpeg fills that
		// file before the result is delivered.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()));
		// The result carries no data because the screen loads the photo from the output file it
		// chose.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A drawable on the image view shows that the written JPEG was loaded.
		assertNotNull(((android.widget.ImageView) photo.findViewById(AppResources.IdRes.photos_image)).getDrawable());

		((EditText) photo.findViewById(AppResources.IdRes.photos_caption)).setText("Front row!");
		// Not yet signed in, so the first click shows the connect prompt; idling lets it appear
		// before it is read.
		photo.findViewById(AppResources.IdRes.photos_fb_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog connect = (AlertDialog) ShadowDialog.getLatestDialog();
		// The prompt's positive button starts Settings, which is built from that started intent on
		// the next line.
		connect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(photo).getNextStartedActivity()).setup().get();
		settings.findViewById(AppResources.IdRes.settings_fb).performClick();

		// After signing in from Settings, the same button now posts instead of prompting.
		photo.findViewById(AppResources.IdRes.photos_fb_button).performClick();
		// Facebook answers on a thread of its own.
		AppStart.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(app.getString(R.string.social_success_dialog_message), ((TextView) ShadowDialog
				.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		// Only .txt files count; one post means exactly one such file.
		File[] posts = new File(app.getFilesDir(), "facebook").listFiles((dir, name) -> name.endsWith(".txt"));
		assertEquals(1, posts.length);
		String post = new String(Files.readAllBytes(posts[0].toPath()), StandardCharsets.UTF_8);
		// The file begins with the method and path, followed by "name: value" lines, so the typed
		// caption appears as the message field along with a picture field.
		assertTrue(post, post.startsWith("POST me/photos\n"));
		assertTrue(post, post.contains("message: Front row!\n"));
		assertTrue(post, post.contains("picture: "));
	}

	/** What the camera app does: it writes the photo to the file it was given. */
	private static void writeJpeg(File file) throws Exception {
		// Creates the parent directory, since the camera's output path may point into a directory
		// that does not exist yet.
		file.getParentFile().mkdirs();
		// A small 64 by 48 bitmap filled with one opaque colour is enough for the screen to decode
		// and show.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
