/*
 * Exposes the core scavenger registration activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class ScavengerRegisterActivity extends com.dradetia.core.activities.ScavengerRegisterActivity {

}
