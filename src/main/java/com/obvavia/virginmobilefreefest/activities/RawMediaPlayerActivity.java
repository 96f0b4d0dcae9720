/*
 * Exposes the core raw media player here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class RawMediaPlayerActivity extends com.dradetia.core.activities.RawMediaPlayerActivity {

}
