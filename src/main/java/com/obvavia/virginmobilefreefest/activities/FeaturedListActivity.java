package com.obvavia.virginmobilefreefest.activities;

/**
 * Adds nothing; behaviour comes from the core FeaturedListActivity.
 */
public class FeaturedListActivity extends com.dradetia.core.activities.FeaturedListActivity {}
