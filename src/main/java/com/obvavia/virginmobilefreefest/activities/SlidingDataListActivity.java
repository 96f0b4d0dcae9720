/*
 * Exposes the core sliding data list activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class SlidingDataListActivity extends com.dradetia.core.activities.SlidingDataListActivity {

}
