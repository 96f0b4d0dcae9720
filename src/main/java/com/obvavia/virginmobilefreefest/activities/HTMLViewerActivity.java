/*
 * Exposes the core HTML viewer under this package, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class HTMLViewerActivity extends com.dradetia.core.activities.HTMLViewerActivity {

}
