/*
 * Exposes the core scavenger info activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class ScavengerInfoActivity extends com.dradetia.core.activities.ScavengerInfoActivity {

}
