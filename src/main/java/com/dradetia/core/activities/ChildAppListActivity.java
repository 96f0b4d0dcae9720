/*
 * Shows the child apps for one parent id in a skinned list and, when a record is saved, switches
 * the app to that record's skin. onCreate reads the parent id and the title from the intent
 * extras, paints the layout and the action bar with images from the current skin folder, and asks
 * the list fragment to load the children. onRecordSaved either reuses a skin folder already on
 * disk or starts SkinDownloadTask, whose progress dialog tracks the download. A successful
 * download, like an existing folder, leads to launchSkin, which stores the skin choice, starts
 * SubMainActivity and finishes this activity.
 */
package com.dradetia.core.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.ChildAppListFragment;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.fragments.dialogs.ProgressDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.tasks.AsyncTaskBase;

import java.io.File;

@SuppressWarnings("deprecation")
public class ChildAppListActivity extends BaseFragmentActivity implements RecordCallback {
	protected ChildAppListFragment listFragment;
	private ProgressDialogFragment downloadDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras must exist and contain "com.dradetia.id". Unless titles are hidden, they must
		// also contain "com.dradetia.pagetitle".
		final Bundle bundle = this.getIntent().getExtras();
		
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.child_app_list);
        
        final Resources resources = getResources();
		
		View layout = findViewById(AppResources.IdRes.layout_root);
		// The background is loaded straight from a skin file, for example "<skins
		// dir>/<skin>/back_list.png".
		layout.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathPattern(), "back_list.png")));
		this.setRootView(layout);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathPattern(), "back_title.png")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		if(!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
			actionBar.setTitle(bundle.getString("com.dradetia.pagetitle"));
			setTitleTextColor(actionBar, ColorUtils.parseColor(this.getPrefs().getString("TitleColor", "FF40FF00")));
		}
		else {
			actionBar.setDisplayShowTitleEnabled(false);
		}
		
		// Must come after setContentView, because getListFragment looks the fragment up in the
		// inflated layout.
		this.listFragment = this.getListFragment();
		this.listFragment.loadChildApps(bundle.getLong("com.dradetia.id"));
	}
	
	@Override
    public void onPause(){
        // A dialog fragment still showing when the activity pauses is dismissed with state loss
        // allowed. A fragment whose dialog is null is skipped.
        if (this.downloadDialog != null && this.downloadDialog.getDialog() != null) {
            this.downloadDialog.dismissAllowingStateLoss();
        }
        
        super.onPause();
    }
	
    @Override
	public void onRecordSaved(int type, int recordId, long id, String cloudDirectory, String skinName) {
        File skinDirectory = FileUtils.getDirectory(this, "skins", false);
        File skinPath = new File(new StringBuilder(skinDirectory.getPath()).append(File.separator).append(skinName).toString());
        boolean downloadSkin = true;
        
        // A folder that exists but holds at most one file counts as incomplete: its files and the
        // folder itself are deleted, and the skin is downloaded again. A folder with more files is
        // used as it is, and so is one whose file list comes back null; both go to launchSkin.
        if (skinPath.exists()) {
            File[] fileList = skinPath.listFiles();
            
            if (fileList != null && fileList.length <= 1) {
                for(int i = 0;i < fileList.length; i++) {
                    fileList[i].delete();
                }
                
                skinPath.delete();
            }
            else {
                this.launchSkin(skinName);
                downloadSkin = false;
            }
        }
        
        if (downloadSkin) {
            // For skin "Blue" on a medium-density screen the URL becomes CloudDirectory followed
            // by "Skins/Blue_android_mdpi.zip"; every other density gets the xhdpi file. Nothing
            // is inserted before "Skins/", so CloudDirectory must end with a separator.
            final StringBuilder fileUrl = new StringBuilder();
            fileUrl.append(this.getPrefs().getString("CloudDirectory", ""));
            fileUrl.append("Skins/");
            fileUrl.append(skinName);
            fileUrl.append("_android_");
            
            final DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            
            if(metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM) {
                fileUrl.append("mdpi.zip");
            } else
            {
                fileUrl.append("xhdpi.zip");
            }
            
            final String[] url = new String[] {
                fileUrl.toString()
            };
            
            final SkinDownloadTask downloadTask = new SkinDownloadTask(skinName);
            downloadTask.execute(url);
        }
	}
    
    private void launchSkin(String skinName) {
        // The skin choice is committed to the default preferences before SubMainActivity starts,
        // and finish() removes this activity, so Back does not return to the list shown under the
        // old skin.
        AppPreferences.PreferencesEditor editor = AppPreferences.getDefault(this).edit();
        editor.putString("Selected_Skin", skinName);
        editor.commit();

        this.setScreenName(AppPreferences.getSkinScreenName(this, skinName));
        
        Intent mainIntent = new Intent();
        mainIntent.setClassName(getPackageName(),
        String.format(this.getActivityClassPattern(), "SubMainActivity"));
        startActivity(mainIntent);

        finish();
    }
	
    @Override
    protected void onDestroy() {
    	// The root view is released before super.onDestroy, and SQLite is then asked to free spare
    	// memory.
    	AppUtils.releaseView(this.getRootView());
    	super.onDestroy();
    	SQLiteDatabase.releaseMemory();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the home (up) item is handled, by finishing the activity. Any other item returns
    	// false without reaching super.
    	boolean handled = false;
    	
    	if (item.getItemId() == android.R.id.home) {
    		this.finish();
    		handled = true;
    	}

    	return handled;
    }
	
    /**
     * Its hooks expect progress values as Integer and the result as a Boolean, and each hook works
     * on the activity's downloadDialog field.
     */
    class SkinDownloadTask extends AsyncTaskBase {
        private String skinName;
        
        public SkinDownloadTask(String skinName) {
            this.skinName = skinName;
        }
       
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // The dialog is stored on the activity so that onPause and onDownloadFinished can
            // dismiss it. setCancelable(false) keeps the user from closing it while the download
            // runs.
            ChildAppListActivity.this.downloadDialog = ProgressDialogFragment.newInstance("Downloading...", false);
            ChildAppListActivity.this.downloadDialog.setCancelable(false);
            
            ChildAppListActivity.this.downloadDialog.show(ChildAppListActivity.this.getSupportFragmentManager(), "dialog");
        }
        
        @Override
        protected void onPostExecute(Object result) {
            this.onDownloadFinished((Boolean) result);
        }
        
        @Override
        protected void onProgressUpdate(Object... values) {
            this.updateProgress((Integer[]) values);
        }
        
        /**
         * Only the first published value is read: a percentage goes to the bar, and -1 switches
         * the dialog to an indeterminate state.
         */
        protected void updateProgress(Integer... value) {
            if (ChildAppListActivity.this.downloadDialog != null) {
                ProgressDialog dialog = (ProgressDialog) ChildAppListActivity.this.downloadDialog.getDialog();
                if (dialog != null) {
                    // -1 signals that the download is done and the files are being copied
                    if (value[0] == -1) {
                        dialog.setMessage("Copying files...");
                        dialog.setIndeterminate(true);
                    }
                    else {
                        dialog.setProgress(value[0]);
                    }
                }
            }
        }
        
        protected void onDownloadFinished(Boolean result) {
            try {
                // Dismissing and showing allow state loss, so they also work after the state was
                // saved.
                ChildAppListActivity.this.downloadDialog.dismissAllowingStateLoss();
                                
                // A null result throws when it is unboxed. The catch only prints the trace, so in
                // that case neither the skin launch nor the error message happens.
                if(result) {
                    ChildAppListActivity.this.launchSkin(this.skinName);
                }
                else {
                    ChildAppListActivity.this.getSupportFragmentManager().beginTransaction().add(MessageDialogFragment.newInstance("An error occured while trying to download the app.  Please try again later.", "OK"), "dialog").commitAllowingStateLoss();
                }
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        }
    }
	
    /**
     * Cast to ChildAppListFragment; a different fragment class under list_fragment would fail
     * here.
     */
    protected ChildAppListFragment getListFragment() {
		return (ChildAppListFragment) this.getSupportFragmentManager().findFragmentById(AppResources.IdRes.list_fragment);
	}
}
