/*
 * Exposes the core slideshow activity under this package, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class SlideshowActivity extends com.dradetia.core.activities.SlideshowActivity {

}
