/*
 * Exposes the core map activity under this package, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class MapActivity extends com.dradetia.core.activities.MapActivity {

}
