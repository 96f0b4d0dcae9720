package com.dradetia.core.activities.callbacks;

/**
 * Callback for status updates
 */
public interface StatusCallback {

    /**
     * Called when a status is available
     * @param status The status
     */
    void onStatus(String status);

    /**
     * Called when the work has finished
     */
    void onFinished();
}
