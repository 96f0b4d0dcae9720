/*
 * Declares the methods a dialog's owner implements to get results back: confirmation, toggles,
 * selections, ratings, saved events, dismissal and button presses.
 */
package com.dradetia.core.activities.callbacks;

import android.view.View;

/**
 * A callback to return values from a dialog
 */
public interface DialogCallback {

    void onConfirm();

    void onToggle(boolean enabled);

    void onSelectedIndex(int selected);

    void onRatingChanged(long parentId, long parentType, boolean isLike);

    void onEventSaved(long clientEventId, long parentId, long parentType, String name, String notes, String userId, boolean favorite);

    void onDismiss();

    void onItemSelected(int which);

    /**
     * Both button callbacks get the dialog's own view rather than a value.
     */
    void onDialogNegativeSelected(View dialogView);

    void onDialogPositiveSelected(View dialogView);
}
