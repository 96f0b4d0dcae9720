package com.dradetia.core.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dradetia.core.AppResources;
import com.dradetia.core.adapters.FeaturedAdapter;
import com.dradetia.core.helpers.ImageLoader;

/**
 * The list of FeaturedListActivity: the featured rows of the selected instance. Each row's layout
 * sends its clicks to the activity's featureSelected, so the fragment handles none itself.
 */
public class FeaturedListFragment extends AnalyticsListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private FeaturedAdapter adapter;

	/** Read before the loader starts, because onCreateLoader puts it into the query URI */
	private long selectedInstanceId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		selectedInstanceId = getPrefs().getLong("Selected_InstanceID", -1);

		adapter = new FeaturedAdapter(getActivity(), getPrefs(), getSkinName(), null);
		setListAdapter(adapter);
		setListShown(false);

		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.getImageLoader().release();
			adapter.setImageLoader((ImageLoader) null);
		}
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();
		Uri uri = Uri.parse(String.format(res.getString(AppResources.StringRes.featured_uri),
				getActivity().getPackageName(), selectedInstanceId));
		return new CursorLoader(getActivity(), uri, res.getStringArray(AppResources.ArrayRes.featured_projection),
				null, null, res.getString(AppResources.StringRes.featured_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		// The activity turns its progress spinner on while this list loads.
		((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
