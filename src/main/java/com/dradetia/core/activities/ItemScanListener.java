/*
 * Media scanner client that scans the item activity's photo file once the connection is up, then
 * disconnects the activity's scanner after that scan completes.
 */
package com.dradetia.core.activities;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ItemScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

	final ScavengerItemActivity activity;
	
	ItemScanListener(ScavengerItemActivity scavengerItemActivity) {
		activity = scavengerItemActivity;
	}

	public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        activity.mediaScanner.scanFile(activity.photoFile.getPath(), null);
    }

    public void onScanCompleted(String path, Uri uri) {
        activity.mediaScanner.disconnect();
    }
	
}
