/*
 * Exposes the core scavenger list activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class ScavengerListActivity extends com.dradetia.core.activities.ScavengerListActivity {

}
