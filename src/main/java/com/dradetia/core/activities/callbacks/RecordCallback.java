package com.dradetia.core.activities.callbacks;

/**
 * Callback to return a record instance
 */
public interface RecordCallback {

    /**
     * Called after a record is saved, with its identifiers, date and text.
     */
    void onRecordSaved(int instanceId, int trackId, long recordDate, String name, String notes);
}
