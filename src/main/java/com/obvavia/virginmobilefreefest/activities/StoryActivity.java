/*
 * Exposes the core story activity under this package, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class StoryActivity extends com.dradetia.core.activities.StoryActivity {

}
