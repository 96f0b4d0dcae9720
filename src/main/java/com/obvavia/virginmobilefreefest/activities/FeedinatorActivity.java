package com.obvavia.virginmobilefreefest.activities;

/**
 * Adds nothing; behaviour comes from the core FeedinatorActivity.
 */
public class FeedinatorActivity extends com.dradetia.core.activities.FeedinatorActivity {}
