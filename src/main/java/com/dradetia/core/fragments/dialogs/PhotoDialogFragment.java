/*
 * Offers a choice between taking a photo with the camera and picking one from the gallery; the
 * choice is handled by ChoiceClickListener, which receives this fragment. The negative button
 * finishes the whole activity. A DialogCallback can be attached through setListener and is kept in
 * a package-visible field.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.DialogCallback;

public class PhotoDialogFragment extends DialogFragment {

	DialogCallback listener;
	
    public static PhotoDialogFragment newInstance() {
        return new PhotoDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	// The two labels are fixed English text, not string resources, and their order gives them
    	// list positions 0 and 1.
    	CharSequence[] someChoices = {"Take With Camera", "Pick From Gallery"};
    	
        return new AlertDialog.Builder(getActivity())
        		.setIcon(android.R.drawable.ic_menu_camera)
                .setTitle(AppResources.StringRes.photo_dialog_title)
                .setNegativeButton(AppResources.StringRes.photo_dialog_negative, new PhotoCancelClickListener(this))
                .setItems(someChoices, new ChoiceClickListener(this))
                .create();
    }

	public void setListener(DialogCallback listener) {
		this.listener = listener;
	}
}
