/*
 * Exposes the core sub-main activity under this package, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class SubMainActivity extends com.dradetia.core.activities.SubMainActivity {

}
