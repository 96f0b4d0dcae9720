package com.dradetia.core.activities;

/**
 * The photo screen under the name the launchers start ("PhotoShareActivity", with the extras
 * com.dradetia.message, com.dradetia.pagetitle and com.dradetia.photo_path): PhotoActivity reads
 * exactly those, and does the work.
 */
public class PhotoShareActivity extends PhotoActivity {

}
