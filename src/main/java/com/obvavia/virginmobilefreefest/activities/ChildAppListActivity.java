/*
 * Subclass that reuses the core child app list screen without changes.
 */
package com.obvavia.virginmobilefreefest.activities;

public class ChildAppListActivity extends com.dradetia.core.activities.ChildAppListActivity {}
