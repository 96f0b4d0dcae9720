/*
 * Pager adapter that builds one DataDetailFragment per cursor row and gives each the same detail
 * configuration. It registers itself as each fragment's listener, records the position passed to
 * onIndexChanged, hands that position to fragments it creates later, and returns it to
 * DataDetailActivity through getPosition.
 */
package com.obvavia.virginmobilefreefest.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.virginmobilefreefest.fragments.DataDetailFragment;
import com.dradetia.core.activities.callbacks.IndexCallback;
import com.dradetia.core.adapters.FragmentCursorPagerAdapter;

public class DetailPagerAdapter extends FragmentCursorPagerAdapter implements IndexCallback {
	/**
	 * Starts at the value the activity passes in and is replaced on each onIndexChanged call.
	 */
	private int position;
	private String[] projection;
	private String dataUri;
	private int detailType;
	private String tab1DataUri;
	private String tab2DataUri;
	private String tab3DataUri;
	private String tab1DataSort;
	private String tab2DataSort;
	private String tab3DataSort;
	private int fragmentLayout;
	private int genericListNumber;

	public DetailPagerAdapter(FragmentManager fm, int position, Cursor cursor, int detailType, String dataUri,
			String[] projection, String tab1DataUri, String tab2DataUri, String tab3DataUri, String tab1DataSort,
			String tab2DataSort, String tab3DataSort, int fragmentLayout, int genericListNumber) {
		super(fm, cursor);
		this.position = position;
		this.projection = projection;
		this.dataUri = dataUri;
		this.detailType = detailType;

		this.tab1DataUri = tab1DataUri;
		this.tab2DataUri = tab2DataUri;
		this.tab3DataUri = tab3DataUri;
		this.tab1DataSort = tab1DataSort;
		this.tab2DataSort = tab2DataSort;
		this.tab3DataSort = tab3DataSort;
		this.fragmentLayout = fragmentLayout;
		this.genericListNumber = genericListNumber;
	}

	@Override
	public Fragment getItem(final Cursor cursor) {
		// Every row needs an _id column; the one-row cursor the activity starts with supplies just
		// that column.
		long itemID = cursor.getLong(cursor.getColumnIndex("_id"));
		DataDetailFragment fragment = DataDetailFragment.newInstance(itemID, position, fragmentLayout);
		fragment.setListener(this);
		fragment.configure(detailType, dataUri, projection, tab1DataUri, tab2DataUri,
				tab3DataUri, tab1DataSort, tab2DataSort, tab3DataSort, genericListNumber);

		return fragment;
	}

	/**
	 * Returns the stored fragment at this position, or null when the position is past the list or
	 * its slot is empty.
	 */
	public Fragment getFragment(int position) {
		if (fragments.size() > position) {
			Fragment f = fragments.get(position);
			if (f != null)
				return f;
		}
		return null;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public void onIndexChanged(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
