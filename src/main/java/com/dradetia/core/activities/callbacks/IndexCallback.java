package com.dradetia.core.activities.callbacks;

/**
 * Listener notified with the new index whenever the index changes.
 */
public interface IndexCallback {

    /**
     * Called when the index changes
     * @param newIndex New index
     */
    void onIndexChanged(int newIndex);
}
