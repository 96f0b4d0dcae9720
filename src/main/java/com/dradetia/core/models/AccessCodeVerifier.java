/*
 * Listens to a password dialog for one Instance and turns the user's answer into a single
 * VerifyCallback result, showing the password dialog again after a wrong code.
 */
package com.dradetia.core.models;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dradetia.core.fragments.dialogs.PasswordDialog;
import com.dradetia.core.helpers.AppPreferences;

class AccessCodeVerifier implements PasswordDialog.PasswordListener {
    private final AppPreferences prefs;

    final Instance instance;

    private final Instance.VerifyCallback callback;

    private final Context context;

    private final FragmentManager fragmentManager;

    AccessCodeVerifier(Instance instance, AppPreferences prefs, Instance.VerifyCallback callback, Context context, FragmentManager fragmentManager) {
        this.instance = instance;
        this.prefs = prefs;
        this.callback = callback;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onPasswordEntered(String password) {
        // The match ignores case. On success the entered code is stored for this instance, so a
        // later ensureVerified call passes without asking again.
        if (password.equalsIgnoreCase(instance.getAccessCode())) {
            instance.saveVerifiedAccessCode(prefs, password);
            callback.onResult(true);
        } else {
            // No result is reported for a wrong code. A fresh dialog with a new verifier reuses
            // the same callback, so the caller still gets exactly one answer.
            instance.showAccessCodeDialog(context, fragmentManager, prefs, callback);
            instance.showWrongPasswordDialog(context, fragmentManager, prefs);
        }
    }

    @Override
    public void onCancelled() {
        callback.onResult(false);
    }
}
