package com.dradetia.core.activities.callbacks;

/**
 * Listener for toggles to listen to state changes
 */
public interface ToggleStateListener {

    /**
     * Called when a toggle's enabled state changes; notify is passed as given.
     */
    void onStateChanged(boolean enabled, boolean notify);

}
