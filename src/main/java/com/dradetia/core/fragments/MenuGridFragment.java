/*
 * Builds the main menu as a grid of image buttons. When the activity is created, it sizes the menu
 * wrapper to the skin's frame image. A cursor loader then delivers menu rows, and each row's image
 * goes into table rows that wrap by height and by the frame's width. Taps reach the hosting
 * activity's RecordCallback through MenuItemClickListener. The host must implement RecordCallback
 * and be a BaseFragmentActivity, whose skin path pattern locates every image.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.dradetia.core.R;
import com.dradetia.core.activities.BaseFragmentActivity;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.adapters.MenuAdapter;
import com.dradetia.core.drawables.MultiStateDrawable;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.FileUtils;

import java.io.FileNotFoundException;

public class MenuGridFragment extends FlurryFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	private MenuAdapter adapter;
	/**
	 * Density-scaled width of the frame image, used as the row-width limit in onLoadFinished. It
	 * stays 0 if the frame image is missing, and then every item starts its own row, since any
	 * positive width exceeds it.
	 */
	private int maxWidth;
	/**
	 * Set in onAttach; MenuItemClickListener reads it directly when an image is tapped.
	 */
	RecordCallback listener;

	public MenuGridFragment() {
		super();
		setLayoutId(R.layout.menu_grid_fragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks RecordCallback fails here at attach time, with the activity named
			// in the exception, rather than at the first tap.
			listener = (RecordCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.main_menu_wrapper);

		// The skin path pattern is used as a format string with the image file name as its one
		// argument.
		String imgPath = String.format(
				((BaseFragmentActivity) getActivity()).getSkinPathPattern(), "menu_frame.png");

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image's dimensions are read; no pixel data is decoded.
			options.inJustDecodeBounds = true;
			FileUtils.decodeBounds(imgPath, options);
			final int width = AppUtils.scaleForDensity(options.outWidth, getActivity());
			maxWidth = width;
			// The width is fixed to the frame; the height wraps the table of menu images, placed
			// below the countdown timer and centred.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.main_countdown_timer_layout);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			rl.setLayoutParams(params);

			rl.setBackgroundDrawable(new BitmapDrawable(getResources(), imgPath));
		} catch (FileNotFoundException e1) {
			// With no frame image, the wrapper keeps its layout's own sizing and has no
			// background.
			e1.printStackTrace();
		}

		getView().findViewById(R.id.menu_table_layout).setVisibility(View.VISIBLE);

		// Loader id 0 pairs with onCreateLoader and onLoadFinished below.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (adapter != null) {
			Cursor itemCursor = adapter.getCursor();
			itemCursor.moveToPosition(position);
			listener.onRecordSaved(
					itemCursor.getInt(itemCursor.getColumnIndex("Type")),
					position,
					id,
					itemCursor.getString(itemCursor
							.getColumnIndex("Name")),
					itemCursor.getString(itemCursor
							.getColumnIndex("Custom")));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final Resources res = getActivity().getResources();
		// The URI is the menuitems_uri string formatted with the package name and the stored
		// Selected_InstanceID, which is -1 when none is saved.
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
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		int row = 0, col = 0;

		// A cursor that arrives already closed cannot be read, so the loader is restarted to
		// obtain a fresh one.
		if (cursor != null && cursor.isClosed()) {
			getLoaderManager().restartLoader(0, null, this);
		} else if (cursor == null || !cursor.moveToFirst()) {
			new Exception(
					"Menu items cursor came back null or empty.  Better check the database and the query.").printStackTrace();
			Toast.makeText(getActivity(), R.string.crash_toast_text, Toast.LENGTH_LONG).show();
			getActivity().finish();
		} else {
			TableLayout tl = (TableLayout) getView().findViewById(
					R.id.menu_table_layout);

			TableRow tr = null;
			int rowHeight = 0;
			int rowWidth = 0;
			int itemsPerRow = 0;
			try {
				do {
					String name = cursor.getString(cursor
							.getColumnIndex("Image"));
					String offImg = String.format(
							((BaseFragmentActivity) getActivity())
									.getSkinPathPattern(),
							name);
					// The pressed image follows a naming rule, e.g. "play.png" becomes
					// "play_pressed.png"; only the bare name is kept, because MultiStateDrawable
					// receives the skin pattern separately.
					String onImg = name.replace(".png", "_pressed.png");

					int width, height;
					BitmapFactory.Options options;
					try {
						options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						FileUtils.decodeBounds(offImg, options);
						height = AppUtils.scaleForDensity(options.outHeight,
								getActivity());
						width = AppUtils.scaleForDensity(options.outWidth,
								getActivity());
					} catch (FileNotFoundException e1) {
						// Inside a do-while, continue jumps to cursor.moveToNext(), so the loop
						// still advances past the skipped row.
						e1.printStackTrace();

						// An item whose image is missing is skipped.
						continue;
					}

					// Start a new row when the item is taller than the current row or no longer fits its width.
					if (height > rowHeight || rowWidth + width > maxWidth) {
						// The weight sum of the finished row equals its item count, so its
						// weight-1 images share the row evenly.
						if (tr != null)
							tr.setWeightSum(itemsPerRow);
						itemsPerRow = 0;
						tr = new TableRow(getActivity());
						// The row takes the height of the item that opened it.
						tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, height, 1));
						tl.addView(tr);
						// Example: maxWidth 300 and items 100 wide by 80 high. Item 1 opens a row
						// (80 > 0), items 2 and 3 fit (widths 200 and 300), and item 4 opens row 2
						// (400 > 300). A shorter item after a taller one stays in the same row.
						row++;
						rowHeight = height;
						rowWidth = 0;
						itemsPerRow = 0;
					}

					ImageView iv = new ImageView(getActivity());
					iv.setLayoutParams(new TableRow.LayoutParams(width, height, 1));
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setImageDrawable(new MultiStateDrawable(
							getActivity(),
							((BaseFragmentActivity) getActivity()).getSkinPathPattern(),
							name, onImg));
					final int type = cursor.getInt(cursor
							.getColumnIndex("Type"));
					// col counts across all rows and is never reset. With three items in row 1,
					// the second item of row 2 gets position 4; skipped items do not advance it.
					final int position = col;
					// The id column is read as an int and widened to long.
					final long id = cursor.getInt(cursor
							.getColumnIndex("_id"));
					final String nameString = cursor
							.getString(cursor
									.getColumnIndex("Name"));
					final String customData = cursor
							.getString(cursor
									.getColumnIndex("Custom"));

					iv.setOnClickListener(new MenuItemClickListener(this, type,
							position, id, nameString, customData));

					tr.addView(iv);

					col++;
					itemsPerRow++;
					rowWidth += width;
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.crash_toast_text, Toast.LENGTH_LONG).show();
				getActivity().finish();
			} finally {
				// Each listener already holds its row's values, so the cursor can be closed here.
				// The finally block also sets the weight sums after an error, giving the table one
				// unit per row.
				cursor.close();

				if (tr != null)
					tr.setWeightSum(itemsPerRow);
				tl.setWeightSum(row);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null)
			adapter.swapCursor(null);
	}
}
