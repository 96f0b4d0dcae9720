/*
 * Media scanner client that scans the photo activity's image file once connected, then disconnects
 * the activity's scanner connection after that scan completes.
 */
package com.dradetia.core.activities;

import android.media.MediaScannerConnection;
import android.net.Uri;

class PhotoScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

    final PhotoActivity activity;

    PhotoScanListener(PhotoActivity photoActivity) {
        activity = photoActivity;
    }

    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        activity.scannerConnection.scanFile(activity.imageFile.getPath(), null);
    }

    public void onScanCompleted(String path, Uri uri) {
        activity.scannerConnection.disconnect();
    }

}
