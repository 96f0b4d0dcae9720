/*
 * Shows the push message passed in the launching intent as a dialog fragment; with no extras or an
 * empty message, nothing is shown.
 */
package com.dradetia.core.activities;

import android.os.Bundle;

import com.dradetia.core.fragments.dialogs.PushMessageDialogFragment;
import com.dradetia.core.helpers.StringUtils;

public class NotificationsActivity extends BaseFragmentActivity {

    private String uaMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Kept in a field, but nothing else in this class reads it.
            uaMessage = extras.getString("com.dradetia.uamessage");
            if (!StringUtils.isEmpty(uaMessage)) {
                PushMessageDialogFragment.newInstance(uaMessage).show(getSupportFragmentManager(),
                        "dialog");
            }
        }
    }

}
