/*
 * Matcher the events load uses to find the location entry whose item id equals a row's LocationID.
 */
package com.dradetia.core.fragments;

import com.dradetia.core.helpers.matchers.ItemMatcher;
import com.dradetia.core.models.ItemCount;

class LocationIdMatcher implements ItemMatcher<ItemCount> {
    final ScheduleFragment owner;

    LocationIdMatcher(ScheduleFragment scheduleFragment) {
        owner = scheduleFragment;
    }

    @Override
    public boolean matches(ItemCount str, int id) {
        return str.getItemId() == id;
    }
}
