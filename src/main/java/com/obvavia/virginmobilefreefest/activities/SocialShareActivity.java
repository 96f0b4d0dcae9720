/*
 * Exposes the core social sharing activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class SocialShareActivity extends com.dradetia.core.activities.SocialShareActivity {

}
