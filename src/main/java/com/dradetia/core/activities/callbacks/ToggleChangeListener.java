package com.dradetia.core.activities.callbacks;

/**
 * Callback when a toggle button changes
 */
public interface ToggleChangeListener {

    /**
     * Callback when the toggle button value changes
     * @param newState The new button state
     * @param save Should save new value
     */
    void onToggled(boolean newState, boolean save);
}
