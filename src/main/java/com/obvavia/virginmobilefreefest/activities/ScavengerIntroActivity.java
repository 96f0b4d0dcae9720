/*
 * Exposes the core scavenger intro activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class ScavengerIntroActivity extends com.dradetia.core.activities.ScavengerIntroActivity {

}
