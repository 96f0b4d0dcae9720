/*
 * Click handler that dismisses whatever popup window is currently stored in the item activity's
 * popup field.
 */
package com.dradetia.core.activities;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ScavengerItemActivity activity;

    DismissClickListener(ScavengerItemActivity scavengerItemActivity) {
        activity = scavengerItemActivity;
    }

    public void onClick(View v) {
        activity.popup.dismiss();
    }

}
