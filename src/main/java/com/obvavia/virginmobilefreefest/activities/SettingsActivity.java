/*
 * Exposes the core settings activity under this package, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class SettingsActivity extends com.dradetia.core.activities.SettingsActivity {

}
