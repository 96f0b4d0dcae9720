/*
 * Main screen variant that, during view setup, makes sure an instance is selected and verified,
 * and ignores Back. A saved instance is verified with SubMainResultCallback; otherwise the first
 * instance in the database is saved as selected, then a picker is shown when there are several, or
 * it is verified with SubMainResultSimpleCallback. Any failure, an empty table included, clears
 * the selection and restarts with the default skin.
 */
package com.dradetia.core.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.dradetia.core.AppResources;
import com.dradetia.core.models.Instance;

public class SubMainActivity extends MainActivity {

	@Override
	protected void setupViews() {
		final Instance i = Instance.loadSelected(this, getPrefs());

	   if (i != null) {
           i.ensureVerified(this, getSupportFragmentManager(), getPrefs(),
           		new SubMainResultCallback(this));
       }
		else
		{
			Instance inst = null;
		    int c = 0;
	        try {
	            final Cursor curse = Instance.queryInstances(this);
	            c = curse.getCount();
	            final boolean hasItem = curse.moveToFirst();
	            if (hasItem) 
	                inst = Instance.fromCursor(curse);
	            curse.close();
	            
	            if (inst == null)
	                throw new Exception(
	                        "No instances found in the database.");
	            inst.saveAsSelected(getPrefs());

	            if (c > 1)
	            	showInstancePicker(true);
	            
	            else
	            	inst.ensureVerified(this, getSupportFragmentManager(), getPrefs(), new SubMainResultSimpleCallback(this));
	        
	        } catch (final Exception e) {
	            e.printStackTrace();
	            Toast.makeText(this, AppResources.StringRes.crash_toast_text,Toast.LENGTH_LONG).show();
	            Instance.clearSelection(getPrefs());
	            restartWithDefaultSkin();
	        }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Google Analytics dispatches its queued hits before the parent's onCreate runs.
		com.google.analytics.tracking.android.EasyTracker.getInstance().dispatch();
		super.onCreate(savedInstanceState);
	}

	// back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}

}
