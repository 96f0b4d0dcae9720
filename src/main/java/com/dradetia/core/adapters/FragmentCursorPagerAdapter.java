package com.dradetia.core.adapters;

import java.util.ArrayList;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter with one fragment per cursor row. Subclasses build the page fragment in
 * getItem(Cursor) from the row the cursor is positioned at. Pages that leave the pager are
 * removed and only their saved state is kept, so long cursors don't hold every fragment alive.
 * Replacing the cursor drops the cached fragments and states, because the rows may have moved.
 */
public abstract class FragmentCursorPagerAdapter extends PagerAdapter {

	/** The fragment manager the pages are added to */
	private final FragmentManager fragmentManager;

	/** The transaction collecting the page changes between startUpdate and finishUpdate */
	private FragmentTransaction transaction;

	/** The rows shown, one page each; may be null */
	private Cursor cursor;

	/** The position of the page shown now */
	private int currentPosition;

	/** The page fragment shown now, as last set by the pager */
	private Fragment currentFragment;

	/** Saved states of removed pages, indexed by position */
	private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();

	/** Live page fragments, indexed by position; null where a page is not instantiated */
	protected ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Define constructor
	 * @param fm The support fragment manager
	 * @param c The cursor to use, may be null
	 */
	public FragmentCursorPagerAdapter(FragmentManager fm, Cursor c) {
		this.fragmentManager = fm;
		this.cursor = c;
	}

	/**
	 * Builds the page fragment for a row
	 * @param cursor The cursor, positioned at the page's row
	 * @return The new page fragment
	 */
	public abstract Fragment getItem(Cursor cursor);

	/**
	 * Replaces the cursor. The cached pages and their states are dropped; call
	 * notifyDataSetChanged afterwards so the pager rebuilds its pages.
	 * @param c The new cursor, may be null
	 * @param position The position that is to be shown now
	 * @return The previous cursor, not closed
	 */
	public Cursor setCursor(Cursor c, int position) {
		Cursor old = this.cursor;
		this.cursor = c;
		this.currentPosition = position;
		this.currentFragment = null;
		fragments.clear();
		savedStates.clear();
		return old;
	}

	/**
	 * Get the fragment at a particular index
	 * @param position The index of the fragment to get
	 * @return The fragment at the index or null when that page is not instantiated
	 */
	public Fragment getFragment(int position) {
		if (position >= 0 && fragments.size() > position) {
			return fragments.get(position);
		}
		return null;
	}

	/**
	 * Gets the fragment of the page shown now
	 * @return The current page's fragment or null
	 */
	public Fragment getCurrentFragment() {
		if (currentFragment != null) {
			return currentFragment;
		}
		return getFragment(currentPosition);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		if (cursor == null) {
			return 0;
		}
		return cursor.getCount();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
		// Pages dropped by setCursor are rebuilt; the others keep their place.
		int position = fragments.indexOf(object);
		if (position < 0) {
			return POSITION_NONE;
		}
		return position;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#startUpdate(android.view.ViewGroup)
	 */
	@Override
	public void startUpdate(ViewGroup container) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getFragment(position);
		if (fragment != null) {
			return fragment;
		}

		cursor.moveToPosition(position);
		fragment = getItem(cursor);
		if (savedStates.size() > position) {
			Fragment.SavedState state = savedStates.get(position);
			if (state != null) {
				fragment.setInitialSavedState(state);
			}
		}
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, fragment);

		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.add(container.getId(), fragment);
		return fragment;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// A page dropped by setCursor belonged to other rows: its state is not kept.
		if (fragments.size() > position && fragments.get(position) == fragment) {
			while (savedStates.size() <= position) {
				savedStates.add(null);
			}
			savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
			fragments.set(position, null);
		}
		if (currentFragment == fragment) {
			currentFragment = null;
		}
		transaction.remove(fragment);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#setPrimaryItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				currentFragment.setMenuVisibility(false);
				currentFragment.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentFragment = fragment;
		}
		currentPosition = position;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.ViewGroup)
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#saveState()
	 */
	@Override
	public Parcelable saveState() {
		Bundle state = null;
		if (savedStates.size() > 0) {
			state = new Bundle();
			Fragment.SavedState[] states = new Fragment.SavedState[savedStates.size()];
			savedStates.toArray(states);
			state.putParcelableArray("states", states);
		}
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (fragment != null && fragment.isAdded()) {
				if (state == null) {
					state = new Bundle();
				}
				fragmentManager.putFragment(state, "f" + i, fragment);
			}
		}
		return state;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable, java.lang.ClassLoader)
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state == null) {
			return;
		}
		Bundle bundle = (Bundle) state;
		bundle.setClassLoader(loader);
		savedStates.clear();
		fragments.clear();
		Parcelable[] states = bundle.getParcelableArray("states");
		if (states != null) {
			for (Parcelable s : states) {
				savedStates.add((Fragment.SavedState) s);
			}
		}
		for (String key : bundle.keySet()) {
			if (key.startsWith("f")) {
				int index = Integer.parseInt(key.substring(1));
				Fragment fragment = fragmentManager.getFragment(bundle, key);
				if (fragment != null) {
					while (fragments.size() <= index) {
						fragments.add(null);
					}
					fragment.setMenuVisibility(false);
					fragments.set(index, fragment);
				}
			}
		}
	}

}
