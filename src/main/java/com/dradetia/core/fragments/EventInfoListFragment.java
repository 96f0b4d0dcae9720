/*
 * Shows event info rows loaded through a CursorLoader from a content URI built from resources, the
 * stored instance id and this fragment's event id. onActivityCreated styles the list, picks
 * two-pane mode when a visible detail container exists, restores the saved selection and starts
 * loader 0. onLoadFinished then fills the adapter and shows the list. Selecting a row either swaps
 * an EventInfoListFragment for that id into the detail container or, in single-pane mode, launches
 * EventInfoActivity with the id.
 */
package com.dradetia.core.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradetia.core.AppResources;
import com.dradetia.core.adapters.EventInfoAdapter;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.CardHolder;

public class EventInfoListFragment extends AnalyticsListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private EventInfoAdapter adapter;
    /**
     * List position of the selected row; it is saved as curChoice and selectedId as curID.
     */
    private int choice;
    /**
     * Id of the selected row, -1 when nothing is selected.
     */
    private long selectedId;
    /**
     * Instance id read from preferences and formatted into the loader URI.
     */
    private long selectedInstanceId;
    /**
     * True when the detail container is present and visible, so selections fill it instead of
     * starting an activity.
     */
    private boolean twoPane;

    public EventInfoListFragment() {
        selectedId = -1;
        choice = 0;
        setLayoutId(AppResources.LayoutRes.event_info_fragment);
    }

    public static EventInfoListFragment newInstance(long id) {
        EventInfoListFragment f = new EventInfoListFragment();
        Bundle args = new Bundle();
        args.putLong("com.dradetia.id", id);
        f.setArguments(args);
        return f;
    }

    public long getEventId() {
        // Requires arguments set as newInstance does; returns -1 when the id key is missing.
        return getArguments().getLong("com.dradetia.id", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View superView = super.onCreateView(inflater, group, bundle);
        // The list view built by the superclass is nested inside the inflated RelativeLayout and
        // fills it in both directions (-1 is MATCH_PARENT).
        RelativeLayout view = (RelativeLayout) inflater.inflate(getLayoutId(), group, false);
        view.addView(superView, new RelativeLayout.LayoutParams(-1, -1));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources resource = getResources();
        ListView listView = getListView();
        listView.setDivider(new ColorDrawable(resource.getColor(AppResources.ColorRes.event_info_divider)));
        listView.setDividerHeight(resource.getDimensionPixelSize(AppResources.DimenRes.event_info_divider));
        listView.setBackgroundColor(resource.getColor(AppResources.ColorRes.event_info_background));
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(resource.getColor(android.R.color.transparent));
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setItemsCanFocus(true);
        listView.setFastScrollEnabled(true);

        // Must be read before initLoader below, because onCreateLoader formats this value into the
        // query URI.
        selectedInstanceId = getPrefs().getLong("Selected_InstanceID", -1);

        adapter = createAdapter();
        setListAdapter(adapter);
        // The list stays hidden until onLoadFinished delivers a cursor.
        setListShown(false);

        View detail = getActivity().findViewById(AppResources.IdRes.detail_fragment);
        // A visibility of 0 is View.VISIBLE; a missing or hidden detail container means
        // single-pane mode.
        boolean detailVisible = detail != null && detail.getVisibility() == 0;
        twoPane = detailVisible;

        if (savedInstanceState != null) {
            choice = savedInstanceState.getInt("curChoice", 0);
            selectedId = savedInstanceState.getLong("curID", -1);
        }

        if (twoPane) {
            // Mode 1 is single choice, so setItemChecked in selectItem highlights exactly one row.
            getListView().setChoiceMode(1);
            if (selectedId != -1) {
                selectItem(null, selectedId, choice);
            }
        }

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("curChoice", choice);
        bundle.putLong("curID", selectedId);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The row's tag must be the CardHolder set by the adapter. A row with an image URL opens
        // that URL; otherwise only rows whose lastUpdated is 0 are selected, and other rows ignore
        // the click.
        CardHolder selection = (CardHolder) view.getTag();

        if (!StringUtils.isEmpty(selection.imageUrl)) {
            AppUtils.openUrl(getActivity(), selection.imageUrl);
        } else if (selection.lastUpdated == 0) {
            selectItem(view, id, position);
        }
    }

    private void selectItem(View v, long selection, int pos) {
        choice = pos;
        selectedId = selection;
        // In two-pane mode the row is checked, and the detail container is replaced only when it
        // does not already show this id, so selecting the same row again keeps the existing
        // fragment.
        if (twoPane) {
            getListView().setItemChecked(choice, true);

            // The detail container is expected to hold an EventInfoListFragment; another fragment
            // type there makes this cast throw.
            EventInfoListFragment details = (EventInfoListFragment) getFragmentManager().findFragmentById(AppResources.IdRes.detail_fragment);
            if (details == null || details.getEventId() != selection) {
                details = newInstance(selection);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(AppResources.IdRes.detail_fragment, details);
                // 4099 is FragmentTransaction.TRANSIT_FRAGMENT_FADE.
                ft.setTransition(4099);
                ft.commit();
                return;
            }
            return;
        }

        Intent intent = new Intent();
        // The target class name is the package name plus .activities.EventInfoActivity; for
        // example, package p gives p.activities.EventInfoActivity.
        intent.setClassName(getActivity().getPackageName(), new StringBuilder(String.valueOf(getActivity().getPackageName())).append(".activities.EventInfoActivity").toString());
        intent.putExtra("com.dradetia.id", selectedId);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Resources resources = getActivity().getResources();
        // The URI format string receives the package name, selectedInstanceId and the event id as
        // its three arguments. The projection and sort order also come from resources, and no
        // selection clause is used.
        Uri uri = Uri.parse(String.format(resources.getString(AppResources.StringRes.event_info_uri),
				new Object[]{getActivity().getPackageName(), Long.valueOf(selectedInstanceId), Long.valueOf(getEventId())}));
        Object[] projection = resources.getStringArray(AppResources.ArrayRes.event_info_projection);
        return new CursorLoader(getActivity(), uri,
				(String[]) projection, null, null,
				resources.getString(AppResources.StringRes.event_info_sort));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor.moveToFirst()) {
            // When the cursor has rows, the first row's _id replaces selectedId, so the two-pane
            // reselect below uses that id together with the saved position in choice.
            selectedId = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        adapter.changeCursor(cursor);
        if (twoPane) {
            selectItem(null, selectedId, choice);
        }
        // The list appears with an animation only when the fragment is resumed.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only loader 0 is started here, and dropping its cursor detaches the adapter from it.
        if (loader.getId() == 0) {
            adapter.changeCursor(null);
        }
    }

    /**
     * Subclasses can override this to supply another adapter; the adapter starts with no cursor
     * until the loader finishes.
     */
    protected EventInfoAdapter createAdapter() {
        return new EventInfoAdapter(getActivity(), null);
    }
}
