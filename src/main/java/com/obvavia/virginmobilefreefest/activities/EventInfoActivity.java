package com.obvavia.virginmobilefreefest.activities;

/**
 * Adds nothing; behaviour comes from the core EventInfoActivity.
 */
public class EventInfoActivity extends com.dradetia.core.activities.EventInfoActivity {}
