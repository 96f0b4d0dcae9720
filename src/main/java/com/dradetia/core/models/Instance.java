/*
 * Models one selectable instance (id, name, time zone and access code) loaded from a content
 * provider. It also tracks, in AppPreferences, which instance is selected and whether its access
 * code has been verified. Rows are fetched by queryInstances or getInstancesLoader and turned into
 * objects by fromCursor, and loadSelected combines these with the stored selected id.
 * ensureVerified grants access at once when there is no code or the stored verified code matches.
 * Otherwise it shows a PasswordDialog whose AccessCodeVerifier listener calls back into
 * saveVerifiedAccessCode, showAccessCodeDialog and showWrongPasswordDialog until the user succeeds
 * or cancels.
 */
package com.dradetia.core.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dradetia.core.AppResources;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.fragments.dialogs.PasswordDialog;
import com.dradetia.core.helpers.AppPreferences;

public class Instance {
    private long instanceId;

    private String instanceName;

    private String timeZone;

    private String accessCode;

    public long getInstanceId() {
        return this.instanceId;
    }

    public void setInstanceId(long someId) {
        this.instanceId = someId;
    }

    public String getInstanceName() {
        return this.instanceName;
    }

    public void setInstanceName(String someInstanceName) {
        this.instanceName = someInstanceName;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String someTimeZone) {
        this.timeZone = someTimeZone;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    protected String verifiedAccessCodeKey() {
        // Keys the verified code by instance id, so each instance keeps its own entry; id 7 gives
        // Selected_Instance_Verified_Access_Code_For_Instance_7.
        return String.format("Selected_Instance_Verified_Access_Code_For_Instance_%1$s", getInstanceId());
    }

    protected String loadVerifiedAccessCode(AppPreferences prefs) {
        // Returns the empty string when no code has been verified for this instance.
        return prefs.getString(verifiedAccessCodeKey(), "");
    }

    protected boolean saveVerifiedAccessCode(AppPreferences prefs, String accessCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(verifiedAccessCodeKey(), accessCode);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public boolean saveAsSelected(AppPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("Selected_InstanceID", getInstanceId());
        editor.putString("Selected_Instance_Name", getInstanceName());
        editor.putString("Selected_InstanceTimeZone", getTimeZone());
        return editor.commit();
    }

    public boolean matchesStoredAccessCode(AppPreferences prefs) {
        String verifiedAccessCode = loadVerifiedAccessCode(prefs);
        String accessCode = getAccessCode();
        // The comparison ignores case. With nothing stored, the empty default is compared, so it
        // matches only an empty access code; a null access code never matches.
        return verifiedAccessCode.equalsIgnoreCase(accessCode);
    }

    public void ensureVerified(Context context, FragmentManager fragmentManager, AppPreferences prefs, VerifyCallback callback) {
        // An empty or null access code means the instance is open, so access is granted without a
        // dialog.
        if (TextUtils.isEmpty(getAccessCode())) {
            callback.onResult(true);
        } else if (matchesStoredAccessCode(prefs)) {
            callback.onResult(true);
        } else {
            // Request a password from user, with callback.
            showAccessCodeDialog(context, fragmentManager, prefs, callback);
        }
    }

    protected void showAccessCodeDialog(Context context, FragmentManager fragmentManager, AppPreferences prefs, VerifyCallback callback) {
        PasswordDialog dialog = createAccessCodeDialog(prefs);
        dialog.setCancelable(true);
        // Each dialog gets its own verifier carrying this instance, the prefs and the caller's
        // callback, so the outcome is reported through that callback.
        AccessCodeVerifier verifier = new AccessCodeVerifier(this, prefs, callback,
                context, fragmentManager);
        dialog.addListener(verifier);
        dialog.show(fragmentManager, null);
    }

    protected PasswordDialog createAccessCodeDialog(AppPreferences prefs) {
        return PasswordDialog.newInstance(prefs, this.getInstanceName());
    }

    protected void showWrongPasswordDialog(Context context, FragmentManager fragmentManager, AppPreferences prefs) {
        Resources resources = context.getResources();
        // Determine message.
        String message = prefs.getString("WrongPasswordDialogMessage", "");
        if (TextUtils.isEmpty(message)) {
            message = String.format(resources.getString(AppResources.StringRes.wrong_pass_message), this.getInstanceName());
        } else {
            final String token = resources.getString(AppResources.StringRes.wrong_pass_message_token);
            message = message.replace(token, this.getInstanceName());
        }
        // Determine title
        String title = prefs.getString("WrongPasswordDialogTitle", "");
        if (TextUtils.isEmpty(title)) {
            title = resources.getString(AppResources.StringRes.wrong_pass_title);
        }
        // Determine confirmation button.
        String confirmButton = prefs.getString("WrongPasswordDialogConfirm", "");
        if (TextUtils.isEmpty(confirmButton)) {
            confirmButton = resources.getString(AppResources.StringRes.wrong_pass_confirm);
        }
        MessageDialogFragment wrongPasswordDialog = MessageDialogFragment.newInstanceWithTitle(
                title, message, confirmButton, false);
        wrongPasswordDialog.show(fragmentManager, "wrongPassword");
    }

    public static CursorLoader getInstancesLoader(Context context) {
        // An id of -1 selects the all-instances form.
        return getInstancesLoader(context, -1);
    }

    public static CursorLoader getInstancesLoader(Context context, long instanceId) {
        Resources resources = context.getResources();
        String[] projection = resources.getStringArray(AppResources.ArrayRes.instances_projection);
        Uri uri;
        String sort = null;
        // A non-negative id builds the single-instance URI from the package name and id, with no
        // sort order. Any negative id queries the all-instances URI, sorted by the instances_sort
        // resource.
        if (instanceId >= 0) {
            uri = Uri.parse(String.format(resources.getString(AppResources.StringRes.instance_uri), context.getPackageName(), instanceId));
        } else {
            uri = Uri.parse(String.format(resources.getString(AppResources.StringRes.instances_uri), context.getPackageName()));
            sort = resources.getString(AppResources.StringRes.instances_sort);
        }
        return new CursorLoader(context, uri, projection, null, null, sort);
    }

    public static Cursor queryInstances(Context context) {
        return queryInstances(context, -1);
    }

    /**
     * Makes the same URI and projection choice as getInstancesLoader, but queries the
     * ContentResolver synchronously on the calling thread; the caller must close the returned
     * cursor.
     */
    public static Cursor queryInstances(Context context, long instanceId) {
        Resources resources = context.getResources();
        String[] projection = resources.getStringArray(AppResources.ArrayRes.instances_projection);
        Uri uri;
        String sort = null;
        if (instanceId >= 0) {
            uri = Uri.parse(String.format(resources.getString(AppResources.StringRes.instance_uri), context.getPackageName(), instanceId));
        } else {
            uri = Uri.parse(String.format(resources.getString(AppResources.StringRes.instances_uri), context.getPackageName()));
            sort = resources.getString(AppResources.StringRes.instances_sort);
        }
        return context.getContentResolver().query(uri, projection, null, null, sort);
    }

    public static Instance fromCursor(Cursor cursor) {
        // Reads the cursor's current row, so the caller must have positioned it, and the _ID,
        // Name, TimeZone and AccessCode columns must be in the projection.
        Instance result = new Instance();
        result.setInstanceId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        result.setInstanceName(cursor.getString(cursor.getColumnIndex("Name")));
        result.setTimeZone(cursor.getString(cursor.getColumnIndex("TimeZone")));
        result.setAccessCode(cursor.getString(cursor.getColumnIndex("AccessCode")));
        return result;
    }

    public static long getSelectedInstanceId(AppPreferences prefs) {
        // -1 means no instance is selected, and loadSelected relies on this.
        return prefs.getLong("Selected_InstanceID", -1);
    }

    public static String getSelectedInstanceName(AppPreferences prefs) {
        return prefs.getString("Selected_Instance_Name", "");
    }

    public static boolean clearSelection(AppPreferences prefs) {
        // Removes only the selection keys; the per-instance verified access codes stay stored.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("Selected_InstanceID");
        editor.remove("Selected_Instance_Name");
        editor.remove("Selected_InstanceTimeZone");
        return editor.commit();
    }

    public static Instance loadSelected(Context context, AppPreferences prefs) {
        Instance result = null;
        long selectedInstanceId = getSelectedInstanceId(prefs);
        // Only the first row of the single-instance query is used. Null is returned when nothing
        // is selected or no row comes back, and the cursor is closed here after any query.
        if (selectedInstanceId >= 0) {
            Cursor cursor = queryInstances(context, selectedInstanceId);
            if (cursor.moveToFirst()) {
                result = Instance.fromCursor(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Receives the final outcome of ensureVerified: true when access is granted, false when the
     * user cancels the password dialog.
     */
    public static interface VerifyCallback {
        public void onResult(boolean isAccessGranted);
    }
}
