/*
 * Pages through a cursor, making one FeatureFragment per row from its _id, ParentID, ParentType,
 * Custom, Description and Image columns, so the cursor must supply all six.
 */
package com.dradetia.core.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.dradetia.core.fragments.FeatureFragment;

public class EventFragmentAdapter extends FragmentCursorPagerAdapter {

    /**
     * Define constructor
     * @param fm The support fragment manager
     * @param c The cursor to use.
     */
    public EventFragmentAdapter(android.support.v4.app.FragmentManager fm, Cursor c) {
        super(fm, c);
    }

    /* (non-Javadoc)
     * @see com.dradetia.core.adapters.FragmentCursorPagerAdapter#getItem(android.database.Cursor)
     */
    @Override
    public Fragment getItem(Cursor cursor) {
        // The arguments are passed in a fixed order, so a reordered newInstance signature would
        // mix up values of the same type, such as the two longs.
        return FeatureFragment.newInstance(
                cursor.getLong(cursor.getColumnIndex("_id")), 
                cursor.getLong(cursor.getColumnIndex("ParentID")),
                cursor.getInt(cursor.getColumnIndex("ParentType")),
                cursor.getString(cursor.getColumnIndex("Custom")),
                cursor.getString(cursor.getColumnIndex("Description")),
                cursor.getString(cursor.getColumnIndex("Image")));
    }

    /* (non-Javadoc)
     * @see com.dradetia.core.adapters.FragmentCursorPagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Only delegates, so the page count is whatever the base class derives from the cursor.
        return super.getCount();
    }

}
