/*
 * Exposes the core image viewer under this package, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class ImageViewerActivity extends com.dradetia.core.activities.ImageViewerActivity {

}
