package com.obvavia.virginmobilefreefest.activities;

/**
 * Adds nothing; behaviour comes from the core story activity.
 */
public class FeedinatorStoryActivity extends com.dradetia.core.activities.FeedinatorStoryActivity {}
