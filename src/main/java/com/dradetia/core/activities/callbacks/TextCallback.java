package com.dradetia.core.activities.callbacks;

/**
 * Callback that receives a text value
 */
public interface TextCallback {

    /**
     * Called with the text value once it is available.
     */
    void onText(String text);
}
