/*
 * Lets the user pick one instance from a list loaded through a cursor loader, then verifies and
 * selects it. onCreateDialog builds an empty single-choice alert and restarts loader 5. When the
 * cursor arrives, populateInstances fills the list and checks the currently selected row. A row
 * tap turns that cursor row into an Instance and passes it to ensureVerified with an
 * InstancePickerCallback, which finishes the selection.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.dradetia.core.adapters.InstanceCursorAdapter;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.models.Instance;

import java.util.ArrayList;
import java.util.List;

public class InstancePickerDialog 
	extends DialogFragment 
	implements DialogInterface.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	
	public interface InstancePickListener {
		void onInstancePicked(Instance instance);
	}
	
	/**
	 * Package-visible so InstancePickerCallback can notify these listeners after a successful
	 * verification. They are called in insertion order, and duplicates are called more than once.
	 */
	List<InstancePickListener> pickListeners;
	private AlertDialog dialog;
	private List<DialogInterface.OnCancelListener> cancelListeners;
	/**
	 * Given by the constructor; the no-argument constructor leaves it null. onCreateDialog reads
	 * the title from it, and the verification step and the callback both use it.
	 */
	private AppPreferences settings;
	
	public InstancePickerDialog() {
		initialize(null);
	}

	public InstancePickerDialog(AppPreferences settings) {
		initialize(settings);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (e.g. on rotation): the settings and listeners given by the
		// caller are gone, so the picker is withdrawn.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	private void initialize(AppPreferences settings) {
		pickListeners = new ArrayList<InstancePickerDialog.InstancePickListener>();
		cancelListeners = new ArrayList<DialogInterface.OnCancelListener>();
		this.settings = settings;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		// The alert starts with no items and no checked row. The list's adapter is replaced once
		// the loader delivers rows, and row taps come to this fragment's onClick.
		alertBuilder.setSingleChoiceItems(new String[0], -1, this);
		// The title is the stored InstancePickerDialogTitle text. Failing that, it is built from
		// the stored instance term (default Instance), giving for example Select Instance:.
		alertBuilder.setTitle(settings.getString("InstancePickerDialogTitle", String.format("Select %1$s:", settings.getString("TermInstance", "Instance"))));
		
		dialog = alertBuilder.create();
		
		// restartLoader discards any earlier loader with this id and queries again. Id 5 is the
		// only id populateInstances accepts.
		getActivity().getSupportLoaderManager().restartLoader(5, null, this);
		
		return dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		ListView listView = dialog.getListView();
		// The adapter here is the one set in populateInstances, so getItem yields the cursor for
		// the tapped row, which fromCursor then reads.
		Cursor cursor = (Cursor)listView.getAdapter().getItem(which);
		Instance instance = Instance.fromCursor(cursor);
		confirmSelection(instance);
	}
	
	public void addPickListener(InstancePickListener listener) {
		pickListeners.add(listener);
	}
	
	/**
	 * Nothing is saved here. The instance becomes selected only when ensureVerified reports a true
	 * result to InstancePickerCallback.
	 */
	public void confirmSelection(Instance instance) {
		Activity activity = getActivity();
		FragmentManager fragmentManager = getFragmentManager();
		AppPreferences settings = getSettings();
		instance.ensureVerified(
			activity, 
			fragmentManager,
			settings,
			new InstancePickerCallback(this, instance)
		);
	}
	
	public void addCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListeners.add(listener);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// These listeners run after the base class handling, in the order they were added.
		for (int index = 0; index < cancelListeners.size(); index++) {
			cancelListeners.get(index).onCancel(dialog);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Activity activity = getActivity();
		return Instance.getInstancesLoader(activity);
	}
	
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	populateInstances(loader, cursor);
    }
	
	public void populateInstances(Loader<Cursor> loader, Cursor cursor) {
		// Cursors from any loader except the one started with id 5 in onCreateDialog are ignored.
		if(loader.getId() != 5) {
			return;
		}
		
		// An empty cursor leaves the builder's empty list in place, with no row checked.
		if (cursor.moveToFirst()) {
			InstanceCursorAdapter adapter = new InstanceCursorAdapter(getActivity(), cursor);
			ListView listView = dialog.getListView();
			listView.setAdapter(adapter);
			AppPreferences settings = getSettings();
			// The id is narrowed to int so it can be compared with the _id column read by getInt.
			int selectedId = (int)Instance.getSelectedInstanceId(settings);
			int index = 0;
			// Check the row of the currently selected instance
			do { 
				int currentId = cursor.getInt(cursor.getColumnIndex("_id"));
				// Example: if the selected id is 7 and the rows have ids 3, 7 and 9, index reaches
				// 1 and row 1 is checked. If no row matches, nothing is checked.
				if (currentId == selectedId) {
					listView.setItemChecked(index, true);
					break;
				}
				
				++index;
			} while (cursor.moveToNext());
		}
	}
	
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	// Detaches the current cursor from the adapter; the loader closes it itself.
    	ListView listView = dialog.getListView();
		// The type check skips the case where no rows ever arrived and the builder's own empty
		// adapter is still set.
		if (listView.getAdapter() instanceof InstanceCursorAdapter) {
			InstanceCursorAdapter adapter = (InstanceCursorAdapter)listView.getAdapter();
			adapter.swapCursor(null);
		}
    }

	public AppPreferences getSettings() {
		return settings;
	}
}
