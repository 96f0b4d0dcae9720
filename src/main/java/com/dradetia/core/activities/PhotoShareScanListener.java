/*
 * Media scanner client that scans the photo share activity's image file once connected, then
 * disconnects that activity's scanner connection after the scan completes.
 */
package com.dradetia.core.activities;

import android.media.MediaScannerConnection;
import android.net.Uri;

class PhotoShareScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

    final PhotoShareActivity activity;

    PhotoShareScanListener(PhotoShareActivity photoActivity) {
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
