package com.dradetia.core.fragments;

class ScrollToNowTask implements Runnable {
    final ScheduleFragment owner;

    ScrollToNowTask(ScheduleFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // Shows the now indicator and scrolls to it when in range.
        owner.updateNowIndicator(true);
    }
}
