package com.dradetia.core.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradetia.core.fragments.StoryFragment;

/**
 * Pager adapter of the story screen: one StoryFragment per cursor row, built from the row's "_id".
 * The first and the last page are told so, for their navigation buttons.
 */
public class StoryPagerAdapter extends FragmentCursorPagerAdapter {

	/** The feed type of the stories */
	private final int type;

	/** Whether the pages show the story's date */
	private final boolean showDate;

	/** Whether the pages show the story's image */
	private final boolean showImage;

	/** The label of the pages' action button */
	private final String actionText;

	/** The layout of the pages */
	private final int layoutId;

	/**
	 * Define constructor
	 * @param fm The support fragment manager
	 * @param c The cursor to use, with an "_id" column
	 * @param type The feed type of the stories
	 * @param showDate Whether the pages show the story's date
	 * @param showImage Whether the pages show the story's image
	 * @param actionText The label of the pages' action button
	 * @param layoutId The layout of the pages
	 */
	public StoryPagerAdapter(FragmentManager fm, Cursor c, int type, boolean showDate, boolean showImage,
			String actionText, int layoutId) {
		super(fm, c);
		this.type = type;
		this.showDate = showDate;
		this.showImage = showImage;
		this.actionText = actionText;
		this.layoutId = layoutId;
	}

	/* (non-Javadoc)
	 * @see com.dradetia.core.adapters.FragmentCursorPagerAdapter#getItem(android.database.Cursor)
	 */
	@Override
	public Fragment getItem(Cursor cursor) {
		// The cursor is already positioned on the page's row.
		int position = cursor.getPosition();
		return StoryFragment.newInstance(cursor.getLong(cursor.getColumnIndex("_id")), type, showDate, showImage,
				position == 0, position == cursor.getCount() - 1, actionText, layoutId);
	}
}
