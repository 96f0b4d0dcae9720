package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources;

/**
 * Tells the user that external storage is not available (MainActivity checks it on start). The
 * app carries on; its OK button only closes the dialog.
 */
public class StorageWarningDialogFragment extends DialogFragment {

    public static StorageWarningDialogFragment newInstance() {
    	StorageWarningDialogFragment df = new StorageWarningDialogFragment();
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A button without a listener dismisses the dialog by itself.
        return new AlertDialog.Builder(getActivity())
        		.setIcon(android.R.drawable.ic_dialog_alert)
        		.setTitle(AppResources.StringRes.storage_warning_dialog_title)
                .setMessage(AppResources.StringRes.storage_warning_dialog_message)
                .setPositiveButton(AppResources.StringRes.dialog_default_positive, null)
                .create();
    }
}
