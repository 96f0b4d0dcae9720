package com.dradetia.core.activities.callbacks;

/**
 * Callback to obtain messages
 */
public interface MessageCallback {

    /**
     * Called when a message is available
     * @param message The message
     */
    void onMessage(String message);
}
