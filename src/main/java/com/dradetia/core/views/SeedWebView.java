/*
 * WebView whose destroy is deferred unless allowDestroy is set: otherwise destroy schedules a
 * SeedWebViewDestroyTask built around this view to run after the zoom controls timeout plus one
 * second. Each constructor also writes a counter into the application's "WebViewSettings"
 * preferences.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class SeedWebView extends WebView {

    Handler handler = new Handler();
    boolean allowDestroy;
    Runnable hideTask = new SeedWebViewDestroyTask(this);

    /**
     * E.g. a zoom controls timeout of 3000 ms gives a delay of 4000 ms.
     */
    private static final long zoomHideDelay = ViewConfiguration.getZoomControlsTimeout() + 1000L;
    public SeedWebView(Context context) {
        super(context);
        resetDoubleTapToast(context);
    }

    public SeedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetDoubleTapToast(context);
    }

    public SeedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetDoubleTapToast(context);
    }

    private void resetDoubleTapToast(Context context){
        SharedPreferences prefs = context.getSharedPreferences("WebViewSettings",
                Context.MODE_PRIVATE);
        // A missing key reads as 1, so the first construction writes 0; later ones find 0 and skip
        // the write.
        int doubleTapToastCount = prefs.getInt("double_tap_toast_count", 1);
        if (doubleTapToastCount > 0) {
            prefs.edit().putInt("double_tap_toast_count", 0).commit();
        }
    }

    @Override
    public void destroy() {
        if (allowDestroy) {
            super.destroy();
        } else {
            // Removing the pending task first keeps at most one scheduled, however often destroy
            // is called.
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, zoomHideDelay);
        }
    }
}
