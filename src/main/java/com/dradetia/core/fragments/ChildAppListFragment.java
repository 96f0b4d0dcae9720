package com.dradetia.core.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.dradetia.core.AppResources.ArrayRes;
import com.dradetia.core.AppResources.StringRes;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.adapters.SkinnedBundleAdapter;
import com.dradetia.core.helpers.ColorUtils;

/**
 * The child apps of a menu entry (command 123): the menu rows under it (MenuItems whose
 * ParentMenuItemID is the entry's id), each one a skin named by its Custom value and shown by its
 * Image. Choosing one hands the host (a RecordCallback) the row's Type, position and id, this
 * skin's CloudDirectory and the child's skin name.
 */
public class ChildAppListFragment extends AnalyticsListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private RecordCallback listener;
	private SkinnedBundleAdapter adapter;
	private long parentId = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (RecordCallback) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = getListView();
		listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		setEmptyText("");

		adapter = new SkinnedBundleAdapter(getActivity(), null, getSkinName(),
				ColorUtils.parseColor(getPrefs().getString("CellColor", "FFFFFFFF")),
				ColorUtils.parseColor(getPrefs().getString("AltCellColor", "FFFFFFFF")));
		setListAdapter(adapter);

		if (parentId != -1) {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	/**
	 * Lists the child apps of the menu entry parentId. The host calls it right after its layout is
	 * set, before this fragment's list exists; the list then loads once it does.
	 */
	public void loadChildApps(long parentId) {
		this.parentId = parentId;
		if (adapter != null) {
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		listener.onRecordSaved(
				cursor.getInt(cursor.getColumnIndex("Type")),
				position,
				id,
				getPrefs().getString("CloudDirectory", ""),
				cursor.getString(cursor.getColumnIndex("Custom")));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getActivity().getResources();
		return new CursorLoader(getActivity(),
				Uri.parse(String.format(res.getString(StringRes.submenuitems_uri), getActivity().getPackageName(),
						getPrefs().getLong("Selected_InstanceID", -1), parentId)),
				res.getStringArray(ArrayRes.menuitems_projection),
				null,
				null,
				res.getString(StringRes.submenuitems_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
