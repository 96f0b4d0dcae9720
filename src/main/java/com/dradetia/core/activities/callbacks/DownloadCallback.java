package com.dradetia.core.activities.callbacks;

/**
 * Callback when a download completes
 */
public interface DownloadCallback {

    /**
     * Called on success with the downloaded file names and a user data id.
     */
    void onDownloaded(String[] fileNames, long userDataId);

    void onFailed();
}
