/*
 * Builds a warning dialog with the platform alert icon, and with its title, message and button
 * text taken from string resources. The fragment takes no arguments, so a recreated fragment
 * builds the same dialog. Its single button only cancels the dialog, through
 * NoNetworkClickListener.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources;

public class NoNetworkDialogFragment extends DialogFragment {

    public static NoNetworkDialogFragment newInstance() {
    	NoNetworkDialogFragment df = new NoNetworkDialogFragment();
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
        		.setIcon(android.R.drawable.ic_dialog_alert)
        		.setTitle(AppResources.StringRes.no_network_dialog_title)
                .setMessage(AppResources.StringRes.no_network_dialog_message)
                .setPositiveButton(AppResources.StringRes.no_network_dialog_positive, new NoNetworkClickListener(this))
                .create();
    }
}
