/*
 * Runs app startup behind a splash screen and then hands over to the main screen for a chosen
 * instance. onCreate prepares the skin database, stores and loads the skin preferences, sets up
 * push, and starts three background tasks: a basic data load, a skin load from a density-matched
 * raw resource, and a startup task. Readiness is kept in the databaseReady, dataLoaded and
 * skinReady flags; either load callback, or onResume, calls selectInstance once all three are set.
 * selectInstance verifies a saved instance, uses the only instance in the database, or shows a
 * picker, and onInstanceChosen saves the pick and opens the main screen.
 */
package com.dradetia.core.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.fragments.dialogs.InstancePickerDialog;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.DeviceInfo;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.models.Instance;
import com.dradetia.core.receivers.IntentReceiver;
import com.dradetia.core.tasks.AsyncTaskBasicLoad;
import com.dradetia.core.tasks.AsyncTaskSkinLoad;
import com.dradetia.core.tasks.AsyncTaskStartup;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.acra.ACRA;

public class SplashActivity extends BaseFragmentActivity {

    /**
     * Set when the skin load task finishes; with dataLoaded and databaseReady it gates
     * selectInstance.
     */
    private boolean skinReady;
    private boolean dataLoaded;
    private boolean databaseReady;
    /**
     * Set only by onInstanceChosen; onResume checks it so coming back after a choice does not
     * start selection again.
     */
    private boolean instanceChosen;
    /**
     * True between onResume and onPause, so a load that finishes while paused leaves selection to
     * the next onResume.
     */
    private boolean resumed;
    private String deviceId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.splash);

        setInstanceChosen(false);
        setDeviceId(DeviceInfo.getDeviceId(SplashActivity.this));
        // A placeholder is used so the Flurry user id set in onStart has a value even when no
        // device id can be read.
        if (StringUtils.isEmpty(getDeviceIdentifier()))
            setDeviceId("No Device ID");

        final View rootView = findViewById(AppResources.IdRes.splash_layout_root);
        rootView.setBackgroundResource(AppResources.DrawableRes.splash);
        setRootView(rootView);

        final DatabaseHelper dbHelper = new DatabaseHelper(this, EventApplication.getSkinName());
        // If the database file can't be created, startup can't continue: createIfMissing throws an
        // Error.
        dbHelper.createIfMissing();
        // Deleting a database file that does not exist just returns false, so this is harmless on
        // later launches.
        deleteDatabase("default.sqlite");

        // The file name is kept before close so the catch below can delete the skin database if
        // the preferences fail to load.
        final String databaseFileName = dbHelper.getDatabaseFileName(); 
        dbHelper.close();

        // A SQLiteException while saving or loading the skin is reported through ACRA, the
        // database file is removed and the process exits, so the next launch starts by creating it
        // again.
        try {
            final AppPreferences.PreferencesEditor edit = AppPreferences.getDefault(this).edit();
            edit.putString("Selected_Skin", EventApplication.getSkinName());
            edit.commit();
            AppPreferences.loadSkin(this, EventApplication.getSkinName());
        } catch (final SQLiteException e) {
            ACRA.getErrorReporter().handleException(e);
            deleteDatabase(databaseFileName);
            SplashActivity.this.finish();
            System.exit(0);
        }
        // Set before any task starts, so the task callbacks only have to wait for dataLoaded and
        // skinReady.
        setDatabaseReady(true);

        initPush();

        final DataLoadTask dataLoadTask = new DataLoadTask();
        dataLoadTask.execute(new Object[1]);

        // pick the raw skin resource matching the screen density
        final Integer[] skinResource = new Integer[1];
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final Resources resources = getResources();
        // Medium density picks the mdpi skin and every other density the xhdpi one; e.g. a 480 dpi
        // screen falls to the final else. getIdentifier returns 0 when no raw resource has the
        // built name.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            skinResource[0] = resources.getIdentifier(
                    String.format("skin_%1$s_android_mdpi", EventApplication.getSkinName()), "raw",
                    getPackageName());
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            skinResource[0] = resources.getIdentifier(
                    String.format("skin_%1$s_android_xhdpi", EventApplication.getSkinName()), "raw",
                    getPackageName());
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            skinResource[0] = resources.getIdentifier(
                    String.format("skin_%1$s_android_xhdpi", EventApplication.getSkinName()), "raw",
                    getPackageName());
        } else {
            skinResource[0] = resources.getIdentifier(
                    String.format("skin_%1$s_android_xhdpi", EventApplication.getSkinName()), "raw",
                    getPackageName());
        }

        // The one-element Integer array is passed as the task's varargs argument.
        final SkinLoadTask task = new SkinLoadTask();
        task.execute(skinResource);

        final AsyncTaskStartup task1 = new AsyncTaskStartup();
        task1.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the device id set in onCreate, which always runs before onStart.
        FlurryAgent.setUserId(getDeviceIdentifier());
    }

    class DataLoadTask extends AsyncTaskBasicLoad {

        @Override
        protected void onPostExecute(final Object result) {
            // The Boolean result is not checked; any finished load counts as loaded.
            onLoadResult((Boolean) result);
        }

        protected void onLoadResult(final Boolean result) {
            setDataLoaded(true);

            // Selection waits for all three flags and a resumed activity; otherwise the other task
            // or onResume triggers it later.
            if (isReadyToProceed() && getResumed())
                selectInstance();
        }
    }

    class SkinLoadTask extends AsyncTaskSkinLoad {

        @Override
        protected void onPostExecute(final Object result) {
            onLoadResult((Boolean) result);
        }

        protected void onLoadResult(final Boolean result) {
            setSkinReady(true);

            if (isReadyToProceed() && getResumed())
                selectInstance();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setResumed(true);
        // Covers loads that finished while paused, and skips selection once an instance has been
        // chosen.
        if(isReadyToProceed() && !getInstanceChosen())
        	selectInstance();
    }

    @Override
    public void onPause() {
        setResumed(false);
        super.onPause();
    }

    protected boolean isReadyToProceed() {
        return getDatabaseReady() && getDataLoaded()
                && getSkinReady();
    }

    @Override
    protected void onDestroy() {
        AppUtils.releaseView(getRootView());
        this.setRootView(null);
        super.onDestroy();
    }

    protected void launchMainActivity() {

        final Intent i = new Intent();
        // The main screen is found by a class name built from getActivityClassPattern; the splash
        // then finishes so Back does not return to it.
        i.setClassName(getPackageName(),
                String.format(getActivityClassPattern(), "MainActivity"));
        startActivity(i);
        finish();
    }

    protected void initPush() {

        final UAirship takeOff = UAirship.shared();
        // Takeoff happens only when Airship is not already flying and both the stored key and
        // secret are non-empty.
        if (takeOff != null && !takeOff.isFlying()) {

            final AppPreferences prefs = AppPreferences
                    .getInstance(this);
            final String key = prefs.getString("UrbanAirshipKey",
                    null);
            final String secret = prefs.getString(
                    "UrbanAirshipSecret", null);

            if (!StringUtils.isEmpty(key)
                    && !StringUtils.isEmpty(secret)) {
                final AirshipConfigOptions options = new AirshipConfigOptions();
                options.gcmSender = prefs.getString(
                        "UrbanAirshipSender", "YOUR_GCM_SENDER_ID");
                options.transport = prefs
                        .getString("UrbanAirshipTransport", "gcm");
                // Production mode uses the stored key and secret, with in-app purchase off and the
                // push service on.
                options.inProduction = true;
                options.productionAppKey = key;
                options.productionAppSecret = secret;

                options.iapEnabled = false;

                options.pushServiceEnabled = true;

                UAirship.takeOff(getApplication(), options);

                // An ExceptionInInitializerError here is printed and swallowed, so startup
                // continues without the intent receiver.
                try {
                    PushManager.shared().setIntentReceiver(IntentReceiver.class);
                } catch (final ExceptionInInitializerError eiie) {
                    eiie.printStackTrace();

                }
            }
        }
    }

    /**
     * Checks that an instance is selected and verified.
     */
    protected void selectInstance() {

        // A saved selection is verified again with SplashResultCallback; without one, the database
        // decides.
        final Instance selectedInstance = Instance
                .loadSelected(this, getPrefs());
        if (selectedInstance == null) {
        	loadInstanceFromDb();
        } else {
            selectedInstance
                    .ensureVerified(this, getSupportFragmentManager(), getPrefs(),
                    		new SplashResultCallback(this, selectedInstance));
        }
    }

    /**
     * Loads instances from the database.
     */
   protected void loadInstanceFromDb() {
        try {
            final Cursor c = Instance.queryInstances(this);
            // With more than one instance the cursor is closed first and the user picks from a
            // dialog.
            if (c.getCount() > 1) {
                c.close();
                showInstanceChooser();
            } else {
                final Instance firstInstance;
                // The cursor is closed in finally whether or not a row is read; an empty table
                // throws and ends in the catch below.
                try {
                    final boolean hasItem = c.moveToFirst();
                    if (!hasItem)
                        throw new Exception(
                                "No instances found in the database.");
                    firstInstance = Instance.fromCursor(c);
                } finally {
                    c.close();
                }
                firstInstance.ensureVerified(this, getSupportFragmentManager(), getPrefs(),
                		new SplashResultFinishCallback(this, firstInstance));
            }
        } catch (final Exception e) {
            // Any failure, an empty table included, shows the crash toast and closes the splash.
            e.printStackTrace();
            Toast.makeText(this, AppResources.StringRes.crash_toast_text,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Shows the instance picker dialog.
     */
    protected void showInstanceChooser() {

        // A pick goes to SplashDataCallback and a cancel to SplashCancelListener, both given this
        // activity.
        final InstancePickerDialog dialog = new InstancePickerDialog(getPrefs());
        dialog.show(getSupportFragmentManager(), null);
        dialog.setCancelable(true);
        dialog.addPickListener(new SplashDataCallback(this));
        dialog.addCancelListener(new SplashCancelListener(this));
    }

    /**
     * Saves the given instance as selected and opens the main screen.
     */
    protected void onInstanceChosen(Instance inst) {
        // instanceChosen is set before launching, so a later onResume does not start selection
        // again.
        inst.saveAsSelected(getPrefs());
        setInstanceChosen(true);
        launchMainActivity();
    }

    public boolean getSkinReady() {
        return skinReady;
    }

    public void setSkinReady(boolean skinReady) {
        this.skinReady = skinReady;
    }

    public boolean getDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public boolean getDatabaseReady() {
        return databaseReady;
    }

    public void setDatabaseReady(boolean databaseReady) {
        this.databaseReady = databaseReady;
    }

    public boolean getInstanceChosen() {
        return instanceChosen;
    }

    public void setInstanceChosen(boolean instanceChosen) {
        this.instanceChosen = instanceChosen;
    }

    public boolean getResumed() {
        return resumed;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public String getDeviceIdentifier() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
