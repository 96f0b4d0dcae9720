/*
 * Exposes the core sliding feeds activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class SlidingFeedsActivity extends com.dradetia.core.activities.SlidingFeedsActivity {

}
