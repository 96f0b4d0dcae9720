package com.dradetia.core.activities.callbacks;

import android.content.Intent;

/**
 * Intent handler callback
 */
public interface IntentCallback {

    /**
     * Called after we start an intent
     * @param i The intent we started
     */
    void onIntentStarted(Intent i);

    /**
     * Called when we get an intent result
     * @param i The result intent
     */
    void onIntentResult(Intent i);

}
