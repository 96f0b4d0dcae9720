package com.dradetia.core.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradetia.core.fragments.ImageViewerFragment;

/**
 * Pager adapter of the image gallery: one ImageViewerFragment per cursor row, showing the image at
 * the row's "url".
 */
public class ImagePagerAdapter extends FragmentCursorPagerAdapter {

	/**
	 * Define constructor
	 * @param fm The support fragment manager
	 * @param c The cursor to use, with a "url" column
	 */
	public ImagePagerAdapter(FragmentManager fm, Cursor c) {
		super(fm, c);
	}

	/* (non-Javadoc)
	 * @see com.dradetia.core.adapters.FragmentCursorPagerAdapter#getItem(android.database.Cursor)
	 */
	@Override
	public Fragment getItem(Cursor cursor) {
		// The cursor is already positioned on the page's row.
		return ImageViewerFragment.newInstance(cursor.getString(cursor.getColumnIndex("url")));
	}
}
