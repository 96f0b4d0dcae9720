/*
 * Exposes the core scavenger item activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class ScavengerItemActivity extends com.dradetia.core.activities.ScavengerItemActivity {

}
