package com.dradetia.core.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The "Choose Picture" list: item 0 takes a photo with the camera into the item's photo file
 * (request 1), item 1 picks one from the gallery (request 0), which onActivityResult copies into
 * that file.
 */
class PhotoChoiceListener implements DialogInterface.OnClickListener {

	final ScavengerItemActivity activity;

	PhotoChoiceListener(ScavengerItemActivity scavengerItemActivity) {
		activity = scavengerItemActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.photoFile));
			activity.startActivityForResult(camera, 1);
		} else if (which == 1) {
			Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(gallery, 0);
		}
	}
}
