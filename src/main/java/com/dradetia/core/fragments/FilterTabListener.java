/*
 * Relays tab picks from the filter view to its ScheduleFragment and ignores slider and drop-down
 * picks.
 */
package com.dradetia.core.fragments;

import android.view.View;

import com.dradetia.core.views.ListFilterView;

class FilterTabListener implements ListFilterView.FilterListener {
           final ScheduleFragment owner;

           FilterTabListener(ScheduleFragment fragment) {
               owner = fragment;
           }

           @Override
           public void onSliderItemSelected(View v, long id) {
           }

           @Override
           public void onTabSelected(View v, long id, int pos) {
               // The tab id becomes selectedLocationId, which the timespan loader puts into its
               // URI, so both fields must be set before reloadTimespan restarts that loader.
               owner.selectedFilterIndex = pos;
               owner.selectedLocationId = (int)id;
               owner.reloadTimespan();
           }

           @Override
           public void onDropSelected(View v, long id, String text) {
           }
       }
