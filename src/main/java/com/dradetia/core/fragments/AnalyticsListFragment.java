/*
 * A list fragment base that reads a skin name and its preferences when created, and times one
 * analytics event while the fragment is visible. The event is opened on resume and ended on pause
 * under the name set by subclasses, and only when an API key is stored. Subclasses also use it to
 * hold their content view, the layout id and an activity class-name pattern.
 */
package com.dradetia.core.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.StringUtils;

import java.util.HashMap;

public class AnalyticsListFragment extends ListFragment 
{
	private View contentView;
	private String skinName;
	private AppPreferences prefs;
	private String analyticsKey;
	private String activityPattern;
	private String flurryEventName = "";
	private HashMap<String, String> flurryParams = null;
	private int layoutId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Preferences are loaded before super.onCreate, so prefs is already set for anything that
		// runs during or after the superclass call.
		skinName = AppPreferences.getSkinName(getActivity());
		prefs = AppPreferences.getInstance(getActivity(), skinName);
		
		super.onCreate(savedInstanceState);
		
        // Yields "<package>.activities.%1$s"; for example, formatting it with "SubMainActivity"
        // gives "<package>.activities.SubMainActivity".
        activityPattern = new StringBuilder(getActivity().getPackageName()).append(".activities.%1$s").toString();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);	
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		// The key is read again on every start, so a key added since the last start turns tracking
		// on from this point.
		analyticsKey = prefs.getString("AndroidFlurryAPIKey", null);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(!StringUtils.isEmpty(analyticsKey))
		{
			// The third argument marks the event as timed, and the matching endTimedEvent in
			// onPause closes it.
			com.flurry.android.FlurryAgent.logEvent(flurryEventName, flurryParams, true);
		}
	}
	
	@Override 
	public void onPause()
	{
		super.onPause();
		
		if(!StringUtils.isEmpty(analyticsKey))
		{
			com.flurry.android.FlurryAgent.endTimedEvent(flurryEventName);
		}
	}
	
	protected void setFlurryEventName(String eventName)
	{
		flurryEventName = eventName;
	}	
	
	protected void setPrefs(AppPreferences preferences)
	{
		prefs = preferences;
	}

	public AppPreferences getPrefs() 
	{
		return prefs;
	}

	protected void setContentView(View view)
	{
		contentView = view;
	}
	
	protected View getContentView()
	{
		return contentView;
	}
	
	public String getActivityPattern()
	{
		return activityPattern;
	}
	
	protected String getSkinName()
	{
		return skinName;
	}
	
	protected int getLayoutId()
	{
		// A "com.dradetia.layout_id" argument overrides the field, and the field stays the
		// fallback (-1 unless set).
		return getArguments() != null 
			? getArguments().getInt("com.dradetia.layout_id", layoutId) 
			: layoutId;
	}
	
	protected void setLayoutId(int id)
	{
		layoutId = id;
	}
}
