/*
 * Provides the shared base for the app's fragment activities. onCreate loads the preferences and
 * the selected skin, derives a class-name pattern and a skin file path pattern, and records the
 * version name and the Flurry parameters. The lifecycle callbacks drive Flurry in pairs, and only
 * while a Flurry API key is configured: a session runs from onStart to onStop, and a timed event
 * named after the screen name runs from onResume to onPause. Activity results go to callbacks held
 * per request code, and subclasses read the derived state through the protected getters.
 */
package com.dradetia.core.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.activities.callbacks.IntentCallback;
import com.dradetia.core.models.Instance;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragmentActivity extends TrackedFragmentActivity {
	private AppPreferences preferences;
	private View rootView;
	private String activityClassPattern;
	private String skinPathPattern;
	private String skinName;
	private String flurryApiKey;
	private String screenName = "";
	private String versionName;
	private String packageName;
	/**
	 * Stays null until onCreate creates the map, so putFlurryParam must not be called before
	 * onCreate.
	 */
	private Map<String, String> flurryParams = null;
	
    private SparseArray<IntentCallback> pendingResults = new SparseArray<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.preferences = AppPreferences.getInstance(this);
		// The same prefs back getPrefs().
		setPrefs(this.preferences);
		this.skinName = AppPreferences.getSkinName(this);
		this.setScreenName(AppPreferences.getSkinScreenName(this, this.skinName));
		super.onCreate(savedInstanceState);
	
		this.packageName = getPackageName();
		// For package "com.example.app" this gives "com.example.app.activities.%1$s", which
		// String.format with "SubMainActivity" turns into
		// "com.example.app.activities.SubMainActivity" for Intent.setClassName.
		this.activityClassPattern = new StringBuilder(this.packageName).append(".activities.%1$s").toString();
		// The skin name is fixed into the pattern here, so formatting it with "back_list.png"
		// gives "<skins dir>/<skin>/back_list.png". A skin change made later is not seen by this
		// activity instance, because the pattern is built only once.
		this.skinPathPattern = new StringBuilder(FileUtils.getDirectory(this, "skins", false, true).getPath())
													.append("/").append(this.skinName)
													.append("/%1$s")
													.toString();
		
		try {
		    // If the package lookup fails, the version code is tried as text, and if that also
		    // fails the version name is an empty string.
		    this.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		    try {
		        this.versionName = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		    } catch (PackageManager.NameNotFoundException e) {
		        this.versionName = "";
		    }
		}

        this.flurryParams = new HashMap<>();
        
        final long instanceId = Instance.getSelectedInstanceId(this.getPrefs());
        // Only a positive selected instance id is added, as "instance_id", to the parameters sent
        // with the timed screen event in onResume.
        if (instanceId > 0)
        {
            putFlurryParam("instance_id", String.valueOf(instanceId));
        }
	}
	
    @Override
    public void onStart() {
        super.onStart();
        
        if(this.preferences == null) {
        	this.preferences = AppPreferences.getInstance(this);
        	this.skinName = AppPreferences.getSkinName(this);
        }
        
        if(this.getPrefs() == null) {
        	this.setScreenName(AppPreferences.getSkinScreenName(this, this.skinName));
        }
        
        // The key is read again on every start, so analytics can switch on or off between starts.
        // onResume, onPause and onStop all test this same field.
        this.flurryApiKey = this.getPrefs().getString("FlurryAPIKeyAndroid", null);

        // Start a Flurry session only when an API key is configured
    	if (!StringUtils.isEmpty(this.flurryApiKey))
    	{
    		FlurryAgent.setCaptureUncaughtExceptions(false);
	        FlurryAgent.onStartSession(this, this.flurryApiKey);
	        FlurryAgent.addUserCookie("", ""); 
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The event is timed (the third argument is true) and carries flurryParams. onPause ends
    	// it under the same screen name and the same condition.
    	if (!StringUtils.isEmpty(this.flurryApiKey) && !StringUtils.isEmpty(this.screenName))
    	{
    		FlurryAgent.logEvent(this.screenName, this.flurryParams, true);
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	if (!StringUtils.isEmpty(this.flurryApiKey) && !StringUtils.isEmpty(this.screenName))
    	{
    		FlurryAgent.endTimedEvent(this.screenName);    
    	}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	// Call FlurryAgent.onEndSession to end Flurry session
    	if(!StringUtils.isEmpty(this.flurryApiKey)) {
    		FlurryAgent.onEndSession(this);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentCallback callback = pendingResults.get(requestCode);
        if (callback != null) { 
        	// Only RESULT_OK and RESULT_CANCELED deliver the data and unregister the callback. Any
        	// other result code leaves the callback registered, and super.onActivityResult runs in
        	// every case.
        	switch(resultCode) {
        		case RESULT_OK:
                    callback.onIntentResult(data);
                    pendingResults.remove(requestCode);
                    break;
                case RESULT_CANCELED:
                    callback.onIntentResult(data);
                    pendingResults.remove(requestCode);
                    break;
        	}
        }
        
        super.onActivityResult(requestCode, resultCode, data);
	}
    
	protected AppPreferences getPreferences() {
		return this.preferences;
	}
	
    protected void setScreenName(String screenName) {
    	this.screenName = screenName;
    }
    
	protected void setRootView(View view) {
		this.rootView = view;
	}
	
	protected View getRootView() {
		return this.rootView;
	}
	
	protected String getActivityClassPattern() {
		return this.activityClassPattern;
	}
	
	public String getSkinPathPattern() {
		return this.skinPathPattern;
	}
	
	protected String getSkinName() {
		return this.skinName;
	}
	
	protected String getFlurryApiKey() {
		return this.flurryApiKey;
	}
	
    /**
     * Returns the value the key held before, or null if the key was new.
     */
    protected String putFlurryParam(String key, String value) {
	    return this.flurryParams.put(key, value);
	}

	/**
	 * ActionBarSherlock's ActionBar has no title colour setter, so the title it holds is set again
	 * wrapped in a colour span. Call it after setTitle: a later setTitle drops the colour.
	 */
	protected static void setTitleTextColor(ActionBar actionBar, int color) {
		CharSequence title = actionBar.getTitle();
		if (title == null) return;
		SpannableString coloured = new SpannableString(title);
		coloured.setSpan(new ForegroundColorSpan(color), 0, coloured.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(coloured);
	}
}
