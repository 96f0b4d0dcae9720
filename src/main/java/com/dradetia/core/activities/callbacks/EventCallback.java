package com.dradetia.core.activities.callbacks;

/**
 * Interface for event logging callbacks
 */
public interface EventCallback {

    /**
     * Called after an event is logged for the given parent id and type.
     */
    void onEventLogged(int eventId, long parentId, String parentType);
}
