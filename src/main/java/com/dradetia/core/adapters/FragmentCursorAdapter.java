package com.dradetia.core.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradetia.core.activities.callbacks.IndexCallback;
import com.dradetia.core.fragments.DataDetailFragment;

/**
 * Pager adapter that builds one DataDetailFragment per cursor row and tracks the index its
 * fragments report back.
 */
public class FragmentCursorAdapter extends FragmentCursorPagerAdapter implements IndexCallback {
    
    /** Current position */
    private int position;
    
    /** The columns to use */
    private String[] columns;

    /** The table's name */
    private String tableName;

    /** The parent id to use */
    private int parentId;

    /** The sort key to use */
    private String sortKey;

    /** The title key to use */
    private String titleKey;

    /** The subtitle key to use */
    private String subtitleKey;

    /** The image key to use */
    private String imageKey;
    
    /** The URL key to use */
    private String urlKey;
    
    /** The Custom key to use */
    private String customKey;
    
    /** The content type to use */
    private int itemType;

    /** The page size to use */
    private int pageSize;

    /**
     * Define constructor
     * @param fm The support fragment manager
     * @param position The position to use
     * @param c The cursor to use
     * @param parentId The parent id to use
     * @param tableName The table's name
     * @param columns The columns to use
     * @param sortKey The sort key to use
     * @param titleKey The title key to use
     * @param subtitleKey The subtitle key to use
     * @param imageKey The image key to use
     * @param urlKey The URL key to use
     * @param customKey The Custom key to use
     * @param itemType The content type to use
     * @param pageSize The page size to use
     */
    public FragmentCursorAdapter(FragmentManager fm, int position, Cursor c, int parentId, String tableName, String[] columns, String sortKey, String titleKey, String subtitleKey, String imageKey, String urlKey, String customKey, int itemType, int pageSize) {
        super(fm, c);
        this.position = position;
        this.columns = columns;
        this.tableName = tableName;
        this.parentId = parentId;
        this.sortKey = sortKey;
        this.titleKey = titleKey;
        this.subtitleKey = subtitleKey;
        this.imageKey = imageKey;
        this.urlKey = urlKey;
        this.customKey = customKey;
        this.itemType = itemType;
        this.pageSize = pageSize;
    }

    /* (non-Javadoc)
     * @see com.dradetia.core.adapters.FragmentCursorPagerAdapter#getItem(android.database.Cursor)
     */
    @Override
    public Fragment getItem(Cursor cursor) {
        // Each fragment gets the row's "_id" and the adapter's current position at creation time.
        // Because onIndexChanged updates that position, fragments created later receive the latest
        // reported index.
        DataDetailFragment fragment = DataDetailFragment.newInstance(cursor.getLong(cursor.getColumnIndex("_id")), position, itemType);
        // The adapter registers itself as the listener, so index changes inside a fragment reach
        // onIndexChanged.
        fragment.setActivityListener(this);
        // Every page shares the same query settings, given once to the constructor.
        fragment.configure(parentId, tableName, columns, sortKey, titleKey, subtitleKey, imageKey, urlKey, customKey, pageSize);
        return fragment;
    }
    
    /** 
     * Get the fragment at a particular index
     * @param index The index of the fragment to get
     * @return The fragment at the index or null
     */
    public Fragment getCachedItem(int index) {
        // Returns null for an index past the end of the cache or for an empty slot, so callers
        // must check for null.
        if (fragments.size() > index) {
            Fragment fragment = fragments.get(index);
            if (fragment != null) {
                return fragment; 
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.dradetia.core.adapters.FragmentCursorPagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    /* (non-Javadoc)
     * @see com.dradetia.core.activities.callbacks.IndexCallback#onIndexChanged(int)
     */
    @Override
    public void onIndexChanged(int index) {
        // Only stores the index. No page is rebuilt and no observer is notified.
        this.position = index;
    }

    /**
     * Gets the current position
     * @return The current position
     */
    public int getPosition() {
        return this.position;
    }

}
