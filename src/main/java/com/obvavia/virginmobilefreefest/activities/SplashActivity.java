/*
 * Exposes the core splash activity under this package, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class SplashActivity extends com.dradetia.core.activities.SplashActivity {

}
