/*
 * Exposes the core photo sharing activity here, adding nothing.
 */
package com.obvavia.virginmobilefreefest.activities;

public class PhotoShareActivity extends com.dradetia.core.activities.PhotoShareActivity {

}
