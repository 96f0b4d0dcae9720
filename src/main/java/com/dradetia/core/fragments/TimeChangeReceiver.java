package com.dradetia.core.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates only the now indicator's visibility on clock events; never scrolls.
 */
class TimeChangeReceiver extends BroadcastReceiver {
    final ScheduleFragment owner;
    TimeChangeReceiver(ScheduleFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.updateNowIndicator(false);
    }
}
