/*
 * Shows the menu items as a scrolling list rather than a grid. The list fragment's own view is
 * nested inside the skin's menu wrapper, which is sized to the density-scaled frame image. A
 * MenuAdapter fed by a cursor loader supplies the rows. Row taps report the row's type, position,
 * id, name and custom value from the adapter's cursor to the hosting activity's RecordCallback.
 * The list stays hidden from onActivityCreated until the first load finishes.
 */
package com.dradetia.core.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradetia.core.R;
import com.dradetia.core.activities.BaseFragmentActivity;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.adapters.MenuAdapter;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;

import java.io.FileNotFoundException;

public class MenuListFragment extends AnalyticsListFragment implements
		LoaderManager.LoaderCallbacks {
	private RecordCallback listener;
	private MenuAdapter adapter;

	public MenuListFragment() {
		super();
		setLayoutId(R.layout.menu_list_fragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (RecordCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass's list view is placed inside main_menu_wrapper, so the frame sizing in
		// onActivityCreated also bounds the list.
		View lfView = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout wrapper = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
		
		RelativeLayout menuWrapper = (RelativeLayout) wrapper.findViewById(R.id.main_menu_wrapper);
		menuWrapper.addView(lfView);

		return wrapper;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = getResources();
		RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.main_menu_wrapper);		
		
		String imgPath = String.format(
				((BaseFragmentActivity) getActivity()).getSkinPathPattern(), "menu_frame.png");
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();			
			options.inJustDecodeBounds = true;
			FileUtils.decodeBounds(imgPath, options);
			final int width = AppUtils.scaleForDensity(options.outWidth, getActivity());
			final int height = AppUtils.scaleForDensity(options.outHeight, getActivity());
			// Unlike the grid, both width and height are fixed to the frame image, so a long menu
			// scrolls inside the frame.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.BELOW, R.id.main_countdown_timer_layout);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			rl.setLayoutParams(params);
			
			rl.setBackgroundDrawable(new BitmapDrawable(getResources(), imgPath));
		} catch (FileNotFoundException e1) {
			// With no frame image, the wrapper keeps its layout's own size and has no background.
			e1.printStackTrace();
		}
		
		// Setup the ListView
		final ListView listView = getListView();

		// Adjustments because the menu is being overlaid on the background image, we must make things transparent.
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(res.getColor(android.R.color.transparent));

		listView.setClickable(true);
		listView.setFocusable(true);
		// Focusable views inside a row can take focus instead of the row as a whole.
		listView.setItemsCanFocus(true);

		// Setup fast scroll
		listView.setFastScrollEnabled(true);

		// Show no text for an empty list
		setEmptyText("");

		// Create an empty adapter we will use to display the loaded data.
		adapter = createAdapter();
		setListAdapter(adapter);
		// The list stays hidden until onLoadFinished supplies a cursor and shows it.
		setListShown(false);

		// Loader id 0 pairs with onCreateLoader and onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The list position maps directly to the cursor row, because the adapter's cursor is the
		// one set in onLoadFinished.
		Cursor itemCursor = adapter.getCursor();
		itemCursor.moveToPosition(position);
		listener.onRecordSaved(
				itemCursor.getInt(itemCursor.getColumnIndex("Type")),
				position,
				id,
				itemCursor.getString(itemCursor.getColumnIndex("Name")),
				itemCursor.getString(itemCursor.getColumnIndex("Custom")));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final Resources res = getActivity().getResources();
		return new CursorLoader(getActivity(),
				Uri.parse(String.format(
						res.getString(R.string.menuitems_uri),
						getActivity().getPackageName(),
						getPrefs().getLong("Selected_InstanceID", -1))),
				res.getStringArray(R.array.menuitems_projection),
				null,
				null,
				res.getString(R.string.menuitems_sort));
	}

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		adapter.swapCursor((Cursor) cursor);

		// The list fades in only when the fragment is resumed; otherwise it appears at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		adapter.swapCursor(null);
	}

	protected MenuAdapter createAdapter() {
		// The adapter starts with no cursor and flags 0. Text and cell colours come from the
		// MenuTextColor and MenuCellColor preferences, with built-in defaults when they are
		// absent.
		return new MenuAdapter(getActivity(), null, 0, ColorUtils.parseColor(getPrefs().getString("MenuTextColor", "FF40FF00")), ColorUtils.parseColor(getPrefs().getString("MenuCellColor", "00000000")),((BaseFragmentActivity) getActivity()).getSkinPathPattern());
	}
}
