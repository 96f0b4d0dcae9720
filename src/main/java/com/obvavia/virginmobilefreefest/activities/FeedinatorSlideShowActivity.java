package com.obvavia.virginmobilefreefest.activities;

/**
 * Adds nothing; behaviour comes from the core slide-show activity.
 */
public class FeedinatorSlideShowActivity extends com.dradetia.core.activities.FeedinatorSlideShowActivity {}
